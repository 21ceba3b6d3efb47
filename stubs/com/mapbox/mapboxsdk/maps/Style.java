// Stand-in for com.mapbox.mapboxsdk:mapbox-android-sdk Style (see MapboxMap): plain lists of the
// sources and layers added, nothing is drawn.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;

public class Style {

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final List<Source> sources = new ArrayList<>();
    private final List<Layer> layers = new ArrayList<>();

    public List<Source> getSources() {
        return new ArrayList<>(sources);
    }

    public void addSource(Source source) {
        sources.add(source);
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }
}
