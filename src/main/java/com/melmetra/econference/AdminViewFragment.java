/*
 * Shows the rows of one AdminTabEntity in a vertical RecyclerView, with the tab passed as a
 * Serializable argument so the page can be rebuilt after the fragment is recreated.
 */
package com.melmetra.econference;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetra.econference.entities.AdminTabEntity;

/**
 * One page of AdminFragment's pager: the course rows of one admin tab, each expanding to its
 * follow-ups through MyItemRecyclerViewAdapter.
 */
public class AdminViewFragment extends Fragment {

    private AdminTabEntity adminTab;

    public AdminViewFragment() {
        // Required empty public constructor
    }

    public static AdminViewFragment newInstance(AdminTabEntity adminTab) {
        AdminViewFragment fragment = new AdminViewFragment();
        Bundle args = new Bundle();
        // The class name is the argument key, and onCreate reads the tab back with the same key.
        args.putSerializable(AdminTabEntity.class.getName(), adminTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            adminTab = (AdminTabEntity) getArguments().getSerializable(AdminTabEntity.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must itself be the RecyclerView, since the inflated view is cast and
        // returned directly.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_admin_view, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // adminTab comes only from the arguments, so fragments made through newInstance have it
        // set by this point.
        recyclerView.setAdapter(new MyItemRecyclerViewAdapter(adminTab.getTabContentRows()));
        return recyclerView;
    }
}
