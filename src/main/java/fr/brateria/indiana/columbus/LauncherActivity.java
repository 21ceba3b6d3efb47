/*
 * Starts and binds the triggering service. Once it is bound, the activity checks which of the GPS
 * manager's permissions are not yet granted, and either asks for them or goes straight on. After
 * the permission answer, whatever it is, it downloads every asset of the current tour and counts
 * the finished downloads. When that count reaches zero it opens the intro stop, or the tour's
 * first stop, and finishes. Nothing starts before the service is bound.
 */
package fr.brateria.indiana.columbus;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.stop.StopLauncher;
import com.aldenor.orpheodroidui.triggering.manager.IGpsTriggeringManager;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: starts GPS triggering, asks for its permissions, downloads the tour's assets,
 * then opens the tour's intro stop (or its first stop) and closes.
 */
public class LauncherActivity extends AppCompatActivity {

    private static final int REQUEST_PERMISSIONS = 1;

    private IGpsTriggeringManager gpsTriggeringManager;
    /**
     * Number of asset downloads not yet reported as done. It is set from the asset count, and each
     * completion callback decrements it.
     */
    private int pendingDownloads;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is the service's LocalBinder, so the cast holds while the service runs in
            // this process.
            gpsTriggeringManager = ((TriggeringService.LocalBinder) binder).getService().getGpsTriggeringManager();
            List<String> missing = new ArrayList<>();
            for (String permission : gpsTriggeringManager.getPermissionsNeeded()) {
                if (ContextCompat.checkSelfPermission(LauncherActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // Example: with every permission already granted the list is empty, and downloads
            // start at once with no dialog.
            if (missing.isEmpty()) {
                downloadAssets();
            } else {
                ActivityCompat.requestPermissions(LauncherActivity.this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gpsTriggeringManager = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent service = new Intent(this, TriggeringService.class);
        // Starting the service as well as binding it keeps it running after this activity unbinds
        // in onDestroy.
        startService(service);
        bindService(service, connection, BIND_AUTO_CREATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as not granted. A
        // single denied permission also makes granted false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted && gpsTriggeringManager != null) {
            gpsTriggeringManager.onPermissionsGranted();
        }
        // Downloads start whether or not the permissions were granted; only the manager's
        // onPermissionsGranted call depends on the answer.
        downloadAssets();
    }

    private void downloadAssets() {
        Tour tour = TourMLManager.getInstance().getCurrentTour();
        // Example: three assets set the counter to 3, and the third completion brings it to 0 and
        // opens the stop.
        pendingDownloads = tour.getAssetList().size();
        // With no assets no completion callback would ever fire, so the stop opens here directly.
        if (pendingDownloads == 0) {
            openFirstStop(tour);
        }
        for (Asset asset : tour.getAssetList()) {
            new DownloadAsset(this, asset, new DownloadAssetHandler() {
                @Override
                public void onDownloadedAsset(DownloadAsset downloadAsset) {
                    // Pre-decrement: the callback of the last download sees 0 and is the only one
                    // that opens the stop.
                    if (--pendingDownloads == 0) {
                        openFirstStop(tour);
                    }
                }
            }).execute();
        }
    }

    private void openFirstStop(Tour tour) {
        Stop stop = TourMLManager.getInstance().getStopById(tour, TourMLManager.getInstance().getProperty(tour, "intro_ref"));
        // When the intro_ref lookup returns null, the tour's first stop is opened instead.
        if (stop == null) {
            stop = tour.getStopList().get(0);
        }
        StopLauncher.openStop(this, stop);
        // Finishing removes the launcher, so going back from the stop does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unbinds the connection made in onCreate; the service keeps running because it was also
        // started.
        unbindService(connection);
        super.onDestroy();
    }
}
