/*
 * Shows a title, a heading and a body text taken from the launching intent's "title", "head" and
 * "content" extras; HalfPriceScenicActivity opens it with rule strings from its resources.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

public class GuiZeActivity extends DetailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guize);
        setTitle(getIntent().getStringExtra("title"));
        TextView tc = (TextView) findViewById(R.id.tv_head);
        tc.setText(getIntent().getStringExtra("head"));
        TextView th = (TextView) findViewById(R.id.tv_content);
        th.setText(getIntent().getStringExtra("content"));
    }
}
