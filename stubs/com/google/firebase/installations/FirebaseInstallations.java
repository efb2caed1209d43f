// Stand-in for FirebaseInstallations: getId() hands out a random id kept for the process.
package com.google.firebase.installations;

import java.util.UUID;

import e.e.b.e.l.i_2;

public class FirebaseInstallations {

    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public i_2<String> getId() {
        return new i_2<>(id, null);
    }
}
