// Stand-in for the Google Mobile Ads SDK's AdSize, which is not on Maven Central: the two banner
// sizes the project picks from. No ad is ever shown, so the sizes are only named.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize FULL_BANNER = new AdSize();

	private AdSize() {}
}
