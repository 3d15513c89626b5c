package Models.Service;

import Utils.Utilities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Brake and tire measurements of a service, and the media a capture result carries.
 */
public class ServiceAux {

    private static final String IMAGE_PREFIX = "data:image/jpg;base64,";

    /**
     * The media of a successful capture or pick as a base64 data URI: the content of the returned
     * Uri, read through the activity, with its type, or else the camera's "data" thumbnail as a
     * JPEG. Null when there is none or the Uri cannot be read.
     */
    static String mediaFromResult(int resultCode, Intent data, Activity activity) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri != null) {
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; in != null && (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                return "data:" + activity.getContentResolver().getType(uri) + ";base64,"
                        + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            } catch (IOException e) {
                return null;
            }
        }
        Bundle extras = data.getExtras();
        Object thumbnail = extras == null ? null : extras.get("data");
        if (thumbnail instanceof Bitmap) {
            return IMAGE_PREFIX + Utilities.encodeImage((Bitmap) thumbnail);
        }
        return null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * One brake: position 0-3, pad/shoe, rotor and rotor run-out values, a drum flag and its own
     * media.
     */
    public static class BrakeMeasurement {

        private int position;
        private String padshoe = "";
        private String rotor = "";
        private String rotor_runout = "";
        private boolean is_drum;
        private String media;

        private BrakeMeasurement() {
        }

        public BrakeMeasurement(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public String getPadshoe() {
            return padshoe;
        }

        public void setPadshoe(String padshoe) {
            this.padshoe = padshoe;
        }

        public String getRotor() {
            return rotor;
        }

        public void setRotor(String rotor) {
            this.rotor = rotor;
        }

        public String getRotor_runout() {
            return rotor_runout;
        }

        public void setRotor_runout(String rotor_runout) {
            this.rotor_runout = rotor_runout;
        }

        public boolean isDrum() {
            return is_drum;
        }

        public void setIsDrum(boolean isDrum) {
            this.is_drum = isDrum;
        }

        public boolean hasMedia() {
            return media != null;
        }

        /**
         * Worth saving once a value has been entered, the drum box is checked or media is held.
         */
        public boolean worthSaving() {
            return !isBlank(padshoe) || !isBlank(rotor) || !isBlank(rotor_runout) || is_drum || hasMedia();
        }

        /**
         * Keeps the picture or video of a media result; other results leave the media as it was.
         */
        public void mediaServiceResult(int requestCode, int resultCode, Intent data, Activity activity) {
            String result = mediaFromResult(resultCode, data, activity);
            if (result != null) {
                media = result;
            }
        }
    }

    /**
     * One tire: wheel 0-5 or the spare (6), with tread depth outer, middle and inner, inflation
     * and DOT number.
     */
    public static class TireMeasurement {

        private int position;
        private String tread_depth_outer = "";
        private String tread_depth = "";
        private String tread_depth_inner = "";
        private String inflation = "";
        private String dot_number = "";

        private TireMeasurement() {
        }

        public TireMeasurement(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        /**
         * True when any of the three tread depths is filled. The tread depth getters never return
         * null.
         */
        public boolean hasTreadDepth() {
            return !isBlank(tread_depth_outer) || !isBlank(tread_depth) || !isBlank(tread_depth_inner);
        }

        public String getTreadDepthOuter() {
            return tread_depth_outer == null ? "" : tread_depth_outer;
        }

        public void setTreadDepthOuter(String treadDepthOuter) {
            this.tread_depth_outer = treadDepthOuter;
        }

        public String getTreadDepth() {
            return tread_depth == null ? "" : tread_depth;
        }

        public void setTreadDepth(String treadDepth) {
            this.tread_depth = treadDepth;
        }

        public String getTreadDepthInner() {
            return tread_depth_inner == null ? "" : tread_depth_inner;
        }

        public void setTreadDepthInner(String treadDepthInner) {
            this.tread_depth_inner = treadDepthInner;
        }

        public String getInflation() {
            return inflation;
        }

        public void setInflation(String inflation) {
            this.inflation = inflation;
        }

        public String getDotNumber() {
            return dot_number;
        }

        public void setDotNumber(String dotNumber) {
            this.dot_number = dotNumber;
        }
    }
}
