/*
 * Immutable URI of one file of an asset; downloads are recorded under it.
 */
package com.aldenor.orpheodroidmodel.tourml;

public class Source {

    private final String uri;

    public Source(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
