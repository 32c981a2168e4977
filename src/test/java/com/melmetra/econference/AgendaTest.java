/*
 * Robolectric tests for the agenda: starring sessions from day tabs into My Schedule, the session
 * detail screen with check-in, follow-up, calendar export and a jump to maps, falling back to the
 * cache when offline, error toasts when the server can't be reached, and the expandable row
 * adapter. The helpers share home, agenda and detailIntent. openAgenda sets the first two and
 * openDetail sets the third, so openAgenda must run before list, row, sessions or openDetail. Tab
 * 0 is My Schedule and tab 1 is Monday, as the first test asserts.
 */
package com.melmetra.econference;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melmetra.core.RestAsyncTask;
import com.melmetra.econference.entities.AgendaEntity;
import com.melmetra.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest extends AppTestSupport {

    /**
     * The first two sessions of Monday's first group, used to check what reaches My Schedule.
     */
    private static final String KEYNOTE = "Opening Keynote: The Next Grid", OUTAGE = "Outage Coordination in Practice";
    private HomeActivity home;
    private AgendaFragment agenda;
    /**
     * Intent of the last detail screen opened, kept so a test can rebuild that screen or hand its
     * result back to home.
     */
    private Intent detailIntent;

    /** Opens the Agenda tab of a Home screen and waits for its day pages. */
    private void openAgenda(HomeActivity h) throws Exception {
        home = h;
        ((TabLayout) home.findViewById(R.id.home_tab_bar)).getTabAt(1).select();
        // The agenda fragment is looked up by the tag home_tab_1, the tag of the second home tab.
        agenda = (AgendaFragment) home.getSupportFragmentManager().findFragmentByTag("home_tab_1");
        // Waits until the tab list exists and the page at index 2 has built its view; the tests
        // use indices 0 to 2.
        waitFor(() -> agenda.getAgendaTabs() != null && agenda.getFragmentByIndex(2) != null
                && agenda.getFragmentByIndex(2).getView() != null);
    }

    /**
     * Each day page's root view is the ExpandableListView itself.
     */
    private ExpandableListView list(int tab) {
        return (ExpandableListView) agenda.getFragmentByIndex(tab).getView();
    }

    /** The row the list shows for child c of group g on a tab. */
    private View row(int tab, int g, int c) {
        ExpandableListView list = list(tab);
        // Asks the adapter for a new child view rather than one attached to the list, so a click
        // on it runs the adapter's own listeners.
        return list.getExpandableListAdapter().getChildView(g, c, false, null, list);
    }

    /**
     * Flattens every group's children into their display titles, in order; for example, after both
     * Monday sessions are starred, tab 0 gives [KEYNOTE, OUTAGE].
     */
    private List<String> sessions(int tab) {
        ExpandableListAdapter a = list(tab).getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                titles.add(((AgendaEntity) a.getChild(g, c)).getDisplayText());
        return titles;
    }

    private void tapStar(int tab, int g, int c) {
        row(tab, g, c).findViewById(R.id.favoriteIv).performClick();
    }

    /** Taps a Monday session and opens the AgendaDetailActivity it starts. */
    private AgendaDetailActivity openDetail(int g, int c) throws Exception {
        row(1, g, c).performClick();
        // Monday rows start the detail screen for a result, which home can later receive.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        detailIntent = started.intent;
        AgendaDetailActivity detail = Robolectric.buildActivity(AgendaDetailActivity.class, detailIntent).setup().get();
        // The room text filling in shows that the detail request has returned.
        waitFor(() -> ((TextView) detail.findViewById(R.id.roomTv)).getText().length() > 0);
        return detail;
    }

    private HomeActivity restart() {
        // Builds a new login screen and then the home screen from the intent it starts, without
        // signing in again.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(startApp().get()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void favouritesFollowMySchedule() throws Exception {
        openAgenda(openHome("bob.ray", "Welcome2"));
        assertEquals("My Schedule", agenda.getAgendaTabs().get(0).getDisplayText());
        assertEquals("Monday", agenda.getAgendaTabs().get(1).getDisplayText());
        // Starring a Monday row must add that session to My Schedule without a reload.
        tapStar(1, 0, 0);
        waitFor(() -> sessions(0).contains(KEYNOTE));
        tapStar(1, 0, 1);
        waitFor(() -> sessions(0).contains(OUTAGE));

        // After a restart, the favourites come back in the same order.
        openAgenda(restart());
        assertEquals(List.of(KEYNOTE, OUTAGE), sessions(0));
        tapStar(1, 0, 1);
        waitFor(() -> !sessions(0).contains(OUTAGE));
        assertEquals(List.of(KEYNOTE), sessions(0));
    }

    @Test
    public void aFavouriteOnADayNamedByItsDateJoinsMySchedule() throws Exception {
        openAgenda(openHome("bob.ray", "Welcome2"));
        // Checks that a favourite still reaches My Schedule when the day tab's text is a date
        // rather than a weekday.
        agenda.getFragmentByIndex(2).getTabData().setDisplayText("12 May"); // the day tab as a server names it by date
        tapStar(2, 0, 0);
        waitFor(() -> sessions(0).contains("Panel: Storage on the Grid"));
    }

    @Test
    public void refusedFavouriteIsReverted() throws Exception {
        openAgenda(openHome("bob.ray", "Welcome2"));
        AgendaEntity session = (AgendaEntity) list(1).getExpandableListAdapter().getChild(0, 0);
        session.setId(9999); // a session the server no longer knows: it answers ResultCode 1
        tapStar(1, 0, 0);
        // The refusal is reported by a toast that names the id.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("9999"));
        // The star is rolled back and My Schedule stays empty.
        assertFalse(session.isFavorite());
        assertTrue(sessions(0).isEmpty());
    }

    @Test
    public void checkInAndFollowUpAreRecorded() throws Exception {
        openAgenda(openHome("bob.ray", "Welcome2"));
        AgendaDetailActivity detail = openDetail(0, 0);
        assertEquals(KEYNOTE, ((TextView) detail.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("Main Hall", ((TextView) detail.findViewById(R.id.roomTv)).getText().toString());
        assertEquals("09:00 AM-10:00 AM", ((TextView) detail.findViewById(R.id.timeTv)).getText().toString());
        // Tapping the speakers area starts SpeakerDetailActivity.
        detail.findViewById(R.id.ll_speakers_view).performClick();
        assertEquals(SpeakerDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        TextView checkIn = detail.findViewById(R.id.tv_checkin);
        checkIn.performClick();
        waitFor(() -> checkIn.getText().toString().equals("Checked in"));

        detail.findViewById(R.id.tvFollowUp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing the during-conference option sends the follow-up, and the label then shows the
        // confirmation.
        dialog.findViewById(R.id.duringConfTV).performClick();
        TextView followUp = detail.findViewById(R.id.tvFollowUp);
        waitFor(() -> followUp.getText().toString().equals("Someone will contact you soon"));

        // A new detail screen built from the same intent must show the follow-up as already
        // recorded, so it was stored and not only displayed.
        AgendaDetailActivity again = Robolectric.buildActivity(AgendaDetailActivity.class, detailIntent).setup().get();
        waitFor(() -> ((TextView) again.findViewById(R.id.tvFollowUp)).getText().toString().equals("Someone will contact you soon"));
    }

    @Test
    public void tappingTheTimeAddsACalendarEvent() throws Exception {
        openAgenda(openHome("bob.ray", "Welcome2"));
        AgendaDetailActivity detail = openDetail(0, 0);
        detail.findViewById(R.id.timeLL).performClick();
        // Confirming the prompt makes the screen request WRITE_CALENDAR; the test then grants it
        // and delivers the result by hand.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(detail).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        detail.onRequestPermissionsResult(AgendaDetailActivity.MY_PERMISSIONS_REQUEST_CALENDAR,
                new String[]{Manifest.permission.WRITE_CALENDAR}, new int[]{PackageManager.PERMISSION_GRANTED});
        try (Cursor events = detail.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null)) {
            assertTrue(events.moveToFirst());
            assertEquals(KEYNOTE, events.getString(events.getColumnIndex("title")));
            assertEquals("Main Hall", events.getString(events.getColumnIndex("eventLocation")));
        }
        try (Cursor reminders = detail.getContentResolver().query(Uri.parse("content://com.android.calendar/reminders"), null, null, null, null)) {
            assertTrue(reminders.moveToFirst());
            // The reminder points at event id 1, the first row in the otherwise empty calendar
            // provider.
            assertEquals(1, reminders.getLong(reminders.getColumnIndex("event_id")));
        }
    }

    @Test
    public void tappingTheRoomShowsMaps() throws Exception {
        openAgenda(openHome("bob.ray", "Welcome2"));
        AgendaDetailActivity detail = openDetail(0, 0);
        // Tapping the room finishes the detail screen with a result.
        detail.findViewById(R.id.roomLL).performClick();
        assertTrue(detail.isFinishing());
        // Handing that result to home switches it to tab 3, in both home's own state and the tab
        // bar.
        shadowOf(home).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(3, home.getCurrentTab());
        assertEquals(3, ((TabLayout) home.findViewById(R.id.home_tab_bar)).getSelectedTabPosition());
    }

    @Test
    public void upHandsTheChangedFavouriteBack() throws Exception {
        openAgenda(openHome("bob.ray", "Welcome2"));
        AgendaDetailActivity detail = openDetail(0, 1);
        // Toggling the favourite on the detail screen and pressing Up returns RESULT_OK with the
        // change, which home applies to My Schedule.
        detail.findViewById(R.id.favoriteCb).performClick();
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(home).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitFor(() -> sessions(0).contains(OUTAGE));
    }

    @Test
    public void offlineShowsTheCachedAgenda() throws Exception {
        openAgenda(openHome("bob.ray", "Welcome2"));
        StandInServer.reset(); // the server forgets the session, so a refresh is refused
        agenda.loadFragmentData(true);
        SwipeRefreshLayout swipe = agenda.getView().findViewById(R.id.swipe_view);
        waitFor(() -> !swipe.isRefreshing());
        // With no active network, the restart runs offline: the app sets offlineMode, and Monday
        // shows the four sessions cached by the earlier load.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openAgenda(restart());
        assertTrue(((OATIEventsApp) home.getApplication()).offlineMode);
        assertEquals(List.of(KEYNOTE, OUTAGE, "Day-Ahead Market Trends", "Networking Lunch"), sessions(1));
    }

    @Test
    public void anUnreachableServerIsReported() throws Exception {
        openAgenda(openHome("bob.ray", "Welcome2"));
        AgendaDetailActivity detail = openDetail(0, 0);
        // With requests aimed where nothing answers, each screen must report its own failure
        // toast.
        RestAsyncTask.setUrl("https://api.example:1/mobile/"); // nothing listens there
        detail.findViewById(R.id.tv_checkin).performClick();
        waitFor(() -> "Request Failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Robolectric.buildActivity(AgendaDetailActivity.class, detailIntent).setup();
        waitFor(() -> "Failed to load Agenda Detail page".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        agenda.loadFragmentData(true);
        waitFor(() -> "Failed to load agenda summary".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void agendaRowsToggleOnTapAndKeepTheirStateWhenRebound() {
        // Builds the entities directly: a track holding one leaf session, and a lunch row with no
        // children.
        AgendaEntity session = new AgendaEntity(), track = new AgendaEntity(), lunch = new AgendaEntity();
        session.setDisplayText(KEYNOTE);
        session.setLeaf(true);
        track.setDisplayText("Grid Operations");
        track.setChildren(new ArrayList<>(List.of(session)));
        lunch.setDisplayText("Networking Lunch");
        AgendaRecyclerViewAdapter adapter = new AgendaRecyclerViewAdapter(List.of(track, lunch), null, null);
        AgendaRecyclerViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        // A collapsed track starts with its sub-content hidden.
        assertEquals(View.GONE, holder.mSubContentView.getVisibility());
        // A click sets the entity's expanded flag and adds one child view per child, here one.
        holder.mContentView.performClick();
        assertTrue(track.isExpanded());
        assertEquals(View.VISIBLE, holder.mSubContentView.getVisibility());
        assertEquals(1, holder.mSubContentView.getChildCount());

        // Rebinding must follow the entity's flag rather than reset it.
        adapter.onBindViewHolder(holder, 0); // bound again while expanded
        assertTrue(track.isExpanded());
        assertEquals(View.VISIBLE, holder.mSubContentView.getVisibility());

        // The recycled holder must hide the sub-content left over from the previous row.
        adapter.onBindViewHolder(holder, 1); // recycled for a row without children
        assertEquals(View.GONE, holder.mSubContentView.getVisibility());
    }
}
