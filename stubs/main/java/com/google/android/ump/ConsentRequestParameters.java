/* Stand-in for the User Messaging Platform's ConsentRequestParameters (user-messaging-platform): a consent update's parameters. */
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        /**
         * The flag is ignored, unlike UMP.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
