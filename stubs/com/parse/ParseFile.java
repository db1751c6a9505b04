// Stand-in for the Parse SDK's file (stubs/): a file beside the store.
package com.parse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ParseFile {

    private final File file;

    ParseFile(File file) {
        this.file = file;
    }

    public byte[] getData() throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
