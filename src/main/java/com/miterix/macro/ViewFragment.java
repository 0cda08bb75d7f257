/*
 * Wraps a view that is already built in a fragment. onCreateView returns that same instance every
 * time, so the view must have no other parent when the fragment is shown.
 */
package com.miterix.macro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment that shows the view it was given.
 */
public class ViewFragment extends Fragment
{
    private final View view;

    public ViewFragment(View view)
    {
        this.view = view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return view;
    }
}
