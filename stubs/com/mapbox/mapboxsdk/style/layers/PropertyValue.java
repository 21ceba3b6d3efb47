// Stand-in for com.mapbox.mapboxsdk:mapbox-android-sdk PropertyValue (see maps.MapboxMap): a
// named style value.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {

    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
