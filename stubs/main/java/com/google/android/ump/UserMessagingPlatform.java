/* Stand-in for the User Messaging Platform's UserMessagingPlatform (user-messaging-platform): consent information and a form, loaded on the main looper. */
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Unlike the real platform, which reports load errors to failureListener, this stub ignores it
     * and always posts success.
     */
    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener successListener,
            OnConsentFormLoadFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                successListener.onConsentFormLoadSuccess(new ConsentForm());
            }
        });
    }
}
