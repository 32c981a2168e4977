/*
 * Checks three of Home's tabs: the speaker pages with their detail screens and links, the floor
 * maps including a cached copy used offline, and the attendee list's sort buttons. A tab is opened
 * by clicking its view in Home's tab bar, and its fragment is found by the tag "home_tab_" plus
 * its index. The page a pager shows is the child fragment whose user-visible hint is set and which
 * has a view. Images are compared by the colour of their top-left pixel, with waitFor idling the
 * main looper until asynchronous loads settle.
 */
package com.melmetra.econference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jsibbold.zoomage.ZoomageView;
import com.melmetra.core.SlidingTabLayout;
import com.melmetra.econference.entities.AttendeeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakersMapsAttendeesTest extends AppTestSupport {

    /**
     * Top-left pixel colour of the "Level 1" map image, as read by colour().
     */
    private static final int LEVEL_1 = 0xFF90A4AE;

    /** Taps tab index of Home's tab bar and returns that tab's fragment. */
    private static Fragment openTab(HomeActivity home, int index) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.home_tab_bar)).getChildAt(0)).getChildAt(index).performClick();
        // The click goes to child index of the bar's first child, the container of tab views. The
        // fragment is then looked up by tag, and the lookup gives null if nothing is attached
        // under that tag.
        return home.getSupportFragmentManager().findFragmentByTag("home_tab_" + index);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The page the tab's pager shows. */
    private static Fragment shown(Fragment tab) {
        // More than one page may be attached at once. The one with the user-visible hint and a
        // built view is taken, and null is returned while there is none yet.
        for (Fragment f : tab.getChildFragmentManager().getFragments())
            if (f.getUserVisibleHint() && f.getView() != null) return f;
        return null;
    }

    /** The view of the page the tab's pager shows. */
    private static View page(Fragment tab) {
        Fragment f = shown(tab);
        return f == null ? null : f.getView();
    }

    /** The colour of the image an ImageView shows (the stand-in's images are one colour each), 0 for none. */
    private static int colour(View image) {
        // A missing drawable, or any drawable that is not a BitmapDrawable, counts as 0. A wait on
        // a colour therefore keeps going until the bitmap has been set.
        Drawable d = ((ImageView) image).getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return b == null ? 0 : b.getPixel(0, 0);
    }

    private static SpeakerDetailActivity openSpeaker(HomeActivity home, RecyclerView list, int row) throws Exception {
        // Robolectric only records the started activity, so the detail screen is built from that
        // intent. The wait for a non-empty name means its data has loaded.
        list.getChildAt(row).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SpeakerDetailActivity.class.getName(), intent.getComponent().getClassName());
        SpeakerDetailActivity detail = Robolectric.buildActivity(SpeakerDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_name).length() > 0);
        return detail;
    }

    private static String browse(Activity detail, int link) {
        // The icon's click must start an ACTION_VIEW intent. Its data string is the address the
        // link opens.
        detail.findViewById(link).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void speakerTabsListRowsAndOpenTheDetailWithItsLinks() throws Exception {
        HomeActivity home = openHome("bob.ray", "Welcome2");
        Fragment tab = openTab(home, 2);
        TabLayout tabs = tab.getView().findViewById(R.id.tab_layout);
        // Both speaker tabs and a shown page must exist before the page is cast to RecyclerView.
        waitFor(() -> tabs.getTabCount() == 2 && page(tab) != null);
        assertEquals("Keynote", tabs.getTabAt(0).getText());
        assertEquals("Panelist", tabs.getTabAt(1).getText());
        RecyclerView keynotes = (RecyclerView) page(tab);
        // One keynote row is expected, and its picture must reach 0xFFF06292, so the image has
        // loaded before the texts are checked.
        waitFor(() -> keynotes.getChildCount() == 1 && colour(keynotes.getChildAt(0).findViewById(R.id.picture)) == 0xFFF06292);
        assertEquals("Maya Chen", text(keynotes.getChildAt(0), R.id.tv_name));
        assertEquals("Zenith Power", text(keynotes.getChildAt(0), R.id.tv_company));

        SpeakerDetailActivity maya = openSpeaker(home, keynotes, 0);
        View shown = maya.getWindow().getDecorView();
        assertEquals("Maya Chen", text(shown, R.id.tv_name));
        assertEquals("Chief Technology Officer", text(shown, R.id.tv_title));
        assertEquals("Zenith Power", text(shown, R.id.tv_company));
        assertEquals("Maya leads grid modernisation at Zenith Power.\nShe has twenty years in transmission planning.",
                text(shown, R.id.tv_bio));
        // The detail screen loads the same picture again, so its colour is waited for separately.
        waitFor(() -> colour(maya.findViewById(R.id.picture)) == 0xFFF06292);
        assertEquals(View.GONE, maya.findViewById(R.id.iv_facebook).getVisibility());
        assertEquals(View.VISIBLE, maya.findViewById(R.id.iv_twitter).getVisibility());
        assertEquals("https://linkedin.example/in/mayachen", browse(maya, R.id.iv_linkedin));

        // The second tab; a link without a scheme opens over http.
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // The new page must differ from the keynote page and hold two rows before it is read.
        waitFor(() -> page(tab) != keynotes && ((ViewGroup) page(tab)).getChildCount() == 2);
        RecyclerView panelists = (RecyclerView) page(tab);
        assertEquals("Omar Haddad", text(panelists.getChildAt(0), R.id.tv_name));
        SpeakerDetailActivity lena = openSpeaker(home, panelists, 1);
        assertEquals(View.GONE, lena.findViewById(R.id.iv_twitter).getVisibility());
        assertEquals("http://www.linkedin.example/in/lenapetrova", browse(lena, R.id.iv_linkedin));
    }

    @Test
    public void mapImageShowsAndShowsAgainOfflineFromTheCache() throws Exception {
        HomeActivity home = openHome("bob.ray", "Welcome2");
        Fragment tab = openTab(home, 3);
        SlidingTabLayout tabs = tab.getView().findViewById(R.id.sliding_tabs);
        // Two map tabs, a shown page and the Level 1 colour together mean the first map has
        // loaded.
        waitFor(() -> tabs.getTabStrip().getChildCount() == 2 && page(tab) != null && colour(page(tab)) == LEVEL_1);
        View first = tabs.getTabStrip().getChildAt(0);
        assertEquals("Conference Center", text(first, R.id.item));
        assertEquals("Level 1", text(first, R.id.tv_item_two));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_item_two).getVisibility());
        assertEquals("Exhibit Hall", text(tabs.getTabStrip().getChildAt(1), R.id.item));
        // The second tab shows no second line, so tv_item_two is hidden there.
        assertEquals(View.GONE, tabs.getTabStrip().getChildAt(1).findViewById(R.id.tv_item_two).getVisibility());
        assertTrue(page(tab) instanceof ZoomageView);

        // The page keeps its fragment while its view is built again; the map loads again.
        Fragment map = shown(tab);
        View before = map.getView();
        // commitNow runs each step at once, so the view is destroyed and built again before the
        // wait. Comparing against the old view makes sure the colour comes from the new one.
        tab.getChildFragmentManager().beginTransaction().detach(map).commitNow();
        tab.getChildFragmentManager().beginTransaction().attach(map).commitNow();
        waitFor(() -> map.getView() != before && colour(map.getView()) == LEVEL_1);

        // Next start without a network: the saved session opens Home offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The new LoginActivity starts Home by itself from the saved session, and a second
        // HomeActivity is built from that intent.
        Intent again = shadowOf(startApp().get()).getNextStartedActivity();
        assertNotNull(again);
        HomeActivity offline = Robolectric.buildActivity(HomeActivity.class, again).setup().get();
        assertTrue(((OATIEventsApp) offline.getApplication()).offlineMode);
        Fragment offlineTab = openTab(offline, 3);
        SlidingTabLayout offlineTabs = offlineTab.getView().findViewById(R.id.sliding_tabs);
        // The offline page is taken as soon as it exists, without waiting for a colour, because
        // the cached bitmap is checked by its width instead.
        waitFor(() -> page(offlineTab) != null);
        assertEquals("Conference Center", text(offlineTabs.getTabStrip().getChildAt(0), R.id.item));
        Bitmap shown = ((BitmapDrawable) ((ImageView) page(offlineTab)).getDrawable()).getBitmap();
        assertEquals(48, shown.getWidth()); // the map image as saved by saveBitmapToCache
    }

    /** The rows as the list draws them (the screen shows only a few). */
    private static List<String> column(ListView list, int id) {
        // getView with a null convertView builds each row afresh from the adapter, so all rows are
        // read, not only those on screen.
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) values.add(text(list.getAdapter().getView(i, null, list), id));
        return values;
    }

    @Test
    public void attendeesSortByNameAndCompanyBothWays() throws Exception {
        HomeActivity home = openHome("bob.ray", "Welcome2");
        View tab = openTab(home, 4).getView();
        ListView list = tab.findViewById(R.id.lv_attendees);
        // Five attendees must be present before any sort button is pressed.
        waitFor(() -> list.getCount() == 5);
        View byName = tab.findViewById(R.id.btn_sort_name), byCompany = tab.findViewById(R.id.btn_sort_company);
        // The first press of a sort button orders ascending and the second reverses it, as the
        // four expected lists show for company and name.
        byCompany.performClick();
        assertEquals(Arrays.asList("Acme Grid", "Cobalt Systems", "Midland Energy", "Northwind Utilities", "Zenith Power"),
                column(list, R.id.tv_company));
        byCompany.performClick();
        assertEquals(Arrays.asList("Zenith Power", "Northwind Utilities", "Midland Energy", "Cobalt Systems", "Acme Grid"),
                column(list, R.id.tv_company));
        byName.performClick();
        assertEquals(Arrays.asList("Ann Lee", "Bob Ray", "Cara Diaz", "Dan Okafor", "Eva Moss"), column(list, R.id.tv_username));
        byName.performClick();
        assertEquals(Arrays.asList("Eva Moss", "Dan Okafor", "Cara Diaz", "Bob Ray", "Ann Lee"), column(list, R.id.tv_username));

        // A row recycled for an attendee without name and company shows neither of the old ones.
        AttendeeEntity nameless = (AttendeeEntity) list.getAdapter().getItem(1);
        nameless.setUserName(null);
        nameless.setCompanyName(null);
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("", text(row, R.id.tv_username));
        assertEquals("", text(row, R.id.tv_company));
    }
}
