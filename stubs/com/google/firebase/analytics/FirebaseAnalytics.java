// Stand-in for Firebase Analytics (an outside analytics service that no registry serves here): it keeps
// whether collection is on and the user id, and sends nothing anywhere.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Memory only; Firebase keeps it across app restarts.
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        userId = id;
    }
}
