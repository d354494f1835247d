/*
 * Encodes text as a QR code with zxing's QRCodeWriter, then copies the resulting bit matrix into a
 * Bitmap pixel by pixel.
 */
package app.core.tools;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.core.util.AppLog;

/**
 * Draws QR codes with zxing.
 */
public final class QrCodeGenerator {

    public static final int SIZE_PX = 512;

    private QrCodeGenerator() {
    }

    /**
     * A black on white QR code of the text, or null when it can't be encoded.
     */
    public static Bitmap generate(String text) {
        try {
            // Width and height are read from the matrix below rather than assumed to equal
            // SIZE_PX.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE_PX, SIZE_PX);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The index is row-major: pixel (x, y) sits at y * width + x, so in a 512-wide
                    // image (3, 2) is index 1027.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // Encoding failures are logged and turned into null, so callers must check the result.
            AppLog.logException(e);
            return null;
        }
    }
}
