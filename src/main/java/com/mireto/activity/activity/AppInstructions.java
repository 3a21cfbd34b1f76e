/*
 * Shows a five-slide instruction carousel in a ViewPager with a circle page indicator, plus a skip
 * button that leaves for Home. init sets up a title-only toolbar, then attaches SlideShowAdapter,
 * which inflates one image page for each drawable in instructions.
 */
package com.mireto.activity.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;
import com.mireto.activity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

public class AppInstructions extends Base {


    @ViewById
    Toolbar toolbar;

    @AfterViews
    void init() {
        ((TextView) toolbar.findViewById(R.id.title_tw)).setText("Instructions");
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        // The up arrow is hidden, so the toolbar offers no back navigation on this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        final SlideShowAdapter adapter = new SlideShowAdapter();
        pager.setAdapter(adapter);
        // The indicator reads the pager's adapter, so this call has to follow setAdapter.
        circleIndicator.setViewPager(pager);
        pager.setCurrentItem(0);
        adapter.notifyDataSetChanged();

    }

    @ViewById
    CirclePageIndicator circleIndicator;
    @ViewById
    ViewPager pager;

    @Click
    void skipMenu() {
        // Finishing after Home starts keeps the back button from returning to the slides.
        startActivity(new Intent(AppInstructions.this, Home_.class));
        finish();
    }

    /**
     * Array order is slide order; getCount follows its length, so adding a drawable adds a page.
     */
    int[] instructions = {
            R.drawable.slide_1,
            R.drawable.slide_2,
            R.drawable.slide_3,
            R.drawable.slide_4,
            R.drawable.slide_5,
    };

    public class SlideShowAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return instructions.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles count from one: position 0 gives "Item 1".
            return "Item " + (position + 1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = getLayoutInflater().inflate(R.layout.app_instruction_item, container, false);
            container.addView(v);
            ImageView img = v.findViewById(R.id.img);

            // Downsample the slide images to save memory
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each side, so a 1080x1920 slide decodes to 540x960, a
            // quarter of the pixels.
            options.inSampleSize = 2;

            img.setImageBitmap(
                    BitmapFactory
                            .decodeResource(v.getContext().getResources(),
                                    instructions[position], options));
            // The page view itself is returned as the key, which is what isViewFromObject and
            // destroyItem expect.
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
