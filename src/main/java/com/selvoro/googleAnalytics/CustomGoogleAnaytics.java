/*
 * Sends a Google Analytics screen-view hit for a named screen and marks the activity as started,
 * then later marks it stopped. startAnalytics gets a tracker from getGoogleTracker, sets the
 * screen name and sends the hit, and stopAnalytics closes the start it opened.
 */
package com.selvoro.googleAnalytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.selvoro.KaufApp;

public class CustomGoogleAnaytics {

    public void startAnalytics(Context context, String strScreen) {

        // Chinese-language sessions are reported under a separate "_CN" screen name.
        if (KaufApp.getLang().equalsIgnoreCase("zh")) {

            Tracker tracker = getGoogleTracker(context);
            // A screen named "Cart" is sent as "Cart_CN".
            tracker.setScreenName(strScreen.concat("_CN"));
            tracker.send(new HitBuilders.AppViewBuilder().build());
            // The context must be an Activity, or this cast throws ClassCastException.
            GoogleAnalytics.getInstance(context).reportActivityStart((Activity) context);

        } else {

            Tracker tracker = getGoogleTracker(context);
            tracker.setScreenName(strScreen);
            tracker.send(new HitBuilders.AppViewBuilder().build());
            GoogleAnalytics.getInstance(context).reportActivityStart((Activity) context);


        }

    }

    /**
     * Each call builds a new tracker with verbose logging and advertising-ID collection enabled.
     */
    synchronized Tracker getGoogleTracker(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        Tracker tracker = analytics.
                newTracker("UA-00000000-0");
        tracker.enableAdvertisingIdCollection(true);
        return tracker;
    }

    /**
     * Pairs with the reportActivityStart call in startAnalytics for the same activity.
     */
    public void stopAnalytics(Context contex, Activity activity) {
        GoogleAnalytics.getInstance(contex).reportActivityStop(activity);
    }


}
