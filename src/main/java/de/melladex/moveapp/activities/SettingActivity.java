/*
 * Shows and saves the settings screen: patient name and e-mail are loaded from a private
 * preferences file in onCreate and written back in onPause. Two switches turn movement and
 * medication reminders on or off through their handlers, with a notification-permission prompt on
 * newer Android versions. A billing client is built and connected in onCreate. Once setup reports
 * OK, it fetches the subscription's product details, which buyPurchase later needs to launch the
 * purchase flow, and it queries existing subscriptions. Purchase results arrive in
 * onPurchasesUpdated, which logs them or sets the stored subscription flag for the cancel and
 * already-owned outcomes.
 */
package de.melladex.moveapp.activities;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import de.melladex.moveapp.Application;
import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.MediNotiHandler;
import de.melladex.moveapp.MoveNotiHandler;
import de.melladex.moveapp.R;
import de.melladex.moveapp.Utility;
import de.melladex.moveapp.tasks.TaskDownloadVideos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen for user data, reminder switches and the one-year subscription; it registers itself as
 * the billing client's purchase listener, so results of the flow started in buyPurchase come back
 * through onPurchasesUpdated.
 */
public class SettingActivity extends BaseActionBarActivity implements PurchasesUpdatedListener {

    /**
     * Name of the private preferences file that holds the patient name under PATIENTENNAME and the
     * address under EMAIL; onCreate reads both keys and onPause writes them.
     */
    public static final String PREFS_NAME = "UserDataPrefsFile";

    EditText patientTV;
    EditText mailTV;
    SharedPreferences prefs;

    MoveNotiHandler notihandler;
    MediNotiHandler mediNotiHandler;

    /**
     * Product id that is queried as a subscription and matched against each returned
     * ProductDetails entry.
     */
    private final String productID = "moveapp_proversion";
    private String tag = "SettingsActivity";
    /**
     * Built in onCreate; queryProductDetails, queryPurchases and buyPurchase all go through it, so
     * they do their work only after its connection has reported OK.
     */
    private BillingClient billingClient;

    RelativeLayout purchaseLy;
    private boolean blindbool;
    private Switch mReminderSwitch;
    private Switch moveNotiSwitch;

    /**
     * Stays null until the product-details callback finds a matching entry; buyPurchase refuses to
     * start a purchase while it is null.
     */
    ProductDetails productDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);


        purchaseLy = findViewById(R.id.purchaseLy);
        TextView desc = findViewById(R.id.tv_subdesscription);
        Button button = findViewById(R.id.bt_buy);

        // Prints the stored subscription flag to standard output before the purchase area is set
        // up from the same flag.
        System.out.println("02072025: " + Utility.getSubscriptionIsValid(this));

        // A valid stored subscription hides the buy button and shows a bought message; otherwise
        // the feature list of the one-year version is shown and the button stays visible.
        if (Utility.getSubscriptionIsValid(this)) {
            button.setVisibility(View.GONE);
            desc.setText("Die Pro Version wurde bereits erworben.");
        } else {
            desc.setText("Schalten Sie die Pro Version für ein Jahr frei.\n" +
                    "Die Pro Version beinhaltet folgende Features:\n" +
                    "- Speichern von mehr als 10 Videoübungen\n" +
                    "- E-Mailversand von alten Videoübungen (vor 3 Tagen)\n" +
                    "- Anzeige und Auswertung von Bewegungsbögen die vor einer Woche erfasst wurden\n" +
                    "- E-Mailversand von alten Wochenübersichten (Vor einer Woche)");
        }

        patientTV = this.findViewById(R.id.et_patient);
        mailTV = this.findViewById(R.id.et_mail);

        // Both text fields fall back to empty strings when nothing has been saved yet.
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        patientTV.setText(prefs.getString("PATIENTENNAME", ""));

        mailTV.setText(prefs.getString("EMAIL", ""));


        notihandler = new MoveNotiHandler();
        moveNotiSwitch = this.findViewById(R.id.moveNotiSwitch);
        // Each switch starts from its handler's stored on/off flag, not from the system
        // notification setting.
        moveNotiSwitch.setChecked(notihandler.getuserMoveNotiIsOn(this));

        mediNotiHandler = new MediNotiHandler();
        mReminderSwitch = this.findViewById(R.id.reminderSwitch);
        mReminderSwitch.setChecked(mediNotiHandler.getuserMediNotiIsOn(this));


         DBData dbd = null;
        try {
            dbd = new DBData(this);
            // The unloadVideosLy row is hidden only when the count is exactly zero; if DBData
            // throws IOException, the catch block does nothing and the row keeps its layout
            // visibility.
            int amount = dbd.unloadVideoCount();
            if (amount == 0) {
                this.findViewById(R.id.unloadVideosLy).setVisibility(View.GONE);
            }

        } catch (IOException e) {
        }

        // Pending purchases are enabled for one-time products; passing this activity as listener
        // routes every purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .build()
                )
                .build();

        // A newly built client has not connected yet, so the connection is started on each
        // onCreate.
        if (!billingClient.isReady()) {
            Log.d("Main", "BillingClient: Start connection...");
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    int responseCode = billingResult.getResponseCode();
                    // Product details and purchases are fetched only after setup reports OK; with
                    // any other code productDetails stays null, and buyPurchase then shows its
                    // missing-details toast.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        queryProductDetails();
                        queryPurchases();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }
    }

    /**
     * Starts a new TaskDownloadVideos with this activity on each click.
     */
    public void downloadFilesClick(View view){
        new TaskDownloadVideos(SettingActivity.this).execute();
    }

    /**
     * Click handler for the movement switch; a Switch toggles itself before onClick fires, so
     * isChecked already gives the new state.
     */
    public void onMoveReminderClick(View view) {
        // From Android 13 (TIRAMISU) on, posting notifications needs a runtime permission, so the
        // new state is applied only while notifications are enabled; older versions apply it
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                boolean checked = ((Switch) view).isChecked();
                if (checked) {
                    // Aktiviere Bewegungs-Erinnerungen
                    Application.get().setPref("reminder", true);
                    // Both the shared reminder preference and the handler's own flag are written;
                    // onCreate restores the switch from the handler's flag.
                    notihandler.setMoveNotiIsOn(this, true);
                    notihandler.addNotisForMove(this);
                } else {
                    // Lösche Bewegungs-Erinnerungen
                    Application.get().setPref("reminder", false);
                    notihandler.setMoveNotiIsOn(this, false);
                    notihandler.cancelAllMoveNotis(this);
                }
            } else {
                // Benachrichtigungen sind deaktiviert
                // Setze den Switch zurück
                ((Switch) view).setChecked(!((Switch) view).isChecked());

                // Bittet den Nutzer um die Erlaubnis für Benachrichtigungen
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // The toggle was undone just above, so the switch again matches the unchanged
                    // stored state; the prompt uses request code 101 and appears only while the
                    // permission is not granted, and the switch change itself is not applied on
                    // this path.
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);
                }
            }
        } else {
            // Below Android 13, no runtime permission is needed, so the switch state is applied at
            // once with the same steps as the permitted branch.
            boolean checked = ((Switch) view).isChecked();
            if (checked) {
                // Aktiviere Bewegungs-Erinnerungen
                Application.get().setPref("reminder", true);
                notihandler.setMoveNotiIsOn(this, true);
                notihandler.addNotisForMove(this);
            } else {
                // Lösche Bewegungs-Erinnerungen
                Application.get().setPref("reminder", false);
                notihandler.setMoveNotiIsOn(this, false);
                notihandler.cancelAllMoveNotis(this);
            }
        }
    }

    /**
     * Same flow as onMoveReminderClick, but for medication reminders through mediNotiHandler; both
     * handlers write the same reminder preference key, so that key reflects whichever switch
     * changed last.
     */
    public void onReminderClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13+ with notifications off, the toggle is undone and the permission is
            // requested with code 101, as for the movement switch.
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                boolean checked = ((Switch) view).isChecked();
                if (checked) {
                    // Aktiviere Medikamenten Erinnerungen
                    Application.get().setPref("reminder", true);
                    mediNotiHandler.userMediNotiIsOn(this, true);
                    mediNotiHandler.addNotisForMed(this);
                } else {
                    // Lösche Medikamenten Erinnerungen
                    Application.get().setPref("reminder", false);
                    mediNotiHandler.userMediNotiIsOn(this, false);
                    mediNotiHandler.removeAllMedsNotis(this);
                }
            } else {
                // Benachrichtigungen sind deaktiviert
                // Setze den Switch zurück
                ((Switch) view).setChecked(!((Switch) view).isChecked());

                // Bittet den Nutzer um die Erlaubnis für Benachrichtigungen
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);
                }
            }
        } else {
            boolean checked = ((Switch) view).isChecked();
            if (checked) {
                // Aktiviere Medikamenten Erinnerungen
                Application.get().setPref("reminder", true);
                mediNotiHandler.userMediNotiIsOn(this, true);
                mediNotiHandler.addNotisForMed(this);
            } else {
                // Lösche Medikamenten Erinnerungen
                Application.get().setPref("reminder", false);
                mediNotiHandler.userMediNotiIsOn(this, false);
                mediNotiHandler.removeAllMedsNotis(this);
            }
        }
    }


    /**
     * Button handler that launches the purchase for the first subscription offer; productDetails
     * is filled asynchronously after billing setup, so a tap before that arrives shows a toast and
     * returns.
     */
    public void buyPurchase(View view) {
        if (productDetails == null) {
            Toast.makeText(this, "Produktdetails fehlen", Toast.LENGTH_SHORT).show();
            return;
        }

        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList =
                productDetails.getSubscriptionOfferDetails();

        // A subscription purchase needs an offer token, so without any offer there is nothing to
        // buy.
        if (subscriptionOfferDetailsList == null || subscriptionOfferDetailsList.isEmpty()) {
            Toast.makeText(this, "Keine gültigen Abo-Angebote verfügbar", Toast.LENGTH_SHORT).show();
            return;
        }

        // Nimm das erste Offer
        ProductDetails.SubscriptionOfferDetails offer = subscriptionOfferDetailsList.get(0);
        // The token selects the offer; with several offers only index 0 is used, the same offer
        // whose price queryProductDetails logs.
        String offerToken = offer.getOfferToken();

        // Baue die Produkt-Details-Parameter für den Kaufablauf
        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build();

        // Erstelle die Parameter für den Kaufablauf
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                        .build();

        // Starte den Kaufablauf
        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);

        // Only the launch result is logged here; the actual purchase outcome arrives later in
        // onPurchasesUpdated.
        Log.d(tag, "launchBillingFlow: BillingResponse " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
    }

    @Override
    public void onPause()
    {
        super.onPause();


        // Saving on each pause keeps edits when the user leaves the screen; commit writes
        // synchronously before onPause returns.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PATIENTENNAME", patientTV.getText().toString());
        editor.putString("EMAIL", mailTV.getText().toString());
        editor.commit();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Requests details for the single subscription product; the callback stores the matching entry
     * in productDetails and logs the price of the first pricing phase of the first offer.
     */
    public void queryProductDetails() {
        Log.d(tag, "queryProductDetails");

        // Erstelle die Produktliste
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productID)
                .setProductType(BillingClient.ProductType.SUBS)
                .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // Führe die Produktabfrage durch
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsResult) -> {
            // A null result is logged as an unexpected case and nothing is stored.
            if (billingResult == null) {
                Log.wtf(tag, "queryProductDetailsAsync: null BillingResult");
                return;
            }

            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // Erfolgreich, Produktdetails abfragen
                if (productDetailsResult != null && !productDetailsResult.getProductDetailsList().isEmpty()) {
                    // Each returned entry is checked by id, so other products are ignored; if
                    // several entries match, the last one stays in productDetails.
                    for (ProductDetails pd : productDetailsResult.getProductDetailsList()) {
                        if (pd.getProductId().equals(productID)) {
                            // Stored before the offer check, so details without offers still reach
                            // buyPurchase, which then reports that no valid offers exist.
                            this.productDetails = pd;
                            List<ProductDetails.SubscriptionOfferDetails> offers = pd.getSubscriptionOfferDetails();
                            if (offers != null && !offers.isEmpty()) {
                                // Nimm das erste verfügbare Abo-Angebot

                                ProductDetails.SubscriptionOfferDetails offer = offers.get(0);
                                ProductDetails.PricingPhases pricingPhases = offer.getPricingPhases();
                                // get(0) below expects the first offer to have at least one
                                // pricing phase.
                                List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();

                                // Preis der ersten Preisstufe
                                ProductDetails.PricingPhase pricePhase = pricingPhaseList.get(0);
                                // The price string comes already formatted for display by the
                                // billing library and is only logged, not shown on screen.
                                String formattedPrice = pricePhase.getFormattedPrice();
                                Log.i(tag, "Abo-Preis: " + formattedPrice);
                            }
                        }
                    }
                } else {
                    Log.w(tag, "queryProductDetailsAsync: Keine Produkte gefunden.");
                }
            } else {
                Log.e(tag, "queryProductDetailsAsync Fehler: " + responseCode + " - " + debugMessage);
            }
        });
    }

    /**
     * Looks up the user's current subscription purchases; every outcome, including failure, is
     * passed to processPurchases, so the result only reaches the logs and the stored subscription
     * flag is not changed here.
     */
    public void queryPurchases() {
        // Runs right after setup reports OK, so the check normally passes; a call made before the
        // connection is ready returns without querying.
        if (!billingClient.isReady()) {
            Log.e(tag, "queryPurchases: BillingClient is not ready");
            return;
        }

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchases != null && !purchases.isEmpty()) {
                    processPurchases(purchases);
                } else {
                    Log.i(tag, "queryPurchases: empty or null purchase list");
                    // Empty and failed queries are both passed on as null, so processPurchases
                    // cannot tell the two cases apart.
                    processPurchases(null);
                }
            } else {
                Log.e(tag, "queryPurchases failed with response: " + billingResult.getResponseCode());
                processPurchases(null);
            }
        });
    }

    // Hilfsmethode zum Verarbeiten von Käufen
    private void processPurchases(@Nullable List<Purchase> purchasesList) {
        // null stands for no usable purchase list; both branches continue to the change check.
        if (purchasesList != null) {
            Log.d(tag, "processPurchases: " + purchasesList.size() + " purchase(s)");
        } else {
            Log.d(tag, "processPurchases: with no purchases");
        }

        // Returns early only when the list is reported as unchanged; otherwise execution goes on
        // to the acknowledgement log.
        if (isUnchangedPurchaseList(purchasesList)) {
            Log.d(tag, "processPurchases: Purchase list has not changed");
            return;
        }

        // Loggt den Bestätigungsstatus der Käufe
        if (purchasesList != null) {
            // Skipped for null, since there are no purchases to count.
            logAcknowledgementStatus(purchasesList);
        }
    }

    // Hilfsfunktion, um den Status der Bestätigungen zu loggen
    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        // Counts acknowledged and unacknowledged purchases; for example, one acknowledged and two
        // pending purchases log acknowledged=1 unacknowledged=2.
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        Log.d(tag, "logAcknowledgementStatus: acknowledged=" + ack_yes + " unacknowledged=" + ack_no);
    }

    // onPurchasesUpdated, um auf Käufe zu reagieren
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Utility instance, used only to write the subscription flag in the cancel and
        // already-owned cases.
        Utility util = new Utility();

        System.out.println( "******************* onPurchasesUpdated");

        // @NonNull is only an annotation, so a null result is still checked before any use.
        if (billingResult == null) {
            Log.wtf(tag, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(tag, "onPurchasesUpdated: " + responseCode + " " + debugMessage);

        // Only cancel and already-owned change the stored subscription flag; OK results go to
        // processPurchases for logging, developer errors are logged, and all other codes are
        // ignored.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // Erfolgreich, Käufe verarbeiten
                if (list == null) {
                    Log.d(tag, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(list);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // Nutzer hat Kauf abgebrochen
                Log.i(tag, "onPurchasesUpdated: User canceled the purchase");
                // A cancelled purchase flow stores the subscription as not valid, which keeps the
                // buy button visible on the next onCreate.
                util.setValidSubScription(this, false);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                // Konfigurationsfehler, Log und Überprüfung erforderlich
                Log.e(tag, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Nutzer besitzt bereits dieses Produkt, Status wiederherstellen
                util.setValidSubScription(this, true);
                // Already owned stores the flag as valid, so onCreate hides the buy button on the
                // next start.
                Log.i(tag, "onPurchasesUpdated: The user already owns this item");
                break;
            default:
                break;
        }
    }

    // Hilfsmethode für den Vergleich der Kaufliste
    private boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        // Immer false, weil keine Vergleichslogik implementiert ist
        return false;
    }
}
