/*
 * Robolectric tests that drive MainActivity's camera screen through its views. They check the
 * results on the shadow camera's parameters, the preview's filter chain and the views' state. Each
 * test builds a fresh CameraScreen with the camera permission and fakes capabilities by writing
 * raw parameter keys with CameraScreen.report. The persistence tests pause, stop and destroy the
 * screen, then build a second one that must see the saved choices.
 */
package com.miterix.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miterix.macro.utils.CameraController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

    /**
     * Assumes the GPUImageView preview is the first child of the layRoot container.
     */
    private static GPUImageView preview(CameraScreen screen) {
        return (GPUImageView) ((ViewGroup) screen.activity.findViewById(R.id.layRoot)).getChildAt(0);
    }

    /**
     * Returns the resource id the view's drawable was made from, so icons can be compared by id.
     */
    private static int drawable(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void zoomSliderDraggedVerticallySetsCameraZoomAndPreviewScale() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        // Reports zoom with a top index of 3 and four ratios in hundredths, so the last, 400, is
        // 4x.
        screen.report("zoom-supported", "true", "max-zoom", "3", "zoom", "0", "zoom-ratios", "100,150,200,400");
        SeekBar slider = screen.activity.findViewById(R.id.zoomSlider);

        // A quarter of the way down the inverted slider: progress 30, level 10.
        float y = slider.getHeight() / 4f;
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));

        assertEquals(30, slider.getProgress());
        // Level 10 is more than the camera's 4x. The test expects the camera at its top index 3
        // and the preview to scale by the rest: 10 / 4 = 2.5.
        assertEquals(3, screen.camera().getParameters().getZoom());
        GPUImageTransformFilter transform = (GPUImageTransformFilter) ((GPUImageFilterGroup) preview(screen).getFilter()).getFilters().get(0);
        // The transform filter is expected first in the group. Element 0 of its 4x4 matrix is the
        // horizontal scale.
        assertEquals(2.5f, transform.getTransform3D()[0], 0.001f);
        assertEquals("10.0x", ((TextView) screen.activity.findViewById(R.id.txtZoom)).getText().toString());

        // Between two ratios the camera takes the lower one and the preview is not scaled.
        slider.setProgress(38);
        assertEquals(1, screen.camera().getParameters().getZoom());
        assertEquals("2.0x", ((TextView) screen.activity.findViewById(R.id.txtZoom)).getText().toString());
    }

    @Test
    public void exposureSliderAndResetSetCompensation() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        SeekBar light = screen.activity.findViewById(R.id.lightSlider);
        // The activity's controller is reached by reflection through its cameraHelper field.
        CameraController controller = ReflectionHelpers.getField(screen.activity, "cameraHelper");
        assertTrue(controller.supportsExposure());

        // The slider's ends and middle pin the mapping. 100 gives +6 here, reset's 50 gives 0, and
        // settingsSurviveRestart shows that 0 gives -6.
        light.setProgress(100);
        assertEquals(6, screen.camera().getParameters().getExposureCompensation());
        // The controller keeps the value too, which openCamera applies again on the next open.
        assertEquals(6, controller.getExposure());

        ((SeekBar) screen.activity.findViewById(R.id.zoomSlider)).setProgress(20);
        // Reset is expected to restore the light slider's middle and the zoom slider's 40, shown
        // as 1.0x, after the zoom was moved to 20.
        screen.activity.onResetClicked(null);
        assertEquals(50, light.getProgress());
        assertEquals(0, screen.camera().getParameters().getExposureCompensation());
        assertEquals(40, ((SeekBar) screen.activity.findViewById(R.id.zoomSlider)).getProgress());
        assertEquals("1.0x", ((TextView) screen.activity.findViewById(R.id.txtZoom)).getText().toString());
    }

    @Test
    public void flashPanelNeedsFlashHardware() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        // Without the flash feature on the package manager, the button only shows a toast and the
        // panel stays hidden.
        screen.click(R.id.flashBtn);
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.flashDialog).getVisibility());
    }

    @Test
    public void flashChoiceSetsCameraIconIndicatorAndSurvivesRestart() {
        // Declares flash hardware so that the flash panel can open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        screen.click(R.id.flashBtn);
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.flashDialog).getVisibility());

        // Choosing on is expected to set the camera's flash mode, switch the button icon and
        // select only the matching indicator.
        screen.click(R.id.flashOnBtn);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, screen.camera().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash, drawable(screen.activity.findViewById(R.id.flashBtn)));
        assertTrue(screen.activity.findViewById(R.id.flashOnIndicator).isSelected());
        assertFalse(screen.activity.findViewById(R.id.flashAutoIndicator).isSelected());

        // The indicators take taps as well; off switches the icon to ic_flash_off.
        screen.click(R.id.flashOffIndicator);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.camera().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_off, drawable(screen.activity.findViewById(R.id.flashBtn)));
        // A second tap on the flash button closes the panel.
        screen.click(R.id.flashBtn);
        assertEquals(View.GONE, screen.activity.findViewById(R.id.flashDialog).getVisibility());

        // Tearing the activity down and starting a new one checks that the flash choice is stored,
        // not only held in memory.
        screen.controller.pause().stop().destroy();
        CameraScreen again = new CameraScreen(Manifest.permission.CAMERA);
        assertTrue(again.activity.findViewById(R.id.flashOffIndicator).isSelected());
        assertEquals(R.drawable.ic_flash_off, drawable(again.activity.findViewById(R.id.flashBtn)));
    }

    @Test
    public void whiteBalancePickerListsModesAndSetsTheTappedOne() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        // The default camera reports no white balance: the button is hidden.
        assertEquals(View.GONE, screen.activity.findViewById(R.id.txtLightMode).getVisibility());
        // The modes are reported after start-up, so the picker must read them when it opens;
        // cloudy-daylight is made the current mode.
        screen.report("whitebalance-values", "auto,cloudy-daylight,sunset", "whitebalance", "cloudy-daylight");

        screen.click(R.id.txtLightMode);
        ListView list = (ListView) ((ViewGroup) screen.activity.findViewById(R.id.dialogContainer)).getChildAt(0);
        // ListView makes its row views only during layout, so the test measures and lays it out by
        // hand before reading rows.
        list.measure(0, 0);
        list.layout(0, 0, 400, 600);
        TextView auto = list.getChildAt(0).findViewById(R.id.titleTextView);
        TextView cloudy = list.getChildAt(1).findViewById(R.id.titleTextView);
        // The third row, sunset, is expected to show its key in capitals, as auto shows AUTO.
        TextView unknown = list.getChildAt(2).findViewById(R.id.titleTextView);
        assertEquals("AUTO", auto.getText().toString());
        assertEquals("CLOUDY", cloudy.getText().toString());
        assertEquals("SUNSET", unknown.getText().toString());
        // The current mode is drawn in opaque white and the others in a different colour.
        assertEquals(0xffffffff, cloudy.getCurrentTextColor());
        assertNotEquals(0xffffffff, auto.getCurrentTextColor());

        // Tapping a row is expected to set that mode on the camera and empty the dialog container.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("auto", screen.camera().getParameters().getWhiteBalance());
        assertEquals(0, ((ViewGroup) screen.activity.findViewById(R.id.dialogContainer)).getChildCount());

        // The same button closes an open list.
        screen.click(R.id.txtLightMode);
        screen.click(R.id.txtLightMode);
        assertEquals(0, ((ViewGroup) screen.activity.findViewById(R.id.dialogContainer)).getChildCount());
    }

    @Test
    public void blackAndWhiteAndHdrToggle() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        screen.click(R.id.btnBw);
        GPUImageFilterGroup chain = (GPUImageFilterGroup) preview(screen).getFilter();
        // Black and white is expected as a saturation of 0 in the filter at index 1, after the
        // transform filter.
        assertEquals(0f, ((GPUImageSaturationFilter) chain.getFilters().get(1)).getSaturation(), 0f);
        assertTrue(screen.activity.findViewById(R.id.btnBw).isSelected());
        screen.click(R.id.btnBw);
        // Turning it off is expected to leave a two-filter chain.
        assertEquals(2, ((GPUImageFilterGroup) preview(screen).getFilter()).getFilters().size());

        screen.click(R.id.btnHdr);
        // HDR toggles the camera's scene mode between hdr and auto.
        assertEquals(Camera.Parameters.SCENE_MODE_HDR, screen.camera().getParameters().getSceneMode());
        screen.click(R.id.btnHdr);
        assertEquals(Camera.Parameters.SCENE_MODE_AUTO, screen.camera().getParameters().getSceneMode());
    }

    /**
     * Legacy graphics mode gives a shadow Canvas that records draw calls, which the line and
     * circle counts below read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void gridButtonSwitchesBetweenTargetAloneAndGrid() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        View grid = screen.activity.findViewById(R.id.cameraGrid);
        Canvas canvas = new Canvas();
        grid.draw(canvas);
        // At start-up the view draws the target alone: no lines and one circle.
        assertEquals(0, shadowOf(canvas).getLinePaintHistoryCount());
        assertEquals(1, shadowOf(canvas).getCirclePaintHistoryCount());

        screen.click(R.id.btnGrid);
        // The button is expected to read as unselected once the full grid is on.
        assertFalse(screen.activity.findViewById(R.id.btnGrid).isSelected());
        canvas = new Canvas();
        grid.draw(canvas);
        // The four lines are the two verticals and two horizontals of CameraGridView's thirds.
        assertEquals(4, shadowOf(canvas).getLinePaintHistoryCount());
    }

    @Test
    public void motionAutofocusFocusesOnceStill() throws Exception {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        // Reports auto focus mode. The focus button starts selected, which this test relies on for
        // motion autofocus.
        screen.report("focus-mode", "auto");
        assertTrue(screen.activity.findViewById(R.id.focusBtn).isSelected());

        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // A reading at rest, then one moved 2 units along x, is fed straight to the activity's
        // sensor callback.
        screen.activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        screen.activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{2, 0, 9.8f}).build());
        // 1.7 s of real time passes before the main looper's pending tasks run, after which an
        // autofocus request is expected.
        Thread.sleep(1700);
        CameraScreen.idle();

        assertTrue(shadowOf(screen.camera()).hasRequestedAutoFocus());
        // Completing the focus with success is expected to show the focus_succeed icon.
        shadowOf(screen.camera()).invokeAutoFocusCallback(true, screen.camera());
        assertEquals(R.drawable.focus_succeed, drawable(screen.activity.findViewById(R.id.imgFocus)));
    }

    @Test
    public void tapToFocusSetsFocusAreaAndShowsIndicator() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        // The tap comes after the focus button is turned off and one focus area is allowed, which
        // is the state this test checks tap-to-focus in.
        screen.click(R.id.focusBtn);
        assertFalse(screen.activity.findViewById(R.id.focusBtn).isSelected());
        screen.report("max-num-focus-areas", "1");
        GPUImageView preview = preview(screen);

        long now = SystemClock.uptimeMillis();
        // A tap at the preview's centre. Down time and event time both use the uptime clock, as
        // real events do.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, preview.getHeight() / 2f, 0));

        Camera.Parameters params = screen.camera().getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params.getFocusMode());
        // The expected area is the zero rectangle. In the camera's -1000 to 1000 area coordinates,
        // 0, 0 is the centre.
        assertEquals(new Rect(0, 0, 0, 0), params.getFocusAreas().get(0).rect);
        View indicator = screen.activity.findViewById(R.id.imgFocus);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The indicator's left edge is expected half its width left of the tap, which centres it,
        // within 1 pixel.
        assertEquals(preview.getWidth() / 2f - indicator.getWidth() / 2, indicator.getX(), 1f);
    }

    @Test
    public void switchCameraOpensTheOtherOne() {
        // Two camera infos make getNumberOfCameras report 2, and the switch button is then
        // expected to show.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        Camera first = screen.camera();
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.btnSwitchCamera).getVisibility());

        screen.click(R.id.btnSwitchCamera);
        // Switching is expected to release the old camera, open camera 1 and start its preview.
        assertTrue(shadowOf(first).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(screen.camera()).isPreviewing());
    }

    @Test
    public void landscapeRotatesControlsAndAnchorsPreview() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        // The orientation listener is taken from the activity by reflection and called directly
        // with degrees.
        OrientationEventListener listener = ReflectionHelpers.getField(screen.activity, "orientationListener");
        View views = screen.activity.findViewById(R.id.viewsLayout);

        // At 270 degrees the controls stay unrotated and the preview is pinned to the top of its
        // parent.
        listener.onOrientationChanged(270);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) preview(screen).getLayoutParams();
        assertEquals(0f, views.getRotation(), 0f);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.topToTop);
        assertEquals(ConstraintLayout.LayoutParams.UNSET, params.bottomToBottom);

        // At 100 degrees the controls turn 180 and the pin moves to the bottom. params is the
        // object read earlier, so these checks pass only if the activity changes that LayoutParams
        // in place.
        listener.onOrientationChanged(100);
        assertEquals(180f, views.getRotation(), 0f);
        assertEquals(ConstraintLayout.LayoutParams.UNSET, params.topToTop);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.bottomToBottom);
    }

    @Test
    public void settingsSurviveRestart() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        // Two white balance modes make the picker's row 1 daylight.
        screen.report("whitebalance-values", "auto,daylight");
        ((SeekBar) screen.activity.findViewById(R.id.zoomSlider)).setProgress(35);
        ((SeekBar) screen.activity.findViewById(R.id.lightSlider)).setProgress(0);
        screen.click(R.id.btnGrid);
        screen.click(R.id.focusBtn);
        screen.click(R.id.txtLightMode);
        ListView list = (ListView) ((ViewGroup) screen.activity.findViewById(R.id.dialogContainer)).getChildAt(0);
        // The click passes no row view, so the list need not be laid out; position 1 is daylight.
        list.performItemClick(null, 1, 1);
        // Tearing down and starting a new activity checks that zoom, grid, focus, white balance
        // and exposure are all restored.
        screen.controller.pause().stop().destroy();

        CameraScreen again = new CameraScreen(Manifest.permission.CAMERA);
        // Zoom progress 35 comes back as 5.0x, and light progress 0 as compensation -6.
        assertEquals("5.0x", ((TextView) again.activity.findViewById(R.id.txtZoom)).getText().toString());
        assertFalse(again.activity.findViewById(R.id.btnGrid).isSelected());
        assertFalse(again.activity.findViewById(R.id.focusBtn).isSelected());
        assertEquals("daylight", again.camera().getParameters().getWhiteBalance());
        assertEquals(-6, again.camera().getParameters().getExposureCompensation());
    }
}
