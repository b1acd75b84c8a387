/*
 * Connects IAPManager to a PurchaseManager store. installStore registers IAPManager's observer and
 * configuration with the store, and purchase and restore requests are forwarded unchanged. Results
 * come back only through that observer, never as return values.
 */
package mirebex.doless;

import com.badlogic.gdx.pay.PurchaseManager;

public class IAPPlatformResolver {
    private final PurchaseManager purchaseManager;

    IAPPlatformResolver(PurchaseManager purchaseManager) {
        this.purchaseManager = purchaseManager;
    }

    public void installStore() {
        // Passing true asks the store to fetch item information while installing; any answer goes
        // straight to IAPManager's observer.
        purchaseManager.install(IAPManager.getInstance().getPurchaseObserver(),
                IAPManager.getInstance().getPurchaseManagerConfig(), true);
    }

    public void requestPurchase(String identifier) {
        purchaseManager.purchase(identifier);
    }

    public void requestPurchaseRestore() {
        purchaseManager.purchaseRestore();
    }
}
