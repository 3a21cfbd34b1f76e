/*
 * Shows a small draggable window above other apps while the service runs, offering a Bluetooth
 * icon and a choice about future reminders. onCreate builds a BleAlertLayout, hides and zeroes its
 * inner panel, and adds it at the top-left through WindowManager. Tapping the icon asks the system
 * to enable Bluetooth; the OK button stores the radio choice as "BlueToothNotifier". Both then
 * stop the service, and onDestroy removes the window, so stopping the service is what dismisses
 * the overlay. Touch listeners on the layout and three of its children all move the whole window
 * by editing the shared params.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.solvovo.eventanalytics.sdk.core.Logger;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.view.BleAlertLayout;

import java.util.Calendar;

public class BluetoothReminderAlertService extends Service {

    private static final int REQUEST_ENABLE_BT = 1234;
    private static final String TAG = BluetoothReminderAlertService.class.getSimpleName();
    private WindowManager windowManager;
    /**
     * Every drag listener holds this same object as paramsF, so a drag begun on any child
     * continues from wherever the previous drag left the window.
     */
    public WindowManager.LayoutParams params;
    public Context context;
    private ImageView icon;
    private Button okButton;
    private BleAlertLayout alertlayout;
    private LinearLayout innerlayout;
    /**
     * These four fields hold the raw screen points of the icon's latest press and release;
     * ACTION_UP compares them to tell a tap from a drag.
     */
    private float pressedmoveddownX;
    private float pressedmoveddownY;
    private float pressedmoveupX;
    private float pressedmovedupY;
    RadioGroup radioGroup;

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound: returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        alertlayout = new BleAlertLayout(context);
        icon = alertlayout.imageViewbleicon;
        innerlayout = alertlayout.innerlayout;
        okButton = alertlayout.button;
        radioGroup = alertlayout.radioGroup;
        // The inner panel starts hidden, and its size is set to zero after the window is added, so
        // only the icon takes up space.
        innerlayout.setVisibility(View.GONE);
        // TYPE_APPLICATION_OVERLAY (TYPE_PHONE before Android 8.0) puts the overlay above other
        // apps and needs overlay permission. FLAG_NOT_FOCUSABLE leaves key input with the window
        // underneath.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With TOP|LEFT gravity, params.x and params.y are offsets from the top-left corner, so
        // adding raw finger deltas to them moves the window in the finger's direction.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // WindowManager throws here when the overlay permission has not been granted, and onCreate
        // then fails.
        windowManager.addView(alertlayout, params);


        ((LinearLayout.LayoutParams) innerlayout.getLayoutParams()).width = 0;
        ((LinearLayout.LayoutParams) innerlayout.getLayoutParams()).height = 0;

        // A tap passes the service as the context, so the activity start below happens from a
        // non-Activity context.
        this.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OpenBluetoothWindow(context);
            }


        });

        // With neither radio button checked, a press does nothing and the overlay stays.
        this.okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // RADIO_ID_1: remind me later, RADIO_ID_2: don't remind me
                if(radioGroup.getCheckedRadioButtonId() == BleAlertLayout.RADIO_ID_1) {
                    // stopSelf leads to onDestroy, which removes the overlay window.
                    EventPreferenceData.setKeyBooleanValue("BlueToothNotifier",true,context);
                    BluetoothReminderAlertService.this.stopSelf();
                }
                else if (radioGroup.getCheckedRadioButtonId() == BleAlertLayout.RADIO_ID_2)
                {
                    EventPreferenceData.setKeyBooleanValue("BlueToothNotifier",false,context);
                    BluetoothReminderAlertService.this.stopSelf();
                }
            }


        });

        try
        {
            // ACTION_DOWN records the window position and raw finger position; ACTION_MOVE sets
            // the window to that start plus the finger's travel. For example, with the window at
            // (100,200) and the finger pressed at (150,260) then moved to (180,250), the window
            // goes to (130,190). Returning false leaves the event for the view's own handling.
            alertlayout.setOnTouchListener(new View.OnTouchListener() {
                private WindowManager.LayoutParams paramsF = params;
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //getting initial positions
                            initialX = paramsF.x;
                            initialY = paramsF.y;

                            //getting initial touch points
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:

                            break;
                        case MotionEvent.ACTION_MOVE:

                            //Calculate the X and Y coordinates of the view.
                            paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                            paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);

                            //Update the layout with new X & Y coordinate
                            windowManager.updateViewLayout(alertlayout, paramsF);
                            break;
                    }
                    return false;
                }
            });
        }
        catch (Exception e)
        {
            Logger.ed(context,e);
        }

        try
        {
            // Same drag rule for the inner panel; it repositions the whole alertlayout window, not
            // just the panel.
            innerlayout.setOnTouchListener(new View.OnTouchListener() {
                private WindowManager.LayoutParams paramsF = params;
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //getting initial positions
                            initialX = paramsF.x;
                            initialY = paramsF.y;

                            //getting initial touch points
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:

                            break;
                        case MotionEvent.ACTION_MOVE:

                            //Calculate the X and Y coordinates of the view.
                            paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                            paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);

                            //Update the layout with new X & Y coordinate
                            windowManager.updateViewLayout(alertlayout, paramsF);
                            break;
                    }
                    return false;
                }
            });
        }
        catch (Exception e)
        {
            Logger.ed(context,e);
        }

        try
        {
            // Same drag rule on the radio group, again moving the whole window through the shared
            // params.
            radioGroup.setOnTouchListener(new View.OnTouchListener() {
                private WindowManager.LayoutParams paramsF = params;
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //getting initial positions
                            initialX = paramsF.x;
                            initialY = paramsF.y;

                            //getting initial touch points
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:

                            break;
                        case MotionEvent.ACTION_MOVE:

                            //Calculate the X and Y coordinates of the view.
                            paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                            paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);

                            //Update the layout with new X & Y coordinate
                            windowManager.updateViewLayout(alertlayout, paramsF);
                            break;
                    }
                    return false;
                }
            });
        }
        catch (Exception e)
        {
            Logger.ed(context,e);
        }

        try
        {
            // Same drag rule. Returning false lets a tap still reach the icon's click listener, which
            // opens the Bluetooth prompt; a drag reaches it as a cancel.
            icon.setOnTouchListener(new View.OnTouchListener() {
                private WindowManager.LayoutParams paramsF = params;
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                long clickDuration;
                private long startClickTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {


                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            //getting initial positions
                            startClickTime = Calendar.getInstance().getTimeInMillis();

                            // The press point is stored in service fields so ACTION_UP can measure
                            // the distance the finger travelled.
                            pressedmoveddownX = event.getRawX();
                            pressedmoveddownY = event.getRawY();

                            initialX = paramsF.x;
                            initialY = paramsF.y;

                            //getting initial touch points
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:

                            pressedmoveupX = event.getRawX();
                            pressedmovedupY = event.getRawY();
                            // A finger that moved further than the touch slop dragged the icon:
                            // the view gets a cancel instead of the release, so no click follows.
                            if (distance(pressedmoveddownX, pressedmoveddownY, pressedmoveupX, pressedmovedupY)
                                    > pxToDp(ViewConfiguration.get(context).getScaledTouchSlop())) {
                                event.setAction(MotionEvent.ACTION_CANCEL);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:

                            clickDuration = Calendar.getInstance().getTimeInMillis();

                            //Calculate the X and Y coordinates of the view.
                            paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                            paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);

                            //Update the layout with new X & Y coordinate
                            windowManager.updateViewLayout(alertlayout, paramsF);
                            break;
                    }
                    return false;
                }


            });
        }
        catch (Exception e)
        {
            Logger.ed(context,e);
        }


    }

    /**
     * Straight-line distance in pixels, converted to dp; for example, dx 30 and dy 40 give 50 px,
     * which is 20 dp at density 2.5.
     */
    private float distance(float pressedmoveddownX,float pressedmoveddownY,float pressedmoveupX,float pressedmovedupY) {
        float dx = pressedmoveddownX - pressedmoveupX;
        float dy = pressedmoveddownY - pressedmovedupY;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return pxToDp(distanceInPx);
    }

    private float pxToDp(float px) {
        // density is pixels per dp, so dividing converts pixels to density-independent units.
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context. The service
     * stops right away without waiting for the user's answer, so the overlay disappears as the
     * system prompt opens.
     */
    public void OpenBluetoothWindow(Context context)
    {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(enableBtIntent);
        this.stopSelf();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a service destroyed before onCreate assigned the layout.
        if (alertlayout != null) windowManager.removeView(alertlayout);
    }
}
