/*
 * Draws each GPS trigger's inner and outer radius as circle outlines on the current Mapbox style.
 * Each circle is a Turf polygon fed into its own GeoJSON source. A line layer with the same id
 * reads from that source. The whole batch is skipped once any source id starting with "debug-"
 * exists.
 */
package com.aldenor.orpheodroidui.stop.map.mapbox.helper

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.turf.TurfTransformation.circle
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger

object MapboxDebugHelper {

    fun addDebugAnnotations(mapboxMap: MapboxMap, triggers: List<GPSTrigger>) {
        mapboxMap.getStyle { style ->
            // Check if annotations have already been added
            if (style.sources.none { it.id.startsWith("debug-") }) {
                triggers.forEach {
                    // Ids are built from the stop id, so each stop gets one inner and one outer
                    // source and layer id.
                    val innerId = "debug-${it.stop.id}-inner"
                    val outerId = "debug-${it.stop.id}-outer"
                    // Turf approximates the circle with 20 steps around the trigger position, with
                    // the radius in meters; Point takes longitude before latitude.
                    val inner = GeoJsonSource(innerId, circle(Point.fromLngLat(it.position.longitude, it.position.latitude), it.innerRadius, 20, "meters"))
                    val outer = GeoJsonSource(outerId, circle(Point.fromLngLat(it.position.longitude, it.position.latitude), it.outerRadius, 20, "meters"))
                    // Alpha 128 of 255 makes the line about half opaque; red marks the inner
                    // radius and blue the outer.
                    val innerLayer = LineLayer(innerId, innerId).withProperties(lineColor(ColorUtils.setAlphaComponent(Color.RED, 128)))
                    val outerLayer = LineLayer(outerId, outerId).withProperties(lineColor(ColorUtils.setAlphaComponent(Color.BLUE, 128)))
                    style.addSource(inner)
                    style.addSource(outer)
                    // Layers are added after both sources, so each layer's source id already
                    // exists in the style.
                    style.addLayer(innerLayer)
                    style.addLayer(outerLayer)
                }
            }
        }
    }
}
