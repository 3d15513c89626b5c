// Stand-in for the camera barcode scanner, a device that cannot run here: the code is typed into
// a text field, and Done returns it with RESULT_OK under "key", as the scanner did.
package cherry.android.com.cherry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class ScanningActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);

        final EditText scanText = findViewById(R.id.scanCodeEditText);
        findViewById(R.id.scanDoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, new Intent().putExtra("key", scanText.getText().toString()));
                finish();
            }
        });
    }
}
