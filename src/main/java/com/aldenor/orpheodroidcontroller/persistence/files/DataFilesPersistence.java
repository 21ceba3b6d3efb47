/*
 * Keeps a map from source URI to stored file path in sources.properties in the app's files
 * directory, read whole and rewritten whole on each save. getSourceByUri answers at once on the
 * caller's thread, and an entry whose file is gone counts as not stored. saveSource loads the map,
 * sets one entry and writes it all back. load and saveSource lock only this instance.
 */
package com.aldenor.orpheodroidcontroller.persistence.files;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps, in a file of the app's files, the path of the stored file of each downloaded source.
 */
public class DataFilesPersistence implements IDataPersistence {

    private static final String SOURCES_FILE = "sources.properties";

    private final File file;

    public DataFilesPersistence(Context context) {
        this.file = new File(context.getFilesDir(), SOURCES_FILE);
    }

    @Override
    public void getSourceByUri(String uri, PersistenceHandler handler) {
        String path = load().getProperty(uri);
        // A recorded path whose file was deleted gives null, so AssetPresenter downloads the asset
        // again.
        SourceDB source = path != null && new File(path).exists() ? new SourceDB(uri, path) : null;
        // With a null handler the lookup still runs but its result is dropped.
        if (handler != null) {
            handler.onSuccessLoadSource(source);
        }
    }

    public synchronized void saveSource(SourceDB source) throws IOException {
        Properties sources = load();
        // Saving a URI again replaces its previous path.
        sources.setProperty(source.getUri(), source.getFilePath());
        // The stream truncates the file, so the file always holds exactly the map written by
        // store.
        try (OutputStream output = new FileOutputStream(file)) {
            sources.store(output, null);
        }
    }

    /**
     * No file yet, or a read error, gives an empty map.
     */
    private synchronized Properties load() {
        Properties sources = new Properties();
        if (file.exists()) {
            try (InputStream input = new FileInputStream(file)) {
                sources.load(input);
            } catch (IOException ignored) {
                // An unreadable record counts as nothing stored
            }
        }
        return sources;
    }
}
