/*
 * Shows the settings menu as text rows built from MenuEntity items passed in the arguments, and
 * can swap that list for a child fragment in its own container. Items named logout go to a
 * separate settings list, and admin appears only for an admin session. Clicks open the admin
 * screen through the parent HomeFragment or log the user out. pushChildFragment and
 * removeChildFragment switch between the list and the child container, along with the action bar's
 * up button and title, and isChildFrameVisible reports which one is showing.
 */
package com.melmetra.econference;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmetra.core.BaseFragment;
import com.melmetra.core.FrameworkUtil;
import com.melmetra.econference.entities.MenuEntity;
import com.melmetra.econference.entities.SessionInfo;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private OnListFragmentInteractionListener mListener;
    private static final String TITLE = "Settings";

    private SessionInfo sessionInfo;
    private List<MenuEntity> moreMenus;

    public void pushChildFragment(BaseFragment baseFragment) {
        // Does nothing when there is no view. The fragment's simple class name serves as the
        // transaction tag and back-stack name, and is also stored on the container view.
        if (getView() != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            String tabTag = baseFragment.getClass().getSimpleName();

            /*** Setup left to right animation ***/
            fragmentTransaction.setCustomAnimations(R.anim.left_to_right_anim, R.anim.left_to_right_anim);
            fragmentTransaction.replace(R.id.fl_more_container, baseFragment, tabTag).addToBackStack(tabTag);
            // commitAllowingStateLoss lets the transaction run even after state has been saved,
            // though it may then be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();

            getView().findViewById(R.id.linear_list).setVisibility(View.GONE);
            getView().findViewById(R.id.fl_more_container).setVisibility(View.VISIBLE);
            ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            ((FrameLayout) getView().findViewById(R.id.fl_more_container)).setTag(tabTag);

            // Loads data only the first time; a fragment that set its loaded flag, such as
            // MapsFragment, is not reloaded when pushed again.
            if (!baseFragment.isDataLoaded()) {
                baseFragment.loadFragmentData(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The up button and title are set only when HomeActivity reports tab 0 as current.
        if (((HomeActivity) getActivity()).getCurrentTab() == 0) {
            ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((HomeActivity) getActivity()).setTitle(TITLE);
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MoreFragment() {
    }

    public static MoreFragment newInstance(List<MenuEntity> moreMenus, SessionInfo sessionInfo) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        // Menus are stored under the MenuEntity class name joined with the List name; the cast
        // means the list passed in must be an ArrayList.
        args.putSerializable(MenuEntity.class.getName() + List.class.getName(), (ArrayList) moreMenus);
        args.putSerializable(SessionInfo.class.getName(), sessionInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public void showChildView() {
        if (getView() != null) {
            getView().findViewById(R.id.linear_list).setVisibility(View.GONE);
            getView().findViewById(R.id.fl_more_container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sessionInfo = (SessionInfo) getArguments().getSerializable(SessionInfo.class.getName());
        }
        // getView() is still null here, so this call only loads moreMenus from the arguments; rows
        // are built later in onCreateView.
        refreshMenus(null, null);
    }

    public void refreshMenus(List<MenuEntity> menus, View view) {

        if (getArguments() != null) {
            // The list from the arguments wins; the menus parameter is used only when arguments
            // exist but hold no list.
            moreMenus = (ArrayList) getArguments().getSerializable(
                    MenuEntity.class.getName() + List.class.getName());
            if (moreMenus == null) {
                moreMenus = menus;
            }
        }

        if (view == null) {
            // With no view passed in, the current view is used, and nothing is drawn if that is
            // null.
            showMenus(getView());
        } else {
            showMenus(view);
        }
    }

    public void showMenus(View view) {
        if (view != null) {
            LinearLayout menuList = (LinearLayout) view.findViewById(R.id.displaysList);
            LinearLayout settingsList = (LinearLayout) view.findViewById(R.id.settingsList);

            // Both lists are emptied first, so repeated calls do not duplicate their entries.
            menuList.removeAllViews();
            settingsList.removeAllViews();
            // moreMenus must be set before this loop runs; a null list makes it throw.
            for (MenuEntity entity : moreMenus) {
                LayoutInflater menuFactory = getActivity().getLayoutInflater();
                TextView moreTextView = (TextView) menuFactory.inflate(R.layout.more_display_item, null);
                moreTextView.setTag(entity);
                moreTextView.setOnClickListener(this);
                moreTextView.setText(entity.getMenuName());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // A 1-pixel bottom margin leaves a gap between rows.
                layoutParams.setMargins(0, 0, 0, 1);
                // Names match ignoring case: logout rows go to settingsList, admin rows appear
                // only for an admin session, and all others go to menuList.
                if (entity.getMenuName().equalsIgnoreCase("logout")) {
                    settingsList.addView(moreTextView, layoutParams);
                } else if (entity.getMenuName().equalsIgnoreCase("admin")) {
                    if (sessionInfo != null && sessionInfo.isAdmin()) {
                        menuList.addView(moreTextView, layoutParams);
                    }
                } else {
                    menuList.addView(moreTextView, layoutParams);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_list, container, false);
        // The new view is passed in because getView() returns null until onCreateView returns.
        refreshMenus(null, view);
        TextView appVersion = (TextView) view.findViewById(R.id.appVersion);
        try {
            // The version name is appended after the label's existing text.
            appVersion.append(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof MenuEntity) {
            String name = ((MenuEntity) v.getTag()).getMenuName().toLowerCase();
            boolean isInternetAvailable = FrameworkUtil.isInternetAvailable(getActivity());
            // The toast appears on every click while offline, even for logout, which still
            // proceeds.
            if (!isInternetAvailable) {
                Toast.makeText(getActivity(), "Some options are not available in offline mode", Toast.LENGTH_SHORT).show();
            }
            // Admin needs internet; offline, a click on it shows only the toast.
            if (name.equals("admin") && isInternetAvailable) {
                ((HomeFragment) getParentFragment()).pushSecondChild();
            } else if (name.equals("logout")) {
                // Saved login data is cleared before the login screen starts, and the current
                // activity is finished.
                FrameworkUtil.clearSharedPreference(getActivity(), "sp-login-data");
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        }
    }

    public interface OnListFragmentInteractionListener {
    }

    public boolean isChildFrameVisible() {
        // Reports false when there is no view.
        if (getView() != null) {
            return (getView().findViewById(R.id.fl_more_container).getVisibility() == View.VISIBLE);
        }
        return false;
    }

    public void removeChildFragment() {
        // Reverses pushChildFragment; unlike it, there is no view check here, so it may be called
        // only while the view exists.
        getView().findViewById(R.id.fl_more_container).setVisibility(View.GONE);
        getChildFragmentManager().popBackStack();
        getView().findViewById(R.id.linear_list).setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((HomeActivity) getActivity()).setTitle(TITLE);
    }

    @Override
    public void loadFragmentData(boolean isContentRefreshable) {

    }
}
