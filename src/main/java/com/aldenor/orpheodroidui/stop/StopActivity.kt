/*
 * Shows one tour stop: it reads a stop ID from the launching intent, resolves the current Tour and
 * that Stop through TourMLManager, and places a StopFragment in the stop_content container. A
 * strategy object, created from a class name held in resources, receives each lifecycle callback
 * after the activity's own work. While the activity is resumed, its stop is published as
 * TourMLManager's currentStop, and it is cleared again on pause. A broadcast receiver lets other
 * components resume, pause or finish the stop, optionally aimed at a single stop ID.
 */
package com.aldenor.orpheodroidui.stop

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.managers.VisioguideManager
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidutils.ClassUtils

open class StopActivity : NavigationViewActivity(), IStopActivity {

    /**
     * Both are assigned in initActivity and stay null when the intent has no stop ID.
     */
    protected var tour: Tour? = null
    protected var stop: Stop? = null

    /**
     * On a fresh start this is built by instantiateContentFragment; on recreation it is looked up
     * from the fragment manager, and it is null if that view holds no StopFragment.
     */
    protected var stopFragment: StopFragment? = null

    /**
     * Read from EXTRA_STOP_IS_INTRO; when true, updateBackButtonVisibility shows a close button
     * instead of back.
     */
    protected var isIntro: Boolean = false

    /**
     * Base class implementation to manage different behavior of the
     * subclass. It works like a delegate.
     */
    protected var baseStopStrategy: IBaseStopStrategy? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // Need to be done before calling super.onCreate
        this.baseStopStrategy = ClassUtils.newInstanceFromClassName(resources.getString(R.string.class_base_stop_strategy)) as? IBaseStopStrategy

        // The theme extra is a style resource ID and is applied before super.onCreate, so it is in
        // place before any view is inflated.
        if (intent.hasExtra(EXTRA_ACTIVITY_THEME)) {
            val bundle = intent.extras!!
            val theme = bundle.getInt(EXTRA_ACTIVITY_THEME)
            setTheme(theme)
        }

        super.onCreate(savedInstanceState)
        // The strategy runs only after the activity's own creation has finished.
        baseStopStrategy?.onCreate(savedInstanceState)
    }

    override fun initActivity(application: Application?, savedInstanceState: Bundle?) {
        setContentView(R.layout.stop_base)
        initNavigationView(R.id.navigation_view, R.id.drawer_layout)

        val stopID = intent.extras?.getString(StopFragment.ARG_STOP_ID) ?: ""
        // An empty or missing ID returns early, leaving tour, stop and fragment null and the
        // receiver unregistered, which the catch in onDestroy tolerates.
        if (stopID.isEmpty()) return

        isIntro = intent.getBooleanExtra(EXTRA_STOP_IS_INTRO, false)

        setupScoreAction()

        /*
         * This is were we instantiate the Tour and stop object that can be used during the activity
         */
        tour = TourMLManager.getInstance().currentTour
        stop = TourMLManager.getInstance().getStopById(tour, stopID)

        // The fragment and orientation are set up on a fresh start; on recreation the fragment
        // manager has restored the fragment.
        if (savedInstanceState == null)
        {
            stopFragment = instantiateContentFragment()

            // Retrieve information passed to the activity and forward it to the
            // fragment.
            val extra = intent.extras
            // The extras are forwarded only if the fragment already has an arguments bundle;
            // otherwise they are dropped.
            if (extra != null) {
                stopFragment?.arguments?.putAll(extra)
            }

            // commitNow attaches the fragment synchronously, so setupChainingButton and the
            // strategy below see it attached.
            stopFragment?.let { stopFragment ->
                supportFragmentManager.beginTransaction()
                        .replace(R.id.stop_content, stopFragment)
                        .commitNow()
            }

            // Without a fragment, the orientation falls back to FULL_USER.
            requestedOrientation = stopFragment?.preferredScreenOrientation() ?: ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        }
        else stopFragment = supportFragmentManager.findFragmentById(R.id.stop_content) as? StopFragment

        setupChainingButton()

        // The default is true when extras exist but lack the key, and false when the intent has no
        // extras at all.
        val pauseAudio = intent?.extras?.getBoolean(EXTRA_STOP_PAUSE_AUDIO, true) ?: false

        if (pauseAudio) {
            // The broadcast carries no BROADCAST_EXTRA_STOP_ID, so receivers in other open stop
            // activities do not filter it and pause their fragments.
            val stopIntentAction = Intent(BROADCAST_ACTION_STOP)
            stopIntentAction.putExtra(BROADCAST_ACTION_STOP_PAUSE, true)
            sendBroadcast(stopIntentAction)
        }

        registerReceiver(receiverStop, IntentFilter(BROADCAST_ACTION_STOP))

        baseStopStrategy?.initActivity(stopFragment, application, savedInstanceState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Only on a visioguide device with the flag enabled: losing focus closes system dialogs,
        // which keeps the power menu from staying open.
        if(VisioguideManager.isVisioguide(this) && resources.getBoolean(R.bool.visio_disable_power_button)) {
            // Close system dialog so the power button won't work
            if (!hasFocus) {
                sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            }
        }
    }

    override fun updateBackButtonVisibility() {
        // Intro stops and chained stops replace back with close.
        if (isIntro || stopFragment?.isChainedStop == true) {
            actionBar.displayBack(false)
            actionBar.displayClose(true)
        }
        else {
            super.updateBackButtonVisibility()
        }
    }

    override fun onResume() {
        super.onResume()
        TourMLManager.getInstance().currentStop = stop
        baseStopStrategy?.onResume()
    }

    override fun onPause() {
        super.onPause()
        TourMLManager.getInstance().currentStop = null
        baseStopStrategy?.onPause()
    }

    override fun onDestroy() {
        try {
            unregisterReceiver(receiverStop)
        } catch (exception: IllegalArgumentException) {
            // Nothing to do, receiver was not registered
        }

        // The fragment is cleared before the strategy and the superclass tear down.
        stopFragment?.clear()
        baseStopStrategy?.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The superclass handles back first, then the fragment is cleared and the strategy is
        // notified.
        stopFragment?.clear()
        baseStopStrategy?.onBackPressed()
    }

    override fun shouldLockScreenToPortrait(): Boolean {

        // Only stops that follow the user's orientation defer to the parent lock
        return when(stopFragment?.preferredScreenOrientation()) {
            // Only USER and FULL_USER defer to the parent's portrait lock; any other orientation,
            // including a null fragment, returns false.
            ActivityInfo.SCREEN_ORIENTATION_USER -> super.shouldLockScreenToPortrait()
            ActivityInfo.SCREEN_ORIENTATION_FULL_USER -> super.shouldLockScreenToPortrait()
            else -> false
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // This parses as (fragment result ?: false) || super, so the superclass sees the key only
        // when the fragment is absent or does not consume it.
        return stopFragment?.onKeyDown(keyCode, event) ?: false || super.onKeyDown(keyCode, event)
    }

    /////////////////////////////////////////////////////////////////////////
    /////////////////// STOP FRAGMENT RELATED ///////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    protected open fun instantiateContentFragment(): StopFragment {
        // The stop type extra may be null, and the factory picks the fragment type from it.
        return StopFactory.stopFragment(this, stop!!, intent.getStringExtra(EXTRA_STOP_TYPE))
    }

    private fun setupChainingButton() {
        // The button may be absent from the layout, and it stays in its layout state unless the
        // fragment reports a chaining stop.
        val nextStopButton = findViewById<TextView>(R.id.stop_chaining_next)

        // Only show the button when the fragment has a chaining stop
        nextStopButton?.let { chainingButton ->
            stopFragment?.chainingStop?.let { nextStop ->

                chainingButton.visibility = View.VISIBLE

                // Get the correct chaining Label
                val nextStopLabel = TourMLManager.getInstance().getProperty(stop, "chaining_label")
                    ?: nextStop.title

                // The label is the current stop's "chaining_label" property, or else the next
                // stop's title.
                chainingButton.text = nextStopLabel

                ScenarioManager.styleChainingButton(this, tour, stop, chainingButton)

                // Navigation to the next stop is left to the fragment.
                chainingButton.setOnClickListener {
                    stopFragment?.openNextStop()
                }

            }
        }
    }

    /**
     * The extras configure the launch intent, while the BROADCAST_ keys are the action and boolean
     * flags read by receiverStop.
     */
    companion object {
        const val EXTRA_STOP_TYPE = "EXTRA_STOP_TYPE"
        const val EXTRA_STOP_IS_INTRO = "EXTRA_STOP_IS_INTRO"
        const val EXTRA_STOP_PAUSE_AUDIO = "EXTRA_STOP_PAUSE_AUDIO"

        // Used to change the theme dynamically
        const val EXTRA_ACTIVITY_THEME = "EXTRA_ACTIVITY_THEME"


        // BroadcastReceiver
        const val BROADCAST_ACTION_STOP = "BROADCAST_ACTION_STOP"
        const val BROADCAST_ACTION_STOP_RESUME = "BROADCAST_ACTION_STOP_RESUME"
        const val BROADCAST_ACTION_STOP_PAUSE = "BROADCAST_ACTION_STOP_PAUSE"
        const val BROADCAST_ACTION_STOP_FINISH = "BROADCAST_ACTION_STOP_FINISH"
        const val BROADCAST_EXTRA_STOP_ID = "BROADCAST_EXTRA_STOP_ID"
    }

    /**
     * A broadcast with a stop ID is ignored unless it matches this stop's ID case-insensitively,
     * so "S1" and "s1" match; one without an ID reaches every instance. Flags combine in one
     * intent and run in the order resume, pause, finish.
     */
    private val receiverStop = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.hasExtra(BROADCAST_EXTRA_STOP_ID)) {
                val extra = intent.getStringExtra(BROADCAST_EXTRA_STOP_ID)
                if (!extra.equals(stop?.id ?: "", ignoreCase = true))
                    return
            }


            if (intent.getBooleanExtra(BROADCAST_ACTION_STOP_RESUME, false))
                stopFragment?.resume()

            if (intent.getBooleanExtra(BROADCAST_ACTION_STOP_PAUSE, false) )
                stopFragment?.onPauseStop()

            if (intent.getBooleanExtra(BROADCAST_ACTION_STOP_FINISH, false) )
                finish()
        }
    }
}
