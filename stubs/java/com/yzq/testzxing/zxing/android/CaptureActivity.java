// Stand-in for the zxing-based QR scanner's CaptureActivity (a camera device, not served): there is no
// camera here, so it scans nothing and finishes at once with no result (RESULT_CANCELED).
package com.yzq.testzxing.zxing.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
