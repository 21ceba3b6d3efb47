/*
 * Robolectric tests of the survey stop opinion: its question, colours and image, answers in
 * different rows, the analytics event logged on send, and the behaviour with no answer or no
 * keycode. Both tests read the same stop object from TourMLManager, and the second one edits it.
 */
package com.aldenor.orpheodroidui.stop.survey

import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.*
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopFactory
import com.google.firebase.analytics.FirebaseAnalytics
import fr.brateria.indiana.columbus.Host
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StopSurveyFragmentTest {
    private val tm = TourMLManager.getInstance()
    private val stop = tm.getStopById(tm.currentTour, "opinion")
    private fun open() = Host.open(StopFactory.stopActivityIntent(getApplication(), stop))
    private fun events() = FirebaseAnalytics.getInstance(getApplication()).loggedEvents

    @Test
    fun answerIsLoggedThenTheNextStopOpens() {
        // The survey image is downloaded before opening, so the fragment has a file to show.
        Host.download(tm.getAsset(tm.currentTour, stop, "survey_image"))
        val s = open()
        val img = s.findViewById<ImageView>(R.id.stop_survey_img)!!
        Host.idleUntil { img.drawable != null }
        assertEquals("How did you like the visit?", s.findViewById<TextView>(R.id.stop_survey_txt_question).text.toString())
        val send = s.findViewById<Button>(R.id.stop_survey_btn_send)
        assertEquals("Send", send.text.toString())
        // The stop's background colour, used by the content root and as the send button's tint.
        val bg = 0xFFFFF3E0.toInt()
        assertEquals(bg, (s.findViewById<ViewGroup>(R.id.stop_content)!!.getChildAt(0).background as ColorDrawable).color)
        assertEquals(bg, send.backgroundTintList!!.defaultColor)
        val bad = s.findViewById<RadioButton>(R.id.stop_survey_answer_bad)
        bad.performClick()
        // GOOD sits in another row: RadioGroup2 still unchecks BAD
        s.findViewById<RadioButton>(R.id.stop_survey_answer_good).performClick()
        assertFalse(bad.isChecked)
        send.performClick()
        // Exactly one event: single() fails on none or on more than one.
        val e = events().single()
        assertEquals("survey_answer", e.name)
        // The answer GOOD, the tour id columbus and the stop's keycode 5 are sent as string
        // params.
        assertEquals(listOf("GOOD", "columbus", "5"), listOf("answer", "tour_id", "keycode").map { e.params.getString(it) })
        assertTrue(s.isFinishing)
        // After sending, the screen finishes and opens the welcome stop.
        assertEquals("welcome", shadowOf(s).nextStartedActivity.getStringExtra("ARG_STOP_ID"))
    }

    @Test
    fun sendWithoutAnswerToastsAndWithoutKeycodeDoesNothing() {
        val s = open()
        val send = s.findViewById<Button>(R.id.stop_survey_btn_send)
        // Sending with no answer checked shows one toast.
        send.performClick()
        assertEquals("Please choose an answer", ShadowToast.getTextOfLatestToast())
        // Removing the keycode from the shared stop makes a send with an answer do nothing.
        stop.propertySet.list.removeIf { it.name == "keycode" }
        s.findViewById<RadioButton>(R.id.stop_survey_answer_bad).performClick()
        send.performClick()
        // The toast count is still one, so the second send shows none.
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(events().isEmpty())
        assertFalse(s.isFinishing)
        assertNull(shadowOf(s).nextStartedActivity)
    }
}
