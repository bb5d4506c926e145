package com.telvalia.lib.iap.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvalia.lib.iap.google.util.IabHelper;
import com.telvalia.lib.iap.google.util.IabResult;
import com.telvalia.lib.marketing.Market;
import com.telvalia.lib.utils.application.Globals;

import org.json.JSONException;

public class PlayIAP {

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
    private IabHelper mHelper;
    private String proSku;
    private SharedPreferences prefs;

    private String payLoad;

    public OnGoogleIAPListener onGoogleIAPListener;

    public PlayIAP(Context context) {
        this(context, Globals.getString(context, Globals.App.Google.MARKET_KEY));
    }

    public PlayIAP(Context context, String base64EncodedPublicKey) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        proSku = Globals.getString(context, Globals.App.Google.PRO_SKU);
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(Globals.getBoolean(context, Globals.App.DEBUG));
    }

    /**
     * 앱 내 결제 시스템 연결 시작
     */
    public void start() {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            /**
             * 앱 내 결제 시스템 연결 성공 여부를 반환
             * @param result 연결 결과
             */
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    if(onGoogleIAPListener != null) onGoogleIAPListener.onSetUpCompleted(false);
                } else {
                    if(onGoogleIAPListener != null) onGoogleIAPListener.onSetUpCompleted(true);
                }
            }
        });
    }

    /**
     * 앱 내 결제 시스템 연결 중단
     * SHOULD be called to fully disconnect the IabHelper object from the Android Market
     */
    public void destroy() {
        if(mHelper != null) mHelper.dispose();
    }

    /**
     * 구매 프로세스가 종료되었을 때 수행되는 콜백 메소드
     * @param requestCode 구매 요청시 사용한 요청 코드
     * @param resultCode 결과 코드
     * @param data Purchase data (intent)
     * @return IabHelper가 결과를 처리했는지 여부
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 구매 요청에 추가할 dev. payload를 설정
     * @param payLoad Dev. 페이로드 값
     */
    public void setPayLoad(String payLoad) {
        this.payLoad = payLoad;
    }

    /**
     * 구매 요청에 추가할 dev. payload를 반환
     * @return Dev. 페이로드 값
     */
    public String getPayLoad() {
        return payLoad;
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
     * 유저가 해당 상품을 구매했는지 Google 결제서버에서 실시간으로 알아오기
     * @param sku
     */
    public void isOwned(String sku) {
        synchInventory(SYNC_ISOWNED, new String[]{sku});
    }

    /**
     * Google Play 결제서버의 구매 상품 성분 가져오기
     * @param sku
     */
    public void getPurchase(String sku) {
        synchInventory(SYNC_GETPURCHASE, new String[]{sku});
    }

    /**
     * Google Play 결제서버의 구매 상품 성분 가져오기
     */
    public void getInventory() {
        synchInventory(SYNC_GETINVENTORY, null);
    }

    public void isProVersion() {
        // PRO 에디션으로 배포된 앱은 결제서버 조회 없이 PRO로 처리
        if(new Market(context).getAppEdition() == 14302) {
            if(onGoogleIAPListener != null) onGoogleIAPListener.isProVersion(true, true);
        }
        else {
            synchInventory(SYNC_ISPRO, new String[]{proSku});
        }
    }

    /**
     * 구매상품 소모
     * @param item 구매상품 Purchase 객체 (SKU 포함)
     */
    public void consumePurchase(final Purchase item) {
        try {
            com.telvalia.lib.iap.google.util.Purchase purchase = new com.telvalia.lib.iap.google.util.Purchase(item.getItemType(), item.getOriginalJson(), item.getSignature());
            mHelper.consumeAsync(
                    purchase,
                    new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(com.telvalia.lib.iap.google.util.Purchase purchase, IabResult result) {
                            if (result.isSuccess() && item.getSku().equals(purchase.getSku())) {
                                /* clear IS_PRO to get Ads */
                                if(item.getSku().equals(proSku)) {
                                    Globals.App.IS_PRO = -1;
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pro_edition", Globals.App.IS_PRO).apply();
                                }
                                if(onGoogleIAPListener != null) onGoogleIAPListener.onPurchaseConsumed(true, item.getSku());
                            } else {
                                if(onGoogleIAPListener != null) onGoogleIAPListener.onPurchaseConsumed(false, item.getSku());
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            if(onGoogleIAPListener != null) onGoogleIAPListener.onPurchaseConsumed(false, item.getSku());
        }
    }

    public void setOnGoogleIAPListener(OnGoogleIAPListener listener) {
        onGoogleIAPListener = listener;
    }

    /************************************************
     *
     * private methods
     *
     ***********************************************/

    private void startTransaction(String sku, final int requestCode, final int type) {
        IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener() {
            /**
             * 구매 페이지가 종료했을 때 닫힌 페이지와 관계없이 항상 호출되는 콜백 메소드
             */
            @Override
            public void onIabPurchaseFinished(IabResult result, com.telvalia.lib.iap.google.util.Purchase purchase) {
                if(result.isFailure()) {
                    if(result.getResponse() == -1005) {
                        if(onGoogleIAPListener != null) {
                            if (type == GOOGLE_IAP_PURCHASE_REQUEST) onGoogleIAPListener.onPurchaseCompleted(GOOGLE_IAP_TRANSACTION_CANCELLED, null);
                            else if (type == GOOGLE_IAP_SUBSCRIBE_REQUEST) onGoogleIAPListener.onSubscriptionCompleted(GOOGLE_IAP_TRANSACTION_CANCELLED, null);
                        }
                    }
                    else {
                        if(onGoogleIAPListener != null) {
                            if (type == GOOGLE_IAP_PURCHASE_REQUEST) onGoogleIAPListener.onPurchaseCompleted(GOOGLE_IAP_TRANSACTION_FAILURE, null);
                            else if (type == GOOGLE_IAP_SUBSCRIBE_REQUEST) onGoogleIAPListener.onSubscriptionCompleted(GOOGLE_IAP_TRANSACTION_FAILURE, null);
                        }
                    }
                    return;
                }
                else {
                    if (type == GOOGLE_IAP_PURCHASE_REQUEST) {
                        boolean isPro = purchase.getSku().equals(proSku) ? true : false;

                        /* clear IS_PRO to get Ads */
                        Globals.App.IS_PRO = isPro ? 1 : -1;
                        prefs.edit().putInt("pro_edition", Globals.App.IS_PRO).apply();

                        if(onGoogleIAPListener != null) {
                            onGoogleIAPListener.isProVersion(true, isPro);
                            onGoogleIAPListener.onPurchaseCompleted(GOOGLE_IAP_TRANSACTION_SUCCESS, new Purchase(purchase));
                        }
                    }
                    else if (type == GOOGLE_IAP_SUBSCRIBE_REQUEST) {
                        if(onGoogleIAPListener != null) onGoogleIAPListener.onSubscriptionCompleted(GOOGLE_IAP_TRANSACTION_SUCCESS, new Purchase(purchase));
                    }
                }
            }
        };
        switch (type) {
            case GOOGLE_IAP_PURCHASE_REQUEST:
                if(payLoad == null) mHelper.launchPurchaseFlow((Activity) context, sku, requestCode, listener);
                else mHelper.launchPurchaseFlow((Activity) context, sku, requestCode, listener, payLoad);
                break;
            case GOOGLE_IAP_SUBSCRIBE_REQUEST: {
                if(payLoad == null) mHelper.launchSubscriptionPurchaseFlow((Activity) context, sku, requestCode, listener);
                else mHelper.launchSubscriptionPurchaseFlow((Activity) context, sku, requestCode, listener,payLoad);
            }
                break;
        }
    }

    private void synchInventory(final int syncFunction, final String[] skus) {
        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, com.telvalia.lib.iap.google.util.Inventory inventory) {
                if(onGoogleIAPListener != null) {
                    boolean isSuccessful = result.isSuccess();
                    switch (syncFunction) {
                        case SYNC_ISPRO:
                            if(isSuccessful == false) onGoogleIAPListener.isProVersion(false, false);
                            else {
                                if(inventory.hasPurchase(skus[0])) {
                                    Globals.App.IS_PRO = 1;
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pro_edition", Globals.App.IS_PRO).apply();
                                }
                                onGoogleIAPListener.isProVersion(true, inventory.hasPurchase(skus[0]) ? true : false);
                            }
                            break;
                        case SYNC_ISOWNED:
                            onGoogleIAPListener.onIsOwned(isSuccessful, skus[0], isSuccessful ? inventory.hasPurchase(skus[0]) : false);
                            break;
                        case SYNC_GETINVENTORY:
                            onGoogleIAPListener.onGetInventory(isSuccessful, isSuccessful ? new Inventory(inventory) : null);
                            break;
                        case SYNC_GETPURCHASE:
                            onGoogleIAPListener.onGetPurchase(isSuccessful, isSuccessful ? new Purchase(inventory.getPurchase(skus[0])) : null);
                            break;
                    }
                }
            }
        });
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
        void onPurchaseCompleted(int transactionResult, Purchase purchase);
        void onSubscriptionCompleted(int transactionResult, Purchase purchase);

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
        void onGetPurchase(boolean isFinished, Purchase purchase);
    }

    public class Purchase {

        com.telvalia.lib.iap.google.util.Purchase p;

        public Purchase(com.telvalia.lib.iap.google.util.Purchase p) { this.p = p; }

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

    public class Inventory {

        com.telvalia.lib.iap.google.util.Inventory inv;

        public Inventory(com.telvalia.lib.iap.google.util.Inventory inv) {
            this.inv = inv;
        }

        public Purchase getPurchase(String sku) { return new Purchase(inv.getPurchase(sku)); }
        public boolean hasPurchase(String sku) { return inv.hasPurchase(sku); }
        public boolean hasDetails(String sku) { return inv.hasDetails(sku); }
        public void erasePurchase(String sku) { inv.erasePurchase(sku); }
    }
}
