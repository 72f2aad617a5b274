/*
 * Purchase operations: start a purchase from SkuDetails, act after buying a SKU for a question
 * type, and consume a Purchase again.
 */
package hu.drabezo.kreszteszt.controller.subscription;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import hu.drabezo.kreszteszt.model.Question;

public interface SubscriptionPurchaseHelper {
    void startPurchase(SkuDetails skuDetails);
    void subscriptionBuyAfter(String sku, Question.TYPE type);
    void consumeAgain(Purchase purchase);
}
