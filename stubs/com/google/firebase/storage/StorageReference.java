/* Stand-in for Firebase Storage: a path under the storage folder. */
package com.google.firebase.storage;

import java.io.File;
import java.io.InputStream;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String name) {
        return new StorageReference(new File(file, name));
    }

    public UploadTask putStream(InputStream stream) {
        return new UploadTask(file, stream);
    }
}
