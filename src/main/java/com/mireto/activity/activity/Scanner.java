/*
 * Camera screen that runs a ScannerLiveView decoder while it is in the foreground and returns the
 * first decoded code to its caller. The scanner starts in onResume and stops in onPause, so the
 * camera is held only while the screen is visible. On a code it beeps and vibrates, logs the text,
 * returns it under the "RESULT" extra with RESULT_OK, and finishes. ScanLicense reads that extra.
 */
package com.mireto.activity.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mireto.activity.R;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.LogWriter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import eu.livotov.labs.android.camview.ScannerLiveView;

@EActivity(R.layout.scanner)
public class Scanner extends Base implements ScannerLiveView.ScannerViewEventListener {

    @ViewById(R.id.camview)
    ScannerLiveView camView;

    @ViewById
    Toolbar toolbar;

    @AfterViews
    void init() {
        toolbar.setTitle("");

        ((TextView) toolbar.findViewById(R.id.title_tw)).setText("Scan");
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is set again on every resume, before startScanner, so onCodeScanned
        // receives the decoded codes.
        camView.setScannerViewEventListener(this);

        camView.startScanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        camView.stopScanner();
    }

    /**
     * The tone and the vibration each have their own try block, so if one fails the other still
     * runs.
     */
    void feedback() {
        try {
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
            // Its native audio track is freed once the tone has played.
            new Handler().postDelayed(toneGenerator::release, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            // A 500 ms vibration, longer than the 200 ms tone.
            v.vibrate(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScannerStarted(ScannerLiveView scanner) {

    }

    @Override
    public void onScannerStopped(ScannerLiveView scanner) {

    }

    @Override
    public void onScannerError(Throwable err) {

    }

    @Override
    public void onCodeScanned(String data) {

        feedback();

        AppLogger.log("License :=> " + data);

        LogWriter.log("License scanned: " + data);

        // Reuses the launching intent as the result, so the result also carries any extras it was
        // started with.
        setResult(RESULT_OK, getIntent().putExtra("RESULT", data));

        finish();
    }
}
