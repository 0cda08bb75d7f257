/*
 * Robolectric tests drive the camera screen through CameraScreen, clicking its buttons, and then
 * check the results on disk, in PhotoFileList, in the content resolver's recorded inserts and in
 * local broadcasts. A photo is written only after the camera's autofocus callback fires. A video
 * file exists from the moment recording starts and is announced when recording stops, either by
 * the record button or by pausing the activity. Every check goes through the shared
 * Pictures/MacroCamera folder, which the tests expect to be absent at the start. PhotoFileList
 * keeps its state between the app and the tests, so each test reads it after acting.
 */
package com.miterix.macro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miterix.macro.utils.PhotoFileList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /**
     * Pictures/MacroCamera, the same place GPUImageView.saveToPictures writes to. listFiles() on
     * it returns null until something creates the folder.
     */
    private static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MacroCamera");
    }

    /**
     * The receiver has to be registered before the click so that the photo-saved broadcast is
     * caught. The returned list fills in as intents arrive on the main looper, so it is read only
     * after idling.
     */
    private static List<Intent> photoSavedBroadcasts() {
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(NVApplication.BROADCAST_ACTION));
        return received;
    }

    @Test
    public void captureFocusesThenSavesListsAndAnnouncesThePhoto() throws Exception {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reporting "auto" makes the capture wait for an autofocus pass instead of shooting at
        // once.
        screen.report("focus-mode", "auto");
        List<Intent> broadcasts = photoSavedBroadcasts();

        screen.click(R.id.btnCapture);
        // A null result means the folder was not even created, so nothing is saved before focus
        // completes.
        assertNull(folder().listFiles());
        // Firing the callback with success true is what lets the shot go ahead. Idling then runs
        // the posted save and listing work.
        shadowOf(screen.camera()).invokeAutoFocusCallback(true, screen.camera());
        CameraScreen.idle();

        File[] saved = folder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
        byte[] head = Files.readAllBytes(saved[0].toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file is a real JPEG and not an empty
        // placeholder.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{head[0], head[1]});
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        View preview = ((ViewGroup) screen.activity.findViewById(R.id.layRoot)).getChildAt(0);
        // saveToPictures sizes its bitmap from the view, so the widths match only while the
        // rotation it receives does not swap width and height.
        assertEquals(preview.getWidth(), size.outWidth);

        assertEquals("file://" + saved[0].getAbsolutePath(), PhotoFileList.getInstance().getLatestUri());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.imgGallery).getVisibility());
        assertEquals(1, shadowOf(screen.activity.getContentResolver()).getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(screen.activity.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void photoVideoSwitchChangesButtonsAndFocus() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        screen.click(R.id.photoVideoSwitchBtn);
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.btnRecord).getVisibility());
        assertEquals(View.INVISIBLE, screen.activity.findViewById(R.id.btnCapture).getVisibility());
        // Video mode switches the camera to continuous-video focus, and switching back restores
        // continuous-picture focus.
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, screen.camera().getParameters().getFocusMode());

        screen.click(R.id.photoVideoSwitchBtn);
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.btnCapture).getVisibility());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, screen.camera().getParameters().getFocusMode());
    }

    @Test
    public void recordCountsTimeAndSavesTheVideo() throws Exception {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        screen.click(R.id.photoVideoSwitchBtn);
        screen.click(R.id.btnRecord);

        // The file appears as soon as recording starts, because the movie writer opens its output
        // stream right away.
        File[] files = folder().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertTrue(screen.activity.findViewById(R.id.btnRecord).isSelected());
        assertFalse(screen.activity.findViewById(R.id.btnSwitchCamera).isEnabled());
        View dot = screen.activity.findViewById(R.id.redDotIndicator);
        int dotBefore = dot.getVisibility();
        // A real sleep lets wall-clock time pass, and idling runs the queued timer ticks. 1.5
        // seconds shows as 00:00:01, and the red dot has blinked away from its starting
        // visibility.
        Thread.sleep(1500);
        CameraScreen.idle();
        assertEquals("00:00:01", ((TextView) screen.activity.findViewById(R.id.txtDuration)).getText().toString());
        assertFalse(dotBefore == dot.getVisibility());

        screen.click(R.id.btnRecord);
        assertFalse(screen.activity.findViewById(R.id.btnRecord).isSelected());
        assertEquals("file://" + files[0].getAbsolutePath(), PhotoFileList.getInstance().getLatestUri());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.imgGallery).getVisibility());
        assertEquals(View.INVISIBLE, screen.activity.findViewById(R.id.timerLayout).getVisibility());
        // Stopping produces exactly one media store insert immediately.
        int inserts = shadowOf(screen.activity.getContentResolver()).getInsertStatements().size();
        assertEquals(1, inserts);

        // A second later the media store is refreshed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, shadowOf(screen.activity.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void pauseWhileRecordingFinishesTheVideo() {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        screen.click(R.id.photoVideoSwitchBtn);
        screen.click(R.id.btnRecord);
        File video = folder().listFiles()[0];

        // Pausing the activity has to stop recording by itself, ending in the same state a second
        // press of the record button gives.
        screen.controller.pause();
        assertEquals("file://" + video.getAbsolutePath(), PhotoFileList.getInstance().getLatestUri());
        assertEquals(1, shadowOf(screen.activity.getContentResolver()).getInsertStatements().size());
        assertEquals(View.INVISIBLE, screen.activity.findViewById(R.id.timerLayout).getVisibility());
        assertTrue(screen.activity.findViewById(R.id.btnSwitchCamera).isEnabled());
        assertFalse(screen.activity.findViewById(R.id.btnRecord).isSelected());
    }

    @Test
    public void recordWithoutFolderShowsToastAndDoesNotStart() throws Exception {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // The folder's name leads under a plain file, where no folder can be made.
        File blocker = new File(folder().getParentFile(), "blocker");
        assertTrue(blocker.createNewFile());
        // The symlink sits where the folder should be and points beneath a regular file, so
        // creating the folder fails and the video file cannot be opened.
        Files.createSymbolicLink(folder().toPath(), new File(blocker, "sub").toPath());

        screen.click(R.id.photoVideoSwitchBtn);
        screen.click(R.id.btnRecord);
        // When the file cannot be made, recording is refused with a toast, and the button and
        // timer stay in their idle state.
        assertEquals("Unable to start recording. Could not create a file.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.activity.findViewById(R.id.btnRecord).isSelected());
        assertEquals(View.INVISIBLE, screen.activity.findViewById(R.id.timerLayout).getVisibility());
    }

    @Test
    public void photoFileListReadsFolderNewestFirst() throws Exception {
        // Runs any queued main-loop work before the list is reloaded by hand.
        CameraScreen.idle();
        PhotoFileList list = PhotoFileList.getInstance();
        list.reload();
        // With no folder the list is empty, and getLatestUri gives null rather than failing.
        assertNull(list.getLatestUri());

        assertTrue(folder().mkdirs());
        File older = new File(folder(), "1.jpg"), newer = new File(folder(), "VID_2.mp4");
        assertTrue(older.createNewFile() && newer.createNewFile());
        // Only the modification times set the order; the names play no part.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        list.reload();
        assertEquals("file://" + newer.getAbsolutePath(), list.getLatestUri());
        // Index 1 is the older file, and entries are absolute File objects.
        assertEquals(older.getAbsoluteFile(), list.getFiles().get(1));
    }

    /**
     * The gallery's content view holds the GridView directly as its first child.
     */
    private static GridView grid(GalleryActivity gallery) {
        return (GridView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void galleryShowsSavedFilesNewestFirstOrNothing() throws Exception {
        CameraScreen screen = new CameraScreen(Manifest.permission.CAMERA);
        screen.click(R.id.imgGallery);
        // The same intent is used to build the gallery twice, once before the files exist and once
        // after.
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        GalleryActivity empty = Robolectric.buildActivity(GalleryActivity.class, started).setup().get();
        assertEquals(0, grid(empty).getCount());

        assertTrue(folder().mkdirs());
        File photo = new File(folder(), "1.jpg"), video = new File(folder(), "VID_2.mp4");
        assertTrue(photo.createNewFile() && video.createNewFile());
        photo.setLastModified(1_000_000L);
        video.setLastModified(2_000_000L);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started).setup().get();
        assertEquals(2, grid(gallery).getCount());
        // The newest file comes first, matching PhotoFileList's order.
        assertEquals(video.getAbsoluteFile(), grid(gallery).getItemAtPosition(0));
    }
}
