/*
 * Loads the store details of a fixed list of fifteen in-app products once billing is connected.
 * For each product it publishes, as secured shared data for the engine, the formatted price and
 * whether that price needs the special font. run builds the query and hands this same object to
 * billing as the response listener, and onProductDetailsResponse does the rest when the answer
 * arrives. next therefore starts only after a successful answer, on a fresh thread, once the list
 * is stored in PurchaseManager.connectedTasks; after a failed answer next never runs.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import net.ixsabex.gs2d.GS2DJNI;

/**
 * Run once billing is connected: queries the game's products, publishes each formatted price and
 * its special-font flag to shared data, switches Play Pass mode from the first price (zero: Play
 * Pass), keeps the product list in PurchaseManager.connectedTasks, then starts next on its own
 * thread.
 */
public final class ConnectionTask implements Runnable, ProductDetailsResponseListener {
    /**
     * Follow-up work, started on its own thread only after a successful product query.
     */
    public final Runnable next;
    public final PurchaseManager manager;

    public ConnectionTask(PurchaseManager manager, Runnable next) {
        this.manager = manager;
        this.next = next;
    }

    @Override
    public final void run() {
        // Every id is queried with product type inapp, season_points_01 and premium_activation
        // included.
        String[] skus = {"chest_aa", "chest_bb", "chest_cc", "chest_dd", "chest_ee", "chest_ff", "chest_gg", "chest_hh",
                "chest_00", "offer_00", "offer_01", "offer_02", "offer_03", "season_points_01", "premium_activation"};
        List<QueryProductDetailsParams.Product> products = new ArrayList<>(skus.length);
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType("inapp").build());
        }
        // The query is asynchronous, and billing answers through onProductDetailsResponse on this
        // same object.
        manager.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), this);
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
        // Any code other than 0 (OK in the billing library) drops the answer: nothing is published
        // and next is not started.
        if (billingResult.getResponseCode() != 0) {
            return;
        }
        for (ProductDetails productDetails : result.getProductDetailsList()) {
            if (productDetails == null) {
                continue;
            }
            String currencyCode = "";
            String formattedPrice = "";
            // A one-time offer takes priority; for other products the labelled break keeps only
            // the first pricing phase of the first subscription offer that has one.
            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            } else if (productDetails.getSubscriptionOfferDetails() != null) {
                offers:
                for (ProductDetails.SubscriptionOfferDetails offer : productDetails.getSubscriptionOfferDetails()) {
                    for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                        currencyCode = phase.getPriceCurrencyCode();
                        formattedPrice = phase.getFormattedPrice();
                        break offers;
                    }
                }
            }
            // A price whose currency code is not in allowedCurrencies.items is flagged, and "true"
            // is published so the engine draws it with the special font.
            boolean useSpecialFont = !manager.allowedCurrencies.items.contains(currencyCode);
            String productId = productDetails.getProductId();
            FirebaseCrashlytics.getInstance().log("Formatted price: " + productId + " " + formattedPrice);
            GS2DJNI.setSecuredSharedData_safe("com.magicrampage.formattedPrice." + productId, formattedPrice);
            GS2DJNI.setSecuredSharedData_safe("com.magicrampage.formattedPriceShouldUseSpecialFont." + productId, Boolean.toString(useSpecialFont));
            Long priceMicros = PurchaseManager.getPriceMicros(productDetails);
            // The first price decides Play Pass mode.
            if (!PurchaseManager.purchasesEnabled) {
                // Setting the static flag means the later products in this answer skip this
                // branch, so only one PurchaseUpdateTask starts from this loop.
                PurchaseManager.purchasesEnabled = true;
                new Thread(new PurchaseUpdateTask(manager, priceMicros, 8, false)).start();
            }
        }
        // Stores the list exactly as billing returned it, including any null entries the loop
        // skipped.
        PurchaseManager.connectedTasks = result.getProductDetailsList();
        new Thread(next).start();
    }
}
