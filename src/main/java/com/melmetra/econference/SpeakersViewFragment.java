/*
 * Shows one tab's speakers as a list, or a "No speakers" message when the tab has none.
 * SpeakersFragment's pager creates each instance through newInstance, which stores the session and
 * the speaker list in the arguments. onCreate reads them back, and onCreateView picks the layout
 * from the list's size.
 */
package com.melmetra.econference;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetra.core.BaseFragment;
import com.melmetra.core.EventsCompatActivity;
import com.melmetra.core.ServiceResponseListener;
import com.melmetra.econference.adapter.SpeakersRecyclerAdapter;
import com.melmetra.econference.entities.SessionInfo;
import com.melmetra.econference.entities.SpeakerChildEntity;

import java.util.ArrayList;

public class SpeakersViewFragment extends BaseFragment implements ServiceResponseListener {

    private SessionInfo sessionInfo;
    private ArrayList<SpeakerChildEntity> list;

    public SpeakersViewFragment() {
        super();
    }

    /**
     * The list key is the SpeakerChildEntity class name plus "list", and onCreate must use the
     * same key.
     */
    public static SpeakersViewFragment newInstance(SessionInfo sessionInfo, ArrayList<SpeakerChildEntity> list) {
        Bundle args = new Bundle();
        SpeakersViewFragment fragment = new SpeakersViewFragment();
        args.putSerializable(SessionInfo.class.getName(), sessionInfo);
        args.putSerializable(SpeakerChildEntity.class.getName() + "list", list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sessionInfo = (SessionInfo) getArguments().getSerializable(SessionInfo.class.getName());
            list = (ArrayList<SpeakerChildEntity>) (ArrayList) getArguments().getCharSequenceArrayList(SpeakerChildEntity.class.getName() + "list");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = null;
        // A null list and an empty list both fall to the message layout.
        if(list != null && list.size() > 0){
            v = inflater.inflate(R.layout.fragment_view_speakers, null);
            // The adapter receives the host activity cast to EventsCompatActivity, so the host
            // must be one.
            SpeakersRecyclerAdapter speakersRecyclerAdapter = new SpeakersRecyclerAdapter(list, sessionInfo, (EventsCompatActivity) getActivity());
            // The adapter is attached only when the inflated root is itself a RecyclerView.
            if (v instanceof RecyclerView) {
                ((RecyclerView) v).setAdapter(speakersRecyclerAdapter);
            }
        }else {
            v = inflater.inflate(R.layout.view_no_matches, null);
            TextView assetsTv = (TextView) v.findViewById(R.id.tv_assest_name);
            assetsTv.setText("No speakers");
        }

        return v;
    }

    @Override
    public void onFragmentUpdate(Bundle bundle) {
        super.onFragmentUpdate(bundle);
    }

    /**
     * Nothing is fetched here, because the list arrives complete in the arguments.
     */
    @Override
    public void loadFragmentData(boolean isRefresh) {

    }

    @Override
    public void onParserResponse(Object response) {

    }

    @Override
    public void onNetworkResponse(Object response, String serviceTag) {

    }
}
