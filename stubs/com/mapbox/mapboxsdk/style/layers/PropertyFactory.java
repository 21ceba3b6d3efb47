// Stand-in for com.mapbox.mapboxsdk:mapbox-android-sdk PropertyFactory (see maps.MapboxMap): only
// the properties the app sets.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyFactory {

    public static PropertyValue<Integer> lineColor(int value) {
        return new PropertyValue<>("line-color", value);
    }
}
