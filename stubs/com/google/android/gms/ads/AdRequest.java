// Stand-in for the Google Mobile Ads SDK's AdRequest, which is not on Maven Central. The builder
// accepts the targeting the project sets and keeps none of it, since no request is ever sent.
package com.google.android.gms.ads;

public class AdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;
	public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;

	private AdRequest() {}

	public static class Builder {
		public Builder addTestDevice(String deviceId) { return this; }
		public Builder setGender(int gender) { return this; }
		public Builder setIsDesignedForFamilies(boolean isDesignedForFamilies) { return this; }
		public Builder setTagForUnderAgeOfConsent(int tag) { return this; }
		public Builder setRequestAgent(String requestAgent) { return this; }
		public AdRequest build() { return new AdRequest(); }
	}
}
