/*
 * Lists zoom points as thumbnails. setPoints replaces the whole list and redraws it.
 * onBindViewHolder loads each point's image file from zipFolder with Picasso and sets the point's
 * title as the content description. A click passes the bound point to the listener from
 * setOnItemClickListener, if one is set.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidui.R
import com.squareup.picasso.Picasso
import java.io.File

/**
 * Shows the thumbnail of each zoom point, read from [zipFolder], and reports clicks on them.
 */
class ZoomPointAdapter(private val zipFolder: String) : RecyclerView.Adapter<ZoomPointAdapter.ViewHolder>() {

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    var zoomPoints: List<ZoomPoint> = emptyList()
        private set

    private var onItemClickListener: ((ZoomPoint) -> Unit)? = null

    fun setPoints(points: List<ZoomPoint>) {
        zoomPoints = points
        // Every row is rebound, so a new list of any length needs no diffing.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ((ZoomPoint) -> Unit)?) {
        onItemClickListener = listener
    }

    override fun getItemCount(): Int = zoomPoints.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val imageView = LayoutInflater.from(parent.context)
            .inflate(R.layout.stop_zoom_point_item, parent, false) as ImageView
        return ViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val point = zoomPoints[position]
        holder.imageView.contentDescription = point.title
        // The image path is relative to zipFolder: zipFolder "/x/zip" with image "thumbs/1.jpg"
        // loads "/x/zip/thumbs/1.jpg".
        Picasso.get()
            .load(File(zipFolder, point.image))
            .into(holder.imageView)
        // The listener is read at click time, so one cleared while paused takes effect at once
        holder.imageView.setOnClickListener { onItemClickListener?.invoke(point) }
    }
}
