/*
 * Builds a full-screen panel: a dark, nearly opaque frame that catches taps and holds one child
 * fragment. newInstance keeps the content in a plain field, not in arguments. So the child is
 * added only when that field is set and the view is created for the first time.
 */
package com.miterix.macro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * A full panel hosting one content fragment.
 */
public class ControlPanel extends Fragment
{
    private Fragment content;

    public static ControlPanel newInstance(Fragment content)
    {
        ControlPanel panel = new ControlPanel();
        panel.content = content;
        return panel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        // The content fragment is added into this id in onViewCreated.
        layout.setId(R.id.panelContent);
        layout.setBackgroundColor(0xE0000000);
        // Taps on the panel stay in it, away from the camera controls below.
        layout.setClickable(true);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // On a restore the child fragment manager brings the child back itself, so adding it again
        // would make a second copy.
        if (content != null && savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.panelContent, content).commit();
        }
    }
}
