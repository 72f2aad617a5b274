// Stand-in for Firebase Auth's UserInfo (firebase-auth cannot run here).
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();

    String getUid();
}
