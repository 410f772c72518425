// Stand-in for the ad/billing SDK's base activity: the version fields that the game fills in and
// the callbacks that the SDK makes, which do nothing until the game overrides them.
package org.zalrovan.awesome;

import android.view.Gravity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FirstClassMediaActivity extends Cocos2dxActivity {
    protected String mVersionName;
    protected int mVersionCode;
    protected boolean mIsDebug;
    protected String mPackageName;

    public void adNetworksReady() {
    }

    public void onProductPurchased(String sku) {
    }

    public void onRewardReceived() {
    }

    public int getDefaultBannersGravity() {
        return Gravity.BOTTOM;
    }
}
