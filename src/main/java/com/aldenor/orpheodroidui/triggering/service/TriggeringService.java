package com.aldenor.orpheodroidui.triggering.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.triggering.TriggeringConfiguration;
import com.aldenor.orpheodroidui.triggering.manager.GpsTriggeringManager;
import com.aldenor.orpheodroidui.triggering.manager.IGpsTriggeringManager;

import java.util.Objects;

/**
 * Holds the GPS triggering manager for the current tour and reacts to its triggers: entering
 * opens the stop, leaving pauses it.
 */
public class TriggeringService extends Service {

    /** Hands the running service to the screens of this app that bind to it. */
    public class LocalBinder extends Binder {
        public TriggeringService getService() {
            return TriggeringService.this;
        }
    }

    private final TriggeringConfiguration triggeringConfiguration = new TriggeringConfiguration();
    private IGpsTriggeringManager gpsTriggeringManager;

    @Override
    public void onCreate() {
        super.onCreate();
        gpsTriggeringManager = new GpsTriggeringManager(this, this);
        gpsTriggeringManager.init(TourMLManager.getInstance().getCurrentTour());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        gpsTriggeringManager.onDestroy();
        super.onDestroy();
    }

    public IGpsTriggeringManager getGpsTriggeringManager() {
        return gpsTriggeringManager;
    }

    public TriggeringConfiguration getTriggeringConfiguration() {
        return triggeringConfiguration;
    }

    /** False when the trigger's stop is the one on screen now. */
    public boolean shouldTrigger(GPSTrigger trigger) {
        Stop current = TourMLManager.getInstance().getCurrentStop();
        return current == null || !Objects.equals(trigger.stop.getId(), current.getId());
    }

    /** Opens the trigger's stop. */
    public void trigger(GPSTrigger trigger) {
        startActivity(StopFactory.INSTANCE.stopActivityIntent(this, trigger.stop)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Pauses the trigger's stop if it is open. */
    public void exitTrigger(GPSTrigger trigger) {
        Intent intent = new Intent(StopActivity.BROADCAST_ACTION_STOP);
        intent.setPackage(getPackageName());
        intent.putExtra(StopActivity.BROADCAST_EXTRA_STOP_ID, trigger.stop.getId());
        intent.putExtra(StopActivity.BROADCAST_ACTION_STOP_PAUSE, true);
        sendBroadcast(intent);
    }
}
