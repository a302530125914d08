/* Stand-in for the User Messaging Platform's ConsentForm (user-messaging-platform): shown, then dismissed with consent obtained. */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(final Activity activity, final OnConsentFormDismissedListener dismissedListener) {
        Log.i("ConsentForm", "shown");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // No form appears and consent is OBTAINED at once; in UMP, the user chooses.
                new ConsentInformation(activity).setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
                dismissedListener.onConsentFormDismissed(null);
            }
        });
    }
}
