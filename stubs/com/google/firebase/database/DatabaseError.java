/* Stand-in for the Firebase Realtime Database client: the error a cancelled listener gets. */
package com.google.firebase.database;

public class DatabaseError {
}
