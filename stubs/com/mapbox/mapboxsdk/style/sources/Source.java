// Stand-in for com.mapbox.mapboxsdk:mapbox-android-sdk Source (see maps.MapboxMap): an id only.
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {

    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
