/*
 * Hosts five tabs whose labels and icons come from the first five MenuEntity items in the
 * launching intent; the SessionInfo comes from the same intent. showTab hides the other tab
 * fragments, adds the chosen one under a per-index tag the first time or shows it afterwards,
 * commits at once and asks it to load once. Home data comes from api/Home when online, and each
 * reply is cached in an ORMLite table by slot; offline it comes from that cache. Up and back first
 * close Settings or Admin panels inside the Home tab. The database helper is taken in onCreate and
 * released in onDestroy.
 */
package com.melmetra.econference;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.SelectArg;
import com.melmetra.core.BaseFragment;
import com.melmetra.core.DatabaseHelper;
import com.melmetra.core.EventsCompatActivity;
import com.melmetra.core.FrameworkUtil;
import com.melmetra.core.ResponseObject;
import com.melmetra.core.RestAsyncTask;
import com.melmetra.core.ServiceResponseListener;
import com.melmetra.econference.entities.JsonStringEntity;
import com.melmetra.econference.entities.MenuEntity;
import com.melmetra.econference.entities.SessionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab host: 0 Home, 1 Agenda, 2 Speakers, 3 Maps, 4 Attendees, named after the first five menu
 * entries. Each tab's fragment is added on first use and then shown or hidden.
 */
public class HomeActivity extends EventsCompatActivity implements HomeFragment.OnFragmentInteractionListener,
        MoreFragment.OnListFragmentInteractionListener, AgendaFragment.OnFragmentInteractionListener,
        SpeakersFragment.OnFragmentInteractionListener, MapsFragment.OnFragmentInteractionListener,
        ServiceResponseListener {

    /**
     * Tag of each tab fragment; for example, index 2 is tagged "home_tab_2", which is how showTab
     * and getTabFragment find an existing fragment.
     */
    private static final String TAB_TAG = "home_tab_";
    private SessionInfo sessionInfo;
    private List<MenuEntity> menus;
    private TabLayout tabBar;
    private DatabaseHelper dbHelper;
    /**
     * Index last passed to showTab; closeSettings acts only while it is 0.
     */
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        sessionInfo = (SessionInfo) getIntent().getSerializableExtra(SessionInfo.class.getName());
        // The key is the two class names joined. The list needs at least five entries, because the
        // loop below and setTitle read indices 0 to 4.
        menus = (ArrayList<MenuEntity>) getIntent().getSerializableExtra(MenuEntity.class.getName() + List.class.getName());

        tabBar = (TabLayout) findViewById(R.id.home_tab_bar);
        // Tab position equals menu index, so showTab, setTitle and setActiveMenu all share one
        // index.
        for (int i = 0; i < 5; i++) {
            tabBar.addTab(tabBar.newTab().setText(menus.get(i).getMenuName()).setIcon(menus.get(i).getImageId()));
        }
        // Registered after the tabs are added, so the automatic selection of the first added tab
        // calls nothing; the explicit showTab(0) below opens Home.
        tabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showTab(0);
    }

    private BaseFragment getTabFragment(int index) {
        // Null until that tab has been shown once.
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(TAB_TAG + index);
    }

    private void showTab(int index) {
        currentTab = index;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Hiding every other tab before showing or adding the chosen one leaves exactly that
        // fragment visible after the commit.
        for (int i = 0; i < 5; i++) {
            Fragment other = fm.findFragmentByTag(TAB_TAG + i);
            if (i != index && other != null) {
                ft.hide(other);
            }
        }
        BaseFragment fragment = getTabFragment(index);
        if (fragment == null) {
            // Any index outside 1 to 4, including 0, creates Home.
            switch (index) {
                case 1: fragment = AgendaFragment.newInstance(sessionInfo); break;
                case 2: fragment = SpeakersFragment.newInstance(sessionInfo); break;
                case 3: fragment = MapsFragment.newInstance(sessionInfo, null); break;
                case 4: fragment = AttendeesFragment.newInstance(sessionInfo); break;
                default: fragment = HomeFragment.newInstance(sessionInfo);
            }
            ft.add(R.id.home_tab_container, fragment, TAB_TAG + index);
        } else {
            ft.show(fragment);
        }
        // Applied synchronously, so the lookups by tag here and in setActiveMenu find the new
        // fragment straight away.
        ft.commitNow();

        // For example, index 2 takes its title from menus.get(2) and hides Up; Home's first
        // showing has no view yet and is skipped.
        if (index != 0) {
            setTitle(menus.get(index).getMenuName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else if (fragment.getView() != null) {
            // Home restores its own title and Up button (Home, Settings or Admin).
            ((HomeFragment) fragment).onTabResume();
        }
        // Home loads itself when its view is created; the other tabs load the first time they show.
        if (!fragment.isDataLoaded()) {
            // False means not forced; each fragment tracks whether it has loaded.
            fragment.loadFragmentData(false);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Switches to tab index. For the Agenda, a link naming My Schedule opens that tab, any other
     * link the first one.
     */
    public void setActiveMenu(int index, String link) {
        // Selecting the tab runs showTab through the listener and commits at once, so the Agenda
        // fragment exists in the lines below. An already selected tab only gets onTabReselected,
        // but its fragment already exists.
        tabBar.getTabAt(index).select();
        if (index == 1) {
            AgendaFragment agenda = (AgendaFragment) getTabFragment(1);
            // Spaces are removed and case is ignored, so "My Schedule" and "MYSCHEDULE" both
            // match, while "My-Schedule" does not.
            if (link != null && link.replace(" ", "").equalsIgnoreCase("MySchedule")) {
                agenda.selectMySchedule();
            } else {
                agenda.selectFirst();
            }
        }
    }

    @Override
    public void loadHomeData(boolean bForceLoad) {
        OATIEventsApp app = (OATIEventsApp) getApplication();
        // While offline, a forced load goes straight to the cache without checking the network.
        if (app.offlineMode) {
            // A refresh while offline checks the network again; once it is back the app restarts online.
            if (!bForceLoad && FrameworkUtil.isInternetConnected(this)) {
                getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.reloadApp(this);
                return;
            }
            ((HomeFragment) getTabFragment(0)).onLoadHomeData(getJsonObjectFromCache(JsonStringEntity.HOME));
            return;
        }
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("eventid", sessionInfo.getEventId()));
        params.add(new BasicNameValuePair("client_id", "1"));
        // The reply returns to onNetworkResponse below, which handles only the Home call.
        new RestAsyncTask(this, sessionInfo.getAccessToken(), params, "api/Home", this, "api/Home").execute();
    }

    @Override
    public void onNetworkResponse(Object response, String serviceMethodName) {
        // Only non-null replies are cached, so a failed request keeps the last good copy for
        // offline use; null is still passed to Home.
        JSONObject json = response == null ? null : (JSONObject) ((ResponseObject) response).getObject();
        if (json != null) {
            saveJsonStrToCache(json.toString(), JsonStringEntity.HOME);
        }
        HomeFragment home = (HomeFragment) getTabFragment(0);
        // If Home has no view, the reply is dropped, although it was already cached above.
        if (home != null && home.getView() != null) {
            home.onLoadHomeData(json);
        }
    }

    @Override
    public void onParserResponse(Object object) {
    }

    @Override
    public void onSettingsSelected() {
        // The Up button shown here is what lets onOptionsItemSelected close Settings again.
        setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Closes the innermost of Admin and Settings on the Home tab; false when neither is open.
     */
    private boolean closeSettings() {
        HomeFragment home = (HomeFragment) getTabFragment(0);
        // Acts only on the Home tab, and only while its settings container is visible.
        if (currentTab != 0 || home == null || home.getView() == null
                || home.getView().findViewById(R.id.fl_more_container).getVisibility() != View.VISIBLE) {
            return false;
        }
        MoreFragment more = (MoreFragment) home.getChildFragmentManager().findFragmentByTag(MoreFragment.class.getName());
        // Admin opens inside More, so it is closed first and More on a later press.
        if (more != null && more.isChildFrameVisible()) {
            more.removeChildFragment();
        } else {
            home.removeChildFragment();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is always consumed, even when nothing was open.
            closeSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only when no panel was closed.
        if (!closeSettings()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of fragments' requests (AgendaDetailActivity's 300) reach the fragment through super.
        super.onActivityResult(requestCode, resultCode, data);
        // 32: the room of a session was tapped in AgendaDetailActivity.
        if (resultCode == 32) {
            // Index 3 is the Maps tab.
            setActiveMenu(3, null);
        }
    }

    private JsonStringEntity findCache(int slot) throws SQLException {
        // SelectArg binds slot as a query parameter; the first matching row is returned, or null.
        return dbHelper.getJsonStringDao().queryBuilder().where().eq("displayId", new SelectArg(slot)).queryForFirst();
    }

    /**
     * The JSON last saved in slot (a JsonStringEntity displayId), or null.
     */
    public JSONObject getJsonObjectFromCache(int slot) {
        try {
            JsonStringEntity entity = findCache(slot);
            // Unparseable stored text returns null, the same as a missing row.
            return entity == null ? null : new JSONObject(entity.getJsonString());
        } catch (SQLException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps json as the one row of slot, replacing what was there.
     */
    public void saveJsonStrToCache(String json, int slot) {
        try {
            // Reusing the found row keeps one row per slot; createOrUpdate then updates it, or
            // inserts a new entity.
            JsonStringEntity entity = findCache(slot);
            if (entity == null) {
                entity = new JsonStringEntity();
                entity.setDisplayId(slot);
            }
            entity.setJsonString(json);
            dbHelper.getJsonStringDao().createOrUpdate(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private File getImageFile(int id) {
        // For example, id 7 maps to map_7.png in the app's internal files directory.
        return new File(getFilesDir(), "map_" + id + ".png");
    }

    /**
     * Saves a map image for offline use; may run off the UI thread.
     */
    public void saveBitmapToCache(int id, byte[] bytes) {
        try {
            // Opening the stream replaces any earlier image under the same id.
            FileOutputStream out = new FileOutputStream(getImageFile(id));
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The map image saved under id, or null.
     */
    public Drawable getImageContent(int id) {
        // Drawable.createFromPath returns null when the file is missing or cannot be decoded.
        return Drawable.createFromPath(getImageFile(id).getPath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with getHelper in onCreate.
        OpenHelperManager.releaseHelper();
    }
}
