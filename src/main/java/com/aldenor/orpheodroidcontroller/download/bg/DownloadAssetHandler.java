package com.aldenor.orpheodroidcontroller.download.bg;

/**
 * Told on the main thread once a DownloadAsset has finished.
 */
public abstract class DownloadAssetHandler {

    public abstract void onDownloadedAsset(DownloadAsset downloadAsset);
}
