/*
 * Stand-in for the GPUImage library (an OpenGL renderer) in the build with video recording that the
 * app calls, which no registry here serves and which is not rebuilt: it keeps the names that the
 * app calls and does no GL work. See README.md.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The preview view. It shows the view's own drawing in place of the camera picture, and saves
 * that as the photo.
 */
public class GPUImageView extends FrameLayout {

    /**
     * Told of the saved photo.
     */
    public interface OnPictureSavedListener {
        void onPictureSaved(File file);
    }

    private GPUImageFilter filter;

    public GPUImageView(Context context) {
        super(context);
    }

    /**
     * Takes the opened camera and starts its preview.
     */
    public void setUpCamera(Camera camera) {
        camera.startPreview();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Saves a JPEG of the view's size, turned by rotation degrees, as Pictures/folder/fileName and
     * hands the file to listener.
     */
    public void saveToPictures(String folder, String fileName, int rotation, OnPictureSavedListener listener) {
        Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(frame));
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap photo = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        listener.onPictureSaved(file);
    }

    /**
     * Pauses rendering when the screen pauses; this stand-in renders nothing, so there is
     * nothing to pause.
     */
    public void onPause() {
    }
}
