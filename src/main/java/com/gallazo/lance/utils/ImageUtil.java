/*
 * Converts between Bitmaps and Base64 strings, encoding images as full-quality JPEG.
 */
package com.gallazo.lance.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    /**
     * base64转为bitmap
     *
     * @param base64Data
     * @return
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

    }

    /**
     * 将bitmap转为base64
     *
     * @param bit
     * @return
     */
    public static String getImgStr(Bitmap bit) {
        String in2b64 = "";
        // Logs the size and the whole Base64 text. Any exception, such as one from a null bitmap,
        // is caught and yields an empty string.
        try {
            LogUtil.e(bit.getWidth() + "*" + bit.getHeight());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            in2b64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);

            Logger.e(in2b64);
        } catch (Exception e) {
            LogUtil.e("" + e);
            in2b64 = "";
        }
        return in2b64;
    }
}
