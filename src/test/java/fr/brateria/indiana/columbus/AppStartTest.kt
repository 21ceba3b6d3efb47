/*
 * Start-up test: with the media server running, Host.launch starts the app and returns the first
 * stop screen. The test prints the screen's class, action-bar title and visible texts, then checks
 * that it is a StopActivity titled "Welcome aboard".
 */
package fr.brateria.indiana.columbus

import android.widget.TextView
import com.aldenor.orpheodroidui.stop.StopActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /** Also the README's start: prints what the first stop screen shows. */
    @Test
    fun startOpensTheIntroStopWithItsTitle() {
        // The server stops as soon as launch returns, so only what loads during launch is served.
        val screen = Host.withMediaServer { Host.launch() }
        println("Screen: ${screen.javaClass.simpleName}")
        println("Action bar title: ${screen.findViewById<TextView>(R.id.actionbar_custom_view_title).text}")
        println("Visible texts: ${Host.visibleTexts(screen)}")

        assertTrue(screen is StopActivity)
        assertEquals("Welcome aboard", screen.findViewById<TextView>(R.id.actionbar_custom_view_title).text.toString())
    }
}
