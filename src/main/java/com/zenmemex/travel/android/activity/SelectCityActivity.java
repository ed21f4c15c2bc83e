/*
 * Shows a list of cities and returns the chosen city name to the activity that started this one.
 * The list is first filled from the local ContentDao cache for column 5200000, then replaced by a
 * network fetch of the same column, and the fetched list is written back to that cache. Tapping a
 * row saves the name in preferences unless the "from" extra names FilterActivity, then finishes
 * with RESULT_OK and a "cityName" extra. loadCities runs only after the adapter is attached,
 * because both loading paths call notifyDataSetChanged on it.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ImageBaseAdapter;
import com.zenmemex.travel.android.db.ContentDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityActivity extends BaseActivity {

    private String fromActivity;
    private ListView listView;
    private TextView currentCityView;
    /**
     * Shared by the adapter and the click listener; the adapter keeps this same list reference, so
     * it is always cleared and refilled in place rather than reassigned.
     */
    private List<ContentVo> cities = new ArrayList<>();
    private ContentDao contentDao;
    private CityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        initViews();
    }

    private void initViews() {
        setTitle("选择城市");
        listView = (ListView) findViewById(R.id.lv_citys);
        currentCityView = (TextView) findViewById(R.id.tv_current_city);
        setLeftDrawable(R.string.ico_location, findViewById(R.id.mtv_city), 16, R.color.icon);
        setRightDrawable(R.string.ico_ok, currentCityView, 16, R.color.green);

        // The saved city is shown as the current one; when nothing is saved, the layout's own text
        // stays.
        String cityName = (String) PreferencesHelper.getPreference(this, "city_name");
        if (!StringUtils.isEmpty(cityName)) {
            currentCityView.setText(cityName);
        }

        adapter = new CityAdapter(cities);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());

        // Read here but used only on click, so it is set before any row can be tapped.
        fromActivity = getIntent().getStringExtra("from");

        loadCities();
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final String cityName = cities.get(position).getTitle();
            // A pick made for FilterActivity is only returned and leaves the saved city untouched;
            // a missing "from" extra counts as any other caller and saves the name.
            if (!(fromActivity != null && fromActivity.equals(FilterActivity.class.getSimpleName()))) {
                PreferencesHelper.putStrings(SelectCityActivity.this, new String[]{"city_name", cities.get(position).getTitle()});
            }
            Intent intent = new Intent(SelectCityActivity.this, MainV6Activity.class);
            intent.putExtra("cityName", cityName);
            // The result reaches the activity that started this one for a result; the class set on
            // the intent plays no part in that delivery.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    class CityAdapter extends ImageBaseAdapter {

        private List<ContentVo> cities;

        /**
         * Holds the activity's list itself, so refills of that list show here after
         * notifyDataSetChanged.
         */
        public CityAdapter(List<ContentVo> cities) {
            this.cities = cities;
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since the rows have no other stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder viewHolder = null;
            // Row views are recycled: a new view is inflated only when none is offered, and its
            // holder is kept in the tag for reuse.
            if (convertView == null) {
                viewHolder = new CityViewHolder();
                convertView = LayoutInflater.from(SelectCityActivity.this).inflate(R.layout.item_city, null);
                viewHolder.cityName = (TextView) convertView.findViewById(R.id.tv_city_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CityViewHolder) convertView.getTag();
            }
            viewHolder.cityName.setText(cities.get(position).getTitle());

            return convertView;
        }

        class CityViewHolder {
            TextView cityName;
        }
    }

    /**
     * 加载站内地区
     */
    private void loadCities() {

        contentDao = new ContentDao(context);
        Map<String, Object> params = new HashMap<>();
        params.put("column_id", Long.parseLong("5200000"));
        // Reads the cache synchronously so the list is filled before the network answers; an empty
        // or null result leaves the list as it was.
        List<ContentVo> items = contentDao.findByColumns(params);
        if (null != items && items.size() > 0) {
            cities.clear();
            cities.addAll(items);
            adapter.notifyDataSetChanged();
        }

        Request_Params p = new Request_Params(false);
        p.put("column_id", "5200000");
        p.put("page_size", "100");
        HttpHelper.post(this, AppConfig.contentListUrl, p, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int httpStatusCode, String json) {

                // Unparseable JSON gives a null result, which skips both the list update and
                // super.onSuccess.
                RestResult<List<ContentVo>> result = (RestResult<List<ContentVo>>) JsonHelper.fromJson(json, new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType());
                // A failed result is only logged, and the cached list stays on screen.
                if (result != null && result.isFailed()) {
                    Logger.logInfo("失败： " + result.getRet_msg());
                } else if (result != null) {
                    List<ContentVo> results = result.getData();
                    cities.clear();
                    cities.addAll(results);
                    adapter.notifyDataSetChanged();
                    // Stores the fresh list so the next time this screen opens, the cache read
                    // above already shows it.
                    contentDao.saveContents(cities, "");
                    super.onSuccess(httpStatusCode, json);
                }
            }

            @Override
            public void onFailure(Throwable e, String json) {
                super.onFailure(e, json);
            }
        });

    }

}
