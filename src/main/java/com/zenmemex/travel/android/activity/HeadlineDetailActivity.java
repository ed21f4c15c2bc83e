/*
 * Shows one content item fetched from the server, using the id passed in the launching intent,
 * under the column name as its title. onCreate inflates the layout and initViews binds the views,
 * reads the intent extras and starts loadContent. loadContent puts the MultiStateView into its
 * loading state and posts the id. A parsed success fills the title, the formatted create time and
 * a WebView with the wrapped HTML. A failed result or a network failure shows the error state,
 * with a retry click that runs loadContent again.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ContentVo;

public class HeadlineDetailActivity extends DetailActivity {
    private MultiStateView multiStateView;
    private TextView titleView;
    private TextView createTimeView;
    private WebView contentView;
    private Long contentId;
    private String title;
    private String columnName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headline_detail);

        initViews();
    }

    /**
     * 初始化界面组件
     */
    private void initViews() {
        multiStateView = (MultiStateView) findViewById(R.id.activity_headline_detail_view_multiState);

        titleView = (TextView) findViewById(R.id.activity_headline_detail_title);
        createTimeView = (TextView) findViewById(R.id.activity_headline_detail_tv_create_time);
        contentView = (WebView) findViewById(R.id.activity_headline_detail_wv_content);

        // A missing "contentId" extra gives 0, and that 0 is still sent as the request id.
        contentId = getIntent().getLongExtra("contentId", 0l);
        columnName = getIntent().getStringExtra("columnName");

        // The title is only the column name and also feeds both error messages; a null columnName
        // makes them read "获取null失败".
        title = columnName;
        setTitle(title);

        loadContent();
    }

    /**
     * 从服务器加载要显示的 Content 内容
     */
    private void loadContent() {
        // 设置 multiStateView 状态为 Loading
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);

        Request_Params params = new Request_Params(false);
        params.put("id", contentId);

        // The handler casts context to Activity, so this screen's context must be an Activity.
        HttpHelper.post(context, AppConfig.contentGetUrl, params, new LoadingResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String content) {
                RestResult<ContentVo> restResult = (RestResult<ContentVo>) JsonHelper.fromJson(content, new TypeToken<RestResult<ContentVo>>() {
                }.getType());

                // A response that does not parse into a RestResult changes nothing, so the view
                // stays in the loading state.
                if (restResult != null) {
                    // 设置 multiStateView 状态为 Content
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);

                    // The content state is already set here, so a succeeded result with null data
                    // shows the empty title, time and WebView.
                    if (restResult.isSucceed()) {
                        ContentVo contentVo = restResult.getData();
                        if (contentVo != null) {
                            titleView.setText(contentVo.getTitle());
                            createTimeView.setText(AppUtils.formatDateTime(contentVo.getCreate_time()));

                            // A null body becomes an empty string, so wrapHtmlDocument always
                            // receives a one-element array with a non-null element.
                            String contentHtml = contentVo.getContent() != null ?  contentVo.getContent() : "";  // 内容为 null 时使用空字符串
                            contentView.getSettings().setDefaultTextEncodingName("UTF-8");

                            // A null base URL and a null history URL load the wrapped document as
                            // inline data in UTF-8, matching the default encoding set just above.
                            contentView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(new String[]{contentHtml}), "text/html; charset=UTF-8", "UTF-8", null);
                        }
                    } else {
                        // 设置 multiStateView 状态为 Error
                        multiStateView.showErrorState(1, StringUtils.isEmpty(restResult.getRet_msg()) ? "获取" + title + "失败" : restResult.getRet_msg());
                        // The retry runs the whole loadContent again, which first returns the view
                        // to its loading state.
                        multiStateView.setRefreshListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadContent();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // 设置 multiStateView 状态为 Error
                multiStateView.showErrorState(1, "获取" + title + "失败");
                multiStateView.setRefreshListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadContent();
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
