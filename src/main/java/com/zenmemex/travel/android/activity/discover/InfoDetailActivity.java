/*
 * Shows one article's title, source, creation time and HTML body, all read from the starting
 * Intent's extras. The title, source and time go into text views. The body is wrapped by
 * AppUtils.wrapHtmlDocument and loaded into a WebView as UTF-8 HTML.
 */
package com.zenmemex.travel.android.activity.discover;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.utils.AppUtils;

public class InfoDetailActivity extends DetailActivity {
    private MultiStateView multiStateView;
    private TextView titleView;
    private TextView sourceView;
    private TextView createTimeView;
    private WebView contentView;
    private String title;
    private String source;
    private String createTime;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_detail);
        init();
    }

    private void init() {
        setTitle("发现精彩");
        multiStateView = (MultiStateView) findViewById(R.id.activity_info_detail_view_multiState);
        titleView = (TextView) findViewById(R.id.activity_info_detail_title);
        sourceView = (TextView) findViewById(R.id.activity_info_detail_tv_source);
        createTimeView = (TextView) findViewById(R.id.activity_info_detail_tv_create_time);
        contentView = (WebView) findViewById(R.id.activity_info_detail_wv_content);

        // The extras "title", "source", "create_time" and "content" must be set by whoever starts
        // this screen; a missing one comes back as null.
        title = getIntent().getStringExtra("title");
        source = getIntent().getStringExtra("source");
        createTime = getIntent().getStringExtra("create_time");
        content = getIntent().getStringExtra("content");

        titleView.setText(title);
        // The source is shown after a fixed label prefix.
        sourceView.setText("来源：" + source);
        createTimeView.setText(createTime);

        // A missing content extra becomes an empty body, so the WebView still receives a wrapped,
        // empty document.
        String body = content != null ? content : "";
        WebSettings settings = contentView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        // Wraps the body fragment into a full HTML document before it is loaded.
        String data = AppUtils.wrapHtmlDocument(body);
        // UTF-8 is declared both in the settings and in the encoding argument so that non-ASCII text in
        // the body displays correctly.
        contentView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }
}
