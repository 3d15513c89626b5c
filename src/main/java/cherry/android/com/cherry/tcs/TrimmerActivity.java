/*
 * Re-declares the base video trimmer screen in this package, naming OnTrimVideoListener again.
 */
package cherry.android.com.cherry.tcs;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class TrimmerActivity extends cherry.android.com.cherry.TrimmerActivity implements OnTrimVideoListener {}
