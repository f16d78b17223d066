/*
 * Stand-in for the zbar library's Image (com.yanzhenjie.zbar), whose decoder is native code built
 * for Android devices alone. It holds a grey (Y800) frame for ImageScanner, which decodes it with
 * ZXing.
 */
package com.yanzhenjie.zbar;

public class Image {
    final int width;
    final int height;
    byte[] data;

    /** Only the "Y800" format (8-bit grey levels) is used by the app. */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
