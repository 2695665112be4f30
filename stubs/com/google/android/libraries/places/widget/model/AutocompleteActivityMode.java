// Stand-in for com.google.android.libraries.places.widget.model.AutocompleteActivityMode (Places SDK,
// not served here): how the place search screen is shown.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN,
    OVERLAY
}
