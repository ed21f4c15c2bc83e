/*
 * A bottom popup for customer-service contact. It offers a phone entry that opens the dialer with
 * the service number, and an embedded WebView whose non-http link navigations become a chat
 * intent. The WebView client keeps all navigation inside the popup, and onClick handles the phone
 * entry. showAtLocation dims the host window to 0.75 alpha and dismiss restores it, while
 * getHeight measures the content so callers get its real height.
 */
package com.zenmemex.travel.android.popup;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * QQ和电话客服弹出层
 */
public class QQAndPhoneServicePopupWindow extends PopupWindow implements View.OnClickListener
{
    private Context context;

    private View contentView;
    private WebView webView;

    public QQAndPhoneServicePopupWindow(Context context)
    {
        super(context);
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.popup_qq_and_phone_service, null);
        contentView.findViewById(R.id.ll_qq_service).setOnClickListener(this);
        contentView.findViewById(R.id.ll_phone_service).setOnClickListener(this);

        webView = (WebView)contentView.findViewById(R.id.wv_chat);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);//根据窗口大小调整页面比例
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressLint("DefaultLocale")
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // The lower-cased prefix test matches both http and https. Any other scheme is
                // handled as a chat request.
                if (url != null && !url.toLowerCase().startsWith("http")){
                    // 解析聊天url中的uin
                    String uin = "";
                    // Takes the first "uin=" followed by digits, key included, so it can be placed
                    // straight into the new query. With no match, the query gets an empty segment
                    // between two '&' signs.
                    Pattern pattern = Pattern.compile("uin=[0-9]+");
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.find()){
                        uin = matcher.group();
                    }
                    // 用mQQWpaUrl打开聊天
                    Uri mQQWpaUrl = Uri.parse("mqqwpa://im/chat?chat_type=crm&" + uin + "&version=1");
                    Context context = webView.getContext();
                    // The chat URI is opened with ACTION_VIEW. If no installed app handles it, the
                    // ActivityNotFoundException is caught and a toast asks the user to install the
                    // app instead of crashing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, mQQWpaUrl);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e){
                        ToastUtils.showToast(context, "请先安装手机QQ");
                    }
                }
                else{
                    webView.loadUrl(url);
                }
                // Returning true in both branches means the WebView never navigates by itself;
                // http pages are loaded explicitly in the else branch.
                return true;
            }
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的宽
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗体的高
        setFocusable(true);// 设置弹出窗体可点击
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));// 白色背景
        setOutsideTouchable(true);
    }

    @Override
    public int getHeight() {
        // measure(0, 0) uses UNSPECIFIED specs and returns the content's natural height, instead
        // of the WRAP_CONTENT constant set in the constructor.
        contentView.measure(0, 0);
        return contentView.getMeasuredHeight();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y){
        super.showAtLocation(parent, gravity, x, y);
        // The window is shown first and dimmed afterwards.
        AppUtils.setWindowAlpha(context, 0.75f);
    }

    @Override
    public void dismiss(){
        super.dismiss();
        AppUtils.setWindowAlpha(context, 1.0f);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_phone_service:{// 电话客服
                // 调起拨号界面
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer pre-filled with the number from
                // VariantHelper.getServicePhone. The user still places the call, and the popup
                // closes right after launching the dialer.
                intent.setData(Uri.parse("tel:".concat(VariantHelper.getServicePhone())));
                context.startActivity(intent);
                dismiss();// 关闭弹出层
                break;
            }
        }
    }

}
