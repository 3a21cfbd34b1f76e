// Stand-in for CAMView's ScannerLiveView (eu.livotov, not served by any registry; there is no
// camera here either). It shows a black frame; scan(code) hands a code to the listener as a
// decoded barcode would.
package eu.livotov.labs.android.camview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ScannerLiveView extends FrameLayout {

    public interface ScannerViewEventListener {
        void onScannerStarted(ScannerLiveView scanner);

        void onScannerStopped(ScannerLiveView scanner);

        void onScannerError(Throwable err);

        void onCodeScanned(String data);
    }

    private ScannerViewEventListener listener;

    public ScannerLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        TextView label = new TextView(context);
        label.setText("No camera");
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setScannerViewEventListener(ScannerViewEventListener listener) {
        this.listener = listener;
    }

    public void startScanner() {
        listener.onScannerStarted(this);
    }

    public void stopScanner() {
        listener.onScannerStopped(this);
    }

    public void scan(String code) {
        listener.onCodeScanned(code);
    }
}
