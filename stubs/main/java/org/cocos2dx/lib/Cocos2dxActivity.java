/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity, the engine's Java side, which no registry
 * here serves: a plain Activity that keeps itself for getContext(); there is no GL view nor
 * native engine behind it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    /**
     * Does nothing here, unlike Cocos2d-x.
     */
    public void setEnableVirtualButton(boolean value) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
