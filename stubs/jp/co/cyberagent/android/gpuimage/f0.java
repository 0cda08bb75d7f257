/*
 * Stand-in for the GPUImage library (an OpenGL renderer), which no registry here serves and which is
 * not rebuilt: it keeps the names that the app calls and does no GL work. See README.md.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Saturation filter: 0 draws the preview in grey.
 */
public class f0 extends n {

    private final float saturation;

    public f0(float saturation) {
        this.saturation = saturation;
    }

    public float getSaturation() {
        return saturation;
    }
}
