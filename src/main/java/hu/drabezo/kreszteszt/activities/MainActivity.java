/*
 * Hosts the app's main screen: a navigation drawer and action bar, a fragment container driven
 * through FrameHelper, and overlay views for sign-in, logout and category selection. Sign-in runs
 * from the Google sign-in intent to a Firebase credential, then to backend registration through
 * GoogleRegistrationAsyncTask, and then to a subscription listing before the user is routed on. At
 * creation it also connects the Play Billing client, loads product details and existing in-app
 * purchases into the SubscriptionContainer singleton, and later consumes purchases started through
 * startPurchase. Shared state across these callbacks is currentUser, selectedType (kept so a quiz
 * start can resume after sign-in), isPurchaseInProgress and selectedPurchase. Quizzes run in
 * QuizActivity, and its result comes back here to choose the next fragment.
 */
package hu.drabezo.kreszteszt.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.asynctasks.GoogleRegistrationAsyncTask;
import hu.drabezo.kreszteszt.asynctasks.subscription.ListSubscriptionsAsyncTask;
import hu.drabezo.kreszteszt.controller.ActionBarController;
import hu.drabezo.kreszteszt.controller.ActionBarHandler;
import hu.drabezo.kreszteszt.controller.ActionBarType;
import hu.drabezo.kreszteszt.controller.FragmentChanger;
import hu.drabezo.kreszteszt.controller.FrameHelper;
import hu.drabezo.kreszteszt.controller.GoogleLoginController;
import hu.drabezo.kreszteszt.controller.LoadingController;
import hu.drabezo.kreszteszt.controller.LogoutController;
import hu.drabezo.kreszteszt.controller.NavigationItemController;
import hu.drabezo.kreszteszt.controller.QuizTypeSelectListener;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.controller.subscription.ListSubscriptionsController;
import hu.drabezo.kreszteszt.controller.subscription.SubscriptionPurchaseHelper;
import hu.drabezo.kreszteszt.fragments.AwardsFragment;
import hu.drabezo.kreszteszt.fragments.BaseFragment;
import hu.drabezo.kreszteszt.fragments.HistoryFragment;
import hu.drabezo.kreszteszt.fragments.HomeFragment;
import hu.drabezo.kreszteszt.fragments.LeaderboardFragment;
import hu.drabezo.kreszteszt.fragments.PreTestFragment;
import hu.drabezo.kreszteszt.fragments.ProfileFragment;
import hu.drabezo.kreszteszt.fragments.WebFragment;
import hu.drabezo.kreszteszt.fragments.subscription.SubscriptionListFragment;
import hu.drabezo.kreszteszt.interfaces.GoogleSignInController;
import hu.drabezo.kreszteszt.interfaces.OnMenuItemClickedListener;
import hu.drabezo.kreszteszt.interfaces.SignInDialogController;
import hu.drabezo.kreszteszt.interfaces.SnackbarController;
import hu.drabezo.kreszteszt.interfaces.TestRunner;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.model.UserSession;
import hu.drabezo.kreszteszt.model.registration.RegistrationResponse;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionContainer;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionItem;
import hu.drabezo.kreszteszt.utils.AppContext;
import hu.drabezo.kreszteszt.utils.Constants;
import hu.drabezo.kreszteszt.utils.KTHelper;
import hu.drabezo.kreszteszt.utils.PushNotificationManager;
import hu.drabezo.kreszteszt.utils.QuestionContainer;
import hu.drabezo.kreszteszt.views.categoryselect.CategoryDialogGetter;
import hu.drabezo.kreszteszt.views.categoryselect.CategorySelectDialogView;
import hu.drabezo.kreszteszt.views.logout.LogoutDialogView;
import hu.drabezo.kreszteszt.views.signin.SignInDialogView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * One object implements all of these controller interfaces, so every callback they define ends up
 * in this activity's fields and fragment container.
 */
public class MainActivity extends AppCompatActivity
        implements OnMenuItemClickedListener, TestRunner, SnackbarController, NavigationItemController, QuizTypeSelectListener
        , ActionBarController, SignInDialogController, GoogleSignInController, SubscriptionPurchaseHelper, LoadingController, FragmentChanger, LogoutController, CategoryDialogGetter {

    /**
     * Extra keys read from the QuizActivity result data in onActivityResult under RC_BACK_TO_HOME;
     * EXTRA_LEADERBOARD_TYPE carries a serializable Question.TYPE.
     */
    public static final String EXTRA_BACK_TO_HOME = "backToHome";
    public static final String EXTRA_SHOW_LEADERBOARD = "showLeaderboards";
    public static final String EXTRA_LEADERBOARD_TYPE = "leaderboardType";
    /**
     * Request code passed when startTest launches QuizActivity, and matched in onActivityResult to
     * route after the quiz.
     */
    public static final int RC_BACK_TO_HOME = 9003;
    private static final String TAG = "MainActivity";
    /**
     * Both sign-in request codes lead to the same handling; RC_SIGN_IN_PROFILE alone makes the
     * flow end on ProfileFragment instead of resuming the quiz start.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_SIGN_IN_PROFILE = 9002;
    private ActionBarHandler actionBarHandler;
    private FrameHelper frameHelper;
    private FirebaseAuth mAuth;
    private FirebaseUser currentUser;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Set by signInOrStart before a possible sign-in and read again in registrationSuccess, so the
     * quiz type the user picked survives the whole sign-in round trip.
     */
    private Question.TYPE selectedType;
    private DrawerLayout drawerLayout;

    private RelativeLayout progressBar;
    private BillingClient billingClient;

    /**
     * Set in startPurchase before the billing UI opens, cleared on a failed launch, a cancel, an
     * error or a failed consume, and checked in onResume.
     */
    private boolean isPurchaseInProgress = false;
    /**
     * Last product passed to startPurchase; onResume reads its SKU while the in-progress flag is
     * set, and startPurchase assigns both together.
     */
    private SkuDetails selectedPurchase;
    private SignInDialogView signInDialogView;
    private LogoutDialogView logoutDialogView;
    private CategorySelectDialogView categorySelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the superclass restore throws, the activity restarts through SplashActivity; the
        // return skips all setup below, and because finish() is called inside onCreate the
        // platform goes straight to onDestroy without running onStart.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return ;
        }
        setContentView(R.layout.activity_main);
        // Firebase is initialised before logUser and the FirebaseAuth lookup below, both of which
        // use Firebase instances.
        FirebaseApp.initializeApp(this);
        logUser();
        // purchasesUpdatedListener is an instance field initialiser, so it already exists when the
        // builder receives it here.
        initInAppBilling();

        // requestIdToken makes the signed-in account carry an ID token, which onActivityResult
        // passes to firebaseAuthWithGoogle to build the Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();

        AppContext.setContext(this);
        QuestionContainer.getInstance(); // initialize question container

        signInDialogView = findViewById(R.id.signInDialogView);
        logoutDialogView = findViewById(R.id.logoutDialogView);
        categorySelect = findViewById(R.id.categorySelect);

        // changeDialogState ignores isShow and re-highlights the drawer item matching the top
        // fragment; for fragment types other than the three listed the highlight is left as it is.
        signInDialogView.setController(new SignInDialogController() {
            @Override
            public void changeDialogState(boolean isShow) {
                Fragment topFragment = frameHelper.getTopFragment();
                if (topFragment instanceof HomeFragment) {
                    actionBarHandler.changeMenuItemActive(Constants.MENU_POSITION_HOME);
                } else if (topFragment instanceof HistoryFragment) {
                    actionBarHandler.changeMenuItemActive(Constants.MENU_POSITION_PRE_TESTS);
                } else if (topFragment instanceof WebFragment) {
                    actionBarHandler.changeMenuItemActive(Constants.MENU_POSITION_GYIK);
                }
            }

            // Sign-in from this dialog uses the profile request code, so a successful sign-in ends
            // on ProfileFragment.
            @Override
            public void startSignIn() {
                signInDialogView.hide();
                startSignInWithProfile();
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The progress overlay starts hidden; showLoading and hideLoading toggle it during
        // registration and subscription loading.
        progressBar.setVisibility(View.GONE);

        drawerLayout = findViewById(R.id.drawer_layout);
        setActionBar();
        FrameLayout container = this.findViewById(R.id.container);
        frameHelper = new FrameHelper(this, container);
        // Runs after FrameHelper exists and before the first fragment is shown, so a stale session
        // is cleared before any fragment checks the login state.
        logoutToGetDisplayName();
        replaceFragment(new HomeFragment());

        PushNotificationManager.scheduleNotification(this);

        // The branch depends on Settings.System.canWrite; when it is false the storage permissions
        // are requested and history loading waits for onRequestPermissionsResult, otherwise
        // history loads at once.
        if (!Settings.System.canWrite(this)) {
            String[] PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            MainActivity.this.requestPermissions(PERMISSIONS, Constants.RC_READ_WRITE_EXTERNAL_STORAGE);
        } else {
            loadHistory();
        }
    }

    /**
     * A stored access token with no stored display name clears the whole session, so the next
     * sign-in goes through registration again and setUser writes a fresh name; both getters are
     * used without a null check.
     */
    private void logoutToGetDisplayName() {
        if (!SettingsSharedPreferences.getAccessToken(this).isEmpty()
                && SettingsSharedPreferences.getDisplayName(this).isEmpty()){

            logout();
        }
    }

    /**
     * The setup is a chain of callbacks: connect, and on OK query details for the six product ids;
     * on OK query existing in-app purchases, store them and flag the known ones as not consumed. A
     * failed setup does nothing further, and a disconnect is only logged, with no reconnect
     * attempt.
     */
    private void initInAppBilling() {
        billingClient = BillingClient
                .newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // These six ids are the same set that searchForRenewablePurchase matches
                    // against.
                    List<String> skuList = new ArrayList<>();
                    skuList.add("car.weekly.standard");
                    skuList.add("car.monthly.standard");
                    skuList.add("car.quarter.standard");
                    skuList.add("motor.weekly.standard");
                    skuList.add("motor.monthly.standard");
                    skuList.add("motor.quarter.standard");

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Starts empty so that a failed details query still publishes
                                    // an empty list to the container instead of leaving it unset.
                                    List<SkuDetails> purchaseItemList = new ArrayList<>();
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        purchaseItemList.addAll(skuDetailsList);

                                        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                                                new PurchasesResponseListener() {
                                                    @Override
                                                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                            // The full purchase list is stored first; only
                                                            // purchases of the known products are then passed on
                                                            // as non-consumed.
                                                            SubscriptionContainer.getInstance().setOldInAppPurchases(list);
                                                            searchForRenewablePurchase(list);
                                                        } else {
                                                            Log.e(TAG, "failed to get purchase history");
                                                        }
                                                    }
                                                });
                                    } else {
                                        Log.e(TAG, "failed to get skus");
                                    }
                                    // Runs in both branches and before the nested purchases query
                                    // answers, because that query is asynchronous.
                                    SubscriptionContainer.getInstance().setPurchaseItems(purchaseItemList);
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "billing service disconnected");
            }
        });
    }

    /**
     * Without a Firebase user or a stored token, the top fragment is asked to show its sign-in
     * dialog (only Home and History fragments do so). With both, a matching live subscription
     * opens PreTestFragment under "title", and no match opens the subscription list. After
     * sign-in, registrationSuccess calls this again with selectedType, which then passes the login
     * check.
     */
    private void signInOrStart(Question.TYPE type) {
        selectedType = type;
        String accessToken = SettingsSharedPreferences.getAccessToken(this);
        if ((currentUser == null) || (accessToken == null) || accessToken.isEmpty()) {
            // start login
            BaseFragment currentFragment = (BaseFragment) frameHelper.getTopFragment();
            if (currentFragment instanceof HomeFragment) {
                ((HomeFragment) currentFragment).showSignInDialog();
            } else if (currentFragment instanceof HistoryFragment) {
                ((HistoryFragment) currentFragment).showSignInDialog();
            }
        } else {
            if (userHasSubscription(type)) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("title", type);
                replaceFragment(new PreTestFragment(), bundle);
            } else {
                startSubscriptionListFragment(type);
            }
        }
    }

    /**
     * Each purchase containing any of the six known product ids is handed to the container, one
     * call per matching purchase; other purchases are skipped.
     */
    private void searchForRenewablePurchase(List<Purchase> purchaseList) {
        for (Purchase purchase: purchaseList) {
            List<String> purchaseSkuIds = purchase.getSkus();
            if (purchaseSkuIds.contains("motor.weekly.standard")
                    || purchaseSkuIds.contains("motor.monthly.standard")
                    || purchaseSkuIds.contains("motor.quarter.standard")
                    || purchaseSkuIds.contains("car.weekly.standard")
                    || purchaseSkuIds.contains("car.monthly.standard")
                    || purchaseSkuIds.contains("car.quarter.standard")) {
                SubscriptionContainer.getInstance().setNonConsumedPurchases(purchase);
            }
        }
    }

    /**
     * A null live list means false. Otherwise an item matches when its id contains the key as a
     * substring, so for MOTOR any id containing ".motor." returns true at the first such item.
     */
    private boolean userHasSubscription(Question.TYPE type) {
        List<SubscriptionItem> liveSubscriptions = SubscriptionContainer.getInstance().getUserLiveSubscriptions();
        if (liveSubscriptions != null) {
            String subscriptionKey = getSubscriptionKey(type);
            for (SubscriptionItem item : liveSubscriptions) {
                if (item.getId().contains(subscriptionKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only AUTO and MOTOR get a dotted key; any other type keeps the initial empty string.
     */
    private String getSubscriptionKey(Question.TYPE type) {
        String key = "";
        if (type == Question.TYPE.AUTO) {
            key = ".car.";
        } else if (type == Question.TYPE.MOTOR) {
            key = ".motor.";
        }
        return key;
    }

    /**
     * Differs from startSignIn only in the request code, which onActivityResult turns into the
     * redirectToProfile flag.
     */
    public void startSignInWithProfile() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN_PROFILE);
    }

    public void startSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Clears the login state in all four places it is kept: Firebase auth, the currentUser field,
     * the UserSession singleton and the stored preferences.
     */
    public void logout() {
        FirebaseAuth.getInstance().signOut();
        currentUser = null;
        UserSession.getInstance().clearUser();
        SettingsSharedPreferences.clearUser(this);
    }

    /**
     * After logging out, Web, History and Home screens take the onBackPressed path, which closes
     * an open drawer, finishes the activity when the top is Home, or otherwise pops; any other
     * screen is replaced by Home. The logout dialog is shown afterwards in every case.
     */
    public void logoutWithAlert() {
        logout();
        Fragment currentFragment = frameHelper.getTopFragment();
        if (currentFragment instanceof WebFragment
                || currentFragment instanceof HistoryFragment
                || currentFragment instanceof HomeFragment) {
            onBackPressed();
        } else {
            replaceFragment(new HomeFragment());
        }
        logoutDialogView.show();
    }

    private void setActionBar() {
        actionBarHandler = new ActionBarHandler(this, this);
    }

    @Override
    public void replaceFragment(BaseFragment fragment) {
        frameHelper.replaceFragment(fragment);
    }

    public void removeAndAddNewFragment(BaseFragment fragment, Bundle bundle) {
        frameHelper.removeAndAddNewFragment(fragment, bundle);
    }

    public void replaceFragment(BaseFragment fragment, Bundle bundle) {
        frameHelper.replaceFragment(fragment, bundle);
    }

    /**
     * An open drawer is closed first; Home on top, or a framework back stack of exactly one entry,
     * finishes the activity; anything else uses the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (actionBarHandler.isDrawerOpen()) {
            actionBarHandler.closeDrawer();
        } else if ((frameHelper.getTopFragment() instanceof HomeFragment) ||
                (getFragmentManager().getBackStackEntryCount() == 1)) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Profile, Leaderboard and Awards need a non-empty UserSession access token and show the
     * sign-in dialog otherwise. The two web entries pass their URL under "url", and ids not listed
     * are ignored.
     */
    @Override
    public void onNavigationItemSelected(int navItem) {
        switch (navItem) {
            case Constants.MENU_POSITION_HOME:
                replaceFragment(new HomeFragment());
                break;
            case Constants.MENU_POSITION_PROFILE:
                if (!UserSession.getInstance().getAccessToken().isEmpty()) {
                    replaceFragment(new ProfileFragment());
                } else {
                    signInDialogView.show();
                }
                break;
            case Constants.MENU_POSITION_PRE_TESTS:
                replaceFragment(new HistoryFragment());
                break;
            case Constants.MENU_POSITION_LEADERBOARD:
                if (!UserSession.getInstance().getAccessToken().isEmpty()) {
                    replaceFragment(new LeaderboardFragment());
                } else {
                    signInDialogView.show();
                }
                break;
            case Constants.MENU_POSITION_AWARDS:
                if (!UserSession.getInstance().getAccessToken().isEmpty()) {
                    replaceFragment(new AwardsFragment());
                } else {
                    signInDialogView.show();
                }
                break;
            case Constants.MENU_POSITION_GYIK:
                Bundle bundle = new Bundle();
                bundle.putString("url", WebFragment.GYIK_URL);
                replaceFragment(new WebFragment(), bundle);
                break;
            case Constants.MENU_POSITION_PRIVACY:
                // The bundle variable declared in the previous case is in scope for the whole
                // switch, so it is reassigned here.
                bundle = new Bundle();
                bundle.putString("url", WebFragment.PRIVACY_URL);
                replaceFragment(new WebFragment(), bundle);
                break;
            case Constants.MENU_POSITION_RATE:
                KTHelper.navigateToGoogleStore(this);
                break;
            case Constants.MENU_POSITION_LTP:
                openApp(R.string.package_ltp);
                break;
            case Constants.MENU_POSITION_VIKTORIA:
                openApp(R.string.package_viktoria);
                break;
            case Constants.MENU_POSITION_TRAFFIC:
                openApp(R.string.package_traffic);
                break;
            default:
                // do nothing
        }
    }

    /**
     * onResume also runs when the billing UI closes. While a purchase is marked in progress, a
     * SubscriptionListFragment on top is told the SKU id that KTHelper.getSkuID derives from the
     * selected product.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isPurchaseInProgress){
            isPurchaseInProgress = true;
            Fragment currentFragment = frameHelper.getTopFragment();
            if (currentFragment instanceof SubscriptionListFragment){
                ((SubscriptionListFragment) currentFragment).
                        purchaseSuccess(KTHelper.getSkuID(selectedPurchase.getSku()));
            }
        }
    }

    /**
     * IO and JSON errors are only printed, and the stored histories are left as they were.
     */
    private void loadHistory() {
        try {
            KTHelper.setHistories(KTHelper.getHistoryFromFile(this));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE as the first
        // entry of the requested array.
        if (requestCode == Constants.RC_READ_WRITE_EXTERNAL_STORAGE) {
            // Check the status of your requested permissions
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "READ_WRITE_EXTERNAL_STORAGE permission is granted");
                loadHistory();
            } else {
                Log.d(TAG, "READ_WRITE_EXTERNAL_STORAGE permission is denied");
            }
        }
    }
    /**
     * Runs on every start to resync the session. A Firebase user without a stored token is logged
     * out; otherwise the session is rebuilt from preferences with the Google provider uid (the
     * last matching provider wins, or "" when there is no user or no Google provider).
     */
    @Override
    protected void onStart() {
        super.onStart();
        currentUser = mAuth.getCurrentUser();
        String token = SettingsSharedPreferences.getAccessToken(this);

        if (token.equals("") && currentUser != null) {
           logout();
        } else {
            String googleId = "";

            if (currentUser != null) {
                for (int i = 0; i < currentUser.getProviderData().size(); i++) {
                    if (currentUser.getProviderData().get(i).getProviderId().equals(GoogleAuthProvider.PROVIDER_ID)) {
                        googleId = currentUser.getProviderData().get(i).getUid();
                    }
                }
            }

            // Also reached with an empty token and no Firebase user, which gives a session whose
            // access token is empty, and that is what the menu checks test.
            UserSession.getInstance().setUserFromSP(this, token, googleId);

        }
    }

    /**
     * The credential is built from the ID token alone. On success, registration runs on the thread
     * pool with the token, the Firebase display name and the device name, and the controller
     * carries redirectToProfile. The listener is activity-scoped, so the Tasks API drops it when
     * the activity stops.
     */
    private void firebaseAuthWithGoogle(String idToken, boolean redirectToProfile) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            currentUser = mAuth.getCurrentUser();
                            GoogleRegistrationAsyncTask registrationTask = new GoogleRegistrationAsyncTask(getRegistrationController(redirectToProfile), idToken, currentUser.getDisplayName(), KTHelper.getDeviceName());
                            registrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            KTHelper.showAlertDialogWithoutTitleOneButton(MainActivity.this, R.string.signing_failed, R.string.yes, null);
                        }
                    }
                });
    }

    /**
     * On registration success the Google uid is found, the user is saved to the session and
     * preferences, and subscriptions are listed. When listing finishes, an expired token shows an
     * alert and logs out, and otherwise the flow goes to ProfileFragment or resumes
     * signInOrStart(selectedType), which can now see the freshly loaded subscriptions.
     */
    private GoogleLoginController getRegistrationController(boolean redirectToProfile) {
        return new GoogleLoginController() {
            @Override
            public void showLoading() {
                MainActivity.this.showLoading();
            }

            @Override
            public void hideLoading() {
                MainActivity.this.hideLoading();
            }

            @Override
            public void registrationSuccess(RegistrationResponse response) {
                String accessToken = response.getAccessToken();
                String googleId = "";
                for (int i = 0; i < currentUser.getProviderData().size(); i++) {
                    if (currentUser.getProviderData().get(i).getProviderId().equals(GoogleAuthProvider.PROVIDER_ID)) {
                        googleId = currentUser.getProviderData().get(i).getUid();
                    }
                }

                UserSession.getInstance().setUser(response, accessToken, googleId);
                SettingsSharedPreferences.setUser(MainActivity.this, response, accessToken);
                ListSubscriptionsAsyncTask task = new ListSubscriptionsAsyncTask(new ListSubscriptionsController() {
                    @Override
                    public void finished(boolean expiredToken) {
                        hideLoading();
                        // Skips all UI work when the activity was destroyed while the listing ran
                        // in the background.
                        if (!isDestroyed()) {
                            if (expiredToken) {
                                KTHelper.showAlertDialogWithoutTitleOneButton(MainActivity.this, R.string.subscription_expired_token, R.string.yes, null);
                                logout();
                            } else {
                                if (redirectToProfile) {
                                    replaceFragment(new ProfileFragment());
                                } else {
                                    signInOrStart(selectedType);
                                }
                            }
                        }
                    }

                    @Override
                    public Context getContext() {
                        return MainActivity.this;
                    }
                });
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void registrationFailed() {
            }
        };
    }

    /**
     * The subscription list reads its type under "type", while PreTestFragment elsewhere receives
     * it under "title".
     */
    private void startSubscriptionListFragment(Question.TYPE type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        replaceFragment(new SubscriptionListFragment(), bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN || requestCode == RC_SIGN_IN_PROFILE) {
            // getResult throws ApiException when sign-in failed or was cancelled, and both cases
            // show the sign-in failure alert.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
                firebaseAuthWithGoogle(account.getIdToken(), requestCode == RC_SIGN_IN_PROFILE);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "Google sign in failed", e);
                KTHelper.showAlertDialogWithoutTitleOneButton(MainActivity.this, R.string.signing_failed, R.string.yes, null);
            }
        } else if (requestCode == RC_BACK_TO_HOME) {
            if (data != null && data.getExtras() != null) {
                boolean backToHome = data.getExtras().getBoolean(MainActivity.EXTRA_BACK_TO_HOME, false);
                boolean showLeaderboards = data.getExtras().getBoolean(MainActivity.EXTRA_SHOW_LEADERBOARD, false);
                if (backToHome) {
                    replaceFragment(new HomeFragment());
                } else if (showLeaderboards) {
                    Question.TYPE testType = (Question.TYPE) data.getExtras().getSerializable(MainActivity.EXTRA_LEADERBOARD_TYPE);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("leaderboardType", testType);
                    replaceFragment(new LeaderboardFragment(), bundle);
                }
            }
        }
    }

    /**
     * The extras "type", "isExam" and "category" go to QuizActivity, and RC_BACK_TO_HOME makes its
     * result route through onActivityResult.
     */
    @Override
    public void startTest(Question.TYPE type, boolean isExam, int myCategory) {
        Intent intent = new Intent(this, QuizActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("isExam", isExam);
        intent.putExtra("category", myCategory);
        startActivityForResult(intent, RC_BACK_TO_HOME);
    }

    private void logUser() {
        // The Crashlytics user id holds only device facts: the OS release, the manufacturer and
        // the model, joined by semicolons.
        FirebaseCrashlytics.getInstance().setUserId(Build.VERSION.RELEASE + ";" + Build.MANUFACTURER + ";" + Build.MODEL);
    }

    /**
     * Returns null unless the top fragment is a HomeFragment, and isExam below falls back to false
     * with a warning in that case.
     */
    private HomeFragment getHomeFragment() {
        BaseFragment fragment = (BaseFragment) frameHelper.getTopFragment();
        if (fragment instanceof HomeFragment) {
            return (HomeFragment) fragment;
        } else {
            return null;
        }
    }

    private boolean isExam() {
        HomeFragment homeFragment = getHomeFragment();
        if (homeFragment != null) {
            return homeFragment.isExam();
        } else {
            Log.w(TAG, "home fragment is null");
            return false;
        }
    }

    @Override
    public void showSnackbar(int messageId) {
        KTHelper.showSnackbar(drawerLayout, messageId);
    }

    /**
     * getLaunchIntentForPackage returns null for an app that is not installed, which makes
     * startActivity throw. The catch then opens the store page through a market URI, and when that
     * fails too a snackbar is shown.
     */
    private void openApp(int packageId) {
        String appPackage = getResources().getString(packageId);
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appPackage);
        try {
            startActivity(launchIntent);
        } catch (Exception ex) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
            } catch (Exception e) {
                e.printStackTrace();
                this.showSnackbar(R.string.no_application);
            }
        }
    }

    @Override
    public void changeActiveMenuItem(int menuItem) {
        actionBarHandler.changeMenuItemActive(menuItem);
    }

    @Override
    public void onQuizTypeSelected(Question.TYPE type) {
        // BIKE skips both the sign-in and the subscription checks and opens PreTestFragment
        // directly; every other type goes through signInOrStart.
        if (type != Question.TYPE.BIKE) {
            signInOrStart(type);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("title", type);
            replaceFragment(new PreTestFragment(), bundle);
        }
    }

    @Override
    public void changeElementsOnActionBar(ActionBarType type) {
        actionBarHandler.changeElementsOnActionBar(type);
    }

    @Override
    public void changeTitle(int titleId) {
        actionBarHandler.changeTitle(titleId);
    }

    @Override
    public void changeDialogState(boolean isShow) {
        frameHelper.getTopFragment();
    }

    /**
     * The flag and the selected product are set before launching so that the purchase listener and
     * onResume can see them. Only a failed launch is handled here; the purchase outcome arrives
     * later in purchasesUpdatedListener.
     */
    @Override
    public void startPurchase(SkuDetails selectedPurchase) {
        isPurchaseInProgress = true;
        this.selectedPurchase = selectedPurchase;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(selectedPurchase)
                .build();
        BillingResult responseCode = billingClient.launchBillingFlow(this, flowParams);
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            isPurchaseInProgress = false;
            KTHelper.showAlertDialogWithoutTitleOneButton(
                    this, R.string.purchase_failed, R.string.yes, null);
        }
    }

    /**
     * On OK, each purchase in PURCHASED state is consumed, and pending ones are skipped. The
     * in-progress flag stays set on OK so that onResume can report the purchase, and a cancel or
     * any other code clears it.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    handlePurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            isPurchaseInProgress = false;
        } else {
            isPurchaseInProgress = false;
            // Handle any other error codes.
        }
    };

    /**
     * Runs the same consumption with isRepeat true, so a success is reported to a
     * SubscriptionListFragment on top through againSuccess.
     */
    @Override
    public void consumeAgain(Purchase purchase) {
        handlePurchase(purchase, true);
    }

    void handlePurchase(Purchase purchase) {
        handlePurchase(purchase, false);
    }

    /**
     * Shared by all consume calls and reset at the start of each one. It becomes true only on a
     * repeat success, which then suppresses the error dialog from a consume callback that answers
     * after it.
     */
    private boolean isConsumeOkBefore = false;
    void handlePurchase(Purchase purchase, boolean isRepeat) {
        isConsumeOkBefore = false;
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // The consume result is posted to the UI thread because the branches below touch fragments
        // and show dialogs.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A first-time success does nothing here; the purchase is reported to the fragment
                // by onResume through the in-progress flag.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (isRepeat) {
                        isConsumeOkBefore = true;
                        Fragment fragment = frameHelper.getTopFragment();
                        if (fragment instanceof SubscriptionListFragment) {
                            ((SubscriptionListFragment) fragment).againSuccess(purchase);
                        }
                    }
                } else {
                    if (isConsumeOkBefore) {
                        return;
                    }
                    // A failed consume clears the flag and offers a retry that calls
                    // handlePurchase again with the same purchase and isRepeat value; the second
                    // button has no action.
                    isPurchaseInProgress = false;
                    KTHelper.showAlertDialogWithoutTitle(
                            MainActivity.this,
                            R.string.subscription_error_message, R.string.again, R.string.next_time,
                            (dialog, which) -> MainActivity.this.handlePurchase(purchase, isRepeat), null);
                }
            }
        });

        billingClient.consumeAsync(consumeParams, listener);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Uses removeAndAddNewFragment rather than replaceFragment to open PreTestFragment, with the
     * type under "title".
     */
    @Override
    public void subscriptionBuyAfter(String skuId, Question.TYPE type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("title", type);
        removeAndAddNewFragment(new PreTestFragment(), bundle);
    }

    @Override
    public CategorySelectDialogView getCategoryDialog() {
        return categorySelect;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early return in onCreate, where the billing client was never
        // built.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
