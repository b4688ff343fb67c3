/*
 * Runs a remove-ads screen whose button connects to Google Play Billing and launches a purchase
 * for the SKU held in a string resource. The billing client is built once with this activity as
 * its listener, so every result arrives in onPurchasesUpdated. That method saves a flag in the
 * shared preferences and updates the status text and button. The flag is read at startup, and the
 * connection is closed on destroy.
 */
package bible.king.james.francaise.gratuit.refugeignor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import bible.king.james.francaise.gratuit.BaseActivity;
import bible.king.james.francaise.gratuit.R;

/**
 * The remove-ads purchase. Only a completed purchase of the product sets "isPurchased"; any other
 * answer from billing is shown as unpaid.
 */
public class JurereServion extends BaseActivity implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    private TextView statusText;
    private Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jurere_servion);

        statusText = findViewById(R.id.jurere_servion_status);
        buyButton = findViewById(R.id.jurere_servion_buy);

        if (analytics != null) {
            analytics.logScreen(this, "Remove ads");
        }

        // A flag saved by an earlier purchase disables the button before billing is set up, so a
        // returning buyer cannot start another flow.
        if (prefs.getBoolean("isPurchased", false)) {
            showPurchased();
        }

        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analytics != null) {
                    analytics.logEvent(context, "Remove ads", "Click", "Buy");
                }
                // The connection is opened again on each click, and the flow launches only when
                // setup reports back asynchronously.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        BillingFlowParams params = BillingFlowParams.newBuilder()
                                .setSku(getString(R.string.xvraimeZdmcs))
                                .build();
                        billingClient.launchBillingFlow(JurereServion.this, params);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow, a null list or a list without this SKU falls through to the
        // unpaid text; the first matching purchase ends the method.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (getString(R.string.xvraimeZdmcs).equals(purchase.getSku())) {
                    prefs.edit().putBoolean("isPurchased", true).apply();
                    showPurchased();
                    return;
                }
            }
        }
        statusText.setText(R.string.jurere_servion_unpaid);
    }

    /**
     * Both startup and a new purchase call this, so both end with the same text and a disabled
     * button.
     */
    private void showPurchased() {
        statusText.setText(R.string.jurere_servion_done);
        buyButton.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // This check covers onCreate failing before the client was built.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }
}
