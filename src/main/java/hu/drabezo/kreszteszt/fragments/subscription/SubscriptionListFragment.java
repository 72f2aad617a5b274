/*
 * Offers subscription plans for the quiz type given in the EXTRA_TYPE argument and registers
 * bought or restored subscriptions on the server. initViews binds the weekly, monthly and
 * quarterly plans to prices from SubscriptionContainer's SkuDetails. It also shows the retry,
 * restore or consume-again row, depending on a saved ID, old purchases and pending purchases.
 * Every registration goes through startSubscriptionRegistration, which saves the ID as
 * non-registered and then runs CreateSubscriptionAsyncTask. The saved ID is cleared only in
 * subscriptionCreated; after that the subscription list is reloaded and the helper is told through
 * subscriptionBuyAfter. purchaseSuccess and againSuccess are the public ways into that path.
 */
package hu.drabezo.kreszteszt.fragments.subscription;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.asynctasks.subscription.CreateSubscriptionAsyncTask;
import hu.drabezo.kreszteszt.asynctasks.subscription.ListSubscriptionsAsyncTask;
import hu.drabezo.kreszteszt.controller.SettingsSharedPreferences;
import hu.drabezo.kreszteszt.controller.subscription.CreateSubscriptionController;
import hu.drabezo.kreszteszt.controller.subscription.ListSubscriptionsController;
import hu.drabezo.kreszteszt.controller.subscription.SubscriptionPurchaseHelper;
import hu.drabezo.kreszteszt.fragments.BaseFragment;
import hu.drabezo.kreszteszt.interfaces.GoogleSignInController;
import hu.drabezo.kreszteszt.model.Question;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionContainer;
import hu.drabezo.kreszteszt.model.subscription.SubscriptionItem;
import hu.drabezo.kreszteszt.utils.KTHelper;
import hu.drabezo.kreszteszt.views.banner.BannerView;
import hu.drabezo.kreszteszt.views.subscription.SubscriptionListItemView;

import java.util.List;

public class SubscriptionListFragment extends BaseFragment {

    /**
     * Argument key for the Question.TYPE that decides which plan SKUs, trial ID, restore ID and
     * legacy SKU are used.
     */
    public static final String EXTRA_TYPE = "type";

    private SubscriptionListItemView sliWeekly;
    private SubscriptionListItemView sliMonthly;
    private SubscriptionListItemView sliQuarter;

    /**
     * Hidden once the user has an expired trial of this type; initTrialCardView decides this.
     */
    private CardView trialCardView;

    /**
     * againLayout retries a saved non-registered ID, restoreLayout registers the endless
     * subscription for an old purchase, and consumeAgainLayout hands pending purchases to
     * consumeAgain.
     */
    private LinearLayout againLayout;
    private LinearLayout restoreLayout;
    private LinearLayout consumeAgainLayout;

    private BannerView banner;

    /**
     * Read from the arguments in initViews; every ID chosen afterwards depends on it.
     */
    private Question.TYPE questionType;
    private SubscriptionPurchaseHelper purchaseHelper;
    private GoogleSignInController signInController;

    @Override
    protected void findViews(View view) {
        sliWeekly = view.findViewById(R.id.sliWeek);
        sliMonthly = view.findViewById(R.id.sliMonth);
        sliQuarter = view.findViewById(R.id.sliQuarter);

        trialCardView = view.findViewById(R.id.trialCardView);

        againLayout = view.findViewById(R.id.againLayout);
        restoreLayout = view.findViewById(R.id.restoreLayout);
        consumeAgainLayout = view.findViewById(R.id.consumeAgainLayout);

        banner = view.findViewById(R.id.banner);
    }

    @Override
    protected void initViews() {
        // The host activity must implement both interfaces, or these casts throw
        // ClassCastException.
        purchaseHelper = (SubscriptionPurchaseHelper) getActivity();
        signInController = (GoogleSignInController) getActivity();

        // The fragment must have arguments; if it has none, getArguments() returns null and this
        // line throws.
        questionType = (Question.TYPE) getArguments().getSerializable(EXTRA_TYPE);

        // The three checks run in this order, and later ones override earlier ones. An old
        // purchase hides the retry row, and pending purchases hide both retry and restore. For
        // example, with a saved ID plus an old purchase, only restore and the banner show; adding
        // pending purchases leaves only consume-again plus the banner.
        if (SettingsSharedPreferences.getNonRegisteredSubscription(getActivity()).isEmpty()) {
            againLayout.setVisibility(View.GONE);
        } else {
            againLayout.setVisibility(View.VISIBLE);
            restoreLayout.setVisibility(View.GONE);
        }

        if (isUserHasOldPurchase()) {
            banner.setVisibility(View.VISIBLE);
            againLayout.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.GONE);
        }

        if (SubscriptionContainer.getInstance().getNonConsumedPurchases() != null) {
            againLayout.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.GONE);
            consumeAgainLayout.setVisibility(View.VISIBLE);
        } else {
            consumeAgainLayout.setVisibility(View.GONE);
        }

        // Restore registers the endless subscription ID that matches the type.
        restoreLayout.setOnClickListener(v -> {
            String type = "";

            if (questionType == Question.TYPE.AUTO) {
                type = "hu.drabezo.kreszteszt.car.endless.android";
            } else if (questionType == Question.TYPE.MOTOR) {
                type = "hu.drabezo.kreszteszt.motor.endless.android";
            }

            startSubscriptionRegistration(type);
        });

        // The container is read when the row is tapped, not when the views are set up.
        consumeAgainLayout.setOnClickListener(v -> purchaseHelper.consumeAgain(SubscriptionContainer.getInstance().getNonConsumedPurchases()));

        // The saved ID is read again when the row is tapped, because a registration that finished
        // in the meantime may have cleared it through subscriptionCreated.
        againLayout.setOnClickListener(v -> {
            String nonRegisteredSubscription = SettingsSharedPreferences.getNonRegisteredSubscription(getActivity());
            if (nonRegisteredSubscription.isEmpty()) {
                KTHelper.showAlertDialogWithoutTitleOneButton(getActivity(), R.string.non_reg_subs_empty, R.string.yes, null);
            } else {
                startSubscriptionRegistration(nonRegisteredSubscription);
            }
        });

        // For AUTO the template is car.{1}.standard, so the weekly plan matches the SKU
        // car.weekly.standard.
        String sku = getSku(questionType);

        SkuDetails weekSkuDetail = null;
        SkuDetails monthSkuDetail = null;
        SkuDetails quarterSkuDetail = null;

        // Each SKU fills at most one slot; if the same SKU appears twice, the later entry wins.
        for (SkuDetails skuDetails : SubscriptionContainer.getInstance().getPurchaseItems()) {
            if (sku.replace("{1}", "weekly").equals(skuDetails.getSku())) {
                weekSkuDetail = skuDetails;
            } else if (sku.replace("{1}", "monthly").equals(skuDetails.getSku())) {
                monthSkuDetail = skuDetails;
            } else if (sku.replace("{1}", "quarter").equals(skuDetails.getSku())) {
                quarterSkuDetail = skuDetails;
            }
        }

        // A plan with no matching SkuDetails shows the no-price string instead of the formatted
        // price from Google Play.
        sliWeekly.setPrice(weekSkuDetail == null ? getResources().getString(R.string.subscription_list_item_price_non) : weekSkuDetail.getPrice());
        sliMonthly.setPrice(monthSkuDetail == null ? getResources().getString(R.string.subscription_list_item_price_non) : monthSkuDetail.getPrice());
        sliQuarter.setPrice(quarterSkuDetail == null ? getResources().getString(R.string.subscription_list_item_price_non) : quarterSkuDetail.getPrice());

        sliWeekly.setOnClickListener(getGoogleSubscriptionOnClick(weekSkuDetail));
        sliMonthly.setOnClickListener(getGoogleSubscriptionOnClick(monthSkuDetail));
        sliQuarter.setOnClickListener(getGoogleSubscriptionOnClick(quarterSkuDetail));

        initTrialCardView();
    }

    /**
     * Registers the first SKU of the given purchase, mapped through KTHelper.getSkuID; a purchase
     * with no SKUs is ignored.
     */
    public void againSuccess(Purchase purchase) {
        List<String> skus = purchase.getSkus();
        if (skus.size() != 0) {
            startSubscriptionRegistration(KTHelper.getSkuID(skus.get(0)));
        }
    }

    /**
     * Looks for the type's legacy SKU among the old in-app purchases in SubscriptionContainer;
     * types other than AUTO and MOTOR return false, and so does a null or empty list.
     */
    private boolean isUserHasOldPurchase() {
        String sku = "";

        if (questionType == Question.TYPE.AUTO) {
            sku = "kreszteszt.auto";
        } else if (questionType == Question.TYPE.MOTOR) {
            sku = "kreszteszt.motor";
        }

        if (sku.isEmpty()) {
            return false;
        } else {
            List<Purchase> purchases = SubscriptionContainer.getInstance().getOldInAppPurchases();

            if (purchases != null && !purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    if (purchase.getSkus().contains(sku)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void initTrialCardView() {
        // The trial card stays visible and clickable unless an expired subscription's ID contains
        // this type's trial ID; a null or empty list leaves it shown.
        List<SubscriptionItem> expiredSubscriptions = SubscriptionContainer.getInstance().getUserExpiredSubscriptions();

        if (expiredSubscriptions != null && !expiredSubscriptions.isEmpty()) {
            for (SubscriptionItem item : expiredSubscriptions) {
                if (questionType == Question.TYPE.AUTO && item.getId().contains("hu.drabezo.kreszteszt.car.trial.android")) {
                    trialCardView.setVisibility(View.GONE);
                    return;
                } else if (questionType == Question.TYPE.MOTOR && item.getId().contains("hu.drabezo.kreszteszt.motor.trial.android")) {
                    trialCardView.setVisibility(View.GONE);
                    return;
                }
            }
        }

        trialCardView.setVisibility(View.VISIBLE);
        trialCardView.setOnClickListener(getTrialSubscriptionOnClick());
    }

    private View.OnClickListener getTrialSubscriptionOnClick() {
        return v -> {
            String subscriptionID = "hu.drabezo.kreszteszt.{1}.trial.android";

            // Every type other than AUTO gets "motor". For AUTO the ID becomes
            // "hu.drabezo.kreszteszt.car.trial.android".
            subscriptionID = subscriptionID.replace("{1}", questionType == Question.TYPE.AUTO ? "car" : "motor");

            startSubscriptionRegistration(subscriptionID);
        };
    }

    /**
     * purchaseSuccess
     * Meghívódik, ha sikeresen megvástároltuk a terméket
     * a Google Play-on
     */
    public void purchaseSuccess(String subscriptionID) {

        startSubscriptionRegistration(subscriptionID);
    }

    /**
     * startSubscriptionRegistration
     * Áremének regisztációja a szerveren
     */
    private void startSubscriptionRegistration(String subscriptionID) {

        // Saved before the server call so that a failed registration can be retried through
        // againLayout; only subscriptionCreated clears it.
        SettingsSharedPreferences.saveNonRegisteredSubscription(getActivity(), subscriptionID);

        // The controller captures this ID, so its retry and subscriptionBuyAfter use the same one.
        CreateSubscriptionController controller = getNewCreateSubscriptionController(subscriptionID);

        CreateSubscriptionAsyncTask task = new CreateSubscriptionAsyncTask(controller, subscriptionID);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * getNewCreateSubscriptionController
     * Vezérlő a termék regisztációjához
     */
    private CreateSubscriptionController getNewCreateSubscriptionController(String subscriptionID) {

        // Callbacks for CreateSubscriptionAsyncTask; they reach dialogs and preferences through
        // getActivity().
        return new CreateSubscriptionController() {

            @Override
            public void showLoading() {
                loadingController.showLoading();
            }

            @Override
            public void hideLoading() {
                loadingController.hideLoading();
            }

            @Override
            public void subscriptionCreated() {

                // Cleared first, so the retry row no longer finds this ID.
                SettingsSharedPreferences.clearNonRegisteredSubscription(getActivity());

                KTHelper.showAlertDialogWithoutTitleOneButton(getActivity(), R.string.subscription_activated, R.string.yes, (dialog, which) -> {

                    // Runs only after the user confirms the dialog. It reloads the subscription
                    // list, then either tells the helper or logs out if the token has expired.
                    ListSubscriptionsController controller = new ListSubscriptionsController() {

                        @Override
                        public void finished(boolean isExpired) {

                            loadingController.hideLoading();

                            if (isExpired) {
                                KTHelper.showAlertDialogWithoutTitleOneButton(getActivity(), R.string.subscription_expired_token, R.string.yes, null);
                                logout();
                            } else {
                                purchaseHelper.subscriptionBuyAfter(subscriptionID, questionType);
                            }
                        }

                        @Override
                        public Context getContext() {

                            return getActivity();
                        }
                    };
                    ListSubscriptionsAsyncTask task = new ListSubscriptionsAsyncTask(controller);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                });
            }

            @Override
            public void subscriptionDisabled() {

                KTHelper.showAlertDialogWithoutTitleOneButton(getActivity(), R.string.subscription_disabled, R.string.yes, null);
            }

            @Override
            public void subscriptionFailed() {

                // Shows the retry row. The dialog's again button repeats the registration with the
                // same ID, which saves it once more before the call.
                againLayout.setVisibility(View.VISIBLE);

                KTHelper.showAlertDialogWithoutTitle(getActivity(), R.string.subscription_error_message, R.string.again, R.string.next_time, (dialog, which) -> startSubscriptionRegistration(subscriptionID), null);
            }

            @Override
            public Context getContext() {
                return getActivity();
            }

            @Override
            public void logout() {

                // The dialog's button leaves the screen, but signInController.logout runs right
                // away without waiting for it.
                KTHelper.showAlertDialogWithoutTitleOneButton(getActivity(), R.string.subscription_expired_token, R.string.yes, (dialog, which) -> {
                    getActivity().onBackPressed();
                });

                signInController.logout();
            }

            @Override
            public void alreadyExists() {

                KTHelper.showAlertDialogWithoutTitleOneButton(getActivity(), R.string.subscription_already_exists, R.string.yes, null);
            }
        };
    }

    /**
     * A null SkuDetails, meaning a plan missing from the container, gives a listener that does
     * nothing.
     */
    private View.OnClickListener getGoogleSubscriptionOnClick(final SkuDetails skuDetails) {

        return v -> {

            if (skuDetails != null) {
                purchaseHelper.startPurchase(skuDetails);
            }
        };
    }

    /**
     * Returns a template whose {1} initViews replaces with weekly, monthly or quarter; for other
     * types the string stays empty.
     */
    private String getSku(Question.TYPE type) {
        String sku = "";

        if (type == Question.TYPE.AUTO) {
            sku = "car.{1}.standard";
        } else if (type == Question.TYPE.MOTOR) {
            sku = "motor.{1}.standard";
        }

        return sku;
    }

    @Override
    public String getFragmentTag() {

        return this.getClass().getCanonicalName();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_subscription_list;
    }
}
