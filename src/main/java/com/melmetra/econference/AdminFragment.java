/*
 * Fetches an event's admin summary from a REST service and shows it as scrollable tabs, each
 * holding course rows with their attendee follow-ups. onCreate reads the SessionInfo from the
 * arguments. onCreateView wires swipe-to-refresh and calls loadFragmentData, which starts a
 * RestAsyncTask to "api/AdminSummary" with this fragment as listener. onNetworkResponse parses the
 * JSON into viewTabs, then setAdapter builds the pager and tab strip from that list.
 * swipeRefreshLayout must be assigned before any load runs, since both loading and response
 * handling toggle its spinner.
 */
package com.melmetra.econference;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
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
import com.melmetra.econference.entities.AdminRowEntity;
import com.melmetra.econference.entities.AdminTabEntity;
import com.melmetra.econference.entities.AttendeeEntity;
import com.melmetra.econference.entities.SessionInfo;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminFragment extends BaseFragment implements ServiceResponseListener {


    /**
     * Null until the first response whose Tabs array is read; replaced as a whole on each later
     * one and read live by setAdapter and SectionAdapter.
     */
    private ArrayList<AdminTabEntity> viewTabs;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SessionInfo sessionInfo;

    private static final String TITLE = "Admin";

    /**
     * The SessionInfo is stored under its class name, the same key onCreate reads it back with.
     */
    public static AdminFragment newInstance(SessionInfo sessInfo) {
        AdminFragment fragment = new AdminFragment();
        Bundle args = new Bundle();
        args.putSerializable(SessionInfo.class.getName(), sessInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public AdminFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sessionInfo = (SessionInfo) getArguments().getSerializable(SessionInfo.class.getName());

        }
    }

    /**
     * A request is sent only with session info present and the app not offline; otherwise the
     * spinner is just cleared. The fragment is marked loaded right away, before any response
     * arrives.
     */
    @Override
    public void loadFragmentData(boolean showRefresh) {

        final OATIEventsApp app = (OATIEventsApp) getActivity().getApplication();


        if(sessionInfo!=null && !app.offlineMode) {
            swipeRefreshLayout.setRefreshing(showRefresh);
            getAdminData();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
        setDataLoaded(true);
    }

    /**
     * The access token and the eventid and client_id form pairs go to RestAsyncTask, which reports
     * back through onNetworkResponse because this fragment is passed as listener.
     */
    public void getAdminData()
    {
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("eventid", sessionInfo.getEventId()));
        nameValuePairs.add(new BasicNameValuePair("client_id", "1"));
        RestAsyncTask task = new RestAsyncTask(getActivity(), sessionInfo.getAccessToken(), nameValuePairs, "api/AdminSummary", this, "api/AdminSummary");
        task.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_admin, null);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_view);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFragmentData(true);
            }
        });

        // The first load runs here, after swipeRefreshLayout is assigned, and shows the spinner
        // from the start.
        loadFragmentData(true);

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host activity to be HomeActivity; title and up arrow are set only
        // while its current tab is index 0.
        if(((HomeActivity)this.getActivity()).getCurrentTab()==0) {
            ((HomeActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((HomeActivity)this.getActivity()).setTitle(TITLE);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
    }

    @Override
    public void onNetworkResponse(Object object, String serviceMethodName) {
        ResponseObject responseObject = (ResponseObject) object;
        OatiLog.e("onNetworkResponse", "admin summary response");
        // RestAsyncTask hands over null when the server cannot be reached; that is read as a
        // response holding no JSON.
        if (responseObject == null)
            responseObject = new ResponseObject();
        responseObject
                .getServiceMethodName();

        // The cast assumes the service payload, when present, is a JSON object; a missing payload
        // takes the toast branch at the bottom.
        JSONObject jsonObject = (JSONObject) responseObject.getObject();


        if (jsonObject != null) {
            try {
                JSONObject resultObject = (JSONObject) jsonObject.get("Result");
                int resultCode = resultObject.getInt("ResultCode");


                // Any non-zero ResultCode shows the server's ResultDescription and leaves viewTabs
                // and the pager as they were.
                if(resultCode!=0)
                {
                    String result_description = resultObject.get("ResultDescription").toString();
                    Toast.makeText(getActivity(), result_description, Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                } else {

                    JSONObject summaryResponse = jsonObject.getJSONObject("AdminSummaryResponse");
                    OatiLog.e("Response",summaryResponse.toString());

                    ArrayList<AdminTabEntity> tabs = new ArrayList<AdminTabEntity>();

                    try {
                        // Expected shape: Tabs is an array of objects with DisplayText and
                        // Children; each child has CourseName, Id and a Children object whose
                        // FollowUps array holds UserId, UserName, CompanyName and FollowUpType.
                        JSONArray tabArr = summaryResponse.getJSONArray("Tabs");

                        for(int i=0;i<tabArr.length();i++)
                        {

                            // A parse failure inside one tab drops only that tab, so with three
                            // tabs where the second lacks Children, two tabs are shown.
                            try {
                                JSONObject tabObj = tabArr.getJSONObject(i);

                                AdminTabEntity tab = new AdminTabEntity();
                                tab.setDisplayText(tabObj.get("DisplayText").toString());

                                JSONArray children = tabObj.getJSONArray("Children");

                                ArrayList<AdminRowEntity> rows = new ArrayList<AdminRowEntity>();
                                for(int j=0;j<children.length();j++)
                                {
                                    JSONObject row = (JSONObject) children.get(j);
                                    AdminRowEntity aRow = new AdminRowEntity();

                                    // A failure here still adds the row below, keeping whatever
                                    // was set before the throw; a row without FollowUps keeps its
                                    // course name and id but gets no attendee list.
                                    try {

                                        aRow.setCourseName(row.getString("CourseName"));
                                        aRow.setCourseId(row.getInt("Id"));


                                        ArrayList<AttendeeEntity> attendees = new ArrayList<AttendeeEntity>();

                                        JSONObject inner = row.getJSONObject("Children");
                                        JSONArray followUps = inner.getJSONArray("FollowUps");

                                        for (int k = 0; k < followUps.length(); k++) {

                                            JSONObject followUp = (JSONObject) followUps.get(k);

                                            AttendeeEntity user = new AttendeeEntity();
                                            user.setUserId(followUp.getString("UserId"));
                                            user.setUserName(followUp.getString("UserName"));
                                            user.setCompanyName(followUp.getString("CompanyName"));
                                            user.setFollowUpType(followUp.getString("FollowUpType"));


                                            attendees.add(user);
                                        }
                                        aRow.setChildren(attendees);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    rows.add(aRow);

                                }

                                tab.setTabContentRows(rows);

                                tabs.add(tab);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached only if the Tabs array was read, so a response without Tabs
                        // keeps the previous tabs on screen.
                        viewTabs = tabs;

                        // Without a view the parsed tabs are only stored; nothing here builds the
                        // pager later.
                        if(getView()!=null) {
                            setAdapter();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The refresh spinner is cleared here even when parsing threw; the non-zero ResultCode
            // path, which returns earlier, clears it itself.
            swipeRefreshLayout.setRefreshing(false);

        } else {
            Toast.makeText(getActivity(), "Failed to load admin summary", Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Needs both a live view and a non-null viewTabs, since the offscreen limit reads its size. A
     * fresh SectionAdapter is made on every call, so each refresh rebuilds the pages.
     */
    private void setAdapter()
    {
        final TabLayout tabLayout = (TabLayout) this.getView().findViewById(R.id.tab_layout);
        final NonSwipeViewPager viewPager =  (NonSwipeViewPager) this.getView().findViewById(R.id.pager);

        viewPager.setAdapter(new SectionAdapter(this.getChildFragmentManager()));
        // With the limit equal to the tab count, every page stays loaded instead of being
        // recreated on paging.
        viewPager.setOffscreenPageLimit(viewTabs.size());
        // The pager and tab strip each listen to the other, so swiping and tapping stay in sync.
        // Listeners of an earlier refresh are dropped first so they do not pile up.
        viewPager.clearOnPageChangeListeners();
        tabLayout.clearOnTabSelectedListeners();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Selecting a tab moves the pager directly; reselecting or leaving a tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        // The strip is emptied before tabs are added so its tab count and order match the
        // adapter's pages after each refresh.
        if(viewTabs!=null) {
            tabLayout.removeAllTabs();
            for (int i=0;i<viewTabs.size();i++) {
                if(viewTabs!=null)
                    tabLayout.addTab(tabLayout.newTab().setText(viewTabs.get(i).getDisplayText()));
            }
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Put a small gap to the left of each tab view
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            //noinspection ConstantConditions
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            // This relies on the strip's first child being a ViewGroup that holds one view per
            // tab, in tab order; the 2 is a left margin in pixels.
            ViewGroup.MarginLayoutParams p =
                    (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            p.setMargins(2, 0, 0, 0);
            tab.requestLayout();
        }
    }
    /**
     * Nothing is done with parser callbacks; all handling happens in onNetworkResponse.
     */
    @Override
    public void onParserResponse(Object object) {

    }

    /**
     * Pages are read from viewTabs at call time, and each page is an AdminViewFragment built from
     * one AdminTabEntity, so count, titles and content all follow that one list.
     */
    public class SectionAdapter extends FragmentPagerAdapter {

        public SectionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return AdminViewFragment.newInstance(viewTabs.get(position));
        }

        @Override
        public int getCount() {
            return viewTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return viewTabs.get(position).getDisplayText();
        }

    }

}
