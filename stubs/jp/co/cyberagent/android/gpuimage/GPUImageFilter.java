/*
 * Stand-in for the GPUImage library (an OpenGL renderer) in the build with video recording that the
 * app calls, which no registry here serves and which is not rebuilt: it keeps the names that the
 * app calls and does no GL work. See README.md.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Base of the preview filters.
 */
public class GPUImageFilter {
}
