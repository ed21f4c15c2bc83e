/*
 * Base for channel home screens: it switches on the bottom navigation bar and makes the back key a
 * two-press exit. A first press shows a toast; a second press within 2000 ms finishes every
 * activity in AppConfig.activityStack and ends the process.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.ToastUtils;

/**
 * 频道主页
 */
public class ChanelActivity extends BaseActivity {

    // 上次按返回键的时间毫秒数
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 启用底部栏
        this.setHasBootom(true);

        // setHasBootom has to precede setContentView; setting it before super.onCreate keeps it
        // ahead of any layout a subclass sets.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        // Only the down event of the back key is consumed; every other key goes to the default
        // handling.
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    handleBackPress();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理返回事件监听
     */
    private void handleBackPress() {
        // Example: lastBackPressTime starts at 0, so the first press takes the toast branch; a
        // press at 11500 after one recorded at 10000 is 1500 ms apart and exits.
        if ((System.currentTimeMillis() - this.lastBackPressTime) > 2000) {
            ToastUtils.showToast(context, getString(R.string.exit_message));
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            // 清除所有打开的顶层窗口
            if (AppConfig.activityStack != null && AppConfig.activityStack.size() > 0) {
                for (Activity oldActivity : AppConfig.activityStack) {
                    oldActivity.finish();
                }
            }
            // Tells the analytics SDK the process is about to be killed before System.exit ends
            // it.
            MobclickAgent.onKillProcess(this);
            // 退出程序
            System.exit(0);
        }
    }
}
