/*
 * Shows the home screen as a grid of tappable tiles built from a JSON response, with a banner
 * image above the first row. The hosting activity, reached through the listener, is asked to load
 * the data, and onLoadHomeData parses it into rows of HomeEntity, stores them, stops the refresh
 * spinner and rebuilds the layout. Each tile starts its own background task to download its image.
 * Tapping a tile either opens its link with a view intent or switches the activity to another tab.
 * The fragment also stacks a settings menu and an admin screen as child fragments in an overlay
 * container, and keeps the title and up arrow in step with whichever of them is visible.
 */
package com.melmetra.econference;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmetra.core.BaseFragment;
import com.melmetra.core.OatiLog;
import com.melmetra.econference.entities.HomeEntity;
import com.melmetra.econference.entities.MenuEntity;
import com.melmetra.econference.entities.SessionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attaching context must implement OnFragmentInteractionListener, or onAttach throws. Each
 * tile view is registered with this fragment as its click listener and carries its HomeEntity as
 * the view tag.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so listener calls only work while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * One inner list per response row, each holding that row's HomeEntity objects in response
     * order; the whole list is replaced only after a response parses fully.
     */
    private ArrayList<ArrayList> rows;
    /**
     * Stays null until onViewCreated reads it from the arguments; loadFragmentData skips fetching
     * while it is null, and it is handed on to the child fragments.
     */
    private SessionInfo sessionInfo;

    /**
     * The session is stored in the arguments bundle under the class name, which is the same key
     * onViewCreated uses to read it back.
     */
    public static HomeFragment newInstance(SessionInfo sessionInfo) {
        HomeFragment homeFragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(SessionInfo.class.getName(), sessionInfo);
        homeFragment.setArguments(args);
        return homeFragment;
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked and the options item does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle("Home");
        Bundle intentBundle = getArguments();

        // With arguments present, the session is restored and a forced load is requested;
        // swipe-to-refresh, by contrast, asks for a non-forced load.
        if(intentBundle!=null) {
            sessionInfo = (SessionInfo) intentBundle.getSerializable(SessionInfo.class.getName());
            mListener.loadHomeData(true);
        }

        final SwipeRefreshLayout swipeRefresh = getView().findViewById(R.id.swipe_view);
        // The spinner is cleared here and again once onLoadHomeData finishes a successful or
        // failed parse.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            public void onRefresh(){
                (mListener).loadHomeData(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is HomeActivity; titles are only updated when tab 0 is
        // current, so another tab's title is not overwritten.
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity.getCurrentTab() == 0) {
            onTabResume();
        }
    }

    /**
     * Precedence is admin, then settings, then home. The settings case also checks the container's
     * visibility, because removeChildFragment hides the container but leaves MoreFragment
     * attached, so isVisible alone could still report true.
     */
    public void onTabResume() {
        AdminFragment adminFragment = (AdminFragment) getChildFragmentManager().findFragmentByTag(AdminFragment.class.getName());
        MoreFragment moreFragment = (MoreFragment) getChildFragmentManager().findFragmentByTag(MoreFragment.class.getName());
        FrameLayout childFragmentContainer = getView().findViewById(R.id.fl_more_container);

        if (adminFragment != null && adminFragment.isVisible()) {
            getActivity().setTitle("Admin");
            ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else if (moreFragment != null && moreFragment.isVisible() && childFragmentContainer.getVisibility() == View.VISIBLE) {
            getActivity().setTitle("Settings");
            ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getActivity().setTitle("Home");
            ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Fetching is skipped in offline mode or when there is no session, but the data is marked
     * loaded in every case.
     */
    @Override
    public void loadFragmentData(boolean bForce) {
        OATIEventsApp app = (OATIEventsApp) getActivity().getApplication();
        boolean bOfflineMode = app.offlineMode;

        if (sessionInfo != null && !bOfflineMode) {
            mListener.loadHomeData(false);
        }
        setDataLoaded(true);
    }

    /**
     * Expects Result with ResultCode and ResultDescription, plus a HomeResponse array of row
     * objects, each with a Columns array. A non-zero code only shows the description and leaves
     * the previous rows and layout in place. For example, two row objects with one and three
     * columns give rows of sizes 1 and 3. A missing key throws JSONException, and the partly built
     * newRows is dropped.
     */
    public void onLoadHomeData(Object objData) {
        JSONObject json = (JSONObject) objData;
        if (json != null) {
            try {
                JSONObject result = (JSONObject) json.get("Result");
                if (result.getInt("ResultCode") != 0) {
                    Toast toast = Toast.makeText(getActivity(), result.get("ResultDescription").toString(), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    JSONArray homeResponse = json.getJSONArray("HomeResponse");
                    ArrayList<ArrayList> newRows = new ArrayList<ArrayList>();
                    for (int i = 0; i < homeResponse.length(); i++) {
                        JSONObject jObj = (JSONObject) homeResponse.get(i);
                        ArrayList<HomeEntity> homeEntries = new ArrayList<HomeEntity>();
                        // The row list is added before it is filled, so a row with an empty
                        // Columns array still appears as an empty row.
                        newRows.add(homeEntries); // Row Array - Nested Array
                        JSONArray jColumns = (JSONArray) jObj.get("Columns");
                        for (int j = 0; j < jColumns.length(); j++) {
                            JSONObject jColumn = (JSONObject) jColumns.get(j);
                            HomeEntity homeEntry = new HomeEntity();
                            homeEntry.setId(jColumn.getInt("Id"));
                            homeEntry.setColumnNum(jColumn.getInt("ColumnNum"));
                            homeEntry.setImageId(jColumn.getInt("ImageId"));
                            // The ImageUrl field holds a path that is appended to a fixed base
                            // address; the download task later reads the full URL.
                            String imageUrl = "https://int.mobile.example/mobile/" + jColumn.getString("ImageUrl");
                            homeEntry.setImageUrl(imageUrl);
                            homeEntry.setLink(jColumn.getString("Link"));
                            homeEntry.setLinkTypeId(jColumn.getInt("LinkTypeId"));
                            homeEntry.setLinkTypeName(jColumn.getString("LinkTypeName"));
                            homeEntry.setRowNum(jColumn.getInt("RowNum"));
                            homeEntry.setTitle(jColumn.getString("Title"));
                            homeEntries.add(homeEntry);
                        }
                    }
                    // Assigned only after every row has parsed, so a failure part-way through
                    // never replaces the stored rows.
                    rows = newRows;
                    SwipeRefreshLayout swipeRefresh = getView().findViewById(R.id.swipe_view);
                    swipeRefresh.setRefreshing(false);
                    createHomeView(newRows);
                }
            } catch (JSONException joEx) {
                joEx.printStackTrace();
                Toast.makeText(getActivity(), "Failed to load home page", Toast.LENGTH_SHORT).show();
                ((SwipeRefreshLayout) getView().findViewById(R.id.swipe_view)).setRefreshing(false);
            }
        } else { // objData == null
            // A null response and a JSON parse error are both reported to the user.
            Toast toast = Toast.makeText(getActivity(), "Failed to load home page", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Clears and rebuilds the whole grid each time. A single params object with zero width and
     * weight 1 is shared by every cell, and each row's weightSum equals its cell count, so cells
     * split the row evenly; a three-cell row gives each cell a third of the width.
     */
    private void createHomeView(ArrayList<ArrayList> rows) {
        LinearLayout layout = getView().findViewById(R.id.verticalLayout);
        LinearLayout.LayoutParams params = null;
        layout.removeAllViews();
        params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < rows.size(); i++) {
            ArrayList<HomeEntity> rowColumns = rows.get(i);
            LayoutInflater inflater;
            params.weight = 1.0f;
            LinearLayout rowLayout = new LinearLayout(this.getActivity());
            rowLayout.setWeightSum(rowColumns.size());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The 600 px banner is added once, before the first row's cells.
            if (i == 0) {
                final int height = 600;
                LinearLayout.LayoutParams topParams = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                ImageView imageView = new ImageView(this.getActivity());
                imageView.setBackgroundResource(R.drawable.home_logo_2k19);
                imageView.setLayoutParams(topParams);
                layout.addView(imageView);
            }

            for (Object object : rowColumns) {
                inflater = LayoutInflater.from(this.getActivity());
                View view = inflater.inflate(R.layout.home_row_cell, null);

                HomeEntity cellEntity = (HomeEntity) object;
                // onClick reads this tag back to find the tapped entity.
                view.setTag(object);
                view.setOnClickListener(this);

                ImageView homeCellImage = view.findViewById(R.id.homeCellImage);
                TextView homeCellText = view.findViewById(R.id.homeCellText);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

                } else {
                }
                homeCellText.setText(cellEntity.getTitle());
                // The cell layout's image starts with an AnimationDrawable placeholder. It keeps
                // animating until the load task swaps in the downloaded image, or clears it when the
                // download fails.
                AnimationDrawable animation = (AnimationDrawable) homeCellImage.getDrawable();
                animation.start();

                // A separate task per cell passes the entity and its ImageView as the two
                // parameters doInBackground reads by position.
                ImageDrawableLoadTask drawableTask = new ImageDrawableLoadTask();
                drawableTask.execute(cellEntity, homeCellImage);

                if (rowColumns.size() > 1) {
                    if (cellEntity.getColumnNum() < rowColumns.size()) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        } else {
                        }
                    }
                    if (cellEntity.getColumnNum() > 1) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

                        } else {

                        }
                    }
                }
                rowLayout.addView(view, params);
            } // End of For loop of Children

            // With three rows, row 0 gets wrap-content height with a -88 px top margin, which
            // pulls it up over the banner's bottom edge; row 1 gets plain wrap-content, and row 2
            // is fixed at 250 px. A single row is both first and last, and the i != 0 test sends
            // it to the first-row branch.
            if (i == rows.size() - 1 && i != 0)
            {
                LinearLayout.LayoutParams lastRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 250);
                lastRowParams.setMargins(0, 0, 0, 0);
                layout.addView(rowLayout, lastRowParams);

            } else if (i == 0) { // First Row
                LinearLayout.LayoutParams firstRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                firstRowParams.setMargins(0, -88, 0, 0);
                layout.addView(rowLayout, firstRowParams);
            } else {
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowParams.setMargins(0, 0, 0, 0);
                layout.addView(rowLayout, rowParams);
            }

        } // End of For loop

    }

    /**
     * Link type 1 opens the link with ACTION_VIEW. Type 2 links have the form title:target; the
     * part before the first colon picks the tab, and the part after it is passed on. Any other
     * type does nothing.
     */
    public void onClick(View v) {
        HomeEntity homeData = (HomeEntity) v.getTag();
        int linkType = homeData.getLinkTypeId();
        String newTabTitle = "";
        String newTabLink = homeData.getLink();
        if (linkType == 1) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(newTabLink));
            startActivity(browserIntent);
        } else if (linkType == 2) {
            newTabTitle = newTabLink.split(":")[0];
            newTabLink = newTabLink.split(":")[1];
            String eventName = newTabTitle.toLowerCase();

            // After a match, eventName is replaced by a short keyword that none of the later
            // checks contain, so the first match in the order agenda, speaker, map, attendee wins.
            // For example, "Agenda Map" becomes "agenda", not "maps".
            if (eventName.contains("agenda")) {
                eventName = "agenda";
            }
            if (eventName.contains("speaker")) {
                eventName = "speakers";
            }
            if (eventName.contains("map")) {
                eventName = "maps";
            }
            if (eventName.contains("attendee")) {
                eventName = "attendees";
            }

            HomeActivity parentActivity = (HomeActivity) getActivity();
            // Maps each keyword to a menu index from 1 to 4 along with the target; titles that
            // matched no keyword fall through every case and change nothing.
            switch (eventName.toLowerCase()) {
                case "agenda":
                    parentActivity.setActiveMenu(1, newTabLink);
                    parentActivity.setTitle("Agenda");
                    break;

                case "speakers":
                    parentActivity.setActiveMenu(2, newTabLink);
                    parentActivity.setTitle("Speakers");
                    break;

                case "maps":
                    parentActivity.setActiveMenu(3, newTabLink);
                    parentActivity.setTitle("Maps");
                    break;

                case "attendees":
                    parentActivity.setActiveMenu(4, newTabLink);
                    parentActivity.setTitle("More");
                    break;
            }
        }
    }

    /**
     * loadHomeData is called with true when the view is created and with false on refresh or from
     * loadFragmentData; onSettingsSelected is called right after the settings overlay is shown.
     */
    public interface OnFragmentInteractionListener {
        void loadHomeData(boolean bForceLoad);
        void onSettingsSelected();
    }

    /**
     * Acts as a back step. If the admin screen is visible, it is removed and the settings list
     * underneath stays shown. Otherwise the container is hidden with MoreFragment still attached,
     * and the options menu is invalidated so that onCreateOptionsMenu inflates it again, bringing
     * back the item hidden when settings opened.
     */
    public void removeChildFragment() {
        if (getView() != null) {
            FrameLayout childFragmentContainer = getView().findViewById(R.id.fl_more_container);
            MoreFragment moreFragment = (MoreFragment) getChildFragmentManager().findFragmentByTag(MoreFragment.class.getName());
            AdminFragment adminFragment = (AdminFragment) getChildFragmentManager().findFragmentByTag(AdminFragment.class.getName());

            if (adminFragment != null && adminFragment.isVisible()) {
                getChildFragmentManager().beginTransaction().remove(adminFragment).commit();
                childFragmentContainer.setVisibility(View.VISIBLE);
                ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getActivity().setTitle("Settings");
            } else {
                childFragmentContainer.setVisibility(View.GONE);
                getActivity().setTitle("Home");
                ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Adds AdminFragment on top of what the container holds, tagged by class name so that
     * onTabResume and removeChildFragment can find it. The commit is allowed even after state is
     * saved, in which case the change may be lost on recreation.
     */
    public void pushSecondChild() {
        if (getView() != null) {
            FrameLayout childFragmentContainer = getView().findViewById(R.id.fl_more_container);
            FragmentTransaction moreChildTransaction = getChildFragmentManager().beginTransaction();
            AdminFragment adminFragment = AdminFragment.newInstance(sessionInfo);
            moreChildTransaction.setCustomAnimations(R.anim.left_to_right_anim, R.anim.left_to_right_anim);
            moreChildTransaction.add(R.id.fl_more_container, adminFragment, AdminFragment.class.getName()).commitAllowingStateLoss();
            childFragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_options:
                // The item stays hidden while the settings overlay is open, until
                // removeChildFragment invalidates the menu.
                item.setVisible(false);
                if (mListener != null) {
                    showSettingsFragment();
                    mListener.onSettingsSelected();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Uses replace, so any fragment already in the container, including an admin screen, is
     * removed first. The two entries carry ids 6 and 100, which MoreFragment receives along with
     * the session.
     */
    public void showSettingsFragment() {
        if (getView() != null) {
            FrameLayout childFragmentContainer = getView().findViewById(R.id.fl_more_container);
            FragmentTransaction moreChildTransaction = getChildFragmentManager().beginTransaction();
            moreChildTransaction.setCustomAnimations(R.anim.left_to_right_anim, R.anim.left_to_right_anim);

            List<MenuEntity> moreSettings = new ArrayList<MenuEntity>();
            MenuEntity adminSettings = new MenuEntity();
            adminSettings.setId(6);
            adminSettings.setMenuName("Admin");
            MenuEntity logoutSettings = new MenuEntity();
            logoutSettings.setId(100);
            logoutSettings.setMenuName("Logout");

            moreSettings.add(adminSettings);
            moreSettings.add(logoutSettings);
            moreChildTransaction.replace(R.id.fl_more_container, MoreFragment.newInstance(moreSettings, sessionInfo), MoreFragment.class.getName()).commitAllowingStateLoss();
            childFragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An inner, non-static class, so it can reach getActivity(). The drawable field is written on
     * the background thread and then read by the posted UI runnable.
     */
    public class ImageDrawableLoadTask extends AsyncTask {
        private Drawable drawable;

        @Override
        protected Object doInBackground(Object[] objects) {

            final HomeEntity entity = (HomeEntity) objects[0];
            final ImageView imageView = (ImageView) objects[1];
            imageView.setContentDescription("Loading...");

            String imgUrl = entity.getImageUrl();
            OatiLog.e(HomeFragment.class.getName(),"[" + imgUrl + "]");

            try {
                // On IOException the drawable stays null, so the UI step takes the failure branch.
                InputStream is = (InputStream) new URL(imgUrl).getContent();
                drawable = Drawable.createFromStream(is, imgUrl);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If the fragment is detached, the UI update is skipped and the placeholder is left as
            // it is.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // The background is cleared first, so neither branch leaves the previous
                        // background showing.
                        imageView.setBackground(null);
                        if (drawable != null) {
                            imageView.setImageDrawable(null);
                            imageView.setBackgroundColor(Color.TRANSPARENT);
                            // A cell flagged as a last-row cell shows the image as its content,
                            // scaled by the ImageView; every other cell sets it as the background,
                            // which stretches to the view's bounds.
                            if (entity.isLastRowCell()) {
                                imageView.setImageDrawable(drawable);
                            } else {
                                imageView.setBackground(drawable);
                            }
                        } else {
                            // A failed download clears the placeholder so it stops animating.
                            imageView.setImageDrawable(null);
                        }
                    }
                });
            }
            // There is no onPostExecute, so the result is unused; all UI work happens in the
            // runnable above.
            return null;
        }
    }
}
