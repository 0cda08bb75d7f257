/*
 * Asks for the camera permission as soon as it opens, and shows one full-screen button that asks
 * again. When the result for its request code grants the permission, it starts MainActivity and
 * finishes. A denial leaves the button up for another try.
 */
package com.miterix.macro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Asks for the camera permission, and opens the camera screen again once it is granted.
 */
public class PermissionsActivity extends AppCompatActivity
{
    private static final int CAMERA_REQUEST = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        button.setText(R.string.camera_permission);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                requestCameraPermission();
            }
        });
        setContentView(button);
        requestCameraPermission();
    }

    private void requestCameraPermission()
    {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since just one permission is requested. An empty
        // result array, which a cancelled request can give, counts as not granted.
        if (requestCode == CAMERA_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
