/*
 * Runs a series of RootBeer root-detection checks on a background thread and logs each result at
 * debug level. It then hands the overall verdict to the SplashActivity that the manager supplies,
 * on the UI thread. The individual checks are only logged, and the returned value comes from
 * isRooted() alone. Any exception during checking is reported as a rooted device.
 */
package hu.drabezo.kreszteszt.asynctasks.root;

import android.os.AsyncTask;
import android.util.Log;

import com.scottyab.rootbeer.RootBeer;

import hu.drabezo.kreszteszt.asynctasks.root.interfaces.CheckRootManager;

public class CheckRootAsyncTask extends AsyncTask<Boolean, Integer, Boolean> {
    private static final String TAG = "CheckRootAsyncTask";

    private CheckRootManager manager;

    public CheckRootAsyncTask(CheckRootManager manager) {
        this.manager = manager;
    }

    @Override
    protected Boolean doInBackground(Boolean... booleans) {
        try {
            // The manager's SplashActivity serves both as the RootBeer context here and as the
            // callback target in onPostExecute.
            RootBeer rootBeer = new RootBeer(manager.getContext());
            Log.d(TAG, "Root Management Apps ".concat(
                    rootBeer.detectRootManagementApps() ? "detected" : "not detected"));
            Log.d(TAG, "PotentiallyDangerousApps ".concat(
                    rootBeer.detectPotentiallyDangerousApps() ? "detected" : "not detected"));
            Log.d(TAG, "TestKeys ".concat(
                    rootBeer.detectTestKeys() ? "detected" : "not detected"));
            Log.d(TAG, "BusyBoxBinary ".concat(
                    rootBeer.checkForBusyBoxBinary() ? "detected" : "not detected"));
            Log.d(TAG, "SU Binary ".concat(
                    rootBeer.checkForSuBinary() ? "detected" : "not detected"));
            Log.d(TAG, "2nd SU Binary check ".concat(
                    rootBeer.checkSuExists() ? "detected" : "not detected"));
            Log.d(TAG, "ForRWPaths ".concat(
                    rootBeer.checkForRWPaths() ? "detected" : "not detected"));
            Log.d(TAG, "DangerousProps ".concat(
                    rootBeer.checkForDangerousProps() ? "detected" : "not detected"));
            Log.d(TAG, "Root via native check ".concat(
                    rootBeer.checkForRootNative() ? "detected" : "not detected"));
            Log.d(TAG, "RootCloakingApps ".concat(
                    rootBeer.detectRootCloakingApps() ? "detected" : "not detected"));
            Log.d(TAG, "Selinux Flag Is Enabled "
                    .concat(Utils.isSelinuxFlagInEnabled() ? "true" : "false"));
            Log.d(TAG, "Magisk ".concat(
                    rootBeer.checkForMagiskBinary() ? "deteced" : "not deteced"));


            // This call alone sets the verdict; the checks above only feed the debug log.
            return rootBeer.isRooted();
        } catch (Exception e) {
            e.printStackTrace();
            // An exception anywhere above, including in a check that is only logged, makes the
            // device count as rooted.
            return true;
        }
    }

    @Override
    protected void onPostExecute(Boolean isRooted) {
        super.onPostExecute(isRooted);

        Log.i(TAG, "The device is ".concat(isRooted ? "rooted" : "NOT rooted"));

        // This runs on the UI thread, so the activity can react directly; the result is not
        // written to RootContainer here.
        manager.getContext().rootCheckFinished(isRooted);
    }
}
