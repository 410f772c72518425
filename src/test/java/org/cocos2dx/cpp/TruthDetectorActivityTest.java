package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.Settings;

import com.easyndk.classes.AndroidNDKHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own package is instrumented so that ShadowNativeGame can replace a static method
 * declared on TruthDetectorActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TruthDetectorActivityTest.ShadowNativeGame.class, TruthDetectorActivityTest.ShadowLoudRecorder.class},
        instrumentedPackages = "org.cocos2dx.cpp")
public class TruthDetectorActivityTest {
    // The same one-element array serves as requested, granted and answered permissions.
    private static final String[] MIC = {Manifest.permission.RECORD_AUDIO};

    /** Stands in for the native game's setGain. */
    @Implements(TruthDetectorActivity.class)
    public static class ShadowNativeGame extends ShadowActivity {
        /**
         * A blocking queue lets the test wait with a timeout for a gain that may arrive from the
         * activity's scheduled polling rather than from the calling thread.
         */
        static final BlockingQueue<Float> gains = new LinkedBlockingQueue<>();

        @Implementation
        protected static void setGain(float gain) {
            gains.add(gain);
        }
    }

    /** Robolectric's recorder reports an amplitude of 0. */
    @Implements(MediaRecorder.class)
    public static class ShadowLoudRecorder extends ShadowMediaRecorder {
        /**
         * While true, prepare fails as a microphone held elsewhere would, and the activity must
         * then leave no recorder behind.
         */
        static boolean busy;

        @Implementation
        protected void prepare() {
            if (busy) throw new IllegalStateException();
            super.prepare();
        }

        @Implementation
        protected int getMaxAmplitude() {
            // The capture test expects this amplitude to reach setGain as exactly 0.5f, with no
            // tolerance.
            return 16384;
        }
    }

    private ActivityController<TruthDetectorActivity> controller;
    private TruthDetectorActivity activity;

    @Before
    public void setUp() {
        // setup() runs the whole launch, so init, version and MultiDex lines are logged before
        // each test body.
        controller = Robolectric.buildActivity(TruthDetectorActivity.class).setup();
        activity = controller.get();
    }

    private static List<String> log(String tag) {
        // Only message texts are kept, in logging order, so assertions compare whole sequences.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static List<String> toNative() {
        return log("AndroidNDKHelper");
    }

    private static JSONObject action(String action) throws Exception {
        return new JSONObject().put("action", action);
    }

    private static void fromNative(String method, JSONObject json) throws Exception {
        // The call is reflective on the registered receiver, so an exception thrown by the handler
        // arrives wrapped and fails the test.
        AndroidNDKHelper.ReceiveCppMessage(method, json);
    }

    @Test
    public void launchInitialisesOnceFromTheManifest() {
        List<String> sdk = Arrays.asList("init org.zalrovan.truthdetector 1.0 (1)", "billing for no_ads",
                "consent false", "age restricted false");
        assertEquals(sdk, log("AwesomeSDK"));
        assertEquals(Arrays.asList("Version Name: 1.0", "Version Code: 1",
                "Package Name: org.zalrovan.truthdetector", "Is Debug: false"), log("TruthDetectorActivity"));
        assertFalse(log("MultiDex").isEmpty());

        // A second attach must not repeat the SDK's init, consent or device-parameter calls.
        activity.onAttachedToWindow();
        assertEquals(sdk, log("AwesomeSDK"));
    }

    @Test
    public void initDataIsSentBeforePrepareAdsReachesTheSdk() throws Exception {
        fromNative("requestInitData", null);
        fromNative("nativeMethod", action("prepareAds"));

        String finishInit = "finishInit {\"price\":\"\",\"micStatus\":2,\"version\":\"android\"}";
        assertEquals(Arrays.asList(finishInit, finishInit, "adNetworksReady null"), toNative());
    }

    @Test
    public void captureFeedsTheGainUntilStoppedAndRestartsFresh() throws Exception {
        ShadowNativeGame.gains.clear();
        // Stopping with nothing running must not throw.
        fromNative("nativeMethod", action("stopAudioCapture"));
        ShadowLoudRecorder.busy = true;
        fromNative("nativeMethod", action("startAudioCapture"));
        // busy is cleared at once so that the next start, and later tests, can prepare normally.
        ShadowLoudRecorder.busy = false;
        // After a failed prepare no recorder may be kept.
        assertNull(ReflectionHelpers.getField(activity, "mRecorder"));
        fromNative("nativeMethod", action("startAudioCapture"));
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadow.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadow.getAudioEncoder());
        assertEquals(new File(activity.getFilesDir(), "temp.3gp").getPath(), shadow.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(0.5f, ShadowNativeGame.gains.poll(5, TimeUnit.SECONDS), 0f);

        // Resuming an active capture keeps the same recorder instead of building another.
        fromNative("nativeMethod", action("resumeAudioCapture"));
        assertSame(recorder, ReflectionHelpers.getField(activity, "mRecorder"));

        fromNative("nativeMethod", action("stopAudioCapture"));
        ScheduledExecutorService polling = ReflectionHelpers.getField(activity, "schedulerService");
        assertTrue(polling.isShutdown());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertNull(ReflectionHelpers.getField(activity, "mRecorder"));

        // A start after a stop builds a new recorder, because stop released and cleared the old
        // one.
        fromNative("nativeMethod", action("startAudioCapture"));
        assertNotSame(recorder, ReflectionHelpers.getField(activity, "mRecorder"));
        // Pause has nothing to assert; it only has to run without throwing.
        fromNative("nativeMethod", action("pauseAudioCapture"));
    }

    @Test
    public void otherNativeMessagesGoToTheSdkAndBadOnesAreDropped() throws Exception {
        fromNative("nativeMethod", null);
        fromNative("nativeMethod", new JSONObject());
        // A null body and a body with no action must be dropped without an exception; only
        // showBanner reaches the SDK.
        fromNative("nativeMethod", action("showBanner"));

        assertEquals(Arrays.asList("message {\"action\":\"showBanner\"}"),
                log("AwesomeSDK").stream().filter(m -> m.startsWith("message")).collect(Collectors.toList()));
    }

    @Test
    public void micStatusIsSentOnlyWhenItDiffersFromTheStoredOne() {
        activity.checkMicPermission();
        // This writes the same store that Cocos2dxHelper reads, so the next check finds its status
        // equal to the stored one and sends nothing.
        activity.getSharedPreferences("Cocos2dxHelper", Context.MODE_PRIVATE).edit().putInt("micStatus", 2).commit();
        activity.checkMicPermission();
        activity.onRequestPermissionsResult(123321, MIC, new int[] {PackageManager.PERMISSION_DENIED});
        activity.checkMicPermission();
        shadowOf(activity.getApplication()).grantPermissions(MIC);
        activity.checkMicPermission();

        // Five calls give four messages: the status 2, nothing for the repeat, the denial, then 0
        // after it and 1 once granted.
        assertEquals(Arrays.asList("recieveMicStatus {\"status\":2}", "micStatusChanged {\"status\":false}",
                "recieveMicStatus {\"status\":0}", "recieveMicStatus {\"status\":1}"), toNative());
    }

    @Test
    public void micPermissionAnswersAreStoredAndSentToNative() throws Exception {
        fromNative("requestMicPermission", null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123321, request.requestCode);
        assertArrayEquals(MIC, request.requestedPermissions);

        // An answer under any request code other than 123321 is ignored, so the status stays 2 and
        // nothing is sent.
        activity.onRequestPermissionsResult(1, MIC, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(2, activity.getMicStatus());
        activity.onRequestPermissionsResult(123321, MIC, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(123321, MIC, new int[] {PackageManager.PERMISSION_DENIED});
        // An empty result array, as when the request is cancelled, counts as a denial.
        activity.onRequestPermissionsResult(123321, MIC, new int[0]);

        assertEquals(Arrays.asList("micStatusChanged {\"status\":true}", "micStatusChanged {\"status\":false}",
                "micStatusChanged {\"status\":false}"), toNative());
        assertEquals(0, activity.getMicStatus());
    }

    @Test
    public void resumeAfterInitTellsTheSdkAndSendsANewlyGrantedMic() {
        controller.pause();
        // The grant happens while paused, so the resume finds the microphone newly allowed.
        shadowOf(activity.getApplication()).grantPermissions(MIC);
        controller.resume();

        assertEquals(Arrays.asList("micStatusChanged {\"status\":true}"), toNative());
        List<String> sdk = log("AwesomeSDK");
        // Only the last two SDK lines are checked, because the launch lines come first.
        assertEquals(Arrays.asList("pause", "resume"), sdk.subList(sdk.size() - 2, sdk.size()));
    }

    @Test
    public void lifecycleBeforeInitLeavesTheSdkAlone() {
        // This drops the lines that setUp's activity logged.
        ShadowLog.clear();
        // Unlike setup(), this chain never makes the activity visible, and the SDK must get no
        // lifecycle calls.
        Robolectric.buildActivity(TruthDetectorActivity.class).create().start().resume().pause();

        assertTrue(log("AwesomeSDK").isEmpty());
    }

    @Test
    public void settingsPageOfThisPackageIsStarted() throws Exception {
        fromNative("launchSettingsApp", null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.parse("package:org.zalrovan.truthdetector"), intent.getData());
    }

    @Test
    public void sdkCallbacksAreSentToNative() {
        // Each SDK callback becomes a message to native with no parameters.
        activity.onProductPurchased("no_ads");
        activity.onRewardReceived();

        assertEquals(Arrays.asList("adsRemoved null", "adWatched null"), toNative());
    }

    @Test
    public void jazzHandFollowsTheDeviceFeature() {
        assertFalse(TruthDetectorActivity.isJazzHand());
        // Robolectric reports no system features until one is set, so the default is false.
        shadowOf(activity.getPackageManager())
                .setSystemFeature("android.hardware.touchscreen.multitouch.jazzhand", true);
        assertTrue(TruthDetectorActivity.isJazzHand());
    }
}
