/*
 * Shows a one-question survey stop: a question text, an optional image and a group of four answer
 * buttons, all filled from TourML properties of mStop and mTour. onCreateView binds the views and
 * onViewCreated fills and styles them. Pressing send reads the checked answer, logs it with the
 * tour id and stop keycode to Firebase Analytics, then calls startNext. startNext closes this
 * activity and opens the stop named by the next-poi-ref property if that stop can be found.
 */
package com.aldenor.orpheodroidui.stop.survey

import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.BrateriaTextView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.AssetPresenter
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidutils.ui.RadioGroup2

/**
 * Open so that subclasses can replace the send and navigation steps; refresh, clear, resume and
 * pause are empty because all content is set once in onViewCreated.
 */
open class StopSurveyFragment: StopFragment() {

    companion object {
        /** Property used to get the question (String)  */
        const val PROP_QUESTION = "survey_question"

        /** Property used to get the color of the background  */
        const val PROP_BG_COLOR = "survey_bg_color"

        /** Property used to get the image asset to display with the question  */
        const val PROP_IMAGE = "survey_image"

        /** Property used to get the next poi ref (String)  */
        const val PROP_NEXT_POI_REF = "survey_next_poi_ref"

        /** Translation for button send  */
        const val TRANSLATION_BTN_SEND = "stop_survey_button_send"

        /** Translation for no answer choosen  */
        const val TRANSLATION_ERROR_NO_ANSWER = "stop_survey_error_no_answer"

        /**
         * Event and parameter names sent to Firebase Analytics when an answer is submitted;
         * renaming them changes what reporting receives.
         */
        const val ANALYTICS_EVENT_ANSWER = "survey_answer"
        const val ANALYTICS_PARAM_ANSWER = "answer"
        const val ANALYTICS_PARAM_TOUR_ID = "tour_id"
        const val ANALYTICS_PARAM_KEYCODE = "keycode"
    }

    /**
     * Bound in onCreateView; they are lateinit, so onViewCreated and onSendClicked must only run
     * after it.
     */
    private lateinit var txtQuestion: BrateriaTextView
    private lateinit var imgSurvey: ImageView
    private lateinit var btnSend: TextView
    private lateinit var radioGroupAnswers: RadioGroup2

    override fun preferredScreenOrientation(): Int = ActivityInfo.SCREEN_ORIENTATION_FULL_USER

    override fun refresh() {}

    override fun clear() {}

    override fun resume() {}

    override fun pause() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.stop_survey, container, false)

        txtQuestion = v.findViewById(R.id.stop_survey_txt_question)
        imgSurvey = v.findViewById(R.id.stop_survey_img)
        btnSend = v.findViewById(R.id.stop_survey_btn_send)
        radioGroupAnswers = v.findViewById(R.id.stop_survey_layout_answers)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // text
        val question = TourMLManager.getInstance().getProperty(mStop, PROP_QUESTION)
        txtQuestion.setText(question)
        txtQuestion.setTextSize(FontSize.body1)
        // Visibility is judged on the view's text after setText, so a missing or blank question
        // hides the view.
        txtQuestion.visibility = if (txtQuestion.text.isNullOrBlank()) View.GONE else View.VISIBLE

        // image
        val surveyImage = TourMLManager.getInstance().getAsset(mTour, mStop, PROP_IMAGE)
        imgSurvey.visibility = if (surveyImage == null) View.GONE else View.VISIBLE
        if (surveyImage != null)
            AssetPresenter.loadBitmapInto(context!!, dataPersistence, surveyImage, imgSurvey)

        // buton send
        btnSend.text = TranslationManager.getInstance().getTranslationForDefaultLocale(context, TRANSLATION_BTN_SEND)
        // The button size is given in raw pixels from FontSize.button.size, while the question
        // receives the FontSize value directly.
        btnSend.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSize.button.size)
        btnSend.setOnClickListener { onSendClicked() }

        // background color
        val bgColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_BG_COLOR)
        // With no colour property the layout's own background and button tint are kept.
        if (bgColor != null) {
            // The same Int colour is used for the whole view background and the send button tint,
            // so the two always match.
            val c = bgColor.toInt()
            view.setBackgroundColor(c)
            ViewCompat.setBackgroundTintList(btnSend, ColorStateList.valueOf(c))
        }

    }

    /**
     * A missing context, a missing int keycode property on the stop or a missing tour id ends the
     * click with no message, before any answer is read; only a missing selection shows the toast.
     */
    protected open fun onSendClicked() {
        val ctx = context ?: return
        val poiKeycode = TourMLManager.getInstance().getIntProperty(mStop, "keycode") ?: return
        val tour = mTour?.id ?: return
        // Any checked id other than the four answer buttons, including no selection, falls to the
        // else branch.
        val answer = when (radioGroupAnswers.checkedRadioButtonId) {
            R.id.stop_survey_answer_bad -> Answer.BAD
            R.id.stop_survey_answer_medium -> Answer.MEDIUM
            R.id.stop_survey_answer_good -> Answer.GOOD
            R.id.stop_survey_answer_excellent -> Answer.EXCELLENT
            else -> {
                Toast.makeText(ctx, TranslationManager.getInstance().getTranslationForDefaultLocale(ctx, TRANSLATION_ERROR_NO_ANSWER), Toast.LENGTH_SHORT).show()
                // Returns without logging or navigating, so the user stays on the survey and can
                // pick an answer.
                return
            }
        }

        // Log survey answer event
        val bundle = Bundle()
        // The answer is logged by its enum name, for example GOOD. The keycode is logged as
        // decimal text, so 12 becomes "12".
        bundle.putString(ANALYTICS_PARAM_ANSWER, answer.toString())
        bundle.putString(ANALYTICS_PARAM_TOUR_ID, tour)
        bundle.putString(ANALYTICS_PARAM_KEYCODE, poiKeycode.toString())
        FirebaseAnalytics.getInstance(ctx).logEvent(ANALYTICS_EVENT_ANSWER, bundle)

        // Navigation happens only after the event has been logged.
        startNext()
    }

    protected open fun startNext() {
        val act = activity ?: return
        // The activity is finished before the next stop is looked up, so a missing or unknown next
        // ref still closes the survey without opening anything.
        finishActivity()

        val next = TourMLManager.getInstance().getProperty(mStop, PROP_NEXT_POI_REF) ?: return
        val nextStop = TourMLManager.getInstance().getStopById(mTour, next) ?: return
        // Uses the activity reference taken before finishActivity to build the intent for the next
        // stop.
        startActivity(StopFactory.stopActivityIntent(act, nextStop))
    }

    /**
     * Ordered from worst to best; only the name reaches analytics, so renaming a constant changes
     * the logged value.
     */
    enum class Answer {
        BAD,
        MEDIUM,
        GOOD,
        EXCELLENT
    }

}
