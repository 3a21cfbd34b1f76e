/*
 * Shows the images attached to one lead in a swipeable ViewPager, opening on the one passed in,
 * and lets the user delete the current image after confirming. init reads the lead from the intent
 * and loads its attachments from LeadAttachmentDB into attachmentList. SlideShowAdapter pages
 * through that list, decoding each stored file path to a bitmap. After a delete the list is
 * reloaded from the database, and when none remain the user is sent to Home.
 */
package com.mireto.activity.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.mireto.activity.R;
import com.mireto.activity.db.LeadAttachmentDB;
import com.mireto.activity.model.Attachment;
import com.mireto.activity.model.Lead;
import com.mireto.activity.util.ExifUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

import java.util.List;

public class AttachmentDetail extends Base {


    @Bean
    LeadAttachmentDB attachmentDB;
    @ViewById
    Toolbar toolbar;
    Lead lead;
    /**
     * Shared by the adapter and the delete handler; its positions are the pager's page numbers,
     * and it is replaced with a fresh query after each delete.
     */
    List<Attachment> attachmentList;

    @AfterViews
    void init() {
        // Expects a serialized Lead under the "OBJECT" extra and the tapped image under "INDEX".
        lead = (Lead) getIntent().getSerializableExtra("OBJECT");
        index = getIntent().getIntExtra("INDEX", 0);
        toolbar.setTitle("");
        ((TextView) (toolbar.findViewById(R.id.title_tw))).setText("Image Gallery");
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up navigation leaves for this activity's parent activity rather than simply
                // closing the gallery.
                NavUtils.navigateUpFromSameTask(AttachmentDetail.this);
            }
        });

        attachmentList = attachmentDB.findAttchmentByLead(lead);
        adapter = new SlideShowAdapter();
        pager.setAdapter(adapter);
        // The gallery opens on the image tapped in the lead's strip.
        pager.setCurrentItem(index);
        adapter.notifyDataSetChanged();
    }

    @ViewById
    ViewPager pager;
    SlideShowAdapter adapter;

    /**
     * Starts at 0 and is overwritten in init from the INDEX extra, which also defaults to 0.
     */
    Integer index=0;

    @Click
    void deleteMenu() {
        // Nothing is deleted unless Yes is pressed; No only closes the dialog.
        new MaterialDialog.Builder(this).theme(Theme.LIGHT)
                .content("Would you like to delete this image??")
                .positiveText("Yes")
                .negativeText("No")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // The page showing when Yes is pressed decides which attachment goes,
                        // since list positions match pager positions.
                        int itemPos = pager.getCurrentItem();
                        Attachment attachment = attachmentList.get(itemPos);
                        attachmentDB.delete(attachment);
                        attachmentList.clear();
                        // Reloaded from the database rather than dropping one entry, so the list
                        // matches what is stored.
                        attachmentList = attachmentDB.findAttchmentByLead(lead);
                        adapter.notifyDataSetChanged();
                        pager.setCurrentItem(itemPos);
                        // A new adapter is set because PagerAdapter's default getItemPosition
                        // keeps existing pages, so notifyDataSetChanged alone would not redraw
                        // them. Example: deleting page 2 of 4 leaves 3 images and reopens on
                        // position 2, now the image that was fourth.
                        if(attachmentList.size()>0) {
                            adapter = new SlideShowAdapter();
                            pager.setAdapter(adapter);
                            pager.setCurrentItem(itemPos);
                        } else{
                            // With no images left, Home is started and this activity finishes, so
                            // its empty pager is never shown again.
                            startActivity(new Intent(getApplicationContext(),Home_.class));
                            finish();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    public class SlideShowAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return attachmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Item " + (position + 1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View v = getLayoutInflater().inflate(R.layout.attachment_detail_item, container, false);
            container.addView(v);

            Attachment attachment = attachmentList.get(position);

            ImageView img = v.findViewById(R.id.image);
            // The bitmap is decoded from the attachment's stored path, with the ImageView's
            // current width and height passed as the target size.
            img.setImageBitmap(ExifUtils.decodeBitmap(attachment.path,img.getWidth(),img.getHeight()));

            // The page view is its own key, matching the identity check in isViewFromObject.
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
    }

}
