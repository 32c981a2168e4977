/*
 * Drives a two-level agenda list in which each group is an AgendaEntity whose children are
 * sessions, all read from mValues, which setValues can replace. getGroupView paints alternating
 * group backgrounds and writes that colour into the group entity, and getChildView reuses it as
 * the child row background. Tapping a child's heart icon flips its favorite flag locally, redraws
 * and sends the new value through updateFavorite; a failed reply flips it back. Tapping a child
 * row opens a detail screen and remembers that row's heart icon, so updateFavorite(AgendaEntity)
 * can resync it afterwards.
 */
package com.melmetra.econference.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmetra.core.FrameworkUtil;
import com.melmetra.core.NoCtxRestAsyncTask;
import com.melmetra.core.OatiLog;
import com.melmetra.core.ResponseObject;
import com.melmetra.core.ServiceResponseListener;
import com.melmetra.econference.AgendaDetailActivity;
import com.melmetra.econference.AgendaViewFragment;
import com.melmetra.econference.R;
import com.melmetra.econference.entities.AgendaEntity;
import com.melmetra.econference.entities.SessionInfo;
import com.melmetra.econference.parser.JsonConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Group entities in display order; a group's children list may be null, which the count, child
     * and group-view code treat as no children.
     */
    private List<AgendaEntity> mValues;
    private AgendaViewFragment viewFragment;
    private ArrayList<Integer> checkedState;
    private SessionInfo sessionInfo;
    /**
     * Heart icon of the child row last tapped to open the detail screen. It stays null until a row
     * is tapped.
     */
    private ImageView selectedRowIv;

    public ExpandableListAdapter(List<AgendaEntity> items,
                                 AgendaViewFragment agendaViewFragment,
                                 SessionInfo sessionInfo){
        mValues = items;
        viewFragment = agendaViewFragment;
        this.sessionInfo = sessionInfo;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with null children has none, as in getChild and getGroupView.
        return mValues.get(groupPosition).getChildren() != null ? mValues.get(groupPosition).getChildren().size() : 0;
    }

    @Override
    public AgendaEntity getChild(int groupPosition, int childPosition) {
        if (mValues.get(groupPosition).getChildren() != null){
            return mValues.get(groupPosition).getChildren().get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids carry no identity across
        // data changes.
        return childPosition;
    }

    /**
     * Keeps the given list itself rather than a copy, then asks the list view to redraw.
     */
    public void setValues(List<AgendaEntity> list){
        mValues = list;
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Both entities are captured as finals for the listeners below. The child row takes its
        // group's colour, which getGroupView stored on the group entity; if no colour is set, the
        // row background is left as it was.
        final AgendaEntity parentEntity = getGroup(groupPosition);
        final AgendaEntity childAgenda = getChild(groupPosition, childPosition);
        String childColor = parentEntity.getColor();

        ChildViewHolder holder;

        if (convertView == null) {
            // This a new view we inflate the new layout
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.agenda_sub_view, null);
            holder = new ChildViewHolder();
            holder.childAgenda = childAgenda;
            holder.displayText = (TextView) convertView.findViewById(R.id.subTitleTextTv);
            holder.favoriteIv = (ImageView)convertView.findViewById(R.id.favoriteIv);
            holder.colorView = (TextView) convertView.findViewById(R.id.colorTv);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder)convertView.getTag();
        }

        if (childColor != null && !childColor.isEmpty()) {
            convertView.setBackgroundColor(Color.parseColor(childColor));
        }

        String title = childAgenda.getDisplayText();
        holder.displayText.setText(title);
        String colourCode = childAgenda.getColor();
        // Child colour codes may lack the leading hash, so "3366CC" becomes "#3366CC" before
        // Color.parseColor, which throws IllegalArgumentException on a string it cannot parse.
        if (colourCode != null && !colourCode.isEmpty()){
            if (!colourCode.contains("#")){
                colourCode = "#" + colourCode;
            }
            holder.colorView.setBackgroundColor(Color.parseColor(colourCode));
        }

        // The icon's tag carries the favorite state as a Boolean, which both click paths read
        // back.
        if (childAgenda.isFavorite()) {
            holder.favoriteIv.setImageResource(R.drawable.ic_favorite_checked);
            holder.favoriteIv.setTag(true);
        }else{
            holder.favoriteIv.setImageResource(R.drawable.ic_favorite_unchecked);
            holder.favoriteIv.setTag(false);
        }

        // A new listener is built on every bind and captures this child and its positions; it is
        // stored in the shared field and attached to this row's icon.
        favoriteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OatiLog.e("[data]", childAgenda.toString());
                // Offline, only a toast is shown and nothing changes. Online, the icon flips and
                // the flag is written to the list entry and to the captured child. The redraw then
                // resets the icon and tag from that flag, and the request sends the new value, so
                // a tag of true sends favorite=0.
                if(FrameworkUtil.isInternetAvailable(viewFragment.getActivity())) {
                    boolean isFav = (boolean) view.getTag();
                    if (isFav){
                        ((ImageView)view).setImageResource(R.drawable.ic_favorite_unchecked);
                    }else{
                        ((ImageView)view).setImageResource(R.drawable.ic_favorite_checked);
                    }
                    mValues.get(groupPosition).getChildren().get(childPosition).setFavorite(!isFav);
                    childAgenda.setFavorite(!isFav);
                    ExpandableListAdapter.this.notifyDataSetChanged();
                    updateFavorite(parentEntity, childAgenda,(ImageView)view);
                }else{
                    Toast.makeText(viewFragment.getActivity(), "Offline mode is on",Toast.LENGTH_SHORT).show();
                }
                OatiLog.e("[data]", childAgenda.toString());

            }
        };

        holder.favoriteIv.setOnClickListener(favoriteClickListener
        );

        // Opening details needs a connection. The row's heart icon is saved first so that
        // updateFavorite(AgendaEntity) can sync it when the detail screen returns.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FrameworkUtil.isInternetAvailable(viewFragment.getActivity())){
                    selectedRowIv = (ImageView) view.findViewById(R.id.favoriteIv);
                    startDetailActivity(childAgenda);
                }else{
                    Toast.makeText(viewFragment.getActivity(), "Offline mode is on",Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    /**
     * Resyncs the last opened row with the entity returned from the detail screen. If the icon's
     * tag differs from isFavorite, performClick runs that icon's favorite listener, which flips
     * the flag and sends another request. Equal values do nothing, and before any row is tapped
     * selectedRowIv is null and nothing happens.
     */
    public void updateFavorite(AgendaEntity agendaEntity){
        if (selectedRowIv !=null){
            boolean favoriteTag = (boolean)selectedRowIv.getTag();
            if( favoriteTag != agendaEntity.isFavorite()) {
                selectedRowIv.performClick();
            }
        }

    }

    @Override
    public int getGroupCount() {
        return mValues.size();
    }

    @Override
    public AgendaEntity getGroup(int groupPosition) {
        return mValues.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        AgendaEntity parentEntity = getGroup(groupPosition);
        String title = parentEntity.getDisplayText();
        ParentViewHolder holder;

        // Inflate the layout only if convertView is null
        if (convertView == null) {
            // This a new view we inflate the new layout
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.agenda_item, null);
            holder = new ParentViewHolder();
            holder.displayText = (TextView) convertView.findViewById(R.id.displayTextTv);
            holder.parentAgenda = parentEntity;
            convertView.setTag(holder);
        } else {
            holder = (ParentViewHolder)convertView.getTag();
        }

        int toggleIcon;
        int visibility;
        // A group with null or empty children hides the toggle arrow; otherwise the arrow points
        // down when expanded and right when collapsed.
        if(parentEntity.getChildren()==null
                || parentEntity.getChildren().size()==0){
            visibility=View.GONE;
            toggleIcon=R.drawable.ic_next_gray;
        }else{
            visibility=View.VISIBLE;
            if(isExpanded){
                toggleIcon=R.drawable.ic_down_gray;
            }else{
                toggleIcon=R.drawable.ic_next_gray;
            }
        }
        convertView.findViewById(R.id.displayToggleIv).setVisibility(visibility);
        ((ImageView) convertView.findViewById(R.id.displayToggleIv)).setImageResource(toggleIcon);

        // Set the alternative colors for rows
        String colourCode = "#DEDFDE";
        // Even positions get #FFFFFF and odd ones #DEDFDE, so group 3 gets #DEDFDE and group 4
        // gets #FFFFFF.
        if (groupPosition%2 == 0){
            colourCode  = "#FFFFFF";
        }

        convertView.setBackgroundColor(Color.parseColor(colourCode));
        // The colour is stored on the group entity because getChildView reads it from there.
        // Children therefore show the colour from the last time their group was drawn.
        mValues.get(groupPosition).setColor(colourCode);
        parentEntity.setColor(colourCode);


        holder.displayText.setText(title);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Checkbox form of the favorite toggle. It writes the checked state to the captured child and
     * to the list entry at the stored positions, then redraws. It sends no request and stores the
     * new state even when offline, adding only a toast.
     */
    public class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
        private AgendaEntity leafAgenda;
        private AgendaEntity parentAgenda;
        int groupPosition;
        int childPosition;

        public CheckBoxListener(AgendaEntity parentAgenda, AgendaEntity agenda, int groupPosition, int childPosition){
            this.leafAgenda = agenda;
            this.parentAgenda = parentAgenda;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //Change the values in object
            if(FrameworkUtil.isInternetAvailable(viewFragment.getActivity())) {
                OatiLog.e("[data]", leafAgenda.toString());
                leafAgenda.setFavorite(isChecked);
            }else{
                leafAgenda.setFavorite(isChecked);
                Toast.makeText(viewFragment.getActivity(), "Offline mode is on",Toast.LENGTH_SHORT).show();
            }
            mValues.get(groupPosition).getChildren().get(childPosition).setFavorite(leafAgenda.isFavorite());
            ExpandableListAdapter.this.notifyDataSetChanged();
        }
    }


    /**
     * Overwritten by every getChildView call; each icon keeps the listener it was given when its
     * row was last bound.
     */
    View.OnClickListener favoriteClickListener = null;

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


            //View holder***********************
    public static class ParentViewHolder{
        TextView displayText;
        AgendaEntity parentAgenda;
    }
    /**
     * childAgenda is set only when a row is inflated, while binding reads the entity fresh from
     * getChild each time.
     */
    public static class ChildViewHolder{
        TextView displayText;
        ImageView favoriteIv;
        TextView colorView;
        AgendaEntity childAgenda;
    }

    //Network Call*****************
    public void updateFavorite(final AgendaEntity parentAgenda, final AgendaEntity item, final ImageView favoriteIv){
        // The caller has already flipped the flag, so the new state is sent as favorite=1 or 0,
        // together with the event id and the item id as courseid.
        ArrayList<BasicNameValuePair> queryParams = new ArrayList<>();
        queryParams.add(new BasicNameValuePair("eventid",sessionInfo.getEventId()));
        queryParams.add(new BasicNameValuePair("client_id","1"));
        queryParams.add(new BasicNameValuePair("courseid",item.getId() + ""));
        queryParams.add(new BasicNameValuePair("favorite", item.isFavorite() ? "1" : "0"));

        ServiceResponseListener serviceListener = new ServiceResponseListener() {
            @Override
            public void onNetworkResponse(Object response, String source) {
                // The reply is null when the server could not be reached.
                ResponseObject responseObject = response != null ? (ResponseObject) response : new ResponseObject();
                responseObject.getServiceMethodName();

                JSONObject jsonObject = (JSONObject) responseObject.getObject();

                try {
                    JSONObject resultObject = jsonObject != null ? jsonObject.optJSONObject("Result") : null;
                    int resultCode = resultObject != null ? resultObject.optInt("ResultCode", -1) : -1;
                    // Any ResultCode other than 0 counts as failure, and so does a missing reply,
                    // Result or ResultCode.
                    if (resultCode!=0){

                        OatiLog.e("AgendaAction/Favorite","Failed");

                        // Failure handling runs only while the fragment is attached to an
                        // activity. The flag is flipped back on the UI thread and redrawn, and the
                        // server's ResultDescription, or "Request failed", is shown; a detached
                        // fragment leaves the flag as sent.
                        if(viewFragment.getActivity()!=null) {
                            // Revert the favorite toggle without triggering another request
                            viewFragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    item.setFavorite(!item.isFavorite());
                                    notifyDataSetChanged();
                                }
                            });
                            viewFragment.showToast(resultObject != null ? resultObject.optString("ResultDescription", "Request failed") : "Request failed");
                        }
                    }else{
                        OatiLog.e("AgendaAction/Favorite","Success");
                        viewFragment.showToast("Success");
                        // On success the fragment is handed both the group and the item.
                        viewFragment.onNetworkSuccessCallback(parentAgenda, item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onParserResponse(Object object) {

            }
        };
        NoCtxRestAsyncTask restAsyncTask = new NoCtxRestAsyncTask(sessionInfo.getAccessToken(), queryParams,JsonConstants.FN_FAVORITE_AGENDA, serviceListener,JsonConstants.FN_FAVORITE_AGENDA);
        // setUrl is a static call, made before execute() starts the task.
        NoCtxRestAsyncTask.setUrl("https://int.mobile.example/mobile/");
        restAsyncTask.execute();
    }

    /**
     * Passes the child entity and the SessionInfo taken from the fragment's own arguments, not the
     * adapter's sessionInfo field. The result returns to the fragment with request code 300.
     */
    public void startDetailActivity(AgendaEntity leafAgenda){
        Intent agendaDetailActivityIntent = new Intent(viewFragment.getActivity(), AgendaDetailActivity.class);
        agendaDetailActivityIntent.putExtra(AgendaEntity.class.getName(), leafAgenda);
        agendaDetailActivityIntent.putExtra(SessionInfo.class.getName(), viewFragment.getArguments().getSerializable(SessionInfo.class.getName()));
        viewFragment.startActivityForResult(agendaDetailActivityIntent,300);
    }

}
