/*
 * Requests the attendee list for the session's event, parses the reply into AttendeeEntity rows
 * and shows them in a ListView through AttendeeAdapter. Pull-to-refresh and loadFragmentData start
 * the request, and onNetworkResponse builds a fresh adapter from each successful reply. The chosen
 * sort order lives in sortMode, so it is reapplied to every newly loaded list. The refresh spinner
 * is cleared whenever a response comes back.
 */
package com.melmetra.econference;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.melmetra.core.BaseFragment;
import com.melmetra.core.ResponseObject;
import com.melmetra.core.RestAsyncTask;
import com.melmetra.core.ServiceResponseListener;
import com.melmetra.econference.adapter.AttendeeAdapter;
import com.melmetra.econference.entities.AttendeeEntity;
import com.melmetra.econference.entities.SessionInfo;
import com.melmetra.econference.parser.JsonConstants;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab 4 of HomeActivity: the event's attendees, sortable by name or company. Tapping the same
 * sort control again reverses its order.
 */
public class AttendeesFragment extends BaseFragment implements ServiceResponseListener {

    /**
     * SORT_NONE keeps the server's order; the other codes map one to one onto the adapter's sort
     * methods.
     */
    private static final int SORT_NONE = 0, SORT_NAME = 1, SORT_NAME_DESC = 2, SORT_COMPANY = 3, SORT_COMPANY_DESC = 4;

    private SessionInfo sessionInfo;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private AttendeeAdapter adapter;
    private int sortMode = SORT_NONE;

    public AttendeesFragment() {
        // Required empty public constructor
    }

    public static AttendeesFragment newInstance(SessionInfo sessionInfo) {
        AttendeesFragment fragment = new AttendeesFragment();
        Bundle args = new Bundle();
        args.putSerializable(SessionInfo.class.getName(), sessionInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // sessionInfo stays null when there are no arguments, and then no request is ever
            // made.
            sessionInfo = (SessionInfo) getArguments().getSerializable(SessionInfo.class.getName());
        }
    }

    /**
     * Must run after onCreateView, because it uses swipeRefreshLayout. Offline, nothing is requested.
     */
    @Override
    public void loadFragmentData(boolean isRefresh) {
        OATIEventsApp app = (OATIEventsApp) getActivity().getApplication();
        if (sessionInfo != null && !app.offlineMode) {
            // A refresh shows the spinner; the initial load passes false and runs without it.
            swipeRefreshLayout.setRefreshing(isRefresh);
            ArrayList<BasicNameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("eventid", sessionInfo.getEventId()));
            postParameters.add(new BasicNameValuePair("client_id", "1"));
            // The base URL is static and shared, so it is set right before each task.
            RestAsyncTask.setUrl("https://api.example/mobile/");
            new RestAsyncTask(getActivity(), sessionInfo.getAccessToken(), postParameters, JsonConstants.FN_ATTENDEE,
                    this, JsonConstants.FN_ATTENDEE).execute();
        }
        // The fragment is marked loaded even when no request was sent, whether offline or without
        // a session.
        setDataLoaded(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_attendees, container, false);
        listView = (ListView) v.findViewById(R.id.lv_attendees);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_view);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFragmentData(true);
            }
        });
        v.findViewById(R.id.btn_sort_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping name while ascending by name switches to descending. From any other
                // mode, including descending, it goes back to ascending, so repeated taps
                // alternate ascending, descending, ascending.
                sort(sortMode == SORT_NAME ? SORT_NAME_DESC : SORT_NAME);
            }
        });
        v.findViewById(R.id.btn_sort_company).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sort(sortMode == SORT_COMPANY ? SORT_COMPANY_DESC : SORT_COMPANY);
            }
        });
        return v;
    }

    /**
     * Remembers the order so a reload keeps it; does nothing to the rows before the list arrived.
     */
    private void sort(int mode) {
        sortMode = mode;
        if (adapter == null) {
            return;
        }
        switch (mode) {
            case SORT_NAME: adapter.sortName(); break;
            case SORT_NAME_DESC: adapter.sortNameDesc(); break;
            case SORT_COMPANY: adapter.sortCompany(); break;
            case SORT_COMPANY_DESC: adapter.sortCompanyDesc(); break;
        }
        // Called for every mode, so SORT_NONE still refreshes the list without reordering it.
        adapter.notifyDataSetChanged();
    }

    /**
     * "Result.ResultCode" 0 leads to parsing "AttendeeResponse"; otherwise "ResultDescription" (or
     * "Message" for a body without "Result") is toasted.
     */
    @Override
    public void onNetworkResponse(Object response, String serviceTag) {
        // getView() is null once the view has been destroyed, so a late response touches no views;
        // the spinner check below still runs.
        if (response != null && getView() != null) {
            JSONObject jsonMainNode = (JSONObject) ((ResponseObject) response).getObject();
            try {
                // A null object means an empty or unparseable body.
                if (jsonMainNode == null) {
                    Toast.makeText(getActivity(), "Failed to load Attendees", Toast.LENGTH_SHORT).show();
                } else if (!jsonMainNode.has("Result")) {
                    Toast.makeText(getActivity(), jsonMainNode.get("Message").toString(), Toast.LENGTH_SHORT).show();
                } else if (jsonMainNode.getJSONObject("Result").getInt("ResultCode") != 0) {
                    Toast.makeText(getActivity(), jsonMainNode.getJSONObject("Result").get("ResultDescription").toString(), Toast.LENGTH_SHORT).show();
                } else {
                    // Each node must have UserName and CompanyName. A missing key throws, which
                    // abandons this list and leaves the previous one shown.
                    JSONArray jsonArray = jsonMainNode.getJSONArray("AttendeeResponse");
                    ArrayList<AttendeeEntity> attendees = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject node = jsonArray.getJSONObject(i);
                        AttendeeEntity entity = new AttendeeEntity();
                        entity.setUserName(node.get("UserName").toString());
                        entity.setCompanyName(node.get("CompanyName").toString());
                        attendees.add(entity);
                    }
                    adapter = new AttendeeAdapter(attendees, getActivity());
                    listView.setAdapter(adapter);
                    // Reapplies the order chosen before or during the load to the new rows.
                    sort(sortMode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stopped on every path, including a null response.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onParserResponse(Object response) {

    }
}
