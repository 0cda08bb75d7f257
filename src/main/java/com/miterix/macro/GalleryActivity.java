/*
 * Shows the photo folder as a three-column grid of square thumbnails. On create it sets up the
 * shared image loader if needed and rereads the file list. It then binds an adapter straight to
 * that shared list, so the grid keeps its newest-first order. Each cell is an ImageView that the
 * loader fills from a file URI.
 */
package com.miterix.macro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.miterix.macro.utils.ActivityInitializer;
import com.miterix.macro.utils.PhotoFileList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * A grid of the saved photos and videos, newest first.
 */
public class GalleryActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityInitializer.initialize(this);
        PhotoFileList.getInstance().reload();

        // Each cell is a third of the screen width. On a 1080-pixel-wide screen that is 360 pixels
        // square.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<File>(this, 0, PhotoFileList.getInstance().getFiles())
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                ImageView image = (ImageView) convertView;
                // A recycled cell keeps its size and scale type, so only a new one needs them set.
                if (image == null) {
                    image = new ImageView(getContext());
                    image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // The loader makes a thumbnail for a video file too.
                ImageLoader.getInstance().displayImage("file://" + getItem(position).getAbsolutePath(), image);
                return image;
            }
        });
        setContentView(grid);
    }
}
