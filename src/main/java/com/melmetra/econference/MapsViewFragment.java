/*
 * Shows one map image in a zoomable view, taking the map entity and a reuse flag from its
 * arguments. When online and the flag is false, it downloads the image on a background AsyncTask,
 * saves it as PNG bytes to HomeActivity's cache under the entity id, and displays it. Otherwise it
 * shows the drawable HomeActivity returns for that id. While online, a loader animation fills the
 * background until an image is set.
 */
package com.melmetra.econference;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jsibbold.zoomage.ZoomageView;
import com.melmetra.core.BaseFragment;
import com.melmetra.core.OatiLog;
import com.melmetra.econference.entities.MapsEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class MapsViewFragment extends BaseFragment {

    /**
     * The map tab to show; onCreateView rewrites its image URL into an absolute one.
     */
    private MapsEntity mapsEntity;
    /**
     * Holds the value passed as isMapNotUpdated: true means the LastUpdated lists were equal.
     */
    private boolean isMapNotUpdated;


    public MapsViewFragment() {
        // Required empty public constructor
    }

    public static MapsViewFragment newInstance(MapsEntity mapsEntity, boolean isMapNotUpdated) {
        MapsViewFragment fragment = new MapsViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(MapsEntity.class.getName(), mapsEntity);
        // The key "isMapUpdate" holds the isMapNotUpdated value; onCreate reads it with the same
        // key, and a missing key gives false, which leads to a download.
        args.putBoolean("isMapUpdate", isMapNotUpdated);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mapsEntity = (MapsEntity) getArguments().getSerializable(MapsEntity.class.getName());
            isMapNotUpdated = getArguments().getBoolean("isMapUpdate");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maps_view, container, false);
        ZoomageView imageView = (ZoomageView) view.findViewById(R.id.iv_maps);

        OATIEventsApp app = (OATIEventsApp) getActivity().getApplication();

        if (!app.offlineMode) {
            imageView.setBackground(getResources().getDrawable(R.drawable.oati_loader_drawable));

            // The loader drawable is cast to AnimationDrawable, so it must be a frame animation;
            // it stays as the background until an image replaces it.
            AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
            frameAnimation.start();
        }

        if (mapsEntity != null) {
            if (mapsEntity.getImageUrl() != null) {

                String baseUrl = "https://api.mobile.example/mobile/";
                // ImageUrl from the response is a path relative to this base. The entity outlives
                // this view, so a view built again finds the URL already absolute.
                String imageUrl = mapsEntity.getImageUrl().startsWith(baseUrl) ? mapsEntity.getImageUrl() : baseUrl + mapsEntity.getImageUrl();

                mapsEntity.setImageUrl(imageUrl);

                // Offline, or when the cached and server dates match, the cached drawable is used;
                // it is looked up by entity id, the same id the download task saves under.
                if (!app.offlineMode && !isMapNotUpdated) {
                    DownloadImageTask downloadTask = new DownloadImageTask(imageView);
                    downloadTask.execute(mapsEntity);
                } else {
                    Drawable cachedImage = ((HomeActivity) getActivity()).getImageContent(mapsEntity.getId());
                    imageView.setBackground(null);
                    imageView.setImageDrawable(cachedImage);
                    OatiLog.e("Mapslocal data", "");
                }
            }
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void loadFragmentData(boolean isContentRefreshable) {

    }

    public class DownloadImageTask extends AsyncTask<MapsEntity, Void, Bitmap> {
        ImageView imageView = null;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(MapsEntity... params) {
            MapsEntity mapsEntity = params[0];
            OatiLog.e("DownloadImageTask", "data : " + mapsEntity.toString());
            Bitmap bitmap = null;
            try {
                // If decoding yields null, compress throws and the exception is caught, so nothing
                // is cached and null reaches onPostExecute.
                InputStream in = new URL(mapsEntity.getImageUrl()).openConnection().getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 does not change the saved bytes.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                byte[] byteArray = stream.toByteArray();

                OatiLog.e("DownloadImageTask", "ImageId = " + mapsEntity.getId());
                ((HomeActivity) getActivity()).saveBitmapToCache(mapsEntity.getId(), byteArray);
            } catch (Exception e) {
                OatiLog.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread after doInBackground; clearing the background removes the
            // loader.
            imageView.setBackground(null);
            imageView.setImageBitmap(result);
        }
    }
}
