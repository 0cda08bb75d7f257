/*
 * Shows an effect list inside a caller-supplied ViewGroup and reports the chosen item through
 * OnDismissListener. setParentView adds a ListView backed by EffectsAdapter. A tap passes the
 * tapped item to the listener and then clears the parent.
 */
package com.miterix.macro.whiteballance;

import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.miterix.macro.NVApplication;

public class EffectsDialog {

    private OnDismissListener onDismissListener;

    public interface OnDismissListener {
        void onDismiss(EffectItem effectItem);
    }

    /**
     * Scales by the screen's horizontal physical dpi divided by 160 rather than by the density
     * factor; with an xdpi of 320, 10 dp gives 20 px.
     */
    public  int dpToPx(int dp) {
        return Math.round(dp * (NVApplication.getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void setParentView(final ViewGroup parentView, final EffectsContainer effectsContainer) {
        final ListView listView = new ListView(NVApplication.getContext());
        listView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setDivider(new ColorDrawable(0xff999999));
        listView.setDividerHeight(0);
        listView.setBackgroundColor(0x9F000000);
        EffectsAdapter adapter = new EffectsAdapter(NVApplication.getContext(), effectsContainer);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at click time, so it may be set after setParentView; the
                // container's current index is not changed here.
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(effectsContainer.getEffectItems().get(position));
                }
                // Removes every child of parentView, not only the list, which closes the dialog.
                parentView.removeAllViews();
            }
        });
        parentView.addView(listView);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
