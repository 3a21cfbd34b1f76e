/*
 * Shows every stored attachment as a swipeable image pager and lets the user delete the current
 * one after confirming. init sets up the toolbar with up navigation, loads attachmentList from
 * attachmentDB and attaches a SlideShowAdapter that reads that same list for its page count and
 * images. deleteMenu works on the same list and pager as the adapter. It removes the current
 * attachment, refills the list in place from the database and rebuilds the adapter, closing the
 * screen when nothing is left.
 */
package com.mireto.activity.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.mireto.activity.util.ExifUtils;

import java.util.List;

public class GalleryDetail extends Base {

    Toolbar toolbar;
    ViewPager pager;
    SlideShowAdapter adapter;
    List<Attachment> attachmentList;
    LeadAttachmentDB attachmentDB;

    Integer index = 0;

    /**
     * Needs toolbar, pager and attachmentDB to be set before it runs, because each is dereferenced
     * here. The pager opens at index, which is 0 unless it is changed before this call.
     */
    void init() {
        toolbar.setTitle("");
        ((TextView)toolbar.findViewById(R.id.title_tw)).setText("Image Gallery");
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavUtils.navigateUpFromSameTask(GalleryDetail.this);
                    }
                });

        attachmentList = attachmentDB.findAllAttachments();
        adapter = new SlideShowAdapter();
        pager.setAdapter(adapter);
        pager.setCurrentItem(index);
        adapter.notifyDataSetChanged();
    }

    void deleteMenu() {
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .content("Would you like to delete this image??")
                .positiveText("Yes")
                .negativeText("No")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                        // The position is read before the list changes, so the deletion targets
                        // the page the user was looking at when confirming.
                        int position = pager.getCurrentItem();

                        Attachment item = attachmentList.get(position);
                        attachmentDB.delete(item);
                        // The existing list is refilled rather than replaced, so attachmentList
                        // stays the single list that the adapter reads in getCount and
                        // instantiateItem.
                        attachmentList.clear();
                        attachmentList.addAll(attachmentDB.findAllAttachments());

                        if(attachmentList.size() > 0) {
                            // A fresh adapter makes the pager drop and rebuild its pages, so the
                            // deleted image is not left on screen. For example, deleting page 1 of
                            // 3 leaves a two-page pager built from the reloaded list.
                            adapter = new SlideShowAdapter();
                            pager.setAdapter(adapter);
                            if(position > attachmentList.size()) {
                                pager.setCurrentItem(attachmentList.size());
                            }
                        } else {
                            // With no attachments left there is nothing to page through, so the
                            // screen closes.
                            finish();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Builds one page per entry of attachmentList. Each page's view is also its key object, which
     * is why isViewFromObject compares identities and destroyItem casts the key back to a View.
     */
    public class SlideShowAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return attachmentList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return o == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Item " + (position+1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = getLayoutInflater().inflate(R.layout.app_instruction_item, container, false);
            container.addView(view);

            final Attachment item = attachmentList.get(position);

            ImageView imageView = view.findViewById(R.id.img);

            // The image is decoded from the attachment's file path through ExifUtils, with the
            // ImageView's current width and height passed as the target size.
            Bitmap bitmap = ExifUtils.decodeBitmap(item.path, imageView.getWidth(), imageView.getHeight());
            imageView.setImageBitmap(bitmap);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
