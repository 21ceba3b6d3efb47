// Stand-in for com.mapbox.mapboxsdk:mapbox-android-sdk MapboxMap: the real map renders with
// native code the JVM can't load. This one only holds an in-memory Style, loaded at once.
package com.mapbox.mapboxsdk.maps;

public final class MapboxMap {

    private final Style style = new Style();

    public Style getStyle() {
        return style;
    }

    /** The style is always loaded here, so the callback runs at once. */
    public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
        onStyleLoaded.onStyleLoaded(style);
    }
}
