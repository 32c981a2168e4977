/*
 * Shows one speaker's details. onCreate reads the session and speaker passed in the Intent, sends
 * a speaker-detail request through RestAsyncTask and shows a progress indicator. The reply arrives
 * in onNetworkResponse, which checks the result code, copies the SpeakerDetail fields into a
 * SpeakerDetailEntity and hands it to setData; otherwise it falls back to a toast, the no-data
 * label or the login screen. setData fills the views, reveals the icons for social links that hold
 * a value, and starts ImageDrawableLoadTask to fetch the photo in the background.
 */
package com.melmetra.econference;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmetra.core.CircleImageView;
import com.melmetra.core.EventsCompatActivity;
import com.melmetra.core.OatiLog;
import com.melmetra.core.ResponseObject;
import com.melmetra.core.RestAsyncTask;
import com.melmetra.core.ServiceResponseListener;
import com.melmetra.econference.entities.SessionInfo;
import com.melmetra.econference.entities.SpeakerChildEntity;
import com.melmetra.econference.entities.SpeakerDetailEntity;
import com.melmetra.econference.parser.JsonConstants;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerDetailActivity extends EventsCompatActivity implements ServiceResponseListener {

    /**
     * This label is shown when the speaker has no usable details or the reply cannot be parsed,
     * and setData hides it again.
     */
    private TextView noDataAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_speaker_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noDataAvailable = (TextView) findViewById(R.id.tv_nodata_available);


        if (getIntent() != null) {
            // Both extras are read with their class names as keys and are used without null
            // checks, so the caller must supply both.
            SessionInfo sessionInfo = (SessionInfo) getIntent().getSerializableExtra(SessionInfo.class.getName());

            SpeakerChildEntity speakerChildEntity = (SpeakerChildEntity) getIntent().getSerializableExtra(SpeakerChildEntity.class.getName());

            setTitle(speakerChildEntity.getName());
            OatiLog.e("SPEAKER_ID", "ID = " + speakerChildEntity.getId());

            // The request carries the session's event id, a fixed client_id and the speaker id.
            // The access token is passed to RestAsyncTask separately, together with
            // FN_SPEAKER_DETAIL (given twice) and this activity as the listener.
            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("eventid", sessionInfo.getEventId()));
            nameValuePairs.add(new BasicNameValuePair("client_id", "1"));
            nameValuePairs.add(new BasicNameValuePair("speakerid", speakerChildEntity.getId()));

            RestAsyncTask restAsyncTask = new RestAsyncTask(this, sessionInfo.getAccessToken(), nameValuePairs, JsonConstants.FN_SPEAKER_DETAIL, this, JsonConstants.FN_SPEAKER_DETAIL);

            // The progress indicator is opened just before the request runs; onNetworkResponse
            // closes it.
            showProgress();

            restAsyncTask.execute();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // RESULT_OK is set before going back, so the calling screen receives it when this one
            // closes.
            setResult(Activity.RESULT_OK, new Intent(this, HomeActivity.class));
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Nothing is done here; this screen handles its reply in onNetworkResponse.
     */
    @Override
    public void onParserResponse(Object response) {

    }

    /**
     * The reply is handled in order. A null object only closes the progress indicator, and a null
     * JSON body is taken as an expired session. A missing Result toasts Message, a nonzero
     * ResultCode toasts ResultDescription, and a zero ResultCode goes on to read SpeakerDetail.
     */
    @Override
    public void onNetworkResponse(Object object, String apiName) {
        if (object != null) {
            JSONObject jsonObject = (JSONObject) ((ResponseObject) object).getObject();
            SpeakerDetailEntity speakerDetailEntity = new SpeakerDetailEntity();
            if (jsonObject != null) {
                try {

                    if (jsonObject.has("Result")) {
                        JSONObject resultObject = jsonObject.getJSONObject("Result");
                        if (resultObject.getInt("ResultCode") == 0) {
                            JSONObject speakerDetailResponseObject = jsonObject.getJSONObject("SpeakerDetailResponse");
                            JSONObject speakerDetailObject = speakerDetailResponseObject.getJSONObject("SpeakerDetail");

                            // A SpeakerDetail with zero or one key counts as no data. For example,
                            // an object holding only Id shows the no-data label instead of the
                            // detail layout.
                            if (speakerDetailObject.length() > 1) {
                                try {
                                    speakerDetailEntity.setId(speakerDetailObject.get("Id").toString());
                                    speakerDetailEntity.setName(speakerDetailObject.get("Name").toString());
                                    speakerDetailEntity.setTitle(speakerDetailObject.get("Title").toString());
                                    speakerDetailEntity.setCompany(speakerDetailObject.get("Company").toString());
                                    // The image path from the reply is prefixed with a fixed base
                                    // address to form a full URL.
                                    speakerDetailEntity.setImageUrl("https://api.mobile.example/mobile/" + speakerDetailObject.get("ImageUrl").toString());

                                    JSONObject connectionObject = speakerDetailObject.getJSONObject("ConnectionOptions");

                                    // Each social link is optional, and an absent key leaves that
                                    // entity field unset.
                                    if (connectionObject.has("TwitterUrl")) {
                                        speakerDetailEntity.setTwitterUrl(connectionObject.get("TwitterUrl").toString());
                                    }

                                    if (connectionObject.has("FacebookUrl")) {
                                        speakerDetailEntity.setFacebookUrl(connectionObject.get("FacebookUrl").toString());
                                    }

                                    if (connectionObject.has("LinkedInUrl")) {
                                        speakerDetailEntity.setLinkedInUrl(connectionObject.get("LinkedInUrl").toString());
                                    }

                                    String bioContent = speakerDetailObject.get("Bio").toString();
                                    // setData renders the bio with Html.fromHtml, which ignores
                                    // raw line breaks, so CRLF becomes <br>. For example, "A\r\nB"
                                    // becomes "A<br>B" and displays on two lines.
                                    if (bioContent.contains("\r\n")) {
                                        bioContent = bioContent.replace("\r\n","<br>");
                                    }
                                    speakerDetailEntity.setBio(bioContent);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // setData runs even if a field read above threw, so the entity it
                                // receives holds only the fields set before the failure.
                                setData(speakerDetailEntity);
                            } else {
                                noDataAvailable.setVisibility(View.VISIBLE);
                            }

                        } else {
                            Toast.makeText(this, resultObject.get("ResultDescription").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, jsonObject.get("Message").toString(), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                    // This outer catch covers a reply whose structure differs, for example one
                    // with no SpeakerDetailResponse. It hides the detail layout and shows the
                    // no-data label.
                    findViewById(R.id.rl_detail_main).setVisibility(View.GONE);
                    noDataAvailable.setVisibility(View.VISIBLE);
                }
            } else {
                // A null JSON body is treated as an expired session: an alert is shown and the
                // login screen is started.
                showAlert("Session Expired", "Please login again", 200, null);

                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }
        // This runs on every path, including a null reply, so the indicator opened in onCreate is
        // always closed.
        dismissProgress();
    }

    private void setData(final SpeakerDetailEntity speakerDetailEntity) {
        findViewById(R.id.rl_detail_main).setVisibility(View.VISIBLE);
        noDataAvailable.setVisibility(View.GONE);
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvCompany = (TextView) findViewById(R.id.tv_company);
        TextView tvBio = (TextView) findViewById(R.id.tv_bio);

        CircleImageView imageView = (CircleImageView) findViewById(R.id.picture);

        ImageView ivFacebook = (ImageView) findViewById(R.id.iv_facebook);
        ImageView ivTwitter = (ImageView) findViewById(R.id.iv_twitter);
        ImageView ivLinkedIn = (ImageView) findViewById(R.id.iv_linkedin);

        // The photo is fetched only when an image URL was set during parsing.
        if (speakerDetailEntity.getImageUrl() != null) {
            new ImageDrawableLoadTask(imageView).execute(speakerDetailEntity.getImageUrl());
        }

        tvName.setText(speakerDetailEntity.getName());
        tvTitle.setText(speakerDetailEntity.getTitle());
        tvCompany.setText(speakerDetailEntity.getCompany());

        tvBio.setText(Html.fromHtml(speakerDetailEntity.getBio()));

        setTitle(speakerDetailEntity.getName());

        // A JSON null read through get().toString() becomes the text "null". Because of this, both
        // an empty value and "null" leave the icon as the layout defines it, and any other value
        // makes it visible.
        if (!speakerDetailEntity.getFacebookUrl().isEmpty() && !speakerDetailEntity.getFacebookUrl().equalsIgnoreCase("null")) {
            ivFacebook.setVisibility(View.VISIBLE);
        }

        if (!speakerDetailEntity.getTwitterUrl().isEmpty() && !speakerDetailEntity.getTwitterUrl().equalsIgnoreCase("null")) {
            ivTwitter.setVisibility(View.VISIBLE);
        }

        if (!speakerDetailEntity.getLinkedInUrl().isEmpty() && !speakerDetailEntity.getLinkedInUrl().equalsIgnoreCase("null")) {
            ivLinkedIn.setVisibility(View.VISIBLE);
        }

        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBrowser(speakerDetailEntity.getFacebookUrl());
            }
        });

        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBrowser(speakerDetailEntity.getTwitterUrl());
            }
        });

        ivLinkedIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBrowser(speakerDetailEntity.getLinkedInUrl());
            }
        });
    }

    private void openBrowser(String link) {
        if (link != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String formattedLink = link;

            if (!formattedLink.startsWith("http://") && !formattedLink.startsWith("https://"))
                formattedLink = "http://" + formattedLink;

            intent.setData(Uri.parse(formattedLink));
            startActivity(intent);
        }
    }

    /**
     * Downloads and decodes the image on a background thread, then sets it on the given view on
     * the UI thread.
     */
    public class ImageDrawableLoadTask extends AsyncTask<String, Void, Bitmap> {

        CircleImageView imageView;

        public ImageDrawableLoadTask(CircleImageView imageView) {

            this.imageView = imageView;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // Only the first argument is used as the image URL.
            String urldisplay = args[0];
            Bitmap bitmap = null;

            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {
                // Any failure is logged and leaves bitmap null, so onPostExecute then sets a null
                // bitmap on the view.
                OatiLog.e("Error", e.getMessage());

                e.printStackTrace();

            }

            return bitmap;

        }

        @Override
        protected void onPostExecute(Bitmap result) {

            imageView.setImageBitmap(result);

        }
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void dismissProgress() {
        super.dismissProgress();
    }
}
