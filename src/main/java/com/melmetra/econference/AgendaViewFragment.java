/*
 * Shows one agenda tab as an expandable list and keeps the tabs of the parent AgendaFragment in
 * step when an item is favorited or unfavorited. Each tab holds an AgendaTabEntity tree of
 * AgendaEntity nodes: top-level groups (days), their children (tracks or presentations), and
 * sometimes a third level of presentations under tracks. Favorite changes edit the trees in place
 * and then call resetAdapter, which pushes the edited list into the existing
 * ExpandableListAdapter. The My Schedule tab is found through the parent fragment, so every
 * cross-tab method needs this fragment to be attached to an AgendaFragment. Groups and tracks are
 * matched by lower-cased display text, and presentations by id or by equals.
 */
package com.melmetra.econference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.melmetra.core.BaseFragment;
import com.melmetra.core.OatiLog;
import com.melmetra.econference.adapter.ExpandableListAdapter;
import com.melmetra.econference.entities.AgendaEntity;
import com.melmetra.econference.entities.AgendaTabEntity;
import com.melmetra.econference.entities.SessionInfo;

import java.util.ArrayList;
import java.util.List;

public class AgendaViewFragment extends BaseFragment {

	/**
	 * Tree shown by this tab. onFragmentUpdate and setTabData replace it, while the favorite and
	 * schedule methods change its nodes in place.
	 */
	private AgendaTabEntity tabData;
	/**
	 * Read from the parent fragment's arguments, not from the copy that newInstance puts in this
	 * fragment's own bundle.
	 */
	private SessionInfo sessionInfo;
	/**
	 * Set to 0 in onCreate. onNetworkSuccessCallback treats the tab whose selfIndex equals this
	 * value as the My Schedule tab.
	 */
	public int myScheduleIndex;

	public AgendaViewFragment() {
	}

	public static AgendaViewFragment newInstance(AgendaTabEntity tabData,
			SessionInfo info, int tabCount) {
		AgendaViewFragment fragment = new AgendaViewFragment();
		Bundle bundle = new Bundle();
		// Arguments are keyed by class name so that onCreate can read them back with the same
		// keys.
		bundle.putSerializable(SessionInfo.class.getName(), info);
		bundle.putSerializable(AgendaTabEntity.class.getName(), tabData);
		bundle.putInt("tabCount", tabCount);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fields are filled only for instances built through newInstance, and the parent
		// fragment must already carry a SessionInfo in its arguments.
		if (getArguments() != null) {
			tabData = (AgendaTabEntity) getArguments().getSerializable(
					AgendaTabEntity.class.getName());
			sessionInfo = (SessionInfo) getParentFragment().getArguments()
					.getSerializable(SessionInfo.class.getName());
			myScheduleIndex = 0;
		}
	}
	
	public int getSelectedTab() {
		return ((AgendaFragment) getParentFragment()).getTabIndex();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root of the inflated layout is later cast to ExpandableListView, so the layout must
		// have that view as its root.
		View view = inflater.inflate(R.layout.agenda_item_list, container,
				false);

		SessionInfo parentSessionInfo = (SessionInfo) getParentFragment().getArguments()
				.getSerializable(SessionInfo.class.getName());

		// Set the adapter
		final ExpandableListView listView = (ExpandableListView) view;

		// tabData must be non-null here, so the fragment has to have been created with arguments.
		listView.setAdapter(new ExpandableListAdapter(tabData
				.getChildren(), this, parentSessionInfo));

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The top of the first visible row goes negative once that row is partly scrolled
				// off. With firstVisibleItem 0 and top -12 refresh is disabled, and with top 0 it
				// is enabled, so pull-to-refresh only works when the list is at its very top.
				int topRowVerticalPosition = (listView != null && listView
						.getChildCount() != 0) ? listView.getChildAt(0)
						.getTop() : 0;
				((AgendaFragment) getParentFragment())
						.enableRefresh(((firstVisibleItem == 0)
								&& (topRowVerticalPosition >= 0)));
			}
		});
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void loadFragmentData(boolean network) {
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws from the current tabData, so edits made by other tabs while this one was paused
		// show up on return.
		resetAdapter();
	}

	@Override
	public void onFragmentUpdate(Bundle data) {
		super.onFragmentUpdate(data);
		tabData = (AgendaTabEntity) data
				.getSerializable(AgendaTabEntity.class.getName());
		resetAdapter();
	}

	/**
	 * Must run only after onCreateView, because getView() has to return the list. The existing
	 * adapter is reused and given the new children instead of being replaced.
	 */
	public void resetAdapter() {
		ExpandableListView listView = (ExpandableListView) getView();
		int currentPosition = listView.getScrollY();

		OatiLog.e("TAB NAME : ", "TAB NAME : " + tabData.getDisplayText());
		((ExpandableListAdapter) listView.getExpandableListAdapter())
				.setValues(tabData.getChildren());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OatiLog.e(getTag(), "onActivityResult");
		// Only an OK result for request code 300 is handled. The returned AgendaEntity extra
		// carries the new favorite state to the adapter.
		if (resultCode == Activity.RESULT_OK && requestCode == 300) {
			AgendaEntity favoriteAgenda = (AgendaEntity) data
					.getSerializableExtra(AgendaEntity.class.getName());
			ExpandableListView listView = (ExpandableListView) getView();
			OatiLog.e(getTag(), "favorite : " + favoriteAgenda.isFavorite());

			((ExpandableListAdapter) listView.getExpandableListAdapter())
					.updateFavorite(favoriteAgenda);
		}
	}

	public AgendaTabEntity getTabData() {
		return tabData;
	}

	public void setTabData(AgendaTabEntity tabData) {
		this.tabData = tabData;
	}

	/**
	 * Looks up the tab at selectedTabIndex through the parent and scans two levels for items with
	 * the same id. The break only leaves the inner loop, so a match in each group is cleared and
	 * each match triggers a redraw.
	 */
	public void unFavoriteAgenda(AgendaEntity agenda, int selectedTabIndex) {
		AgendaViewFragment selectedFragment = ((AgendaFragment) getParentFragment())
				.getFragmentByIndex(selectedTabIndex);
		AgendaTabEntity agendaTabData = selectedFragment.getTabData();
		if (agendaTabData != null) {
			List<AgendaEntity> agendaParents = agendaTabData.getChildren();
			for (int i = 0; i < agendaParents.size(); i++) {
				List<AgendaEntity> agendaChildren = agendaParents.get(i)
						.getChildren();
				if (agendaChildren != null) {
					for (int j = 0; j < agendaChildren.size(); j++) {
						if (agendaChildren.get(j).getId() == agenda.getId()) {
							agendaTabData.getChildren().get(i).getChildren()
									.get(j).setFavorite(false);
							selectedFragment.setTabData(agendaTabData);
							selectedFragment.resetAdapter();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Does the same scan as unFavoriteAgenda, but on this tab's own tree, setting favorite to
	 * true.
	 */
	public void favoriteSelf(AgendaEntity agenda) {
		if (tabData != null) {
			List<AgendaEntity> agendaParents = tabData.getChildren();
			for (int i = 0; i < agendaParents.size(); i++) {
				List<AgendaEntity> agendaChildren = agendaParents.get(i)
						.getChildren();
				if (agendaChildren != null) {
					for (int j = 0; j < agendaChildren.size(); j++) {
						if (agendaChildren.get(j).getId() == agenda.getId()) {
							tabData.getChildren().get(i).getChildren().get(j)
									.setFavorite(true);
							resetAdapter();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Adds a presentation to My Schedule in a day → track → presentation tree. For example, with
	 * day "Monday" and track "Room A": the Monday group is created if it is absent, "Room A" is
	 * found by case-insensitive name, and the presentation is appended to its list. If the track
	 * is not found, the given track object is added with only this presentation.
	 */
	public void addMySchedule(String day, AgendaEntity track,
			AgendaEntity presentation) {
		AgendaViewFragment myScheduleFragment = ((AgendaFragment) getParentFragment())
				.getMyScheduleFragment();
		AgendaTabEntity agendaTabData = myScheduleFragment.getTabData();

		if (agendaTabData != null) {
			// An empty child list on the presentation is replaced by null before the presentation
			// is stored.
			if (presentation.getChildren() != null) {
				if (presentation.getChildren().size() == 0) {
					presentation.setChildren(null);
				}
			}
			List<AgendaEntity> agendaParents = agendaTabData.getChildren();
			boolean foundItem = false;
			for (int i = 0; i < agendaParents.size(); i++) {
				if (agendaParents.get(i).getDisplayText().toLowerCase()
						.equals(day.toLowerCase())) {
					foundItem = true;
					break;
				}
			}
			// A new day is appended at the end here, while addMyScheduleNoTimeSlot inserts it at
			// its weekday position.
			if (!foundItem) {
				AgendaEntity newDay = new AgendaEntity();
				newDay.setDisplayText(day);
				agendaParents.add(newDay);
			}
			for (int k = 0; k < agendaParents.size(); k++) {
				AgendaEntity dayGroup = agendaParents.get(k);
				AgendaEntity found = null;
				if (dayGroup.getDisplayText().toLowerCase()
						.equals(day.toLowerCase())) {
					List<AgendaEntity> trackList = dayGroup.getChildren();
					if (trackList != null) {
						for (int i = 0; i < trackList.size(); i++) {
							AgendaEntity candidate = trackList.get(i);
							if (candidate.getDisplayText().toLowerCase()
									.equals(track.getDisplayText().toLowerCase())) {
								found = candidate;
								// Indexes k and i reach the same objects as dayGroup and
								// candidate, since trackList is dayGroup's own child list.
								if (agendaTabData.getChildren().get(k)
										.getChildren().get(i).getChildren() == null) {
									List<AgendaEntity> presList = new ArrayList<>();
									presList.add(presentation);
									agendaTabData.getChildren().get(k)
											.getChildren().get(i)
											.setChildren(presList);
								} else {
									agendaTabData.getChildren().get(k)
											.getChildren().get(i).getChildren()
											.add(presentation);
								}
								break;
							}
						}
					}
					// The caller's track object is changed: its children are replaced by a
					// one-item list before the track is added to the day.
					if (found == null) {
						List<AgendaEntity> presList = new ArrayList<>();
						presList.add(presentation);
						track.setChildren(presList);
						if (agendaTabData.getChildren().get(k).getChildren() == null) {
							List<AgendaEntity> trackNewList = new ArrayList<>();
							agendaTabData.getChildren().get(k)
									.setChildren(trackNewList);
						}
						agendaTabData.getChildren().get(k).getChildren()
								.add(track);

					}
					// The same tree object is passed back, and then the My Schedule list is
					// redrawn.
					myScheduleFragment.setTabData(agendaTabData);
					myScheduleFragment.resetAdapter();
					break;
				}
			}
		}
	}

	/**
	 * Removes a presentation from a three-level day → track → presentation tree. The matching day
	 * must have a non-null track list, and the matching track must have a non-null child list.
	 */
	public void removeMySchedule(String day, AgendaEntity track,
			AgendaEntity presentation) {
		AgendaViewFragment myScheduleFragment = ((AgendaFragment) getParentFragment())
				.getMyScheduleFragment();
		AgendaTabEntity agendaTabData = myScheduleFragment.getTabData();

		if (agendaTabData != null) {
			List<AgendaEntity> agendaParents = agendaTabData.getChildren();
			for (int k = 0; k < agendaParents.size(); k++) {
				AgendaEntity dayGroup = agendaParents.get(k);
				if (dayGroup.getDisplayText().toLowerCase().equals(day.toLowerCase())) {
					List<AgendaEntity> trackList = dayGroup.getChildren();
					for (int i = 0; i < trackList.size(); i++) {
						AgendaEntity trackObject = trackList.get(i);
						if (trackObject
								.getDisplayText()
								.toLowerCase()
								.equals(track.getDisplayText().toLowerCase())) {
							// A track holding only [A] is removed as a whole. A track holding [A,
							// B] loses A by equals and keeps [B].
							if (trackObject.getChildren().size() == 1) {
								agendaTabData.getChildren().get(k)
										.getChildren().remove(trackObject);
							} else {
								agendaTabData.getChildren().get(k)
										.getChildren().get(i).getChildren()
										.remove(presentation);
							}
							break;
						}
					}
					myScheduleFragment.setTabData(agendaTabData);
					myScheduleFragment.resetAdapter();
					break;
				}
			}
		}
	}

	/**
	 * Works on the day group's direct children, as built by addMyScheduleNoTimeSlot. If the day
	 * holds a single child, that child is removed whatever it is. Otherwise the presentation is
	 * removed by equals, and nothing changes if it is absent.
	 */
	public void removeMySchedule(String day, AgendaEntity presentation) {
		AgendaViewFragment myScheduleFragment = ((AgendaFragment) getParentFragment())
				.getMyScheduleFragment();
		AgendaTabEntity agendaTabData = myScheduleFragment.getTabData();

		if (agendaTabData != null) {
			List<AgendaEntity> agendaParents = agendaTabData.getChildren();
			for (int k = 0; k < agendaParents.size(); k++) {
				AgendaEntity dayGroup = agendaParents.get(k);
				if (dayGroup.getDisplayText().toLowerCase().equals(day.toLowerCase())) {
					List<AgendaEntity> trackList = dayGroup.getChildren();
					if (trackList.size() == 1) {
						agendaTabData.getChildren().get(k)
								.getChildren().remove(trackList.get(0));
					} else {
						agendaTabData.getChildren().get(k).getChildren()
								.remove(presentation);
					}
					
					myScheduleFragment.setTabData(agendaTabData);
					myScheduleFragment.resetAdapter();
					break;
				}
			}
		}
	}

	/**
	 * Builds a two-level tree in which presentations sit directly under the day group. The track
	 * argument is not placed in the tree.
	 */
	public void addMyScheduleNoTimeSlot(String day, AgendaEntity track,
			AgendaEntity presentation) {
		AgendaViewFragment myScheduleFragment = ((AgendaFragment) getParentFragment())
				.getMyScheduleFragment();
		AgendaTabEntity agendaTabData = myScheduleFragment.getTabData();

		if (agendaTabData != null) {
			if (presentation.getChildren() != null) {
				if (presentation.getChildren().size() == 0) {
					presentation.setChildren(null);
				}
			}
			List<AgendaEntity> agendaParents = agendaTabData.getChildren();
			boolean foundItem = false;
			for (int i = 0; i < agendaParents.size(); i++) {
				if (agendaParents.get(i).getDisplayText().toLowerCase()
						.equals(day.toLowerCase())) {
					foundItem = true;
					break;
				}
			}
			if (!foundItem) {
				AgendaEntity newDay = new AgendaEntity();
				newDay.setDisplayText(day);
				// Inserting by weekday keeps the days in order, as long as the existing days are
				// already in weekday order.
				int dayIndex = getAddIndexForDay(agendaParents, newDay);
				agendaParents.add(dayIndex, newDay);
			}
			for (int k = 0; k < agendaParents.size(); k++) {
				AgendaEntity dayGroup = agendaParents.get(k);
				if (dayGroup.getDisplayText().toLowerCase().equals(day.toLowerCase())) {
					List<AgendaEntity> trackList = dayGroup.getChildren();
					// A day with no children gets a new list, which is written back to the day.
					// Otherwise the day's existing list is set again after the add.
					if (trackList == null) {
						trackList = new ArrayList<>();
					}
					trackList.add(presentation);
					agendaTabData.getChildren().get(k)
							.setChildren(trackList);
					myScheduleFragment.setTabData(agendaTabData);
					myScheduleFragment.resetAdapter();
					break;
				}
			}
		}
	}

	/**
	 * Returns the position at which newDay should be inserted so the list stays in
	 * Monday-to-Sunday order, by counting the earlier weekdays already present. With days [Monday,
	 * Wednesday] and newDay "Thursday" the result is 2. Names are compared lower-cased, and any
	 * name that is not an English weekday (a date, "Day 2") goes after the days already present.
	 */
	public static int getAddIndexForDay(List<AgendaEntity> days,
			AgendaEntity newDay) {
		int index = 0;
		// Only whether each earlier weekday name is present matters: duplicates count once, and
		// non-weekday names are never counted. With [Monday, "Day X"] and newDay "Tuesday" the
		// result is 1, so Tuesday goes before "Day X".
		List<String> dayName = new ArrayList<>();
		for (int i = 0; i < days.size(); i++) {
			dayName.add(days.get(i).getDisplayText().toLowerCase());
		}
		String day = newDay.getDisplayText().toLowerCase();
		switch (day) {
		case "monday":
			index = 0;
			break;
		case "tuesday":
			if (dayName.contains("monday")) {
				index++;
			}
			break;
		case "wednesday":
			if (dayName.contains("monday")) {
				index++;
			}
			if (dayName.contains("tuesday")) {
				index++;
			}
			break;
		case "thursday":
			if (dayName.contains("monday")) {
				index++;
			}
			if (dayName.contains("tuesday")) {
				index++;
			}
			if (dayName.contains("wednesday")) {
				index++;
			}
			break;
		case "friday":
			if (dayName.contains("monday")) {
				index++;
			}
			if (dayName.contains("tuesday")) {
				index++;
			}
			if (dayName.contains("wednesday")) {
				index++;
			}
			if (dayName.contains("thursday")) {
				index++;
			}
			break;
		case "saturday":
			if (dayName.contains("monday")) {
				index++;
			}
			if (dayName.contains("tuesday")) {
				index++;
			}
			if (dayName.contains("wednesday")) {
				index++;
			}
			if (dayName.contains("thursday")) {
				index++;
			}
			if (dayName.contains("friday")) {
				index++;
			}
			break;
		case "sunday":
			if (dayName.contains("monday")) {
				index++;
			}
			if (dayName.contains("tuesday")) {
				index++;
			}
			if (dayName.contains("wednesday")) {
				index++;
			}
			if (dayName.contains("thursday")) {
				index++;
			}
			if (dayName.contains("friday")) {
				index++;
			}
			if (dayName.contains("saturday")) {
				index++;
			}
			break;
		default:
			index = days.size();
			break;
		}

		return index;
	}

	/**
	 * Uses the same three-level removal as removeMySchedule with a track: the track is dropped
	 * when this presentation is its only child.
	 */
	public void removeMyScheduleNoTimeSlot(String day, AgendaEntity track,
			AgendaEntity presentation) {
		AgendaViewFragment myScheduleFragment = ((AgendaFragment) getParentFragment())
				.getMyScheduleFragment();
		AgendaTabEntity agendaTabData = myScheduleFragment.getTabData();

		if (agendaTabData != null) {
			List<AgendaEntity> agendaParents = agendaTabData.getChildren();
			for (int k = 0; k < agendaParents.size(); k++) {
				AgendaEntity dayGroup = agendaParents.get(k);
				if (dayGroup.getDisplayText().toLowerCase().equals(day.toLowerCase())) {
					List<AgendaEntity> trackList = dayGroup.getChildren();
					for (int i = 0; i < trackList.size(); i++) {
						AgendaEntity trackObject = trackList.get(i);
						if (trackObject
								.getDisplayText()
								.toLowerCase()
								.equals(track.getDisplayText().toLowerCase())) {
							if (trackObject.getChildren().size() == 1) {
								agendaTabData.getChildren().get(k)
										.getChildren().remove(trackObject);
							} else {
								agendaTabData.getChildren().get(k)
										.getChildren().get(i).getChildren()
										.remove(presentation);
							}
							break;
						}
					}
					myScheduleFragment.setTabData(agendaTabData);
					myScheduleFragment.resetAdapter();
					break;
				}
			}
		}
	}

	/**
	 * Runs with agenda already holding its new favorite state. On the My Schedule tab only an
	 * unfavorite is handled. On other tabs the change is mirrored into My Schedule under this
	 * tab's title.
	 */
	public void onNetworkSuccessCallback(AgendaEntity parentAgenda,
			AgendaEntity agenda) {
		int selectedTabIndex = ((AgendaFragment) getParentFragment())
				.getTabIndex();

		// This tab's title is used as the day key for its group in My Schedule.
		String myScheduleDay = getTabData().getDisplayText();
		boolean isMyScheduleScreen = getTabData().getSelfIndex() == myScheduleIndex;

		if (isMyScheduleScreen) {
			String agendaDay = parentAgenda.getDisplayText();
			if (!agenda.isFavorite()) {
				AgendaEntity grandParent = null;
				// Finds the first group under parentAgenda that holds an item with agenda's id.
				// The result is kept in grandParent.
				List<AgendaEntity> agendaParents = parentAgenda.getChildren();
				if (agendaParents != null) {
					for (int i = 0; i < agendaParents.size(); i++) {
						AgendaEntity childParent = agendaParents.get(i);
						List<AgendaEntity> agendaChildren = childParent
								.getChildren();
						if (agendaChildren != null) {
							for (int j = 0; j < agendaChildren.size(); j++) {
								if (agendaChildren.get(j).getId() == agenda
										.getId()) {
									grandParent = childParent;
									break;
								}
							}
						}
						if (grandParent != null) {
							break;
						}
					}
				}

				agenda.setFavorite(false);
				int days = ((AgendaFragment) getParentFragment())
						.getAgendaTabs().size();
				// The loop starts at 1 and so skips tab 0. That is the My Schedule tab whenever
				// myScheduleIndex keeps its value of 0.
				for (int k = 1; k < days; k++) {
					AgendaViewFragment daySchedule = ((AgendaFragment) getParentFragment())
							.getFragmentByIndex(k);
					if (agendaDay.equalsIgnoreCase(daySchedule.getTabData()
							.getDisplayText())) {

						// unFavoriteAgenda looks the tab up again by this selfIndex, which assumes
						// a tab's selfIndex equals its position in the parent.
						daySchedule.unFavoriteAgenda(agenda, daySchedule
								.getTabData().getSelfIndex());
						removeMySchedule(agendaDay, agenda);
						break;
					}
				}
			}
		} else {
			if (agenda.isFavorite()) {
				// Favorites made on a day tab go into My Schedule without a track level, under the
				// day named by this tab.
				addMyScheduleNoTimeSlot(myScheduleDay, parentAgenda, agenda);
			} else {
				removeMySchedule(myScheduleDay, agenda);
			}
		}
	}

}
