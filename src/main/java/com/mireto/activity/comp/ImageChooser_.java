/*
 * Subclass that inflates image_chooser, hooks camera_btn and gallery_btn to their handlers and
 * sends activity results to onCameraResult or onGalleryResult by request code.
 */
package com.mireto.activity.comp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mireto.activity.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates image_chooser, wires its buttons and dispatches the camera and gallery results.
 */
public final class ImageChooser_
    extends ImageChooser
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Its own notifier is made current while init_ registers this activity, then the previous
        // one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the setContentView override, whose notifyViewChanged call runs
        // onViewChanged and hooks up the buttons.
        setContentView(R.layout.image_chooser);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_camera_btn = hasViews.internalFindViewById(R.id.camera_btn);
        View view_gallery_btn = hasViews.internalFindViewById(R.id.gallery_btn);
        // A layout without one of the buttons leaves that button unwired instead of failing.
        if (view_camera_btn!= null) {
            view_camera_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ImageChooser_.this.camera_btn();
                }

            });
        }
        if (view_gallery_btn!= null) {
            view_gallery_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ImageChooser_.this.gallery_btn();
                }

            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent is called first; afterwards the request code picks the handler.
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code matches no case and is ignored.
        switch (requestCode) {
            case REQUEST_CAMERA:
                {
                    onCameraResult(resultCode);
                    break;
                }
            case REQUEST_GALLERY:
                {
                    onGalleryResult(resultCode, data);
                    break;
                }
        }
    }

}
