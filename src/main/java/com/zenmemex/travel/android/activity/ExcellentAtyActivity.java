/*
 * Shows one promotional activity fetched by id: its title, its logo, then product modules built
 * from the response. onCreate reads activity_id and an optional partner_id from the intent, and
 * initWeiboApi sizes the logo and product images and then starts loadActivity. The success
 * callback walks the modules in order: types 1, 31 and 33 each add an inflated list section to
 * moduleContainer, type 2 fills the single grid section, and other types are ignored. Every buy
 * action opens product detail with sku_ids, activity_id and, when set, partner_id.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ActivityProductAdapter;
import com.zenmemex.travel.android.common.MyGridView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ActivityDetailResult;
import com.zenmemex.travel.android.vo.ActivityProductResult;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 精彩活动页面
 *
 */
public class ExcellentAtyActivity extends ShareDetailActivity implements View.OnClickListener {


	/**
	 * Defaults to 0 when the intent carries no activity_id, and is sent as the request's id.
	 */
	private long activityId;
    /**
     * -1 means no partner, and the value is then left out of the request and of every
     * product-detail intent.
     */
    private int partnerId;
	private ImageView logoView;
    private LinearLayout moduleContainer;
    private LinearLayout productSection;
    private MyGridView productGrid;

	/**
	 * Scaled size for product images in list modules; only the height at index 1 is used.
	 */
	private int[] imageSizes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_excellent_aty);
        activityId = getIntent().getLongExtra("activity_id",0);
        partnerId = getIntent().getIntExtra("partner_id",-1);
		initWeiboApi();
	}

	/**
	 * Sizes the header logo, keeps the two module containers and starts the load; imageSizes must
	 * be set before loadActivity because module rows read it when the response arrives.
	 */
	private void initWeiboApi() {
		logoView = (ImageView) findViewById(R.id.iv_logo);
		// The logo height comes from the screen width less 16dp with 16 and 8 as inputs; the
		// layout width -1 is MATCH_PARENT.
		int[] sizes = AppUtils.computeScaledSize(AppUtils.screenWidth,
				AppUtils.screenWidth - AppUtils.dpToPx(ExcellentAtyActivity.this, 16), 16, 8);
		logoView.setLayoutParams(new RelativeLayout.LayoutParams(-1, sizes[1]));

        moduleContainer = (LinearLayout) findViewById(R.id.ll_aty_1);
        productSection = (LinearLayout)findViewById(R.id.ll_aty_2);

		// Product images use a 32dp margin instead of the logo's 16dp, with the same 16 and 8
		// inputs.
		imageSizes = AppUtils.computeScaledSize(
				AppUtils.screenWidth,
				AppUtils.screenWidth - AppUtils.dpToPx(ExcellentAtyActivity.this, 32),
				16,
				8
		);

		loadActivity(activityId);
	}

	@Override
	public void onClick(View v) {

	}

    private void loadActivity(long activityId){
        Request_Params params = new Request_Params(false);
        params.put("id", activityId);
        if(partnerId != -1) {
            params.put("partner_id",partnerId);
        }
        HttpHelper.post(this,AppConfig.activityGetUrl,params,new LoadingResponseHandler((Activity)context,true){
            @Override
            public void onSuccess(int statusCode, String content) {
                Type type = new TypeToken<RestResult<ActivityDetailResult>>(){}.getType();
                RestResult<ActivityDetailResult> result = (RestResult<ActivityDetailResult>) JsonHelper.fromJson(content,type);
                // An unparseable response leaves the screen as it is, with no toast.
                if(result == null) return;
                if(result.isFailed()){
                    ToastUtils.showToast(ExcellentAtyActivity.this.context,result.getRet_msg());
                }else{
                    setTitle(result.getData().getName());
                    String logoUrl = result.getData().getLogo_rsurl();
                    if(StringUtils.isEmpty(logoUrl)){
                        logoView.setImageResource(R.drawable.none_img);
                    }else {
                        ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(logoUrl), logoView, options);
                    }

                    List<ActivityDetailResult.ActivityModule> modules = result.getData().getModules();
                    // Modules are added in response order; a module with null products is skipped,
                    // while an empty list still adds an empty section or grid.
                    if(modules != null && modules.size() > 0){
                        for(ActivityDetailResult.ActivityModule module : modules){
                            if (module.getType() == 1 || module.getType() == 31 || module.getType() == 33){
                                if(module.getProducts() != null){
                                    addProductModule(module);
                                }
                            }else if(module.getType() == 2){//商品
                                if(module.getProducts() != null) {
                                    // Every type 2 module writes into the same grid, title and
                                    // subtitle views, so a later one replaces an earlier one's
                                    // content.
                                    addProductGridModule(module);
                                }
                            }

                        }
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

	/**
	 * Inflates one section per module and one row per product; inflating with attachToRoot false
	 * gives each view its parent's layout params, and both rows and section are then added
	 * explicitly.
	 */
	private void addProductModule(final ActivityDetailResult.ActivityModule module){
		LinearLayout view_module = (LinearLayout) getLayoutInflater().inflate(R.layout.item_excellent_aty, moduleContainer, false);
        List<ActivityProductResult> productResults = module.getProducts();
		TextView tv_title_1 = (TextView) view_module.findViewById(R.id.tv_title_1);
		tv_title_1.setText(module.getTitle());
		TextView tv_subtitle_1 = (TextView) view_module.findViewById(R.id.tv_subtitle_1);
		tv_subtitle_1.setText(module.getSubtitle());
		LinearLayout activity_list_body = (LinearLayout) view_module.findViewById(R.id.ll_activity_list);

        for(int i = 0; i < productResults.size(); i++){
            LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.item_excellent_aty_1, activity_list_body, false);
            RoundedImageView logoView = (RoundedImageView) view.findViewById(R.id.iv_logo);
            // Every product image gets the same height from imageSizes, with a width matching the
            // parent.
            logoView.setLayoutParams(new RelativeLayout.LayoutParams(-1, imageSizes[1]));
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
            MyTextView tv_market_price = (MyTextView) view.findViewById(R.id.tv_market_price);
            // Strikes through the market price that is shown beside the sale price.
            tv_market_price.getPaint().setFlags(TextPaint.STRIKE_THRU_TEXT_FLAG);
            Button buyButton = (Button) view.findViewById(R.id.btn_buy);

            final ActivityProductResult product = productResults.get(i);
			String imageUrl = product.getLogo_rsurl();
			if(StringUtils.isEmpty(imageUrl)){
				logoView.setImageResource(R.drawable.none_img);
			}else {
				ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(imageUrl), logoView, options);
			}
            tv_name.setText(product.getProduct_name());
            // The sale price is shown as a bare number and the market price with the renminbi
            // prefix from resources.
            tv_price.setText(""+product.getSale_price());
            tv_market_price.setText(getResources().getString(R.string.renminbi) + product.getMarket_price());

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product != null) {
                        String skuId = product.getSku_ids();
                        long id = product.getId();
                        String base_type = product.getBase_type();
                        // ProductsResult carries only id and base_type; the rest of the selection
                        // travels as intent extras into openProductDetailWithIntent.
                        ProductsResult result = new ProductsResult();
                        result.setId(id);
                        result.setBase_type(base_type);

                        //创建跳转
                        Intent intent = new Intent();
                        intent.putExtra("sku_ids", skuId);
                        intent.putExtra("activity_id",activityId);
                        if(partnerId != -1) {
                            intent.putExtra("partner_id", partnerId);
                        }
						AppUtils.openProductDetailWithIntent(intent, context, result);
                    }
                }
            });

            activity_list_body.addView(view);
        }
		moduleContainer.addView(view_module);
	}

    /**
     * Makes the grid section visible and binds it to an ActivityProductAdapter whose buy callback
     * builds the same product-detail intent as the list rows.
     */
    private void addProductGridModule(ActivityDetailResult.ActivityModule module) {
        productSection.setVisibility(View.VISIBLE);
        productGrid = (MyGridView)findViewById(R.id.gv_product);
        TextView titleView = (TextView) findViewById(R.id.tv_title_2);
        titleView.setText(module.getTitle());
        TextView subtitleView = (TextView)findViewById(R.id.tv_subtitle_2);
        subtitleView.setText(module.getSubtitle());

        final List<ActivityProductResult> productResults = module.getProducts();
        ActivityProductAdapter adapter = new ActivityProductAdapter(ExcellentAtyActivity.this,
                productResults,new ActivityProductAdapter.ProductActionListener() {
            @Override
            public void onProductBuy(ActivityProductResult result) {
                String skuId = result.getSku_ids();
                long id = result.getId();
                String base_type = result.getBase_type();
                ProductsResult productsResult = new ProductsResult();
                productsResult.setId(id);
                productsResult.setBase_type(base_type);

                //创建跳转
                Intent intent = new Intent();
                intent.putExtra("sku_ids", skuId);
                intent.putExtra("activity_id",activityId);
                if(partnerId != -1) {
                    intent.putExtra("partner_id", partnerId);
                }
                AppUtils.openProductDetailWithIntent(intent, context, productsResult);
            }
        });

        productGrid.setAdapter(adapter);
    }

}
