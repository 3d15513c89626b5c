/*
 * Fetches one image in the background and shows it in the given view. doInBackground requests the
 * first URL, with the token as the Authorization header, and decodes the reply into a bitmap.
 * onPostExecute then sets that bitmap on the UI thread unless the download failed or the activity
 * is finishing.
 */
package Networking;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image (the dealer logo) with the user's token as Authorization header and shows it
 * in the view. A failed download leaves the view as it was.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;
    private final Activity activity;
    private final String authToken;

    public DownloadImageTask(ImageView imageView, Activity activity, String authToken) {
        this.imageView = imageView;
        this.activity = activity;
        this.authToken = authToken;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used; with none, or a null one, the result is null and the view is
        // left unchanged.
        if (urls.length == 0 || urls[0] == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (authToken != null) {
                connection.setRequestProperty("Authorization", authToken);
            }
            // Integer division lets any 2xx through: 204 / 100 is 2, but 301 / 100 is 3 and gives
            // null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for bytes that are not an image, and onPostExecute
                // then skips the update.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null activity is allowed; a finishing one skips the update so a closing screen is not
        // changed.
        if (bitmap != null && imageView != null && (activity == null || !activity.isFinishing())) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
