/*
 * Builds an immutable zoom-stop configuration from a JSON object. fromJson reads the image, audio
 * and display flags, and the maximum zoom level. It repairs the byte order of the background
 * color. It scales each zoom point's area from the base image size up to the max-level image size,
 * so points and imageSize share one coordinate space.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point

import org.json.JSONArray
import org.json.JSONObject

data class ZoomConfig(
    val imagePath: String,
    val audioPath: String?,
    val description: String,
    val useAudio: Boolean,
    val hasTimecodes: Boolean,
    val hasEndTimecodes: Boolean,
    val displayDescription: Boolean,
    val displayZoomDescription: Boolean,
    val bgColor: Int,
    val maxZoom: Int,
    val imageSize: Point,
    val points: List<ZoomPoint>
) {
    companion object {
        private const val DEFAULT_MAX_ZOOM = 5

        fun fromJson(json: JSONObject): ZoomConfig {
            val pointsData = json.optJSONArray("zoom_points") ?: JSONArray()
            val points = mutableListOf<ZoomPoint>()

            val width = json.optInt("width", 0)
            val height = json.optInt("height", 0)
            val maxLevelWidth = json.optInt("max_level_width", 0)
            val maxLevelHeight = json.optInt("max_level_height", 0)

            // bg_color is stored as RGBA while android.graphics.Color.parseColor() reads ARGB,
            // so the parsed channels are shifted back into place
            val rawBgColor = Color.parseColor(json.optString("bg_color", "#FFFFFFFF"))
            // Example: "#11223344" parses as alpha 0x11, red 0x22, green 0x33, blue 0x44, and is
            // rebuilt here as alpha 0x44, red 0x11, green 0x22, blue 0x33.
            val correctedBgColor = Color.argb(
                Color.blue(rawBgColor),
                Color.alpha(rawBgColor),
                Color.red(rawBgColor),
                Color.green(rawBgColor)
            )


            for (i in 0 until pointsData.length()) {
                val pointJson = pointsData.getJSONObject(i)
                val point = ZoomPoint.fromJson(pointJson)
                val matrix = Matrix()
                // Example: width 1000 with max_level_width 4000 scales x by 4. Width and height
                // need to be nonzero, because with their 0 default the factor is infinite or NaN.
                matrix.setScale(maxLevelWidth.toFloat() / width, maxLevelHeight.toFloat() / height)
                // mapRect rewrites the point's area in place, so the stored point carries
                // max-level coordinates.
                matrix.mapRect(point.area)
                points.add(point)
            }
            val imagePath = json.optString("image_file")
            // optString returns an empty string rather than null for a missing key.
            val audioPath = json.optString("audio_file")
            val description = json.optString("description")
            val useAudio = json.optBoolean("use_audio")
            val hasTimecodes = json.optBoolean("timecodes")
            val hasEndTimecodes = json.optBoolean("end_timecodes")
            val displayDescription = json.optBoolean("display_description")
            val displayZoomDescription = json.optBoolean("display_zoom_description")
            val maxZoom = json.optInt("max_zoom", DEFAULT_MAX_ZOOM)
            // This is the max-level size, matching the space the point areas were scaled into
            // above.
            val size = Point(maxLevelWidth, maxLevelHeight)
            return ZoomConfig(
                imagePath,
                audioPath,
                description,
                useAudio,
                hasTimecodes,
                hasEndTimecodes,
                displayDescription,
                displayZoomDescription,
                correctedBgColor,
                maxZoom,
                size,
                points
            )
        }
    }
}
