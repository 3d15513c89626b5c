/*
 * Re-declares the base scanning screen in this package, changing no behaviour.
 */
package cherry.android.com.cherry.tcs;

public class ScanningActivity extends cherry.android.com.cherry.ScanningActivity {}
