/* Stand-in for the mylhyl zxing scanner library's OnScannerCompletionListener (not served by any registry):
   told of each code ScannerView decodes. */
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {

    void OnScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
