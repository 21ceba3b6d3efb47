/*
 * Holds the parsed TourML model for the whole process, along with the tour and stop in use, and
 * answers lookups on them. loadBundledTour parses tour.xml from the app's assets and makes its
 * first tour current; currentStop changes only through setCurrentStop. Property getters look a
 * name up in a stop's or a tour's PropertySet. The int and colour variants convert that string and
 * return null where parsing would throw. Asset lookups go from a stop's AssetRefs with a given
 * usage to the tour's assets with the same id, then to their first Source.
 */
package com.aldenor.orpheodroidcontroller.managers.tourml;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.Xml;

import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the TourML application, the tour and stop in use, and reads stop and tour properties.
 */
public class TourMLManager {

    private static final String BUNDLED_TOUR = "tour.xml";

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls share one instance,
     * while the fields below are not guarded.
     */
    private static TourMLManager instance;

    private Application application;
    private Tour currentTour;
    private Stop currentStop;

    public static synchronized TourMLManager getInstance() {
        if (instance == null) {
            instance = new TourMLManager();
        }
        return instance;
    }

    /** Loads the tour bundled in the app's assets; its first tour becomes the current one. */
    public void loadBundledTour(Context context) {
        // On a read or parse error the exception is logged and application and currentTour keep
        // their earlier values, which are null on a first load.
        try (InputStream input = context.getAssets().open(BUNDLED_TOUR)) {
            application = parse(input);
            // A document with no Tour leaves currentTour null instead of throwing.
            currentTour = application.getTourList().isEmpty() ? null : application.getTourList().get(0);
        } catch (IOException | XmlPullParserException exception) {
            Log.e(TourMLManager.class.getSimpleName(), "Cannot read " + BUNDLED_TOUR, exception);
        }
    }

    /** Reads TourML: Application > Tour > (PropertySet, Stop > (Title, PropertySet, AssetRef), Asset > Source). */
    public static Application parse(InputStream input) throws IOException, XmlPullParserException {
        // Nesting is tracked by hand: tour, stop and asset each hold the last element of that kind
        // opened so far.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(input, "UTF-8");
        Application result = new Application();
        Tour tour = null;
        Stop stop = null;
        Asset asset = null;
        // getName is null for text events, so each comparison puts the literal first.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String tag = parser.getName();
            // Only a Stop's end is tracked, so a Property after </Stop> but inside the Tour goes
            // to the tour's set, while tour and asset stay set until the next one opens.
            if (event == XmlPullParser.END_TAG && "Stop".equals(tag)) {
                stop = null;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            } else if ("Tour".equals(tag)) {
                // A Tour must open before any Stop, Asset or tour-level Property, since those add
                // to tour, which is null until here.
                tour = new Tour(parser.getAttributeValue(null, "id"));
                result.getTourList().add(tour);
            } else if ("Stop".equals(tag)) {
                stop = new Stop(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "view"));
                tour.getStopList().add(stop);
            } else if ("Title".equals(tag)) {
                // nextText reads the element's text and moves to its end tag, so the loop's next
                // call continues after it; a Title is expected inside a Stop.
                stop.setTitle(parser.nextText());
            } else if ("Property".equals(tag)) {
                // Inside a stop the property goes to that stop, otherwise to the current tour;
                // example: a chaining Property after the last </Stop> lands in the tour's set.
                PropertySet set = stop != null ? stop.getPropertySet() : tour.getPropertySet();
                // The value is the element's raw text, kept untrimmed; trimming happens only in
                // getIntProperty and getColorProperty.
                set.getList().add(new Property(parser.getAttributeValue(null, "name"), parser.nextText()));
            } else if ("AssetRef".equals(tag)) {
                // Only id and usage are kept; the matching Asset is found later by getAssets, so
                // an AssetRef may come before the Asset it names.
                stop.getAssetRefList().add(new Stop.AssetRef(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "usage")));
            } else if ("Asset".equals(tag)) {
                asset = new Asset(parser.getAttributeValue(null, "id"));
                tour.getAssetList().add(asset);
            } else if ("Source".equals(tag)) {
                // A Source attaches to the last Asset opened, which must exist by then.
                asset.getSourceList().add(new Source(parser.getAttributeValue(null, "uri")));
            }
        }
        // Tours, stops, assets and sources are in document order.
        return result;
    }

    public Application getApplication() {
        return application;
    }

    public Tour getCurrentTour() {
        return currentTour;
    }

    public void setCurrentTour(Tour currentTour) {
        this.currentTour = currentTour;
    }

    public Stop getCurrentStop() {
        return currentStop;
    }

    public void setCurrentStop(Stop currentStop) {
        this.currentStop = currentStop;
    }

    /**
     * Linear scan: the first stop with that id wins; a null tour, a null id or no match gives
     * null.
     */
    public Stop getStopById(Tour tour, String id) {
        if (tour == null || id == null) return null;
        for (Stop stop : tour.getStopList()) {
            if (id.equals(stop.getId())) return stop;
        }
        return null;
    }

    public String getProperty(Stop stop, String name) {
        return stop == null ? null : getProperty(stop.getPropertySet(), name);
    }

    public String getProperty(Tour tour, String name) {
        return tour == null ? null : getProperty(tour.getPropertySet(), name);
    }

    /**
     * The first property with that name wins, so a repeated name keeps its first value.
     */
    private String getProperty(PropertySet propertySet, String name) {
        for (Property property : propertySet.getList()) {
            if (property.getName().equals(name)) return property.getProperty();
        }
        return null;
    }

    /** @return the property as an int, or null when it is missing or not a whole number. */
    public Integer getIntProperty(Stop stop, String name) {
        String value = getProperty(stop, name);
        try {
            // The value is trimmed first: " 12 " gives 12, while "12px" or "1.5" throw
            // NumberFormatException and give null.
            return value == null ? null : Integer.parseInt(value.trim());
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /** @return the property parsed as a colour ("#RRGGBB", "#AARRGGBB" or a colour name), or null. */
    public Integer getColorProperty(Stop stop, String name) {
        String value = getProperty(stop, name);
        try {
            // "#FF0000" gives opaque red; an unknown name throws IllegalArgumentException and
            // gives null.
            return value == null ? null : Color.parseColor(value.trim());
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /** @return the tour's assets that the stop refers to with that usage, in the stop's order. */
    public List<Asset> getAssets(Tour tour, Stop stop, String usage) {
        List<Asset> result = new ArrayList<>();
        // With both present, usage must not be null, since usage.equals is called on it.
        if (tour == null || stop == null) return result;
        // Refs drive the outer loop, so results follow the stop's order: refs a:image, b:audio,
        // c:image with usage image give [a, c]; an id shared by two assets adds both.
        for (Stop.AssetRef ref : stop.getAssetRefList()) {
            if (!usage.equals(ref.getUsage())) continue;
            for (Asset asset : tour.getAssetList()) {
                if (asset.getId().equals(ref.getId())) result.add(asset);
            }
        }
        return result;
    }

    public Asset getAsset(Tour tour, Stop stop, String usage) {
        List<Asset> assets = getAssets(tour, stop, usage);
        return assets.isEmpty() ? null : assets.get(0);
    }

    public Source getSource(Tour tour, Stop stop, String usage) {
        Asset asset = getAsset(tour, stop, usage);
        // Null when no asset matches or the asset has no source; otherwise the first source in
        // document order.
        return asset == null || asset.getSourceList().isEmpty() ? null : asset.getSourceList().get(0);
    }
}
