// Stand-in for Android Image Cropper (com.theartofdev.edmodo:android-image-cropper, not served by the
// registries here): the crop screen hands back the picked image as it is, without a crop frame to drag.
package com.theartofdev.edmodo.cropper;

/**
 * Unlike the library's cropping view, this is no View at all, only a holder for the two enums.
 */
public final class CropImageView {
    private CropImageView() {}

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }
}
