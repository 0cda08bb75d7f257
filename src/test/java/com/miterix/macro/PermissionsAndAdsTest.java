/*
 * Tests the permission flow and the interstitial ad rules on the camera screen. A missing camera
 * permission sends the user to PermissionsActivity. A missing storage or audio permission shows an
 * info panel that links to the app's settings. Interstitials show after user actions at most once
 * a minute, reload after closing, retry ten seconds after a failed load, and stay hidden while
 * recording or when AdRewardState holds them back. AdRewardState is a shared singleton that the
 * tests edit directly, so it is reset after each test.
 */
package com.miterix.macro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.miterix.macro.utils.AdRewardState;
import com.miterix.macro.utils.PhotoFileList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionsAndAdsTest {

    /**
     * Each array holds one result because every request tested here names a single permission.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    /**
     * Tests set adsRemoved and rewardUntil on the singleton, and leaving them set would suppress
     * ads in the tests that follow.
     */
    @After
    public void keepAds() {
        AdRewardState.getInstance().adsRemoved = false;
        AdRewardState.getInstance().rewardUntil = 0;
    }

    private static InterstitialAd ad(CameraScreen screen) {
        // Reads the activity's private interstitialAd field, since the activity has no accessor
        // for it.
        return ReflectionHelpers.getField(screen.activity, "interstitialAd");
    }

    @Test
    public void refusedCameraOpensPermissionsScreenWhichReturnsOnceGranted() {
        CameraScreen screen = new CameraScreen();
        // With no permissions granted, the activity finishes itself and hands off to
        // PermissionsActivity.
        assertTrue(screen.activity.isFinishing());
        Intent next = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());

        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // A denial keeps PermissionsActivity open so the user can be asked again. Only a grant
        // finishes it and restarts MainActivity.
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, DENIED);
        assertFalse(permissions.isFinishing());

        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, GRANTED);
        assertTrue(permissions.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(permissions).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedStorageOrAudioShowsInfoPanelThatOpensSettings() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        screen.click(R.id.btnCapture);
        // Capturing without storage permission asks for it with request code 100. Recording asks
        // for audio with code 200.
        assertEquals(100, shadowOf(screen.activity).getLastRequestedPermission().requestCode);

        screen.activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, DENIED);
        View panel = screen.activity.findViewById(R.id.layInfo);
        TextView info = screen.activity.findViewById(R.id.txtInfo);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(screen.activity.getString(R.string.capture_permission), info.getText().toString());

        // Back closes the info panel first, instead of leaving the activity.
        screen.activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(screen.activity.isFinishing());

        screen.activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.RECORD_AUDIO}, DENIED);
        assertEquals(screen.activity.getString(R.string.record_permission), info.getText().toString());
        ((ViewGroup) panel).getChildAt(1).performClick();
        Intent settings = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", "com.miterix.macro", null), settings.getData());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void grantedStorageRetriesTheCaptureASecondLater() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        screen.click(R.id.btnCapture);
        // The grant is recorded on the application before the result arrives, so the retry finds
        // the permission in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GRANTED);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MacroCamera");
        assertNull(folder.listFiles());
        // The retry waits one second, so nothing is written before this point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The retry runs the focus pass again; the shot follows its callback.
        shadowOf(screen.camera()).invokeAutoFocusCallback(true, screen.camera());
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void interstitialShowsAfterAnActionAtMostOncePerMinuteAndReloads() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        // The ad loads during setup, because loadAd posts its load to the main looper.
        assertTrue(ad(screen).isLoaded());

        // A grid toggle counts as a user action, and it shows the loaded ad as a dialog.
        screen.click(R.id.btnGrid);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Dismissing the dialog calls onAdClosed, which starts a new load. Idling lets that posted
        // load finish.
        shown.dismiss();
        CameraScreen.idle();
        assertTrue(ad(screen).isLoaded());

        screen.click(R.id.btnGrid);
        // A second action within the same minute shows no new dialog.
        assertEquals(shown, ShadowDialog.getLatestDialog());

        // A minute later a saved photo's broadcast shows the next one.
        AdRewardState.getInstance().timestamp -= 61_000;
        PhotoFileList.getInstance().addFile(new File("photo.jpg"));
        CameraScreen.idle();
        assertTrue(ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noInterstitialWhileRecording() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        screen.click(R.id.photoVideoSwitchBtn);
        ShadowDialog.getLatestDialog().dismiss();
        // A zero timestamp satisfies the one-minute gap, so only the recording state can hold the
        // ad back.
        AdRewardState.getInstance().timestamp = 0;
        CameraScreen.idle();

        screen.click(R.id.btnRecord);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        screen.click(R.id.btnRecord);
        // Stopping the recording counts as an action and shows the ad.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedLoadIsRetriedTenSecondsLater() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        screen.click(R.id.btnGrid);
        // Simulates a failed load. Error code 3 is passed straight through.
        ad(screen).getAdListener().onAdFailedToLoad(3);

        // At 9 s the retry has not run yet, and the extra second reaches the 10 s retry delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(ad(screen).isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ad(screen).isLoaded());
    }

    @Test
    public void removedAdsNeverLoadOrShow() {
        AdRewardState.getInstance().adsRemoved = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // adsRemoved by itself turns ads off and hides the remove-ads button.
        assertFalse(NVApplication.shouldShowAds());
        assertEquals(View.GONE, activity.findViewById(R.id.removeAds).getVisibility());
        activity.findViewById(R.id.btnGrid).performClick();
        CameraScreen.idle();
        // No dialog was ever created, so no ad was loaded or shown.
        assertNull(ShadowDialog.getLatestDialog());

        // A reward that has not run out holds ads back too.
        AdRewardState.getInstance().adsRemoved = false;
        // A reward time one minute ahead also turns ads off.
        AdRewardState.getInstance().rewardUntil = System.currentTimeMillis() + 60_000;
        assertFalse(NVApplication.shouldShowAds());
    }

    @Test
    public void removeAdsOpensPanelThatBackCloses() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        ViewGroup container = screen.activity.findViewById(R.id.adRemovalContainer);
        // The button adds exactly one panel to the container, and the panel's first child shows
        // the remove_ads text.
        screen.click(R.id.removeAds);
        assertEquals(1, container.getChildCount());
        ViewGroup panel = (ViewGroup) container.getChildAt(0);
        TextView text = (TextView) panel.getChildAt(0);
        assertEquals(screen.activity.getString(R.string.remove_ads), text.getText().toString());

        // Back removes the panel instead of finishing the activity.
        screen.activity.onBackPressed();
        CameraScreen.idle();
        assertEquals(0, container.getChildCount());
        assertFalse(screen.activity.isFinishing());
    }
}
