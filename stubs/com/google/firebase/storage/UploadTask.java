/* Stand-in for Firebase Storage: copies the stream into its file, then tells the listeners. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the stream during construction and runs listeners at once on the caller's thread;
 * Firebase uploads in the background and calls them later on the main thread.
 */
public class UploadTask {

    private TaskSnapshot snapshot;
    private Exception failure;

    UploadTask(File file, InputStream stream) {
        try {
            file.getParentFile().mkdirs();
            try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
            snapshot = new TaskSnapshot(Uri.fromFile(file));
        } catch (IOException | RuntimeException e) {
            failure = e;
        }
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        if (snapshot != null)
            listener.onSuccess(snapshot);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        if (failure != null)
            listener.onFailure(failure);
        return this;
    }

    public class TaskSnapshot {

        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
