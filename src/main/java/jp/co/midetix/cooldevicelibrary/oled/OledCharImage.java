package jp.co.midetix.cooldevicelibrary.oled;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/** Character images for the device's OLED. */
public class OledCharImage {
    public static final int CHAR_WIDTH = 16;
    public static final int CHAR_HEIGHT = 19;

    /** Double-size font: each character is a 16x19 cell. */
    public static class Char2Byte {
        /**
         * Renders the string into a 1-bit image, 16 px per character and 19 px high, packed row by
         * row, 8 pixels a byte, most significant bit first (bit set = lit pixel).
         */
        public static byte[] createOledImageData(String str) {
            int width = str.length() * CHAR_WIDTH;
            Bitmap bitmap = Bitmap.createBitmap(width, CHAR_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.MONOSPACE);
            paint.setTextSize(CHAR_HEIGHT);
            for (int i = 0; i < str.length(); i++) {
                canvas.drawText(str.substring(i, i + 1), i * CHAR_WIDTH + 1, CHAR_HEIGHT - 4, paint);
            }
            int rowBytes = (width + 7) / 8;
            byte[] data = new byte[rowBytes * CHAR_HEIGHT];
            for (int y = 0; y < CHAR_HEIGHT; y++) {
                for (int x = 0; x < width; x++) {
                    if (Color.green(bitmap.getPixel(x, y)) >= 0x80) {
                        data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
            }
            bitmap.recycle();
            return data;
        }
    }
}
