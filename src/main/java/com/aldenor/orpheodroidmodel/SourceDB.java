package com.aldenor.orpheodroidmodel;

/**
 * A source that has been stored on the device: its URI and the path of the stored file.
 */
public class SourceDB {

    private String uri;
    private String filePath;

    public SourceDB(String uri, String filePath) {
        this.uri = uri;
        this.filePath = filePath;
    }

    public String getUri() {
        return uri;
    }

    public String getFilePath() {
        return filePath;
    }
}
