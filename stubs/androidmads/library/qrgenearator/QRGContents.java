// Stand-in for androidmads QRGenerator (com.github.androidmads:QRGenerator, not served by the registries
// here): encodes text as a QR code bitmap with zxing, and saves a bitmap to a file.
package androidmads.library.qrgenearator;

public final class QRGContents {
    private QRGContents() {}

    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";

        private Type() {}
    }

    public static final class ImageType {
        public static final int IMAGE_PNG = 0;
        public static final int IMAGE_JPEG = 1;
        public static final int IMAGE_WEBP = 2;

        private ImageType() {}
    }
}
