/*
 * Stand-in for Firebase Storage, which no package here serves: each upload is kept as a file in
 * a folder on this machine (the system property firebase.storage.dir, else firebase-storage in
 * the temporary folder), and its download URL is the file: URI of that copy.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File folder = new File(System.getProperty("firebase.storage.dir",
            new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()));

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null)
            instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(folder);
    }
}
