/*
 * Shows a list of AdminRowEntity rows, each an inflated fragment_item view labelled with the
 * course name and an arrow icon on its left. Tapping a row toggles an inline panel. Expanding
 * switches to a down arrow and inflates one admin_attendees_sub_row per attendee into the panel's
 * llList, and collapsing restores the arrow and removes those rows. The open state lives only in
 * the panel's visibility, so onBindViewHolder resets every recycled holder to collapsed and empty
 * before the new item can be tapped.
 */
package com.melmetra.econference;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmetra.core.OatiLog;
import com.melmetra.econference.entities.AdminRowEntity;
import com.melmetra.econference.entities.AttendeeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays {@link AdminRowEntity} rows which expand to list their attendees.
 */
public class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list is stored by reference, not copied, and getItemCount and onBindViewHolder
     * read it directly, so later changes to it show only once the adapter is notified.
     */
    private final List<AdminRowEntity> mValues;

    public MyItemRecyclerViewAdapter(List<AdminRowEntity> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The click listener reads holder.mItem when the tap happens, so it always expands the
        // entity most recently bound to this holder, not the one bound when the listener was
        // created.
        holder.mItem = mValues.get(position);
        holder.mContentView.setText(mValues.get(position).getCourseName());
        // A recycled holder may still show the previous row expanded, so each bind starts collapsed.
        LinearLayout subContent = (LinearLayout) holder.mView.findViewById(R.id.subContentLayout);
        subContent.setVisibility(View.GONE);
        ((LinearLayout) subContent.findViewById(R.id.llList)).removeAllViews();
        // The right-pointing gray arrow marks the collapsed state and matches the icon the
        // collapse branch restores.
        holder.mContentView.setCompoundDrawablesWithIntrinsicBounds(holder.mView.getContext().getResources().getDrawable(R.drawable.ic_next_gray), null, null, null);

        // There is no expanded flag: each tap checks the panel's current visibility and flips it.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OatiLog.e(MyItemRecyclerViewAdapter.class.getName(),"itemClicked");

                LinearLayout llSubContent = (LinearLayout) v.findViewById(R.id.subContentLayout);

                LinearLayout llList = (LinearLayout) llSubContent.findViewById(R.id.llList);

                // On collapse, the attendee rows are removed as well as hidden, so the next expand
                // rebuilds them from mItem without adding duplicates.
                if(llSubContent.getVisibility() == View.VISIBLE){
                    Drawable img = v.getContext().getResources().getDrawable( R.drawable.ic_next_gray);

                    TextView textView = (TextView) v.findViewById(R.id.content);
                    textView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                    llSubContent.setVisibility(View.GONE);

                    llList.removeAllViews();

                }else{

                    Drawable img = v.getContext().getResources().getDrawable( R.drawable.ic_down_gray);

                    TextView textView = (TextView) v.findViewById(R.id.content);
                    textView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                    // One row is added per attendee, so an entity with no children opens an empty
                    // panel.
                    ArrayList<AttendeeEntity> children = holder.mItem.getChildren();

                    for(int i=0; i<children.size(); i++){
                        AttendeeEntity entity = children.get(i);

                        View view =  LayoutInflater.from(v.getContext()).inflate(R.layout.admin_attendees_sub_row, null);

                        // These lookups search llSubContent, not the new row, so they return the
                        // first view with each id found in the panel. They get the same bold, grey
                        // styling again on every pass of the loop.
                        TextView cellName = (TextView)llSubContent.findViewById(R.id.cellName);
                        TextView cellCompany = (TextView)llSubContent.findViewById(R.id.cellCompany);
                        TextView cellFollowUp = (TextView)llSubContent.findViewById(R.id.cellFollowUp);

                        cellName.setTypeface(cellName.getTypeface(), Typeface.BOLD);
                        cellCompany.setTypeface(cellName.getTypeface(), Typeface.BOLD);
                        cellFollowUp.setTypeface(cellName.getTypeface(), Typeface.BOLD);

                        cellName.setBackgroundColor(Color.parseColor("#DEDFDE"));
                        cellCompany.setBackgroundColor(Color.parseColor("#DEDFDE"));
                        cellFollowUp.setBackgroundColor(Color.parseColor("#DEDFDE"));

                        // The new row's own cells receive the attendee values before the row is
                        // added to llList.
                        TextView tvCellName = (TextView)view.findViewById(R.id.cellName);
                        TextView tvCellCompany = (TextView)view.findViewById(R.id.cellCompany);
                        TextView tvCellFollowUp = (TextView)view.findViewById(R.id.cellFollowUp);

                        tvCellName.setText(entity.getUserName());
                        tvCellCompany.setText(entity.getCompanyName());
                        tvCellFollowUp.setText(entity.getFollowUpType());

                        llList.addView(view);
                    }

                    llSubContent.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mContentView;
        public AdminRowEntity mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mContentView = (TextView) view.findViewById(R.id.content);
        }

        @Override
        public String toString() {
            // The debug text is the base holder description followed by the row's quoted course
            // name.
            return super.toString() + " '" + mContentView.getText() + "'";
        }

    }

    public void updateFavoriteItem(){
    }
}
