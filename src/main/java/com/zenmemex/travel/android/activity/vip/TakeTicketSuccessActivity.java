/*
 * Shows the result screen after a ticket claim and offers two ways on. onCreate reads the
 * "out_buy_link" extra and loads every URL mapping from UrlMappingDao for later use. Browse
 * reports OK and closes, which also makes the claim screen close through its request code 302
 * check. Buy opens the outside link using those mappings; when there is no link, it finishes each
 * activity in AppConfig.activityStack and starts MainV6Activity.
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.List;

public class TakeTicketSuccessActivity extends DetailActivity implements View.OnClickListener{

    private String outBuyLink;
    private List<UrlMappingVo> urlMappings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_ticket_success);

        Intent intent = getIntent();

        outBuyLink = intent.getStringExtra("out_buy_link");

        UrlMappingDao dao = new UrlMappingDao(this);
        // The mappings are loaded once here and only used when AppUtils.openUrl opens the purchase
        // link.
        urlMappings = dao.findAll();

        initViews();

    }

    private void initViews() {

        setTitle("领票成功");

        findViewById(R.id.btn_browse).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_browse:
                // The OK result is what makes TakeTicketActivity close itself as well.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_buy:
                if(outBuyLink != null){
                    // This path finishes without setting a result, so the caller gets
                    // RESULT_CANCELED and stays open.
                    finish();
                    AppUtils.openUrl(this, outBuyLink, urlMappings);
                } else {
                    // With no link, every activity in the shared stack is finished before the main
                    // screen starts.
                    if(AppConfig.activityStack != null && AppConfig.activityStack.size() > 0){
                        for(Activity activity : AppConfig.activityStack){
                            activity.finish();
                        }
                    }

                    startActivity(new Intent(this, MainV6Activity.class));
                }
                break;
        }
    }
}
