// Stand-in for dm7's ZBarScannerView: the served library loads native ZBar libraries that exist
// only on a phone (UnsatisfiedLinkError here), and there is no camera either. It shows a black
// frame; scan(contents) hands a result to the handler as a decoded barcode would, and, as in the
// library, the handler then hears nothing more until resumeCameraPreview.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;

    public ZBarScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        TextView label = new TextView(context);
        label.setText("No camera");
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void scan(String contents) {
        Result result = new Result();
        result.setContents(contents);
        ResultHandler handler = resultHandler;
        resultHandler = null;
        handler.handleResult(result);
    }
}
