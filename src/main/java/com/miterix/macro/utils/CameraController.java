/*
 * Owns the open android.hardware.Camera and the user's white balance and exposure, and applies
 * those choices each time a camera is opened. setGpuImageView must come before openCamera, which
 * hands the new camera to that view. The two setters only store values, which take effect on the
 * next open. loadSettings and saveSettings move both choices to and from UserDefaults, while the
 * support checks and focus setters read the open camera and so need one.
 */
package com.miterix.macro.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Opens, switches and releases the camera, hands it to the preview view, and keeps the white
 * balance and exposure that the user chose.
 */
public class CameraController {

    public final int cameraCount;
    private Camera camera;
    private int cameraId;
    private GPUImageView gpuImageView;
    private String whiteBalance;
    private int exposure;

    public CameraController(Activity activity) {
        cameraCount = Camera.getNumberOfCameras();
    }

    public Camera getCamera() {
        return camera;
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Opens the current camera with the kept white balance and exposure, and hands it to the
     * preview view.
     */
    public void openCamera() {
        // Releasing first lets openCamera serve a first open, a reopen and a switch alike; a
        // camera still held open would make the next open fail.
        releaseCamera();
        camera = Camera.open(cameraId);
        Camera.Parameters params = camera.getParameters();
        // A null white balance, the default when none was saved, leaves the camera's own mode.
        if (whiteBalance != null) {
            params.setWhiteBalance(whiteBalance);
        }
        params.setExposureCompensation(exposure);
        try {
            // Parameters the device rejects are logged and skipped, so the camera still opens with
            // its defaults.
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gpuImageView.setUpCamera(camera);
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        // With two cameras the id goes 0, 1, 0. With one it stays 0 and the same camera is
        // reopened.
        cameraId = (cameraId + 1) % cameraCount;
        openCamera();
    }

    public boolean supportsWhiteBalance() {
        List<String> modes = camera.getParameters().getSupportedWhiteBalance();
        return modes != null && !modes.isEmpty();
    }

    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public boolean supportsExposure() {
        Camera.Parameters params = camera.getParameters();
        // A device without exposure compensation reports 0 for both limits.
        return params.getMinExposureCompensation() != 0 || params.getMaxExposureCompensation() != 0;
    }

    public int getExposure() {
        return exposure;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public void enableContinuousFocus() {
        setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    public void enableContinuousVideoFocus() {
        setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    private void setFocusMode(String focusMode) {
        try {
            Camera.Parameters params = camera.getParameters();
            params.setFocusMode(focusMode);
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadSettings(Context context) {
        whiteBalance = UserDefaults.getString(context, "whiteBalance", null);
        exposure = UserDefaults.getInt(context, "exposure", 0);
    }

    public void saveSettings(Context context) {
        UserDefaults.putString(context, "whiteBalance", whiteBalance);
        UserDefaults.putInt(context, "exposure", exposure);
    }
}
