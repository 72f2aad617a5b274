// Stand-in for Firebase Auth's AuthCredential (firebase-auth cannot run here): holds a Google id token.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
