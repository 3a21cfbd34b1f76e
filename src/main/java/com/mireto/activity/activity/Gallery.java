/*
 * Shows lead attachment images in a two-column grid fed by GalleryAdapter. Tapping an image opens
 * GalleryDetail_ for a result, and returning reloads the grid. An export dialog acts on the
 * adapter's selected attachments: it can delete them from LeadAttachmentDB, write JPEG copies and
 * share them, or insert them into the device media store. After every change, find followed by
 * notifyDataSetChanged reloads the grid.
 */
package com.mireto.activity.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.mireto.activity.R;
import com.mireto.activity.adapter.GalleryAdapter;
import com.mireto.activity.adapter.ItemClickListener;
import com.mireto.activity.db.LeadAttachmentDB;
import com.mireto.activity.model.Attachment;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Gallery extends Base {

    Toolbar toolbar;

    LinearLayout root;

    RecyclerView image_rv;

    GalleryAdapter galleryAdapter;

    LeadAttachmentDB attachmentDB;

    CPref_ pref;

    /**
     * toolbar, image_rv and galleryAdapter must already be set when this runs.
     */
    void init() {
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.title_tw)).setText("Image Gallery");
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        // Safe to read here only because setSupportActionBar ran on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(Gallery.this);
            }
        });

        lLayout = new GridLayoutManager(Gallery.this, 2);
        image_rv.setHasFixedSize(true);
        image_rv.setLayoutManager(lLayout);

        image_rv.setAdapter(galleryAdapter);

        // Reloads the adapter's data; the same pair of calls follows each delete and each return
        // from the detail screen.
        galleryAdapter.find();
        galleryAdapter.notifyDataSetChanged();

        galleryAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int index, int type, Object obj) {
                Intent intent = new Intent(Gallery.this, GalleryDetail_.class);
                // The grid position tells GalleryDetail_ which image to show.
                intent.putExtra("INDEX", index);
                startActivityForResult(intent, REQUEST_DETAIL);
            }
        });


    }

    private GridLayoutManager lLayout;
    MaterialDialog dialog;
    /**
     * autoDismiss(false) keeps the dialog open after a button press. Delete and export close it
     * themselves. Buttons are looked up again on every call and stored in the fields.
     */
    void showExportDialog() {

        dialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .customView(R.layout.gallery_export_dlg, true)
                .autoDismiss(false)
                .build();

        export_btn = dialog.getCustomView().findViewById(R.id.export_btn);

        email_btn = dialog.getCustomView().findViewById(R.id.email_btn);

        delete_btn = dialog.getCustomView().findViewById(R.id.delete_btn);

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The callback's dialog parameter shadows the field, so the export dialog is
                // closed through Gallery.this.dialog once the deletes finish.
                new MaterialDialog.Builder(delete_btn.getContext())
                        .theme(Theme.LIGHT)
                        .content("Would you like to delete these images??")
                        .positiveText("Yes")
                        .negativeText("No")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();

                                List<Attachment> list = galleryAdapter.getSelected();

                                // Deletes each selected attachment one at a time, then reloads the
                                // grid.
                                for (int i = 0; i < list.size(); i++) {
                                    Attachment attachment = list.get(i);
                                    attachmentDB.delete(attachment);
                                }

                                galleryAdapter.find();
                                galleryAdapter.notifyDataSetChanged();
                                Gallery.this.dialog.dismiss();


                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();


            }
        });

        email_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Attachment> list = galleryAdapter.getSelected();
                try {
                    final ArrayList<Uri> uriList = new ArrayList<>();

                    for (int i = 0; i < list.size(); i++) {
                        Attachment attachment = list.get(i);

                        // This local root shadows the layout field. mkdirs does nothing if the
                        // directory already exists.
                        String root = Environment.getExternalStorageDirectory().getPath() + Constant.EXPORT_DIR;
                        SimpleDateFormat df = new SimpleDateFormat("MM_dd_yyyy HH:mm:ss.SSSZ");
                        File files = new File(root);
                        files.mkdirs();

                        Bitmap bm = BitmapFactory.decodeFile(attachment.path);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Re-encodes the image as JPEG at quality 100.
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);


                        // Name is license + "_" + timestamp + ".jpg". With license "L1" this gives
                        // "L1_MM_dd_yyyy HH:mm:ss.SSSZ.jpg" in the formatter's pattern.
                        File file = new File(root + pref.lockedLicense().get() + "_" + df.format(new Date()) + ".jpg");
                        file.createNewFile();
                        FileOutputStream fo = new FileOutputStream(file);
                        fo.write(bos.toByteArray());
                        fo.close();


                        // The authority must match the FileProvider declared for the app, or this
                        // throws and no mail intent is sent.
                        Uri uri_this = FileProvider.getUriForFile(
                                Gallery.this,
                                "com.mireto.activity.provider",
                                file.getAbsoluteFile());

                        // Index i keeps the URIs in selection order.
                        uriList.add(i, uri_this);

                    }

                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("text/plain");
                    // Limits the send to the named package; the chooser then offers only its
                    // handlers.
                    intent.setPackage("com.google.android.gm");
                    intent.putExtra(Intent.EXTRA_STREAM, uriList);

                    startActivity(Intent.createChooser(intent, "Send mail..."));

                } catch (Exception e) {
                    // Any failure while writing or sharing is printed, and no message is shown.
                    e.printStackTrace();
                }

            }
        });

        export_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Export attachment here
                List<Attachment> list = galleryAdapter.getSelected();
                for (int i = 0; i < list.size(); i++) {
                    Attachment attachment = list.get(i);

                    try {
                        // Copies each file into the media store. A missing file is printed and the
                        // loop continues, and the snackbar below appears either way.
                        MediaStore.Images.Media.insertImage(
                                getContentResolver(),
                                attachment.path,
                                null,
                                null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }
                messageUtil.snackBar(root, "Images save to gallery.");

                dialog.dismiss();


            }
        });

        dialog.show();


    }

    /**
     * Deletes without confirmation. dialog must already have been built by showExportDialog, since
     * it is dismissed at the end.
     */
    void delete_btn() {

        List<Attachment> list = galleryAdapter.getSelected();

        for (int i = 0; i < list.size(); i++) {
            Attachment attachment = list.get(i);
            attachmentDB.delete(attachment);
        }


        galleryAdapter.find();
        galleryAdapter.notifyDataSetChanged();

        dialog.dismiss();
    }

    /**
     * resultCode and intent are not read; the grid is always reloaded.
     */
    void onRequestDetail(int resultCode, Intent intent) {

        galleryAdapter.find();
        galleryAdapter.notifyDataSetChanged();
    }

    Button export_btn, email_btn, delete_btn;


    /**
     * Request code for the detail screen started from an item click.
     */
    static final int REQUEST_DETAIL = 101;
}
