/*
 * Builds a 200 by 200 pixel QR code bitmap for a string, drawn in one colour on a transparent
 * background. If encoding throws or yields null, it falls back to the app launcher icon.
 */
package com.mivatec.feature.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.taobao.xcode.szxing.qrcode.Option;
import com.taobao.xcode.szxing.qrcode.QRCodeWriter;
import com.melnetro.android.app.NativeContext;
import com.melnetro.android.main.R;

public class QrCodeFactory {

    public static Bitmap createQrBitmap(String value,int color) {
        Context context = NativeContext.getAppContext();
        Bitmap qrCodeBitmap = null;
        try {
            Option option = new Option();
            option.setForegroundColor(color);
            option.setPdpInnerColor(color);
            option.setBackgroundColor(Color.TRANSPARENT);
            // Any exception from encoding is caught and logged, leaving the bitmap null so the
            // fallback below runs.
            qrCodeBitmap = QRCodeWriter.encode2Bitmap(value, 200, 200, option);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (qrCodeBitmap == null) {
            try {
                // An out-of-memory error while decoding the icon is caught, so the method can
                // still return null to its caller.
                qrCodeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
        return qrCodeBitmap;
    }
}
