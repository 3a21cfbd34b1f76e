/*
 * Custom view that builds an alert entirely in code: the app icon, then a rounded white card
 * holding a message, two radio choices and an OK button. init keeps the child views in public
 * fields. Code outside can attach listeners to button and read radioGroup's checked id against
 * RADIO_ID_1 and RADIO_ID_2; no listener is set here. Paddings and corner radii are raw pixels,
 * while the 40dp oval goes through getScale and dpToPx.
 */
package com.solvovo.eventanalytics.sdk.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Arrays;

public class BleAlertLayout extends LinearLayout {

    public LinearLayout popupwindow;
    public LinearLayout rootlayout;
    public LinearLayout toplayout;
    public RadioGroup radioGroup;
    public ImageView imageViewbleicon;
    public LinearLayout innerlayout;
    public Button button;

    /**
     * Fixed ids given to the two radio buttons, so RadioGroup.getCheckedRadioButtonId can be
     * compared against them; it returns -1 when neither is checked.
     */
    public static final int RADIO_ID_1 = 837;
    public static final int RADIO_ID_2 = 838;
    public static final String TITLE = "You need to open bluetooth for eventanaysis of the application";
    public static final String OPTION1_TEXT = "Remined me later";
    public static final String OPTION2_TEXT = "Please don't remember me";


    /**
     * Cached pixels per dp; 0 means not yet computed.
     */
    private float scale = 0;


    public BleAlertLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BleAlertLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Every constructor calls init, so the public view fields are set however the view is made.
     */
    public BleAlertLayout(Context context) {
        super(context);
        init(context);
    }


    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        imageViewbleicon = new ImageView(context);
        LayoutParams ivlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        ivlp.gravity = Gravity.RIGHT;
        imageViewbleicon.setLayoutParams(ivlp);
        // loadIcon gives the app's icon, or the system default icon when the app has none.
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        Drawable logo = applicationInfo.loadIcon(context.getPackageManager());
        imageViewbleicon.setImageDrawable(logo);


        //Main LinearLayout

        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayoutParams.gravity = Gravity.RIGHT;
        rootlayout = new LinearLayout(context);
        rootlayout.setLayoutParams(rootLayoutParams);
        rootlayout.setOrientation(LinearLayout.VERTICAL);


        LayoutParams toplayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        toplayoutParams.weight = 10;
        toplayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        toplayout = new LinearLayout(context);
        toplayout.setLayoutParams(toplayoutParams);
        toplayout.setOrientation(LinearLayout.HORIZONTAL);

        // Inside the horizontal toplayout, a width of 0 with weight 10 makes the card take the
        // whole width of the row.
        LayoutParams innerlayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        innerlayoutParams.weight = 10;
        innerlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        innerlayout = new LinearLayout(context);
        // setPadding takes pixels, so the 8 here and the 20 below are the same pixel size on every
        // screen density.
        innerlayout.setPadding(8, 8, 8, 8);
        innerlayout.setLayoutParams(innerlayoutParams);
        innerlayout.setOrientation(LinearLayout.VERTICAL);
        // This editbox background is replaced by the rounded white shape set at the end of init,
        // so only that shape is drawn.
        innerlayout.setBackground(getResources().getDrawable(android.R.drawable.editbox_background));
        innerlayout.addView(getTextView(context));
        innerlayout.addView(getRadioGroup(context));
        innerlayout.addView(getButton(context));

        rootlayout.setPadding(20, 0, 20, 0);
        // The order of the addView calls sets the stacking: the icon first, then the row holding
        // the card.
        rootlayout.addView(imageViewbleicon);
        toplayout.addView(innerlayout);

        rootlayout.addView(toplayout);
        addView(rootlayout);


        innerlayout.setBackground(getWhiteRoundBackground());

    }

    /**
     * RoundRectShape takes eight radii, an x and y pair for each corner, so filling all of them
     * with 28 rounds every corner by 28 pixels. A null inset leaves the shape solid. The colour
     * 0xF2FFFFFF is white with alpha 0xF2, which is 242 of 255.
     */
    private ShapeDrawable getWhiteRoundBackground() {
        float[] outerRadii = new float[8];
        Arrays.fill(outerRadii, 28f);
        RectF inset = null;
        float[] innerRadii = null;
        RoundRectShape aRoundRectShape = new RoundRectShape(outerRadii, inset, innerRadii);
        ShapeDrawable roundShape = new ShapeDrawable(aRoundRectShape);
        roundShape.getPaint().setColor(0xF2FFFFFF);
        roundShape.getPaint().setAntiAlias(true);
        return roundShape;
    }

    /**
     * Filled, near-opaque black circle whose intrinsic size is 40dp converted with dpToPx, for
     * example 120 by 120 pixels at densityDpi 480.
     */
    private Drawable getRoundDrawable() {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(android.graphics.Color.parseColor("#F2000000"));
        oval.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        oval.getPaint().setAntiAlias(true);
        oval.setIntrinsicHeight((int) dpToPx(40));
        oval.setIntrinsicWidth((int) dpToPx(40));
        return oval;
    }


    private TextView getTextView(Context context) {


        TextView textView = new TextView(context);
        LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tlp.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(tlp);
        textView.setText(TITLE);
        textView.setTextColor(android.graphics.Color.BLACK);
        return textView;
    }

    /**
     * Also stores the group in the radioGroup field; the two buttons get fixed ids so a selection
     * can be identified.
     */
    private RadioGroup getRadioGroup(Context context) {
        radioGroup = new RadioGroup(context);
        LayoutParams radioGrouplp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        radioGroup.setLayoutParams(radioGrouplp);

        RadioButton remindme_later = new RadioButton(context);
        remindme_later.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        remindme_later.setText(OPTION1_TEXT);

        RadioButton donot_remindme = new RadioButton(context);
        donot_remindme.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        donot_remindme.setText(OPTION2_TEXT);

        remindme_later.setTextColor(Color.BLACK);
        remindme_later.setId(RADIO_ID_1);
        donot_remindme.setTextColor(Color.BLACK);
        donot_remindme.setId(RADIO_ID_2);

        radioGroup.addView(remindme_later);
        radioGroup.addView(donot_remindme);

        return radioGroup;
    }


    /**
     * Stores the button in the public button field as well as returning it; no click listener is
     * attached here.
     */
    private Button getButton(Context context) {
        button = new Button(context);
        LayoutParams blp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        blp.gravity = Gravity.CENTER_HORIZONTAL;
        button.setLayoutParams(blp);
        button.setText("Ok");
        button.setClickable(true);
        return button;
    }


    /**
     * densityDpi divided by the 160 dpi baseline gives pixels per dp; for example, 320 gives 2.0.
     * The value is computed once and cached in scale.
     */
    private float getScale() {
        if (scale == 0) {
            scale = getResources().getDisplayMetrics().densityDpi / 160f;
        }

        return scale;
    }

    /**
     * Example: 40dp at scale 2.0 gives 80 pixels; callers cast the float to int.
     */
    private float dpToPx(float dp) {
        return dp * getScale();
    }
}
