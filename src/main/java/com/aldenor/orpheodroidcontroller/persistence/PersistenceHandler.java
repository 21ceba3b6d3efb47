package com.aldenor.orpheodroidcontroller.persistence;

import com.aldenor.orpheodroidmodel.SourceDB;

/**
 * Receives the result of a persistence lookup.
 */
public class PersistenceHandler {

    /**
     * @param source the stored source, or null when it is not stored.
     */
    public void onSuccessLoadSource(SourceDB source) {
    }
}
