/*
 * Shows VIP benefit content in three swipeable pages, each holding a web view, with a strip of
 * icon tab titles above them. onCreate reads URL mappings from the local database first, then
 * builds the tabs and pages, then posts one batch request for three content columns. The i-th
 * column id, tab and page belong together, so the three lists must keep the same order. Each
 * page's PageWebClient sends js.api links and mapped links to AppUtils.handleUrlAction with those
 * mappings, opens other http links in WebViewActivity, and shows a bundled error page when loading
 * fails.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;
import com.zenmemex.travel.android.web.SslIgnoringWebViewClient;
import com.zenmemex.travel.android.web.WebViewMy;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.TriangularPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class VipDescV6Activity extends DetailActivity implements View.OnClickListener {

    /**
     * Holds 8dp in pixels, set in setupViews; it sizes the triangle indicator and pads the height
     * of the tab strip.
     */
    private int indicatorPadding;
    private MagicIndicator indicator;
    private WebViewMy freeWebView;
    private WebViewMy halfWebView;
    private WebViewMy questionWebView;
    private UrlMappingDao localDao;
    /**
     * Holds every stored mapping; it is used for js.api links and to decide whether an ordinary
     * link is mapped.
     */
    private List<UrlMappingVo> urlMappings;
    /**
     * Holds the rows whose "match" column equals "regx"; these are passed to the handler for
     * mapped ordinary links.
     */
    private List<UrlMappingVo> regexMappings;
    /**
     * Is -1 when the starting intent has no "channel" extra, and then no partner_id is sent.
     */
    private int channel;

    /**
     * Holds a tab's data. As the listener in getTitleView sets them, the tab being selected shows
     * iconRes and every other tab shows selectedIconRes.
     */
    class TabItem {
        private int iconRes;
        private int selectedIconRes;
        private String title;

        public TabItem(int iconRes, int selectedIconRes, String title) {
            this.iconRes = iconRes;
            this.selectedIconRes = selectedIconRes;
            this.title = title;
        }

        public int getSelectedIconRes() {
            return selectedIconRes;
        }

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    /**
     * The order must match the page views and columnIds, because the navigator index picks both
     * the tab and the page.
     */
    List<TabItem> tabs = new ArrayList<>();
    private ViewPager viewPager;

    class TabNavigatorAdapter extends CommonNavigatorAdapter {

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // Each title is built from a custom layout set to a quarter of the screen width, so
            // the three tabs fill three quarters of it.
            final CommonPagerTitleView titleView = new CommonPagerTitleView(VipDescV6Activity.this);
            View customView = getLayoutInflater().inflate(R.layout.view_title_vip_desc, titleView, false);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) customView.getLayoutParams();
            layoutParams.width = AppUtils.screenWidth / 4;
            titleView.setContentView(customView, layoutParams);
            final ImageView logoView = (ImageView) titleView.findViewById(R.id.iv_logo);
            final TextView typeView = (TextView) titleView.findViewById(R.id.tv_type);
            final TabItem tabItem = tabs.get(index);
            // Each title starts with the unselected look; onSelected switches the icon and text
            // color once the pager settles on this tab.
            logoView.setImageResource(tabItem.getSelectedIconRes());
            typeView.setText(tabItem.getTitle());
            titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                @Override
                public void onSelected(int index, int totalCount) {
                    typeView.setTextColor(getResources().getColor(R.color.black));
                    logoView.setImageResource(tabItem.getIconRes());
                }

                @Override
                public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                }

                @Override
                public void onDeselected(int index, int totalCount) {
                    typeView.setTextColor(getResources().getColor(R.color.content_text_color));
                    logoView.setImageResource(tabItem.getSelectedIconRes());
                }

                @Override
                public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                }
            });
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps straight to the page without a scroll animation.
                    viewPager.setCurrentItem(index, false);
                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            TriangularPagerIndicator indicator = new TriangularPagerIndicator(VipDescV6Activity.this);
            indicator.setLineColor(getResources().getColor(R.color.white));
            // The triangle is three paddings wide and one and a half paddings high; at 24px
            // padding that is 72 by 36 pixels.
            indicator.setTriangleWidth(indicatorPadding * 3);
            indicator.setTriangleHeight((int) (indicatorPadding * 1.5));
            return indicator;
        }
    }

    /**
     * Index i is the content column for tab i and page i, and the server's reply map is keyed by
     * these same strings.
     */
    private String[] columnIds = new String[]{"5911000", "5912000", "5913000"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_desc_v6);
        // The mappings are read before any page exists, so the clients find them filled in when
        // the first link is handled.
        localDao = new UrlMappingDao(this);
        urlMappings = localDao.findAll();
        regexMappings = localDao.findByColumn("match", "regx");
        channel = getIntent().getIntExtra("channel", -1);
        setupViews();
        loadContents();
    }

    private void setupViews() {
        this.setTitle("VIP权益介绍");
        TabItem freeItem = new TabItem(R.drawable.ico_vip_free_0, R.drawable.ico_vip_free_1, "免费景区");
        TabItem halfItem = new TabItem(R.drawable.ico_vip_birthday_0, R.drawable.ico_vip_birthday_1, "生日有礼");
        TabItem introduceItem = new TabItem(R.drawable.ico_vip_wenti_0, R.drawable.ico_vip_wenti_1, "常见问题");
        tabs.add(freeItem);
        tabs.add(halfItem);
        tabs.add(introduceItem);

        View freeView = getLayoutInflater().inflate(R.layout.view_free_spot_1, viewPager, false);
        // Each page layout holds one web view with id wv_content, and each gets its own client
        // bound to that view.
        freeWebView = (WebViewMy) freeView.findViewById(R.id.wv_content);
        freeWebView.setWebViewClient(new PageWebClient(freeWebView));

        View halfView = getLayoutInflater().inflate(R.layout.view_half_chimelong_1, viewPager, false);
        halfWebView = (WebViewMy) halfView.findViewById(R.id.wv_content);
        halfWebView.setWebViewClient(new PageWebClient(halfWebView));

        View questionView = getLayoutInflater().inflate(R.layout.view_vip_desc_question_1, viewPager, false);
        questionWebView = (WebViewMy) questionView.findViewById(R.id.wv_content);
        questionWebView.setWebViewClient(new PageWebClient(questionWebView));

        List<View> views = new ArrayList<>();
        views.add(freeView);
        views.add(halfView);
        views.add(questionView);

        indicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        indicatorPadding = AppUtils.dpToPx(this, 8);
        LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        // The strip height is a quarter of the screen width, plus the padding, plus 14sp for the
        // label. At 1080px wide, density 3 and the default font scale, that is 270 + 24 + 42 = 336
        // pixels.
        indicatorParams.height = AppUtils.screenWidth / 4 + indicatorPadding + AppUtils.spToPx(this, 14);
        indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
        indicator.setLayoutParams(indicatorParams);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);

        CommonNavigator commonNavigator = new CommonNavigator(this);
        TabNavigatorAdapter navigatorAdapter = new TabNavigatorAdapter();
        commonNavigator.setAdapter(navigatorAdapter);
        indicator.setNavigator(commonNavigator);
        // Existing listeners are cleared before binding, so listeners left from earlier are not
        // kept next to the indicator's own.
        viewPager.clearOnPageChangeListeners();
        ViewPagerHelper.bind(indicator, viewPager);
    }

    private void loadContents() {
        Request_Params params = new Request_Params(false);
        // The columns are sent as indexed keys: column_id[0], column_id[1] and column_id[2].
        for (int i = 0; i < columnIds.length; i++) {
            params.put("column_id[" + i + "]", columnIds[i]);
        }

        if (channel != -1) {
            params.put("partner_id", channel);
        }

        HttpHelper.post(this, AppConfig.contentBatchListUrl, params,
                new LoadingResponseHandler((Activity) context, true) {
                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        // The reply data maps each column id to its list of content items.
                        RestResult<Map<String, List<ContentVo>>> result = JsonHelper.fromJson(responseString, new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {
                        }.getType());
                        // A failed parse, a failed result or an empty map leaves all three pages
                        // blank.
                        if (result != null && !result.isFailed() && result.getData() != null && result.getData().size() > 0) {
                            Map<String, List<ContentVo>> data = result.getData();

                            // Only the first content item of a column is shown, and a missing or
                            // empty column leaves just that page blank.
                            if (data.get(columnIds[0]) != null && data.get(columnIds[0]).size() > 0) {
                                String content = data.get(columnIds[0]).get(0).getContent();
                                // The content is wrapped into a full HTML document and loaded with
                                // no base URL.
                                freeWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
                            }

                            if (data.get(columnIds[1]) != null && data.get(columnIds[1]).size() > 0) {
                                String content = data.get(columnIds[1]).get(0).getContent();
                                halfWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
                            }

                            if (data.get(columnIds[2]) != null && data.get(columnIds[2]).size() > 0) {
                                String content = data.get(columnIds[2]).get(0).getContent();
                                questionWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    class PageWebClient extends SslIgnoringWebViewClient {

        private WebViewMy webView;
        private String lastUrl = "";
        /**
         * A zero-byte script response, returned for intercepted requests that have no matching
         * mapping or that throw.
         */
        private WebResourceResponse emptyResponse;

        public PageWebClient(WebViewMy webView) {
            this.webView = webView;
            byte[] emptyData = new byte[0];
            emptyResponse = new WebResourceResponse("text/javascript", "utf-8", new ByteArrayInputStream(emptyData));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, overriding what the base class does.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Uses the client's own web view: it switches the view to prefer cached copies,
            // records the failing URL in the static WebViewMy.errorUrl, and loads the bundled
            // error page.
            WebSettings webSettings = webView.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            WebViewMy.errorUrl = failingUrl;
            webView.loadUrl("file:///android_asset/neterror/error.html");
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // WebView calls this off the UI thread for each resource request.
            WebResourceResponse webResponse = null;
            try {
                String modUrl;
                // Only js.api addresses under the three schemes are intercepted. Because
                // interceptUrl falls back to emptyResponse, a js.api request with no match gets an
                // empty script instead of a network fetch.
                if (url.startsWith("http://js.api/") ||
                        url.startsWith("zenmemex://js.api/") ||
                        url.startsWith("https://js.api/")) {
                    modUrl = url;
                    webResponse = interceptUrl(view, modUrl, urlMappings);
                }

                // Other requests, and a null from handleUrlAction, go to the base client.
                if (webResponse == null) webResponse = super.shouldInterceptRequest(view, url);
            } catch (Exception e) {
                e.printStackTrace();
                // Any error while handling the request returns the empty script instead of
                // reaching WebView.
                webResponse = emptyResponse;
            }
            return webResponse;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means the page never navigates by itself; each link is
            // either handled here or dropped.
            if (url.startsWith("http://js.api/") ||
                    url.startsWith("zenmemex://js.api/") ||
                    url.startsWith("https://js.api/")) {
                interceptUrl(view, url, urlMappings);
            } else {
                // The lookup is done against all mappings, but a hit is then handled with the
                // regex subset.
                UrlMappingVo urlMapping = UrlMappingVo.getUrlAction(urlMappings, url);
                if (urlMapping != null) {
                    interceptUrl(view, url, regexMappings);
                } else if (url.startsWith("http")) {
                    Intent intent = new Intent(VipDescV6Activity.this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
            return true;
        }

        /**
         * The list parameter hides the field of the same name, so each caller chooses which
         * mapping set is searched. When nothing matches, emptyResponse is returned and no action
         * runs.
         */
        private WebResourceResponse interceptUrl(WebView view, String url, List<UrlMappingVo> urlMappings) {
            UrlMappingVo urlMapping = UrlMappingVo.getUrlAction(urlMappings, url);
            WebResourceResponse webResponse = emptyResponse;
            if (urlMapping != null) {
                webResponse = AppUtils.handleUrlAction(VipDescV6Activity.this, webView, emptyResponse, url, urlMapping, urlMappings);
            }
            return webResponse;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears the view's pendingUrl once that exact URL finishes loading.
            if (url.equals(webView.pendingUrl)) {
                webView.pendingUrl = "";
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each button opens VipMoreProductActivity with its own product type: free_ticket,
        // half_ticket or half_hotel.
        switch (v.getId()) {
            case R.id.btn_free_secnic:
                Intent freeIntent = new Intent();
                freeIntent.setClass(this, VipMoreProductActivity.class);
                freeIntent.putExtra("vip_product_type", "free_ticket");
                startActivity(freeIntent);
                break;
            case R.id.btn_half_secnic:
                Intent halfIntent = new Intent();
                halfIntent.setClass(this, VipMoreProductActivity.class);
                halfIntent.putExtra("vip_product_type", "half_ticket");
                startActivity(halfIntent);
                break;
            case R.id.btn_half_hotel:
                Intent hotelIntent = new Intent();
                hotelIntent.setClass(this, VipMoreProductActivity.class);
                hotelIntent.putExtra("vip_product_type", "half_hotel");
                startActivity(hotelIntent);
                break;
        }
    }
}
