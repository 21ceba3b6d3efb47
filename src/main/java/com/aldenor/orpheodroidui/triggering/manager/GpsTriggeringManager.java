/*
 * Turns GPS fixes into enter and exit events for tour stops, and rebroadcasts each fix inside the
 * app. The constructor registers a provider-change receiver and starts location updates when the
 * gps resource flag is set. init(Tour) builds the trigger list from the tour's stops, using radii
 * from resources that tour properties can override. Each fix reaching onLocationChanged may be
 * replaced by a configured forced position; it is then stored on the application, checked against
 * the triggers unless the current tour has chaining, and broadcast within the package. Enter and
 * exit state lives in the GPSTrigger objects themselves, so a triggered stop is not entered again
 * until the device passes its outer radius.
 */
package com.aldenor.orpheodroidui.triggering.manager;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.triggering.SimulateOnLocationChangedGPX;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.aldenor.orpheodroidutils.GPS;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GpsTriggeringManager implements LocationListener, IGpsTriggeringManager {

    private final Logger LOG = LoggerFactory.getLogger(GpsTriggeringManager.class);

    public static final String BROADCAST_ACTION_LOCATION = "location_service";
    public static final String BROADCAST_ACTION_LOCATION_LATITUDE = "location_service_latitude";
    public static final String BROADCAST_ACTION_LOCATION_ALTITUDE = "location_service_altitude";
    public static final String BROADCAST_ACTION_LOCATION_LONGITUDE = "location_service_longitude";
    public static final String BROADCAST_ACTION_LOCATION_ACCURACY = "location_service_accuracy";

    private static final String BROADCAST_ACTION_LOCATION_PROVIDER = "location_service_provider";

    /**
     * Weak references keep the manager from holding the context or the service alive, so get() may
     * return null once they are gone.
     */
    private final WeakReference<Context> contextWeakReference;
    private final WeakReference<TriggeringService> triggeringServiceReference;

    private LocationManager locationManager;
    private List<GPSTrigger> triggers;
    private SimulateOnLocationChangedGPX simulateOnLocationChangedGPXProcess;
    private final List<String> permissionsNeeded;
    /**
     * Last GPS state the receiver acted on, so repeated PROVIDERS_CHANGED broadcasts that leave
     * GPS unchanged are ignored. It starts false, so the first broadcast that finds GPS on
     * restarts updates.
     */
    private boolean previousGPSStatus = false;
    /**
     * Set only when gps_force_location is true; while non-null, every fix has its coordinates
     * replaced by this position.
     */
    private Location forceLocation;

    /**
     * Only a change in the GPS provider's state gets past the first check, and only a switch to
     * enabled restarts updates; a switch to disabled just records the state. isGPSEnabled reports
     * false until startGPS has obtained locationManager.
     */
    private final BroadcastReceiver receiverGPSStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean enabled = isGPSEnabled();
            if (previousGPSStatus == enabled) {
                return;
            }
            previousGPSStatus = enabled;
            LOG.debug("Gps status changed to: " + (enabled ? "enabled" : "disabled"));
            if (contextWeakReference.get().getResources().getBoolean(R.bool.gps)) {
                if (enabled) {
                    LOG.debug("GPS is set, request location");
                    startLocationHighAccuracy();
                    if (contextWeakReference.get().getResources().getBoolean(R.bool.gps_force_location)) {
                        // The empty Location is a placeholder. onLocationChanged overwrites its
                        // latitude, longitude and altitude with forceLocation, which exists whenever
                        // gps_force_location is set.
                        new Handler().postDelayed(() -> onLocationChanged(new Location("")), 3000);
                    }
                }
            }
        }
    };

    public GpsTriggeringManager(Context context, TriggeringService triggeringService) {
        // The application context is stored rather than the caller's, so an activity passed in is
        // not the referent.
        this.contextWeakReference = new WeakReference<>(context.getApplicationContext());
        this.triggeringServiceReference = new WeakReference<>(triggeringService);
        this.permissionsNeeded = new ArrayList<>();
        this.permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (context.getResources().getBoolean(R.bool.gps)) {
            // Registered only under the gps flag; onDestroy unregisters under the same flag.
            context.registerReceiver(receiverGPSStatus, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            // Returns early while permission is missing; onPermissionsGranted calls startGPS again
            // once it is granted.
            startGPS();
        }
        // The forced position is parsed from string resources, so a non-numeric value throws
        // NumberFormatException out of the constructor. The delayed fake fix scheduled by startGPS
        // above runs after the constructor returns, by which time forceLocation is set.
        if (context.getResources().getBoolean(R.bool.gps_force_location)) {
            double latitude = Double.parseDouble(context.getResources().getString(R.string.gps_force_latitude));
            double longitude = Double.parseDouble(context.getResources().getString(R.string.gps_force_longitude));
            double altitude = Double.parseDouble(context.getResources().getString(R.string.gps_force_altitude));
            forceLocation = new Location("gps_force_location");
            forceLocation.setLatitude(latitude);
            forceLocation.setLongitude(longitude);
            forceLocation.setAltitude(altitude);
        }
    }

    /*
     * INIT
     */

    @Override
    public void init(Tour tour) {
        Context context = contextWeakReference.get();
        if (context != null
                && context.getResources().getBoolean(R.bool.gps_force_use_fake_location_raw_gps)) {
            // The previous simulation is cancelled before a new one is created, so repeated init
            // calls leave only one running.
            if (this.simulateOnLocationChangedGPXProcess != null) {
                this.simulateOnLocationChangedGPXProcess.cancel(true);
            }
            this.simulateOnLocationChangedGPXProcess = new SimulateOnLocationChangedGPX(context);
            this.simulateOnLocationChangedGPXProcess.execute();
        }

        // Each init rebuilds the list, which drops the isAlreadyTriggered state of the previous
        // triggers.
        initTriggers(tour);
    }

    private void initTriggers(Tour tour) {
        // The list is reset before the null checks, so a tour without stops leaves no triggers
        // rather than the previous tour's.
        triggers = new ArrayList<>();

        if (tour == null) return;
        if (tour.getStopList() == null) return;

        // The resource integers are defaults. A tour property replaces them only when it parses as
        // a double: "25.5" gives 25.5, while "abc" keeps the resource value.
        double globalInnerRadius = contextWeakReference.get().getResources().getInteger(R.integer.gps_inner_radius);
        double globalOuterRadius = contextWeakReference.get().getResources().getInteger(R.integer.gps_outer_radius);

        // Get global property
        String globalOuterRadiusString = TourMLManager.getInstance().getProperty(tour, "tour_gps_default_outer_radius");
        String globalInnerRadiusString = TourMLManager.getInstance().getProperty(tour, "tour_gps_default_inner_radius");

        // Set global radius if property is valid
        if (globalInnerRadiusString != null) {
            try {
                globalInnerRadius = Double.parseDouble(globalInnerRadiusString);
            } catch (NumberFormatException ignored) {

            }
        }
        if (globalOuterRadiusString != null) {
            try {
                globalOuterRadius = Double.parseDouble(globalOuterRadiusString);
            } catch (NumberFormatException ignored) {

            }
        }

        // Set triggers
        triggers = TriggerUtils.INSTANCE.stopsToGpsTrigger(tour.getStopList(), globalInnerRadius, globalOuterRadius);
    }

    @Override
    public List<String> getPermissionsNeeded() {
        return permissionsNeeded;
    }

    /**
     * Returns the triggers whose state changes at this fix, using hysteresis: entry needs distance
     * <= innerRadius, and exit of a triggered stop needs distance >= outerRadius. Example with
     * inner 20 and outer 40: at 15 the trigger is returned as entering, at 30 nothing happens, and
     * at 45 it is returned as exiting and reset. An untriggered stop inside innerRadius is
     * returned on every fix until triggerGPS marks it.
     */
    private List<GPSTrigger> getTriggers(Location location) {
        List<GPSTrigger> result = new ArrayList<>();
        if (triggers == null) {
            return result;
        }

        for (GPSTrigger gpsTrigger : triggers) {
            double distance = GPS.gps2m(gpsTrigger.position.getLatitude(), gpsTrigger.position.getLongitude(), location.getLatitude(), location.getLongitude());
            // Exit state is reset here, before triggerGPS reports the exit, so the next fix inside
            // innerRadius counts as a fresh entry.
            if (gpsTrigger.isAlreadyTriggered && distance >= gpsTrigger.outerRadius) {
                // We are not inside the trigger anymore, setup the trigger exit
                gpsTrigger.isAlreadyTriggered = false;
                gpsTrigger.isEntering = false;
                result.add(gpsTrigger);
            } else if (!gpsTrigger.isAlreadyTriggered && distance <= gpsTrigger.innerRadius) {
                // We enter the trigger
                gpsTrigger.isEntering = true;
                result.add(gpsTrigger);
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        Context context = contextWeakReference.get();
        if (context != null && context.getResources().getBoolean(R.bool.gps)) {
            try {
                // Android throws IllegalArgumentException when the receiver is not registered; it
                // is ignored so that the updates and the simulation are still stopped.
                context.unregisterReceiver(receiverGPSStatus);
            } catch (IllegalArgumentException ignored) {
            }
            stopLocation();
        }
        if (this.simulateOnLocationChangedGPXProcess != null) {
            this.simulateOnLocationChangedGPXProcess.cancel(true);
        }
    }

    /*
     * PERMISSION GRANTED
     */

    @Override
    public void onPermissionsGranted() {
        startGPS();
    }

    /**
     * True only if every permission in permissionsNeeded is granted; the list holds fine location
     * only.
     */
    private boolean isPermissionsGranted() {
        for (String permission : permissionsNeeded) {
            if (ContextCompat.checkSelfPermission(contextWeakReference.get(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /*
     * GPS
     */

    private void startGPS() {
        Context context = contextWeakReference.get();
        if (context == null) {
            return;
        }

        if (!context.getResources().getBoolean(R.bool.gps)) {
            return;
        }

        if (!isPermissionsGranted()) {
            return;
        }

        // This is the only place locationManager is set. Until it is set, isGPSEnabled is false
        // and both start methods return without requesting updates.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (isGPSEnabled()) {
            startLocationHighAccuracy();

            if (context.getResources().getBoolean(R.bool.gps_force_location)) {
                // Same forced placeholder fix as in the receiver, for the case where GPS is
                // already on at start.
                new Handler().postDelayed(() -> onLocationChanged(new Location("")), 3000);
            }
        }
    }

    @Override
    public void startLocationHighAccuracy() {
        if (!isGPSEnabled()) {
            return;
        }
        Context context = contextWeakReference.get();
        if (locationManager != null && context != null) {
            try {
                // Requesting again with the same listener replaces its earlier request, so
                // switching between high and low accuracy needs no removeUpdates first. The
                // minimum time and distance come from resources.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        context.getResources().getInteger(R.integer.gps_min_time_high_accuracy),
                        context.getResources().getInteger(R.integer.gps_min_distance_high_accuracy),
                        this);
            } catch (SecurityException e) {
                // Thrown if location permission is missing; no updates are registered, and the
                // failure is only printed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startLocationLowAccuracy() {
        if (!isGPSEnabled()) {
            return;
        }
        Context context = contextWeakReference.get();
        if (locationManager != null && context != null) {
            try {
                // Same request as startLocationHighAccuracy, but with the low-accuracy time and
                // distance resources.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        context.getResources().getInteger(R.integer.gps_min_time_low_accuracy),
                        context.getResources().getInteger(R.integer.gps_min_distance_low_accuracy),
                        this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }


    private void stopLocation() {
        if (locationManager == null) return;
        locationManager.removeUpdates(this);
    }

    @Override
    public List<GPSTrigger> getTriggers() {
        return triggers;
    }

    private void triggerGPS(GPSTrigger trigger) {
        // Exits are always passed to the service. An entry is marked as triggered only if
        // shouldTrigger accepts it, so a refused entry is offered again on the next fix that is
        // still inside innerRadius.
        if (!trigger.isEntering) {
            LOG.debug("Exiting trigger " + trigger.keycode);
            triggeringServiceReference.get().exitTrigger(trigger);
            return;
        }

        if (!triggeringServiceReference.get().shouldTrigger(trigger)) return;

        triggeringServiceReference.get().trigger(trigger);
        trigger.isAlreadyTriggered = true;
    }

    private boolean isGPSEnabled() {
        if (locationManager == null) return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is overwritten in place, keeping its accuracy and provider while taking the
        // forced coordinates.
        if (forceLocation != null) {
            location.setLatitude(forceLocation.getLatitude());
            location.setLongitude(forceLocation.getLongitude());
            location.setAltitude(forceLocation.getAltitude());
        }

        ((BrateriaApplication) contextWeakReference.get().getApplicationContext()).setLocation(location);

        // With chaining on the current tour, triggers are not evaluated, but the fix is still
        // stored and broadcast.
        if (!ScenarioManager.hasChaining(TourMLManager.getInstance().getCurrentTour())) {
            for (GPSTrigger trigger : getTriggers(location)) {
                triggerGPS(trigger);
            }
        }

        // broadcast GPS information
        Context context = contextWeakReference.get();
        if (context != null) {
            Intent localBroadCastIntent = new Intent(BROADCAST_ACTION_LOCATION);
            // setPackage restricts delivery to this app's own receivers.
            localBroadCastIntent.setPackage(context.getPackageName());
            localBroadCastIntent.putExtra(BROADCAST_ACTION_LOCATION_LATITUDE, location.getLatitude());
            localBroadCastIntent.putExtra(BROADCAST_ACTION_LOCATION_ALTITUDE, location.getAltitude());
            localBroadCastIntent.putExtra(BROADCAST_ACTION_LOCATION_LONGITUDE, location.getLongitude());
            localBroadCastIntent.putExtra(BROADCAST_ACTION_LOCATION_ACCURACY, location.getAccuracy());
            localBroadCastIntent.putExtra(BROADCAST_ACTION_LOCATION_PROVIDER, location.getProvider());
            context.sendBroadcast(localBroadCastIntent);

            // In debug mode every fix is shown as a long toast.
            if (triggeringServiceReference.get().getTriggeringConfiguration().isDebugModeEnabled()) {
                Toast.makeText(context, "OnLocationChanged lat: " + location.getLatitude() + " / long: " + location.getLongitude(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * GPS on and off is tracked through receiverGPSStatus, so these provider callbacks are left
     * empty.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // do nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
        // do nothing
    }

    @Override
    public void onProviderDisabled(String provider) {
        // do nothing
    }
}
