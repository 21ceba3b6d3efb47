// Stand-in for com.mapbox.mapboxsdk:mapbox-android-sdk Layer (see maps.MapboxMap): an id and the
// properties set on it.
package com.mapbox.mapboxsdk.style.layers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Layer {

    private final String id;
    private final List<PropertyValue<?>> properties = new ArrayList<>();

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setProperties(PropertyValue<?>... properties) {
        this.properties.addAll(Arrays.asList(properties));
    }
}
