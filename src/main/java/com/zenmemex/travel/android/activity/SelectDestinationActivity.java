/*
 * Lets the user pick a destination in two steps and returns the chosen title as the "destination"
 * extra. The first step lists the entries of one content column; the second lists the entries of
 * another column that share the tapped entry's province_code. Both columns come from JSON in the
 * "dataDestination" extra, or from a batch content request when that JSON is missing or marked
 * failed. displayList is the only list the adapter reads, so each step rewrites it in place and
 * notifies the adapter.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.ContentVo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectDestinationActivity extends DetailActivity {
    private DestinationAdapter adapter;
    private List<ContentVo> firstColumnList;
    private List<ContentVo> secondColumnList;
    private List<ContentVo> displayList;
    private ListView listView;
    private TextView provinceText;
    /**
     * Flips once, on the first tap; after that every tap returns a result.
     */
    private boolean provinceSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_destination);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setTitle("选择目的地");
        provinceText = (TextView)findViewById(R.id.activity_select_destination_tv_province);
        listView = (ListView)findViewById(R.id.activity_select_destination_lv);
        displayList = new ArrayList<>();
        String dataDestination = getIntent().getStringExtra("dataDestination");
        Type t = new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {
        }.getType();
        // Parsing the passed JSON avoids a request. A null or failed result falls back to
        // loadDestinations, which fills the list asynchronously after the adapter below is set up.
        RestResult<Map<String, List<ContentVo>>> result = JsonHelper.fromJson(dataDestination, t);
        if (result != null) {
            if (!result.isFailed()) {
                firstColumnList = result.getData().get("5210000");
                secondColumnList = result.getData().get("5220000");
            } else {
                loadDestinations();
            }
        } else {
            loadDestinations();
        }
        if (firstColumnList != null && firstColumnList.size() > 0) {
            displayList.addAll(firstColumnList);
        }
        // The adapter holds the same displayList reference, so later clear and add calls on
        // displayList change the rows once notifyDataSetChanged runs.
        adapter = new DestinationAdapter(context, displayList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // First tap: shows the tapped entry's title above the list and replaces the list
                // with second-column entries whose province_code matches. Without a second column
                // the list ends up empty.
                if (!provinceSelected) {
                    provinceText.setVisibility(View.VISIBLE);
                    ContentVo contentVo = (ContentVo)parent.getAdapter().getItem(position);
                    provinceText.setText(contentVo.getTitle());
                    displayList.clear();
                    if (secondColumnList != null && secondColumnList.size() > 0) {
                        for (ContentVo vo : secondColumnList) {
                            if (contentVo.getProvince_code().equals(vo.getProvince_code())) {
                                displayList.add(vo);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    provinceSelected = true;
                } else {
                    // Second tap: sends the tapped destination's title back to the caller.
                    ContentVo contentVo = (ContentVo)parent.getAdapter().getItem(position);
                    Intent intent = new Intent();
                    intent.putExtra("destination", contentVo.getTitle());
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
    }

    /**
     * Requests both columns in one batch call, with page 1 and a page size of 10000 so all entries
     * arrive in a single page. The indexed column_id keys send the two ids as an array.
     */
    private void loadDestinations() {
        Request_Params request_params = new Request_Params(false);
        request_params.put("column_id[0]", "5210000");
        request_params.put("column_id[1]", "5220000");
        request_params.put("page_no", 1);
        request_params.put("page_size", 10000);
        // The false argument turns off the loading indicator for this request.
        HttpHelper.post(context, AppConfig.contentBatchListUrl, request_params, new LoadingResponseHandler((Activity)context, false) {
            @Override
            public void onSuccess(int statusCode, String content) {
                // 开始提取数据返回
                Type t = new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {
                }.getType();
                RestResult<Map<String, List<ContentVo>>> result = JsonHelper.fromJson(content, t);
                // A null parse leaves both lists unchanged and the code below still runs. A failed
                // result returns early, skipping both the list update and the parent's onSuccess.
                if (result != null) {
                    if (!result.isFailed()) {
                        firstColumnList = result.getData().get("5210000");
                        secondColumnList = result.getData().get("5220000");
                    } else {
                        return;
                    }
                }
                // Appends rather than replaces, on the assumption that the list is still empty at
                // this point.
                if (firstColumnList != null && firstColumnList.size() > 0) {
                    displayList.addAll(firstColumnList);
                }
                adapter.notifyDataSetChanged();
                super.onSuccess(statusCode, content);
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
     * Shows each entry's title in one row; item ids are simply positions.
     */
    class DestinationAdapter extends BaseAdapter {
        private Context context;
        private List<ContentVo> items;

        public DestinationAdapter(Context context, List<ContentVo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when none is being recycled and keeps its TextView in a
            // ViewHolder tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select_destination, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView)convertView.findViewById(R.id.item_select_desination_tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            ContentVo contentVo = items.get(position);
            viewHolder.titleView.setText(contentVo.getTitle());
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
        }
    }
}
