// Stand-in for com.google.android.libraries.places.widget.AutocompleteActivity (Places SDK, not served
// here): the place search screen. No place service is reachable, so it finds nothing and returns
// RESULT_CANCELED at once.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.os.Bundle;

public class AutocompleteActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
