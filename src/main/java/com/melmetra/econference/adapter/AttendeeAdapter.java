/*
 * Backs a ListView of attendees, where each row shows one attendee's user name and company. Rows
 * come by position from the list passed to the constructor, which is kept by reference, so the
 * four sort methods reorder the caller's own list in place. getView recycles rows through a
 * ViewHolder kept in each row's tag.
 */
package com.melmetra.econference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmetra.econference.R;
import com.melmetra.econference.entities.AttendeeEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AttendeeAdapter extends BaseAdapter {

    private Context mContext;
    private ViewHolder holder;
    private ArrayList<AttendeeEntity> attendeeEntityArrayList;

    public AttendeeAdapter(ArrayList<AttendeeEntity> attendeeEntityArrayList, Context context){
        this.attendeeEntityArrayList = attendeeEntityArrayList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        if (attendeeEntityArrayList.size()>0){
            return attendeeEntityArrayList.size();
        }else{
            return 0;
        }
    }

    /**
     * Sorts ascending with String.compareTo, which is case-sensitive: "Zoe" sorts before "adam"
     * because uppercase letters come first. Nothing is notified here, so the caller must call
     * notifyDataSetChanged for the list to redraw in the new order.
     */
    public void sortName(){
        Collections.sort(attendeeEntityArrayList, new Comparator<AttendeeEntity>() {
            @Override
            public int compare(AttendeeEntity lhs, AttendeeEntity rhs) {
                return lhs.getUserName().compareTo(rhs.getUserName());
            }
        });
    }

    /**
     * Swapping the operands reverses sortName, giving descending user names.
     */
    public void sortNameDesc(){
        Collections.sort(attendeeEntityArrayList, new Comparator<AttendeeEntity>() {
            @Override
            public int compare(AttendeeEntity lhs, AttendeeEntity rhs) {
                return rhs.getUserName().compareTo(lhs.getUserName());
            }
        });
    }

    /**
     * Uses the same case-sensitive ascending order as sortName, keyed on company name;
     * sortCompanyDesc swaps the operands to reverse it.
     */
    public void sortCompany(){
        Collections.sort(attendeeEntityArrayList, new Comparator<AttendeeEntity>() {
            @Override
            public int compare(AttendeeEntity lhs, AttendeeEntity rhs) {
                return lhs.getCompanyName().compareTo(rhs.getCompanyName());
            }
        });
    }

    public void sortCompanyDesc(){
        Collections.sort(attendeeEntityArrayList, new Comparator<AttendeeEntity>() {
            @Override
            public int compare(AttendeeEntity lhs, AttendeeEntity rhs) {
                return rhs.getCompanyName().compareTo(lhs.getCompanyName());
            }
        });
    }

    @Override
    public AttendeeEntity getItem(int position) {
        if (attendeeEntityArrayList.size()>0){
            return attendeeEntityArrayList.get(position);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever a sort reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        holder = null;
        // A null convertView means there is no row to recycle, so one is inflated, its two text
        // views are looked up once and kept in the tag. A recycled row gets them back from its tag
        // instead.
        if (convertView ==null){

            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_attendee,parent,false);
            holder = new ViewHolder();
            holder.userNameTv = (TextView) convertView.findViewById(R.id.tv_username);
            holder.companyTv = (TextView) convertView.findViewById(R.id.tv_company);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        AttendeeEntity entity = attendeeEntityArrayList.get(position);
        // A null value is shown as empty text so that a recycled row never keeps the previous
        // attendee's text.
        if (entity.getUserName()!=null){
            holder.userNameTv.setText(entity.getUserName());
        }else{
            holder.userNameTv.setText("");
        }
        if (entity.getCompanyName()!=null){
            holder.companyTv.setText(entity.getCompanyName());
        }else{
            holder.companyTv.setText("");
        }
        return convertView;
    }

    private static class ViewHolder{
        TextView userNameTv;
        TextView companyTv;
    }
}
