/*
 * Exposes the base preview screen in this package, adding no behaviour.
 */
package cherry.android.com.cherry.tcs;

public class PreviewActivity extends cherry.android.com.cherry.PreviewActivity {

}
