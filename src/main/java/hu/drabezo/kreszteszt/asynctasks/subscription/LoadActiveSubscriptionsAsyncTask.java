/*
 * Loads the user's active subscriptions in the background, between the controller's start and
 * finish callbacks. Any failure yields null, and the response goes to the controller as it is,
 * without being stored.
 */
package hu.drabezo.kreszteszt.asynctasks.subscription;

import android.os.AsyncTask;

import hu.drabezo.kreszteszt.controller.subscription.LoadActiveSubscriptionsController;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionsResponse;
import hu.drabezo.kreszteszt.network.RestClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class LoadActiveSubscriptionsAsyncTask extends AsyncTask<Void, Void, SubscriptionsResponse> {

    private LoadActiveSubscriptionsController controller;
    private boolean isUnauthorized;

    public LoadActiveSubscriptionsAsyncTask(LoadActiveSubscriptionsController controller) {
        this.controller = controller;
        this.isUnauthorized = false;
    }

    @Override
    protected void onPreExecute() {
        controller.start();
    }

    @Override
    protected SubscriptionsResponse doInBackground(Void... voids) {
        try {
            // Runs off the UI thread and uses the controller's context for the request.
            return RestClient.getInstance().listActiveSubscriptions(controller.getContext());
        } catch (HttpClientErrorException httpException) {
            httpException.printStackTrace();

            if (httpException.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isUnauthorized = true;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(SubscriptionsResponse response) {
        // Receives null for every failure, including 401 and network errors, so this argument
        // alone cannot tell them apart.
        controller.finish(response);
    }
}
