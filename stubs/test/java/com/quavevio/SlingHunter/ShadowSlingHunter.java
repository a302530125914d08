/*
 * Stand-in for the game's native library (the Cocos2d-x C++ side, not in this repository): a
 * Robolectric shadow of SlingHunter's three native methods, registered in robolectric.properties.
 * Each logs, under the tag "SlingHunter", the package that it granted.
 */
package com.quavevio.SlingHunter;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(SlingHunter.class)
public class ShadowSlingHunter extends ShadowActivity {

    @Implementation
    protected static void savePackageOne() {
        Log.i("SlingHunter", "savePackageOne");
    }

    @Implementation
    protected static void savePackageTwo() {
        Log.i("SlingHunter", "savePackageTwo");
    }

    @Implementation
    protected static void savePackageThree() {
        Log.i("SlingHunter", "savePackageThree");
    }
}
