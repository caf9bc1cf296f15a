// Stand-in for the MyTracker analytics SDK (not served by a public registry).
// Events are written to the log instead of being sent.
package com.my.tracker;

import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.Map;

public final class MyTracker {
    private static final String TAG = "MyTracker";
    private static String trackerId;

    private MyTracker() {
    }

    public static void initTracker(String sdkKey, Application application) {
        trackerId = sdkKey;
    }

    public static void trackEvent(String name) {
        Log.i(TAG, name);
    }

    public static void trackEvent(String name, Map<String, String> params) {
        Log.i(TAG, name + " " + params);
    }

    public static void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Log.i(TAG, "purchases updated: " + responseCode + ", " + (purchases == null ? 0 : purchases.size()));
    }
}
