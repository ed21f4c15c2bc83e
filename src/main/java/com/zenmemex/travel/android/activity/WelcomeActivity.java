/*
 * Splash screen that shows a welcome image chosen by the configured package name, sets a default
 * city, asks for storage and location permissions and then syncs the session before moving on.
 * Location permission drives the flow: a grant, or declining the settings dialog, calls loadData,
 * whose DataLoadCallback either opens the next screen or shows a retry layout whose button calls
 * loadData again. openNextScreen picks the intro screens or the main screen from the "isFirst"
 * flag that initialize reads into isFirstLaunch and loginPrefs.
 */
package com.zenmemex.travel.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.location.LocationClient;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.utils.AccountUtils;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ThirdPartyConfig;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.List;

import rx.functions.Action1;

/**
 * 欢迎页
 */
public class WelcomeActivity extends Activity {
    /**
     * Shown at start; hidden in favour of retryLayout when the sync fails and no cached URL
     * mappings exist.
     */
    private ImageView welcomeImage;
    private RelativeLayout retryLayout;
    private Button refreshButton;

    /**
     * Labels for refreshButton: refreshingText while a retry sync runs, refreshText again once
     * onFinish2 reports the sync ended.
     */
    private final String refreshText = "刷新一下";
    private final String refreshingText = "正在刷新";

    /**
     * Created with the activity, so posted work runs on the activity's main looper.
     */
    private Handler handler = new Handler();
    /**
     * Stays true until initialize reads the stored flag; true sends the user to the intro screens
     * instead of the main screen.
     */
    private boolean isFirstLaunch = true;
    /**
     * Stays null until initialize; openNextScreen writes the first-launch flag through it.
     */
    private SharedPreferences loginPrefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Runs before the image choice below, which reads ThirdPartyConfig.packageName.
        ApplicationWeekend.getInstance().initServices();
        AppConfig.applyPackageConfig(this);
        welcomeImage = (ImageView) findViewById(R.id.iv_welcome);
        // Each of the three known package names has its own welcome drawable; any other name,
        // including an unset one, gets the default image.
        if (StateConst.AppPackageName.ZENMEMEX_GUANGFA.getPackageName().equals(ThirdPartyConfig.packageName)) {
            welcomeImage.setImageResource(R.drawable.welcome_gf);
        } else if (StateConst.AppPackageName.ZENMEMEX_RENBAO.getPackageName().equals(ThirdPartyConfig.packageName)) {
            welcomeImage.setImageResource(R.drawable.welcome_rb);
        } else if (StateConst.AppPackageName.ZENMEMEX_YZL.getPackageName().equals(ThirdPartyConfig.packageName)) {
            welcomeImage.setImageResource(R.drawable.welcome_yzl);
        } else {
            welcomeImage.setImageResource(R.drawable.welcome);
        }

        // A missing or empty stored city is replaced with a default, so later reads of "city_name"
        // find a value.
        String cityName = (String) PreferencesHelper.getPreference(this, "city_name");
        if (StringUtils.isEmpty(cityName)) {
            PreferencesHelper.putStrings(this, "city_name", "广州");
        }

        retryLayout = (RelativeLayout) findViewById(R.id.rl_wss);
        refreshButton = (Button) findViewById(R.id.btn_sx);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshButton.setText(refreshingText);
                loadData();
            }
        });
        // Called after every view is bound, because the permission callbacks it starts can reach
        // loadData and the code that changes refreshButton, welcomeImage and retryLayout.
        initialize();
    }

    /**
     * 获取服务端数据
     */
    private void loadData() {
        // Sends the current session id to be synced; it can run several times, from the location
        // grant, a declined settings dialog or the retry button.
        AccountUtils.syncSession(this, ApplicationWeekend.getSessionId(this), new DataLoadCallback());
    }

    class DataLoadCallback implements AccountUtils.SyncCallback {

        @Override
        public void onSuccess2(String sessionId) {
            openNextScreen();
        }


        @Override
        public void onFinish2() {
            refreshButton.setText(refreshText);
        }

        /**
         * Any locally stored URL mapping is enough to continue without the server; a null or empty
         * list shows the retry layout instead.
         */
        @Override
        public void onFailure2(Throwable error, String info) {

            UrlMappingDao dao = new UrlMappingDao(WelcomeActivity.this);
            List<UrlMappingVo> vos = dao.findAll();
            if (vos != null && vos.size() > 0) {
                openNextScreen();
            } else {
                welcomeImage.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * 打开下一个页面
     */
    private void openNextScreen() {

        // Posting lets the screen switch run on the main looper, whichever thread the sync
        // callback arrives on, and after initialize has set the flags it reads.
        handler.post(new Runnable() {
            public void run() {
                if (!isFirstLaunch) {

                    Intent intent = new Intent(WelcomeActivity.this, com.zenmemex.travel.android.MainV6Activity.class);
                    Log.i("NotificationReceiver", "the app process is dead" + (getIntent().getBundleExtra("launchBundle") != null));
                    // The launch bundle is forwarded only when this activity was started with one.
                    if (getIntent().getBundleExtra("launchBundle") != null) {
                        intent.putExtra("launchBundle", getIntent().getBundleExtra("launchBundle"));
                    }
                    startActivity(intent);
                } else {
                    // Clearing the flag before the intro screens open sends the next launch
                    // straight to the main screen.
                    loginPrefs.edit().putBoolean("isFirst", false).commit();
                    startActivity(new Intent(WelcomeActivity.this, IntrosActivity.class));
                }

                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                // Finishing removes the splash screen, so Back from the next screen does not
                // return here.
                finish();
            }
        });
    }

    /**
     * 初始化
     */
    private void initialize() {
        // Requested before the login preferences are read; the result callbacks decide when
        // loadData first runs.
        requestPermissions();
        // Mode 0 is the private mode, so only this app reads the flag.
        loginPrefs = getSharedPreferences("isLogin", 0);
        isFirstLaunch = loginPrefs.getBoolean("isFirst", true);
        AppConfig.initActivityStack(this);

        MobclickAgent.updateOnlineConfig(this);
        com.umeng.analytics.AnalyticsConfig.enableEncrypt(true);
    }

    /**
     * 申请存储和定位权限
     */
    private void requestPermissions() {
        // Storage permission only controls whether the image loader is set up; a denial does not
        // stop startup.
        RxPermissions.getInstance(this).request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    public void call(Boolean granted) {
                        handlePermission(granted);

                    }

                    public void handlePermission(Boolean granted) {
                        if (granted) {
                            ApplicationWeekend.getInstance().initImageLoader();
                        }
                    }
                });

        // 定位权限
        RxPermissions.getInstance(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    public void call(Boolean granted) {
                        handlePermission(granted);
                    }

                    // A location grant starts the application's location client when one exists
                    // and then syncs; a denial asks the user to open the settings.
                    public void handlePermission(Boolean granted) {
                        if (granted) {
                            // 开启定位功能
                            LocationClient mLocationClient = ((ApplicationWeekend) getApplication()).locationClient;
                            if (mLocationClient != null){
                                mLocationClient.start();
                            }

                            loadData();

                        } else {
                            DialogHelper.showPermissionDialog(WelcomeActivity.this,
                                    "在设置-应用-" + getResources().getString(R.string.app_name) + "中开启定位权限，以正常使用"
                                            + getResources().getString(R.string.app_name) + "功能",
                                    new DialogHelper.PermissionCallback() {
                                        @Override
                                        public void onResult(boolean sure) {
                                            // Choosing settings closes the splash screen without
                                            // syncing; declining continues the sync without
                                            // location.
                                            if (sure) {
                                                AppUtils.openAppSettings(WelcomeActivity.this);
                                                finish();
                                            } else {
                                                loadData();
                                            }
                                        }
                                    });
                        }
                    }
                });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so analytics records this screen's visible time.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
