/*
 * Ordered properties of a tour or stop; the list is live and keeps repeated names.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.ArrayList;
import java.util.List;

public class PropertySet {

    private final List<Property> list = new ArrayList<>();

    public List<Property> getList() {
        return list;
    }
}
