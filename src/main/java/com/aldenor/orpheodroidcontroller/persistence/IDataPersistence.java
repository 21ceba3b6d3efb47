package com.aldenor.orpheodroidcontroller.persistence;

public interface IDataPersistence {

    /**
     * Answers the handler, on the caller's thread, with the stored source of that uri or null.
     */
    void getSourceByUri(String uri, PersistenceHandler handler);
}
