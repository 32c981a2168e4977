/*
 * Application object holding a public offline-mode flag and a helper that restarts the home
 * screen.
 */
package com.melmetra.econference;

import android.app.Application;

import com.melmetra.core.EventsCompatActivity;

public class OATIEventsApp extends Application {

    public boolean offlineMode;

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    /**
     * Only a HomeActivity is restarted, by starting its own intent and then finishing it; any
     * other activity passed in is ignored.
     */
    public void reloadApp( final EventsCompatActivity activity) {
        if (activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            startActivity(homeActivity.getIntent());
            homeActivity.finish();
        }
    }
}
