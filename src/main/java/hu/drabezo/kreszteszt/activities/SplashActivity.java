/*
 * Runs the start-up sequence. An empty stored access token goes straight to the root check.
 * Otherwise the subscriptions are listed first; if that ends in logout, the stored tokens,
 * signature and expiry are cleared, and the root check runs either way. rootCheckFinished saves
 * the result in the RootContainer singleton, then opens MainActivity once both tutorials have been
 * shown, or else TutorialActivity, and closes the splash.
 */
package hu.drabezo.kreszteszt.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.asynctasks.root.CheckRootAsyncTask;
import hu.drabezo.kreszteszt.asynctasks.root.RootContainer;
import hu.drabezo.kreszteszt.asynctasks.root.interfaces.CheckRootManager;
import hu.drabezo.kreszteszt.asynctasks.subscription.ListSubscriptionsAsyncTask;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.controller.subscription.ListSubscriptionsController;

public class SplashActivity extends AppCompatActivity implements CheckRootManager
{
    private static final String TAG = "SplashScreen";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        String token = SettingsSharedPreferences.getAccessToken(SplashActivity.this);
        // getAccessToken must not return null here, or this comparison throws.
        if (token.equals(""))
        {
            startRootCheck();
        }
        else
        {
            loadSubscriptions();
        }
    }

    private void loadSubscriptions()
    {
        ListSubscriptionsController controller = new ListSubscriptionsController()
        {
            @Override
            public void finished(boolean logout)
            {
                if (logout)
                {
                    // Clearing these values means the next launch takes the empty-token path.
                    SettingsSharedPreferences.saveAccessToken(SplashActivity.this, "");
                    SettingsSharedPreferences.saveRefreshToken(SplashActivity.this, "");
                    SettingsSharedPreferences.saveSignature(SplashActivity.this, "");
                    SettingsSharedPreferences.saveExpIn(SplashActivity.this, "");
                }

                startRootCheck();
            }

            @Override
            public Context getContext()
            {
                return SplashActivity.this;
            }
        };

        ListSubscriptionsAsyncTask task = new ListSubscriptionsAsyncTask(controller);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startRootCheck()
    {
        new CheckRootAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Left empty so back can't leave the splash while the checks run.
     */
    @Override
    public void onBackPressed()
    {

    }

    private void startActivity(Class<?> cls)
    {
        startActivity(cls, null);
    }

    private void startActivity(Class<?> cls, Bundle b)
    {
        Intent i = new Intent(this, cls);
        if (b != null)
        {
            i.putExtras(b);
        }

        startActivity(i);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Finishing removes the splash from the back stack, so back from the next screen doesn't
        // return here.
        finish();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void runHandler()
    {
        new Handler().post(() ->
        {
            boolean isTutorialShown = SettingsSharedPreferences.isTutorialShow(this);
            boolean isTutorialAwardsShown = SettingsSharedPreferences.isTutorialAwardsShow(this);

            if (isTutorialShown && isTutorialAwardsShown)
            {
                startActivity(MainActivity.class);
                return;
            }

            Bundle bundle = null;

            // Reached only when not both tutorials are shown. If the main tutorial was shown, the
            // awards one wasn't, so onlyAwardsStep is always true; otherwise the bundle stays null
            // and the full tutorial opens.
            if (isTutorialShown)
            {
                bundle = new Bundle();
                bundle.putBoolean("onlyAwardsStep", !isTutorialAwardsShown);
            }

            startActivity(TutorialActivity.class, bundle);
        });
    }

    public void rootCheckFinished(boolean hasRoot)
    {
        // The root status is stored before any navigation, so later screens can read it.
        RootContainer.getInstance().setRooted(hasRoot);

        runHandler();
    }

    @Override
    public SplashActivity getContext()
    {
        return this;
    }
}
