/*
 * Builds a one-screen page in code: a black text label inside a frame layout. Tapping the label
 * hands a string back to whichever activity started this one for a result, then closes the page.
 */
package com.selrilio.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrilio.plugin.NativeToolsModule;

public class NativePageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        TextView textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(30.0f);
        textView.setText("点击我将返回 并携带参数返回");
        // Full width and a fixed height of 300 pixels.
        frameLayout.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("respond", "我是原生页面");
                // The result code is NativeToolsModule.REQUEST_CODE, read at click time, so the
                // caller's result handler sees that value rather than RESULT_OK.
                NativePageActivity.this.setResult(NativeToolsModule.REQUEST_CODE, intent);
                NativePageActivity.this.finish();
            }
        });
        setContentView(frameLayout);
    }
}
