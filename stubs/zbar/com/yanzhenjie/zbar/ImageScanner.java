/*
 * Stand-in for the zbar library's ImageScanner (com.yanzhenjie.zbar), whose decoder is native code
 * built for Android devices alone. It decodes QR codes in a grey (Y800) frame with ZXing.
 */
package com.yanzhenjie.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    /** ZXing needs no density settings; the app's calls are accepted and have no effect. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns the number of codes found in the frame; getResults() then holds them. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width,
                image.height, 0, 0, image.width, image.height, false);
        try {
            results.add(new Symbol(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
        } catch (ReaderException notFound) {
            // No code in this frame.
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
