/*
 * Static helpers the game calls for platform actions: looking up a string resource by name with an
 * English fallback, sharing a store link through a chooser, and opening a Facebook page or the
 * Play Store listing. Each one reads the context from Cocos2dxActivity.getContext(), so the game
 * activity must exist before any of them runs. openFacebook and rateGame follow the same steps:
 * ask PackageManager which activities can handle a VIEW intent, then launch it only when one
 * specific package is among them.
 */
package com.quavevio.SlingHunter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Extra{


    /**
     * Looks up a string resource whose name is built from a key and a language suffix, for example
     * "msg_de". If that resource is missing, it maps the key to the English resource. When no key
     * word matches, it returns null.
     */
    public static String getLocalizedString(String name) {

        String packageName = Cocos2dxActivity.getContext().getPackageName();

        String setString = null;
        // getIdentifier returns 0 when no string resource has this name, and the fallback branch
        // below depends on that.
        int resourceId = Cocos2dxActivity.getContext().getResources().getIdentifier(name, "string", packageName);
        if (resourceId != 0){
            setString = Cocos2dxActivity.getContext().getString(resourceId);
        } else {
            // Fall back to the English strings
            if (name.contains("msg")) {
                resourceId = Cocos2dxActivity.getContext().getResources().getIdentifier("msg_en", "string", packageName);
                setString = Cocos2dxActivity.getContext().getString(resourceId);
            }   if (name.contains("rate")) {
                resourceId = Cocos2dxActivity.getContext().getResources().getIdentifier("rate_en", "string", packageName);
                setString = Cocos2dxActivity.getContext().getString(resourceId);
            }   if (name.contains("remind")) {
                resourceId = Cocos2dxActivity.getContext().getResources().getIdentifier("remindMeLater_en", "string", packageName);
                setString = Cocos2dxActivity.getContext().getString(resourceId);
            }   if (name.contains("noThanks")) {
                resourceId = Cocos2dxActivity.getContext().getResources().getIdentifier("noThanks_en", "string", packageName);
                setString = Cocos2dxActivity.getContext().getString(resourceId);
            }
        }

        return setString;
    }

    /**
     * Sends a plain-text ACTION_SEND intent with a fixed subject and store link. It is wrapped in
     * a chooser, so the user picks the target app every time.
     */
    public static void shareGame() {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sling Bird Hunter");
        sendIntent.putExtra(Intent.EXTRA_TEXT, " Android:  https://play.google.com/store/apps/details?id=com.quavevio.SlingHunter");

        Cocos2dxActivity.getContext().startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    public static void openFacebook() {

        String fbappid = "https://www.facebook.com/samplestudio";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + fbappid));
        PackageManager packageManager = Cocos2dxActivity.getContext().getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        // CHECK INTENT IS HANDLED BY FACEBOOK APP OR NOT
        for (ResolveInfo info : activities) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.facebook.katana")) {
                // The component is pinned to the matched activity, so the intent cannot resolve to
                // any other handler.
                ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(comp);
                Cocos2dxActivity.getContext().startActivity(intent);
                break;
            }
        }

    }

    public static void rateGame() {

        String playStoreURL = "market://details?id=com.quavevio.SlingHunter";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreURL));
        PackageManager packageManager = Cocos2dxActivity.getContext().getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        // CHECK INTENT IS HANDLED BY PLAY STORE APP OR NOT
        for (ResolveInfo info : activities) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(comp);
                Cocos2dxActivity.getContext().startActivity(intent);
                break;
            }
        }

    }
    
}
