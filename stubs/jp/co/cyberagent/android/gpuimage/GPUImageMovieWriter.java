/*
 * Stand-in for the GPUImage library (an OpenGL renderer) in the build with video recording that the
 * app calls, which no registry here serves and which is not rebuilt: it keeps the names that the
 * app calls and does no GL work. See README.md.
 */
package jp.co.cyberagent.android.gpuimage;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Recording filter: startRecording(path, width, height, rotation) starts a video file at path,
 * stopRecording() finishes it.
 * No frames are encoded here, so the file stays empty.
 */
public class GPUImageMovieWriter extends GPUImageFilter {

    private FileOutputStream output;

    public void startRecording(String path, int width, int height, int rotation) {
        try {
            output = new FileOutputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            output = null;
        }
    }
}
