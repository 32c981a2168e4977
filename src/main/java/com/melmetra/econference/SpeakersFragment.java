/*
 * Shows one event's speakers as a row of tabs, one tab per group sent by the server, with a page
 * listing that group's speakers under each tab. newInstance stores the SessionInfo in the
 * arguments, and onCreate reads it back. loadFragmentData, which also runs on swipe-to-refresh,
 * posts the event id and access token through RestAsyncTask with this fragment as listener.
 * onNetworkResponse parses the reply into speakerEntityArrayList, and setAdapter rebuilds the tabs
 * and pager from that list. SectionAdapter reads the same list, so the list must be filled before
 * the adapter is attached.
 */
package com.melmetra.econference;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melmetra.core.BaseFragment;
import com.melmetra.core.NonSwipeViewPager;
import com.melmetra.core.OatiLog;
import com.melmetra.core.ResponseObject;
import com.melmetra.core.RestAsyncTask;
import com.melmetra.core.ServiceResponseListener;
import com.melmetra.econference.entities.SessionInfo;
import com.melmetra.econference.entities.SpeakerChildEntity;
import com.melmetra.econference.entities.SpeakerEntity;
import com.melmetra.econference.parser.JsonConstants;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SpeakersFragment.OnFragmentInteractionListener} interface.
 * Use the {@link SpeakersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SpeakersFragment extends BaseFragment implements ServiceResponseListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Assigned in onCreateView. loadFragmentData and onNetworkResponse call it without a null
     * check, so both expect the view to exist already.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the host activity. It is set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private SectionAdapter adapter;
    private SessionInfo sessionInfo;
    /**
     * Holds one entry per tab and is replaced whole by each successful response. SectionAdapter
     * indexes into it for the count, the titles and the pages, so it stays null until the first
     * successful response.
     */
    private ArrayList<SpeakerEntity> speakerEntityArrayList;
    public SpeakersFragment() {
        // Required empty public constructor
    }


    /**
     * The session is stored under the SessionInfo class name, the same key onCreate reads, so the
     * two must stay in step.
     */
    public static SpeakersFragment newInstance(SessionInfo sessionInfo) {
        SpeakersFragment fragment = new SpeakersFragment();
        Bundle args = new Bundle();
        args.putSerializable(SessionInfo.class.getName(), sessionInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
              sessionInfo = (SessionInfo)getArguments().getSerializable(SessionInfo.class.getName());

        }
    }

    @Override
    public void loadFragmentData(boolean isRefresh) {
        OATIEventsApp app = (OATIEventsApp) getActivity().getApplication();
        // Offline mode or a missing session sends no request, yet the data is still marked loaded
        // below. The view then keeps whatever tabs it already had.
        if(sessionInfo != null && !app.offlineMode){
            // The spinner shows only for user refreshes, and onNetworkResponse turns it off again.
            swipeRefreshLayout.setRefreshing(isRefresh);
            ArrayList<BasicNameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("eventid", sessionInfo.getEventId()));
            postParameters.add(new BasicNameValuePair("client_id", "1"));

            RestAsyncTask.setUrl("https://mobile.example/app/");
            // The same function name serves as the request target and as the service tag passed
            // back to onNetworkResponse, and this fragment receives the reply.
            RestAsyncTask task = new RestAsyncTask((HomeActivity) getActivity(), sessionInfo.getAccessToken(), postParameters, JsonConstants.FN_SPEAKER_LIST, this, JsonConstants.FN_SPEAKER_LIST);
            task.execute();
        }
        setDataLoaded(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_speakers, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_view);
        swipeRefreshLayout.setRefreshing(false);
        // A pull-down reruns loadFragmentData with isRefresh true, which shows the spinner and
        // reissues the request.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFragmentData(true);
            }
        });
        return v;
    }

    @Override
    public void onParserResponse(Object response) {

    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface, even though it declares
        // nothing. Otherwise attaching fails at once with a RuntimeException.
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
    public void onNetworkResponse(Object response, String serviceTag) {
        // A null response changes nothing but stops the spinner at the end. A null getView() means
        // the view was torn down while the request ran, so nothing is drawn.
        if(response != null){
            if(getView() != null){
                ResponseObject responseObject = (ResponseObject)response;
                JSONObject jsonMainNode = (JSONObject)responseObject.getObject();
                if(jsonMainNode != null){
                    try {
                        // A reply with a Result block reports success as ResultCode 0, and any
                        // other code shows its ResultDescription. A reply without Result shows its
                        // Message instead. A missing ResultCode throws and falls to the outer
                        // catch.
                        if(jsonMainNode.has("Result")){
                            JSONObject jsonObject = jsonMainNode.getJSONObject("Result");
                            int resultCode = jsonObject.getInt("ResultCode");
                            if(resultCode == 0){
                                // A missing SpeakerListResponse or Tabs throws JSONException,
                                // which the outer catch takes, so the existing tabs stay as they
                                // were.
                                JSONObject speakerListResponse = jsonMainNode.getJSONObject("SpeakerListResponse");
                                JSONArray jsonArray = speakerListResponse.getJSONArray("Tabs");
                                // A fresh list replaces the old one, so a refresh never appends
                                // duplicate tabs.
                                speakerEntityArrayList = new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {


                                    SpeakerEntity speakerEntity = new SpeakerEntity();
                                    // Each tab is parsed in its own try, and the tab is added only
                                    // after all of its children parse. If tab 1 of 3 lacks
                                    // Children, for example, the list holds tabs 0 and 2 and the
                                    // others still appear.
                                    try {
                                        JSONObject jsonObjectNode = jsonArray.getJSONObject(i);
                                        // The trimmed DisplayText becomes both the tab label and
                                        // the page title.
                                        speakerEntity.setDisplayText(jsonObjectNode.get("DisplayText").toString().trim());
                                        JSONArray childArray = jsonObjectNode.getJSONArray("Children");
                                        OatiLog.e("jsonArray", " === " + childArray);

                                        ArrayList<SpeakerChildEntity> speakerChildEntities = new ArrayList<>();
                                        for (int j = 0; j < childArray.length(); j++) {
                                            SpeakerChildEntity speakerChildEntity = new SpeakerChildEntity();
                                            JSONObject childNode = childArray.getJSONObject(j);
                                            speakerChildEntity.setId(childNode.get("Id").toString());
                                            speakerChildEntity.setName(childNode.get("Name").toString());
                                            speakerChildEntity.setCompany(childNode.get("Company").toString());
                                            speakerChildEntity.setTitle(childNode.get("Title").toString());
                                            speakerChildEntity.setImageId(childNode.get("ImageId").toString());
                                            // The server's ImageUrl is treated as relative and
                                            // prefixed with the same base address the request
                                            // used.
                                            speakerChildEntity.setImageUrl("https://mobile.example/app/" + childNode.get("ImageUrl").toString());
                                            speakerChildEntity.setSpeakerType(childNode.get("SpeakerType").toString());
                                            speakerChildEntity.setSpeakerTypeId(childNode.get("SpeakerTypeId").toString());



                                            speakerChildEntities.add(speakerChildEntity);


                                        }
                                        speakerEntity.setSpeakerChildEntityArrayList(speakerChildEntities);


                                        speakerEntityArrayList.add(speakerEntity);


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if(getView() != null){
                                    setAdapter(speakerEntityArrayList);
                                }
                            }else {
                                Toast.makeText(getActivity(), jsonObject.get("ResultDescription").toString(), Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(getActivity(), jsonMainNode.get("Message").toString(), Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(getActivity(), "Failed to load Speakers", Toast.LENGTH_SHORT).show();
                }

            }

        }
        // This runs after every branch of the parsing above, including null and failed responses,
        // so the spinner stops whatever the outcome.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Tabs are added in list order, so tab i and pager page i both come from entry i. A new
     * SectionAdapter is made each time so the pager builds its pages from the current list.
     */
    private void setAdapter(ArrayList<SpeakerEntity> speakerEntityArrayList){

        OatiLog.e(SpeakersFragment.class.getName(), "== "+speakerEntityArrayList);

        TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.tab_layout);
        if(speakerEntityArrayList != null){
            tabLayout.removeAllTabs();
            for (int i = 0; i < speakerEntityArrayList.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(speakerEntityArrayList.get(i).getDisplayText()));
            }
        }

        // Scrollable mode lets any number of groups fit by scrolling the tab row.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        final NonSwipeViewPager viewPager = (NonSwipeViewPager) getView().findViewById(R.id.pager);
        adapter = new SectionAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the tab count, so every page stays alive once built and
        // switching tabs does not rebuild pages.
        viewPager.setOffscreenPageLimit(speakerEntityArrayList.size());
        // This listener and the tab listener below keep pager and tabs in step in both directions.
        // The ones a previous response added are dropped first.
        viewPager.clearOnPageChangeListeners();
        tabLayout.clearOnTabSelectedListeners();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // All three callbacks of the stock listener are overridden. Selecting a tab only moves the
        // pager, and reselecting or unselecting a tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        /**
         * Alignment
         */

        for(int i=0; i < tabLayout.getTabCount(); i++) {
            // The TabLayout's first child is its strip of tab views, so child i of that strip is
            // the view of tab i. Each tab view gets a 2-pixel margin on every side, followed by a
            // new layout pass.
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            p.setMargins(2, 2, 2, 2);                     //p.setMargins(left, top, right, bottom);
            tab.requestLayout();
        }
    }

    /**
     * Supplies one page per entry of the enclosing fragment's speakerEntityArrayList. It reads
     * that field at call time, so it sees whatever list the last response stored.
     */
    public class SectionAdapter extends FragmentStatePagerAdapter {

        public SectionAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        @Override
        public Fragment getItem(int i) {
            // Each page gets the session and only its own tab's speakers.
            return SpeakersViewFragment.newInstance(sessionInfo, speakerEntityArrayList.get(i).getSpeakerChildEntityArrayList());

        }

        @Override
        public int getCount() {
            return speakerEntityArrayList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return speakerEntityArrayList.get(position).getDisplayText();
        }

        @Override
        public Parcelable saveState() {
            // Returning null here, with restoreState ignoring its input, means no page state is
            // kept. Pages are rebuilt from their arguments instead.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // Signals a data change after every pager update, so the pager re-reads getCount and
            // its items.
            notifyDataSetChanged();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
