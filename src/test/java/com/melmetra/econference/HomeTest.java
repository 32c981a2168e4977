/*
 * Drives the signed-in Home screen under Robolectric. Each test signs in through openHome, then
 * works the tile grid, the tab bar, the toolbar's settings menu and the admin list by clicking
 * views it finds by id or by their shown text. Clicks often lead to asynchronous loads, so every
 * check after a click goes through waitFor, which idles the main looper until its condition holds,
 * rather than assuming a fixed order. requestFollowUp records a follow-up through the agenda
 * screens so that the admin list has a row to show.
 */
package com.melmetra.econference;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetra.core.RestAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /** The home_row_cell views of the tile grid, in order. */
    private static List<View> tiles(HomeActivity home) {
        // Child 0 of the grid is left out. Every later child is treated as a row whose own
        // children are tiles, so the list runs row by row and, within a row, in child order.
        List<View> cells = new ArrayList<>();
        ViewGroup grid = home.findViewById(R.id.verticalLayout);
        for (int i = 1; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) cells.add(row.getChildAt(j));
        }
        return cells;
    }

    private static String title(View tile) {
        return ((TextView) tile.findViewById(R.id.homeCellText)).getText().toString();
    }

    /**
     * Both parts must hold. A tile whose drawable is still an AnimationDrawable counts as not
     * loaded, even if a background has already been set.
     */
    private static boolean imageLoaded(View tile) {
        ImageView image = tile.findViewById(R.id.homeCellImage);
        return !(image.getDrawable() instanceof AnimationDrawable) && image.getBackground() != null;
    }

    private static View shown(View root, String text) {
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches text that contains the string,
        // ignoring case. The first match in traversal order is returned, or null when nothing
        // shows it; the waitFor conditions test for that null.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The Agenda tile, a session, its follow-up asked for "during the conference". */
    private static void requestFollowUp(HomeActivity home, String session) throws Exception {
        // All five tiles must be present before the Agenda tile (index 0) is tapped, so Home has
        // finished building its grid.
        waitFor(() -> tiles(home).size() == 5);
        tiles(home).get(0).performClick();
        View root = home.getWindow().getDecorView();
        // The agenda list loads asynchronously. The "Grid Operations" text is then used as an
        // anchor to reach the ExpandableListView that holds it, climbing through whatever layout
        // nests the text view.
        waitFor(() -> shown(root, "Grid Operations") != null);
        View group = shown(root, "Grid Operations");
        while (!(group.getParent() instanceof ExpandableListView)) group = (View) group.getParent();
        ExpandableListView list = (ExpandableListView) group.getParent();
        // Group 0 is expanded on the expectation that "Grid Operations" is the first group.
        // Session rows are only found after expansion.
        list.expandGroup(0);
        waitFor(() -> shown(list, session) != null);
        // The loop after this climbs to the list's direct child, so the click goes to the row
        // itself and not to the inner text view.
        View row = shown(list, session);
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
        // Robolectric only records the activity that the row click starts for a result, so the
        // detail screen is built by hand from that recorded intent.
        AgendaDetailActivity detail = Robolectric.buildActivity(AgendaDetailActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        TextView followUp = detail.findViewById(R.id.tvFollowUp);
        // The follow-up link becomes visible only after the session detail has loaded.
        waitFor(() -> followUp.getVisibility() == View.VISIBLE);
        followUp.performClick();
        // Choosing "during the conference" in the latest dialog sends the request. The link's text
        // changing to the confirmation is the sign that the reply has come back.
        ShadowDialog.getLatestDialog().findViewById(R.id.duringConfTV).performClick();
        waitFor(() -> followUp.getText().toString().equals("Someone will contact you soon"));
        detail.finish();
    }

    @Test
    public void tilesShowWithImagesAndATileSwitchesTheTab() throws Exception {
        // bob.ray is an attendee account. The wait needs both the tile count and every tile's
        // image to have loaded, so the title checks never see a half-built grid.
        HomeActivity home = openHome("bob.ray", "Welcome2");
        waitFor(() -> tiles(home).size() == 5 && tiles(home).stream().allMatch(HomeTest::imageLoaded));
        assertEquals("Agenda", title(tiles(home).get(0)));
        assertEquals("Website", title(tiles(home).get(4)));
        assertEquals("Home", home.getTitle().toString());

        // Tile 2 (Maps) selects tab index 3, so a tile's position and its tab's index differ.
        tiles(home).get(2).performClick();
        waitFor(() -> home.getCurrentTab() == 3);
        assertEquals("Maps", home.getTitle().toString());
    }

    private static View openSettings(HomeActivity home) throws Exception {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The options item exists only once Home has inflated the toolbar menu. It is waited for
        // before performIdentifierAction, which would otherwise find nothing to run.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_options) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_options, 0);
        View root = home.getWindow().getDecorView();
        // Settings counts as open once a "Logout" text is found anywhere in the window. The decor
        // view is returned so that callers can search the whole screen.
        waitFor(() -> shown(root, "Logout") != null);
        return root;
    }

    @Test
    public void adminSeesARecordedFollowUpAndUpClosesAdminThenSettings() throws Exception {
        // ann.lee is the admin account. A follow-up is recorded first, so the admin summary has an
        // "Opening Keynote" row to open.
        HomeActivity home = openHome("ann.lee", "Welcome1");
        requestFollowUp(home, "Opening Keynote");
        ((TabLayout) home.findViewById(R.id.home_tab_bar)).getTabAt(0).select();
        View root = openSettings(home);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertEquals("Settings", home.getTitle().toString());
        // While Settings shows, the options item is hidden. The last wait in this test checks that
        // it shows again back on Home.
        assertFalse(toolbar.getMenu().findItem(R.id.action_options).isVisible());

        shown(root, "Admin").performClick();
        waitFor(() -> shown(root, "Opening Keynote") != null);
        assertEquals("Admin", home.getTitle().toString());
        // The click goes to the text view's parent, the row the adapter lays out. This expands it
        // to show who asked and the timing they chose.
        View row = shown(root, "Opening Keynote");
        ((View) row.getParent()).performClick();
        waitFor(() -> shown(root, "Ann Lee") != null);
        assertNotNull(shown(root, "During the conference"));
        // A holder left expanded and reused for the next session shows that one collapsed.
        RecyclerView list = (RecyclerView) row.getParent().getParent();
        MyItemRecyclerViewAdapter adapter = (MyItemRecyclerViewAdapter) list.getAdapter();
        // The holder is created and bound by hand, outside the RecyclerView's own recycling. It is
        // bound to position 0, expanded by a click, then bound to position 1.
        MyItemRecyclerViewAdapter.ViewHolder reused = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(reused, 0);
        reused.itemView.performClick();
        adapter.bindViewHolder(reused, 1);
        // After rebinding, the sub-content must be gone and llList must have no children. Leftover
        // child rows would show the previous session's requesters.
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.subContentLayout).getVisibility());
        assertEquals(0, ((ViewGroup) reused.itemView.findViewById(R.id.llList)).getChildCount());

        // Up in the toolbar takes Admin back to Settings, and Back then takes Settings back to
        // Home, so each step unwinds one level.
        shadowOf(home).clickMenuItem(android.R.id.home);
        waitFor(() -> shown(root, "Opening Keynote") == null);
        assertEquals("Settings", home.getTitle().toString());
        home.onBackPressed();
        waitFor(() -> shown(root, "Logout") == null);
        assertEquals("Home", home.getTitle().toString());
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_options).isVisible());
    }

    @Test
    public void anAttendeeSeesNoAdminAndLogoutAsksForCredentialsAgain() throws Exception {
        HomeActivity home = openHome("bob.ray", "Welcome2");
        View root = openSettings(home);
        assertNull(shown(root, "Admin"));
        // "sp-login-data" is the preferences file that holds the session token. Logout must empty
        // all of it, not just the token.
        SharedPreferences saved = home.getSharedPreferences("sp-login-data", 0);
        assertNotNull(saved.getString("session-token", null));

        shown(root, "Logout").performClick();
        assertTrue(saved.getAll().isEmpty());
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A fresh start after logout must start nothing on its own and must show the login form.
        LoginActivity login = startApp().get();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
    }

    private static MoreFragment settings(HomeActivity home) {
        // Looks for the HomeFragment among Home's fragments and the MoreFragment its child manager
        // holds under the class-name tag. Returns null if no HomeFragment is attached.
        for (android.support.v4.app.Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment)
                return (MoreFragment) tab.getChildFragmentManager().findFragmentByTag(MoreFragment.class.getName());
        }
        return null;
    }

    @Test
    public void upTakesAwayAChildOpenedInSettings() throws Exception {
        HomeActivity home = openHome("bob.ray", "Welcome2");
        openSettings(home);
        // An empty child is pushed straight onto Settings rather than opened from a row. Up must
        // then remove only that child and leave Settings showing.
        MoreFragment child = MoreFragment.newInstance(new ArrayList<>(), null);
        settings(home).pushChildFragment(child);
        waitFor(child::isAdded);

        shadowOf(home).clickMenuItem(android.R.id.home);
        waitFor(() -> !child.isAdded());
        assertEquals("Settings", home.getTitle().toString());
    }

    @Test
    public void adminSaysSoWhenTheServerCannotBeReached() throws Exception {
        // ann.lee is the admin, so "Admin" is offered.
        HomeActivity home = openHome("ann.lee", "Welcome1");
        // Waiting for the tiles lets Home's own first requests finish before the base URL is
        // changed. Only the Admin request then meets the unreachable address.
        waitFor(() -> tiles(home).size() == 5);
        View root = openSettings(home);
        // Port 1 on the loopback address, so the Admin request cannot reach the server.
        RestAsyncTask.setUrl("https://127.0.0.1:1/");
        try {
            shown(root, "Admin").performClick();
            waitFor(() -> "Failed to load admin summary".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // setUrl is a static setter. The finally block puts the base URL back even when the
            // wait fails, so the change does not carry into later code.
            RestAsyncTask.setUrl("https://api.example/mobile/");
        }
    }
}
