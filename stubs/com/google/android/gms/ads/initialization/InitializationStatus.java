// Stand-in for the Google Mobile Ads SDK's InitializationStatus, which is not on Maven Central.
// The project never reads it, so it carries nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
