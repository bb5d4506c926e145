package com.telvalia.lib.iap.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.telvalia.lib.utils.application.Globals;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 구글 결제 (Google Play Billing Library)
 */

public class PlayIAPv3 {
    public static final String TAG = "PlayIAPv3";

    public static final int GOOGLE_IAP_PURCHASE_REQUEST = 1101;
    public static final int GOOGLE_IAP_SUBSCRIBE_REQUEST = 1102;

    public static final int GOOGLE_IAP_TRANSACTION_FAILURE = 3000;
    public static final int GOOGLE_IAP_TRANSACTION_SUCCESS = 3001;
    public static final int GOOGLE_IAP_TRANSACTION_CANCELLED = 3002;

    private static final int SYNC_ISPRO = 2000;
    private static final int SYNC_ISOWNED = 2001;
    private static final int SYNC_GETINVENTORY = 2002;
    private static final int SYNC_GETPURCHASE = 2003;

    private Context context;
    private Activity activity;
    private BillingClient billingClient;
    private String proSku;

    private String payLoad;
    private int transactionType;

    public OnGoogleIAPListener onGoogleIAPListener;

    public PlayIAPv3(Context context) { this(context, Globals.getString(context, Globals.App.Google.MARKET_KEY)); }
    public PlayIAPv3(Context context, String base64EncodedPublicKey) {
        this.context = context;
        this.activity = (Activity)context;

        this.billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        int responseCode = billingResult.getResponseCode();

                        switch (responseCode) {
                            case BillingClient.BillingResponseCode.OK:
                                for (Purchase purchase : purchases) {
                                    report(GOOGLE_IAP_TRANSACTION_SUCCESS, purchase);
                                }
                                break;
                            case BillingClient.BillingResponseCode.USER_CANCELED:
                                debugLog("Error: User cancelled");
                                report(GOOGLE_IAP_TRANSACTION_CANCELLED, null);
                                break;
                            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                debugLog("Error: Item already owned");
                                report(GOOGLE_IAP_TRANSACTION_FAILURE, null);
                                break;
                            default:
                                debugLog("Error: " + billingResult.getDebugMessage());
                                report(GOOGLE_IAP_TRANSACTION_FAILURE, null);
                        }
                    }
                })
                .build();
    }

    /**
     * 앱 내 결제 시스템 연결 시작
     */
    public void start() {
        if(!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {

                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    boolean isFinished = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? true : false;
                    if(onGoogleIAPListener != null) onGoogleIAPListener.onSetUpCompleted(isFinished);
                }
            });
        }
    }

    /**
     * 앱 내 결제 시스템 연결 중단
     */
    public void destroy() {
        if(billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            billingClient.endConnection();
        }
        billingClient = null;
    }

    /**
     * 구매 프로세스가 종료되었을 때 수행되는 콜백 메소드
     * @param requestCode 구매 요청시 사용한 요청 코드
     * @param resultCode 결과 코드
     * @param data Purchase data (intent)
     * @return 항상 true
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    /**
     * PRO 구매페이지 시작
     */
    public void startProPurchase() {
        if(proSku != null) startTransaction(proSku, GOOGLE_IAP_PURCHASE_REQUEST, GOOGLE_IAP_PURCHASE_REQUEST);
    }

    /**
     * 구매페이지 시작
     * @param sku 상품 ID
     */
    public void startPurchase(String sku) {
        startTransaction(sku, GOOGLE_IAP_PURCHASE_REQUEST, GOOGLE_IAP_PURCHASE_REQUEST);
    }

    /**
     * 구독페이지 시작
     * @param sku
     */
    public void startSubscription(String sku) {
        startTransaction(sku, GOOGLE_IAP_SUBSCRIBE_REQUEST, GOOGLE_IAP_PURCHASE_REQUEST);
    }

    /**
     * 구매상품 소모
     * @param item 구매상품 Purchase1 객체 (SKU 포함)
     */
    @Deprecated
    public void consumePurchase(final Purchase1 item) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(item.getToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (onGoogleIAPListener != null) onGoogleIAPListener.onPurchaseConsumed(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK, item.getSku());
                    }
                });
    }

    public void setOnGoogleIAPListener(OnGoogleIAPListener listener) { onGoogleIAPListener = listener; }

    /************************************************
     *
     * private methods
     *
     ***********************************************/

    /**
     * 구매 결과를 거래 유형에 따라 onPurchaseCompleted 또는 onSubscriptionCompleted 로 전달
     */
    private void report(int transactionResult, Purchase purchase) {
        if (onGoogleIAPListener == null) return;
        Purchase1 purchase1 = null;
        try {
            if (purchase != null) purchase1 = new Purchase1(new com.telvalia.lib.iap.google.util.Purchase(
                    transactionType == GOOGLE_IAP_SUBSCRIBE_REQUEST ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP,
                    purchase.getOriginalJson(), purchase.getSignature()));
        } catch (JSONException e) {
            debugLog("Error: " + e.getMessage());
            transactionResult = GOOGLE_IAP_TRANSACTION_FAILURE;
        }
        if (transactionType == GOOGLE_IAP_SUBSCRIBE_REQUEST) onGoogleIAPListener.onSubscriptionCompleted(transactionResult, purchase1);
        else onGoogleIAPListener.onPurchaseCompleted(transactionResult, purchase1);
    }

    private void startTransaction(String sku, final int requestCode, final int type) {
        transactionType = requestCode;
        List<String> itemSkuList = new ArrayList<>();
        itemSkuList.add(sku);

        billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(itemSkuList).setType(BillingClient.SkuType.INAPP).build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if(skuDetailsList != null && skuDetailsList.size() > 0) {
                                // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .build();
                                billingClient.launchBillingFlow(activity, flowParams);
                            }
                            else debugLog("Error: Purchase Item not Found");
                        } else debugLog("Error: " + billingResult.getDebugMessage());
                    }
                });
    }

    public class Inventory {

        com.telvalia.lib.iap.google.util.Inventory inv;

        public Inventory(com.telvalia.lib.iap.google.util.Inventory inv) {
            this.inv = inv;
        }

        public Purchase1 getPurchase(String sku) { return new Purchase1(inv.getPurchase(sku)); }
        public boolean hasPurchase(String sku) { return inv.hasPurchase(sku); }
        public boolean hasDetails(String sku) { return inv.hasDetails(sku); }
        public void erasePurchase(String sku) { inv.erasePurchase(sku); }
    }

    public class Purchase1 {

        com.telvalia.lib.iap.google.util.Purchase p;

        public Purchase1(com.telvalia.lib.iap.google.util.Purchase p) { this.p = p; }

        /**
         * 상품유형
         */
        public String getItemType() { return p.getItemType(); }

        /**
         * 거래 ID
         */
        public String getOrderId() { return p.getOrderId(); }
        public String getPackageName() { return p.getPackageName(); }

        /**
         * 상품 ID
         */
        public String getSku() { return p.getSku(); }

        /**
         *
         * @return 상품 구매 시간
         *      밀리초 단위 (System.currentTimeMillis)
         */
        public long getPurchaseTime() { return p.getPurchaseTime(); }
        public int getPurchaseState() { return p.getPurchaseState(); }

        /**
         * request 시 제출된 개발자 payload 값
         */
        public String getDeveloperPayload() { return p.getDeveloperPayload(); }

        /**
         * Google 결제 거래 토큰
         */
        public String getToken() { return p.getToken(); }

        /**
         * JSON 형식의 구매 정보
         */
        public String getOriginalJson() { return p.getOriginalJson(); }

        /**
         * JSON 형식의 구매 상품 서명
         */
        public String getSignature() { return p.getSignature(); }

        @Override
        public String toString() {
            return "PurchaseInfo(type:" + getItemType() + "):" + getOriginalJson();
        }
    }

    private void debugLog(String s) {
        if(Globals.getBoolean(context, Globals.App.DEBUG)) System.out.println("[" + TAG + "]" + s);
    }

    public interface OnGoogleIAPListener {
            /**
         * PlayIAP을 사용하기 위한 환경을 설정하면 호출되는 메소드
         * @param isFinished true : IAP 환경 설정 성공, false : IAP 환경 설정 실패
         */
        void onSetUpCompleted(boolean isFinished);

        /**
         * PRO 버전 여부를 반환하는 콜백 메소드
         * @param isFinished 조회 성공 여부
         * @param isOwned PRO 상품 보유 여부
         */
        void isProVersion(boolean isFinished, boolean isOwned);

        /**
         * 인앱 구매 페이지를 종료했을 때 구매 정보를 반환해주는 콜백 메소드
         * @param transactionResult 구매 결과에 따른 코드
         *   구매 성공 : GOOGLE_IAP_TRANSACTION_SUCCESS
         *   구매 취소 : GOOGLE_IAP_TRANSACTION_CANCELLED
         *   구매 실패 : GOOGLE_IAP_TRANSACTION_FAILURE
         * @param purchase 구매 상품 정보
         */
        void onPurchaseCompleted(int transactionResult, Purchase1 purchase);
        void onSubscriptionCompleted(int transactionResult, Purchase1 purchase);

        /**
         * 인앱 구매 후 consumePurchase 콜 백함수
         * @param isConsuming true : 구매상품 소비 성공, false 구매상품 소비 실패
         * @param sku
         */
        void onPurchaseConsumed(boolean isConsuming, String sku);

        /**
         * 인앱 구매시 시용자가 해당 상품을 구매했는지 확인할 수 있는 콜백 메소드
         * @param isFinished 해당 상품을 구매했는 알아오는데 성공했는지 실패했는지를 반환
         * @param sku 해당 상품
         * @param isOwned true : 해당 상품을 구매, false : 해당 상품이 구매되지 않음
         */
        void onIsOwned(boolean isFinished, String sku, boolean isOwned);

        /**
         * Google Play 결제서버의 인벤토리를 반환하는 콜백 메소드
         * @param isFinished 결제 서버에서 인벤토리를 성공적으로 가져왔는 지를 반환
         * @param inventory 인벤토리 정보
         */
        void onGetInventory(boolean isFinished, Inventory inventory);

        /**
         * Google Play 결제서버에서 구매한 상품 정보를 반환하는 콜백 메소드
         * @param isFinished 결제 서버에서 구매 정보를 성공적으로 가져왔는지를 반환
         * @param purchase 구매 상품 정보
         */
        void onGetPurchase(boolean isFinished, Purchase1 purchase);
    }
}
