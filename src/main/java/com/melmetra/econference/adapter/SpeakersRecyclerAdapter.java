/*
 * Fills a RecyclerView with speaker cards, each showing a photo, name, company and title, and
 * opens a detail screen on tap. Every bind puts an animated loader in the photo slot and starts an
 * ImageDrawableLoadTask, which downloads the image on a background thread. When the download
 * completes, the task sizes the view to 125 dp and replaces the loader with the bitmap.
 * getItemViewType returns the position, so every row has its own view type.
 */
package com.melmetra.econference.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmetra.core.CircleImageView;
import com.melmetra.core.EventsCompatActivity;
import com.melmetra.core.FrameworkUtil;
import com.melmetra.core.OatiLog;
import com.melmetra.econference.R;
import com.melmetra.econference.SpeakerDetailActivity;
import com.melmetra.econference.entities.SessionInfo;
import com.melmetra.econference.entities.SpeakerChildEntity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class SpeakersRecyclerAdapter extends RecyclerView.Adapter<SpeakersRecyclerAdapter.Holder>{

    private ArrayList<SpeakerChildEntity> list;
    private EventsCompatActivity context;
    private SessionInfo sessionInfo;

    public SpeakersRecyclerAdapter(ArrayList<SpeakerChildEntity> list, SessionInfo sessionInfo, EventsCompatActivity context){
        this.context = context;
        this.list = list;
        this.sessionInfo = sessionInfo;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.speakers_cell_view, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {

        holder.mItem = list.get(position);

        // The photo is reset to wrap-content with the animated loader as its background;
        // onPostExecute later sets the 125 dp size and clears the loader.
        holder.imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.imageView.setBackground(context.getResources().getDrawable(R.drawable.oati_loader_drawable));
        ((AnimationDrawable) holder.imageView.getBackground()).start();

        final SpeakerChildEntity entity = list.get(position);
        // With no image URL no task starts, so the loader keeps animating in that slot.
        if (entity.getImageUrl()!=null){
            new ImageDrawableLoadTask(holder.imageView).execute(entity.getImageUrl());
            holder.imageView.setTag(entity.getImageUrl());
        }

        // A null field leaves the text view unchanged rather than clearing it.
        if (entity.getName()!=null){
            holder.nameTv.setText(entity.getName());
        }
        if (entity.getCompany()!=null){
            holder.companyTv.setText(entity.getCompany());
        }
        if (entity.getTitle()!=null){
            holder.titleTv.setText(entity.getTitle());
        }
        // Opens the detail screen with this speaker and the session info; the result returns to
        // the hosting activity with request code 10000.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SpeakerDetailActivity.class);
                intent.putExtra(SessionInfo.class.getName(), sessionInfo);
                intent.putExtra(SpeakerChildEntity.class.getName(), entity);
                context.startActivityForResult(intent,10000);

            }
        });
    }

    @Override
    public int getItemCount() {
        if (list.size()>0){
            return list.size();
        }else{
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it carries no identity of the speaker.
        return position;
    }

    public static class Holder extends RecyclerView.ViewHolder {

        public final View mView;
        public CircleImageView imageView;
        public TextView nameTv;
        public TextView companyTv;
        public TextView titleTv;
        public LinearLayout mainLayout;
        public SpeakerChildEntity mItem;

        public Holder(View view) {
            super(view);
            mView = view;

            imageView = (CircleImageView) view.findViewById(R.id.picture);
            nameTv = (TextView) view.findViewById(R.id.tv_name);
            companyTv = (TextView) view.findViewById(R.id.tv_company);
            titleTv = (TextView) view.findViewById(R.id.tv_title);
            mainLayout = (LinearLayout)view.findViewById(R.id.ll_speakers_view);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView pools holders by view type, so returning the position gives each row its
        // own pool, and a holder is reused only for the position it was built for.
        return position;
    }

    public class ImageDrawableLoadTask extends AsyncTask<String,Void,Bitmap>{

        CircleImageView imageView;

        public ImageDrawableLoadTask(CircleImageView imageView){
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloads and decodes the first argument as a URL. Any exception, such as a bad URL or a
         * network error, is logged and yields null, and BitmapFactory.decodeStream also returns
         * null for data it cannot decode.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            Bitmap thumbnail = null;

            try {
                InputStream in = new URL(url).openStream();
                thumbnail = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                OatiLog.e("Error"
                        , e.getMessage());
                e.printStackTrace();
            }

            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            imageView.getLayoutParams().width = FrameworkUtil.convertDpToPixelInt(125,context);
            imageView.getLayoutParams().height = FrameworkUtil.convertDpToPixelInt(125,context);
            imageView.setBackground(null);
            imageView.setImageBitmap(bitmap);
        }
    }

}
