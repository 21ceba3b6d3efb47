package com.aldenor.orpheodroidutils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class IO {

    /**
     * @return the text of the file, or an empty string when it cannot be read.
     */
    public static String readFromFile(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            return "";
        }
    }
}
