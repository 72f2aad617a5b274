// Stand-in for Google's account picker (Google Sign-In needs Play services, which cannot run here):
// signs in at once, without UI, with the account in system property "standin.google.account"
// ("id|email|Display Name") and returns its id and an unsigned JWT-shaped id token.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class SignInActivity extends Activity {
    static final String EXTRA_ID = "standin.signin.id";
    static final String EXTRA_ID_TOKEN = "standin.signin.idToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] account = System.getProperty("standin.google.account",
                "100000000000000000001|teszt.elek@example.com|Teszt Elek").split("\\|");
        JSONObject claims = new JSONObject(Map.of("sub", account[0], "email", account[1], "name", account[2]));
        Intent data = new Intent();
        data.putExtra(EXTRA_ID, account[0]);
        data.putExtra(EXTRA_ID_TOKEN, base64Url("{\"alg\":\"none\"}") + "." + base64Url(claims.toString()) + ".");
        setResult(RESULT_OK, data);
        finish();
    }

    private static String base64Url(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
