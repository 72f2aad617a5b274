/*
 * Shows the signed-in user's name, email and last login, lists their active subscriptions and
 * offers logout and profile deletion. initViews fills the texts from UserSession and starts a
 * background load whose start and finish callbacks toggle the list, progress bar and delete
 * option. Loaded subscriptions are reduced to one per id within a 23-hour purchase window and then
 * to a fixed set of ids before reaching the adapter. Deletion runs another background task after a
 * confirmation dialog and reuses start for its progress state. The host activity must implement
 * the controller interfaces cast in initViews.
 */
package hu.drabezo.kreszteszt.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.adapters.SubscriptionAdapter;
import hu.drabezo.kreszteszt.asynctasks.DeleteRegistrationAsyncTask;
import hu.drabezo.kreszteszt.asynctasks.subscription.LoadActiveSubscriptionsAsyncTask;
import hu.drabezo.kreszteszt.controller.DeleteProfileController;
import hu.drabezo.kreszteszt.controller.LogoutController;
import hu.drabezo.kreszteszt.controller.NavigationItemController;
import hu.drabezo.kreszteszt.controller.subscription.LoadActiveSubscriptionsController;
import hu.drabezo.kreszteszt.interfaces.GoogleSignInController;
import hu.drabezo.kreszteszt.interfaces.SnackbarController;
import hu.drabezo.kreszteszt.model.UserSession;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionItem;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionsResponse;
import hu.drabezo.kreszteszt.utils.Constants;
import hu.drabezo.kreszteszt.utils.KTHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ProfileFragment extends BaseFragment implements LoadActiveSubscriptionsController {

    private static final String TAG = "ProfileFragment";
    private TextView tvUserName;
    private TextView tvEmail;
    private TextView tvLastLogin;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private CardView logoutCardView;
    private LinearLayout deleteProfile;
    private TextView noResult;
    private SnackbarController snackbarController;
    private LogoutController logoutController;
    private NavigationItemController navigationItemController;
    private GoogleSignInController signInController;

    @Override
    protected int getLayout() {
        return R.layout.fragment_profile;
    }

    @Override
    protected void findViews(View v) {
        tvUserName = v.findViewById(R.id.tvUserName);
        tvEmail = v.findViewById(R.id.tvEmail);
        tvLastLogin = v.findViewById(R.id.tvLastLogin);
        recyclerView = v.findViewById(R.id.recycler_view);
        progressBar = v.findViewById(R.id.progressBar);
        logoutCardView = v.findViewById(R.id.logoutCardView);
        deleteProfile = v.findViewById(R.id.deleteProfile);
        noResult = v.findViewById(R.id.noData);
    }

    /**
     * Reads a timestamp with milliseconds and a literal trailing Z as GMT; a value that does not
     * match is logged and gives null, which getDateFormat turns into empty text and
     * isSubscriptionContains treats as never a duplicate.
     */
    private Date stringToDate(String subscriptionDateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
        try {
            return sdf.parse(subscriptionDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Dátum formázása.
     */
    private String getDateFormat(Date subscriptionDate) {
        // Formats in the device's default time zone, so a GMT timestamp is shown in local time.
        // A missing date, such as an unparsable one, gives an empty text.
        if (subscriptionDate == null) {
            return "";
        }
        String format = "yyyy.MM.dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(subscriptionDate);
    }

    /**
     * An empty or missing list shows the no-data text and keeps the delete option available; any
     * subscription hides the delete option.
     */
    private void setupListView(List<SubscriptionItem> subscriptions) {

        if (subscriptions == null || subscriptions.size() == 0) {
            deleteProfile.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            noResult.setVisibility(View.VISIBLE);
            return;
        }

        deleteProfile.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Deduplication runs first and keeps the earliest-listed item of each group; the id filter
        // then drops anything outside the known product ids.
        subscriptions = filterOutDuplicatedItems(subscriptions);
        subscriptions = filterOutUnsupportedItems(subscriptions);
        SubscriptionAdapter subscriptionAdapter = new SubscriptionAdapter(getActivity(), subscriptions);
        recyclerView.setAdapter(subscriptionAdapter);

    }

    /**
     * Keeps each subscription unless an already kept one counts as the same purchase per
     * isSubscriptionContains, so input order decides which copy survives.
     */
    private List<SubscriptionItem> filterOutDuplicatedItems(List<SubscriptionItem> subscriptions) {
        List<SubscriptionItem> filteredSubscriptions = new ArrayList<>();
        for (SubscriptionItem newSubscription : subscriptions) {
            boolean contains = isSubscriptionContains(filteredSubscriptions, newSubscription);
            if (!contains) {
                filteredSubscriptions.add(newSubscription);
            }
        }
        return filteredSubscriptions;
    }

    /**
     * Passes only the twelve listed car and motor product ids, keeping their order; any other id
     * is dropped.
     */
    private List<SubscriptionItem> filterOutUnsupportedItems(List<SubscriptionItem> subscriptions) {
        List<SubscriptionItem> filteredSubscriptions = new ArrayList<>();
        for (SubscriptionItem newSubscription : subscriptions) {
            switch (newSubscription.getId()) {
                case "hu.drabezo.kreszteszt.car.weekly.android":
                case "hu.drabezo.kreszteszt.car.quarter.android":
                case "hu.drabezo.kreszteszt.car.award.weekly":
                case "hu.drabezo.kreszteszt.motor.quarter.android":
                case "hu.drabezo.kreszteszt.car.monthly.android":
                case "hu.drabezo.kreszteszt.motor.monthly.android":
                case "hu.drabezo.kreszteszt.motor.trial.android":
                case "hu.drabezo.kreszteszt.motor.award.weekly":
                case "hu.drabezo.kreszteszt.car.endless.android":
                case "hu.drabezo.kreszteszt.motor.weekly.android":
                case "hu.drabezo.kreszteszt.motor.endless.android":
                case "hu.drabezo.kreszteszt.car.trial.android":
                    filteredSubscriptions.add(newSubscription);
                    break;
                default:
                    break;
            }
        }
        return filteredSubscriptions;
    }

    /**
     * Two items count as the same purchase when their ids match and both purchase times parse and
     * lie less than 23 hours apart; bought 22 hours apart gives 79200 seconds, under the 82800
     * limit, so it is a duplicate, while exactly 23 hours gives 82800 and is not.
     */
    private boolean isSubscriptionContains(List<SubscriptionItem> subscriptions, SubscriptionItem newSubscription) {
        for (SubscriptionItem subscription : subscriptions) {
            Date oldSubscriptionPurchasedDate = stringToDate(subscription.getPurchased());
            Date newSubscriptionPurchasedDate = stringToDate(newSubscription.getPurchased());
            if (subscription.getId().equals(newSubscription.getId()) && oldSubscriptionPurchasedDate != null && newSubscriptionPurchasedDate != null) {
                // Math.abs makes the order of the two purchases irrelevant, and the integer
                // division drops leftover milliseconds.
                long seconds = Math.abs(newSubscriptionPurchasedDate.getTime() - oldSubscriptionPurchasedDate.getTime()) / 1000;
                final long DIFF_LIMIT = 23 * 3600;
                if (seconds < DIFF_LIMIT) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void initViews() {
        signInController = (GoogleSignInController) getActivity();
        navigationItemController = (NavigationItemController) getActivity();
        if (navigationItemController != null) {
            navigationItemController.changeActiveMenuItem(Constants.MENU_POSITION_PROFILE);
        }
        // The last-login timestamp is parsed as GMT and then formatted in the device's zone.
        String dateFormat = getDateFormat(stringToDate(UserSession.getInstance().getLastLoginDate()));

        String profileIntroduceName = getResources().getString(R.string.profile_introduce_name);
        // String.replace swaps every "{1}" in the resource text for the plain value, so nothing
        // else in the string is treated as a format pattern.
        profileIntroduceName = profileIntroduceName.replace("{1}", UserSession.getInstance().getDisplayName());
        tvUserName.setText(profileIntroduceName);

        String profileIntroduceEmail = getResources().getString(R.string.profile_introduce_email);
        profileIntroduceEmail = profileIntroduceEmail.replace("{1}", UserSession.getInstance().getEmail());
        tvEmail.setText(profileIntroduceEmail);

        String profileIntroduceLastLogin = getResources().getString(R.string.profile_introduce_last_login);
        profileIntroduceLastLogin = profileIntroduceLastLogin.replace("{1}", dateFormat);
        tvLastLogin.setText(profileIntroduceLastLogin);

        snackbarController = (SnackbarController) getActivity();
        logoutController = (LogoutController) getActivity();
        logoutCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutController.logoutWithAlert();
            }
        });

        deleteProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion starts only from the dialog's OK button; the other button has no
                // listener.
                KTHelper.showAlertDialog(getContext(), R.string.delete_profile_title, R.string.delete_profile_msg, android.R.string.ok, R.string.no, (dialog, which) -> ProfileFragment.this.startDeleteProfile(), null);
            }
        });

        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // wait behind other queued AsyncTasks.
        new LoadActiveSubscriptionsAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startDeleteProfile() {
        new DeleteRegistrationAsyncTask(new DeleteProfileController() {
            @Override
            public void start() {
                // Reuses the load's start state: the list is hidden, progress shown and the delete
                // option hidden so it cannot be tapped again while the request runs.
                ProfileFragment.this.start();
            }

            @Override
            public void finish(Boolean tokenExpired, Boolean isSuccess) {
                ProfileFragment.this.progressBar.setVisibility(View.GONE);

                // Both flags are checked separately, so an expired token with a failed delete
                // shows the expired-token dialog and then the failure dialog.
                if (tokenExpired) {
                    KTHelper.showAlertDialogWithoutTitleOneButton(getActivity(), R.string.subscription_expired_token, R.string.yes, (dialog, which) -> {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    });
                }

                if (isSuccess) {
                    // Confirming success goes back first and then logs out through the sign-in
                    // controller; both are skipped if the fragment no longer has an activity.
                    KTHelper.showAlertDialogWithoutTitleOneButton(getActivity(), R.string.delete_success_title, R.string.yes, (dialog, which) -> {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                            signInController.logout();
                        }
                    });
                } else {
                    // On failure the delete option is shown again so deletion can be retried.
                    ProfileFragment.this.deleteProfile.setVisibility(View.VISIBLE);
                    KTHelper.showAlertDialogWithoutTitleOneButton(getActivity(), R.string.delete_success_title_failed, R.string.yes, null);
                }
            }

            @Override
            public Context getContext() {
                return ProfileFragment.this.getContext();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void start() {
        // Shared by the subscription load and the deletion task as their busy state.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        deleteProfile.setVisibility(View.GONE);
    }

    @Override
    public void finish(SubscriptionsResponse subscriptionsResponse) {
        // The list is made visible before the null check; a null response only adds the no-data
        // text, otherwise setupListView decides the final visibility.
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (subscriptionsResponse == null) {
            noResult.setVisibility(View.VISIBLE);
        } else {
            setupListView(subscriptionsResponse.getSubscriptions());
        }
    }
}
