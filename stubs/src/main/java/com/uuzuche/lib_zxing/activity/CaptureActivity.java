// Stand-in for lib_zxing's camera scanner: no camera here, so it answers RESULT_FAILED at once.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
        data.putExtra(CodeUtils.RESULT_STRING, "");
        setResult(RESULT_OK, data);
        finish();
    }
}
