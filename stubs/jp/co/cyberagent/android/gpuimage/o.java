/*
 * Stand-in for the GPUImage library (an OpenGL renderer), which no registry here serves and which is
 * not rebuilt: it keeps the names that the app calls and does no GL work. See README.md.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

/**
 * A chain of filters, applied in order.
 */
public class o extends n {

    private final List<n> filters;

    public o(List<n> filters) {
        this.filters = filters;
    }

    public List<n> getFilters() {
        return filters;
    }
}
