/*
 * Fetches every source of an asset on one shared background thread, stores each file under the
 * app's files directory, unpacks zips, records each stored path, then reports back on the main
 * thread. execute builds a main-thread Handler and queues one task on the single-thread executor.
 * That task calls download for each source in list order and logs and skips any source whose
 * download throws IOException. Because the post comes after the loop, the handler is called once,
 * even when every source failed. download copies the stream to assets/name, unpacks a .zip, then
 * saves a SourceDB through DataFilesPersistence.
 */
package com.aldenor.orpheodroidcontroller.download.bg;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Source;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Background download of every source of an asset into the app's files: each file goes to
 * assets/, a zip is also unpacked into zips/name/, and the stored file is recorded in
 * DataFilesPersistence. The handler is then told on the main thread, whether or not the
 * download succeeded.
 */
public class DownloadAsset {

    /**
     * One thread shared by every instance, so assets queued by separate execute calls download one
     * after another in call order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Asset asset;
    private final DownloadAssetHandler handler;

    public DownloadAsset(Context context, Asset asset, DownloadAssetHandler handler) {
        // The application context is kept so the queued task, which holds this object, does not
        // keep an Activity alive while it waits or runs.
        this.context = context.getApplicationContext();
        this.asset = asset;
        this.handler = handler;
    }

    public Asset getAsset() {
        return asset;
    }

    public void execute() {
        // Bound to the main looper, so onDownloadedAsset runs on the main thread whichever thread
        // called execute.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            for (Source source : asset.getSourceList()) {
                try {
                    download(source.getUri());
                } catch (IOException exception) {
                    Log.w(DownloadAsset.class.getSimpleName(), "Cannot download " + source.getUri(), exception);
                }
            }
            // Runs after all sources were tried, including failed ones; the handler learns only
            // that the download ended, not which sources were stored.
            mainHandler.post(() -> handler.onDownloadedAsset(this));
        });
    }

    private void download(String uri) throws IOException {
        // The local name is the URI's last path segment without any query: a URI ending in
        // /media/map.zip gives map.zip, and sources with the same last segment share one file in
        // assets/.
        String name = Uri.parse(uri).getLastPathSegment();
        File file = new File(context.getFilesDir(), "assets/" + name);
        // FileOutputStream does not create missing folders, so files/assets is made first.
        file.getParentFile().mkdirs();
        // Both streams are closed before unzip reads the file, so the zip on disk is complete; an
        // existing file of that name is overwritten.
        try (InputStream input = new URL(uri).openStream(); OutputStream output = new FileOutputStream(file)) {
            copy(input, output);
        }
        // The suffix test is case-sensitive: map.zip is unpacked, MAP.ZIP is only stored.
        if (name.endsWith(".zip")) {
            // The four characters of ".zip" are dropped for the folder: map.zip unpacks into
            // files/zips/map/ and the zip itself stays at files/assets/map.zip.
            unzip(file, new File(context.getFilesDir(), "zips/" + name.substring(0, name.length() - 4)));
        }
        // Reached only when copy and any unzip succeeded, and the record maps the URI to the
        // stored file, not to the unpacked folder.
        new DataFilesPersistence(context).saveSource(new SourceDB(uri, file.getAbsolutePath()));
    }

    /**
     * Walks entries in stream order; copy stops at each entry's end because ZipInputStream reports
     * -1 there. Entry names are joined to the folder as they stand.
     */
    private static void unzip(File zip, File folder) throws IOException {
        try (ZipInputStream input = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = input.getNextEntry(); entry != null; entry = input.getNextEntry()) {
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are created for every file entry, since a zip may list a file without a
                // separate entry for its folder.
                target.getParentFile().mkdirs();
                // Only the output is closed here; the zip stream must stay open for the next
                // getNextEntry.
                try (OutputStream output = new FileOutputStream(target)) {
                    copy(input, output);
                }
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1; neither stream is closed, the caller owns both.
     */
    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
            output.write(buffer, 0, read);
        }
    }
}
