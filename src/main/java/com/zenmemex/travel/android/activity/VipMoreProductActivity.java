/*
 * Shows a paged list of VIP products that the user narrows with a ticket-type switch (free or half
 * ticket), a sort-order row and a province/city row. Every filter change stores its value in a
 * field, sets pageNo to 1 and calls loadProducts. loadProducts clears the shared products list on
 * page 1, posts a search with all current filter fields, and appends a page only if its response
 * belongs to the latest request. Reaching the last row loads the next page while hasMore is true.
 * Province and city entries are fetched once after the first product load, and cities are cached
 * so each province click can filter them locally.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.VipProductAdapter;
import com.zenmemex.travel.android.common.MListView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VipMoreProductActivity extends DetailActivity {

    /**
     * Raw list shared by reference with the adapter; it is cleared on page 1 and grows by one page
     * per accepted response.
     */
    private List products = new ArrayList();
    /**
     * Number of the next page to request: set to 1 before a fresh load and incremented only when a
     * response is accepted.
     */
    private int pageNo;
    /**
     * Counts product requests. Only the response to the latest request is applied.
     */
    private int loadSerial;
    /**
     * Either "1" (free ticket) or "21,22" (half ticket). It is sent as occasion_ids and handed to
     * the adapter as its pay type after each load.
     */
    private String occasionIds;
    /**
     * Sent as base_type only when isHalfTicket is false.
     */
    private String baseType;
    private VipProductAdapter adapter;
    /**
     * Whether another page may exist; it gates LastItemVisibleListener.
     */
    private boolean hasMore;
    private MPullToRefreshListView listView;
    private RadioGroup typeGroup;
    private RadioButton freeTicketButton;
    private RadioButton halfTicketButton;
    private RadioGroup tagGroup;
    private RadioGroup provinceGroup;
    private RadioGroup cityGroup;
    /**
     * Sort id taken from the checked FilterOption; 0 means no orderby parameter is sent.
     */
    private int orderBy;
    private List<FilterOption> filterOptions = new ArrayList<FilterOption>();
    /**
     * Shared by every filter button except the first in each row, giving them a left margin of one
     * padding unit.
     */
    private RadioGroup.LayoutParams layoutParams;
    private int padding;
    private List<ContentVo> provinces;
    /**
     * Every city from the content service, with a "不限" entry inserted at index 0 by loadProvinces.
     */
    private List<ContentVo> cities;
    /**
     * Place name sent as destination; empty or null sends no destination filter.
     */
    private String destination;
    private View cityLine;
    private String vipProductType;
    /**
     * Defaults to -1 when the intent has no extra. loadProvinces then omits partner_id, but
     * loadProducts always sends it.
     */
    private int partnerId;
    private boolean isHalfTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_more_product);
        layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 16 dp converted to pixels, used for button padding and margins.
        padding = AppUtils.dpToPx(this, 16.0F);
        layoutParams.leftMargin = padding;
        partnerId = getIntent().getIntExtra("partner_id", -1);
        // Must run before setupTagFilters, which uses tagGroup, listView and freeTicketButton
        // assigned here.
        initViews();
        setupTagFilters();
    }

    private void setupTagFilters() {
        // The first argument is the value sent as orderby; id 0 means no ordering is requested.
        FilterOption filterOption = new FilterOption(0, "不限");
        FilterOption filterOption2 = new FilterOption(1, "价格从低到高");
        FilterOption filterOption4 = new FilterOption(6, "人气最高");
        FilterOption filterOption5 = new FilterOption(4, "最新上架");
        filterOptions.add(filterOption);
        filterOptions.add(filterOption2);
        filterOptions.add(filterOption4);
        filterOptions.add(filterOption5);
        FilterOption filterOption1;
        for (int i=0;i<filterOptions.size();i++) {
            filterOption1 = filterOptions.get(i);
            RadioButton radioButton = new RadioButton(this);
            tagGroup.addView(radioButton);
            radioButton.setTag(filterOption1);
            // A drawable built from a null bitmap removes the radio circle, so only the text
            // shows.
            radioButton.setButtonDrawable(new BitmapDrawable((Bitmap)null));
            radioButton.setPadding(padding, padding, padding, padding);
            radioButton.setTextSize(16);
            radioButton.setText(filterOption1.getLabel());
            // The first button is checked before its listener is attached, so this default
            // selection does not trigger a load.
            if (i>0)
                radioButton.setLayoutParams(layoutParams);
            else
                tagGroup.check(radioButton.getId());
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Switching buttons fires this listener twice, once with false for the old
                    // button and once with true for the new one, so only the true call reloads.
                    if (b) {
                        FilterOption filterOption = (FilterOption)compoundButton.getTag();
                        if (filterOption != null) {
                            Logger.logError("checked: " + filterOption.getLabel());
                            orderBy = filterOption.getId();
                        } else
                            orderBy = 0;
                        // 加载
                        pageNo = 1;
                        loadProducts(false);
                    }
                }
            });
            radioButton.setTextColor(getResources().getColorStateList(R.color.text_color_city_in_vip_more));
        }

        // Initial pay type "1" or "2" follows the free-ticket button that initViews may have
        // checked. After each load, onFinish replaces it with occasionIds.
        adapter = new VipProductAdapter(VipMoreProductActivity.this, products, options, freeTicketButton.isChecked() ? "1" : "2");
        listView.setAdapter(adapter);
        // 加载产品列表
        pageNo = 1;
        // The first load passes true for the handler's dialog flag, while every filter-triggered
        // load passes false.
        loadProducts(true);
        // 加载省、市筛选
        loadProvinces();
    }

    private void loadProvinces() {
        Request_Params requestParams = new Request_Params(false);
        // Two content columns are requested in one batch, and the response map is keyed by these
        // same ids: provinces under the first and cities under the second.
        requestParams.put("column_id[0]", "5210000");
        requestParams.put("column_id[1]", "5220000");
        requestParams.put("page_no", 1);
        // A page size of 10000 with page 1 fetches each column in a single request.
        requestParams.put("page_size", 10000);
        if (partnerId != -1)
            requestParams.put("partner_id", partnerId);
        HttpHelper.post(context, AppConfig.contentBatchListUrl, requestParams, new LoadingResponseHandler() {
            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                RestResult<Map<String, List<ContentVo>>> result = JsonHelper.fromJson(s, new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {}.getType());
                if (result != null && result.isSucceed()) {
                    provinces = result.getData().get("5210000");
                    // Province buttons are built before cities is assigned. This works because
                    // cities is read only when a province is clicked.
                    setupProvinceFilters(provinces);
                    cities = result.getData().get("5220000");
                    ContentVo contentVo = new ContentVo();
                    contentVo.setTitle("不限");
                    // The placeholder lets setupCityFilters add a "不限" button for every province.
                    cities.add(0, contentVo);
                }
            }
        });
    }

    private void setupProvinceFilters(List<ContentVo> data) {
        provinceGroup.removeAllViews();
        ContentVo contentVo = new ContentVo();
        contentVo.setTitle("不限");
        // The placeholder has no province code, so selecting it takes the branch that clears
        // destination and hides the city row.
        data.add(0, contentVo);
        for (int i=0;i<data.size();i++) {
            ContentVo content = data.get(i);
            RadioButton radioButton = new RadioButton(this);
            provinceGroup.addView(radioButton);
            radioButton.setTag(content);
            radioButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            radioButton.setPadding(padding, padding, padding, padding);
            radioButton.setTextSize(16);
            radioButton.setText(content.getTitle());
            if (i > 0)
                radioButton.setLayoutParams(layoutParams);
            else
                provinceGroup.check(radioButton.getId());
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                       @Override
                                                       public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                           if (b) {
                                                               ContentVo contentVo = (ContentVo) compoundButton.getTag();
                                                               // A province with a code only rebuilds the city row;
                                                               // the product reload happens when setupCityFilters
                                                               // checks that row's "不限" button.
                                                               if (!TextUtils.isEmpty(contentVo.getProvince_code())) {
                                                                   setupCityFilters(contentVo);
                                                               } else {
                                                                   destination = "";
                                                                   pageNo = 1;
                                                                   loadProducts(false);
                                                                   cityGroup.removeAllViews();
                                                                   cityLine.setVisibility(View.GONE);
                                                               }
                                                           }
                                                       }
                                                   }
            );
            radioButton.setTextColor(getResources().getColorStateList(R.color.text_color_city_in_vip_more));
        }

    }

    private void setupCityFilters(final ContentVo province) {
        cityGroup.removeAllViews();
        cityLine.setVisibility(View.GONE);
        // The null checks end the loop at once, so no city buttons are added and the divider stays
        // hidden.
        for (int i = 0; province != null && cities != null && i < cities.size(); i++) {
            if (cityLine.getVisibility() == View.GONE)
                cityLine.setVisibility(View.VISIBLE);
            final ContentVo city = cities.get(i);
            // Keeps the "不限" entry plus the cities whose province code matches. Example: the
            // placeholder at index 0 and cities sharing the clicked province's code each get a
            // button.
            if ("不限".equals(city.getTitle()) || city.getProvince_code().equals(province.getProvince_code())) {
                RadioButton radioButton = new RadioButton(this);
                cityGroup.addView(radioButton);
                radioButton.setTag(city);
                radioButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
                radioButton.setPadding(padding, padding, padding, padding);
                radioButton.setTextSize(16);
                radioButton.setText(city.getTitle());
                // i indexes the full cities list, so only the "不限" entry at index 0 skips the
                // margin.
                if (i > 0)
                    radioButton.setLayoutParams(layoutParams);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                           @Override
                                                           public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                               if (b) {
                                                                   ContentVo contentVo = (ContentVo) compoundButton.getTag();
                                                                   // "不限" searches the whole province by its title; any
                                                                   // other button searches that city's title.
                                                                   if ("不限".equals(contentVo.getTitle())) {
                                                                       destination = province.getTitle();
                                                                   } else
                                                                       destination = contentVo.getTitle();
                                                                   pageNo = 1;
                                                                   loadProducts(false);
                                                               }
                                                           }
                                                       }
                );
                radioButton.setTextColor(getResources().getColorStateList(R.color.text_color_city_in_vip_more));
                // Checking happens after the listener is attached, so selecting "不限" here sets
                // destination to the province title and triggers loadProducts.
                if ("不限".equals(city.getTitle())) {
                    cityGroup.check(radioButton.getId());
                }
            }
        }
    }

    // 加载产品列表
    private void loadProducts(boolean showLoadingBarInDialog) {
        // The adapter is told about the cleared list at once, and again in onFinish.
        if (pageNo==1) {
            // Page 1 starts a new result set, so stale rows are removed before the request goes
            // out.
            products.clear();
            adapter.notifyDataSetChanged();
        }
        // The serial is captured per request; a later call increments loadSerial, and this
        // response is then ignored.
        final int requestSerial = ++loadSerial;
        Request_Params params = new Request_Params(true);
        // Must match the threshold of 10 used for hasMore in onSuccess.
        params.put("page_size", String.valueOf(10));
        if (!isHalfTicket)
            params.put("base_type", baseType);
        params.put("partner_id", partnerId);
        params.put("occasion_ids", occasionIds);
        String sessionId = ApplicationWeekend.getSessionId(context);
        if (!TextUtils.isEmpty(sessionId))
            params.put("zenmemex_sessid", sessionId);
        params.put("page_no", String.valueOf(pageNo));
        if (orderBy != 0)
            params.put("orderby", orderBy);
        if (!TextUtils.isEmpty(destination))
            params.put("destination", destination);
        // Set true before every request, so a response that is rejected, stale or unparsable
        // leaves paging enabled.
        hasMore = true; // 重置

        HttpHelper.post(context, AppConfig.productSearchUrl, params, new LoadingResponseHandler((Activity)context, showLoadingBarInDialog) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<SearchResultVo> result = JsonHelper.fromJson(content, new TypeToken<RestResult<SearchResultVo>>() {
                }.getType());
                // Products and pageNo change only for the latest request's successful response.
                if (requestSerial == loadSerial && result != null && result.isSucceed()) {
                    List<ProductsResult> productsResults = result.getData().getProducts();
                    if (productsResults != null) {
                        // Example: ten items sets hasMore true and moves pageNo from 1 to 2; seven
                        // items sets hasMore false.
                        hasMore = productsResults.size() >= 10;
                        products.addAll(productsResults);
                        pageNo++;
                    }
                }
            }

            @Override
            public void onFinish() {
                // onFinish has no serial check, so each finished request refreshes the adapter and
                // ends the pull-to-refresh state.
                super.onFinish();
                adapter.setPayType(occasionIds);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        });
    }

    // 初始化界面元素
    private void initViews() {
        setTitle("VIP专享");
        View header = getLayoutInflater().inflate(R.layout.view_vip_procuct_aty_header, null);
        listView = (MPullToRefreshListView)findViewById(R.id.prl_product);
        // The header is added to the inner ListView, so it scrolls along with the product rows.
        listView.getRefreshableView().addHeaderView(header);
        // Pulling only from the bottom matches the load-more-on-last-item paging; there is no pull
        // to reload from the top.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position includes the header row; the null check skips rows that carry no
                // product.
                ProductsResult product = (ProductsResult)adapterView.getAdapter().getItem(i);
                if (product != null) {
                    AppUtils.openProductDetailForPartner(VipMoreProductActivity.this, product, partnerId);
                }
            }
        });
        listView.setOnLastItemVisibleListener(new LastItemVisibleListener());
        listView.setEmptyView(null);
        listView.setPullToRefreshOverScrollEnabled(false);

        typeGroup = (RadioGroup) findViewById(R.id.rg_vip_type);
        freeTicketButton = (RadioButton) findViewById(R.id.rb_free_ticket);
        halfTicketButton = (RadioButton) findViewById(R.id.rb_half_ticket);

        // 二层级联筛选
        tagGroup = (RadioGroup) findViewById(R.id.rg_tag);
        provinceGroup = (RadioGroup) findViewById(R.id.rg_province);
        cityGroup = (RadioGroup) findViewById(R.id.rg_city);

        // When the extra is neither "free_ticket" nor "half_ticket", occasionIds and baseType stay
        // null and no type button is checked here.
        vipProductType = getIntent().getStringExtra("vip_product_type");
        if ("free_ticket".equals(vipProductType)) {
            // Checked before typeGroup's listener is attached at the end of this method, so it
            // sets state without starting a load.
            freeTicketButton.setChecked(true);
            occasionIds = "1";
            baseType = "ticket";
            isHalfTicket = false;
        } else if ("half_ticket".equals(vipProductType)) {
            halfTicketButton.setChecked(true);
            occasionIds = "21,22";
            baseType = "ticket";
            isHalfTicket = true;
        }
        // Switching ticket type keeps the sort and destination filters and reloads from page 1.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (R.id.rb_free_ticket == checkedId) {
                    Logger.logError("免费景区");
                    baseType = "ticket";
                    occasionIds = "1";
                    isHalfTicket = false;
                } else if (R.id.rb_half_ticket == checkedId) {
                    Logger.logError("生日有礼");
                    baseType = "ticket";
                    occasionIds = "21,22";
                    isHalfTicket = true;
                }
                pageNo = 1;
                loadProducts(false);
            }
        });

        cityLine = findViewById(R.id.v_city_line);
    }

    // 排序筛选过滤
    class FilterOption implements Serializable {
        /**
         * Stored as the sort button's tag and sent as orderby by the checked-change listener.
         */
        private int id;
        private String label;
        public FilterOption(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }

    // 监听列表底部加载更多
    class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            // Requests the page in pageNo, which the last accepted response already advanced.
            if (hasMore)
                loadProducts(false);
        }
    }
}
