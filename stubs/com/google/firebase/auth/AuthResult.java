// Stand-in for Firebase Auth's AuthResult (firebase-auth cannot run here); the app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
