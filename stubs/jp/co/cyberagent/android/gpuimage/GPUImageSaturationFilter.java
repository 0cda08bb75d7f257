/*
 * Stand-in for the GPUImage library (an OpenGL renderer) in the build with video recording that the
 * app calls, which no registry here serves and which is not rebuilt: it keeps the names that the
 * app calls and does no GL work. See README.md.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Saturation filter: 0 draws the preview in grey.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {

    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public float getSaturation() {
        return saturation;
    }
}
