/*
 * Fetches the user's subscriptions in the background. On success it stores both the current and
 * expired lists in the SubscriptionContainer singleton, then notifies the controller. A failure
 * yields a null response and leaves the container untouched. Only a 401 is singled out, through a
 * flag passed to the controller.
 */
package hu.drabezo.kreszteszt.asynctasks.subscription;

import android.os.AsyncTask;

import hu.drabezo.kreszteszt.controller.subscription.ListSubscriptionsController;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionContainer;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionsResponse;
import hu.drabezo.kreszteszt.network.RestClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class ListSubscriptionsAsyncTask extends AsyncTask<Void, Void, SubscriptionsResponse> {

    private ListSubscriptionsController controller;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground completes.
     */
    private boolean isUnauthorized;

    public ListSubscriptionsAsyncTask(ListSubscriptionsController controller) {
        this.controller = controller;
        isUnauthorized = false;
    }

    @Override
    protected SubscriptionsResponse doInBackground(Void... voids) {
        try {
            return RestClient.getInstance().listSubscriptions(controller.getContext());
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
        if (response != null) {
            SubscriptionContainer.getInstance().setUserSubscriptions(response.getSubscriptions(), response.getExpiredSubscriptions());
        }

        // Called on both success and failure; the controller gets only the unauthorized flag, not
        // the response.
        controller.finished(isUnauthorized);
    }
}
