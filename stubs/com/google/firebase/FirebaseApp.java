/*
 * Stand-in for Firebase's FirebaseApp (not served here): initializeApp only hands back an app.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
