/*
 * Stand-in for GeoFire's GeoQuery, written for this project: watches the children of a database
 * reference (a value listener of the database stand-in) and reports each key whose "l" location lies
 * within the radius (km, great-circle distance): onKeyEntered for each, then onGeoQueryReady; later
 * changes as onKeyEntered, onKeyExited and onKeyMoved; a failed read as onGeoQueryError.
 */
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeoQuery {

    private static final double EARTH_RADIUS_KM = 6371.0088;

    private final DatabaseReference reference;
    private final GeoLocation center;
    private final double radius;

    GeoQuery(DatabaseReference reference, GeoLocation center, double radius) {
        this.reference = reference;
        this.center = center;
        this.radius = radius;
    }

    /**
     * Each call registers its own value listener on the reference, with its own record of keys
     * inside the circle. A listener passed twice is simply registered twice, whereas GeoFire
     * throws IllegalArgumentException for a listener already added. Nothing in this stub detaches
     * the database listener, unlike GeoFire's removeGeoQueryEventListener and removeAllListeners.
     */
    public void addGeoQueryEventListener(final GeoQueryEventListener listener) {
        reference.addValueEventListener(new ValueEventListener() {
            private Map<String, GeoLocation> inside = new HashMap<>();
            private boolean ready;

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, GeoLocation> now = new LinkedHashMap<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    GeoLocation location = location(child.child("l").getValue());
                    if (location != null && distanceKm(center, location) <= radius) now.put(child.getKey(), location);
                }
                for (String key : inside.keySet()) {
                    if (!now.containsKey(key)) listener.onKeyExited(key);
                }
                for (Map.Entry<String, GeoLocation> e : now.entrySet()) {
                    GeoLocation old = inside.get(e.getKey());
                    if (old == null) listener.onKeyEntered(e.getKey(), e.getValue());
                    else if (old.latitude != e.getValue().latitude || old.longitude != e.getValue().longitude) listener.onKeyMoved(e.getKey(), e.getValue());
                }
                inside = now;
                if (!ready) {
                    ready = true;
                    listener.onGeoQueryReady();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                listener.onGeoQueryError(error);
            }
        });
    }

    private static GeoLocation location(Object l) {
        if (!(l instanceof List) || ((List<?>) l).size() != 2) return null;
        Object latitude = ((List<?>) l).get(0), longitude = ((List<?>) l).get(1);
        if (!(latitude instanceof Number) || !(longitude instanceof Number)) return null;
        return new GeoLocation(((Number) latitude).doubleValue(), ((Number) longitude).doubleValue());
    }

    /** Haversine distance. */
    static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
