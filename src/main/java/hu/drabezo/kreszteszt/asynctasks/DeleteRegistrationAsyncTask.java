/*
 * Deletes the user's registration off the UI thread and reports the outcome to a
 * DeleteProfileController. start runs before the request, and finish receives two flags: whether
 * the server answered 401, and whether the call returned without an exception. isUnauthorized is
 * written in doInBackground and read in onPostExecute, which AsyncTask runs after the background
 * step.
 */
package hu.drabezo.kreszteszt.asynctasks;

import android.os.AsyncTask;

import hu.drabezo.kreszteszt.controller.DeleteProfileController;
import hu.drabezo.kreszteszt.network.RestClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class DeleteRegistrationAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private DeleteProfileController controller;
    private boolean isUnauthorized;

    public DeleteRegistrationAsyncTask(DeleteProfileController controller) {
        this.controller = controller;
        this.isUnauthorized = false;
    }

    @Override
    protected void onPreExecute() {
        controller.start();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            RestClient.getInstance().deleteRegistration(controller.getContext());
            return true;
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            // Only a 401 marks the failure as unauthorized; other client errors, and all other
            // exceptions, report just a failure.
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isUnauthorized = true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        controller.finish(isUnauthorized, success);
    }
}
