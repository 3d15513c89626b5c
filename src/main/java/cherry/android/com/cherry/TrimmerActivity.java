package cherry.android.com.cherry;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

/**
 * Shows the recorded video before it is kept. The trimming view of the k4l-video-trimmer library
 * is not available here (only its listener interface is, from stubs/), so the whole video is kept:
 * Save reports it through getResult, Cancel through cancelAction.
 */
public class TrimmerActivity extends AppCompatActivity implements OnTrimVideoListener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        VideoView video = findViewById(R.id.trimmerVideo);
        if (getIntent().getData() != null) {
            video.setVideoURI(getIntent().getData());
        }
        findViewById(R.id.trimSaveButton).setOnClickListener(this);
        findViewById(R.id.trimCancelButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.trimSaveButton) {
            getResult(getIntent().getData());
        } else {
            cancelAction();
        }
    }

    @Override
    public void getResult(final Uri uri) {
        setResult(RESULT_OK, new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        finish();
    }

    @Override
    public void cancelAction() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelAction();
    }
}
