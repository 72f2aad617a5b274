// Stand-in for Firebase Auth's FirebaseUser (firebase-auth cannot run here): a user signed in with
// Google, whose only provider entry is the Google account.
package com.google.firebase.auth;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final String displayName;
    private final List<UserInfo> providerData;

    FirebaseUser(String displayName, String googleUid) {
        this.displayName = displayName;
        this.providerData = Collections.singletonList(new UserInfo() {
            @Override
            public String getProviderId() {
                return GoogleAuthProvider.PROVIDER_ID;
            }

            @Override
            public String getUid() {
                return googleUid;
            }
        });
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }
}
