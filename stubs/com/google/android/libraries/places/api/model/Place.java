// Stand-in for com.google.android.libraries.places.api.model.Place (Places SDK, not used here): the
// type of a found place. Nothing is found here, so no instance is ever made by a library.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public abstract class Place implements android.os.Parcelable {
    public enum Field { ID, NAME, ADDRESS, LAT_LNG }

    public abstract String getId();

    public abstract String getName();

    public abstract String getAddress();

    public abstract LatLng getLatLng();
}
