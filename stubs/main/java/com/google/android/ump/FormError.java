/* Stand-in for the User Messaging Platform's FormError (user-messaging-platform): why a form or an update failed. */
package com.google.android.ump;

public class FormError {
}
