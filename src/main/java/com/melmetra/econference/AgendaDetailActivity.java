/*
 * Shows the full detail of one conference agenda item and lets the user act on it. The screen
 * receives an AgendaEntity and a SessionInfo from its caller and fetches the detail from the
 * server with the event id and access token. It parses the JSON reply into an AgendaDetail, then
 * onParserResponse builds the room, time, description, speaker and action views from it. Tapping
 * the time asks for calendar permission, and the event is written to the device calendar in
 * onRequestPermissionsResult. Check-in and follow-up taps post their own requests with separate
 * listeners, and the favourite flag and room tap are returned to the caller through setResult.
 */
package com.melmetra.econference;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmetra.core.EventsCompatActivity;
import com.melmetra.core.FrameworkUtil;
import com.melmetra.core.OatiLog;
import com.melmetra.core.ResponseObject;
import com.melmetra.core.RestAsyncTask;
import com.melmetra.core.ServiceResponseListener;
import com.melmetra.econference.entities.Action;
import com.melmetra.econference.entities.AgendaDetail;
import com.melmetra.econference.entities.AgendaEntity;
import com.melmetra.econference.entities.SessionInfo;
import com.melmetra.econference.entities.SpeakerChildEntity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own agenda-detail request through onNetworkResponse, and for taps on speaker
 * cells through onClick.
 */
public class AgendaDetailActivity extends EventsCompatActivity implements ServiceResponseListener, View.OnClickListener {

    /**
     * Summary passed in by the caller. The favourite checkbox edits it, and it is sent back to the
     * caller in the result intent.
     */
    private AgendaEntity agendaEntity;
    /**
     * Supplies the event id and access token for every request made here, and is forwarded to the
     * speaker screen.
     */
    private SessionInfo sessionInfo;
    /**
     * Parsed detail set by onParserResponse. The time, check-in and follow-up listeners and
     * addEventToCalendar read it, and they are only attached after it has been assigned.
     */
    private AgendaDetail agendaDetailEntity;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     * It only needs to differ from the other permission request codes this activity uses.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALENDAR = 99;

    /**
     * Follow-up label, assigned while the actions are built. The success path of requestFollowUp
     * rewrites it.
     */
    private TextView followUpView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_detail);

        // Enables the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Agenda Detail");


        CheckBox favoriteCb = (CheckBox) findViewById(R.id.favoriteCb);

        if (getIntent() != null) {
            // Both extras are keyed by their class names, so the caller must store them under the
            // same keys.
            agendaEntity = (AgendaEntity) getIntent().getSerializableExtra(AgendaEntity.class.getName());
            sessionInfo = (SessionInfo) getIntent().getSerializableExtra(SessionInfo.class.getName());

            TextView titleTv = (TextView) findViewById(R.id.titleTv);
            titleTv.setText(agendaEntity.getDisplayText());

            favoriteCb.setChecked(agendaEntity.isFavorite());
            favoriteCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When offline, the screen closes before the flag changes, so the tap is not
                    // recorded in agendaEntity.
                    if(!FrameworkUtil.isInternetAvailable(AgendaDetailActivity.this)){
                        onBackPressed();
                        return;
                    }
                    // Only the local copy changes here. The caller sees it when the up arrow
                    // returns agendaEntity with RESULT_OK.
                    agendaEntity.setFavorite(isChecked);
                }
            });

            // Starts the first fetch with the loading view shown. The main layout stays hidden
            // until onNetworkResponse calls dismissProgress.
            loadAgendaDetail(true);


        }

    }

    /**
     * Fetches the detail for agendaEntity's id. The reply arrives in onNetworkResponse under the
     * service name "api/AgendaDetail".
     */
    public void loadAgendaDetail(boolean showLoadingDialog){

        // With no connection the activity closes instead of showing an empty page.
        if (!FrameworkUtil.isInternetAvailable(this)) {
            onBackPressed();
            return;
        }

        // When showLoadingDialog is false the main layout is not hidden. dismissProgress still
        // runs when the reply arrives and simply leaves it visible.
        if (showLoadingDialog)
            showProgress();


            ArrayList<NameValuePair> data = new ArrayList<>();
            data.add(new BasicNameValuePair("EventId", sessionInfo.getEventId()));
            // The numeric id is sent as text through string concatenation, for example 42 becomes
            // "42".
            data.add(new BasicNameValuePair("AgendaId", agendaEntity.getId() + ""));

            // The service name passed here is the value the switch in onNetworkResponse matches.
            // This activity is both the context and the listener.
            RestAsyncTask networkTask = new RestAsyncTask(this, sessionInfo.getAccessToken(), data, "api/AgendaDetail", this, "Agenda Details");
            networkTask.execute();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow is handled here; every other item falls through to the superclass.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The intent only carries the updated agendaEntity as result data for setResult, and
            // nothing is started with it.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra(AgendaEntity.class.getName(), agendaEntity);
            setResult(RESULT_OK, intent);
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the reply to loadAgendaDetail, turns it into an AgendaDetail and passes it to
     * onParserResponse. Whatever happens, the loading view is dismissed at the end, except when
     * the offline check closes the screen first.
     */
    @Override
    public void onNetworkResponse(Object data, String serviceName) {

        // The connection is checked again because it may have dropped while the request was
        // running.
        if (!FrameworkUtil.isInternetAvailable(this)) {
            onBackPressed();
            return;
        }

        ResponseObject responseData = (ResponseObject) data;

        // serviceName is the service method name; responseData is null when the server could not
        // be reached.
        switch (serviceName) {
            case  "api/AgendaDetail" :

                // The reply object is cast to JSONObject, so RestAsyncTask must deliver a parsed
                // object here.
                JSONObject json = responseData != null ? (JSONObject) responseData.getObject() : null;

                if (json != null) {

                    try {
                        // "Result" holds the status. A ResultCode of 0 means success, and any
                        // other code shows ResultDescription and skips parsing.
                        JSONObject json_result = (JSONObject) json.get("Result");
                        int status = json_result.getInt("ResultCode");
                        // On a non-zero code onParserResponse is never called, so the page appears
                        // with only the title and the layout's default views.
                        if (status != 0) {
                            String message = json_result.get("ResultDescription").toString();
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            // getString and getInt throw JSONException when a key is missing or
                            // has the wrong type. The catch below then drops the whole reply, and
                            // only the loading view is dismissed.
                            JSONObject json_data = json.getJSONObject("AgendaDetailResponse");
                            AgendaDetail  agendaDetail = new AgendaDetail();

                            int id =  json_data.getInt("AgendaId");
                            String name = json_data.getString("Name");
                            int eventId = json_data.getInt("EventId");
                            String startDate =  json_data.getString("StartDate");
                            String startTime = json_data.getString("StartTime");
                            String stopTime = json_data.getString("StopTime");
                            String description = json_data.getString("Description");
                            String roomInfo = json_data.getString("RoomInfo");
                            String trackName = json_data.getString("TrackName");
                            String trackId = json_data.getString("TrackId");
                            String trackColor = json_data.getString("TrackColor");
                            String nameImageUrl = json_data.getString("NameImageUrl");
                            String timeImageUrl = json_data.getString("TimeImageUrl");
                            String roomImageUrl = json_data.getString("RoomImageUrl");
                            String pdfImageUrl = json_data.getString("PdfImageUrl");

                            // Both arrays are required keys; an empty array is fine and leaves the
                            // matching section empty.
                            JSONArray speakersJSONArray  = json_data.getJSONArray("Speakers");
                            JSONArray actionsJSONArray  = json_data.getJSONArray("Actions");

                            ArrayList<SpeakerChildEntity> speakerList = new ArrayList<>();
                            ArrayList<Action> actionList = new ArrayList<>();

                            agendaDetail.setAgendaId(id);
                            agendaDetail.setName(name);
                            agendaDetail.setEventId(eventId);
                            agendaDetail.setStartDate(startDate);
                            agendaDetail.setStartTime(startTime);
                            agendaDetail.setStopTime(stopTime);
                            // Windows line breaks become HTML breaks so that Html.fromHtml keeps
                            // them, for example "Intro\r\nLab" becomes "Intro<br>Lab".
                            if(description.contains("\r\n"))
                                description = description.replace("\r\n" , "<br>");
                            agendaDetail.setDescription(description);
                            agendaDetail.setRoomInfo(roomInfo);
                            agendaDetail.setTrackName(trackName);
                            // TrackId arrives as a string and is parsed to an int here.
                            agendaDetail.setTrackId(Integer.valueOf(trackId));
                            agendaDetail.setTrackColor(trackColor);
                            // The server sends relative image paths. Each one, and each speaker
                            // image below, gets the same base address so ImageDrawableLoadTask can
                            // open it as an absolute URL.
                            agendaDetail.setNameImageUrl("https://mobile.conference.example/app/" + nameImageUrl);
                            agendaDetail.setTimeImageUrl("https://mobile.conference.example/app/" + timeImageUrl);
                            agendaDetail.setRoomImageUrl("https://mobile.conference.example/app/" +  roomImageUrl);
                            agendaDetail.setPdfImageUrl("https://mobile.conference.example/app/" + pdfImageUrl);
                            // These empty lists are attached first and then filled through
                            // getSpeakers() and getActions() in the loops below, which assumes the
                            // getters return the same list objects.
                            agendaDetail.setSpeakers(speakerList);
                            agendaDetail.setActions(actionList);


                            // Speakers keep the server's order, and that order is the display
                            // order in onParserResponse.
                            for(int i=0; i < speakersJSONArray.length(); i++){
                                JSONObject speakerJSON = (JSONObject) speakersJSONArray.get(i);
                                SpeakerChildEntity speakerChildEntity = new SpeakerChildEntity();
                                // Numeric ids are stored as strings, for example Id 7 becomes "7".
                                speakerChildEntity.setId(speakerJSON.getInt("Id") + "");
                                speakerChildEntity.setName(speakerJSON.getString("Name"));
                                speakerChildEntity.setCompany(speakerJSON.getString("Company"));
                                speakerChildEntity.setTitle(speakerJSON.getString("Title"));
                                speakerChildEntity.setImageId(speakerJSON.getString("ImageId"));
                                speakerChildEntity.setImageUrl("https://mobile.conference.example/app/" + speakerJSON.getString("ImageUrl"));
                                speakerChildEntity.setSpeakerType(speakerJSON.getString("SpeakerType"));
                                speakerChildEntity.setSpeakerTypeId(speakerJSON.getInt("SpeakerTypeId") + "");

                                agendaDetail.getSpeakers().add(speakerChildEntity);
                            }

                            // Each action keeps its numeric id and Status. onParserResponse uses
                            // ActionId 1 for check-in and 2 for follow-up, and Status 1 to mean
                            // complete.
                            for(int i=0; i < actionsJSONArray.length(); i++){
                                JSONObject actionJSON = (JSONObject) actionsJSONArray.get(i);
                                Action action = new Action();
                                action.setActionId(actionJSON.getInt("ActionId"));
                                action.setDisplayText(actionJSON.getString("DisplayText"));
                                action.setStatus(actionJSON.getInt("Status"));
                                agendaDetail.getActions().add(action);
                            }

                            // Called directly from here, so the views are built in the same call
                            // that handled the reply.
                            onParserResponse(agendaDetail);

                        }

                    } catch (JSONException e) {
                        // Only JSONException is caught. A reply that fails parsing shows no
                        // message to the user.
                        e.printStackTrace();
                    }
                }

                else {
                    // Runs when the reply object is missing, as described in the comment on the
                    // switch.
                    Toast.makeText(this, "Failed to load Agenda Detail page", Toast.LENGTH_SHORT).show();
                }

                break;

        }

        // Shows the main layout again through the override below, whether or not the detail was
        // parsed.
        dismissProgress();

    }

    /**
     * Builds the page from an AgendaDetail. Each optional section is hidden when its data is
     * empty, and the click handlers for calendar, room, speakers, check-in and follow-up are
     * attached here. It assumes the string fields are non-null, which getString guarantees for
     * parsed replies.
     */
    @Override
    public void onParserResponse(Object data) {

        // The field is assigned before the null check, so a null argument also clears any earlier
        // detail.
        agendaDetailEntity = (AgendaDetail) data;

        if (data != null) {

            LinearLayout speakersListViewLinearLayout = (LinearLayout) findViewById(R.id.listLayout);

            TextView roomTitleTV = (TextView) findViewById(R.id.roomTv);
            TextView timeTitleTV = (TextView) findViewById(R.id.timeTv);

            ImageView roomIv = (ImageView) findViewById(R.id.roomIv);
            ImageView timeIv = (ImageView) findViewById(R.id.timeIv);

            LinearLayout roomLL = (LinearLayout) findViewById(R.id.roomLL);
            LinearLayout timeLL = (LinearLayout) findViewById(R.id.timeLL);
            TextView descriptionTv = (TextView) findViewById(R.id.tv_description);
            TextView descriptionTitle = (TextView) findViewById(R.id.tv_description_title);

            // The room row is hidden when RoomInfo is an empty string, and its icon only loads
            // when there is text.
            if(!agendaDetailEntity.getRoomInfo().isEmpty()){
                roomTitleTV.setText(agendaDetailEntity.getRoomInfo());
                ImageDrawableLoadTask roomIVTask =new ImageDrawableLoadTask(roomIv);
                roomIVTask.execute(agendaDetailEntity.getRoomImageUrl());
            }
            else{
                roomTitleTV.setVisibility(View.GONE);
                roomLL.setVisibility(View.GONE);
            }


            // The time row is hidden only when both times are empty. For example, a start of
            // "09:00" with an empty stop still shows as "09:00-".
            if(agendaDetailEntity.getStartTime().isEmpty() && agendaDetailEntity.getStopTime().isEmpty()){
                timeTitleTV.setVisibility(View.GONE);
                timeLL.setVisibility(View.GONE);
            }
            else{
                timeTitleTV.setText(agendaDetailEntity.getStartTime() + "-" + agendaDetailEntity.getStopTime());
                ImageDrawableLoadTask timeIVTask =new ImageDrawableLoadTask(timeIv);
                timeIVTask.execute(agendaDetailEntity.getTimeImageUrl());
            }



            if(!agendaDetailEntity.getDescription().isEmpty()){
                descriptionTv.setText(Html.fromHtml(agendaDetailEntity.getDescription()));
            }
            else{
                descriptionTv.setVisibility(View.GONE);
                descriptionTitle.setVisibility(View.GONE);
            }


            // The calendar flow starts from the time row. The YES button only requests permission,
            // and the insert happens later in onRequestPermissionsResult.
            timeLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AgendaDetailActivity.this);
                    builder.setTitle("Confirm");
                    builder.setMessage("Add this event to calendar?");

                    // WRITE_CALENDAR, which inserting the event needs, is requested here; the result
                    // arrives in onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_CALENDAR.
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // the event is added once the calendar permission is granted
                            ActivityCompat.requestPermissions(AgendaDetailActivity.this,
                                    new String[]{Manifest.permission.WRITE_CALENDAR},
                                    MY_PERMISSIONS_REQUEST_CALENDAR);

                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            // A room tap returns agendaEntity with result code 32 instead of RESULT_OK, so the
            // caller can tell it apart from the up arrow.
            roomLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AgendaDetailActivity.this, HomeActivity.class);
                    intent.putExtra(AgendaEntity.class.getName(), agendaEntity);
                    setResult(32, intent);
                    onBackPressed();
                }
            });


            // With no speakers the whole speaker section is hidden. Otherwise one inflated cell is
            // added per speaker, in list order.
            if(agendaDetailEntity.getSpeakers().size() >= 1){
                for (int i = 0; i < agendaDetailEntity.getSpeakers().size(); i ++){

                    // The cell is inflated with a null parent and gets its layout params when
                    // addView attaches it.
                    LinearLayout speakerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.speakers_cell_view, null);
                    SpeakerChildEntity speakerChildEntity = agendaDetailEntity.getSpeakers().get(i);

                    if(speakerLayout != null){

                        String imageUrl = speakerChildEntity.getImageUrl();
                        ImageView img =(ImageView) speakerLayout.findViewById(R.id.picture);
                        // The picture starts at wrap_content so the loader animation shows at its
                        // own size. ImageDrawableLoadTask fixes it to 125dp once the download
                        // finishes.
                        img.getLayoutParams().height = ScrollView.LayoutParams.WRAP_CONTENT;
                        img.getLayoutParams().width = ScrollView.LayoutParams.WRAP_CONTENT;

                        // The loader background is an AnimationDrawable that is started here and
                        // removed when the image task clears the background.
                        img.setBackground(getResources().getDrawable(R.drawable.oati_loader_drawable));
                        ((AnimationDrawable) img.getBackground()).start();
                        // This tag is the marker ImageDrawableLoadTask checks before resizing a
                        // view to 125dp. Other views it loads keep their size.
                        img.setTag("speakersImg");

                        ImageDrawableLoadTask speakerIVTask =new ImageDrawableLoadTask(img);
                        speakerIVTask.execute(imageUrl);

                        TextView nameTV = (TextView) speakerLayout.findViewById(R.id.tv_name);
                        TextView titleTV =(TextView) speakerLayout.findViewById(R.id.tv_title);
                        TextView companyTV =(TextView) speakerLayout.findViewById(R.id.tv_company);

                        nameTV.setText(speakerChildEntity.getName());
                        titleTV.setText(speakerChildEntity.getTitle());
                        companyTV.setText(speakerChildEntity.getCompany());

                        // The speaker entity rides on the cell's tag, so onClick can read it
                        // without an index.
                        speakerLayout.setTag(speakerChildEntity);
                        // Cells go to this activity's onClick, which opens the speaker only for
                        // views whose id is ll_speakers_view.
                        speakerLayout.setOnClickListener(this);

                        speakersListViewLinearLayout.addView(speakerLayout);

                    }
                }
            }
            else {
                View speakersSection = findViewById(R.id.ll_speaker_section);
                speakersSection.setVisibility(View.GONE);
            }

            // Only ActionId 1 and 2 are handled; any other action is ignored.
            List<Action> actionsList = agendaDetailEntity.getActions();
            if(actionsList != null){

                for(int i=0; i< actionsList.size(); i++){
                    Action action = actionsList.get(i);

                    boolean isComplete;

                    // Status 1 counts as complete, and every other value as not complete. The flag
                    // only affects the follow-up action.
                    if(action.getStatus() == 1)
                        isComplete = true;
                    else
                        isComplete = false;


                    // Check-in is made visible whatever its status. Each tap sends CheckIn=1 for
                    // this agenda's id.
                    if( action.getActionId() == 1 ){    //check-in
                        final TextView checkInTV = (TextView) findViewById(R.id.tv_checkin);
                        checkInTV.setVisibility(View.VISIBLE);

                        // The TextView is final so the reply handler in startCheckIn can relabel
                        // it.
                        checkInTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int agendaId = agendaDetailEntity.getAgendaId();
                                startCheckIn(1,agendaId, checkInTV);
                            }
                        });
                    }

                    else if( action.getActionId() == 2){    //request follow up.
                        // Kept in a field because the follow-up reply in requestFollowUp updates
                        // this view.
                        followUpView = (TextView) findViewById(R.id.tvFollowUp);


                        // An already requested follow-up shows the confirmation text and gets no
                        // click listener, so it cannot be sent again.
                        if(isComplete){
                            followUpView.setText("Someone will contact you soon");
                        }
                        else{
                            // Each tap opens a dialog with two choices, each mapped to a follow-up
                            // type sent to requestFollowUp.
                            followUpView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!FrameworkUtil.isInternetAvailable(AgendaDetailActivity.this)) {
                                        Toast.makeText(AgendaDetailActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                        return;
                                    }

                                    // A new dialog is built on every tap from
                                    // req_follow_up_dialog_view, so no state carries over between
                                    // taps.
                                    final Dialog dialog = new Dialog(AgendaDetailActivity.this);
                                    View dialogView = getLayoutInflater().inflate(R.layout.req_follow_up_dialog_view, null);
                                    dialog.setContentView(dialogView);

                                    //now set the click listeners
                                    View duringConfTV = dialogView.findViewById(R.id.duringConfTV);
                                    duringConfTV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            int agendaId = agendaDetailEntity.getAgendaId();
                                            // Type 1 comes from the during-conference option.
                                            requestFollowUp(1, agendaId);
                                            dialog.dismiss();
                                        }
                                    });


                                    View afterConfTV = dialogView.findViewById(R.id.afterConfTV);
                                    afterConfTV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            int agendaId = agendaDetailEntity.getAgendaId();
                                            // Type 2 comes from the after-conference option.
                                            requestFollowUp(2, agendaId);
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.show();

                                    // The cancel listener is attached after show(); the view
                                    // already exists because it came from the inflated dialogView.
                                    View cancelBtn = dialogView.findViewById(R.id.iv_cancel);
                                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });


                                }
                            });
                        }

                        // The follow-up view is shown for both complete and open status, and only
                        // its text and listener differ.
                        followUpView.setVisibility(View.VISIBLE);

                    }
                }

            }


        }

    }

    /**
     * Posts CheckIn=checkInValue for the course. On ResultCode 0 the given TextView becomes the
     * black "Checked in" label. Other codes show ResultDescription, and a malformed reply falls
     * back to the top-level "Message" field.
     */
    private void startCheckIn(final int checkInValue, int courseId, final TextView checkInTv) {

        // With no connection the screen closes and nothing is posted.
        if (!FrameworkUtil.isInternetAvailable(this)) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        ArrayList<NameValuePair> data = new ArrayList<>();
        // The agenda id is sent under the key CourseId.
        data.add(new BasicNameValuePair("CourseId", courseId + ""));
        data.add(new BasicNameValuePair("CheckIn", checkInValue + ""));

        // This request has its own listener instead of the activity, so its reply never reaches
        // the activity's onNetworkResponse switch.
        RestAsyncTask networkTask = new RestAsyncTask(this, sessionInfo.getAccessToken(), data, "api/AgendaAction/CheckIn", new ServiceResponseListener() {
            @Override
            public void onNetworkResponse(Object data, String serviceName) {
                // A lost connection at reply time closes the screen without any message.
                if (!FrameworkUtil.isInternetAvailable(AgendaDetailActivity.this)) {

                    onBackPressed();
                    return;
                }


                ResponseObject responseData = (ResponseObject) data;
                // A missing reply falls to the "Request Failed" toast below.
                final JSONObject responseJSON = responseData != null ? (JSONObject) responseData.getObject() : null;
                if (responseJSON != null) {

                    try {
                        JSONObject result = (JSONObject) responseJSON.get("Result");
                        int code = result.getInt("ResultCode");

                        // On success only the view's text and colour change; the click listener
                        // stays attached.
                        if (code == 0) {
                            Toast.makeText(AgendaDetailActivity.this, "Successfully checked in", Toast.LENGTH_LONG).show();
                            checkInTv.setText("Checked in");
                            checkInTv.setTextColor(Color.BLACK);
                        } else {
                            // Failure text comes from ResultDescription, and a missing key throws
                            // into the catch below.
                            final String error = result.get("ResultDescription").toString();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AgendaDetailActivity.this, "Request failed due to " + error, Toast.LENGTH_LONG).show();

                                }
                            });

                        }
                    } catch (Exception e) {
                        // Any exception while reading "Result" ends here. The fallback shows the
                        // top-level "Message", and if that is also missing only the stack trace is
                        // printed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(AgendaDetailActivity.this, responseJSON.get("Message").toString(), Toast.LENGTH_LONG).show();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                        e.printStackTrace();
                    }

                } else {
                    // Covers a reply that was null or had no JSON object.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AgendaDetailActivity.this, "Request Failed", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onParserResponse(Object data) {
            }
        }, "Agenda Details");
        networkTask.execute();

    }

    /**
     * Posts a follow-up request for the agenda, where followUpType is 1 or 2 from the dialog. On
     * success followUpView shows the confirmation; error handling follows startCheckIn.
     */
    private void requestFollowUp(final int followUpType, int courseId) {

        // Same offline handling as startCheckIn: a toast, then the screen closes.
        if (!FrameworkUtil.isInternetAvailable(this)) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        ArrayList<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("CourseId", courseId + ""));
        // The FollowUp flag is always sent as "1"; only FollowUpType varies.
        data.add(new BasicNameValuePair("FollowUp", "1"));
        data.add(new BasicNameValuePair("FollowUpType", followUpType + ""));

        // Uses its own listener, so the activity's onNetworkResponse switch never sees this
        // service name.
        RestAsyncTask networkTask = new RestAsyncTask(this, sessionInfo.getAccessToken(), data,
                "api/AgendaAction/FollowUp", new ServiceResponseListener() {
            @Override
            public void onNetworkResponse(Object data, String serviceName) {
                if (!FrameworkUtil.isInternetAvailable(AgendaDetailActivity.this)) {

                    onBackPressed();
                    return;
                }


                ResponseObject responseData = (ResponseObject) data;
                final JSONObject responseJSON = responseData != null ? (JSONObject) responseData.getObject() : null;
                if (responseJSON != null) {

                    try {
                        JSONObject result = (JSONObject) responseJSON.get("Result");
                        int code = result.getInt("ResultCode");

                        // This relies on followUpView having been set while the actions were
                        // built, which is the only place a follow-up request can start from.
                        if (code == 0) {
                            followUpView.setText("Someone will contact you soon");
                            // Removing the listener stops the same follow-up being sent twice,
                            // matching the complete-status case in onParserResponse.
                            followUpView.setOnClickListener(null);
                        } else {
                            final String error = result.get("ResultDescription").toString();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AgendaDetailActivity.this, "Request failed due to " + error, Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    } catch (Exception e) {
                        // Same fallback as check-in: show "Message" if the reply has one,
                        // otherwise only log.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(AgendaDetailActivity.this, responseJSON.get("Message").toString(), Toast.LENGTH_LONG).show();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                        e.printStackTrace();
                    }

                } else {
                    // Covers a null reply or one with no JSON object.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AgendaDetailActivity.this, "Request Failed", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onParserResponse(Object data) {
            }
        }, "Agenda Details");
        networkTask.execute();
    }

    /**
     * Handles taps on speaker cells and opens SpeakerDetailActivity with the tapped speaker and
     * the session.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The offline check runs before the id test, so any click routed here while offline closes
        // the screen.
        if(!FrameworkUtil.isInternetAvailable(this)){
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }


        // The speaker entity is read back from the tag set when the cell was built.
        if (id == R.id.ll_speakers_view) {
            Intent intent = new Intent(this, SpeakerDetailActivity.class);
            SpeakerChildEntity speakerChildEntity = (SpeakerChildEntity) v.getTag();
            intent.putExtra(SpeakerChildEntity.class.getName(), speakerChildEntity);
            intent.putExtra(SessionInfo.class.getName(), sessionInfo);
            // Request code 400 has no handler in this activity.
            startActivityForResult(intent, 400);
        }

    }

    /**
     * Handles only the calendar request code; any other code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALENDAR: {
                // The current permission state is checked instead of grantResults. The event is
                // added whenever WRITE_CALENDAR is held at callback time, including when it was
                // granted before the dialog. The calendar insert happens only here, never directly
                // from the YES button.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_CALENDAR)
                        == PackageManager.PERMISSION_GRANTED) {
                    addEventToCalendar();
                }
            }
        }
    }

    /**
     * Builds a calendar event from agendaDetailEntity and inserts it with a reminder through the
     * calendar content provider. Any exception, including a null insert result, is caught and
     * reported as no compatible calendar.
     */
    private void addEventToCalendar() {

        // Start and end share StartDate and differ only in time. Utils.combineDateTime merges a
        // time string with the date string.
        Date date = Utils.combineDateTime(agendaDetailEntity.getStartTime(), agendaDetailEntity.getStartDate());
        Date endTime = Utils.combineDateTime(agendaDetailEntity.getStopTime(),agendaDetailEntity.getStartDate());

        OatiLog.e("date == ", " === " + date + "    end time == " + endTime);

        ContentValues cv = new ContentValues();
        // The event is written to the calendar whose id is 1.
        cv.put(CalendarContract.Events.CALENDAR_ID, 1);
        cv.put(CalendarContract.Events.TITLE, agendaDetailEntity.getName());
        // Html.fromHtml turns the stored "<br>" markup back into plain line breaks for the
        // calendar description.
        cv.put(CalendarContract.Events.DESCRIPTION, Html.fromHtml(agendaDetailEntity.getDescription()).toString() );
        cv.put(CalendarContract.Events.EVENT_LOCATION, agendaDetailEntity.getRoomInfo());
        // Uses the device's current time zone id for the event.
        cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Both times are stored as epoch milliseconds, as the calendar provider expects for
        // DTSTART and DTEND.
        cv.put(CalendarContract.Events.DTSTART, date.getTime());
        cv.put(CalendarContract.Events.DTEND, endTime.getTime());
        cv.put(CalendarContract.Events.ALL_DAY, 0);
        cv.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED); // 0 for tentative, 1 for confirmed, 2 for canceled
        cv.put(CalendarContract.Events.HAS_ALARM, 1);

        try {

            // This is the calendar provider's events table, the table CalendarContract.Events
            // describes.
            Uri eventsUri = Uri.parse("content://com.android.calendar/events");
            Uri insertedUri = getApplicationContext().getContentResolver().insert(eventsUri, cv);
            // The last path segment of the returned row URI is the new event's id. A null URI
            // throws here and lands in the catch.
            long eventId = Long.parseLong(insertedUri.getLastPathSegment());

            Toast.makeText(getApplicationContext(), "Event successfully saved to calendar." ,  Toast.LENGTH_LONG).show();

            // Reminder alert for the saved event
            ContentValues reminders = new ContentValues();
            // Links the reminder to the event row just created.
            reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT + "");
            reminders.put(CalendarContract.Reminders.MINUTES, 120); // Reminds 120 minutes before the event takes place

            Uri remindersUri = Uri.parse("content://com.android.calendar/reminders");
            // The reminder is inserted after the success toast, so if this insert throws, the "no
            // compatible calendar" toast appears as well.
            getApplicationContext().getContentResolver().insert(remindersUri, reminders);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Sorry, no compatible calendar is found!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Besides the base loading indicator, the main layout is hidden so that half-built views are
     * not shown during a fetch.
     */
    @Override
    public void showProgress() {
        super.showProgress();

        View mainView = findViewById(R.id.main_layout);
        mainView.setVisibility(View.GONE);
    }

    /**
     * Makes the main layout visible again. onNetworkResponse calls it after every agenda-detail
     * reply.
     */
    @Override
    public void dismissProgress() {
        super.dismissProgress();

        View mainView = findViewById(R.id.main_layout);
        mainView.setVisibility(View.VISIBLE);
    }


    // Downloads an image and shows it on the target ImageView or as a TextView's left drawable.
    public class ImageDrawableLoadTask extends AsyncTask {

        /**
         * Either an ImageView, which gets the image as its drawable, or a TextView, which gets it
         * as a left compound drawable.
         */
        private View targetView;
        /**
         * Written on the background thread and read in the runnable posted to the UI thread. It
         * stays null when loading or decoding fails.
         */
        private Drawable drawable;


        /**
         * The view is captured now, and the URL is the first argument passed to execute().
         */
        public ImageDrawableLoadTask(View targetView) {
            this.targetView = targetView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // Only the first parameter is used, and it must be a String URL.
            String imageURL = (String) params[0];
            OatiLog.e(AgendaDetail.class.getName(), "[ Loading... " + imageURL + "]");

            try {
                URL url = new URL(imageURL);
                // The URL's content is cast to InputStream, which is what an image served over
                // HTTP yields here.
                InputStream in = (InputStream) url.getContent();
                // Decodes the stream into a Drawable, with the URL as the source name.
                drawable = Drawable.createFromStream(in, imageURL);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(this != null){
                // View changes run on the UI thread because doInBackground runs on a worker
                // thread.
                AgendaDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the background removes the loader animation even when the image
                        // failed to load.
                        targetView.setBackground(null);

                        // A null drawable leaves the view without an image. For a TextView it also
                        // leaves the compound drawable unset.
                        if (drawable != null) {

                            if(targetView instanceof  ImageView)
                                ((ImageView) targetView).setImageDrawable(drawable);

                            if(targetView instanceof TextView){
                                ((TextView) targetView).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                ((TextView) targetView).setCompoundDrawablePadding(20);
                            }

                        }

                        // Speaker pictures are fixed at 125dp square once loading ends, whether or
                        // not an image arrived. Other views keep their size.
                        if(targetView.getTag() != null && targetView.getTag().equals("speakersImg")){
                            targetView.getLayoutParams().width = FrameworkUtil.convertDpToPixelInt(125, AgendaDetailActivity.this);
                            targetView.getLayoutParams().height = FrameworkUtil.convertDpToPixelInt(125, AgendaDetailActivity.this);

                        }
                    }
                });
            }

            // The result is not used, because all view updates happen in the runnable posted
            // above.
            return null;
        }
    }

}
