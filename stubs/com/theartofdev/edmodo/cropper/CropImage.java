// Stand-in for Android Image Cropper (com.theartofdev.edmodo:android-image-cropper, not served by the
// registries here): the crop screen hands back the picked image as it is, without a crop frame to drag.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {}

    public static ActivityBuilder activity(Uri uri) { return new ActivityBuilder(uri); }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT));
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private String title;
        private String cropButtonTitle;
        private boolean fixAspectRatio;
        private int requestedWidth, requestedHeight;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;

        ActivityBuilder(Uri source) { this.source = source; }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines g) { guidelines = g; return this; }

        public ActivityBuilder setActivityTitle(CharSequence t) { title = t == null ? null : t.toString(); return this; }

        public ActivityBuilder setCropShape(CropImageView.CropShape s) { cropShape = s; return this; }

        public ActivityBuilder setFixAspectRatio(boolean fix) { fixAspectRatio = fix; return this; }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence t) { cropButtonTitle = t == null ? null : t.toString(); return this; }

        public ActivityBuilder setRequestedSize(int width, int height) { requestedWidth = width; requestedHeight = height; return this; }

        /**
         * Only the source is sent; the other settings above are never read, whereas the library's
         * crop screen applies them.
         */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) { this.uri = uri; }

        public Uri getUri() { return uri; }

        public boolean isSuccessful() { return uri != null; }

        /**
         * Made up here whenever no image came back; the library returns the error caught while
         * cropping.
         */
        public Exception getError() { return uri == null ? new IllegalStateException("no image") : null; }
    }
}
