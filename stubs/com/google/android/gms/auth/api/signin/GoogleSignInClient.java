// Stand-in for Google Sign-In's GoogleSignInClient (Google Sign-In needs Play services, which
// cannot run here): the sign-in intent starts the stand-in SignInActivity.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInActivity.class);
    }
}
