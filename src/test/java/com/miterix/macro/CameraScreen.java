/*
 * Test helper that resets app-wide state, grants the given permissions and brings MainActivity to
 * resumed. It also reaches into the activity for the open camera and fakes camera capabilities for
 * the tests.
 */
package com.miterix.macro;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.miterix.macro.utils.AdRewardState;
import com.miterix.macro.utils.CameraController;
import com.miterix.macro.utils.PhotoFileList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts MainActivity as the launcher does, with the given permissions granted.
 */
class CameraScreen {

    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    CameraScreen(String... permissions) {
        // App-wide singletons outlive a test in the same sandbox.
        AdRewardState.getInstance().adsRemoved = false;
        AdRewardState.getInstance().timestamp = 0;
        PhotoFileList.getInstance().getFiles().clear();
        // Permissions are granted before setup, which runs create, start and resume at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    Camera camera() {
        return ((CameraController) ReflectionHelpers.getField(activity, "cameraHelper")).getCamera();
    }

    /** Sets what a device's camera would report, as key=value pairs. */
    Camera.Parameters report(String... pairs) {
        Camera.Parameters params = camera().getParameters();
        // Pairs are read two at a time, so an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            params.set(pairs[i], pairs[i + 1]);
        }
        // Writing the parameters back lets later getParameters calls, by the test or the activity,
        // see the faked keys.
        camera().setParameters(params);
        return params;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Running the main looper after the click lets posted work finish before the test asserts.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
