/*
 * A TourML asset: the id that stops name in their AssetRefs, and its sources in document order,
 * filled by the parser through the live list getSourceList returns.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.ArrayList;
import java.util.List;

public class Asset {

    private final String id;
    private final List<Source> sourceList = new ArrayList<>();

    public Asset(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<Source> getSourceList() {
        return sourceList;
    }
}
