// Stand-in for com.mapbox.mapboxsdk:mapbox-android-sdk GeoJsonSource (see maps.MapboxMap): keeps
// its id and geometry (com.mapbox.geojson, the real package).
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Geometry;

public class GeoJsonSource extends Source {

    private final Geometry geometry;

    public GeoJsonSource(String id, Geometry geometry) {
        super(id);
        this.geometry = geometry;
    }
}
