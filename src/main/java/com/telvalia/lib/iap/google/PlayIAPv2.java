package com.telvalia.lib.iap.google;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class PlayIAPv2 {
    public static final int GOOGLE_IAP_PURCHASE_REQUEST = 1101;
    public static final int GOOGLE_IAP_SUBSCRIBE_REQUEST = 1102;

    public static final int GOOGLE_IAP_SETUP_SUCCESS = 1;
    public static final int GOOGLE_IAP_SETUP_FAILURE = 0;

    public static final int GOOGLE_IAP_PURCHASE_SUCCESS = 1;
    public static final int GOOGLE_IAP_PURCHASE_FAILURE = 0;
    public static final int GOOGLE_IAP_PURCHASE_CANCELLED = 2;

    public static final int GOOGLE_IAP_SUBSCRIPTION_SUCCESS = 1;
    public static final int GOOGLE_IAP_SUBSCRIPTION_FAILURE = 0;
    public static final int GOOGLE_IAP_SUBSCRIPTION_CANCELLED = 2;

    public static final int GOOGLE_IAP_INVENTORY_SUCCESS = 1;
    public static final int GOOGLE_IAP_INVENTORY_FAILURE = 0;

    public static final int GOOGLE_IAP_CONSUMED_SUCCESS = 1;
    public static final int GOOGLE_IAP_CONSUMED_FAILURE = 0;

    private Context context;

    private String payLoad;

    public OnGoogleIAPListener onGoogleIAPListener;

    public PlayIAPv2(Context context, String base64EncodedPublicKey) {
        this.context = context;
    }

    /**
     * 앱 내 결제 시스템 연결 시작
     */
    public void start() {
    }

    /**
     * 앱 내 결제 시스템 연결 중단
     */
    public void destroy() {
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
     * 구매 요청에 추가할 dev. payload를 설정
     * @param payLoad Dev. 페이로드 값
     */
    public void setPayLoad(String payLoad) {
        this.payLoad = payLoad;
    }

    /**
     * 구매페이지 시작
     * @param sku 상품 ID
     */
    public void startPurchase(String sku) {
        startTransaction(sku, GOOGLE_IAP_PURCHASE_REQUEST, GOOGLE_IAP_PURCHASE_REQUEST);
    }

    public void startPurchase(String sku, int consumableRequestCode) {
        startTransaction(sku, consumableRequestCode, GOOGLE_IAP_PURCHASE_REQUEST);
    }

    /**
     * 구독페이지 시작
     * @param sku
     */
    public void startSubscription(String sku) {
        startTransaction(sku, GOOGLE_IAP_SUBSCRIBE_REQUEST, GOOGLE_IAP_PURCHASE_REQUEST);
    }

    public void startSubscription(String sku, int consumableRequestCode) {
        startTransaction(sku, consumableRequestCode, GOOGLE_IAP_SUBSCRIBE_REQUEST);
    }

    /**
     * Google play 결제 서버로 부터 구매 데이터 받아오기
     * @param skus 상품 ID 목록
     */
    public void syncPurchasesInventory(ArrayList<String> skus) {}

    /**
     * 구매상품 소모
     * @param purchase 구매상품 Purchase 객체 (SKU 포함)
     */
    public void consumePurchase(Purchase purchase) {
        consumePurchase(purchase, 1);
    }

    /**
     * 구매상품 소모
     * @param purchase 구매상품 Purchase 객체 (SKU 포함)
     * @param consumableCount 소모 횟수
     */
    public void consumePurchase(Purchase purchase, int consumableCount) {}

    public void setOnGoogleIAPListener(OnGoogleIAPListener listener) {
        onGoogleIAPListener = listener;
    }

    /************************************************
     *
     * private methods
     *
     ***********************************************/

    private void startTransaction(String sku, int purchaseRequestCode, int transactionType) {}

    public interface OnGoogleIAPListener {
            /**
         * PlayIAP을 사용하기 위한 환경을 설정하면 호출되는 메소드
         * @param isFinished GOOGLE_IAP_SETUP_SUCCESS : IAP 환경 설정 성공, GOOGLE_IAP_SETUP_FAILURE : IAP 환경 설정 실패
         */
        void onSetUpCompleted(int isFinished);

        /**
         * 인앱 구매 페이지를 종료했을 때 구매 정보를 반환해주는 콜백 메소드
         * @param result isFinished 구매 결과에 따른 코드, Purchase 정보
         *      GOOGLE_IAP_PURCHASE_SUCCESS : 구매 성공
         *      GOOGLE_IAP_PURCHASE_FAILURE : 구매 실패
         *      GOOGLE_IAP_PURCHASE_CANCELLED : 구매 취소
         */
        void onPurchaseCompleted(int result, Purchase purchase);
        void onSubscriptionCompleted(int result, Purchase purchase);

        /**
         * 인앱 구매 후 consumePurchase 콜 백함수
         * @param isFinished GOOGLE_IAP_CONSUMED_FAILURE or GOOGLE_IAP_CONSUMED_SUCCESS
         * @param sku
         */
        void onPurchaseConsumed(int isFinished, String sku);

        /**
         * Google Play 결제서버에 등록된 상품 리스트를 반환하는 콜백 메소드
         * @param isFinished GOOGLE_IAP_INVENTORY_FAILURE or GOOGLE_IAP_INVENTORY_SUCCESS
         * @param skus arraylist로 가져온 전체 상품 sku 정보
         */
        void onInventoryReturned(int isFinished, ArrayList<String> skus);
    }

    public class Purchase {
    }
}
