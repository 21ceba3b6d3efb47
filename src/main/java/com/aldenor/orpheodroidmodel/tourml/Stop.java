/*
 * A stop of a tour: its id and view from attributes, a title, its own properties, and its
 * references to the tour's assets. Id, view and both collections are fixed at construction, and
 * only the title can be replaced. The parser fills the live lists in place.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.ArrayList;
import java.util.List;

public class Stop {

    /**
     * Reference from a stop to one of the tour's assets, with what the stop uses it for.
     */
    public static class AssetRef {
        private final String id;
        /**
         * Compared exactly and case-sensitively with the usage asked for in getAssets.
         */
        private final String usage;

        public AssetRef(String id, String usage) {
            this.id = id;
            this.usage = usage;
        }

        public String getId() {
            return id;
        }

        public String getUsage() {
            return usage;
        }
    }

    /**
     * getStopById matches this exactly against the id asked for.
     */
    private final String id;
    private final String view;
    /**
     * Null until a Title element inside the stop is parsed.
     */
    private String title;
    private final PropertySet propertySet = new PropertySet();
    /**
     * Document order is kept, and getAssets returns matching assets in this order.
     */
    private final List<AssetRef> assetRefList = new ArrayList<>();

    public Stop(String id, String view) {
        this.id = id;
        this.view = view;
    }

    public String getId() {
        return id;
    }

    public String getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PropertySet getPropertySet() {
        return propertySet;
    }

    public List<AssetRef> getAssetRefList() {
        return assetRefList;
    }
}
