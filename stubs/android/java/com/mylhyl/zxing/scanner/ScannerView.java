/* Stand-in for the mylhyl zxing scanner library's ScannerView (not served by any registry): no camera here,
   a plain View; a camera frame handed to decodeFrame while resumed is decoded with zxing core and a found code
   goes to the listener. */
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

public class ScannerView extends View {
    private OnScannerCompletionListener listener;
    private boolean previewing;

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    /** 开始取景 */
    public void onResume() {
        previewing = true;
    }

    /** 停止取景 */
    public void onPause() {
        previewing = false;
    }

    /** 相机的一帧：取景中且帧里有码时回调监听器 */
    public void decodeFrame(Bitmap frame) {
        if (!previewing) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            listener.OnScannerCompletion(result, ResultParser.parseResult(result), frame);
        } catch (NotFoundException e) {
            // 这一帧里没有码，继续取景
        }
    }
}
