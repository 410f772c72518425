/*
 * Connects a cocos2d-x game's C++ side with Android services: the native side calls nativeMethod
 * and the other public JSONObject handlers, and answers go back as named messages through
 * AndroidNDKHelper.SendMessageWithParameters. SDK setup is deferred to delayedInit, run from
 * onAttachedToWindow, and m_doneInit makes onResume and onPause skip SDK calls until it has
 * finished. Microphone permission is reported as a code of 0, 1 or 2, using a stored
 * "micPermissionAlreadyAsked" flag. During audio capture a MediaRecorder is polled every 20 ms,
 * and a scaled peak amplitude is passed to native setGain.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.easyndk.classes.AndroidNDKHelper;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalrovan.awesome.AwesomeSDK;
import org.zalrovan.awesome.FirstClassMediaActivity;

public class TruthDetectorActivity extends FirstClassMediaActivity {
	/**
	 * Matches the answer in onRequestPermissionsResult to the request made in
	 * requestMicPermission.
	 */
	private static final int RECORD_PERMISSION_CODE = 123321;

    /**
     * Non-null only while capturing; a start or resume message is ignored while a recorder already
     * exists.
     */
    private MediaRecorder mRecorder = null;
    ScheduledExecutorService schedulerService;
    private AwesomeSDK awesomeSDK;
    /**
     * Set only as the last step of delayedInit, so awesomeSDK is non-null whenever this is true.
     */
    private boolean m_doneInit = false;

    @Override
    public void adNetworksReady(){
    	// Forwards the SDK's readiness callback to the native side with no parameters.
    	AndroidNDKHelper.SendMessageWithParameters("adNetworksReady", null);
    }
    
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed right after the base context is attached, so classes in secondary dex files
		// can load on older Android versions.
		MultiDex.install(this);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	private void delayedInit() {
		// onAttachedToWindow can run more than once, and this guard keeps the SDK from being
		// created twice.
		if (m_doneInit) {
			return;
		}

		// Registers this activity as the receiver of messages sent from the native side.
		AndroidNDKHelper.SetNDKReceiver(this);

		try {
			PackageInfo pkginfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			mVersionName = pkginfo.versionName;
			mVersionCode = pkginfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Not finding the app's own package is treated as fatal.
			throw new RuntimeException("Unable to get package information", e);

		}
		mIsDebug = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		mPackageName = getPackageName();
		Log.d("TruthDetectorActivity", "Version Name: " + mVersionName);
		Log.d("TruthDetectorActivity", "Version Code: " + mVersionCode);
		Log.d("TruthDetectorActivity", "Package Name: " + mPackageName);
		Log.d("TruthDetectorActivity", "Is Debug: " + mIsDebug);
		awesomeSDK = new AwesomeSDK();
		awesomeSDK.init(this, mPackageName, mVersionName, mVersionCode);
		// The no-ads SKU is read from the metadata key "sku_no_ads"; a purchase comes back through
		// onProductPurchased as "adsRemoved".
		awesomeSDK.initBilling(this, "", awesomeSDK.getMetaData("sku_no_ads"), "");
		//gdpr consent
		awesomeSDK.prepareConsent(false);
		//set age restriction
		awesomeSDK.setDeviceParams(false);
		m_doneInit = true;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		delayedInit();
	}

	public void checkMicPermission(){
		int micStatus = getMicStatus();
		// The default of -1 never equals a status code, so with nothing stored under "micStatus"
		// the current status is always sent.
		int micStatusPrev = Cocos2dxHelper.getIntegerForKey("micStatus", -1);
		if (micStatusPrev != micStatus){
			JSONObject data = new JSONObject();
			try {
				data.put("status", getMicStatus());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AndroidNDKHelper.SendMessageWithParameters("recieveMicStatus", data);
		}
	}

	public void requestMicPermission(JSONObject json){
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.RECORD_AUDIO},
				RECORD_PERMISSION_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode==RECORD_PERMISSION_CODE){
			// Once recorded, a later denial reads as 0 rather than 2 in getMicStatus.
			Cocos2dxHelper.setBoolForKey("micPermissionAlreadyAsked", true);
			// An empty grantResults, as from a cancelled dialog, counts as denied.
			updateMicStatus(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED);
		}
	}

	private void updateMicStatus(boolean status){
		JSONObject data = new JSONObject();
		try {
			data.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("micStatusChanged", data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK sees each result first, and only results it leaves unhandled reach the
		// superclass.
		if (!awesomeSDK.handleActivityResult(requestCode,resultCode, data))
			super.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public void onProductPurchased(String sku){
		Log.d("GOOGLE_IAP", sku + " IS PURCHASED!");
		AndroidNDKHelper.SendMessageWithParameters("adsRemoved", null);
	}

	@Override
	public void onRewardReceived() {
		AndroidNDKHelper.SendMessageWithParameters("adWatched", null);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!m_doneInit) return;

		awesomeSDK.onResume();
		int micStatus = getMicStatus();
		// Only a change to granted is reported. Example: stored 0, then the user grants the
		// permission in the settings screen and returns, so current is 1 and "micStatusChanged" is
		// sent with true.
		int micStatusPrev = Cocos2dxHelper.getIntegerForKey("micStatus", 2);
		if (micStatus==1 && micStatusPrev!=micStatus){
			updateMicStatus(true);
		}

	}

	@Override
	public void onPause(){
		super.onPause();
		if (!m_doneInit) return;

		awesomeSDK.onPause();
		Log.i("AWESOME", "App went to background");
	}

	@Override
	public int getDefaultBannersGravity(){
		return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	}

    /**
     * Example: not granted and never asked gives 2; not granted after asking gives 0; granted
     * gives 1 regardless of the flag.
     */
    int getMicStatus(){
	    //0 - denied; 1 - granted; 2 - not requested yet
	    int status = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
	    Log.d("RREC", "getMicStatus: initial status "+status);
	    if (status != PackageManager.PERMISSION_GRANTED && !Cocos2dxHelper.getBoolForKey("micPermissionAlreadyAsked", false)) status = 2;
	    else if (status == PackageManager.PERMISSION_GRANTED) status = 1;
	    else
		    status = 0;
	    Log.d("RREC", "getMicStatus: final status "+status);
	    return status;
    }

	// test for jazzhand device
	public static boolean isJazzHand() {
		// Static and based on the shared Cocos2dxActivity context, so it can be called without
		// this instance.
		PackageManager pm = Cocos2dxActivity.getContext().getPackageManager();
		return pm.hasSystemFeature("android.hardware.touchscreen.multitouch.jazzhand");
	}

	public void requestInitData(JSONObject json){
		JSONObject ret = new JSONObject();
		try {
			ret.put("price", awesomeSDK.getIapPrice());
			ret.put("micStatus", getMicStatus());
			ret.put("version", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent even if a put failed, in which case the object holds only the fields written before
		// the exception.
		AndroidNDKHelper.SendMessageWithParameters("finishInit", ret);
	}

	public void launchSettingsApp(JSONObject json){
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Opens this app's system details screen, where the user can change a permission that was
		// denied.
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivity(intent);
	}

	public void nativeMethod(JSONObject json) {
		// A missing "action" key throws JSONException and ends in the catch, so nothing is
		// dispatched.
		if (json==null) return;

		
		try {
			String action = json.getString("action");
			Log.i("AWESOME", "Message from C++: " + action);
			if (action.equals("prepareAds")){
				// The init data is sent to the native side before the SDK handles the prepareAds
				// message.
				requestInitData(null);
				awesomeSDK.nativeMethod(json);
			}
			else
			if (action.equals("startAudioCapture") || action.equals("resumeAudioCapture")){
				//turn on mic
				if (mRecorder==null) {
					// Start and resume both record to temp.3gp in internal storage, replacing it
					// on each new recorder.
					mRecorder = new MediaRecorder();
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mRecorder.setOutputFile(getApplicationContext().getFilesDir() + "/temp.3gp");

					try {
						mRecorder.prepare();
					} catch (IllegalStateException | IOException e) {
						e.printStackTrace();
						// Unprepared, it can't start: drop it so the next start tries again.
						mRecorder.release();
						mRecorder = null;
						return;
					}
					mRecorder.start();
					// A new executor is made per capture; the task runs at once, then 20 ms after
					// each run finishes.
					schedulerService = Executors.newSingleThreadScheduledExecutor();
					schedulerService.scheduleWithFixedDelay(new Runnable() {
						@Override
						public void run() {
							float amplitude = mRecorder.getMaxAmplitude();
							if (amplitude != 0) {
								// Divides by the 16-bit peak range to give about 0 to 1; e.g.
								// 16384 gives 0.5. Zero readings are skipped, so the native side
								// keeps its last gain.
								setGain(amplitude / 32768f);
							}
						}
					}, 0L, 20L, TimeUnit.MILLISECONDS);
				}
			}
			else
			if (action.equals("stopAudioCapture") || action.equals("pauseAudioCapture")) {
				// Stop and pause both tear everything down, so a later resume builds a new
				// recorder and scheduler.
				if (schedulerService != null) schedulerService.shutdown();
				//turn off mic
				if (mRecorder!=null) {
					mRecorder.release();
					mRecorder = null;
				}
			}
			else awesomeSDK.nativeMethod(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Implemented on the native side; it is called from the scheduler thread, not the UI thread.
	 */
	private static native void setGain(float gain);

}
