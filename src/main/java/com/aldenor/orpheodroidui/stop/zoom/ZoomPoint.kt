package com.aldenor.orpheodroidui.stop.zoom

import android.graphics.RectF

import org.json.JSONObject

/**
 * A point of interest of a zoom image: [area] is in the config's width×height pixels until ZoomConfig rescales it,
 * [image] is the path of its thumbnail inside the zip folder and [html] its description.
 */
data class ZoomPoint(
    val id: Int,
    val title: String,
    val timecode: Int,
    val endTimecode: Int,
    val html: String,
    val image: String,
    val area: RectF
) {
    companion object {
        /**
         * Missing timecodes default to -1, missing texts to empty strings and a missing area to an empty one.
         */
        fun fromJson(json: JSONObject): ZoomPoint {
            val x = json.optDouble("x", 0.0).toFloat()
            val y = json.optDouble("y", 0.0).toFloat()
            val area = RectF(
                x,
                y,
                x + json.optDouble("width", 0.0).toFloat(),
                y + json.optDouble("height", 0.0).toFloat()
            )
            return ZoomPoint(
                json.optInt("id"),
                json.optString("title"),
                json.optInt("timecode", -1),
                json.optInt("end_timecode", -1),
                json.optString("description"),
                json.optString("image"),
                area
            )
        }
    }
}
