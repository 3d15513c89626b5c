/*
 * Reuses the base media selection screen unchanged within this package.
 */
package cherry.android.com.cherry.tcs;

public class MediaSelectActivity extends cherry.android.com.cherry.MediaSelectActivity {
}
