/*
 * Checks image deletion in a lead's gallery, both from the grid and from an image's detail screen.
 * The test writes two small JPEG files into the app's files folder and attaches them to a stored
 * lead. It then opens that lead from Home's first tab and starts the gallery from the images menu
 * item. Export builds a mail intent holding the ticked images, and delete removes the ticked ones
 * after a confirm dialog. The detail screen's delete removes its own image and closes that screen.
 */
package com.mireto.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.mireto.activity.OnHome;
import com.mireto.activity.R;
import com.mireto.activity.db.LeadAttachmentDB_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.model.Attachment;
import com.mireto.activity.model.Lead;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class GalleryTest extends OnHome {

    @Test
    public void imagesAreDeletedFromTheGridAndFromTheirDetail() throws Exception {
        // Called before any database or file work, so the test's writes and the app's reads share
        // one storage.
        oneStorageForTheProcess();
        Lead lead = LeadDB_.getInstance_(RuntimeEnvironment.getApplication())
                .fromId(lead("100234", "Ada", 4, System.currentTimeMillis()).id);
        for (String name : new String[]{"booth.jpg", "card.jpg"}) {
            File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Encodes a 40 by 30 bitmap, so each file is a real JPEG.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Adding to the attachments of the lead read back by id is what stores them; the grid
            // later shows both.
            lead.attachments.add(new Attachment(0, photo.getPath()));
        }
        Home_ home = home();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(0).select();
        idle();
        ((RecyclerView) home.findViewById(R.id.leads)).getChildAt(0).performClick();
        idle();
        shadowOf(home).clickMenuItem(R.id.action_images);
        Activity gallery = next(home);
        RecyclerView grid = gallery.findViewById(R.id.image_rv);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Ticks the first image, booth.jpg, so export sends one stream and delete removes it.
        grid.getChildAt(0).findViewById(R.id.image_chk).performClick();
        shadowOf(gallery).clickMenuItem(R.id.action_export);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.email_btn).performClick();
        Intent mail = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The email button targets the Gmail package and streams only the ticked images.
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals(1, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.delete_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        // After the delete, the only attachment left in the database is card.jpg, the one that was
        // not ticked.
        assertEquals("card.jpg", new File(LeadAttachmentDB_.getInstance_(gallery).findAllAttachments().get(0).path).getName());
        shadowOf(gallery).clickMenuItem(R.id.action_export);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.email_btn).performClick();
        mail = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The delete also clears the ticks, so a new export carries no streams.
        assertEquals(0, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        grid.getChildAt(0).performClick();
        Activity detail = next(gallery);
        // Deleting from the detail screen, once confirmed, removes the last attachment and
        // finishes the detail.
        click(detail, R.id.deleteMenu);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(LeadAttachmentDB_.getInstance_(gallery).findAllAttachments().isEmpty());
        assertTrue(detail.isFinishing());
    }
}
