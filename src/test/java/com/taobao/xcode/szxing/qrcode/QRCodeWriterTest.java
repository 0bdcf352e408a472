package com.taobao.xcode.szxing.qrcode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeWriterTest {

    @Test
    public void drawnCodeDecodesBackToItsText() throws Exception {
        String text = "https://example.com/share?book=42&from=分享";
        int color = 0xff336699;
        int pdpColor = 0xff990000;
        // colours as QrCodeFactory sets them, with a transparent background
        Option option = new Option();
        option.setForegroundColor(color);
        option.setPdpInnerColor(pdpColor);
        option.setBackgroundColor(0);
        Bitmap bitmap = QRCodeWriter.encode2Bitmap(text, 200, 200, option);
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());

        int[] pixels = new int[200 * 200];
        bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        // find the top left position pattern: its first row is 7 modules of the code colour
        int first = 0;
        while (pixels[first] != color) {
            first++;
        }
        int x = first % 200;
        int y = first / 200;
        int run = 0;
        while (pixels[first + run] == color) {
            run++;
        }
        int center = (y + run / 2) * 200 + x + run / 2;
        assertEquals(pdpColor, pixels[center]);

        // shown on a white page
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) == 0) {
                pixels[i] = Color.WHITE;
            }
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        assertEquals(text, new QRCodeReader().decode(image).getText());
    }
}
