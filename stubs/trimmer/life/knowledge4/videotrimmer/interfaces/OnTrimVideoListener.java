// Stand-in for the listener interface of the k4l-video-trimmer library (life.knowledge4), which no
// Maven repository serves. It holds only the methods that cherry.TrimmerActivity implements.
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    /** The trimmed video is ready at the given Uri. */
    void getResult(final Uri uri);

    /** The user left the trimmer without a result. */
    void cancelAction();
}
