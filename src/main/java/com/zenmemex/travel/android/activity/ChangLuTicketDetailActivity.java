/*
 * Lets a member order a ticket package made of a main SKU and an optional second SKU, then routes
 * to the next screen based on the result. The main SKU is the birthday variant with two units when
 * today's month-day matches the member's birthday, and the normal one with one unit otherwise; the
 * second SKU's quantity is picked from 0 to 3. initViews starts separate requests for the main
 * SKU, the second SKU and the terms text. Each successful SKU response stores its ProductSku,
 * fills a local price preview and calls requestTradePrice, which overwrites the prices with the
 * server's figures. Changing the date or the quantity re-fetches a SKU and so re-prices.
 * Submitting posts the same order layout to the order-add endpoint.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.common.AddAndSubView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ContactsVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.OrderAddResult;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.TradePriceResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ChangLuTicketDetailActivity extends ShareDetailActivity implements View.OnClickListener {

  private TextView productNameText;
  private TextView salePriceText;
  private TextView dateText;
  private MyTextView selectDateView;

  private TextView subProductNameText;
  private TextView subSalePriceText;
  private TextView freeCountText;
  private AddAndSubView amountView;

  private EditText nameEdit;
  private EditText mobileEdit;
  private TextView contactsText;

  private TextView detail1TitleText;
  private TextView detail1PriceText;
  private TextView detail1AmountText;
  private TextView detail2TitleText;
  private TextView detail2PriceText;
  private TextView detail2AmountText;

  private TextView totalPriceText;
  private Button submitButton;

  private RadioButton provisionsRadio;
  private RadioButton noticeRadio;
  private RadioButton contractRadio;
  private WebView contentWebView;

  /**
   * Terms HTML cached by loadContent and re-rendered when the provisions tab is tapped; it stays
   * null until that request succeeds.
   */
  private String contentHtml;//服务条款

  /**
   * Main SKU; null until loadSku succeeds, so requestTradePrice, the date picker and submitOrder
   * each check it before use.
   */
  private ProductSku productSku;
  /**
   * Second SKU; null until loadSecondSku succeeds, and requestTradePrice and submitOrder leave out
   * orders[1] while it is null.
   */
  private ProductSku subProductSku;
  private TextView birthdayGiftText;

  /**
   * Date string in yyyy-MM-dd form used by every order line in both the price and the order
   * requests. It starts as today and is replaced by the SKU's first salable date on the first
   * load, or by the date the user picks.
   */
  private String tourDate;

  /**
   * Quantity of the main SKU, set to 1 or 2 by the birthday check; the user has no control that
   * changes it.
   */
  private int orderCount = 1;
  /**
   * User-chosen quantity of the second SKU, kept in step with amountView. When it is 0,
   * submitOrder omits orders[1], but requestTradePrice still sends it with a count of 0.
   */
  private int secondOrderCount = 0;
  /**
   * Ids passed to loadSku for the normal and birthday main packages; secondSkuId holds the same
   * value that loadSecondSku requests.
   */
  private final long normalSkuId=6628L;
  private final long secondSkuId=6627L;
  private final long birthdaySkuId=6626L;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_changlu_ticket_detail);
    initViews();
  }

  private void initViews() {
    setTitle("订单详情");
    productNameText = (TextView) findViewById(R.id.tv_product_name);

    salePriceText = (TextView) findViewById(R.id.tv_sale_price);
    dateText = (TextView) findViewById(R.id.tv_date);
    // Today is the default so that a price request made before the SKU arrives still carries a
    // date.
    tourDate= AppUtils.formatDate(new Date(), "yyyy-MM-dd");
    dateText.setText(tourDate);
    selectDateView = (MyTextView) findViewById(R.id.mtv_select_date);
    selectDateView.setOnClickListener(this);

    subProductNameText = (TextView) findViewById(R.id.tv_product_name_2);
    subSalePriceText = (TextView) findViewById(R.id.tv_sale_price_2);
    freeCountText = (TextView) findViewById(R.id.tv_free_count);

    amountView = (AddAndSubView) findViewById(R.id.aas_amount);
    amountView.setButtonTexts(context.getResources().getString(R.string.ico_add),
        context.getResources().getString(R.string.ico_minus));
    // The counter starts at secondOrderCount (0) and is capped at 3; only its press callbacks
    // change secondOrderCount.
    amountView.setNum(secondOrderCount);
    amountView.setButtonClickInterface(new QuantityChangeListener());
    amountView.setMaxNum(3);
    amountView.setMaxStr("最多可购买%d张");

    nameEdit = (EditText) findViewById(R.id.et_name);
    mobileEdit = (EditText) findViewById(R.id.et_mobile);
    contactsText = (TextView) findViewById(R.id.tv_contacts);
    contactsText.setOnClickListener(this);

    detail1TitleText = (TextView) findViewById(R.id.tv_detail_1_title);
    detail1PriceText = (TextView) findViewById(R.id.tv_detail_1_price);
    detail1AmountText = (TextView) findViewById(R.id.tv_detail_1_amount);
    detail2TitleText = (TextView) findViewById(R.id.tv_detail_2_title);
    detail2PriceText = (TextView) findViewById(R.id.tv_detail_2_price);
    detail2AmountText = (TextView) findViewById(R.id.tv_detail_2_amount);

    detail2AmountText.setText("(" + secondOrderCount + "份)");

    totalPriceText = (TextView) findViewById(R.id.tv_price_total);

    // Both dates are cut to "MM-dd", so the year of birth is ignored and any member born on
    // today's month and day gets the birthday SKU with orderCount 2.
    String today = AppUtils.formatDate(new Date(), "MM-dd");
    String myBirthday = AppUtils.formatDate(ApplicationWeekend.getCurrentMember().getBirthday(), "MM-dd");
    birthdayGiftText = (TextView) findViewById(R.id.tv_birthday_gift);
    if (myBirthday.equals(today)) {//当前日期等于生日，赠送2份订单
      birthdayGiftText.setVisibility(View.VISIBLE);
      orderCount = 2;
      loadSku(birthdaySkuId,true);
    } else {
      birthdayGiftText.setVisibility(View.GONE);
      orderCount = 1;
      loadSku(normalSkuId,true);
    }

    // These labels are set right away from orderCount, so they show the quantity even if the SKU
    // request later fails.
    freeCountText.setText("*" + orderCount);
    detail1AmountText.setText("(" + orderCount + "份)");

    submitButton = (Button) findViewById(R.id.btn_submit);
    submitButton.setOnClickListener(this);

    // Runs at the same time as loadSku. Each success triggers its own price request, so the total
    // is requested at least twice, and whichever price response lands last sets the final figures.
    loadSecondSku();

    //重要提示、须知、协议
    provisionsRadio = (RadioButton) findViewById(R.id.rb_provisions);
    noticeRadio = (RadioButton) findViewById(R.id.rb_notice);
    contractRadio = (RadioButton) findViewById(R.id.rb_contract);

    provisionsRadio.setOnClickListener(this);
    noticeRadio.setOnClickListener(this);
    contractRadio.setOnClickListener(this);

    // Shows the terms text; loadContent fills it once its request completes.
    contentWebView = (WebView) findViewById(R.id.wv_content);
    contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
    contentWebView.setHorizontalScrollBarEnabled(false);
    contentWebView.setVerticalScrollBarEnabled(false);
    loadContent();
  }

  /**
   * Fetches one SKU by id into productSku. With showPlayTime true, tourDate is replaced by the
   * SKU's first salable date when one is present. With false, the date the user picked is kept,
   * which is how onActivityResult reloads after a date change.
   */
  private void loadSku(long skyId, final boolean showPlayTime) {
    Request_Params params = new Request_Params(true);
    params.put("id", skyId);

    // The session id is sent only when logged in; the same rule applies to every request built
    // here.
    if (ApplicationWeekend.isLoggedIn(this)) {
      params.put("zenmemex_sessid",
          ApplicationWeekend.getSessionId(this));
    }

    HttpHelper.get(this, AppConfig.skuGetUrl, params,
        new LoadingResponseHandler(this, true) {
          @Override public void onSuccess(String arg0) {
            super.onSuccess(arg0);
          }

          @Override public void onFinish() {
            super.onFinish();
          }

          @Override public void onSuccess(int arg0, Header[] arg1, String arg2) {
            super.onSuccess(arg0, arg1, arg2);
            RestResult<ProductSku> result = JsonUtils.fromJson(arg2,
                new TypeToken<RestResult<ProductSku>>() {
                }.getType());
            // Both a null parse and an unsuccessful result show the same toast and leave
            // productSku unchanged.
            if (result == null) {
              ToastUtils.showToast(ChangLuTicketDetailActivity.this.context,
                  "获取套餐详情失败，请稍后重试！");
              return;
            }
            if (result.isSucceed()) {
              productSku = result.getData();
              productNameText.setText(productSku
                  .getSku_name());

              detail1TitleText
                  .setText(productSku.getSku_name());
              if (showPlayTime) {
                if (productSku.getFirst_salable_date() != null) {
                  tourDate = AppUtils.formatDate(productSku.getFirst_salable_date(),
                      "yyyy-MM-dd");
                  dateText.setText(tourDate);
                }
              }
              salePriceText.setText(
                  productSku.getSale_price().toString());
              // Local preview only: sale price times orderCount, e.g. 59.0 × 2 = 118.0 for the
              // birthday package. The trade price response replaces it.
              double money = productSku.getSale_price().doubleValue() * orderCount;
              detail1PriceText.setText(
                  Double.toString(money));
              // Re-prices after every successful main SKU load, including reloads after a date
              // change.
              requestTradePrice();
            } else {
              ToastUtils.showToast(ChangLuTicketDetailActivity.this.context,
                  "获取套餐详情失败，请稍后重试！");
            }
          }
        });
  }

  /**
   * Works like loadSku for the second package, without touching tourDate. It is called again after
   * each pressed quantity change, so its amount label and preview price follow the new
   * secondOrderCount.
   */
  private void loadSecondSku() {
    Request_Params params = new Request_Params(true);
    params.put("id", 6627L);

    if (ApplicationWeekend.isLoggedIn(this)) {
      params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
    }

    HttpHelper.get(this, AppConfig.skuGetUrl, params,
        new LoadingResponseHandler(this, true) {
          @Override public void onSuccess(String arg0) {
            super.onSuccess(arg0);
          }

          @Override public void onFinish() {
            super.onFinish();
          }

          @Override public void onSuccess(int arg0, Header[] arg1, String arg2) {
            super.onSuccess(arg0, arg1, arg2);
            RestResult<ProductSku> result = JsonUtils.fromJson(arg2,
                new TypeToken<RestResult<ProductSku>>() {
                }.getType());
            if (result == null) {
              ToastUtils.showToast(ChangLuTicketDetailActivity.this.context,
                  "获取套餐详情失败，请稍后重试！");
              return;
            }
            if (result.isSucceed()) {
              subProductSku = result.getData();
              subProductNameText
                  .setText(subProductSku.getSku_name());

              detail2TitleText
                  .setText(subProductSku.getSku_name());
              subSalePriceText.setText(
                  subProductSku.getSale_price().toString());

              // With the initial count of 0, this preview is always 0.0 until the user raises the
              // quantity.
              double money = subProductSku.getSale_price().doubleValue()
                  * secondOrderCount;
              detail2PriceText.setText(
                  Double.toString(money));

              detail2AmountText
                  .setText("(" + secondOrderCount + "份)");
              requestTradePrice();
            } else {
              ToastUtils.showToast(ChangLuTicketDetailActivity.this.context,
                  "获取套餐详情失败，请稍后重试！");
            }
          }
        });
  }

  /** 计算交易价格 **/
  private void requestTradePrice() {
    Request_Params params = new Request_Params(true);
    if (ApplicationWeekend.isLoggedIn(this)) {
      params.put("zenmemex_sessid",
          ApplicationWeekend.getSessionId(this));
    }

    params.put("nonce_str", UUID.randomUUID());
    if (productSku != null) {
      params.put("orders[0].sku_id", productSku.getId());
      params.put("orders[0].order_count", orderCount);
      params.put("orders[0].tour_date", tourDate);
      if (productSku.getDetails() != null && productSku.getDetails()
          .size() > 0) {
        SkuDetail detail = productSku.getDetails().get(0);
        params.put("orders[0].details[0].sku_detail_id", detail.getId());
        params.put("orders[0].details[0].tour_date", tourDate);
      }
    }
    // orders[1] is included whenever the second SKU is loaded, even with a count of 0, so the
    // second package appears in the price breakdown.
    if (subProductSku != null) {
      params.put("orders[1].sku_id", subProductSku.getId());
      params.put("orders[1].order_count", secondOrderCount);
      params.put("orders[1].tour_date", tourDate);
      if (subProductSku.getDetails() != null && subProductSku.getDetails()
          .size() > 0) {
        SkuDetail detail = subProductSku.getDetails().get(0);
        params.put("orders[1].details[0].sku_detail_id", detail.getId());
        params.put("orders[1].details[0].tour_date", tourDate);
      }
    }

    HttpHelper.post(this, AppConfig.tradePriceUrl, params,
        new LoadingResponseHandler((Activity) context, true) {
          @Override public void onStart() {
            super.onStart();
          }

          @Override public void onFinish() {
            super.onFinish();
          }

          @Override public void onSuccess(int arg0, Header[] arg1, String arg2) {
            super.onSuccess(arg0, arg1, arg2);
            RestResult<TradePriceResult> result = JsonUtils.fromJson(arg2,
                new TypeToken<RestResult<TradePriceResult>>() {
                }.getType());
            // The total goes to totalPriceText. Entry 0 of prices fills the main package rows and
            // entry 1 fills the second package rows; any further entries are ignored. An
            // unsuccessful or unparseable response leaves the preview figures in place.
            if (result != null && result.isSucceed()
                && result.getData() != null) {
              TradePriceResult data = result.getData();
              totalPriceText
                  .setText(data == null ? "0" : Double.toString(data.getTotal_price()));

              List<TradePriceResult.PricesBean> prices = data.getPrices();
              if (prices != null && prices.size() > 0) {
                for (int i = 0; i < prices.size(); i++) {
                  TradePriceResult.PricesBean bean = prices.get(i);
                  if (i == 0) {
                    salePriceText.setText(
                        Double.toString(bean.getSale_price()));
                    detail1PriceText.setText(
                        Double.toString(bean.getTotal_price()));
                  }
                  if (i == 1) {
                    subSalePriceText.setText(
                        Double.toString(bean.getSale_price()));
                    detail2PriceText.setText(
                        Double.toString(bean.getTotal_price()));
                  }
                }
              }
            }
          }
        });
  }

  /**
   * Reacts to the second-package counter. Only presses (isPress true) change secondOrderCount and
   * reload the second SKU. A repeated value of 3 while already at 3 returns early, so there is no
   * redundant reload at the cap.
   */
  class QuantityChangeListener implements AddAndSubView.NumChangeListener {

    @Override public void onButtonClick(int num, boolean isPress) {
      if (num == 3 && secondOrderCount == 3) {
        return;
      }
      if (isPress) {//手动刷新
        secondOrderCount = num;
        loadSecondSku();
      }
    }
  }

  /**
   * One handler for submit, date picking, contact picking and the three terms tabs, dispatched by
   * view id.
   */
  @Override public void onClick(View v) {
    Intent intent = new Intent();
    switch (v.getId()) {
      case R.id.btn_submit:
        // Submission only requires the name and mobile to be non-empty; their format is not
        // checked here.
        String name = nameEdit.getText().toString();
        if (name == null || name.isEmpty()) {
          ToastUtils.showToast(this, "请输入旅客姓名");
          return;
        }
        String mobile = mobileEdit.getText().toString();
        if (mobile == null || mobile.isEmpty()) {
          ToastUtils.showToast(this, "请输入联系手机");
          return;
        }
        submitOrder(name, mobile);
        break;
      case R.id.mtv_select_date:
        // The date picker needs the main SKU id, so the tap does nothing until loadSku has
        // succeeded.
        if (productSku == null) {//出错
          return;
        }
        intent.setClass(context, SelectDateActivity.class);
        intent.putExtra("sku_id", productSku.getId());
        intent.putExtra("current_date", dateText.getText().toString());
        intent.putExtra("partner_id", 100);
        // Request code 100 is matched in onActivityResult for the date; 102 is used for the
        // contact picker.
        startActivityForResult(intent, 100);
        break;
      case R.id.tv_contacts:
        intent.setClass(context, SelectCommonInfoActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("title", "选择联系人");
        startActivityForResult(intent, 102);
        break;
      // The provisions tab re-renders the cached terms, while the contract and notice tabs load
      // pages bundled in the app's assets.
      case R.id.rb_provisions:
        contentWebView.loadDataWithBaseURL(null,
            AppUtils.wrapHtmlDocument(new String[] { contentHtml }),
            "text/html; charset=UTF-8", "UTF-8", null);
        break;
      case R.id.rb_contract:
        contentWebView.loadUrl("file:///android_asset/neterror/contract.html");
        break;
      case R.id.rb_notice:
        contentWebView.loadUrl(
            "file:///android_asset/neterror/order_contract.html");
        break;
    }
  }

  /**
   * Handles the results of the date picker (100) and the contact picker (102). Cancelled results
   * or missing data change nothing.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 100:
        if (resultCode == Activity.RESULT_OK && data != null) {
          PriceListResult dateList = (PriceListResult) data
              .getSerializableExtra("date");
          if (dateList != null) {
            // Keeps the first 10 characters of the returned tour date, the yyyy-MM-dd part of a
            // longer date-time string. It then reloads the main SKU with showPlayTime false so the
            // picked date is not overwritten, which also re-prices for that date.
            tourDate = dateList.getTour_date()
                .substring(0, 10);
            dateText.setText(tourDate);
            loadSku(productSku.getId(),false);
          }
        }
        break;
      case 102:
        if (resultCode == Activity.RESULT_OK && data != null) {
          List<ContactsVo> list = (List<ContactsVo>) data
              .getSerializableExtra("contacts");
          // Only the first selected contact fills the name and mobile fields; the user can still
          // edit them afterwards.
          if (list != null && list.size() > 0) {
            nameEdit.setText(list.get(0).getName());
            mobileEdit.setText(list.get(0).getMobile());
          }
        }
        break;
    }
  }

  /**
   * Posts the order with the same indexed layout as requestTradePrice, plus the receiver's name
   * and mobile. company_id is taken from the merchant of the main SKU's first detail. orders[1] is
   * added only when the second SKU is loaded and its count is above 0.
   */
  private void submitOrder(String receiver, String mobile) {
    // the main SKU may not be loaded yet
    if (productSku == null) {
      return;
    }
    Request_Params params = new Request_Params(true);
    if (ApplicationWeekend.isLoggedIn(this)) {
      params.put("zenmemex_sessid",
          ApplicationWeekend.getSessionId(this));
    }

    // A new nonce is generated on each submit, so two taps send two distinct requests.
    params.put("nonce_str", UUID.randomUUID());
    params.put("receiver_name", receiver);
    params.put("receiver_mobile", mobile);
    params.put("orders[0].sku_id", productSku.getId());
    params.put("orders[0].order_count", orderCount);
    params.put("orders[0].tour_date", tourDate);
    if (productSku.getDetails() != null && productSku.getDetails()
        .size() > 0) {
      SkuDetail detail = productSku.getDetails().get(0);
      params.put("company_id", detail.getMerchant_id());
      params.put("orders[0].details[0].sku_detail_id", detail.getId());
      params.put("orders[0].details[0].tour_date", tourDate);
    }

    if (subProductSku != null && secondOrderCount > 0) {
      params.put("orders[1].sku_id", subProductSku.getId());
      params.put("orders[1].order_count", secondOrderCount);
      params.put("orders[1].tour_date", tourDate);
      if (subProductSku.getDetails() != null && subProductSku.getDetails()
          .size() > 0) {
        SkuDetail detail = subProductSku.getDetails().get(0);
        params.put("orders[1].details[0].sku_detail_id", detail.getId());
        params.put("orders[1].details[0].tour_date", tourDate);
      }
    }

    HttpHelper.post(this, AppConfig.tradeAddUrl, params,
        new LoadingResponseHandler((Activity) this.context, true) {
          @Override public void onStart() {
            super.onStart();
          }

          @Override public void onFinish() {
            super.onFinish();
          }

          @Override public void onSuccess(int arg0, Header[] arg1, String arg2) {
            super.onSuccess(arg0, arg1, arg2);
            // An empty body or an unparseable result is ignored without feedback; a result the
            // server marks as failed shows its ret_msg.
            if (arg2 != null && !arg2.equals("")) {
              RestResult<OrderAddResult> result = JsonUtils.fromJson(arg2,
                  new TypeToken<RestResult<OrderAddResult>>() {
                  }.getType());
              if (result == null) {
                return;
              }
              if (result.isSucceed()) {
                OrderAddResult addResult = result.getData();
                // Routing by state: 1 goes to order confirmation. 2 with a positive pay price goes
                // to payment, carrying the full addResult. 2 with a null or zero pay price goes
                // straight to the success page. 3, 4 and 50 also go to the success page. Every
                // succeeded branch then starts the intent and finishes this screen.
                int state = addResult.getState();
                Intent intent = new Intent();
                intent.putExtra("trade_id", addResult.getId());
                if (state == 1) {
                  //跳到订单详情，去确认支付
                  intent.putExtra("is_diy", true);
                  intent.setClass(ChangLuTicketDetailActivity.this,
                      OrderConfirmActivity.class);
                } else if (state == 2) {
                  //跳到支付页，去支付
                  if (addResult.getPay_price() != null
                      && addResult.getPay_price().doubleValue() > 0.0) {
                    intent.putExtra("addResult", addResult);
                    intent.putExtra("no_getOrderResult", true);
                    intent.putExtra("order_count",
                        secondOrderCount);
                    intent.putExtra("is_diy", true);
                    intent.setClass(ChangLuTicketDetailActivity.this,
                        PayForActivity.class);
                  } else {
                    intent.putExtra("from", "NoPayPrice");
                    intent.putExtra("is_diy", true);
                    intent.putExtra("is_changlu", true);
                    intent.setClass(ChangLuTicketDetailActivity.this,
                        PaySuccessActivity.class);
                  }
                } else if (state == 3 || state == 4 || state == 50) {
                  intent.putExtra("from", "NoPayPrice");
                  intent.putExtra("is_diy", true);
                  intent.setClass(ChangLuTicketDetailActivity.this,
                      PaySuccessActivity.class);
                }
                ChangLuTicketDetailActivity.this.startActivity(intent);
                ChangLuTicketDetailActivity.this.finish();
              } else {
                ToastUtils.showToast(ChangLuTicketDetailActivity.this, result.getRet_msg());
              }
            }
          }
        });
  }

  /**
   * Fetches the content list for a fixed column id, caches the first item's content as contentHtml
   * and renders it in the WebView. If the request fails or the list is empty, contentHtml stays
   * null and the WebView stays blank.
   */
  private void loadContent() {
    Request_Params params = new Request_Params(false);
    params.put("column_id", "5300000");

    HttpHelper.get(context, AppConfig.contentListUrl, params,
        new LoadingResponseHandler((Activity) context, true) {
          @Override public void onSuccess(int code, String data) {
            super.onSuccess(code, data);
            RestResult<List<ContentVo>> restResult = JsonUtils.fromJson(data,
                new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType());
            if (restResult == null) {
              return;
            }
            if (!restResult.isFailed()) {
              List<ContentVo> list = restResult.getData();
              if (list != null && list.size() > 0) {
                ContentVo vo = list.get(0);
                contentHtml = vo.getContent();
                contentWebView.loadDataWithBaseURL(null,
                    AppUtils.wrapHtmlDocument(new String[] { contentHtml }),
                    "text/html; charset=UTF-8", "UTF-8", null);
              }
            }
          }

          @Override public void onFailure(Throwable arg0, String arg1) {
            super.onFailure(arg0, arg1);
          }
        });

  }
}
