/*
 * Registers a user on the backend from a sign-in token, display name and device name, off the UI
 * thread. The GoogleLoginController shows loading first, then gets either the response or a
 * failure callback.
 */
package hu.drabezo.kreszteszt.asynctasks;

import android.os.AsyncTask;

import hu.drabezo.kreszteszt.controller.GoogleLoginController;
import hu.drabezo.kreszteszt.model.registration.RegistrationResponse;
import hu.drabezo.kreszteszt.network.RestClient;

public class GoogleRegistrationAsyncTask extends AsyncTask<Void, Void, RegistrationResponse> {

    private GoogleLoginController controller;
    private String token;
    private String displayName;
    private String deviceName;

    public GoogleRegistrationAsyncTask(GoogleLoginController controller, String token, String displayName, String deviceName) {
        this.controller = controller;
        this.token = token;
        this.displayName = displayName;
        this.deviceName = deviceName;
    }

    @Override
    protected void onPreExecute() {
        controller.showLoading();
    }

    @Override
    protected RegistrationResponse doInBackground(Void... voids) {
        try {
            return RestClient.getInstance().registration(token, displayName, deviceName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(RegistrationResponse registrationResponse) {
        // hideLoading is called only in the failure branch; the success branch passes the response
        // on without calling it.
        if (registrationResponse == null) {
            controller.hideLoading();
            controller.registrationFailed();
        } else {
            controller.registrationSuccess(registrationResponse);
        }
    }
}
