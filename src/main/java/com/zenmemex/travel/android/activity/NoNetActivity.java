/*
 * Offers a retry button on a no-network screen. Once AppUtils reports a network, it starts the
 * Intent that the caller packed into this screen's own launching Intent under "intent", then
 * closes itself.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;

public class NoNetActivity extends DetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_net);
        setTitle("找不到网络");

        Button btnShuaxin = (Button) this.findViewById(R.id.btn_sx);
        btnShuaxin.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // A network type of zero or less counts as offline,
                                              // so the tap is ignored and the screen stays open.
                                              if (AppUtils.getNetworkType(NoNetActivity.this.context) <= 0) {
                                                  return;
                                              }

                                              Intent intent = ((Activity) NoNetActivity.this.context).getIntent();
                                              startActivity((Intent) intent.getParcelableExtra("intent"));
                                              // finish comes after startActivity, so the retried
                                              // screen takes this screen's place instead of
                                              // leaving it underneath.
                                              finish();
                                          }
                                      }
        );

    }

}
