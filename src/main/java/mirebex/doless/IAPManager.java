/*
 * Tracks whether the full_access entitlement is owned and whether stored purchases have been
 * restored. The config lists two entitlement offers and the observer receives gdx-pay callbacks: a
 * finished install triggers a restore, and restored or new transactions pass through
 * checkTransaction, which sets the ownership flag. Purchases and restores go out through the
 * resolver, so setIAPResolver must be called before restorePurchases or requestPurchase.
 */
package mirebex.doless;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

public class IAPManager {
    public PurchaseManagerConfig purchaseManagerConfig;
    public PurchaseObserver purchaseObserver;
    private static IAPManager instance = null;
    private IAPPlatformResolver resolver;
    /**
     * WelcomeStage reads this flag to decide whether it can show the buy row yet.
     */
    private boolean hasRestoredPurchases = false;
    private boolean hasPurchasedFullAccess = false;

    IAPManager() {
        purchaseManagerConfig = new PurchaseManagerConfig();
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("full_access"));
        purchaseManagerConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("android.test.purchased"));
        purchaseObserver = new PurchaseObserver() {

            @Override
            public void handleRestore(Transaction[] transactions) {
                // The loop stops at the first transaction that grants full access and skips other
                // identifiers.
                for (int i = 0; i < transactions.length; i++) {
                    if (checkTransaction(transactions[i].getIdentifier())) {
                        break;
                    }
                }
                // This is set even when the array is empty, so a finished restore with nothing
                // owned differs from one still pending; after a restore error it stays false.
                hasRestoredPurchases = true;
            }

            @Override
            public void handleRestoreError(Throwable e) {
                Gdx.app.log("ERROR", "PurchaseObserver: gdx-pay: handleRestoreError!: " + e.getMessage());
            }

            @Override
            public void handleInstall() {
                Gdx.app.log("handleInstall: ", "gdx-pay: successfully..");
                // Restoring right after install brings back an earlier purchase without the user
                // buying again.
                restorePurchases();
            }

            @Override
            public void handleInstallError(Throwable e) {
                Gdx.app.log("ERROR", "PurchaseObserver: gdx-pay: handleInstallError!: " + e.getMessage());
            }

            @Override
            public void handlePurchaseCanceled() {
            }

            @Override
            public void handlePurchase(Transaction transaction) {
                checkTransaction(transaction.getIdentifier());
            }

            @Override
            public void handlePurchaseError(Throwable e) {
                if ("gdx-pay: There has been a Problem with your Internet connection. Please try again later".equals(e.getMessage())) {
                }
            }
        };
    }

    public static IAPManager getInstance() {
        if (instance == null)
            instance = new IAPManager();
        return instance;
    }

    public boolean hasPurchasedFullAccess() {
        return hasPurchasedFullAccess;
    }

    public boolean hasRestoredPurchases() {
        return hasRestoredPurchases;
    }

    public void setIAPResolver(IAPPlatformResolver r) {
        this.resolver = r;
    }

    public void restorePurchases() {
        resolver.requestPurchaseRestore();
    }

    public void requestPurchase() {
        resolver.requestPurchase("full_access");
    }

    protected boolean checkTransaction(String ID) {
        // Only full_access counts; any other identifier, android.test.purchased included, returns
        // false and leaves ownership unchanged.
        boolean handled = true;
        Gdx.app.log("MESSAGE", "gdx-pay: Somebody purchased something! " + ID);
        if (ID.equals("full_access"))
            hasPurchasedFullAccess = true;
        else
            handled = false;
        return handled;
    }

    public PurchaseManagerConfig getPurchaseManagerConfig() {
        return purchaseManagerConfig;
    }

    public PurchaseObserver getPurchaseObserver() {
        return purchaseObserver;
    }

}
