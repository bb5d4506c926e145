/*
 * Shows a dialog listing the added money products and runs a Google Play purchase for the chosen
 * one through PlayIAPv3, reporting the outcome to OnIapMoneyListener. A tap stores the product's
 * sku and starts billing setup. The setup callback then launches the purchase for that stored sku,
 * and a successful purchase is consumed. Consumption, and any failure along the way, ends in
 * reportAndReturn. The host activity must forward onActivityResult and call destroy when done.
 */
package com.telvalia.dictator.marketing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.telvalia.dictator.R;
import com.telvalia.lib.iap.google.PlayIAPv3;
import com.telvalia.lib.utils.application.Globals;

import java.util.ArrayList;

public class IapMoney {

	private Context context;
	/**
	 * Receives the outcome of each flow; while it is null, outcomes are dropped.
	 */
	public OnIapMoneyListener onIapMoneyListener;
	
	private PlayIAPv3 iap;
	private ArrayList<Product> products = new ArrayList<Product>();
	/**
	 * Sku of the purchase in progress. It is set by startPurchase and cleared only by destroy, so
	 * further purchases are ignored while it is set.
	 */
	private String sku;
	
	public static final String TRANSACTION_SUCCESS = "TRANSACTION_SUCCESS";
	public static final String USER_CANCELLED = "USER_CANCELLED";
	public static final String ERROR_SETUP = "ERROR_SETUP";
	public static final String ERROR_CONSUME = "ERROR_CONSUME";
	public static final String ERROR_PURCHASE = "ERROR_PURCHASE";
	
	public interface OnIapMoneyListener {
		public abstract void onPurchaseFinished(String sku);
		public abstract void onPurchaseCancelled();
	}
	
	/**
	 * Pairs a store sku with the name shown in the shop list.
	 */
	public class Product {
		
		private String productSku;
		private String productName;
		
		public Product(String productSku, String productName) {
			setSku(productSku);
			setName(productName);
		}
		
		public String getSku() {
			return productSku;
		}
		
		public void setSku(String productSku) {
			this.productSku = productSku;
		}
		
		public String getName() {
			return productName;
		}
		
		public void setName(String productName) {
			this.productName = productName;
		}
	}
	
	public IapMoney(Context context) {
		this.context = context;
		initIap();
	}
	
	public void addProduct(String productSku, String productName) {
		products.add(new Product(productSku, productName));
	}
	
	public void removeProduct(String productSku) {
		for (int i = 0; i < products.size(); i++) {
			if (products.get(i).getSku().equals(productSku)) {
				products.remove(i);
			}
		}
	}
	
	public void emptyProducts() {
		products.clear();
	}
	
	/**
	 * Builds a new dialog on each call from the current product list. List positions match
	 * products indexes because the adapter is filled in the same order.
	 */
	public void start() {
		AlertDialog.Builder shopMenu = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.buymoney, null);
		shopMenu.setView(view);
		
		ListView lstProducts = (ListView)view.findViewById(R.id.lst_products);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1);
		for (int x = 0; x < products.size(); x++) {
			adapter.add(products.get(x).getName());
		}
		
		lstProducts.setAdapter(adapter);
		
		// Pressing back or touching outside cancels the dialog, which is reported as a user
		// cancellation.
		shopMenu.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				reportAndReturn(null, USER_CANCELLED);
			}
		});
		
		final AlertDialog shopFront = shopMenu.create();
		
		lstProducts.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				shopFront.dismiss();
				// Relies on products being unchanged since the dialog was built, so that position
				// still points at the tapped entry.
				startPurchase(products.get(position).getSku());
			}
		});
		
		((Button)view.findViewById(R.id.b_cancel))
			.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// dismiss() does not fire the OnCancelListener, so the cancellation is
					// reported here explicitly.
					shopFront.dismiss();
					reportAndReturn(null, USER_CANCELLED);
				}
			});
		
		shopFront.show();
	}
	
	/**
	 * Must be called from the host activity's onActivityResult so the billing flow receives the
	 * purchase result; it returns whatever PlayIAPv3 returns.
	 */
	public boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		return iap.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Clearing the pending sku lets a later startPurchase proceed again.
	 */
	public void destroy() {
		sku = null;
		if (iap != null) iap.destroy();
	}
	
	public void setIapMoneyIAPListener(OnIapMoneyListener listener) {
		this.onIapMoneyListener = listener;
	}
	
	/**
	 * Does nothing while an sku is already stored; otherwise it starts setup, and onSetUpCompleted
	 * continues the flow.
	 */
	private void startPurchase(String sku) {
		if (this.sku == null) {
			this.sku = sku;
			iap.start();
		}
	}
	
	private void initIap() {
		iap = new PlayIAPv3(context, Globals.getString(context,
				Globals.App.Google.MARKET_KEY));
		iap.setOnGoogleIAPListener(new PlayIAPv3.OnGoogleIAPListener() {

			@Override
			public void isProVersion(boolean value, boolean fresh) {}

			@Override
			public void onSubscriptionCompleted(int responseCode,
					PlayIAPv3.Purchase1 purchase) {}

			@Override
			public void onSetUpCompleted(boolean success) {
				// A failed setup, or no pending sku, ends with ERROR_SETUP, which the listener
				// receives as onPurchaseFinished(null).
				if (success && sku != null) {
					iap.startPurchase(sku);
				}
				else {
					reportAndReturn(sku, ERROR_SETUP);
				}
			}

			@Override
			public void onPurchaseConsumed(boolean success, String sku) {
				if (success) {
					reportAndReturn(sku, TRANSACTION_SUCCESS);
				}
				else {
					// Passes the stored sku, although reportAndReturn ignores the sku for every
					// error reason.
					reportAndReturn(IapMoney.this.sku, ERROR_CONSUME);
				}
			}

			@Override
			public void onPurchaseCompleted(int responseCode,
					PlayIAPv3.Purchase1 purchase) {
				// A successful purchase is not reported here; reporting waits for the consume
				// result in onPurchaseConsumed.
				switch (responseCode) {
					case 3001:
						// Purchase was successful
						iap.consumePurchase(purchase);
						break;
					case 3002:
						// Purchase was cancelled
						reportAndReturn(sku, USER_CANCELLED);
						break;
					default:
						// there was an error
						reportAndReturn(sku, ERROR_PURCHASE);
						break;
				}
			}

			@Override
			public void onIsOwned(boolean owned, String sku, boolean fresh) {}

			@Override
			public void onGetPurchase(boolean success, PlayIAPv3.Purchase1 purchase) {}

			@Override
			public void onGetInventory(boolean success, PlayIAPv3.Inventory inventory) {}
		});
	}
	
	/**
	 * Maps USER_CANCELLED to onPurchaseCancelled, TRANSACTION_SUCCESS to onPurchaseFinished with
	 * the sku, and every other reason to onPurchaseFinished(null), so listeners recognise a
	 * failure by the null sku.
	 */
	private void reportAndReturn(String sku, String reason) {
		if (onIapMoneyListener != null) {
			if (reason.equals(USER_CANCELLED)) {
				onIapMoneyListener.onPurchaseCancelled();
			}
			else if (reason.equals(TRANSACTION_SUCCESS)) {
				onIapMoneyListener.onPurchaseFinished(sku);
			}
			else {
				onIapMoneyListener.onPurchaseFinished(null);
			}
		}
	}
}
