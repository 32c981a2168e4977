/*
 * Loads the conference's map tabs and shows each one as a page in a tabbed pager. loadFragmentData
 * first reads the cached maps JSON from HomeActivity and records its LastUpdated values. It then
 * either parses that cache (offline) or requests fresh data through RestAsyncTask; the reply comes
 * back in onNetworkResponse, is written to the cache and is parsed. onParserResponse fills the
 * entity, tab-title and LastUpdated lists that setAdapter and SectionAdapter read. Comparing the
 * cached and server LastUpdated lists tells every page whether it may reuse its cached image
 * instead of downloading it.
 */
package com.melmetra.econference;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melmetra.core.BaseFragment;
import com.melmetra.core.NonSwipeViewPager;
import com.melmetra.core.OatiLog;
import com.melmetra.core.ResponseObject;
import com.melmetra.core.RestAsyncTask;
import com.melmetra.core.ServiceResponseListener;
import com.melmetra.core.SlidingTabLayout;
import com.melmetra.econference.entities.JsonStringEntity;
import com.melmetra.econference.entities.MapsEntity;
import com.melmetra.econference.entities.SessionInfo;
import com.melmetra.econference.parser.JsonConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsFragment extends BaseFragment implements ServiceResponseListener {
    /*
    * Get the Maps, show to the view*/

    private SessionInfo sessionInfo;
    private OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One entity per successfully parsed tab, in response order; SectionAdapter.getItem indexes it
     * by page position.
     */
    private List<MapsEntity> mapsEntityList;
    /**
     * Tab titles, kept parallel to mapsEntityList; its size is the page count.
     */
    private ArrayList<String> TABS_NAME = new ArrayList<String>();
    /**
     * Second-line text for each tab, parallel to TABS_NAME; an empty string when the name had no
     * line break.
     */
    private ArrayList<String> TABS_NAME_TWO = new ArrayList<String>();
    private SlidingTabLayout tabLayout;
    private SectionAdapter adapter;
    /**
     * LastUpdated values from the cached JSON, taken before a new reply replaces the cache.
     */
    private List<String> listDataBase;
    /**
     * LastUpdated values from the JSON just parsed; only tabs that carry the key add an entry.
     */
    private List<String> listServer;

    public MapsFragment() {
        //empty constructor
    }

    public static MapsFragment newInstance(SessionInfo sessionInfo, String param2) {
        MapsFragment fragment = new MapsFragment();
        Bundle args = new Bundle();
        // Stored under the SessionInfo class name, the same key onCreate reads back.
        args.putSerializable(SessionInfo.class.getName(), sessionInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sessionInfo = (SessionInfo) getArguments().getSerializable(SessionInfo.class.getName());
        }
    }

    @Override
    public void loadFragmentData(boolean isContentRefreshable) {
        // The indicator shows only when the caller asks for a refreshable load; the offline branch
        // below or onNetworkResponse turns it off again.
        swipeRefreshLayout.setRefreshing(isContentRefreshable);

        OATIEventsApp app = (OATIEventsApp) getActivity().getApplication();

        JSONObject jsonObject = null;
        jsonObject = ((HomeActivity) getActivity()).getJsonObjectFromCache(JsonStringEntity.MAPS);
        // Read before any request, so listDataBase holds the old cache's dates; onNetworkResponse
        // overwrites the cache before parsing, and reading it afterwards would compare the new
        // data with itself.
        if (jsonObject != null) {
            getLastUpdated(jsonObject);
        }
        if (app.offlineMode) {
            if (jsonObject != null) {
                onParserResponse(jsonObject);
            } else {
                Toast.makeText(getActivity(), "No cached data available", Toast.LENGTH_LONG).show();
            }
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // The request carries the session's event id and a client_id of "1".
            ArrayList<BasicNameValuePair> mapsRequestList = getRequestParams(sessionInfo);

            RestAsyncTask.setUrl("https://api.mobile.example/mobile/");
            RestAsyncTask asyncTask = new RestAsyncTask(getActivity(), sessionInfo.getAccessToken(), mapsRequestList, JsonConstants.FN_MAPS, MapsFragment.this, JsonConstants.FN_MAPS);
            asyncTask.execute();
        }

        // Marked as loaded as soon as the load starts, not when the reply arrives, so callers that
        // check isDataLoaded do not start a second load.
        setDataLoaded(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maps, null);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_view);
        swipeRefreshLayout.setRefreshing(false);
        // The pull gesture is turned off; the indicator is driven only from code by
        // loadFragmentData and onNetworkResponse.
        swipeRefreshLayout.setEnabled(false);
        return view;
    }

    private ArrayList<BasicNameValuePair> getRequestParams(SessionInfo sessionInfo) {
        try {
            ArrayList<BasicNameValuePair> mapsRequestList = new ArrayList<>();
            mapsRequestList.add(new BasicNameValuePair("eventid", sessionInfo.getEventId()));
            mapsRequestList.add(new BasicNameValuePair("client_id", "1"));
            return mapsRequestList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface, otherwise attaching fails with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onNetworkResponse(Object object, String callingTag) {

        if (object != null) {
            // The reply may arrive after the view is gone; parsing and tab building are skipped
            // then, because setAdapter finds its views through getView().
            if (getView() != null) {
                JSONObject jsonObject = null;

                ResponseObject responseObject = (ResponseObject) object;

                jsonObject = (JSONObject) responseObject.getObject();

                if (jsonObject != null) {
                    ((HomeActivity) getActivity()).saveJsonStrToCache(jsonObject.toString(), JsonStringEntity.MAPS);
                    onParserResponse(jsonObject);
                } else {
                    Toast.makeText(getActivity(), "Failed to load maps", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Runs even when the reply object is null, so a failed request still stops the indicator.
        if (getView() != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onParserResponse(Object object) {
        JSONObject jsonObject = (JSONObject) object;
        OatiLog.e("onParserResponse ", " === " + object);
        try {
            String responseMsg = null;
            // A reply without Result is shown as an error from its Message field; a Result with a
            // non-zero ResultCode shows its ResultDescription instead.
            if (jsonObject.has("Result")) {
                JSONObject resultObj = jsonObject.getJSONObject("Result");
                if (resultObj.getInt("ResultCode") == 0) {
                    JSONArray jsonArray = jsonObject.getJSONObject("MapsResponse").getJSONArray("Tabs");
                    // The entity and server-date lists are rebuilt on each parse.
                    mapsEntityList = new ArrayList<>();
                    listServer = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MapsEntity mapsEntity = new MapsEntity();
                        try {
                            // A JSONException for one tab is caught inside the loop; a tab lacking
                            // Name, Id or ImageUrl throws before any list gets an entry for it, so
                            // the other tabs still load and the lists stay aligned.
                            JSONObject tabObject = jsonArray.getJSONObject(i);

                            String name = tabObject.get("Name").toString();
                            String data[] = {};
                            String tabName = "";
                            // A "<br/>" in the name splits it into the tab title and a second line
                            if (name.contains("<br")) {
                                // Example: "Hall A<br/>Level 2" splits into "Hall A" and "/>Level
                                // 2", giving the name "Hall A" and the tab text "Level 2".
                                data = name.split("<br");
                                name = data[0];
                                tabName = data[1].replace("/>", "");
                            }
                            mapsEntity.setId(tabObject.getInt("Id"));
                            mapsEntity.setName(name);
                            mapsEntity.setImageUrl(tabObject.get("ImageUrl").toString());
                            TABS_NAME.add(name);
                            TABS_NAME_TWO.add(tabName);
                            mapsEntityList.add(mapsEntity);
                            if (tabObject.has("LastUpdated")) {
                                String lastUpdated = tabObject.get("LastUpdated").toString();
                                listServer.add(lastUpdated);
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // Parsing can also finish after the view is destroyed, and the adapter needs
                    // live views.
                    if (getView() != null) {
                        setAdapter();
                    }
                } else {
                    responseMsg = resultObj.get("ResultDescription").toString();
                    Toast.makeText(getActivity(), responseMsg, Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getActivity(), jsonObject.get("Message").toString(), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setAdapter() {
        tabLayout = (SlidingTabLayout) getView().findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.view_tab_indicator, R.id.item);
        // Set the color of the tab indicator
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_indicator_color));

        NonSwipeViewPager viewPager = (NonSwipeViewPager) getView().findViewById(R.id.pager);
        adapter = new SectionAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps every page alive, so switching back does not recreate a MapsViewFragment and
        // repeat its image load.
        viewPager.setOffscreenPageLimit(TABS_NAME.size());
        if (viewPager.getAdapter() != null) {
            tabLayout.setViewPager(viewPager);
        }
        // Tabs are built from the adapter's page titles, so tab i pairs with TABS_NAME_TWO entry
        // i; TABS_NAME_TWO must hold at least as many entries as there are tabs.
        int tabCount = tabLayout.getTabStrip().getChildCount();
        for (int i = 0; i < tabCount; i++) {
            TextView tabTextTwo = (TextView) tabLayout.getTabStrip().getChildAt(i).findViewById(R.id.tv_item_two);
            // A plain name leaves an empty string, and the second line is hidden so it takes no
            // space.
            if (!TABS_NAME_TWO.get(i).isEmpty()) {
                tabTextTwo.setText(TABS_NAME_TWO.get(i));
                tabTextTwo.setVisibility(View.VISIBLE);
            } else {
                tabTextTwo.setVisibility(View.GONE);
            }
        }

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public interface OnFragmentInteractionListener {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            // The title is set only while HomeActivity reports tab 3 as current.
            if (homeActivity != null && homeActivity.getCurrentTab() == 3) {
                homeActivity.setTitle("Maps");
            }
        }
    }

    /**
     * isMapNotUpdated is computed once, when the adapter is built after parsing, and every page it
     * creates gets the same value.
     */
    public class SectionAdapter extends FragmentPagerAdapter {
        /**
         * False whenever either list is null, e.g. on a first run with no cache, and the pages
         * then download their images.
         */
        boolean isMapNotUpdated = compareList(listDataBase, listServer);

        public SectionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // mapsEntityList and TABS_NAME are filled together, so every position below getCount
            // has an entity.
            return MapsViewFragment.newInstance(mapsEntityList.get(index), isMapNotUpdated);
        }

        @Override
        public int getCount() {
            return TABS_NAME.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TABS_NAME.get(position);
        }
    }

    public void getLastUpdated(Object object) {
        // Copies only the LastUpdated strings, in tab order, into listDataBase; a reply without
        // Result or with a non-zero ResultCode leaves the previous list in place.
        JSONObject jsonObject = (JSONObject) object;
        try {
            if (jsonObject.has("Result")) {
                JSONObject resultObj = jsonObject.getJSONObject("Result");
                if (resultObj.getInt("ResultCode") == 0) {
                    JSONArray jsonArray = jsonObject.getJSONObject("MapsResponse").getJSONArray("Tabs");
                    listDataBase = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tabObject = jsonArray.getJSONObject(i);
                        if (tabObject.has("LastUpdated")) {
                            String lastUpdated = tabObject.get("LastUpdated").toString();
                            listDataBase.add(lastUpdated);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*Compare the date time to check weather the data is updated or not*/
    public boolean compareList(List<String> listDataBase, List<String> listServer) {
        // List.equals compares size and each element in order: ["a","b"] against ["a","b"] gives
        // true, while ["b","a"] or ["a"] gives false; a null list gives false.
        boolean isSameList = false;
        if (listDataBase != null && listServer != null) {
            isSameList = listDataBase.equals(listServer);
        }
        return isSameList;
    }
}
