/*
 * Creates a subscription on the server in the background while the controller shows a loading
 * indicator. The request carries the subscription ID and an AES-encrypted string of the session
 * signature followed by the current local time. IDs containing ".trial." or ".endless." also carry
 * a generated device ID. The outcome is reduced to an HTTP status code, which onPostExecute maps
 * to exactly one controller callback.
 */
package hu.drabezo.kreszteszt.asynctasks.subscription;

import android.os.AsyncTask;

import hu.drabezo.kreszteszt.controller.subscription.CreateSubscriptionController;
import hu.drabezo.kreszteszt.model.DeviceDescriptor;
import hu.drabezo.kreszteszt.model.UserSession;
import hu.drabezo.kreszteszt.model.security.AES256Cipher;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionCreateRequest;
import hu.drabezo.kreszteszt.network.RestClient;
import hu.drabezo.kreszteszt.utils.KTHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class CreateSubscriptionAsyncTask extends AsyncTask<Void, Void, Integer> {

    private CreateSubscriptionController controller;
    private String subscriptionID;

    public CreateSubscriptionAsyncTask(CreateSubscriptionController controller, String subscriptionID) {
        this.controller = controller;
        this.subscriptionID = subscriptionID;
    }

    @Override
    protected void onPreExecute() {
        controller.showLoading();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd'T'HH:mm:ss", Locale.getDefault());

        // The signature and timestamp are joined with no separator before encryption, and the
        // stamp uses the default locale and time zone in the form yyyy.MM.ddTHH:mm:ss.
        String toChiper = UserSession.getInstance().getSignature() + formatter.format(now);
        String cipered = AES256Cipher.encrypt(toChiper);

        SubscriptionCreateRequest request;

        // Only IDs with these markers send the generated device ID; all others use the
        // two-argument request.
        if (subscriptionID.contains(".trial.") || subscriptionID.contains(".endless.")) {
            DeviceDescriptor descriptor = KTHelper.generateDeviceId(controller.getContext());
            request = new SubscriptionCreateRequest(subscriptionID, descriptor.getDeviceId(), cipered);
        } else {
            request = new SubscriptionCreateRequest(subscriptionID, cipered);
        }

        try {
            RestClient.getInstance().createSubscription(controller.getContext(), request);
            // A call that returns without throwing is reported as 201, whatever status the server
            // actually sent.
            return HttpStatus.CREATED.value();
        } catch (HttpClientErrorException httpException) {
            httpException.printStackTrace();
            return httpException.getStatusCode().value();
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception is reported as 500, which falls to the default branch and ends
            // in subscriptionFailed.
            return HttpStatus.INTERNAL_SERVER_ERROR.value();
        }
    }

    @Override
    protected void onPostExecute(Integer statusCode) {
        switch (statusCode) {
            case 201:
                controller.subscriptionCreated();
                break;
            case 400:
                controller.subscriptionDisabled();
                break;
            case 405:
                controller.alreadyExists();
                break;
            case 401:
                controller.logout();
                break;
            default:
                controller.subscriptionFailed();
        }

        // On 201 the loading indicator stays visible. Every other status, including 401, hides it
        // after its callback.
        if (statusCode != 201) {
            controller.hideLoading();
        }
    }
}
