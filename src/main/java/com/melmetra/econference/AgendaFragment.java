/*
 * Shows an event's agenda as a row of scrollable tabs over a pager, with one AgendaViewFragment
 * page per tab. loadFragmentData fetches the agenda summary from the server through RestAsyncTask,
 * or reads the cached copy in offline mode. Both paths reach processResponse, which parses the
 * JSON on a background thread into AgendaTabEntity objects holding up to three levels of
 * AgendaEntity. The parsed list goes to onParserResponse, which on the UI thread stores it in
 * agendaTabs, rebuilds the tabs and SectionAdapter, pushes each tab's data into pages that already
 * exist and restores the selected tab. onViewCreated must run before any load, since loading and
 * the response path use the views it binds.
 */
package com.melmetra.econference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.melmetra.econference.entities.AgendaEntity;
import com.melmetra.econference.entities.AgendaTabEntity;
import com.melmetra.econference.entities.JsonStringEntity;
import com.melmetra.econference.entities.SessionInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaFragment extends BaseFragment implements ServiceResponseListener, ViewPager.OnPageChangeListener,
		TabLayout.OnTabSelectedListener{

	/**
	 * Holds the host while attached and is cleared in onDetach, so a detached fragment keeps no
	 * reference to it.
	 */
	private OnFragmentInteractionListener mListener;

	private TabLayout tabLayout;

	private NonSwipeViewPager viewPager;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Read from the arguments in onCreate. When online, loadFragmentData needs it for the event id
	 * and access token, and getItem passes it to every page.
	 */
	private SessionInfo sessionInfo;

	/**
	 * Parsed tabs, null until the first parse completes. SectionAdapter reads this field directly,
	 * so it must be replaced before setAdapter builds a new adapter.
	 */
	private List<AgendaTabEntity> agendaTabs;

	/**
	 * Stays 0 because processResponse moves any My Schedule tab to the front. With no such tab,
	 * index 0 is just the first tab.
	 */
	private int myScheduleIndex = 0;


    /**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param sessionInfo SessionInfo Object
	 * @return A new instance of fragment AgendaFragment.
	 */
	public static AgendaFragment newInstance(SessionInfo sessionInfo) {
		AgendaFragment fragment = new AgendaFragment();
		Bundle args = new Bundle();
		// The key is the class name, the same key onCreate reads back. Keeping the value in the
		// arguments bundle lets the framework restore it when it recreates the fragment.
		args.putSerializable(SessionInfo.class.getName(), sessionInfo);
		fragment.setArguments(args);
		return fragment;
	}

	public AgendaFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			sessionInfo = (SessionInfo) getArguments().getSerializable(SessionInfo.class.getName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_common_tabs, container, false);
	}

	public List<AgendaTabEntity> getAgendaTabs() {
		return agendaTabs;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// getFragmentByIndex builds its page tags from this same agendaViewPager id.
		viewPager = (NonSwipeViewPager) getView().findViewById(R.id.agendaViewPager);
		viewPager.addOnPageChangeListener(this);

		tabLayout = (TabLayout) getView().findViewById(R.id.tabLayout);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.addOnTabSelectedListener(this);

		swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_view);
		swipeRefreshLayout.setRefreshing(false);
		// A pull to refresh forces a reload through loadFragmentData(true), which starts the
		// spinner.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadFragmentData(true);
			}
		});
	}

	public void selectMySchedule() {
		viewPager.setCurrentItem(myScheduleIndex);
	}

	public void selectFirst() {
		viewPager.setCurrentItem(0);
		// Selecting tab 0 as well as page 0 keeps the tab strip in step with the pager. The checks
		// let this run before the first response has added any tabs.
		if (tabLayout != null && tabLayout.getTabAt(0) != null) {
			tabLayout.getTabAt(0).select();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			// Fails fast, naming the context, when the host does not implement
			// OnFragmentInteractionListener.
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public void enableRefresh(boolean enableDisable) {
		// The swipe view is bound in onViewCreated, so this must not run before that.
		swipeRefreshLayout.setEnabled(enableDisable);
	}

	@Override
	public void loadFragmentData(boolean forceUpdate) {
		// The spinner shows only for a forced reload. The offline branch turns it off right away,
		// and the online branch turns it off in onNetworkResponse.
		swipeRefreshLayout.setRefreshing(forceUpdate);
		// Offline mode skips the network and feeds the last cached agenda through the same parser.
		if (((OATIEventsApp) getActivity().getApplication()).offlineMode) {
			JSONObject jsonObject = ((HomeActivity) getActivity()).getJsonObjectFromCache(JsonStringEntity.AGENDA);
			if (jsonObject != null) {
				processResponse(jsonObject);
			} else {
				Toast.makeText(getActivity(), "No cached data available", Toast.LENGTH_LONG).show();
			}
			swipeRefreshLayout.setRefreshing(false);
		} else {
			// The reply comes back to onNetworkResponse because this fragment is passed as the
			// listener.
			ArrayList<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("eventid", sessionInfo.getEventId()));
			params.add(new BasicNameValuePair("client_id", "1"));
			new RestAsyncTask(getActivity(),
					sessionInfo.getAccessToken(), params, "api/AgendaSummary",
					this, "api/AgendaSummary").execute();
		}
		// The fragment is marked loaded as soon as the request is issued, before the online reply
		// arrives.
		setDataLoaded(true);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onTabSelected(TabLayout.Tab tab) {
		// Tab taps are ignored until the first parse fills agendaTabs; after that the pager
		// follows the tapped tab.
		if (agendaTabs != null) {
			agendaTabs.get(tab.getPosition());
			if(viewPager.getAdapter() != null) {
				viewPager.getAdapter().notifyDataSetChanged();
			}
			viewPager.setCurrentItem(tab.getPosition());
		}
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onPageSelected(int position) {
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onNetworkResponse(Object obj, String command) {
		// The fragment may be detached by the time the async reply lands; the reply is then
		// dropped.
		if (getActivity() == null) {
			return;
		}
		// The reply is null when the server could not be reached.
		ResponseObject responseObject = obj != null ? (ResponseObject) obj : new ResponseObject();
		OatiLog.e("onNetworkResponse", responseObject.getServiceMethodName());
		JSONObject response = (JSONObject) responseObject.getObject();
		if (response != null) {
			// Only a successful agenda replaces the cached one that offline mode shows.
			JSONObject result = response.optJSONObject("Result");
			// optInt with a -1 default means a missing result code never counts as success. A
			// failed result is still passed to processResponse, which shows its description.
			if (result != null && result.optInt("ResultCode", -1) == 0) {
				((HomeActivity) getActivity()).saveJsonStrToCache(response.toString(), JsonStringEntity.AGENDA);
			}
			processResponse(response);
		} else {
			showToast("Failed to load agenda summary");
		}
		// Stops the spinner right away, while parsing continues on its own thread.
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Process the JSONResponse and set the data for agenda screen.
	 *
	 * @param response JSONObject Response
	 */
	private void processResponse(final JSONObject response) {
		// Parsing runs off the UI thread. agendaTabs is assigned and all view work is done in
		// onParserResponse, which posts it to the UI thread.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A missing Result, ResultCode, AgendaSummaryResponse or Tabs throws to the
					// outer catch. onParserResponse is then not called, and the current tabs stay
					// as they are.
					JSONObject resp = (JSONObject) response.get("Result");
					int resultCode = resp.getInt("ResultCode");
					if (resultCode != 0) {
						showToast(resp.get("ResultDescription").toString());
						return;
					}

					JSONObject object = response.getJSONObject("AgendaSummaryResponse");
					OatiLog.e("Response", object.toString());

					JSONArray tabs = object.getJSONArray("Tabs");
					List<AgendaTabEntity> tabEntities = new ArrayList<AgendaTabEntity>();
					AgendaTabEntity myScheduleTab = null;

					for (int i = 0; i < tabs.length(); i++) {
						// A failing tab is skipped, the remaining tabs are still parsed
						try {
							JSONObject tabObj = tabs.getJSONObject(i);
							AgendaTabEntity tabEntity = new AgendaTabEntity();

							// Records the tab's position in the response; SectionAdapter.getItem
							// later overwrites it with the pager position.
							tabEntity.setSelfIndex(i);

							String displayText = tabObj.get("DisplayText").toString();

							// The match ignores case. Example: tabs Day 1, Day 2 and my schedule
							// come out as my schedule, Day 1, Day 2, which puts it at
							// myScheduleIndex 0.
							if (displayText.equalsIgnoreCase("My Schedule")) {
								myScheduleTab = tabEntity;
								myScheduleTab.setSelfIndex(0);
								myScheduleTab.setSelfIndex(0);
							}

							tabEntity.setDisplayText(displayText);
							// Top-level entries must carry Children, IsFavorite, leaf and
							// IsSingleRow. Any missing key throws, and the catch below drops the
							// whole tab.
							JSONArray childrens = tabObj.getJSONArray("Children");
							tabEntity.setChildren(new ArrayList<AgendaEntity>());
							for (int j = 0; j < childrens.length(); j++) {
								JSONObject child = (JSONObject) childrens.get(j);
								AgendaEntity agendaEntity1 = new AgendaEntity();
								agendaEntity1.setId(child.getInt("Id"));
								agendaEntity1.setSubTitle(child.getString("SubTitle"));
								agendaEntity1.setTrackId(child.getString("TrackId"));
								agendaEntity1.setColor(child.getString("Color"));
								agendaEntity1.setStartTime(child.getString("StartTime"));
								agendaEntity1.setStopTime(child.getString("StopTime"));
								agendaEntity1.setStartDate(child.getString("StartDate"));
								agendaEntity1.setDisplayText(child.getString("DisplayText"));
								agendaEntity1.setRoomInfo(child.getString("RoomInfo"));
								agendaEntity1.setChildren(new ArrayList<AgendaEntity>());
								agendaEntity1.setFavorite(child.getBoolean("IsFavorite"));
								agendaEntity1.setLeaf(child.getBoolean("leaf"));
								agendaEntity1.setSingleRow(child.getBoolean("IsSingleRow"));
								JSONArray childrens1 = child.getJSONArray("Children");

								for (int k = 0; k < childrens1.length(); k++) {
									JSONObject child1 = (JSONObject) childrens1.get(k);
									AgendaEntity agendaEntity2 = new AgendaEntity();
									agendaEntity2.setId(child1.getInt("Id"));
									agendaEntity2.setSubTitle(child1.getString("SubTitle"));
									agendaEntity2.setTrackId(child1.getString("TrackId"));
									agendaEntity2.setColor(child1.getString("Color"));
									agendaEntity2.setStartTime(child1.getString("StartTime"));
									agendaEntity2.setStopTime(child1.getString("StopTime"));
									agendaEntity2.setStartDate(child1.getString("StartDate"));
									agendaEntity2.setDisplayText(child1.getString("DisplayText"));
									agendaEntity2.setRoomInfo(child1.getString("RoomInfo"));

									// Second-level entries may omit Children, and then no children
									// list is set for them. Third-level entries get no children
									// list at all.
									if (child1.has("Children")) {
										agendaEntity2.setChildren(new ArrayList<AgendaEntity>());
										JSONArray childrens2 = child1.getJSONArray("Children");

										for (int l = 0; l < childrens2.length(); l++) {
											JSONObject child2 = (JSONObject) childrens2.get(l);
											AgendaEntity agendaEntity3 = new AgendaEntity();
											agendaEntity3.setId(child2.getInt("Id"));
											agendaEntity3.setSubTitle(child2.getString("SubTitle"));
											agendaEntity3.setTrackId(child2.getString("TrackId"));
											agendaEntity3.setColor(child2.getString("Color"));
											agendaEntity3.setStartTime(child2.getString("StartTime"));
											agendaEntity3.setStopTime(child2.getString("StopTime"));
											agendaEntity3.setStartDate(child2.getString("StartDate"));
											agendaEntity3.setDisplayText(child2.getString("DisplayText"));
											agendaEntity3.setRoomInfo(child2.getString("RoomInfo"));
											agendaEntity3.setFavorite(child2.getBoolean("IsFavorite"));
											agendaEntity3.setLeaf(child2.getBoolean("leaf"));
											agendaEntity3.setSingleRow(child2.getBoolean("IsSingleRow"));
											agendaEntity2.getChildren().add(agendaEntity3);
										}
									}

									agendaEntity2.setFavorite(child1.getBoolean("IsFavorite"));
									agendaEntity2.setLeaf(child1.getBoolean("leaf"));
									agendaEntity2.setSingleRow(child1.getBoolean("IsSingleRow"));
									agendaEntity1.getChildren().add(agendaEntity2);
								}

								tabEntity.getChildren().add(agendaEntity1);

							}

							// Only the My Schedule tab is re-sorted. Each item is inserted at the
							// index getAddIndexForDay picks within the list built so far, and the
							// tab goes to the front. If several tabs match, each is inserted at 0,
							// so the last one ends up first.
							if (myScheduleTab != null) {
								List<AgendaEntity> currentList = tabEntity.getChildren();
								List<AgendaEntity> tempList = new ArrayList<>();
								for (int k = 0; k < currentList.size(); k++) {

									AgendaEntity entity1 = currentList.get(k);
									int index = AgendaViewFragment.getAddIndexForDay(tempList, entity1);
									tempList.add(index, entity1);

								}

								tabEntity.setChildren(tempList);

								tabEntities.add(0, tabEntity);
								myScheduleTab = null;
							} else {
								tabEntities.add(tabEntity);
							}
						} catch (JSONException e) {
							// A dropped My Schedule tab must not leave the marker for the next tab.
							myScheduleTab = null;
							e.printStackTrace();
						}
					}

					// Tabs that failed to parse are simply absent. An empty Tabs array yields an
					// empty list, which clears the tabs.
					onParserResponse(tabEntities);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		t.start();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onParserResponse(final Object obj) {
		// The user may have left the screen while the parse ran; there is nothing to show then.
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Checked again because the activity can go away between posting the runnable and
				// running it.
				if (getActivity() == null) {
					return;
				}
				agendaTabs = (List<AgendaTabEntity>) obj;
				swipeRefreshLayout.setRefreshing(false);
				// Read before setAdapter replaces the adapter, so the user's tab survives a
				// refresh. Example: on tab 2, a refresh returning 4 tabs selects tab 2 again.
				int prevSelectedTabIndex = viewPager.getCurrentItem();
				if (getView() != null) {
					setAdapter();
				}

				// Each page fragment is found by its pager tag and given its tab's data. A page not
				// instantiated yet gets its tab's data from getItem when the pager creates it.
				for (int i = 0; i < agendaTabs.size(); i++) {
					AgendaViewFragment fragmentByTag = getFragmentByIndex(i);
					if (fragmentByTag != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable(AgendaTabEntity.class.getName(), agendaTabs.get(i));
						fragmentByTag.onFragmentUpdate(bundle);
						viewPager.getAdapter().notifyDataSetChanged();
					}
				}
				// A refresh with fewer tabs than the selected index stays on the first tab.
				if (tabLayout.getTabAt(prevSelectedTabIndex) != null) {
					tabLayout.getTabAt(prevSelectedTabIndex).select();
					viewPager.setCurrentItem(prevSelectedTabIndex);
				}
			}
		});

	}

	/**
	 * Set Adapter for the Agenda Screen
	 */
	private void setAdapter() {
		// Clears the old tabs and page views before rebuilding, so a refresh leaves no tabs from
		// the previous response.
		tabLayout.removeAllTabs();
		viewPager.removeAllViews();
		OATIEventsApp oatiEventsApp = (OATIEventsApp) getActivity().getApplication();

		for (int i = 0; i < agendaTabs.size(); i++) {
			tabLayout.addTab(tabLayout.newTab().setText(agendaTabs.get(i).getDisplayText()), i);
		}

		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			// Reaches the tab views through the TabLayout's first child, the strip holding one
			// view per tab. Each tab gets a 2 pixel left margin.
			View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
			p.setMargins(2, 0, 0, 0);
			tab.requestLayout();
		}

		// The child fragment manager scopes the pages to this fragment, and getFragmentByIndex
		// looks them up there.
		SectionAdapter sectionAdapter = new SectionAdapter(getChildFragmentManager());
		viewPager.setAdapter(sectionAdapter);
		// With the limit set to the tab count, the pager creates every page, so later refreshes
		// can reach each one by tag.
		viewPager.setOffscreenPageLimit(agendaTabs.size());
		viewPager.getAdapter().notifyDataSetChanged();
	}

	public NonSwipeViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * retrieve the current tab index
	 *
	 * @return position of the selected tab
	 */
	public int getTabIndex() {
		// TabLayout returns -1 here when no tab is selected.
		return tabLayout.getSelectedTabPosition();
	}

	public AgendaViewFragment getFragmentByIndex(int index) {
        /*
         * There is no easy way of getting the currently active tab fragment
         * (specially in case of fragments with child fragments). The
         * android:switcher tag of FragmentPagerAdapter is built from the
         * pager id and the position, so the tag can be constructed.
         */
		String tag = "android:switcher:" + R.id.agendaViewPager + ":" + index;

		// Returns null for a page the pager has not created yet.
		return (AgendaViewFragment) getChildFragmentManager().findFragmentByTag(tag);
	}

	public AgendaViewFragment getMyScheduleFragment() {
		// get the fragment associated with tab
		String tag = "android:switcher:" + R.id.agendaViewPager + ":" + myScheduleIndex;

		// With myScheduleIndex at 0, this is the first page. It is the My Schedule page when the
		// response had one.
		return (AgendaViewFragment) getChildFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * An empty marker; onAttach only checks that the host implements it.
	 */
	public interface OnFragmentInteractionListener {
	}

	public class SectionAdapter extends FragmentPagerAdapter {

		public SectionAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.

			OATIEventsApp oatiEventsApp = (OATIEventsApp) getActivity().getApplication();

			// getCount is 0 while agendaTabs is null, so the pager does not ask for pages before
			// the first parse.
			if (agendaTabs != null) {

				int tabsize = agendaTabs.size();
				AgendaTabEntity entity = agendaTabs.get(position);
				entity.setSelfIndex(position);

				Log.e("THE VALUE OF I : ", "VALUE IS ====================== " + position);
				return AgendaViewFragment.newInstance(entity, sessionInfo, tabsize);
			}

			return null;
		}

		@Override
		public int getCount() {
			OATIEventsApp oatiEventsApp = (OATIEventsApp) getActivity().getApplication();
			return agendaTabs != null ? agendaTabs.size() : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			OATIEventsApp oatiEventsApp = (OATIEventsApp) getActivity().getApplication();
			// Falls back to the title Agenda while no tabs are loaded.
			return agendaTabs != null && agendaTabs.size() > 0 ?
					agendaTabs.get(position).getDisplayText() : "Agenda";
		}

	}

}
