/*
 * Shows one tour stop and is extended by concrete stop screens, which supply pause, resume, clear,
 * refresh and the preferred orientation. onCreate resolves the stop from the ARG_STOP_ID argument
 * within TourMLManager's current tour, closes the host activity if no stop is found, and reads
 * keycode properties. onViewCreated then sets the action bar title and runs the chaining check,
 * which records the visit and may open another stop or close this screen behind an unlock bubble.
 * The host is kept as stopActivityListener only between onAttach and onDetach.
 */
package com.aldenor.orpheodroidui.stop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.Fragment

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.Property
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.menu.IMenuActivity
import com.aldenor.orpheodroidui.scenarios.BubbleManager
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidui.stop.slideshow.StopSlideShowFragment

abstract class StopFragment : Fragment() {

    /**
     * Lazy, so it is computed once on first access: the stop's "chaining_ref" property is looked
     * up as a stop id in mTour, and the result is null when the property is absent or no stop
     * matches.
     */
    open val chainingStop: Stop? by lazy {
        TourMLManager.getInstance().getProperty(mStop, "chaining_ref")?.let {
            TourMLManager.getInstance().getStopById(mTour, it)
        }
    }

    /**
     * Stays null when the host does not implement IStopActivity, which turns every action bar
     * update into a no-op.
     */
    protected var stopActivityListener: IStopActivity? = null

    @JvmField
    var mTour: Tour? = null

    @JvmField
    var mStop: Stop? = null

    protected val menuActivityCallback: IMenuActivity?
        get() = stopActivityListener as? IMenuActivity

    /**
     * Assigned only when onCreate finds a stop and has a context; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataPersistence: IDataPersistence
    protected var displayKeycodeBeforeTitle = false
    protected var keycode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments
        if (arguments != null) {
            // A missing id becomes an empty string and is still looked up.
            val stopId = arguments.getString(ARG_STOP_ID) ?: ""

            mTour = TourMLManager.getInstance().currentTour
            mStop = TourMLManager.getInstance().getStopById(mTour, stopId)
        }

        // Also reached when there are no arguments; returning here skips persistence setup and
        // keycode parsing.
        if (mStop == null) {
            finishActivity()
            return
        }

        context?.let {
            dataPersistence = DataFilesPersistence(it)
        }

        // Must run before onViewCreated, because updateActionBar reads keycode and
        // displayKeycodeBeforeTitle.
        updateDataMenuFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateActionBar()
        // Runs after the title is set, since it may finish the activity or open another stop.
        checkChaining()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        stopActivityListener = context as? IStopActivity
    }

    override fun onDetach() {
        super.onDetach()
        stopActivityListener = null
    }

    override fun startActivity(intent: Intent?) {
        // A missing intent or extra counts as false, so the current activity is closed by default
        // when the tour has chaining.
        val keepInStack = intent?.getBooleanExtra("stack", false) ?: false
        // If we have the chaining, close current activity on launching a new one
        if (ScenarioManager.hasChaining(mTour) && !keepInStack) {
            finishActivity()
        }
        super.startActivity(intent)
    }

    /**
     * Returns whether this stop is chained or not.
     *
     * @return `true` if the tour has a chaining, and the current stop is not a bag item or a
     * slideshow.
     */
    open val isChainedStop: Boolean
        get() = ScenarioManager.hasChaining(mTour) && !ScenarioManager.isBagItem(mStop)
                && this !is StopSlideShowFragment

    /**
     * Does nothing when the tour has no chaining, the stop is a bag item, or the host intent
     * carries EXTRA_NOT_VISITED set to true. Intro stops, already visited stops and stops without
     * a map marker are shown normally; any other stop is treated as newly unlocked.
     */
    open fun checkChaining() {
        if ((ScenarioManager.hasChaining(mTour)
                        && !ScenarioManager.isBagItem(mStop)
                        && !(activity?.intent?.getBooleanExtra("EXTRA_NOT_VISITED", false) ?: false))) {

            // Check if current stop is intro stop.
            if (ScenarioManager.isIntro(mTour, mStop!!.id)
                    || ScenarioManager.isVisited(context, mTour!!.id, mStop!!.id)
                    || !ScenarioManager.hasMapMarker(mTour, mStop)) {
                if (activity is StopActivity) {

                    // Save stop as visited.
                    ScenarioManager.visitStop(context!!, mTour!!, mStop!!)

                    // Check if the last visited stop is the next one.
                    val lastVisitedId = ScenarioManager.getLastVisitedStopId(context!!, mTour!!.id)
                    // The last visited id is read after visitStop has recorded this stop; if it
                    // names a different stop, that stop is opened.
                    if (lastVisitedId != null && lastVisitedId != mStop!!.id) {
                        val nextStop = TourMLManager.getInstance().getStopById(mTour, lastVisitedId)
                        if (nextStop != null) {
                            StopLauncher.openStop(activity!!, nextStop)
                        }
                    }
                }
            } else {
                // Save stop as visited.
                ScenarioManager.visitStop(context!!, mTour!!, mStop!!)

                // Show bubble
                BubbleManager.instance.push(context,
                        TranslationManager.getInstance().getTranslationForDefaultLocale(context, "poi_unlock_notification"),
                        resources.getDrawable(R.drawable.unlocked),
                        StopFactory.stopActivityIntent(activity!!, mStop!!))
                // The screen closes right after the bubble is pushed; the bubble's intent is what
                // reopens this stop.
                finishActivity()
            }
        }
    }

    /**
     * Called when a keyboard key is pressed.
     *
     * @param keyCode The current key code.
     * @param event   The event data.
     * @return `true` if the key event has been consumed.
     */
    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The default consumes no key; subclasses override to handle keys.
        return false
    }

    /**
     * Goes through the overridden startActivity, so with chaining the current activity closes
     * unless the intent has "stack" set to true.
     */
    open fun openNextStop() {
        chainingStop?.let {
            startActivity(StopFactory.stopActivityIntent(activity!!, it))
        }
    }

    abstract fun pause()

    abstract fun resume()

    abstract fun clear()

    abstract fun refresh()

    open fun updateActionBar() {

        // Only the fragment that the menu host reports as current updates the bar; without an
        // IMenuActivity host it always proceeds.
        if (menuActivityCallback != null && !menuActivityCallback!!.isCurrentFragment(this)) {
            return
        }

        val title = mStop?.title ?: ""

        stopActivityListener?.brateriaActionBar?.setTitle(title)

        // With keycode "12" and title "Hall": the use-keycode resource gives "12"; the
        // before-title resource or flag gives "12 - Hall", or "12" when the title is empty;
        // otherwise "Hall" stays.
        if (keycode != null) {
            if (resources.getBoolean(R.bool.title_use_keycode_instead_of_title)) {
                stopActivityListener?.brateriaActionBar?.setTitle(keycode)
            } else if (resources.getBoolean(R.bool.title_display_keycode_before_title) || displayKeycodeBeforeTitle) {
                if (title.isEmpty()) {
                    stopActivityListener?.brateriaActionBar?.setTitle(keycode)
                } else {
                    stopActivityListener?.brateriaActionBar?.setTitle("$keycode - $title")
                }
            }
        }

        stopActivityListener?.brateriaActionBar?.displayBack(true)
    }

    abstract fun preferredScreenOrientation(): Int

    open fun onPauseStop() {
        pause()
    }

    open fun finishActivity() {
        activity?.finish()
    }

    protected open fun updateDataMenuFragment() {
        // Both are reset so that values from an earlier parse do not survive.
        displayKeycodeBeforeTitle = false
        keycode = null

        // Iterate over stop properties.
        mStop?.propertySet?.let {
            for (property in it.getList() ?: emptyList<Property>()) {
                // The name matches case-insensitively, but the value must be exactly "true".
                if (property.name.equals("poi_display_keycode", ignoreCase = true)
                        && property.getProperty() == "true") {
                    displayKeycodeBeforeTitle = true
                }

                if (property.name.equals("keycode", ignoreCase = true)
                        || property.name.equals("poi_keycode", ignoreCase = true)) {
                    // When several keycode properties exist, the last one in the list wins.
                    keycode = property.getProperty()
                }
            }
        }
    }

    companion object {

        const val ARG_STOP_ID = "ARG_STOP_ID"

        /**
         * Replaces any existing arguments on the given fragment and returns that same instance.
         */
        @JvmStatic fun newInstance(fragment: StopFragment, stopId: String): StopFragment {
            val args = Bundle()
            args.putString(ARG_STOP_ID, stopId)
            fragment.arguments = args
            return fragment
        }
    }
}
