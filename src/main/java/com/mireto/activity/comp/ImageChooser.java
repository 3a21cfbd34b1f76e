/*
 * Activity that gets one photo, from the camera or from the gallery, and finishes with RESULT_OK
 * and the photo's file path in the extra "PATH". Both paths end at a new file under the app's
 * files directory. Camera output is written straight into that file; a gallery pick is copied into
 * it. A cancelled or failed request leaves the activity open and sets no result.
 */
package com.mireto.activity.comp;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.mireto.activity.util.AppLogger;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Takes a photo with the camera app or picks one from the gallery, and returns RESULT_OK with the
 * photo's file path in the extra "PATH". A gallery pick is copied to a file of its own first.
 */
@EActivity
public class ImageChooser extends AppCompatActivity {

    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_GALLERY = 2;

    File photo;

    @Click
    void camera_btn() {
        // A new file is made for each capture, so older photos are not overwritten.
        photo = newPhoto();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content Uri for the file; the authority must match the provider
        // declared for this app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.mireto.activity.provider", photo));
        // Lets the camera app write to that Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Click
    void gallery_btn() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
    }

    @OnActivityResult(REQUEST_CAMERA)
    void onCameraResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            done();
        }
    }

    @OnActivityResult(REQUEST_GALLERY)
    void onGalleryResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The file is created only after a pick succeeds, and photo is replaced so done
            // reports the copy.
            photo = newPhoto();
            try {
                // On IOException the error is logged and the activity stays open with no result.
                FileUtils.copyInputStreamToFile(getContentResolver().openInputStream(data.getData()), photo);
                done();
            } catch (IOException e) {
                AppLogger.error("Error copying the chosen image", e);
            }
        }
    }

    File newPhoto() {
        // Named by the current time in milliseconds, e.g. IMG_1700000000000.jpg, so two photos
        // taken within the same millisecond would share a name.
        return new File(getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    void done() {
        // photo must be set already, which each path does before calling done.
        setResult(RESULT_OK, new Intent().putExtra("PATH", photo.getPath()));
        finish();
    }
}
