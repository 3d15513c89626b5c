/*
 * Runs a two-step pick: each button starts an outside camera or gallery app, and onActivityResult
 * routes that app's result by request code. A gallery pick goes straight back to the caller, while
 * a photo or video first passes through this package's preview or trimmer screen. A Retake from
 * the preview restarts the camera. Any other result that is not OK leaves this screen open with
 * nothing returned.
 */
package cherry.android.com.cherry;

import Adapters.ProcedureServicesAdapter;

import Utils.Utilities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets the user take a photo or a video, or pick one from the gallery, through the outside
 * camera and gallery apps. A photo is shown on the preview screen and a video on the trimmer
 * screen before it is kept. The caller gets RESULT_OK with the outside app's data and the int
 * extra REQUEST_TYPE: 101 photo, 102 gallery, 103 video.
 */
public class MediaSelectActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Codes for this package's own preview and trimmer screens; they must not collide with the
     * adapter's outside-app codes, since every result comes back through the one onActivityResult
     * switch.
     */
    private static final int PREVIEW_REQUEST = 201;
    private static final int TRIMMER_REQUEST = 203;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_select);
        findViewById(R.id.takePhotoButton).setOnClickListener(this);
        findViewById(R.id.takeVideoButton).setOnClickListener(this);
        findViewById(R.id.galleryButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.takePhotoButton:
                startOutside(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ProcedureServicesAdapter.PICTURE_REQUEST);
                break;
            case R.id.takeVideoButton:
                startOutside(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), ProcedureServicesAdapter.VIDEO_REQUEST);
                break;
            case R.id.galleryButton:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
                pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                startOutside(pick, ProcedureServicesAdapter.LIBRARY_REQUEST);
                break;
        }
    }

    private void startOutside(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Utilities.showToast(this, "No app available for this action");
        }
    }

    /** The preview and trimmer screens of the running class's package (tcs starts its own). */
    private Intent ownScreen(String simpleName, Intent media) {
        // The copy keeps the photo or video data and extras; the action is cleared so that only
        // the class name targets the screen.
        Intent intent = new Intent(media).setClassName(this, getClass().getPackage().getName() + "." + simpleName);
        intent.setAction(null);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retake is checked before the RESULT_OK test, which would otherwise drop it.
        if (requestCode == PREVIEW_REQUEST && resultCode == PreviewActivity.RESULT_RETAKE) {
            startOutside(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ProcedureServicesAdapter.PICTURE_REQUEST);
            return;
        }
        if (resultCode != RESULT_OK) return;
        // A capture can come back with no data intent; an empty one keeps the next screens and the
        // returned result non-null.
        Intent media = data == null ? new Intent() : data;
        switch (requestCode) {
            case ProcedureServicesAdapter.PICTURE_REQUEST:
                startActivityForResult(ownScreen("PreviewActivity", media), PREVIEW_REQUEST);
                break;
            case ProcedureServicesAdapter.VIDEO_REQUEST:
                startActivityForResult(ownScreen("TrimmerActivity", media), TRIMMER_REQUEST);
                break;
            // Gallery picks skip confirmation and go straight back, tagged as a library request.
            case ProcedureServicesAdapter.LIBRARY_REQUEST:
                returnMedia(ProcedureServicesAdapter.LIBRARY_REQUEST, media);
                break;
            // Kept previews and trimmed videos are reported under the capture's request type
            // rather than the internal screen code.
            case PREVIEW_REQUEST:
                returnMedia(ProcedureServicesAdapter.PICTURE_REQUEST, media);
                break;
            case TRIMMER_REQUEST:
                returnMedia(ProcedureServicesAdapter.VIDEO_REQUEST, media);
                break;
        }
    }

    private void returnMedia(int requestType, Intent media) {
        Intent result = new Intent(media);
        // Clearing the component stops the returned intent from still naming the preview or
        // trimmer class it was copied from.
        result.setComponent(null);
        result.putExtra(ProcedureServicesAdapter.REQUEST_TYPE, requestType);
        setResult(RESULT_OK, result);
        finish();
    }
}
