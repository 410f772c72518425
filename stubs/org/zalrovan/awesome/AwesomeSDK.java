// Stand-in for the ad, billing and consent SDK: no ads are shown and the store is unpaid, with no
// price known. The manifest's meta-data is read for real, and prepareAds finds its ad networks,
// of which there are none, ready at once.
package org.zalrovan.awesome;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONObject;

public class AwesomeSDK {
    private static final String TAG = "AwesomeSDK";

    private FirstClassMediaActivity activity;

    public void init(FirstClassMediaActivity activity, String packageName, String versionName, int versionCode) {
        this.activity = activity;
        Log.i(TAG, "init " + packageName + " " + versionName + " (" + versionCode + ")");
    }

    public void initBilling(FirstClassMediaActivity activity, String licenseKey, String noAdsSku, String merchantId) {
        Log.i(TAG, "billing for " + noAdsSku);
    }

    public String getMetaData(String name) {
        try {
            return activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void prepareConsent(boolean consentGiven) {
        Log.i(TAG, "consent " + consentGiven);
    }

    public void setDeviceParams(boolean ageRestricted) {
        Log.i(TAG, "age restricted " + ageRestricted);
    }

    /** No flow of the SDK's is under way, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onResume() {
        Log.i(TAG, "resume");
    }

    public void onPause() {
        Log.i(TAG, "pause");
    }

    /** The store knows no price. */
    public String getIapPrice() {
        return "";
    }

    public void nativeMethod(JSONObject json) {
        Log.i(TAG, "message " + json);
        if ("prepareAds".equals(json.optString("action"))) {
            activity.adNetworksReady();
        }
    }
}
