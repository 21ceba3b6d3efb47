/*
 * Robolectric tests of the GPS triggering manager of a TriggeringService, driven by simulated GPS
 * fixes. service() grants location (unless told not to), clears the current stop and creates the
 * service, keeping it in s. fix() sends one location, runs the main looper, then drains the stop
 * screens started and the pause broadcasts into one string and clears the broadcasts. Each call
 * therefore reports only what that fix caused, with openings listed before pauses.
 */
package com.aldenor.orpheodroidui.triggering.manager

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.ContextWrapper
import android.content.res.Resources
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Property
import com.aldenor.orpheodroidui.BrateriaApplication
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopActivity
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.triggering.service.TriggeringService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GpsTriggeringManagerTest {
    private val app = RuntimeEnvironment.getApplication() as BrateriaApplication
    private val sh = shadowOf(app)
    private val lm = shadowOf(app.getSystemService(LocationManager::class.java))
    private var t = 0L
    private lateinit var s: TriggeringService // the manager's reference is weak: hold it as Android does

    private fun service(grant: Boolean = true): IGpsTriggeringManager {
        if (grant) sh.grantPermissions(ACCESS_FINE_LOCATION)
        TourMLManager.getInstance().currentStop = null // as at a process start
        s = Robolectric.buildService(TriggeringService::class.java).create().get()
        return s.gpsTriggeringManager
    }

    // A fix north of the harbour: the stops opened, then those paused ("-")
    private fun fix(lat: Double): String {
        // Each fix is stamped 2 s of elapsed time after the previous one (2e9, 4e9, … ns), so
        // every fix is newer than the last.
        lm.simulateLocation(Location(GPS_PROVIDER).apply { latitude = lat; longitude = 2.3522; elapsedRealtimeNanos = ++t * 2_000_000_000 })
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity removes the intent it returns, so the sequence ends at null and the
        // queue is empty afterwards.
        val opened = generateSequence { sh.nextStartedActivity }.map { it.getStringExtra(StopFragment.ARG_STOP_ID) }
        val paused = sh.broadcastIntents.filter { it.action == StopActivity.BROADCAST_ACTION_STOP }
            .map { "-" + it.getStringExtra(StopActivity.BROADCAST_EXTRA_STOP_ID) + it.getBooleanExtra(StopActivity.BROADCAST_ACTION_STOP_PAUSE, false) }
        sh.clearBroadcastIntents()
        return (opened + paused).joinToString()
    }

    /**
     * One "id inner outer" entry per trigger, in trigger order.
     */
    private fun radii(m: IGpsTriggeringManager) = m.triggers.joinToString { "${it.stop.id} ${it.innerRadius} ${it.outerRadius}" }

    @Test
    fun enterOpensTheStopAndExitPausesIt() {
        service()
        assertEquals("harbour", fix(48.8566))
        assertEquals("-harbourtrue", fix(48.86))
    }

    @Test
    fun radiiBandRetryAndChaining() {
        val m = service()
        val tm = TourMLManager.getInstance()
        assertEquals("harbour 20.0 40.0, ship 15.0 30.0", radii(m))
        // refused while on screen, offered again on the next fix
        tm.currentStop = m.triggers[0].stop
        assertEquals("", fix(48.8566))
        tm.currentStop = null
        // The latitude differs slightly from the refused fix, so this is a new position rather
        // than a repeat of it.
        assertEquals("harbour", fix(48.85661))
        // 33 m, between inner 20 and outer 40: no exit; 44 m: exit; 33 m again: no entry
        assertEquals("", fix(48.8569))
        assertEquals("-harbourtrue", fix(48.857))
        assertEquals("", fix(48.8569))
        // tour radii that parse replace the resources' (outer: 40)
        val tour = tm.currentTour
        // Inserting at index 0 puts these properties ahead of the tour's own ones; init then
        // rereads the tour.
        tour.propertySet.list.addAll(0, listOf(Property("chaining", "true"),
            Property("tour_gps_default_inner_radius", "25.5"), Property("tour_gps_default_outer_radius", "x")))
        m.init(tour)
        assertEquals("harbour 25.5 40.0, ship 15.0 30.0", radii(m))
        assertEquals("", fix(48.8566)) // chaining
    }

    @Test
    fun updatesStartOnceGrantedAndWhenGpsIsSwitchedOn() {
        val m = service(false)
        // Reads the intervals of the GPS location requests as a string, so "[]" means no updates
        // were requested.
        val requests = { lm.getLocationRequests(GPS_PROVIDER).map { it.intervalMillis }.toString() }
        assertEquals("[]", requests())
        lm.setProviderEnabled(GPS_PROVIDER, false)
        sh.grantPermissions(ACCESS_FINE_LOCATION)
        m.onPermissionsGranted()
        // The permission is granted but the provider is off, so still no request.
        assertEquals("[]", requests())
        lm.setProviderEnabled(GPS_PROVIDER, true)
        // Running the looper delivers the provider change to the manager.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("[1000]", requests())
        m.startLocationLowAccuracy()
        // A single 10000 ms entry means the low-accuracy request replaced the 1000 ms one.
        assertEquals("[10000]", requests())
    }

    @Test
    fun forcedFixCarriesTheForcedPositionAndAltitude() {
        service()
        s.triggeringConfiguration.debugMode = true
        // gps_force_location, as the constructor reads it
        val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getBoolean(id: Int) = id == R.bool.gps_force_location || super.getBoolean(id)
        }
        // A second manager, built with resources that report gps_force_location, gets an empty
        // fix. The assertion below reads the application's location, the altitude extra of the
        // last location broadcast and the latest toast, all of which carry the forced values.
        GpsTriggeringManager(object : ContextWrapper(app) { override fun getResources() = res }, s).onLocationChanged(Location(GPS_PROVIDER))
        val sent = sh.broadcastIntents.last { it.action == GpsTriggeringManager.BROADCAST_ACTION_LOCATION }
        assertEquals("48.8566 35.0 35.0 OnLocationChanged lat: 48.8566 / long: 2.3522", "${app.location!!.latitude} ${app.location!!.altitude} " +
            sent.getDoubleExtra(GpsTriggeringManager.BROADCAST_ACTION_LOCATION_ALTITUDE, 0.0) + " " + ShadowToast.getTextOfLatestToast())
    }
}
