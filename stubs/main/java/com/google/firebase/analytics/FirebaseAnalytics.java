/* Stand-in for Firebase Analytics (firebase-analytics), as there is no analytics service here: nothing is sent. */
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    /**
     * Fresh instance, unlike Firebase.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }
}
