/*
 * Immutable name and value pair; getProperty returns the raw text, which TourMLManager trims and
 * converts to int or colour only when asked.
 */
package com.aldenor.orpheodroidmodel.tourml;

/**
 * A named value of a TourML PropertySet.
 */
public class Property {

    private final String name;
    private final String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getProperty() {
        return value;
    }
}
