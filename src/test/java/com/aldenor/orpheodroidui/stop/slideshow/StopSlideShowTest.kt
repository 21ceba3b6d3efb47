/*
 * Launches the app through Host with its media server. The intro slideshow must have two pages,
 * and each page must get an image drawable once it is scrolled to.
 */
package com.aldenor.orpheodroidui.stop.slideshow

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidui.R
import fr.brateria.indiana.columbus.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StopSlideShowTest {

    @Test
    fun theIntroShowsOnePagePerImage() {
        val pages = Host.withMediaServer { Host.launch() }.findViewById<RecyclerView>(R.id.stop_slideshow_recycler)
        assertEquals(2, pages.adapter!!.itemCount)
        for (i in 0..1) {
            pages.scrollToPosition(i)
            // Scrolling only requests the position, so the test idles until that page's image has
            // loaded.
            Host.idleUntil {
                (pages.findViewHolderForAdapterPosition(i)?.itemView as ImageView?)?.drawable != null
            }
        }
    }
}
