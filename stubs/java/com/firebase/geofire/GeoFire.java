/*
 * Stand-in for GeoFire, written for this project: queries the locations kept under a database
 * reference, each child stored as {"g": geohash, "l": [latitude, longitude]} (only "l" is read).
 */
package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

public class GeoFire {

    final DatabaseReference reference;

    public GeoFire(DatabaseReference databaseReference) {
        this.reference = databaseReference;
    }

    /** The keys within radius kilometres of center. */
    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(reference, center, radius);
    }
}
