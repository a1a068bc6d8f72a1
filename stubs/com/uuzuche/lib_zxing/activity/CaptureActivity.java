/**
 * Stand-in for lib_zxing's CaptureActivity (not served; there is no camera here): the code is typed
 * into a field instead of scanned. OK finishes with RESULT_OK and extras result_type 1 and
 * result_string = the text, or result_type 2 when the field is empty.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setHint("请输入二维码内容");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = code.getText().toString();
                Intent data = new Intent();
                if (text.isEmpty()) {
                    data.putExtra("result_type", 2);
                    data.putExtra("result_string", "");
                } else {
                    data.putExtra("result_type", 1);
                    data.putExtra("result_string", text);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(code);
        root.addView(ok);
        setContentView(root);
    }
}
