/*
 * Pages through the stop's "image" assets in a horizontal RecyclerView, which a PagerSnapHelper
 * snaps to one page at a time. Each page is a full-size ImageView filled by AssetPresenter from
 * the fragment's dataPersistence. pause, resume, clear and refresh are empty.
 */
package com.aldenor.orpheodroidui.stop.slideshow

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.AssetPresenter
import com.aldenor.orpheodroidui.stop.StopFragment

/*
 * Shows the stop's "image" assets, one page each, swiped horizontally.
 */
open class StopSlideShowFragment : StopFragment() {

    companion object {
        const val USAGE_IMAGE = "image"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.stop_slideshow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a stop, onCreate left dataPersistence unset.
        val stop = mStop ?: return

        val recycler = view.findViewById<RecyclerView>(R.id.stop_slideshow_recycler)
        recycler.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        // Snapping settles each swipe on a single item, and with MATCH_PARENT items each item
        // fills the list as one page.
        PagerSnapHelper().attachToRecyclerView(recycler)
        // A null asset list becomes an empty one, giving a pager with no pages.
        recycler.adapter = SlideAdapter(TourMLManager.getInstance().getAssets(mTour, stop, USAGE_IMAGE) ?: emptyList())
    }

    override fun pause() {}

    override fun resume() {}

    override fun clear() {}

    override fun refresh() {}

    /**
     * Any orientation the user allows, unlike the portrait-only audio screen.
     */
    override fun preferredScreenOrientation(): Int = ActivityInfo.SCREEN_ORIENTATION_FULL_USER

    private inner class SlideAdapter(private val assets: List<Asset>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = assets.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val imageView = ImageView(parent.context)
            imageView.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            // The holder needs no fields, since the item view itself is the ImageView.
            return object : RecyclerView.ViewHolder(imageView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val imageView = holder.itemView as ImageView
            // Clearing first stops a recycled page from showing its previous slide while the new
            // bitmap loads.
            imageView.setImageDrawable(null)
            AssetPresenter.loadBitmapInto(imageView.context, dataPersistence, assets[position], imageView)
        }
    }
}
