/*
 * Common parent for the app's screens: it locks them to portrait and supplies the shared message
 * helper, parameter builder and preferences. It also sends the toolbar's up button to the back
 * action and converts dp to pixels.
 */
package com.mireto.activity.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.MessageUtil;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.sharedpreferences.Pref;

@SuppressWarnings({ "unused", "SpellCheckingInspection" })
@EActivity
public class Base extends AppCompatActivity {

    // Built when the field is initialised, with this activity as its context.
    MessageUtil messageUtil = new MessageUtil(this);

    @Bean
    ParamsBuilder paramsBuilder;
    @Pref
    CPref_ pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied on every creation, so each subclass screen is portrait-only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Screens that bind their views override this to set them up.
     */
    void init() {
    }

    public void setCustomTitle(String title) {
        getSupportActionBar().setTitle(title);
    }




    // Scales by densityDpi/160: at 480 dpi, 10 dp gives 30 px; the cast truncates, so 2.5 dp at
    // 420 dpi (2.625 x 2.5 = 6.5625) gives 6.
    public int dpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float fpixels = metrics.densityDpi / 160f;
        int pixels = (int) (dp * fpixels);
        return pixels;
    }

    @OptionsItem(android.R.id.home)
    void onBackPressOption() {
        onBackPressed();
    }


}
