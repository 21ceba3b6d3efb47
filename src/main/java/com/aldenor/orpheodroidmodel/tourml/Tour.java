/*
 * A tour: its id, its stops and assets in document order, and its own properties, which hold
 * tour-wide settings read by name. Every list starts empty and is filled in place by the parser.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.ArrayList;
import java.util.List;

public class Tour {

    private final String id;
    private final List<Stop> stopList = new ArrayList<>();
    private final List<Asset> assetList = new ArrayList<>();
    private final PropertySet propertySet = new PropertySet();

    public Tour(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<Stop> getStopList() {
        return stopList;
    }

    public List<Asset> getAssetList() {
        return assetList;
    }

    public PropertySet getPropertySet() {
        return propertySet;
    }
}
