/*
 * Robolectric tests of the stop screen, run against the tour TourMLManager currently holds or
 * against one built from inline TourML by useTour. They cover how the fragment and orientation are
 * chosen, the title with its keycode, the action bar icons and their margins, chaining between
 * stops, recreation, stop broadcasts, and a fragment given an unknown stop. The helpers open a
 * stop's intent through Host, find the fragment in stop_content, and read the title and the
 * visibility of views.
 */
package com.aldenor.orpheodroidui.stop

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Property
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.slideshow.StopSlideShowFragment
import com.aldenor.orpheodroidui.stop.survey.StopSurveyFragment
import fr.brateria.indiana.columbus.Host
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class StopActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so every read sees a tour that useTour has just
     * replaced.
     */
    private val tour: Tour get() = TourMLManager.getInstance().currentTour

    /**
     * Every media source reports a one-second duration with no preparation delay, so audio stops
     * can play in tests.
     */
    @Before
    fun registerMedia() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }

    /**
     * With no type given, the stop's own type chooses the fragment, as the first test checks with
     * ship.
     */
    private fun open(id: String, type: String? = null): Activity = Host.open(
        StopFactory.stopActivityIntent(app, TourMLManager.getInstance().getStopById(tour, id))
            .putExtra(StopActivity.EXTRA_STOP_TYPE, type))

    private fun fragment(activity: Activity) =
        (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.stop_content)

    private fun title(activity: Activity) = activity.findViewById<TextView>(R.id.actionbar_custom_view_title).text.toString()

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    private fun useTour(xml: String) {
        // Wraps the given stops and properties in a one-tour application whose tour id is t,
        // parses it, and makes that tour current.
        TourMLManager.getInstance().currentTour =
            TourMLManager.parse("<Application><Tour id='t'>$xml</Tour></Application>".byteInputStream()).tourList[0]
    }

    @Test
    fun opensTheFragmentOfItsTypeWithItsOrientation() {
        val audio = open("ship")
        assertEquals(fr.brateria.indiana.columbus.stop.audio.StopAudioFragment::class.java, fragment(audio)!!.javaClass)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, audio.requestedOrientation)

        // The given type wins; a stop that follows the user's orientation is locked to portrait
        val slideshow = open("ship", "slideshow")
        assertTrue(fragment(slideshow) is StopSlideShowFragment)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, slideshow.requestedOrientation)
    }

    @Test
    fun titleShowsTheKeycodeWhenTheStopAsksForIt() {
        val stop = TourMLManager.getInstance().getStopById(tour, "welcome")
        assertEquals("Welcome aboard", title(open("welcome")))
        // The stop object is shared through TourMLManager, so adding the property changes every
        // later opening of welcome.
        stop.propertySet.list.add(Property("poi_display_keycode", "true"))
        assertEquals("1 - Welcome aboard", title(open("welcome")))
        // With an empty title only the keycode is left, with no separator.
        stop.title = ""
        assertEquals("1", title(open("welcome")))
    }

    @Test
    fun introShowsCloseInsteadOfBackAndInstagram() {
        val stop = open("ship")
        assertTrue(shown(stop, R.id.actionbar_custom_view_back))
        assertTrue(shown(stop, R.id.actionbar_custom_view_insta))
        assertFalse(shown(stop, R.id.actionbar_custom_view_close))
        // One icon on each side: both title margins are one icon slot (24 + 2 * 8 dp)
        val params = stop.findViewById<View>(R.id.actionbar_custom_view_title).layoutParams as RelativeLayout.LayoutParams
        assertEquals(40, params.leftMargin)
        assertEquals(40, params.rightMargin)
        (stop as StopActivity).brateriaActionBar.setForegroundColor(Color.RED)
        assertNotNull(stop.findViewById<View>(R.id.actionbar_custom_view_insta).findViewById<ImageView>(R.id.actionbar_item_icon).colorFilter)
        stop.findViewById<View>(R.id.actionbar_custom_view_insta).performClick()
        // Clicking the insta icon starts a view intent for the profile; Robolectric records it as
        // the next started activity.
        val profile = shadowOf(stop).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, profile.action)
        assertEquals(Uri.parse("https://www.instagram.com/exampleaccount/"), profile.data)

        // A bare activity opens welcome through StopLauncher, as the launcher does. The stop
        // opened this way shows close but neither back nor insta.
        val intro = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        StopLauncher.openStop(intro, TourMLManager.getInstance().getStopById(tour, "welcome"))
        val welcome = Host.open(shadowOf(intro).nextStartedActivity)
        assertFalse(shown(welcome, R.id.actionbar_custom_view_back))
        assertFalse(shown(welcome, R.id.actionbar_custom_view_insta))
        welcome.findViewById<View>(R.id.actionbar_custom_view_close).performClick()
        // Close finishes the stop screen.
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun chainingOpensTheNextStopAndRemembersVisits() {
        // Chaining is on for the whole tour and its intro is a. Stop a chains to b, b chains to c,
        // which does not exist, and b has a map position.
        useTour("""<PropertySet><Property name='chaining'>true</Property><Property name='intro_ref'>a</Property></PropertySet>
            <Stop id='a' view='slideshow'><Title>Intro</Title><PropertySet><Property name='chaining_ref'>b</Property></PropertySet></Stop>
            <Stop id='b' view='slideshow'><Title>Bridge</Title><PropertySet><Property name='geoposition_latitude'>48.1</Property>
            <Property name='geoposition_longitude'>2.1</Property>
            <Property name='chaining_ref'>c</Property></PropertySet></Stop>""")
        val intro = open("a")
        val next = intro.findViewById<TextView>(R.id.stop_chaining_next)
        assertEquals("Bridge", next.text.toString())
        // Clicking next finishes the current screen and starts b's screen.
        next.performClick()
        assertTrue(intro.isFinishing)
        val bridgeIntent = shadowOf(intro).nextStartedActivity
        assertEquals("b", bridgeIntent.getStringExtra(StopFragment.ARG_STOP_ID))

        // First seen with a map marker: unlocked in a notification, and the screen closes
        val bridge = Host.open(bridgeIntent)
        assertTrue(bridge.isFinishing)
        val manager = app.getSystemService(NotificationManager::class.java)
        assertEquals(app.getString(R.string.poi_unlock_notification),
            shadowOf(shadowOf(manager).allNotifications[0]).contentText)
        // A chaining stop that names no stop shows no button
        assertFalse(shown(Host.open(bridgeIntent), R.id.stop_chaining_next))

        // Reopening the intro jumps to the last stop first visited
        assertEquals("b", shadowOf(open("a")).nextStartedActivity.getStringExtra(StopFragment.ARG_STOP_ID))
    }

    @Test
    fun recreatedScreenKeepsItsFragmentAndChainingButton() {
        useTour("""<Stop id='a' view='slideshow'><PropertySet><Property name='chaining_ref'>b</Property></PropertySet></Stop>
            <Stop id='b' view='slideshow'><Title>Bridge</Title></Stop>""")
        // recreate() destroys and rebuilds the activity, and the chaining button must still show
        // and open b afterwards.
        val intro = Robolectric.buildActivity(StopActivity::class.java,
            StopFactory.stopActivityIntent(app, TourMLManager.getInstance().getStopById(tour, "a"))).setup().recreate().get()
        intro.findViewById<TextView>(R.id.stop_chaining_next).apply { assertTrue(isShown) }.performClick()
        assertEquals("b", shadowOf(intro).nextStartedActivity.getStringExtra(StopFragment.ARG_STOP_ID))
    }

    @Test
    fun broadcastsPauseAndFinishTheStopsTheyName() {
        val ship = open("ship")
        val button = ship.findViewById<Button>(R.id.stop_audio_play_pause)
        // Opening ship makes it TourMLManager's current stop.
        assertEquals(TourMLManager.getInstance().getStopById(tour, "ship"), TourMLManager.getInstance().currentStop)
        // Opening a stop with extras pauses the others first
        open("welcome")
        // The ship screen is still alive and was paused when welcome opened, so its button reads
        // Play.
        assertEquals("Play", button.text.toString())

        val finish = Intent(StopActivity.BROADCAST_ACTION_STOP).putExtra(StopActivity.BROADCAST_ACTION_STOP_FINISH, true)
        // A finish broadcast naming welcome leaves the ship screen open.
        app.sendBroadcast(Intent(finish).putExtra(StopActivity.BROADCAST_EXTRA_STOP_ID, "welcome"))
        Host.idleUntil { true }
        assertFalse(ship.isFinishing)
        // SHIP in capitals still finishes the ship screen, so stop ids in the broadcast are
        // matched regardless of case.
        app.sendBroadcast(Intent(finish).putExtra(StopActivity.BROADCAST_EXTRA_STOP_ID, "SHIP"))
        Host.idleUntil { true }
        assertTrue(ship.isFinishing)
    }

    @Test
    fun fragmentOfAnUnknownStopClosesItsScreen() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A fragment given the unknown id nope finishes its host activity as soon as commitNow
        // attaches it.
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, StopFragment.newInstance(StopSurveyFragment(), "nope")).commitNow()
        assertTrue(host.isFinishing)
    }
}
