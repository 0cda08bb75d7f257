/*
 * Stand-in for the GPUImage library (an OpenGL renderer) in the build with video recording that the
 * app calls, which no registry here serves and which is not rebuilt: it keeps the names that the
 * app calls and does no GL work. See README.md.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Transform filter: keeps the 4x4 matrix that the preview is drawn through.
 */
public class GPUImageTransformFilter extends GPUImageFilter {

    private float[] transform3D;

    public void setTransform3D(float[] transform3D) {
        this.transform3D = transform3D;
    }

    public float[] getTransform3D() {
        return transform3D;
    }
}
