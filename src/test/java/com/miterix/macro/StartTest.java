/*
 * Checks that a launch with camera permission uses NVApplication, places a GPUImageView as the
 * root's first child and starts the camera preview.
 */
package com.miterix.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartOpensCameraAndAddsPreview() {
        // The manifest has to name NVApplication as the application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof NVApplication);
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);

        ViewGroup root = screen.activity.findViewById(R.id.layRoot);
        assertTrue(root.getChildAt(0) instanceof GPUImageView);
        // GPUImageView.setUpCamera calls startPreview, so previewing shows that the camera was
        // handed to the view.
        assertTrue(shadowOf(screen.camera()).isPreviewing());
        assertFalse(screen.activity.isFinishing());
        // One camera: nothing to switch to.
        assertEquals(View.INVISIBLE, screen.activity.findViewById(R.id.btnSwitchCamera).getVisibility());
    }
}
