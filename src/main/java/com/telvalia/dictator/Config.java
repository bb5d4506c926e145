/*
 * Compile-time constants for the purchase flags, the interstitial delay, and the notification time
 * and minimum day count.
 */
package com.telvalia.dictator;

public class Config 
{
	public static final boolean PLAY_IAP_PRO = false;
	public static final boolean PLAY_IAP_SHOP = true;
	
	public static final int INTERSTITIAL_DELAY = 120;
	
	public static final int NOTIFICATION_HOUR = 8;
	public static final int NOTIFICATION_MINUTE = 0;
	public static final int NOTIFICATION_MINDAYS = 1;
	
}
