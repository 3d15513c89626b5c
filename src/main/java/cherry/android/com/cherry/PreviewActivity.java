package cherry.android.com.cherry;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the photo that the camera returned (its Uri, or the thumbnail under "data"). Keep returns
 * RESULT_OK with the same data; Retake returns RESULT_RETAKE so the camera opens again.
 */
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int RESULT_RETAKE = RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        ImageView preview = findViewById(R.id.previewImage);
        if (getIntent().getData() != null) {
            preview.setImageURI(getIntent().getData());
        } else if (getIntent().getParcelableExtra("data") instanceof Bitmap) {
            preview.setImageBitmap((Bitmap) getIntent().getParcelableExtra("data"));
        }
        findViewById(R.id.keepButton).setOnClickListener(this);
        findViewById(R.id.retakeButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.keepButton) {
            setResult(RESULT_OK, new Intent(getIntent()).setComponent(null));
        } else {
            setResult(RESULT_RETAKE);
        }
        finish();
    }
}
