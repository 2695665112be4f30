// Stand-in for androidmads QRGenerator (com.github.androidmads:QRGenerator, not served by the registries
// here): encodes text as a QR code bitmap with zxing, and saves a bitmap to a file.
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QRGSaver {
    public static boolean save(String saveLocation, String imageName, Bitmap bitmap, int imageFormat) {
        File dir = new File(saveLocation);
        if (!dir.exists() && !dir.mkdirs()) return false;
        Bitmap.CompressFormat format = imageFormat == QRGContents.ImageType.IMAGE_JPEG ? Bitmap.CompressFormat.JPEG
                : imageFormat == QRGContents.ImageType.IMAGE_WEBP ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG;
        String ext = format == Bitmap.CompressFormat.JPEG ? ".jpg" : format == Bitmap.CompressFormat.WEBP ? ".webp" : ".png";
        try (FileOutputStream out = new FileOutputStream(new File(dir, imageName + ext))) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
