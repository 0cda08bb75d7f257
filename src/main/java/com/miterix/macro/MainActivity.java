/*
 * Runs a full-screen camera screen with photo capture, video recording and an interstitial ad
 * shown after user actions. The camera is opened through CameraController and previewed in a
 * GPUImageView. Preview frames pass through a filter group: its transform filter adds digital zoom
 * beyond the camera's own range, and its movie writer encodes video. Autofocus follows device
 * movement: accelerometer changes stamp a pending request, and a 500 ms timer starts focusing once
 * the device has been still for over a second. Zoom, grid, focus and flash settings are read from
 * UserDefaults in onCreate and written back in onPause. onResume must build the GPU view and open
 * the camera before filters, zoom or exposure touch it.
 */
package com.miterix.macro;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miterix.macro.utils.ActivityInitializer;
import com.miterix.macro.utils.AdRewardState;
import com.miterix.macro.utils.CameraController;
import com.miterix.macro.utils.CameraGridView;
import com.miterix.macro.utils.PhotoFileList;
import com.miterix.macro.utils.UserDefaults;
import com.miterix.macro.whiteballance.EffectItem;
import com.miterix.macro.whiteballance.EffectsContainer;
import com.miterix.macro.whiteballance.EffectsDialog;
import com.miterix.macro.widgets.VerticalSeekBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The type Main activity.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener
{
    /**
     * The button's selected state marks the black-and-white chain as active; toggleBwFilter reads
     * it before choosing which chain to build.
     */
    private View bwButton;
    private View hdrButton;
    private View flashDialog;
    private View flashOnButton, flashOffButton, flashAutoButton, flashOnIndicator, flashOffIndicator, flashAutoIndicator;
    private View viewsLayout, modeSwitchButton, timerLayout, redDotIndicator;
    private View animView, infoLayout, gridButton;
    private VerticalSeekBar zoomSlider;
    private AppCompatSeekBar lightSlider;
    private TextView zoomText, durationText, infoText;
    private ConstraintLayout rootLayout;
    private ImageView flashButton, captureButton, recordButton, switchCameraButton, lightModeButton, focusButton, focusIndicator;
    private CircleImageView galleryThumbnail;
    private CameraGridView cameraGrid;
    private RelativeLayout dialogContainer;
    private GPUImageView gpuImageView;
    private OrientationEventListener orientationListener;
    /**
     * rotation is the capture rotation in degrees (0, 90 or 270), set by the orientation listener
     * and passed to photo saving and video encoding. lastRotation starts at -1 so the first
     * landscape reading is never treated as unchanged. exposurePercent holds 0..100, and
     * screenHeight is derived from screenWidth in readScreenSize.
     */
    private int rotation = 0, exposurePercent, screenWidth, screenHeight, lastRotation = -1;
    /**
     * The record timer's background thread increments this while the UI thread reads it to format
     * the duration, so it is volatile.
     */
    private volatile long elapsedSeconds = 0;
    private Timer recordTimer;
    private TimerTask recordTask;
    private File outputFile;
    private GPUImageMovieWriter movieWriter;
    private GPUImageTransformFilter transformFilter;
    /**
     * hasFlash is read once in onCreate. sensorInitialized becomes true on the first accelerometer
     * event. When autoFocusEnabled is true, taps on the preview do not focus and device movement
     * schedules autofocus instead.
     */
    private boolean hasFlash, sensorInitialized, autoFocusEnabled;
    private InterstitialAd interstitialAd;
    private SensorManager sensorManager;
    private CameraController cameraHelper;
    private Sensor accelerometer;
    /**
     * showGrid is toggled by the grid button and persisted; recording guards startRecording and
     * stopRecording against double calls and blocks ads during capture.
     */
    private boolean showGrid = true, recording;

    /**
     * The enum Flash mode.
     */
    public enum FlashState
    {
        /**
         * On flash mode.
         */
        ON,
        /**
         * Off flash mode.
         */
        OFF,
        /**
         * Auto flash mode.
         */
        AUTO
    }

    /**
     * lastX, lastY and lastZ hold the previous accelerometer reading. zoomLevel is the user zoom,
     * clamped to 1..40 by setZoom. zoomScale is the extra GPU scale applied on top of the camera's
     * hardware zoom.
     */
    private float lastX = 0, lastY = 0, lastZ = 0, zoomLevel = 1, zoomScale = 1;
    /**
     * Built while the activity is constructed, so it posts to the main thread; used to hide the
     * focus indicator after a delay.
     */
    private Handler handler = new Handler();
    /**
     * Restored from UserDefaults in onCreate and changed only by the flash cases in onClick.
     */
    private FlashState flashState;

    // Hide the focus indicator
    private Runnable hideFocusRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Posted one second after a focus result; focusAt removes any pending copy first so an
            // older hide cannot remove a newly placed indicator.
            focusIndicator.setVisibility(View.GONE);
        }
    };

    /**
     * The Photo saved receiver.
     */
// Ads
    BroadcastReceiver photoSavedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Registered in onCreate for NVApplication.BROADCAST_ACTION through
            // LocalBroadcastManager and unregistered in onDestroy; each broadcast tries to show an
            // interstitial ad under the usual checks.
            showInterstitialAd();
        }
    };

    /**
     * Returns true only when storage permission is already granted. Otherwise it starts the
     * request with code 100 and returns false, and onRequestPermissionsResult retries
     * takePictureWithFocus after a grant.
     */
    private boolean checkStoragePermission()
    {
        // Check storage permission
        int status = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (status != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, ask for permissions
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return false;
        }

        return true;
    }

    // Get permissions
    private boolean checkCapturePermissions()
    {
        // Recording needs storage and audio permissions
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both permissions must be granted; a miss in either requests both at once with code 200,
        // whose result handler retries toggleRecording.
        int recordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (storagePermission != PackageManager.PERMISSION_GRANTED || recordPermission != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, ask for permissions
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 200);
            return false;
        }

        return true;
    }

    /**
     * Can be null when the camera is not open; callers either check for null or rely on a
     * surrounding catch.
     */
    private Camera getCamera()
    {
        return cameraHelper.getCamera();
    }

    /**
     * Creates the ad once and wires reloads: after the user closes an ad the next one is
     * requested, and after a load failure a retry is posted ten seconds later.
     */
    private void setupAds()
    {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                // Loads are not retried immediately; the delayed retry still passes through
                // loadInterstitialAd's checks, so it does nothing once ads are removed.
                new Handler().postDelayed(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                loadInterstitialAd();
                            }
                        },
                        10000);
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
            }
        });
        loadInterstitialAd();
    }

    /**
     * Returns without a request when the ad object is missing, a load is in progress, an ad is
     * already waiting, or ads are switched off by purchase or reward.
     */
    private void loadInterstitialAd()
    {
        if (interstitialAd == null) {
            return;
        }

        if (interstitialAd.isLoading() || interstitialAd.isLoaded() || AdRewardState.getInstance().adsRemoved || AdRewardState.getInstance().isRewardValid()) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * focusPending is set by recordFocusTime and cleared only when triggerAutoFocus actually
     * starts a focus cycle; lastFocusTime is a millisecond timestamp; focusTimer is non-null while
     * polling runs.
     */
    private boolean focusPending;
    private long lastFocusTime;
    private Timer focusTimer;

    //// Autofocus
    private void recordFocusTime()
    {
        // Every call moves the deadline forward, so continuous movement keeps postponing autofocus
        // until the device settles.
        focusPending = true;
        lastFocusTime = new Date().getTime();
    }

    /**
     * The null check keeps repeated onResume calls from stacking timers; cancelFocusTimer nulls
     * the field in onPause so the next resume starts a fresh one.
     */
    private void startFocusTimer()
    {
        if (focusTimer == null) {
            focusTimer = new Timer();
            focusTimer.schedule(
                    new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            // Timer tasks run on a background thread, and camera and view calls
                            // are made on the UI thread, so each tick hops over with
                            // runOnUiThread.
                            runOnUiThread(
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            //trigger autofocus if timestamp has passed since last registered trigger.
                                            long now = new Date().getTime();
                                            // With movement at 0 ms, the ticks at 500 and 1000 ms
                                            // see gaps of 500 and 1000, neither above 1000, so
                                            // focus starts at the 1500 ms tick. Each further
                                            // movement restarts the wait.
                                            if (focusPending && (now - lastFocusTime) > 1000) {
                                                triggerAutoFocus();
                                            }
                                        }
                                    }
                            );
                        }
                    },
                    0,
                    500
            );
        }
    }

    /**
     * Called from onPause; the keys match the ones onCreate reads, so a mismatch here silently
     * falls back to defaults on the next launch.
     */
    private void saveSettings()
    {
        // Save current zoom-level
        UserDefaults.putFloat(this, "currentZoom", zoomLevel);
        UserDefaults.putFloat(this, "currentScale", zoomScale);
        UserDefaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        UserDefaults.putBoolean(this, "show_grid", showGrid);
        UserDefaults.putFlashState(this, "flashState", flashState);
        cameraHelper.saveSettings(this);
    }

    //// Filters

    private void applyFilterChain()
    {
        // Builds the black-and-white chain used by toggleBwFilter; without a preview view there is
        // nothing to filter.
        if (gpuImageView == null) {
            return;
        }

        List<GPUImageFilter> filters = new LinkedList<>();
        // Every rebuild assigns fresh transformFilter and movieWriter instances. Later calls in
        // applyZoom, startRecording and stopRecording go to whichever chain was built last.
        filters.add(transformFilter = new GPUImageTransformFilter());
        // A saturation of 0.0 removes all color, so both preview and recorded video come out
        // grayscale.
        filters.add(new GPUImageSaturationFilter(0.0f));
        // The writer sits last so it encodes the frames after zoom and color filtering; photos are
        // saved from the view, which shows the same output.
        filters.add(movieWriter = new GPUImageMovieWriter());

        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(filterGroup);

        // A new transform filter starts without scaling, so the current zoomScale has to be pushed
        // into it again.
        applyZoom();
    }

    /**
     * Converts the slider's exposurePercent into a camera compensation step and applies it. If the
     * camera is null, the NullPointerException lands in the outer catch and nothing changes.
     */
    private void applyExposure()
    {
        try {
            Camera.Parameters params = getCamera().getParameters();
            int minExposure = params.getMinExposureCompensation(), maxExposure = params.getMaxExposureCompensation();
            // Converts 0..100 into a 0..1 fraction for the range mapping below.
            float percent = exposurePercent / 100f;
            int currentExposure = params.getExposureCompensation();
            // Maps exposurePercent (0..100) onto the camera's compensation range. With min -12 and
            // max 12: 0% gives -12, 50% gives 0 and 100% gives 12.
            int targetExposure = Math.round(Math.abs(maxExposure - minExposure) * percent) + minExposure;

            // Slider ticks that round to the same step cause no camera parameter write.
            if (currentExposure == targetExposure)
                return;

            params.setExposureCompensation(targetExposure);
            // The controller keeps the step; syncExposureFromCamera reads it back through
            // getExposure to rebuild exposurePercent.
            cameraHelper.setExposure(targetExposure);
            try {
                // Inner catch so a rejected value is only logged, after the controller has already
                // stored it.
                getCamera().setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default color chain: the same transform and writer as applyFilterChain but without the
     * saturation stage. onResume and toggleBwFilter use it.
     */
    private void applyBasicFilters()
    {
        if (gpuImageView == null) {
            return;
        }


        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(transformFilter = new GPUImageTransformFilter());
        filters.add(movieWriter = new GPUImageMovieWriter());

        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
        gpuImageView.setFilter(filterGroup);

        applyZoom();
    }

    /**
     * Runs after nearly every button tap and on each photo-saved broadcast, so the gates below
     * decide whether anything appears.
     */
    private void showInterstitialAd()
    {
        // Don't show ads while recording
        if (recording)
            return;

        // shouldShowAds is checked first, and a loaded ad is required; a missing or still-loading
        // ad means no display.
        if (NVApplication.shouldShowAds() && interstitialAd != null && interstitialAd.isLoaded()) {
            // Ads are spaced at least 60 seconds apart using the shared AdRewardState timestamp.
            // Shown 30 s ago means nothing happens; at 61 s the ad shows and the timestamp is
            // reset before the show.
            if (System.currentTimeMillis() - AdRewardState.getInstance().timestamp > 60_000) {
                AdRewardState.getInstance().timestamp = System.currentTimeMillis();
                interstitialAd.show();
            }
        }
    }

    //// Flash and White balance

    private void toggleWhiteBalance()
    {
        // If we're already showing dialog, use this one to close it
        if (dialogContainer.getChildCount() > 0) {
            dialogContainer.removeAllViews();
            lightModeButton.setBackgroundColor(Color.TRANSPARENT);
            return;
        }

        // The button is highlighted only while a picker may be open. Each supported white balance
        // mode becomes an EffectItem whose label comes from a string resource named after the mode
        // with '-' changed to '_', for example a mode "cloudy-daylight" looks up resource
        // "cloudy_daylight".
        if (getCamera() != null) {
            lightModeButton.setBackgroundColor(0xFF24292D);

            final Camera.Parameters params;
            try {
                params = getCamera().getParameters();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Parameters are read inside a try because the camera may throw when it is being
            // reopened or released.
            List<String> effects = params.getSupportedWhiteBalance();
            String currentEffect = params.getWhiteBalance();

            if (effects != null && effects.size() > 0) {
                List<EffectItem> items = new ArrayList<>();
                for (String effect : effects) {
                    // getIdentifier returns 0 when no such string exists; the raw mode key is then
                    // used as its own label.
                    int resId = getResources().getIdentifier(effect.replace('-', '_'), "string", getPackageName());
                    if (resId == 0) {
                        items.add(new EffectItem(effect, effect));
                    } else {
                        items.add(new EffectItem(effect, getResources().getString(resId)));
                    }
                }
                // indexOf gives the position of the current mode, or -1 if the camera reports a
                // mode outside its own list.
                EffectsContainer selection = new EffectsContainer(items, effects.indexOf(currentEffect));

                // Show Dialog
                EffectsDialog picker = new EffectsDialog();
                // The picker is attached inside dialogContainer, which is how the child-count
                // check above knows it is open.
                picker.setParentView(dialogContainer, selection);
                picker.setOnDismissListener(
                        new EffectsDialog.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(EffectItem effectItem)
                            {
                                // Reset the button highlight
                                lightModeButton.setBackgroundColor(Color.TRANSPARENT);
                                try {
                                    // These are the parameters read when the picker opened, with
                                    // only the white balance changed; the controller also records
                                    // the choice.
                                    params.setWhiteBalance(effectItem.getKey());
                                    cameraHelper.setWhiteBalance(effectItem.getKey());
                                    getCamera().setParameters(params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
            }
        }
    }

    //// Recording

    private void startRecording()
    {
        // The checks run in order: permissions (which may start a request and return), an active
        // take, an open camera, then a file path. Any failure leaves the UI unchanged.
        if (!checkCapturePermissions()) {
            return;
        }

        if (recording) {
            return;
        }

        if (getCamera() == null)
            return;

        // 2 = video file
        outputFile = createOutputFile(2);
        if (outputFile == null) {
            Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
            return;
        }

        // Set before encoding starts so ads and a second toggle are blocked for the whole take.
        recording = true;
        // Start video encoding
        movieWriter.startRecording(outputFile.getAbsolutePath(), screenWidth, screenHeight, rotation);
        // Opening the gallery or switching cameras during a take is blocked by disabling both
        // buttons until stopRecording.
        galleryThumbnail.setEnabled(false);
        switchCameraButton.setEnabled(false);
        startRecordTimer();

        recordButton.setSelected(true);
    }

    private void stopRecording()
    {
        // Safe to call repeatedly: onPause relies on this check because it calls stopRecording
        // twice.
        if (!recording) {
            return;
        }

        recording = false;
        movieWriter.stopRecording();

        // The file is listed right away so the gallery thumbnail can point at it; DelayedRunnable
        // is posted with this activity one second later.
        PhotoFileList.getInstance().addAbsoluteFile(outputFile);
        new Handler().postDelayed(
                new DelayedRunnable(this),
                1000
        );

        // Update Media List
        refreshThumbnail(true);

        stopRecordTimer();
        galleryThumbnail.setEnabled(true);
        switchCameraButton.setEnabled(true);
        timerLayout.setVisibility(View.INVISIBLE);

        // SAVE to the MediaStore
        ContentValues values = new ContentValues();
        // Title and description both use the app name; the values are inserted by saveToMediaStore
        // into the video table because the file ends in .mp4.
        values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
        values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        // The bucket id is the hash code of the lower-cased full path, and the bucket name is the
        // lower-cased file name.
        values.put(MediaStore.Video.VideoColumns.BUCKET_ID, outputFile.toString().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, outputFile.getName().toLowerCase(Locale.US));
        // "_data" is the MediaStore column holding the absolute file path.
        values.put("_data", outputFile.getAbsolutePath());

        saveToMediaStore(outputFile, values);

        recordButton.setSelected(false);
    }

    /**
     * Nulling the field lets the next startFocusTimer create a new timer; a cancelled Timer cannot
     * be scheduled again.
     */
    private void cancelFocusTimer()
    {
        if (focusTimer != null) {
            focusTimer.cancel();
            focusTimer = null;
        }
    }

    /**
     * Saves the frame from the GPU view, so digital zoom and the black-and-white filter are in the
     * photo. The file goes into the app's Pictures folder named by the current milliseconds, for
     * example 1712345678901.jpg. The callback registers it, flashes the thumbnail overlay and
     * inserts it into the image table.
     */
    private void takePhoto()
    {
        gpuImageView.saveToPictures(getString(R.string.folder_name), System.currentTimeMillis() + ".jpg", rotation, new GPUImageView.OnPictureSavedListener()
        {
            @Override
            public void onPictureSaved(File file)
            {
                PhotoFileList.getInstance().addFile(file);

                // Update Media List
                refreshThumbnail(true);

                // SAVE to the MediaStore
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
                values.put("_data", file.getAbsolutePath());

                saveToMediaStore(file, values);
            }
        });
    }

    /**
     * Selected means the grayscale chain is active, so pressing rebuilds the color chain;
     * otherwise the grayscale one. The flag flips only after the rebuild.
     */
    private void toggleBwFilter()
    {
        // Both branches build new transform and writer filters, so the zoom is reapplied by the
        // chain builders themselves.
        if (bwButton.isSelected())
            applyBasicFilters();
        else
            applyFilterChain();

        bwButton.setSelected(!bwButton.isSelected());
    }

    /**
     * Selected means HDR scene mode is on; pressing returns the camera to the automatic scene
     * mode, otherwise HDR is requested.
     */
    private void toggleHdr()
    {
        if (hdrButton.isSelected()) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                getCamera().setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
                getCamera().setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        hdrButton.setSelected(!hdrButton.isSelected());
    }

    private void toggleRecording()
    {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * The three flash setters each read, change and write the parameters; with no open camera the
     * NullPointerException is caught and logged.
     */
    private void setFlashAuto()
    {
        try {
            Camera.Parameters params = getCamera().getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            getCamera().setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFlashOff()
    {
        try {
            Camera.Parameters params = getCamera().getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            getCamera().setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFlashOn()
    {
        try {
            Camera.Parameters params = getCamera().getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            getCamera().setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after opening and after switching cameras because each camera reports its own white
     * balance support.
     */
    private void updateWhiteBalanceButton()
    {
        if (cameraHelper.supportsWhiteBalance())
            lightModeButton.setVisibility(View.VISIBLE);
        else
            lightModeButton.setVisibility(View.GONE);
    }

    /**
     * The inverse of applyExposure: with min -12, max 12 and a stored step of 6, (6 - -12) / 24 =
     * 0.75, giving 75 percent.
     */
    private void syncExposureFromCamera()
    {
        // Transform exposure percent
        if (cameraHelper.supportsExposure()) {
            Camera.Parameters params = getCamera().getParameters();

            // Compute percent
            int current = cameraHelper.getExposure(), min = params.getMinExposureCompensation(), max = params.getMaxExposureCompensation();
            // The int cast truncates, so a fraction such as 74.9 becomes 74.
            exposurePercent = (int) (((float) (current - min) / Math.abs(max - min)) * 100);
        }
    }

    /**
     * The grid view's showOnlyTarget follows showGrid, and the button's selected state mirrors it.
     */
    private void updateGridVisibility()
    {
        cameraGrid.setShowOnlyTarget(showGrid);
        gridButton.setSelected(showGrid);
    }

    /**
     * Zoom ratios are in hundredths (100 means 1x) and increase with index. The first interval
     * whose ends enclose zoomLevel returns its lower index; otherwise the last index. With ratios
     * 100, 150, 200, 400 and zoomLevel 3, the interval 2.0..4.0 gives index 2. zoomLevel 1.5
     * matches the first interval and gives 0.
     */
    private int findZoomIndex(List<Integer> zoomRatios)
    {
        // Stops one short of the end because each step reads i + 1; a one-entry list skips the
        // loop and returns 0.
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            // Find the ratio interval that contains the current zoom level
            double lower = zoomRatios.get(i) / 100d;
            double upper = zoomRatios.get(i + 1) / 100d;
            if (lower <= zoomLevel && zoomLevel <= upper)
                return i;
        }
        // Reached when zoomLevel lies above the largest ratio, so the camera is set to its maximum
        // zoom and applyZoom covers the rest in the GPU.
        return zoomRatios.size() - 1;
    }

    /**
     * Sets a focus area around a tap, switches the camera to FOCUS_MODE_AUTO and shows the
     * indicator. The focus cycle starts about a second later when the focus timer sees the pending
     * request stamped at the end.
     */
    private void focusAt(Rect focusRect, Point location)
    {
        if (getCamera() == null)
            return;

        try {
            // Cancels a hide scheduled by an earlier result so it cannot remove the indicator
            // placed below.
            handler.removeCallbacks(hideFocusRunnable);
            focusIndicator.setImageResource(R.drawable.focus);

            Camera.Parameters params = getCamera().getParameters();
            // Cameras reporting zero focus areas get no area and no indicator, but the pending
            // focus request is still stamped.
            if (params.getMaxNumFocusAreas() != 0) {
                //Create an area around the touch event
                final Rect targetFocusRect = new Rect();
                // Maps view pixels onto the camera's -1000..1000 area space with integer math: in
                // a 1080-wide view, x 540 maps to 540 * 2000 / 1080 - 1000 = 0, the center.
                targetFocusRect.set(
                        focusRect.left * 2000 / gpuImageView.getWidth() - 1000,
                        focusRect.top * 2000 / gpuImageView.getHeight() - 1000,
                        focusRect.right * 2000 / gpuImageView.getWidth() - 1000,
                        focusRect.bottom * 2000 / gpuImageView.getHeight() - 1000);
                // A touch near an edge reaches past it, and the camera takes no area outside.
                targetFocusRect.intersect(-1000, -1000, 1000, 1000);
                final List<Camera.Area> focusList = new ArrayList<>();
                // Area weights range from 1 to 1000; the single area gets the full weight.
                Camera.Area focusArea = new Camera.Area(targetFocusRect, 1000);
                focusList.add(focusArea);

                // Apply focus settings
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO); // Set to auto on TAP
                params.setFocusAreas(focusList);
                getCamera().setParameters(params);

                // Move and show the indicator
                focusIndicator.setX(location.x - focusIndicator.getWidth() / 2);
                focusIndicator.setY(location.y - focusIndicator.getHeight() / 2);
                focusIndicator.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // A camera error shows the failed image and hides it after one second.
            e.printStackTrace();
            focusIndicator.setImageResource(R.drawable.focus_failed);
            handler.postDelayed(hideFocusRunnable, 1000);
        }

        // Remember we did an auto-focus
        recordFocusTime();
    }

    /**
     * Picks the video or image table by the .mp4 suffix. Only when the insert throws does it fall
     * back to asking the media scanner to index the file, with an empty completion callback.
     */
    private void saveToMediaStore(File file, ContentValues values)
    {
        boolean resolverOk = true;
        try {
            // Videos (.mp4 from createOutputFile) go to the video table, photos to the image table.
            getContentResolver().insert(file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            resolverOk = false;
        }

        // If we couldn't save using our Content Resolver storage then, might as well scan
        if (!resolverOk) {
            try {
                // The scan is a fallback; its own failure is only logged.
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(String s, Uri uri)
                    {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the newest media item in the gallery thumbnail; with no item, the thumbnail keeps its
     * current state. With animate true, animView fades in to full opacity over 200 ms and its
     * alpha is reset to 0 when the animation ends.
     */
    private void refreshThumbnail(boolean animate)
    {
        // Update Media List
        String latestUri = PhotoFileList.getInstance().getLatestUri();
        if (latestUri != null) {
            galleryThumbnail.setVisibility(View.VISIBLE);
            // Update Gallery Thumbnail
            ImageLoader.getInstance().displayImage(latestUri, galleryThumbnail);
        }

        if (animate) {
            animView.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(
                    new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationCancel(Animator animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // Resetting alpha on end makes the overlay a brief blink rather than a
                            // lasting cover.
                            animView.setAlpha(0);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation)
                        {

                        }

                        @Override
                        public void onAnimationStart(Animator animation)
                        {

                        }
                    }
            ).start();
        }
    }

    /**
     * Splits zoomLevel between hardware and GPU zoom. Below the camera's maximum, the camera zooms
     * and zoomScale is 1. Once past it, the camera stays at its maximum and the remainder becomes
     * a GPU scale.
     */
    private void applyZoom()
    {
        try {
            Camera.Parameters params = getCamera().getParameters();
            // Without zoom support this block is skipped and zoomScale keeps its previous value,
            // which setZoom has set to the whole zoom level.
            if (params.isZoomSupported()) {
                List<Integer> zoomRatios = params.getZoomRatios();
                // A missing ratio list is treated as a single 1x entry so findZoomIndex and the
                // maximum lookup still work.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }

                // Only a changed index triggers a parameter write, so repeated calls at the same
                // level do not disturb the camera.
                int targetZoom = findZoomIndex(zoomRatios);
                if (params.getZoom() != targetZoom) {
                    params.setZoom(targetZoom);
                    getCamera().setParameters(params);
                }

                // Reached only at the last ratio: the camera cannot go further, so the GPU makes
                // up the difference.
                if (targetZoom >= zoomRatios.size() - 1) {
                    // Zoom Level
                    float maxZoomLevel = zoomRatios.get(targetZoom) / 100f;
                    // With a maximum ratio of 400 (4x) and zoomLevel 10, zoomScale is 10 / 4 =
                    // 2.5.
                    zoomScale = zoomLevel / maxZoomLevel;
                } else {
                    // Below the maximum the camera's own zoom covers the request, so the image is
                    // not scaled.
                    zoomScale = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A uniform scale on a 4x4 identity matrix enlarges the image evenly about its center.
        float[] scales = new float[16];
        Matrix.setIdentityM(scales, 0);
        Matrix.scaleM(scales, 0, zoomScale, zoomScale, zoomScale);
        // The filter can be null before the first chain is built; zoomScale is kept and applied by
        // the next chain.
        if (transformFilter != null)
            transformFilter.setTransform3D(scales);

        // Shows the requested level with one decimal, for example 10.0x, whatever part the camera
        // or GPU performs.
        zoomText.setText(String.format(Locale.US, "%.1fx", zoomLevel));
    }

    // Hides the view when ads are disabled
    static void hideIfAdsRemoved(View view)
    {
        // Static and package-private so other screens can call it without an activity instance.
        if (AdRewardState.getInstance().isRewardValid() || AdRewardState.getInstance().adsRemoved) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a path in the public Pictures directory under the app's folder name, or null if the
     * folder cannot be created or the type is neither 1 nor 2. The file itself is not created
     * here.
     */
    private File createOutputFile(int mediaType)
    {
        // The folder name comes from a string resource, so photos from takePhoto land in the same
        // folder.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));

        if (!mediaStorageDir.exists()) {
            // mkdirs returns false on failure; the caller treats the null result as a failed
            // recording start.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        File finalFile;
        // Create a media file (1 = image, 2 = video)
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The timestamp has one-second resolution, so two takes started within the same second get
        // the same name.
        if (mediaType == 1) {
            finalFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (mediaType == 2) {
            finalFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return finalFile;
    }

    private void triggerAutoFocus()
    {
        // The focus timer calls this on every due tick, so a closed camera must simply return.
        if (getCamera() == null)
            return;

        try {
            // Only AUTO and MACRO modes support an explicit focus cycle; in continuous modes
            // focusPending stays set and the timer keeps checking.
            String focusMode = getCamera().getParameters().getFocusMode();
            // focusAt switches the camera to AUTO, which is how a tap's focus area gets used here.
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                getCamera().autoFocus(
                        new Camera.AutoFocusCallback()
                        {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera)
                            {
                                // Only the image changes here; focusIndicator is made visible only
                                // by focusAt.
                                if (success) {
                                    focusIndicator.setImageResource(R.drawable.focus_succeed);
                                } else {
                                    focusIndicator.setImageResource(R.drawable.focus_failed);
                                }

                                handler.postDelayed(hideFocusRunnable, 1000);
                            }
                        }
                );
                // Cleared right after starting, before the callback, so the next tick does not
                // start a second overlapping cycle.
                focusPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a photo after an optional focus cycle. Storage permission and an open camera are
     * required first; a missing permission starts a request and returns.
     */
    private void takePictureWithFocus()
    {
        if (!checkStoragePermission())
            return;

        if (getCamera() == null)
            return;

        long now = System.currentTimeMillis();
        // While recording, the capture happens at once so autofocus does not disturb the video.
        if (recording) {
            takePhoto();
            return;
        }

        try {
            Camera.Parameters params = getCamera().getParameters();
            // Continuous-picture mode keeps itself focused, so capture happens at once; other
            // modes wait for the focus callback, which captures whether or not focus succeeded.
            if (!params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                getCamera().autoFocus(
                        new Camera.AutoFocusCallback()
                        {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera)
                            {
                                takePhoto();
                            }
                        }
                );
            } else {
                takePhoto();
            }
        } catch (Exception e) {
            // A camera error still captures, without focusing.
            takePhoto();
        }
    }

    /**
     * Dp to px float.
     *
     * @param dp the dp
     * @return the float
     */
    public float dpToPx(float dp)
    {
        // densityDpi divided by DENSITY_DEFAULT (160) gives the scale; 44 dp on a 480 dpi screen
        // is 44 * 3 = 132 px.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Show overlay.
     *
     * @param overlayView the overlay view
     */
    public void showOverlay(View overlayView)
    {
        // Wraps the given view in ViewFragment inside a ControlPanel fragment placed in
        // adRemovalContainer. The back stack entry lets the back button remove it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Create and show the dialog.
        ControlPanel newFragment = ControlPanel.newInstance(new ViewFragment(overlayView));
        // Add the fragment to the activity, pushing this transaction
        ft.add(R.id.adRemovalContainer, newFragment);
        ft.addToBackStack("");
        ft.commit();
    }

    /**
     * On preview touch boolean.
     *
     * @param v the v
     * @param e the e
     * @return the boolean
     */
    public boolean onPreviewTouch(View v, MotionEvent e)
    {
        // A press in manual focus mode builds a rectangle the size of the finger's contact area
        // around the touch point, for example x 500 with touchMajor 60 gives left 470 and right
        // 530. The raw screen point places the indicator. With autoFocusEnabled, presses are
        // ignored here, and release calls performClick.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (autoFocusEnabled)
                return false;

            float x0 = e.getRawX(), y0 = e.getRawY();
            float x = e.getX(), y = e.getY();
            float major = e.getTouchMajor(), minor = e.getTouchMinor();
            Rect rect = new Rect((int) (x - major / 2), (int) (y - minor / 2), (int) (x + major / 2), (int) (y + minor / 2));

            focusAt(rect, new Point((int) x0, (int) y0));
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            gpuImageView.performClick();
        }
        return false;
    }

    /**
     * Set zoom.
     *
     * @param zoomLevel the zoom level
     */
    public void setZoom(float zoomLevel)
    {
        // Clamps to 1..40 and first sets zoomScale to the whole level. applyZoom then replaces it
        // when the camera supports zoom, so only cameras without zoom rely on this value.
        this.zoomLevel = zoomLevel;

        if (this.zoomLevel > 40)
            this.zoomLevel = 40;
        else if (this.zoomLevel < 1)
            this.zoomLevel = 1;

        zoomScale = this.zoomLevel;
        applyZoom();
    }

    /**
     * Btn turn on click.
     *
     * @param view the view
     */
    public void btnTurnOn_Click(View view)
    {
        // Opens the system settings page for this app so a user who denied a permission can grant
        // it, after hiding the info panel that explained the refusal.
        infoLayout.setVisibility(View.GONE);
        Intent appSettings = new Intent();
        appSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettings.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(appSettings);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {
    }

    @Override
    public void onBackPressed()
    {
        if (infoLayout.getVisibility() == View.VISIBLE)
            infoLayout.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    /**
     * Handles every button registered in onCreate. Each branch except a flash tap on a device
     * without flash falls through to the ad attempt at the end.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.btnBw:
                toggleBwFilter();
                break;
            case R.id.btnHdr:
                toggleHdr();
                break;
            case R.id.flashOnBtn:
            case R.id.flashOnIndicator:
                // Button and indicator share a case so either view selects the mode; only the
                // chosen indicator stays selected and the main flash icon follows.
                flashOnIndicator.setSelected(true);
                flashOffIndicator.setSelected(false);
                flashAutoIndicator.setSelected(false);
                flashButton.setImageResource(R.drawable.ic_flash);
                setFlashOn();
                flashState = FlashState.ON;
                break;
            case R.id.flashOffBtn:
            case R.id.flashOffIndicator:
                flashOnIndicator.setSelected(false);
                flashOffIndicator.setSelected(true);
                flashAutoIndicator.setSelected(false);
                flashButton.setImageResource(R.drawable.ic_flash_off);
                setFlashOff();
                flashState = FlashState.OFF;
                break;
            case R.id.flashAutoBtn:
            case R.id.flashAutoIndicator:
                flashOnIndicator.setSelected(false);
                flashOffIndicator.setSelected(false);
                flashAutoIndicator.setSelected(true);
                flashButton.setImageResource(R.drawable.ic_flash_auto);
                setFlashAuto();
                flashState = FlashState.AUTO;
                break;
            case R.id.imgGallery:
                startActivity(new Intent(this, GalleryActivity.class));
                break;
            case R.id.btnSwitchCamera:
                // After switching, the new camera gets the current zoom, the white balance button
                // is shown or hidden for it, and exposurePercent is refreshed from it.
                if (getCamera() != null) {
                    cameraHelper.switchCamera();
                    applyZoom();
                    updateWhiteBalanceButton();
                    syncExposureFromCamera();
                }
                break;
            case R.id.flashBtn:
                // The early return skips the ad attempt as well as the flash panel.
                if (!hasFlash) {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (flashDialog.getVisibility() == View.VISIBLE)
                    flashDialog.setVisibility(View.GONE);
                else
                    flashDialog.setVisibility(View.VISIBLE);
                break;
            case R.id.btnCapture:
                takePictureWithFocus();
                break;
            case R.id.btnGrid:
                showGrid = !showGrid;
                updateGridVisibility();
                break;
            case R.id.focusBtn:
                // Turning this on makes preview taps ignored for focusing and hands focus to the
                // movement-driven timer.
                autoFocusEnabled = !autoFocusEnabled;
                focusButton.setSelected(autoFocusEnabled);
                break;
            case R.id.btnRecord:
                toggleRecording();
                break;
            case R.id.photoVideoSwitchBtn:
                // Selected means photo mode is current, so pressing switches to video: continuous
                // video focus, record button shown, capture button hidden. The other branch does
                // the reverse with continuous picture focus.
                if (modeSwitchButton.isSelected()) {
                    cameraHelper.enableContinuousVideoFocus();
                    captureButton.setVisibility(View.INVISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                } else {
                    cameraHelper.enableContinuousFocus();
                    captureButton.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.INVISIBLE);
                }

                modeSwitchButton.setSelected(!modeSwitchButton.isSelected());
                break;
            case R.id.txtLightMode:
                toggleWhiteBalance();
                break;
            default:
                break;
        }
        // Runs after every handled tap, including restored flash clicks in onCreate, where no ad
        // exists yet and nothing shows.
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature and full-screen flag are set before setContentView, which the
        // platform requires for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // Screen size is read before any layout listener or preview view uses screenWidth and
        // screenHeight.
        readScreenSize();
        ActivityInitializer.initialize(this);

        cameraGrid = findViewById(R.id.cameraGrid);
        zoomSlider = findViewById(R.id.zoomSlider);
        lightSlider = findViewById(R.id.lightSlider);

        // Progress maps inversely to zoom through 40 - progress: progress 30 gives 10x, progress 0
        // gives 40x, and 40 gives 0, which setZoom clamps to 1x.
        zoomSlider.setMax(40);

        bwButton = findViewById(R.id.btnBw);
        hdrButton = findViewById(R.id.btnHdr);
        infoLayout = findViewById(R.id.layInfo);
        flashOnButton = findViewById(R.id.flashOnBtn);
        viewsLayout = findViewById(R.id.viewsLayout);
        flashOffButton = findViewById(R.id.flashOffBtn);
        flashAutoButton = findViewById(R.id.flashAutoBtn);
        flashOnIndicator = findViewById(R.id.flashOnIndicator);
        flashOffIndicator = findViewById(R.id.flashOffIndicator);
        flashAutoIndicator = findViewById(R.id.flashAutoIndicator);
        flashDialog = findViewById(R.id.flashDialog);
        modeSwitchButton = findViewById(R.id.photoVideoSwitchBtn);
        focusButton = findViewById(R.id.focusBtn);
        timerLayout = findViewById(R.id.timerLayout);
        redDotIndicator = findViewById(R.id.redDotIndicator);
        infoText = findViewById(R.id.txtInfo);
        zoomText = findViewById(R.id.txtZoom);
        lightModeButton = findViewById(R.id.txtLightMode);
        durationText = findViewById(R.id.txtDuration);
        dialogContainer = findViewById(R.id.dialogContainer);
        animView = findViewById(R.id.viewAnim);
        rootLayout = findViewById(R.id.layRoot);
        focusIndicator = findViewById(R.id.imgFocus);

        flashButton = findViewById(R.id.flashBtn);
        gridButton = findViewById(R.id.btnGrid);
        captureButton = findViewById(R.id.btnCapture);
        recordButton = findViewById(R.id.btnRecord);
        galleryThumbnail = findViewById(R.id.imgGallery);

        // Remove Ads Click
        if (!AdRewardState.getInstance().isRewardValid() && !AdRewardState.getInstance().adsRemoved) {
            // Only shown while ads are active; otherwise the button is hidden.
            findViewById(R.id.removeAds).setOnClickListener(new RemoveAdsClickListener(this));
        } else {
            findViewById(R.id.removeAds).setVisibility(View.GONE);
        }

        // Dialog Listener
        dialogContainer.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener()
                {
                    @Override
                    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7)
                    {                // Run only once
                        // Each layout listener here removes itself first so its positioning runs
                        // on the first layout only.
                        dialogContainer.removeOnLayoutChangeListener(this);

                        // Let's reposition the dialog
                        ConstraintLayout.LayoutParams dialogParams = (ConstraintLayout.LayoutParams) dialogContainer.getLayoutParams();
                        // Height is two-thirds of the screen width, for example 720 px on a 1080
                        // px wide screen.
                        dialogParams.height = 2 * screenWidth / 3;

                        // The (int) cast truncates the pixel value before it is stored as a float.
                        float toolbarSize = (int) dpToPx(44);
                        float centerHeight = dialogParams.height / 2f;
                        float midDialog = dialogContainer.getWidth() / 2f;
                        // With a 132 px toolbar, a 720 px height and a 1080 px width, the top
                        // lands at 132 - 360 + 540 = 312 px.
                        dialogContainer.setY((toolbarSize - centerHeight) + midDialog);

                        // Apply changes
                        dialogContainer.requestLayout();
                    }
                }
        );

        // Places the recording timer near the screen's right edge once its size is known.
        timerLayout.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener()
                {
                    @Override
                    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7)
                    {// Run only once
                        timerLayout.removeOnLayoutChangeListener(this);

                        // Position the 'Timer Layout'
                        float toolbarSize = (int) dpToPx(46);
                        float centerHeight = timerLayout.getHeight() / 2f;
                        float midDialog = timerLayout.getWidth() / 2f;
                        timerLayout.setY((toolbarSize - centerHeight) + midDialog);
                        // X is the screen width minus half the layout width, 4 dp and half its
                        // height; with 1080, a 200 px width, a 60 px height and 4 dp as 12 px:
                        // 1080 - 100 - 12 - 30 = 938.
                        timerLayout.setX((screenWidth - (timerLayout.getWidth() / 2) - (int) dpToPx(4) - (timerLayout.getHeight() / 2)));
                    }
                }
        );

        // Centers the flash panel horizontally on the flash button. With the button's left at 100,
        // width 120 and a panel 300 wide, x is 100 + (120 - 300) / 2 = 10. A panel not yet
        // measured is positioned on its own first layout.
        flashButton.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener()
                {
                    @Override
                    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7)
                    {
                        // Run only once
                        flashButton.removeOnLayoutChangeListener(this);

                        // Let's reposition the dialog
                        if (flashDialog.getWidth() > 0) {
                            // Position the 'Flash Panel'
                            flashDialog.setX(i + (flashButton.getWidth() - flashDialog.getWidth()) / 2f);
                        } else {
                            // Wait until we have width
                            flashDialog.addOnLayoutChangeListener(
                                    new View.OnLayoutChangeListener()
                                    {
                                        @Override
                                        public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7)
                                        {
                                            // Run only once
                                            flashDialog.removeOnLayoutChangeListener(this);

                                            // Position the 'Flash Panel'
                                            flashDialog.setX(i + (flashButton.getWidth() - flashDialog.getWidth()) / 2f);
                                        }
                                    }
                            );
                        }
                    }
                }
        );

        bwButton.setOnClickListener(this);
        hdrButton.setOnClickListener(this);
        flashOnButton.setOnClickListener(this);
        flashOffButton.setOnClickListener(this);
        flashAutoButton.setOnClickListener(this);
        flashOnIndicator.setOnClickListener(this);
        flashOffIndicator.setOnClickListener(this);
        flashAutoIndicator.setOnClickListener(this);

        lightModeButton.setOnClickListener(this);
        gridButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        galleryThumbnail.setOnClickListener(this);
        modeSwitchButton.setOnClickListener(this);
        focusButton.setOnClickListener(this);

        // Accelerometer events drive the movement-based autofocus in onSensorChanged; the listener
        // is registered in onResume and removed in onPause.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Initialize Camera Controller
        cameraHelper = new CameraController(this);

        // Switch Camera
        switchCameraButton = findViewById(R.id.btnSwitchCamera);
        switchCameraButton.setOnClickListener(this);
        // With fewer than two cameras the switch button is hidden but still takes space, because
        // INVISIBLE keeps its layout.
        if (cameraHelper.cameraCount < 2)
            switchCameraButton.setVisibility(View.INVISIBLE);

        // Turns device angle into a capture rotation: 315..45 and 135..225 give 0, 45..135 gives
        // 90 and 225..315 gives 270. Only a change to one of the landscape values moves the
        // controls and the preview anchor; a return to portrait updates rotation for captures but
        // leaves the layout as last set.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
        {
            @Override
            public void onOrientationChanged(int i)
            {
                // Angles are unknown when the device lies flat; the last rotation stays in effect.
                if (i == ORIENTATION_UNKNOWN)
                    return;

                // Get the orientation
                if (i >= 315 || i < 45) {
                    rotation = 0;
                } else {
                    if (i < 135) {
                        // This is landscape right
                        rotation = 90;
                    } else if (i < 225) {
                        // Upside-down portrait is treated as ordinary portrait for capture.
                        rotation = 0;
                    } else {
                        // This is landscape left
                        rotation = 270;
                    }
                }

                // Skip a 90 degree reading while the orientation is still fresh after resume
                if (orientationFresh && rotation == 90) {
                    return;
                }
                // Any reading that passes the check above ends the fresh state, even a portrait
                // one.
                orientationFresh = false;

                // Only react to landscape modes
                if (lastRotation == rotation || (rotation != 90 && rotation != 270))
                    return;

                // Validate the rotation for proper image Height/Width. Let's use the GPUImage View
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) gpuImageView.getLayoutParams();
                // For 90 degrees the control layer turns 180 degrees and the preview is anchored
                // to the bottom; for 270 the controls are unrotated and the preview is anchored to
                // the top.
                if (rotation == 90) {
                    viewsLayout.setRotation(180);
                    params.topToTop = ConstraintLayout.LayoutParams.UNSET;
                    params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    viewsLayout.setRotation(0);
                    params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                }
                // Reassigning the layout params makes the constraint change take effect.
                gpuImageView.setLayoutParams(params);

                // Update Rotation
                lastRotation = rotation;
            }
        };

        // Does the device support flash?
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // The photo/video switch is hidden on API levels below 18 (JELLY_BEAN_MR2), leaving those
        // devices in photo mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            modeSwitchButton.setVisibility(View.GONE);
        }

        // Marks photo mode as current, matching the onClick case where selected means photo.
        modeSwitchButton.setSelected(true);
        // One Timer serves every recording; startRecordTimer schedules a new task on it for each
        // take, and onDestroy cancels it.
        recordTimer = new Timer();

        // Set Controls
        zoomSlider.setProgress(40);
        // The initial progress is set before this listener is attached, so it does not call
        // setZoom during startup.
        zoomSlider.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b)
                    {
                        // Moving the slider toward its top lowers zoom, because zoom is 40 minus
                        // progress.
                        MainActivity.this.setZoom(40 - (float) i);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {

                    }
                }
        );

        lightSlider.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b)
                    {
                        // Clamp to 0..100
                        if (i < 0)
                            i = 0;
                        if (i > 100)
                            i = 100;

                        // Each change reapplies exposure immediately; applyExposure skips steps
                        // that round to the current value.
                        exposurePercent = i;
                        applyExposure();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {

                    }
                }
        );

        // Recover Grid Settings
        showGrid = UserDefaults.getBoolean(this, "show_grid", true);

        // Recover Zoom Level, if any
        zoomLevel = UserDefaults.getFloat(this, "currentZoom", 1.0f);
        // Zoom is restored from preferences but only pushed into the camera and GPU by the first
        // applyZoom after the camera opens in onResume.
        zoomScale = UserDefaults.getFloat(this, "currentScale", 1.0f);

        autoFocusEnabled = UserDefaults.getBoolean(this, "autoFocusEnabled", true);
        // A flash state saved by an earlier run is restored; the switch below turns it into a
        // simulated click.
        flashState = UserDefaults.getFlashState(this, "flashState");

        // Recover saved preferences
        cameraHelper.loadSettings(this);

        // Update Buttons
        {
            // Indicator state is set from the restored values before any camera is open.
            focusButton.setSelected(autoFocusEnabled);
            // Flash
            switch (flashState) {
                case ON:
                    // performClick goes through onClick, updating indicators and the flash icon.
                    // The camera is not open yet, so the flash setter's error is caught and
                    // logged.
                    flashOnButton.performClick();
                    break;
                case OFF:
                    flashOffButton.performClick();
                    break;
                case AUTO:
                    flashAutoButton.performClick();
                    break;
            }

            // Grid
            updateGridVisibility();
        }

        // The HDR button is hidden below API level 17 (JELLY_BEAN_MR1).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            hdrButton.setVisibility(View.GONE);
        }

        // Ads are set up after the restored flash clicks, so those clicks find no ad object and
        // show nothing.
        setupAds();
        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(photoSavedReceiver, new IntentFilter(NVApplication.BROADCAST_ACTION));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the shared recording timer thread; a task still scheduled on it is dropped as
        // well.
        recordTimer.cancel();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(photoSavedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The flash is turned off while the camera is still open; after releaseCamera below there
        // is nothing to configure.
        setFlashOff();
        // Recording stops before the camera and preview view go away; the later stopRecording call
        // then returns at once because recording is already false.
        if (recording) {
            stopRecording();
        }
        // Stop listen to accelerometer
        sensorManager.unregisterListener(this);

        // Stop listen to auto-focus related activities
        cancelFocusTimer();

        // Finish Video Recording if any
        stopRecording();

        // Release the Camera
        cameraHelper.releaseCamera();

        // Destroy the GPUImage
        if (gpuImageView != null) {
            // The view is paused and detached; onResume builds a new one, so nothing of the old
            // preview is reused.
            gpuImageView.onPause();
            rootLayout.removeView(gpuImageView);
        }

        // Stop Orientation Listener
        orientationListener.disable();

        // Settings are saved last, after every state change above.
        saveSettings();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b)
    {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean permissionsOK = true;
        // A single denied entry marks the whole request as refused.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                permissionsOK = false;
                break;
            }
        }

        // Request codes come from the permission checks: 100 for storage before a photo, 200 for
        // storage plus audio before recording.
        switch (requestCode) {
            case 100:
                // On a grant, the blocked action runs again one second later; on refusal, the info
                // panel explains which permission is needed.
                if (permissionsOK) {
                    // Storage permission granted, take the picture
                    new Handler().postDelayed(
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Activity destroyed
                                    if (gpuImageView == null) {
                                        return;
                                    }
                                    takePictureWithFocus();
                                }
                            },
                            1000
                    );
                } else {
                    // The panel's button leads to the app settings page through btnTurnOn_Click.
                    infoText.setText(getString(R.string.capture_permission));
                    infoLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 200:
                // The retry calls toggleRecording, which passes the permission check this time and
                // starts a take.
                if (permissionsOK) {
                    // Permissions are as expected, so just trigger the record toggle
                    new Handler().postDelayed(
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Activity destroyed
                                    if (gpuImageView == null) {
                                        return;
                                    }

                                    toggleRecording();
                                }
                            },
                            1000
                    );
                } else {
                    infoText.setText(getString(R.string.record_permission));
                    infoLayout.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * On reset clicked.
     *
     * @param view the view
     */
    public void onResetClicked(View view)
    {
        // Sets exposure to the middle of the camera's range and zoom to 1x. The slider updates
        // then run their listeners again, so setProgress(40) calls setZoom(0), clamped to 1x, and
        // the exposure slider at 50 finds the step already applied.
        exposurePercent = 50;
        this.zoomLevel = 1;
        applyZoom();
        applyExposure();

        zoomSlider.setProgress(40);
        lightSlider.setProgress(50);
    }

    private boolean orientationFresh = true;

    @Override
    protected void onResume()
    {
        super.onResume();

        // Set 'Orientation' as fresh
        orientationFresh = true;
        // Controls start unrotated after resume, matching the portrait layout of the new preview
        // view.
        viewsLayout.setRotation(0);
        // The controls and the new preview view start in portrait, so a landscape reading is
        // applied again.
        lastRotation = -1;
        // A focus indicator left from before the pause is hidden.
        focusIndicator.setVisibility(View.GONE);

        // Check if we have permissions granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // Without camera permission this screen closes and hands over to the permission
            // screen, so nothing below runs.
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
            return;
        }

        // The preview view must exist before openCamera because the controller renders into it. On
        // failure the toast is shown and the rest of the setup is skipped.
        try {
            // Try open the camera
            createGpuView();
            cameraHelper.openCamera();
        } catch (Exception e) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
            return;
        }

        // Show the white balance button if supported
        updateWhiteBalanceButton();

        // Gather some values to ensure we have synchronized UI
        syncExposureFromCamera();

        // Apply Default Effects
        applyBasicFilters();

        // Enable Rotation Listener
        if (orientationListener.canDetectOrientation()) {
            // Some devices cannot report orientation; they keep rotation 0 for every capture.
            orientationListener.enable();
        }

        // Listen to auto focus
        startFocusTimer();
        // Listen to accelerometer
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);

        // Setup thumbnail here
        refreshThumbnail(false);

        // Explicit call to refresh the file list
        PhotoFileList.getInstance().reload();
    }

    /**
     * Compares each axis with the previous event. A change above 0.5 on any axis, for example x
     * going from 0.1 to 0.7, stamps a pending autofocus. The timer starts focusing once a second
     * passes without such movement.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        // Use accelerometer change for focus correction
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];

        // The first event seeds the previous values so its deltas are zero instead of a jump from
        // the 0,0,0 defaults.
        if (!sensorInitialized) {
            lastX = x;
            lastY = y;
            lastZ = z;
            sensorInitialized = true;
        }

        float deltaX = Math.abs(lastX - x);
        float deltaY = Math.abs(lastY - y);
        float deltaZ = Math.abs(lastZ - z);

        if (autoFocusEnabled) {
            // Only active when autofocus mode is on; in manual mode movement is ignored and focus
            // comes from taps.
            if (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5) {
                recordFocusTime();
            }
        }

        lastX = x;
        lastY = y;
        lastZ = z;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Create a new GPUImageView
     */
    void createGpuView()
    {
        // Index 0 places the preview behind every control. Its size is screenWidth by the 16:9
        // height, and the controller renders into it. Touches go through PreviewTouchListener.
        gpuImageView = new GPUImageView(this);
        // Insert the GPUImageView behind all views
        rootLayout.addView(gpuImageView, 0, new ConstraintLayout.LayoutParams(screenWidth, screenHeight));
        cameraHelper.setGpuImageView(gpuImageView);

        gpuImageView.setOnTouchListener(new PreviewTouchListener(this));
    }

    /**
     * Read Screen info.
     */
    public void readScreenSize()
    {
        // The height is computed, not measured: a 1080 px wide screen gives a 1920 px preview
        // height, whatever the real display height is.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Height for a 16:9 preview
        screenHeight = 16 * screenWidth / 9;
    }

    /**
     * Refresh media items
     */
    public void refreshMediaStore()
    {
        // Update Media List
        refreshThumbnail(false);

        // SAVE to the MediaStore
        saveToMediaStore(outputFile, null);
    }

    /**
     * Shows the timer layout and starts a fresh one-second ticker for the current take; an older
     * task is cancelled first.
     */
    void startRecordTimer()
    {
        // Show Timer Layout
        timerLayout.setVisibility(View.VISIBLE);

        if (recordTask != null) {
            recordTask.cancel();
        }
        // A tick of the last task that ran past its stop does not carry into this take.
        elapsedSeconds = 0;

        // Runs on the Timer thread: it only increments the counter there and formats the text on
        // the UI thread.
        recordTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // The first tick comes one second after scheduling, so the display reads 00:00:01
                // after the first second.
                elapsedSeconds++;
                runOnUiThread(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // 3725 seconds gives 1 hour, (3725 - 3600) / 60 = 2 minutes and
                                // 3725 - 3600 - 120 = 5 seconds, shown as 01:02:05.
                                long hours = elapsedSeconds / 3600;
                                long minutes = (elapsedSeconds - hours * 3600) / 60;
                                long seconds = elapsedSeconds - hours * 3600 - minutes * 60;

                                String strMin = String.valueOf(minutes);
                                if (minutes < 10) {
                                    strMin = String.format(Locale.US, "0%d", minutes);
                                }

                                String strSec = String.valueOf(seconds);
                                if (seconds < 10) {
                                    strSec = String.format(Locale.US, "0%d", seconds);
                                }

                                if (hours == 0) {
                                    durationText.setText("00:" + strMin + ":" + strSec);
                                } else {
                                    durationText.setText("0" + hours + ":" + strMin + ":" + strSec);
                                }

                                // Flipping visibility each tick makes the red dot blink with a
                                // two-second cycle.
                                redDotIndicator.setVisibility(redDotIndicator.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                            }
                        }
                );
            }
        };
        // Delay and period are both 1000 ms on the shared recordTimer.
        recordTimer.schedule(recordTask, 1000, 1000);
    }

    /**
     * Resets the counter and display and hides the timer layout, only if a task is running, so a
     * second call does nothing.
     */
    void stopRecordTimer()
    {
        if (recordTask != null) {
            elapsedSeconds = 0;
            durationText.setText("00:00:00");
            timerLayout.setVisibility(View.INVISIBLE);
            recordTask.cancel();
            recordTask = null;
        }
    }
}
