/*
 * Gives screens derived from it a shared frame: setContentView wraps the subclass layout in a base
 * layout with a top bar, an optional bottom navigation bar and, on main screens, a layoutBztj
 * area, and then offers setters for the title and top-bar buttons. The lifecycle methods keep
 * app-wide state in AppConfig in step: the activity joins activityStack on create and leaves it on
 * destroy, when its HTTP requests are cancelled and the shared loading dialog is dismissed.
 * setHasBootom must be called before setContentView, because that call decides whether the bottom
 * bar is built. onResume then highlights the current tab and refreshes the new-content bubbles,
 * which the bottom bar's click listener clears.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.FeatureFlags;
import com.zenmemex.travel.android.MainNewActivity;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.discover.DiscoverActivity;
import com.zenmemex.travel.android.common.IconDrawable;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.NewBaseBottomView;
import com.zenmemex.travel.android.common.NumberProgressBar;
import com.zenmemex.travel.android.db.DataVersionDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.utils.ViewServer;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.List;

/**
 * <p>
 * 功能描述：公共基类
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends Activity {

    /**
     * Top bar and its buttons are public so subclasses can restyle them directly; all of them are
     * null until setContentView(int) has run.
     */
    public RelativeLayout layoutTop;
    public MyTextView btnLeft, btnLeft2, btnRight1, btnRight2;
    private LinearLayout layoutTopTitle, layoutBztj;
    private NewBaseBottomView bottomView;
    private TextView tvTitle;
    /**
     * Set to this activity in setContentView and used as the Context for DAOs, intents and toasts,
     * including in subclasses.
     */
    public Context context;

    /**
     * Created in setContentView when the bottom bar is shown, or lazily in onResume; it answers
     * and clears the new-content bubble flags.
     */
    private DataVersionDao dataVersionDao;
    /**
     * Read only in setContentView and onResume; false by default, so the bottom bar stays hidden
     * unless a subclass calls setHasBootom(true) first.
     */
    private boolean hasBootom;

    /**
     * Static, so the first activity to call setContentView builds one image-loader option set and
     * all later activities share it.
     */
    protected static DisplayImageOptions options;
    /**
     * Filled in onCreate with every URL mapping row the DAO returns.
     */
    private List<UrlMappingVo> listUrlMapping;

    /**
     * Does not set the given layout directly: it inflates it into standardView_abstract of the
     * base layout, wires the top and bottom bars, and only then sets the whole frame as content.
     */
    @SuppressLint("InflateParams")
    @Override
    public void setContentView(int layoutResID) {
        // Must run before any content is set, because the window rejects feature requests once
        // content exists; the custom top bar takes the place of the system title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Registers the window with the debug view server; onResume marks it focused and onDestroy
        // removes it.
        initViewServer();

        context = BaseActivity.this;

        final LayoutInflater inflater = getLayoutInflater();

        View baseLayoutView = null;
        // layoutBztj is assigned only on this branch, so setLayoutBztj and getLayoutBztj need a
        // main screen (MainV6Activity or the older MainNewActivity); elsewhere the field is null.
        if (context instanceof MainV6Activity || context instanceof MainNewActivity) {
            baseLayoutView = inflater.inflate(R.layout.layout_main_base, null);
            layoutBztj = (LinearLayout) baseLayoutView.findViewById(R.id.layout_bztj);
        } else {
            baseLayoutView = inflater.inflate(R.layout.layout_base, null);
        }

        baseLayoutView.bringToFront();

        RelativeLayout layout = (RelativeLayout) baseLayoutView.findViewById(R.id.standardView_abstract);
        // Added at index 0 so it is drawn beneath the frame's other children; explicit
        // MATCH_PARENT params are passed because inflating with a null parent drops the layout's
        // own root layout params.
        layout.addView(inflater.inflate(layoutResID, null), 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        layoutTop = (RelativeLayout) baseLayoutView.findViewById(R.id.layout_top);
        btnLeft = (MyTextView) layoutTop.findViewById(R.id.btn_left);
        btnLeft2 = (MyTextView) layoutTop.findViewById(R.id.btn_left2);
        layoutTopTitle = (LinearLayout) layoutTop.findViewById(R.id.layout_top_title);
        tvTitle = (TextView) layoutTop.findViewById(R.id.tv_title);
        btnRight1 = (MyTextView) layoutTop.findViewById(R.id.btn_right1);
        btnRight2 = (MyTextView) layoutTop.findViewById(R.id.btn_right2);

        // AppConfig.progressBar is static, so each activity that sets content replaces it with its
        // own bar, or with null if its top bar has no numberbar1.
        AppConfig.progressBar = (NumberProgressBar) layoutTop.findViewById(R.id.numberbar1);
        if (AppConfig.progressBar != null) {
            // The listener copies the static bar when it is built, so it must be created right
            // after the assignment above.
            AppConfig.progressBar.setOnProgressBarListener(new ProgressBarListener());
            AppConfig.progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
        }

        // Default back action; subclasses can replace it with setLeftButton(OnClickListener).
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View layoutBottom = baseLayoutView.findViewById(R.id.layout_bottom);
        // GONE removes the bar from layout entirely; bottomView stays null on this path, which is
        // why onResume checks hasBootom before touching it.
        if (!hasBootom) {
            layoutBottom.setVisibility(View.GONE);
        } else {
            dataVersionDao = new DataVersionDao(context);
            bottomView = (NewBaseBottomView) layoutBottom.findViewById(R.id.view_bottom);

            // The listener and onResume use this same DAO instance for the bubble flags.
            bottomView.setOnItemClickListener(new BottomItemClickListener(dataVersionDao));

        }


        // Default back-button text from the ico_arrows_left string; callers can replace it once
        // setContentView returns.
        setLeftButton(getResources().getString(R.string.ico_arrows_left));

        // Calls the View overload inherited from Activity, not this int override, so there is no
        // recursion.
        this.setContentView(baseLayoutView);

        // Built only while the static field is still null; RGB_565 takes 2 bytes per pixel against
        // 4 for ARGB_8888, halving bitmap memory at the cost of alpha.
        if (options == null) {
            /**
             * imageLoader显示bitmap参数配置
             */
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565) // default is ARGB_8888,
                    // 设置图片的解码类型
                    .showImageForEmptyUri(R.drawable.none_img)
                    .showImageOnFail(R.drawable.none_img)
                    .build();
        }

    }

    private void initViewServer() {
        /**
         * View Server 调试
         */
        ViewServer.get((Context) this).addWindow(this);
    }

    /**
     * 设置是否显示 layoutBztj 区域
     *
     * @param show
     */
    public void setLayoutBztj(boolean show) {
        if (show) {
            layoutBztj.setVisibility(View.VISIBLE);
        } else {
            layoutBztj.setVisibility(View.GONE);
        }
    }

    public LinearLayout getLayoutBztj() {
        return layoutBztj;
    }

    /**
     * Registers the activity in the app-wide activityStack, which ChanelActivity walks to finish
     * every screen on exit, then loads all URL mappings through UrlMappingDao.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConfig.activityStack != null) {
            AppConfig.activityStack.add(this);
        }

        UrlMappingDao dao = new UrlMappingDao(this);
        listUrlMapping = dao.findAll();
    }

    @Override
    protected void onDestroy() {
        // Cancels HTTP requests started with this activity as their context; the second argument
        // true lets requests already running be interrupted too.
        if (HttpHelper.client != null) {
            HttpHelper.client.cancelRequests(this, true);
        }
        if (AppConfig.activityStack != null) {
            AppConfig.activityStack.remove(this);
        }
        // The loading dialog is shared through AppConfig, so it is dismissed and cleared here
        // whichever activity opened it, but only while it is showing.
        if (AppConfig.loadingDialog != null && AppConfig.loadingDialog.isShowing()) {
            AppConfig.loadingDialog.dismiss();
            AppConfig.loadingDialog = null;
        }

        super.onDestroy();
        ViewServer.get((Context) this).removeWindow(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Tab positions: 0 main, 1 discover, 2 either VIP screen, 3 member center; any other
        // screen with a bottom bar does not call setPosition.
        if (hasBootom) {
            if (this instanceof MainV6Activity) {
                bottomView.setPosition(0);
            } else if (this instanceof DiscoverActivity) {
                bottomView.setPosition(1);
            } else if (this instanceof VipV6Activity || this instanceof YzlVipActivity) {
                bottomView.setPosition(2);
            } else if (this instanceof MemberCenterActivity) {
                bottomView.setPosition(3);
            }

            // 底部菜单气泡提示
            if (dataVersionDao == null) {
                // Normally already created in setContentView; this is the fallback.
                dataVersionDao = new DataVersionDao(context);
            }

            // These keys must match the ones passed to markViewed in BottomItemClickListener
            // character for character, including the space in "vip_ privilege_list".
            boolean qipao = dataVersionDao.hasNewVersion("discover_activit_list");
            // Bubble index matches the tab position: discover is tab 1 and VIP is tab 2.
            bottomView.setTipVisible(1, qipao);

            qipao = dataVersionDao.hasNewVersion("vip_ privilege_list");
            bottomView.setTipVisible(2, qipao);

        }

        ViewServer.get((Context) this).setFocusedWindow(this);
        // Umeng session tracking, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Takes effect only if called before setContentView; changing it afterwards neither builds nor
     * hides the bar.
     */
    public void setHasBootom(boolean hasBootom) {
        this.hasBootom = hasBootom;
    }

    public void setTop(final boolean visiable) {
        // Posted to the UI thread so callers on background threads may use it; when already on the
        // UI thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visiable) {
                    layoutTop.setVisibility(View.VISIBLE);
                } else {
                    layoutTop.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 替换Top标题区域
     */
    public View replaceTop(int layoutID) {
        final LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(layoutID, null);
        // Whatever the title area held is cleared before the new view is added; the view is
        // returned so the caller can look up its children.
        layoutTopTitle.removeAllViews();
        if (view != null) {
            layoutTopTitle.addView(view);
        }
        return view;
    }

    /**
     * Overrides Activity.setTitle(int) so resource titles go to the top-bar text view instead of
     * the window title.
     */
    @Override
    public void setTitle(int id) {
        setTitle(getString(id));
    }

    public void setTitle(String str) {
        // Null or empty text is ignored and the previous title stays.
        if (!TextUtils.isEmpty(str)) {
            tvTitle.setText(str);
        }
    }


    public void setTitle(Spannable str) {
        if (!TextUtils.isEmpty(str)) {
            tvTitle.setText(str);
        }
    }

    /**
     * The colour resource is applied only when the text is non-empty.
     */
    public void setTitle(String str, int strid) {
        if (!TextUtils.isEmpty(str)) {
            tvTitle.setText(str);
            tvTitle.setTextColor(getResources().getColor(strid));
        }
    }

    @Override
    public void setTitleColor(int id) {
        tvTitle.setTextColor(getResources().getColor(id));
    }

    /**
     * Sets the title view's background, not a compound icon, so the drawable fills the view behind
     * the text.
     */
    public void setTitle(Drawable drawable) {
        tvTitle.setBackgroundDrawable(drawable);
    }

    /**
     * 设置左按钮显隐
     *
     * @param visible
     */
    public void setLeftButton(boolean visible) {
        if (visible) {
            btnLeft.setVisibility(View.VISIBLE);
        } else {
            btnLeft.setVisibility(View.GONE);
        }
    }

    /**
     * 设置左按钮
     *
     * @param drawableID 图片ID
     * @param textString 文字
     */
    public void setLeftButton(int drawableID, String textString, View.OnClickListener onClickListener) {
        // Drawable, listener and text each set a different property, so their order does not
        // matter.
        setLeftButton(drawableID);
        setLeftButton(onClickListener);
        setLeftButton(textString);
    }

    public void setLeftButton(int drawableID) {
        Drawable drawable = getResources().getDrawable(drawableID);
        // Bounds must be set by hand because setCompoundDrawables uses them as given; a drawable's
        // default bounds are all zero, which would make the icon invisible.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btnLeft.setCompoundDrawables(drawable, null, null, null);
    }

    public void setLeftButtonForR(int drawableID) {
        Drawable drawable = getResources().getDrawable(drawableID);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Same as setLeftButton(int) but puts the icon to the right of the back button's text.
        btnLeft.setCompoundDrawables(null, null, drawable, null);
    }

    public void setLeft2ButtonForR(int strId, View.OnClickListener onClickListener) {
        // Makes the second left button visible with white text; setLeft2ButtonColor can change the
        // colour afterwards.
        btnLeft2.setVisibility(View.VISIBLE);
        btnLeft2.setTextColor(getResources().getColor(R.color.white));
        btnLeft2.setText(getResources().getString(strId));
        btnLeft2.setOnClickListener(onClickListener);
    }

    public void setLeft2ButtonColor(int colorId) {
        btnLeft2.setTextColor(getResources().getColor(colorId));
    }

    public void setLeftButton(String string) {
        btnLeft.setText(string);
    }

    public void setLeftButtonColor(int color) {
        btnLeft.setTextColor(getResources().getColor(color));
    }

    @SuppressLint("NewApi")
    public void setLeftButton(View.OnClickListener onClickListener) {
        btnLeft.setOnClickListener(onClickListener);
    }

    /**
     * 设置右按钮一显隐
     *
     * @param visible
     */
    public void setRight1Button(boolean visible) {
        if (visible) {
            btnRight1.setVisibility(View.VISIBLE);
        } else {
            btnRight1.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右按钮一
     *
     * @param drawableID 图片ID
     * @param textString 文字
     */
    public void setRight1Button(int drawableID, String textString, View.OnClickListener onClickListener) {
        setRight1Button(onClickListener);
        setRight1Button(drawableID);
        setRight1Button(textString);
    }

    public void setRight1Button(int drawableID) {
        Drawable drawable = getResources().getDrawable(drawableID);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Icon goes to the right of the text, unlike setLeftButton(int) which puts it on the left.
        btnRight1.setCompoundDrawables(null, null, drawable, null);
    }

    public void setRight1Button(String str) {
        btnRight1.setText(str);
    }

    public void setRight1ButtonColor(int color) {
        btnRight1.setTextColor(getResources().getColor(color));
    }

    @SuppressLint("NewApi")
    public void setRight1Button(View.OnClickListener onClickListener) {
        btnRight1.setOnClickListener(onClickListener);
    }

    /**
     * 设置右按钮二
     *
     * @param onClickListener
     */
    public void setRight2Button(View.OnClickListener onClickListener) {
        btnRight2.setOnClickListener(onClickListener);
    }

    public void setRight2Button(boolean visible) {
        if (visible) {
            btnRight2.setVisibility(View.VISIBLE);
        } else {
            btnRight2.setVisibility(View.GONE);
        }
    }

    public void setRight2ButtonColor(int color) {
        btnRight2.setTextColor(getResources().getColor(color));
    }

    /**
     * 设置右按钮二
     *
     * @param drawableID 图片ID
     * @param textString 文字
     */
    public void setRight2Button(int drawableID, String textString, View.OnClickListener onClickListener) {
        setRight2Button(onClickListener);
        setRight2Button(drawableID);
        setRight2Button(textString);
    }

    public void setRight2Button(int drawableID) {
        Drawable drawable = getResources().getDrawable(drawableID);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btnRight2.setCompoundDrawables(null, null, drawable, null);
    }

    public void setRight2Button(String str) {
        btnRight2.setText(str);
    }

    @Override
    public Resources getResources() {
        // Each call resets the returned Resources to a default Configuration, so settings such as
        // the system font scale are undone before any value is read; every getString, getColor and
        // getDrawable call in this class passes through here.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public void setRightDrawable(int iconDrawableId, View view, int pixel, int color) {
        IconDrawable trueDrawable = new IconDrawable(context);
        // The icon font is loaded from assets on every call, and the glyph is the string resource
        // iconDrawableId drawn in that font.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/yooyoico.ttf");
        trueDrawable.setTypeface(typeface);
        trueDrawable.setText(getString(iconDrawableId));
        trueDrawable.setTextSize(pixel);
        trueDrawable.setTextColor(getResources().getColorStateList(color));
        trueDrawable.setBounds(0, 0, trueDrawable.getIntrinsicWidth(), trueDrawable.getIntrinsicHeight());
        // Only TextViews, Button among them, get the icon, placed on the right; any other view is
        // left unchanged.
        if (view instanceof Button) {
            ((Button) view).setCompoundDrawables(null, null, trueDrawable, null);
        } else if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawables(null, null, trueDrawable, null);
        }
    }

    /**
     * Mirror of setRightDrawable that places the icon on the left.
     */
    public void setLeftDrawable(int iconDrawableId, View view, int pixel, int color) {
        IconDrawable trueDrawable = new IconDrawable(context);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/yooyoico.ttf");
        trueDrawable.setTypeface(typeface);
        trueDrawable.setText(getString(iconDrawableId));
        trueDrawable.setTextSize(pixel);
        trueDrawable.setTextColor(getResources().getColorStateList(color));
        trueDrawable.setBounds(0, 0, trueDrawable.getIntrinsicWidth(), trueDrawable.getIntrinsicHeight());
        if (view instanceof Button) {
            ((Button) view).setCompoundDrawables(trueDrawable, null, null, null);
        } else if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawables(trueDrawable, null, null, null);
        }
    }

    /**
     * click listener of bottom bar
     */
    class BottomItemClickListener implements NewBaseBottomView.OnItemClickListener {
        /**
         * Shared with the activity, so tab clicks clear the same flags that onResume reads.
         */
        DataVersionDao dao;

        public BottomItemClickListener(DataVersionDao dao) {
            this.dao = dao;
        }

        @Override
        public void onItemClick(NewBaseBottomView view, int position, boolean updateTip) {
            // The tapped tab's bubble is hidden at once, before any navigation.
            if (updateTip) {
                view.setTipVisible(position, false);
            }

            if (position == 0) {
                // Tapping the current screen's tab returns early, so no second copy is started and
                // the transition override at the end is skipped.
                if (context instanceof MainV6Activity) {
                    return;
                }
                startActivity(new Intent(context, MainV6Activity.class));
            } else if (position == 1) {
                // Marked viewed on every tap of this tab, even when already on the discover
                // screen, so the next onResume finds no new version.
                dao.markViewed("discover_activit_list");
                if (context instanceof DiscoverActivity) {
                    return;
                }
                startActivity(new Intent(context, DiscoverActivity.class));
            } else if (position == 2) {
                dao.markViewed("vip_ privilege_list");
                // Which VIP screen opens depends on the feature flags; if neither flag is true,
                // nothing starts.
                if (FeatureFlags.FLAG_DISABLED) {
                    if (context instanceof VipV6Activity) {
                        return;
                    }
                    startActivity(new Intent(context, VipV6Activity.class));
                } else if (FeatureFlags.FLAG_ENABLED) {
                    if (context instanceof YzlVipActivity) {
                        return;
                    }
                    startActivity(new Intent(context, YzlVipActivity.class));
                }
            } else if (position == 3) {
                if (context instanceof MemberCenterActivity) {
                    return;
                }
                startActivity(new Intent(context, MemberCenterActivity.class));
            }
            // Zero enter and exit animations make a tab switch look instant.
            overridePendingTransition(0, 0);
        }
    }

    /*** 进度条 ***/
    class ProgressBarListener implements com.zenmemex.travel.android.common.NumberProgressBar.OnProgressBarListener {
        /**
         * Captured when the listener is built, right after setContentView assigns the static, so
         * it stays this activity's bar even after another activity replaces AppConfig.progressBar.
         */
        private final NumberProgressBar bar = AppConfig.progressBar;

        @Override
        public void onProgressFull(int currentProgress, int maxProgress) {
            // Resets to 0 once progress reaches the maximum, e.g. 100 of 100, so the bar starts
            // empty for the next load.
            if (currentProgress == maxProgress)
                bar.setProgress(0);

        }
    }
}
