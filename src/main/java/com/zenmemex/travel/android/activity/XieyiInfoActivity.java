/*
 * Shows HTML text from the intent in a WebView added in code, under the title passed as "title".
 * When "only_content" is false an agreement checkbox is shown too, starting from the "check_state"
 * extra, and checking it returns RESULT_OK with "sure" set to true and closes the screen.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.utils.AppUtils;

// 独立的加载网页的界面

public class XieyiInfoActivity extends DetailActivity {

    private String content;

    private boolean onlyContent;//只显示文字

    private MyCheckBox agreeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi_info);
        content = getIntent().getStringExtra("content");
        // Swaps the white page background for a light gray so the text blends with the screen.
        content = content.replace("background:white", "background-color:#efeff4");
        onlyContent = getIntent().getBooleanExtra("only_content", false);
        initWebView();
    }

    private void initWebView() {
        String title = this.getIntent().getStringExtra("title");
        setTitle(title);

        FrameLayout layout = (FrameLayout) findViewById(R.id.fl_xieyi_info);
        WebView webView = new WebView(this);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        String data = AppUtils.wrapHtmlDocument(content);
        // With no base URL, the wrapped HTML is decoded as UTF-8 text.
        webView.loadDataWithBaseURL(null, data, "text/html; charset=UTF-8", "UTF-8", null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(webView, lp);

        if (onlyContent) {
            //只显示文字
            findViewById(R.id.except_info).setVisibility(View.GONE);
        } else {
            //不只显示文字
            agreeCheckBox = (MyCheckBox) findViewById(R.id.cb_xieyi);
            // Defaults to checked when the caller passes no state.
            boolean check_state = this.getIntent().getBooleanExtra("check_state", true);
            agreeCheckBox.setChecked(check_state);

            agreeCheckBox.setOnCheckedChangeListener(agreeCheckBox.new CheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The super call keeps MyCheckBox's own handling before the result is set.
                    super.onCheckedChanged(buttonView, isChecked);
                    // Only checking the box returns a result; unchecking it leaves the screen open
                    // and sets nothing.
                    if (isChecked) {
                        Intent data = new Intent();
                        data.putExtra("sure", true);
                        setResult(RESULT_OK, data);
                        finish();
                    }


                }
            });
        }
    }
}
