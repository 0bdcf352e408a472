/*
 * Stand-in for Taobao's szxing QR code writer (com.taobao.xcode.szxing.qrcode), which no registry
 * serves: a small replacement written from the calls this project makes; the encoding is done by
 * ZXing core (com.google.zxing:core). Draws a text as a QR code
 * bitmap in the colours of an Option.
 */
package com.taobao.xcode.szxing.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class QRCodeWriter {
    /** Light modules kept round the code, as the QR standard asks. */
    private static final int QUIET_ZONE = 4;
    /** Side of a position detection pattern, and of its inner square, in modules. */
    private static final int PDP_SIZE = 7;
    private static final int PDP_INNER_OFFSET = 2;
    private static final int PDP_INNER_SIZE = 3;

    /**
     * The code is centred in a width x height bitmap, each module a whole number of pixels; a code
     * that does not fit gets a bitmap just large enough.
     */
    public static Bitmap encode2Bitmap(String content, int width, int height, Option option) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        QRCode code = Encoder.encode(content, ErrorCorrectionLevel.M, hints);
        ByteMatrix matrix = code.getMatrix();
        int modules = matrix.getWidth();
        int needed = modules + 2 * QUIET_ZONE;
        int outWidth = Math.max(width, needed);
        int outHeight = Math.max(height, needed);
        int scale = Math.min(outWidth / needed, outHeight / needed);
        int left = (outWidth - modules * scale) / 2;
        int top = (outHeight - modules * scale) / 2;

        int[] pixels = new int[outWidth * outHeight];
        Arrays.fill(pixels, option.getBackgroundColor());
        for (int y = 0; y < modules; y++) {
            for (int x = 0; x < modules; x++) {
                if (matrix.get(x, y) != 1) {
                    continue;
                }
                int color = isPdpInner(x, y, modules) ? option.getPdpInnerColor() : option.getForegroundColor();
                for (int py = 0; py < scale; py++) {
                    int row = (top + y * scale + py) * outWidth + left + x * scale;
                    Arrays.fill(pixels, row, row + scale, color);
                }
            }
        }
        return Bitmap.createBitmap(pixels, outWidth, outHeight, Bitmap.Config.ARGB_8888);
    }

    /** The patterns sit in the top left, top right and bottom left corners. */
    private static boolean isPdpInner(int x, int y, int modules) {
        int px = x < PDP_SIZE ? x : x - (modules - PDP_SIZE);
        int py = y < PDP_SIZE ? y : y - (modules - PDP_SIZE);
        if (px < 0 || py < 0 || px >= PDP_SIZE || py >= PDP_SIZE || (x >= PDP_SIZE && y >= PDP_SIZE)) {
            return false;
        }
        return px >= PDP_INNER_OFFSET && px < PDP_INNER_OFFSET + PDP_INNER_SIZE
                && py >= PDP_INNER_OFFSET && py < PDP_INNER_OFFSET + PDP_INNER_SIZE;
    }
}
