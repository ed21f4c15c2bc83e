/*
 * Runs the about screen: on create it inflates the layout, opens a DataVersionDao and wires the
 * rows to one shared click listener. The listener turns a tapped row into an Intent (dial, or one
 * of several activities) and starts it after the switch. The share and update rows act in place
 * and return early. The update row's red dot follows the "version_update" key: it is set on create
 * when the store reports a new version, and cleared and marked viewed when the user taps update.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.db.DataVersionDao;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.UpdateUtils;

public class AboutZenmemexActivity extends ShareDetailActivity {

    private TextView versionNameView;
    private LinearLayout relationLayout;
    private LinearLayout helpLayout;
    private LinearLayout introductionLayout;
    private LinearLayout functionIntroLayout;
    private LinearLayout updateLayout;
    private LinearLayout shareLayout;
    private DataVersionDao preferenceStore;
    private MyTextView updateTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitiy_about_zenmemex);
        // The store must exist before initWeiboApi runs, because that method reads it to decide
        // whether to show the update dot.
        preferenceStore = new DataVersionDao(this);
        initWeiboApi();
    }

    private void initWeiboApi() {
        setTitle("关于悠程");
        // One listener instance serves all six rows and tells them apart by view id.
        OnClickListener onClickListener = new OnClickListener();
        versionNameView = (TextView) findViewById(R.id.tv_version_name);
        relationLayout = (LinearLayout) findViewById(R.id.ll_relation);
        helpLayout = (LinearLayout) findViewById(R.id.ll_help);
        introductionLayout = (LinearLayout) findViewById(R.id.ll_introduction);
        functionIntroLayout = (LinearLayout) findViewById(R.id.ll_function_introduce);
        updateLayout = (LinearLayout) findViewById(R.id.ll_update);
        relationLayout.setOnClickListener(onClickListener);
        updateLayout.setOnClickListener(onClickListener);
        helpLayout.setOnClickListener(onClickListener);
        if (!"PRO".equals("PRO")) {//测试版本
            versionNameView.setText("版本号：V" + AppUtils.getAppVersionName(this) + "20170208");
        } else {
            versionNameView.setText("版本号：V" + AppUtils.getAppVersionName(this));
        }

        functionIntroLayout.setOnClickListener(onClickListener);
        introductionLayout.setOnClickListener(onClickListener);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        shareLayout.setOnClickListener(onClickListener);

        updateTextView = (MyTextView) findViewById(R.id.tv_update);
        // This only turns the dot on; with no new version reported, the view keeps the state the
        // layout gives it.
        if (preferenceStore.hasNewVersion("version_update")) {
            updateTextView.setRedPoint(true);
        }

        // A long press on the icon opens SearchActivity with do_content set to true; returning
        // true consumes the press.
        findViewById(R.id.iv_yooyoicon).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context,SearchActivity.class);
                intent.putExtra("do_content",true);
                startActivity(intent);
                return true;
            }
        });
    }

    class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The navigating cases only fill this Intent and break, so the single startActivity at
            // the end launches whichever one was set.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.ll_relation:// 联系我们
                    intent.setAction(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in rather than placing
                    // the call.
                    intent.setData(Uri.parse("tel:" + VariantHelper.getServicePhone()));
                    break;
                case R.id.ll_help:// 常见问题
                    intent.setClass(AboutZenmemexActivity.this, CommonQuestionActivity.class);
                    break;
                case R.id.ll_function_introduce:// 功能介绍
                    intent.setClass(context, IntrosActivity.class);
                    intent.putExtra("from", AboutZenmemexActivity.class.getSimpleName());
                    break;
                case R.id.ll_introduction:// 简介
                    intent.setClass(context, IntroductionActivity.class);
                    break;
                case R.id.ll_share:// 软件分享
                    // This relies on the fixed order of getShareContent: index 0 is the name, 1
                    // the message and 2 the url.
                    String[] shareList = VariantHelper.getShareContent();
                    String shareName = shareList[0];
                    String shareMessage = shareList[1];
                    String shareUrl = shareList[2];
                    showShareMenu(shareUrl, shareName, shareMessage, "");
                    return;
                case R.id.ll_update:// 检查更新
                    // The dot is cleared and the key marked viewed only if the dot was showing, so
                    // repeat taps write nothing more.
                    UpdateUtils.checkUpdate(AboutZenmemexActivity.this, true);
                    if (updateTextView.hasRedPoint()) {
                        preferenceStore.markViewed("version_update");
                        updateTextView.setRedPoint(false);
                    }
                    return;
            }
            startActivity(intent);
        }
    }


}
