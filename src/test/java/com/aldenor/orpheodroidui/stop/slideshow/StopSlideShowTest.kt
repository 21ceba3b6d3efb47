package com.aldenor.orpheodroidui.stop.slideshow

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidui.R
import fr.brateria.indiana.columbus.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class StopSlideShowTest {

    @Test
    fun theIntroShowsOnePagePerImage() {
        val pages = Host.withMediaServer { Host.launch() }.findViewById<RecyclerView>(R.id.stop_slideshow_recycler)
        assertEquals(2, pages.adapter!!.itemCount)
        for (i in 0..1) {
            pages.scrollToPosition(i)
            Host.idleUntil { // Picasso delivers after a delay
                idleMainLooper(1, SECONDS)
                (pages.findViewHolderForAdapterPosition(i)?.itemView as ImageView?)?.drawable != null
            }
        }
    }
}
