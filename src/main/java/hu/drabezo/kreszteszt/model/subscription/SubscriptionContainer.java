/*
 * Keeps billing state in one lazily created shared object returned by getInstance: a SkuDetails
 * list, the user's live and expired subscription lists, older in-app purchases and one unconsumed
 * purchase. The live and expired lists sit in one map under two fixed keys. setUserSubscriptions
 * replaces both together, while updateUserLiveSubscriptions touches only the live key.
 */
package hu.drabezo.kreszteszt.model.subscription;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionContainer {
    private static final String KEY_LIVE_SUBS = "subs";
    private static final String KEY_DEAD_SUBS = "exp_subs";
    private static SubscriptionContainer instance;
    private List<SkuDetails> googleSubscriptionItems;
    private Map<String, List<SubscriptionItem>> userSubscriptions;
    /**
     * Holds a single Purchase and stays null until setNonConsumedPurchases is called.
     */
    private Purchase nonConsumedPurchases = null;
    private List<Purchase> oldInAppPurchases;

    private SubscriptionContainer() {
        googleSubscriptionItems = new ArrayList<>();
        userSubscriptions = new LinkedHashMap<>();
    }

    public static SubscriptionContainer getInstance() {
        if (instance == null) {
            instance = new SubscriptionContainer();
        }
        return instance;
    }

    public List<SkuDetails> getPurchaseItems() {
        return googleSubscriptionItems;
    }

    public void setPurchaseItems(List<SkuDetails> items) {
        googleSubscriptionItems = items;
    }

    public void setUserSubscriptions(List<SubscriptionItem> userSubscriptions, List<SubscriptionItem> userExpiredSubscriptions) {
        // Swaps in a new HashMap, so everything stored earlier is dropped. Both keys then map to
        // the given lists, including null ones.
        this.userSubscriptions = new HashMap<>();
        this.userSubscriptions.put(KEY_LIVE_SUBS, userSubscriptions);
        this.userSubscriptions.put(KEY_DEAD_SUBS, userExpiredSubscriptions);
    }

    public void updateUserLiveSubscriptions(List<SubscriptionItem> userLiveSubs) {
        // With a null argument, the map is first replaced by an empty one, which also discards the
        // expired list. The live key then maps to null.
        if (userLiveSubs == null)
            userSubscriptions = new LinkedHashMap<>();
        userSubscriptions.put(KEY_LIVE_SUBS, userLiveSubs);
    }

    public List<SubscriptionItem> getUserLiveSubscriptions() {
        // The empty fallback is a new list on each call, so items added to it are not kept. A key
        // stored with a null value still returns null here.
        if (userSubscriptions != null && userSubscriptions.containsKey(KEY_LIVE_SUBS))
            return userSubscriptions.get(KEY_LIVE_SUBS);
        else
            return new ArrayList<>();
    }

    public List<SubscriptionItem> getUserExpiredSubscriptions() {
        if (userSubscriptions != null && userSubscriptions.containsKey(KEY_DEAD_SUBS))
            return userSubscriptions.get(KEY_DEAD_SUBS);
        else
            return new ArrayList<>();
    }

    public List<Purchase> getOldInAppPurchases() {
        return oldInAppPurchases;
    }

    public void setOldInAppPurchases(List<Purchase> purchases) {
        oldInAppPurchases = purchases;
    }

    public void setNonConsumedPurchases(Purchase purchase) {
        nonConsumedPurchases = purchase;
    }

    public Purchase getNonConsumedPurchases() {
        return nonConsumedPurchases;
    }
}
