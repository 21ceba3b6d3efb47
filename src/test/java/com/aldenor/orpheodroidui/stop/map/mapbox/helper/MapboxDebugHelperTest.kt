/*
 * Builds one GPS trigger for the stop harbour and adds debug annotations for it twice. There must
 * be exactly one source and one line layer each for the inner and outer circle, named after the
 * stop id, and the second call on the same style must add nothing.
 */
package com.aldenor.orpheodroidui.stop.map.mapbox.helper

import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.triggering.gps.GPSPosition
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.layers.LineLayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapboxDebugHelperTest {

    @Test
    fun innerAndOuterCirclesAreAddedOncePerStyle() {
        val map = MapboxMap()
        val t = GPSTrigger().apply { position = GPSPosition(2.3522, 48.8566); innerRadius = 20.0; outerRadius = 40.0; stop = Stop("harbour", "zoom") }
        // Duplicate additions would show up as four ids instead of two.
        repeat(2) { MapboxDebugHelper.addDebugAnnotations(map, listOf(t)) }
        val ids = "debug-harbour-inner, debug-harbour-outer"
        assertEquals(ids, map.style.sources.joinToString { it.id })
        assertEquals(ids, map.style.layers.joinToString { (it as LineLayer).sourceId })
    }
}
