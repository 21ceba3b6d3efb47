/*
 * Replays a GPX track as live GPS fixes on a background thread. doInBackground first parses every
 * trkpt of the raw resource into a list of Locations. It then registers and enables a test
 * provider under the GPS provider's name and sends one point per second, stamped with the current
 * wall-clock and elapsed-realtime times. Cancelling stops the replay between points, and the
 * interrupt from cancel(true) ends the sleep at once. Any other failure, such as a malformed file
 * or a refused test provider, is logged and ends the replay.
 */
package com.aldenor.orpheodroidui.triggering;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Xml;

import com.aldenor.orpheodroidui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Replays the track points of res/raw/fake_location.gpx, one per second, as fixes of the GPS
 * provider through a LocationManager test provider (needs the app to be the mock location app).
 */
public class SimulateOnLocationChangedGPX extends AsyncTask<Void, Void, Void> {

    private static final Logger LOG = LoggerFactory.getLogger(SimulateOnLocationChangedGPX.class);
    private static final long DELAY_MS = 1000;

    private final Context context;

    public SimulateOnLocationChangedGPX(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            List<Location> points = readPoints();
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String provider = LocationManager.GPS_PROVIDER;
            // The flags declare no network, satellite or cell needs and no monetary cost, and
            // declare support for altitude, speed and bearing.
            locationManager.addTestProvider(provider, false, false, false, false, true, true, true,
                    Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
            locationManager.setTestProviderEnabled(provider, true);
            for (Location point : points) {
                if (isCancelled()) break;
                // Fresh times are needed because the location manager rejects a test location that
                // lacks its time or elapsed-realtime time as incomplete.
                point.setTime(System.currentTimeMillis());
                point.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                locationManager.setTestProviderLocation(provider, point);
                Thread.sleep(DELAY_MS);
            }
        } catch (InterruptedException ignored) {
            // cancel(true)
        } catch (Exception e) {
            LOG.error("Cannot replay the fake GPX track", e);
        }
        return null;
    }

    /** The trkpt elements of the GPX, in file order. */
    private List<Location> readPoints() throws Exception {
        List<Location> points = new ArrayList<>();
        try (InputStream in = context.getResources().openRawResource(R.raw.fake_location)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            Location current = null;
            // Walks the parse events: a trkpt start tag opens a point, a nested ele sets its
            // altitude, and the trkpt end tag closes it, so an ele outside any point is ignored.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "trkpt".equals(parser.getName())) {
                    current = new Location(LocationManager.GPS_PROVIDER);
                    // A trkpt without lat or lon makes parseDouble throw, which ends the replay
                    // through the catch in doInBackground.
                    current.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                    current.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                    // Fixed at 5 metres because GPX gives no accuracy, and a fix without an
                    // accuracy counts as incomplete.
                    current.setAccuracy(5);
                    points.add(current);
                } else if (event == XmlPullParser.START_TAG && "ele".equals(parser.getName()) && current != null) {
                    current.setAltitude(Double.parseDouble(parser.nextText().trim()));
                } else if (event == XmlPullParser.END_TAG && "trkpt".equals(parser.getName())) {
                    current = null;
                }
            }
        }
        return points;
    }
}
