/*
 * Shows an agenda as a RecyclerView list whose top-level rows expand in place into nested rows
 * built from each entity's children, down to leaf rows that carry a color swatch and a favorite
 * checkbox. onBindViewHolder binds a top-level row and wires its click to expandRow, which calls
 * createExpandableSubView; that method adds leaf rows through addLeafNode and, for branch
 * children, rows whose own clicks build their sub-rows recursively. Expanded state lives on each
 * entity, so rebinding or re-creating a row replays a click to restore it. Ticking a leaf checkbox
 * runs CheckBoxListener, which sets the entity's flag and sends it with the four-argument
 * updateFavorite, undoing the change if the reply is not a success. Tapping a leaf row opens the
 * detail screen and remembers its checkbox for the one-argument updateFavorite.
 */
package com.melmetra.econference;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmetra.core.FrameworkUtil;
import com.melmetra.core.NoCtxRestAsyncTask;
import com.melmetra.core.OatiLog;
import com.melmetra.core.ResponseObject;
import com.melmetra.core.ServiceResponseListener;
import com.melmetra.econference.entities.AgendaEntity;
import com.melmetra.econference.entities.SessionInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AgendaRecyclerViewAdapter extends RecyclerView.Adapter<AgendaRecyclerViewAdapter.ViewHolder> {

    private static final String MY_SCHEDULE = "my schedule";
    private List<AgendaEntity> mValues;
    /**
     * Supplies the activity for toasts, connectivity checks and intents, the arguments read by
     * startDetailActivity, and receives the detail screen's result.
     */
    private AgendaViewFragment viewFragment;
    /**
     * Checkbox of the leaf row most recently tapped to open details; the one-argument
     * updateFavorite sets it, and it stays null until a leaf row is tapped.
     */
    private CheckBox selectedRowCb;

    /**
     * Gives the event id and access token for the favorite request.
     */
    private SessionInfo sessionInfo;

    public AgendaRecyclerViewAdapter(List<AgendaEntity> items, AgendaViewFragment fragment, SessionInfo sessionInfo) {
        mValues = items;
        viewFragment = fragment;
        this.sessionInfo = sessionInfo;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.agenda_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // mItem is reassigned on every bind, so listeners read the holder's current entity rather
        // than one captured when the holder was created.
        holder.mItem = mValues.get(position);
        holder.mContentView.setTag(holder.mItem);
        holder.mContentView.setText(holder.mItem.getDisplayText());

        // Rows alternate by position: 0 gets white (#FFFFFF) and 1 gets light gray (#DEDFDE); the
        // same color is passed down to every nested and leaf row built for this item.
        String bgColor = (position % 2 == 0) ? "#FFFFFF" : "#DEDFDE";
        int visibility = View.VISIBLE;
        int color = Color.parseColor(bgColor);
        // A recycled holder may still show the previous item's children; the row starts collapsed
        // and the expanded state is restored below.
        holder.mSubContentView.setVisibility(View.GONE);
        // the expand toggle is only shown for items that have children
        if (holder.mItem.getChildren() == null || holder.mItem.getChildren().size() == 0) {
            // Clears any listener left on a recycled holder, so a childless row does nothing when
            // clicked.
            holder.mContentView.setOnClickListener(null);
            visibility = View.GONE;
        } else {

            holder.mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandRow(holder, color);
                }
            });

            // The arrow starts in the collapsed image because the sub-view was just hidden above.
            toggleDisplayExpandImage((ImageView) holder.mView.findViewById(R.id.displayToggleIv), false);

        }
        holder.mView.findViewById(R.id.displayToggleIv).setBackgroundColor(color);
        holder.mContentView.setBackgroundColor(color);
        // Runs after toggleDisplayExpandImage, which always makes the arrow visible, so this is
        // what finally hides it for childless rows.
        holder.mView.findViewById(R.id.displayToggleIv).setVisibility(visibility);

        // sync node visibility state with user action
        if (holder.mItem.isExpanded()) {
            // The sub-view was set to GONE above, so the replayed click goes down expandRow's show
            // branch and rebuilds the children; for a childless item the click has no listener and
            // does nothing.
            holder.mContentView.performClick();
        }
    }

    /**
     * Toggles the row: showing rebuilds the nested rows from the entity's children, hiding only
     * makes them invisible and leaves them in place, and both branches store the new state on the
     * entity so the next bind can restore it.
     */
    private void expandRow(final ViewHolder holder, final int bgColor) {
        // if hidden, display it
        if (holder.mSubContentView.getVisibility() == View.GONE) {

            // clean up
            holder.mSubContentView.removeAllViews();

            // Views are removed just before this so repeated expansions do not stack duplicate
            // copies of the children.
            createExpandableSubView(holder.mItem, holder.mSubContentView, holder, bgColor);

            holder.mSubContentView.setVisibility(View.VISIBLE);
            toggleDisplayExpandImage((ImageView) holder.mView.findViewById(R.id.displayToggleIv), true);
            holder.mItem.setExpanded(true);
        } else {
            // else, hide it
            holder.mSubContentView.setVisibility(View.GONE);
            toggleDisplayExpandImage((ImageView) holder.mView.findViewById(R.id.displayToggleIv), false);
            holder.mItem.setExpanded(false);
        }
        holder.mSubContentView.setBackgroundColor(bgColor);
    }

    /**
     * Builds one leaf row with title, color swatch and favorite checkbox, and appends it to
     * parentLayout with a 1-pixel top and bottom margin.
     */
    public void addLeafNode(LinearLayout parentLayout, final Context c, final AgendaEntity leafAgenda, final ViewHolder holder, int bgColor) {
        //child has no child

        View rowView = LayoutInflater.from(c).inflate(R.layout.agenda_sub_view, null);
        rowView.setBackgroundColor(bgColor);
        TextView titleTv = (TextView) rowView.findViewById(R.id.subTitleTextTv);
        CheckBox favCb = (CheckBox) rowView.findViewById(R.id.favoriteCb);
        TextView colorTv = (TextView) rowView.findViewById(R.id.colorTv);
        titleTv.setText(leafAgenda.getDisplayText());
        String colorString = leafAgenda.getColor();

        // A null or empty color leaves the swatch at its layout default; a value without '#' gets
        // one prepended, so "FF0000" becomes "#FF0000", and a value containing '#' anywhere is
        // passed to Color.parseColor unchanged.
        if (colorString != null && !colorString.isEmpty()) {
            if (!colorString.contains("#")) {
                colorString = "#" + colorString;
            }
            colorTv.setBackgroundColor(Color.parseColor(colorString));
        }

        // The checked state is set before the listener is attached below, so this initial value
        // does not send a request.
        favCb.setChecked(leafAgenda.isFavorite());

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details open only when the connectivity check passes; otherwise a toast is shown
                // and the row's checkbox is not remembered.
                if (FrameworkUtil.isInternetAvailable(viewFragment.getActivity())) {
                    selectedRowCb = (CheckBox) v.findViewById(R.id.favoriteCb);
                    startDetailActivity(leafAgenda);
                } else {
                    Toast.makeText(viewFragment.getActivity(), "Offline mode is on", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A fresh listener per checkbox binds it to this leaf's entity and the enclosing top-level
        // holder.
        favCb.setOnCheckedChangeListener(new CheckBoxListener(holder, leafAgenda));

        LinearLayout.LayoutParams rowViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowViewLp.setMargins(0, 1, 0, 1);
        parentLayout.addView(rowView, rowViewLp);
    }

    /**
     * adds several nested list to the sub_content_linear_layout
     *
     * @param agenda
     * @param parentLayout - view to be appended to a current display
     * @param holder
     * @param bgColor      - background color of the leaf rows
     */

    public void createExpandableSubView(final AgendaEntity agenda, final LinearLayout parentLayout, ViewHolder holder, int bgColor) {

        // For each child: a leaf gets addLeafNode; a non-leaf with a non-null child list gets an
        // indented branch row whose click builds its sub-rows; a non-leaf with a null list is
        // skipped. If the entity itself has no child list, a leaf row for it is added only when it
        // is a leaf.
        Context c = parentLayout.getContext();
        if (agenda.getChildren() != null) {

            ArrayList<AgendaEntity> children = (ArrayList<AgendaEntity>) agenda.getChildren();

            for (int i = 0; i < children.size(); i++) {

                final AgendaEntity childAgenda = children.get(i);

                if (childAgenda.isLeaf()) {
                    //child has no child
                    addLeafNode(parentLayout, c, childAgenda, holder, bgColor);

                } else if (childAgenda.getChildren() != null) {

                    // Branch rows reuse the top-level agenda_item layout, so each has its own
                    // arrow and subContentLayout to fill on expansion.
                    final View rowView = LayoutInflater.from(c).inflate(R.layout.agenda_item, null);
                    final TextView titleTv = (TextView) rowView.findViewById(R.id.displayTextTv);
                    final ImageView arrowIv = (ImageView) rowView.findViewById(R.id.displayToggleIv);
                    titleTv.setText(childAgenda.getDisplayText());
                    titleTv.setTag(childAgenda);
                    // The 50-pixel left padding indents branch titles below their parent row.
                    titleTv.setPadding(50, 5, 0, 5);

                    LinearLayout.LayoutParams rowViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowViewLp.setMargins(0, 1, 0, 1);
                    parentLayout.addView(rowView, rowViewLp);

                    final ArrayList<AgendaEntity> subChildAgendas = (ArrayList<AgendaEntity>) childAgenda.getChildren();

                    titleTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            LinearLayout subContentLL = (LinearLayout) rowView.findViewById(R.id.subContentLayout);
                            if (subContentLL.getVisibility() == View.GONE) {
                                // Each sub-child is passed back into createExpandableSubView,
                                // which adds rows for that sub-child's own children when it has a
                                // list, or a leaf row for it when it has none and is a leaf.
                                for (int i = 0; i < subChildAgendas.size(); i++) {
                                    AgendaEntity childAgenda = subChildAgendas.get(i);
                                    createExpandableSubView(childAgenda, subContentLL, holder, bgColor);
                                }
                                subContentLL.invalidate();
                                subContentLL.setVisibility(View.VISIBLE);
                                toggleDisplayExpandImage(arrowIv, true);
                                childAgenda.setExpanded(true);
                            } else {
                                // Unlike expandRow, collapsing a nested row discards its sub-rows,
                                // so every expansion rebuilds them from the entity tree.
                                subContentLL.removeAllViews();
                                subContentLL.setVisibility(View.GONE);
                                toggleDisplayExpandImage(arrowIv, false);
                                childAgenda.setExpanded(false);
                            }
                        }
                    });

                    // sync node visibility state with user action
                    if (childAgenda.isExpanded()) {
                        // Because sub-rows are built inside the click handler, replaying the click
                        // here re-expands this node, and further replays in the recursive calls
                        // restore every expanded node beneath it.
                        titleTv.performClick();
                    }
                }
            }
        } else if (agenda.isLeaf()) {
            addLeafNode(parentLayout, c, agenda, holder, bgColor);
        }

    }

    /**
     * Update subscribe status
     *
     * @param agendaEntity Agenda entity object
     * @param cb
     * @param isChecked    checkbox current state
     * @param holder
     */

    public void updateFavorite(final AgendaEntity agendaEntity, final CheckBox cb, boolean isChecked, final ViewHolder holder) {

        // Sends the entity's current favorite flag, already set by CheckBoxListener, as "1" or "0"
        // rather than the isChecked argument.
        ArrayList<BasicNameValuePair> nvPairs = new ArrayList<>();
        nvPairs.add(new BasicNameValuePair("eventid", sessionInfo.getEventId()));
        nvPairs.add(new BasicNameValuePair("client_id", "1"));
        nvPairs.add(new BasicNameValuePair("courseid", "" + agendaEntity.getId()));
        nvPairs.add(new BasicNameValuePair("favorite", agendaEntity.isFavorite() ? "1" : "0"));

        String targetUrl = "api/AgendaAction/Favorite";
        // The reply arrives through onNetworkResponse; onParserResponse is left empty.
        NoCtxRestAsyncTask asyncTask = new NoCtxRestAsyncTask(sessionInfo.getAccessToken(), nvPairs, targetUrl, new ServiceResponseListener() {
            @Override
            public void onParserResponse(Object object) {
            }

            @Override
            public void onNetworkResponse(Object response, String serviceMethodName) {
                // The reply is null when the server could not be reached.
                ResponseObject responseObject = response != null ? (ResponseObject) response : new ResponseObject();
                responseObject.getServiceMethodName();

                JSONObject jsonObject = (JSONObject) responseObject.getObject();
                try {
                    // A missing reply, Result or ResultCode counts as a failure too.
                    JSONObject resultsObject = jsonObject != null ? jsonObject.optJSONObject("Result") : null;
                    // A ResultCode of 0 means success; any other value, and the -1 default used
                    // when Result or ResultCode is absent, is treated as failure.
                    int errorCode = resultsObject != null ? resultsObject.optInt("ResultCode", -1) : -1;
                    if (errorCode != 0) {
                        OatiLog.e("AgendaAction/Favorite", "Failed");
                        // With the fragment detached there is no activity, so a failure leaves the
                        // entity and checkbox in their new state with no toast.
                        if (viewFragment.getActivity() != null) {
                            // revert the checkbox without triggering another update
                            viewFragment.getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // The listener is detached during the revert so setChecked
                                    // does not call CheckBoxListener and send a second request,
                                    // then a new one is attached for later taps.
                                    cb.setOnCheckedChangeListener(null);
                                    agendaEntity.setFavorite(!agendaEntity.isFavorite());
                                    cb.setChecked(agendaEntity.isFavorite());
                                    cb.setOnCheckedChangeListener(new CheckBoxListener(holder, agendaEntity));
                                }
                            });
                            viewFragment.showToast(resultsObject != null ? resultsObject.optString("ResultDescription", "Request failed") : "Request failed");
                        }
                    } else {
                        OatiLog.e("AgendaAction/Favorite", "Success");
                        viewFragment.showToast("Success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, targetUrl);

        // setUrl is called on the class, so this base address is shared by every
        // NoCtxRestAsyncTask and must be set before execute.
        NoCtxRestAsyncTask.setUrl("https://int.mobile.example/mobile/");
        asyncTask.execute();
    }

    /**
     * Replaces the list reference and rebinds every row; expanded states carry over only through
     * flags on the entities themselves.
     */
    public void updateData(List<AgendaEntity> items) {
        mValues = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds the inflated agenda_item row with its title and the container that expandRow fills
     * with nested rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mContentView;
        public final LinearLayout mSubContentView;

        public AgendaEntity mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mContentView = (TextView) view.findViewById(R.id.displayTextTv);
            mSubContentView = (LinearLayout) view.findViewById(R.id.subContentLayout);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }

    /**
     * Bound to one leaf entity: online, it stores the new checked state on the entity and sends it
     * to the server; offline, it restores the checkbox from the entity and shows a toast.
     */
    public class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

        private ViewHolder viewHolder;
        private AgendaEntity leafAgenda;

        public CheckBoxListener(ViewHolder viewHolder, AgendaEntity leafAgenda) {
            this.viewHolder = viewHolder;
            this.leafAgenda = leafAgenda;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (FrameworkUtil.isInternetAvailable(viewFragment.getActivity())) {
                OatiLog.e("[data]", leafAgenda.toString());
                this.leafAgenda.setFavorite(isChecked);
                updateFavorite(this.leafAgenda, (CheckBox) buttonView, isChecked, viewHolder);
            } else {
                // Restoring the old state calls this listener again with the entity's value; still
                // offline, that second call sets the same value, which fires no further change,
                // and shows a second toast.
                buttonView.setChecked(this.leafAgenda.isFavorite());
                Toast.makeText(viewFragment.getActivity(), "Offline mode is on", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the remembered checkbox from the given entity; if that changes its state, the
     * checkbox's CheckBoxListener runs and sends a favorite request.
     */
    public void updateFavorite(AgendaEntity agenda) {
        if (selectedRowCb != null)
            selectedRowCb.setChecked(agenda.isFavorite());
    }

    public void startDetailActivity(AgendaEntity agenda) {
        Intent intent = new Intent(viewFragment.getActivity(), AgendaDetailActivity.class);
        intent.putExtra(AgendaEntity.class.getName(), agenda);
        // The session passed on comes from the fragment's arguments, not from the adapter's
        // sessionInfo field.
        intent.putExtra(SessionInfo.class.getName(), viewFragment.getArguments().getSerializable(SessionInfo.class.getName()));
        // Started through the fragment, so the result returns to the fragment with request code
        // 300.
        viewFragment.startActivityForResult(intent, 300);
    }

    /**
     * Shows the down arrow when expanded and the right arrow when collapsed, and always makes the
     * image visible, so callers that need it hidden must hide it afterwards.
     */
    public void toggleDisplayExpandImage(ImageView imageView, boolean isExpanded) {
        if (isExpanded) {
            imageView.setImageResource(R.drawable.ic_down_gray);
        } else {
            imageView.setImageResource(R.drawable.ic_next_gray);
        }
        imageView.setVisibility(View.VISIBLE);
    }
}
