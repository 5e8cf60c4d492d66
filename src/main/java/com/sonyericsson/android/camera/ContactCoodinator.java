package com.sonyericsson.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sonyericsson.android.camera.util.CameraLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crops an image for a contact picture. It takes the image (the intent's data) and the crop
 * extras that ApplicationLauncher.launchCropper puts in the intent, and returns the cropped image
 * as the "data" extra of its result.
 */
public class ContactCoodinator extends Activity {

    private static final String TAG = "ContactCoodinator";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bitmap source = null;
        try {
            InputStream in = getContentResolver().openInputStream(intent.getData());
            source = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            CameraLogger.e(TAG, "The image could not be read.", e);
        }
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int aspectX = intent.getIntExtra("aspectX", source.getWidth());
        int aspectY = intent.getIntExtra("aspectY", source.getHeight());
        // The largest centred part of the image with the requested aspect ratio.
        int width = Math.min(source.getWidth(), source.getHeight() * aspectX / aspectY);
        int height = width * aspectY / aspectX;
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        Bitmap output = Bitmap.createScaledBitmap(cropped, intent.getIntExtra("outputX", width),
                intent.getIntExtra("outputY", height), true);
        Intent result = new Intent();
        if (intent.getBooleanExtra("return-data", false)) {
            result.putExtra("data", output);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
