/*
 * Lets the signed-in member pick a home city from a list loaded by CityListLoader, filters that
 * list as the member types, and saves the choice on the server. Each text change starts a
 * SearchTask, which filters on a background thread and then swaps the shown adapter on the UI
 * thread. The task also sets inSearchMode, so a tap reads from the same list the adapter was built
 * from. A tap sends the city at once, and a successful reply writes the new city into the
 * in-memory member and the stored member row before the screen closes with result 200.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.CitySelectorAdapter;
import com.zenmemex.travel.android.common.Scroller.ContactListViewImpl;
import com.zenmemex.travel.android.common.Scroller.ListItem;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CityListLoader;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CityItem;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UpdateCityActivity extends DetailActivity implements TextWatcher {

    /**
     * Starts as the member's current city and is passed to every adapter built here; it is
     * overwritten by the tapped row just before submitCity sends it.
     */
    private String selectedCity = "";
    private ContactListViewImpl listView;
    private EditText searchInput;
    private String query;
    /**
     * Only showResults synchronizes on this object.
     */
    private Object lock = new Object();
    /**
     * Each finished search replaces this with a rebuilt list, so tap positions always refer to the
     * list last given to an adapter.
     */
    List<ListItem> allCities;
    List<ListItem> searchResults;
    boolean inSearchMode = false;
    private SearchTask searchTask = null;
    private MemberInfoMode member;

    private BaseDao<MemberInfoMode, Integer> memberDao = null;
    private MemberInfoMode memberInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_update_city);
        initViews();
    }

    private void initViews() {
        this.setTitle("选择城市");
        member = ApplicationWeekend.getCurrentMember();
        selectedCity = member.getCity();

        searchResults = new ArrayList<>();
        allCities = CityListLoader.loadCities();
        CitySelectorAdapter adapter = new CitySelectorAdapter(context, R.layout.city_item, allCities, selectedCity);
        searchInput = (EditText) findViewById(R.id.input_search_query);
        searchInput.addTextChangedListener(this);
        listView = (ContactListViewImpl) this.findViewById(R.id.listview);
        listView.setFastScrollEnabled(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes whichever adapter is showing, so the list must be chosen by
                // inSearchMode; reading allCities while the list is filtered would return the
                // wrong city.
                List<ListItem> cities = inSearchMode ? searchResults : allCities;
                selectedCity = cities.get(position).getDisplayInfo();
                submitCity();
            }
        });
    }

    protected void submitCity() {
        Request_Params params = new Request_Params(false);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("city", selectedCity);
        // Sent as a GET with the session id, and the handler shows a loading indicator while the
        // request runs.
        HttpHelper.get(context, AppConfig.memberUpdateUrl, params,
                new LoadingResponseHandler((Activity) context, true) {
                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        // The reply is handled before the base handler's own success step runs.
                        handleUpdateResult(responseString);
                        super.onSuccess(statusCode, responseString);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {

                        super.onFailure(error, content);
                    }
                });
    }

    private void handleUpdateResult(String responseString) {
        // The DAO and the stored member are loaded only once, on the first reply. If the table has
        // no row, an empty MemberInfoMode stands in, so update still gets an object.
        if (memberDao == null) {
            memberDao = new BaseDao<MemberInfoMode, Integer>(this, MemberInfoMode.class);
            List<MemberInfoMode> rows = memberDao.findAll();
            memberInfo = rows.isEmpty() ? null : rows.get(0);
            if (memberInfo == null) memberInfo = new MemberInfoMode();
        }

        Type type = new TypeToken<RestResult<MemberInfoMode>>() {
        }.getType();
        RestResult<MemberInfoMode> result = JsonHelper.fromJson(responseString, type);
        // A null parse result ends here with no message. A parsed failure shows the server's
        // ret_msg and keeps the screen open.
        if (result != null && result.isSucceed()) {
            ToastUtils.showToast(context, "修改成功");
            // Both copies are set: the shared current member for the running app, and the stored
            // row for later launches.
            member.setCity(selectedCity);
            memberInfo.setCity(selectedCity);
            //更新本地用户
            memberDao.update(memberInfo);
            Intent intent = new Intent();
            intent.setClass(context, MemberDetailsActivity.class);
            setResult(200, intent);
            finish();
        } else if (result != null) {
            ToastUtils.showToast(context, result.getRet_msg());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The query is trimmed and upper-cased, so " bj " becomes "BJ" before matching.
        query = searchInput.getText().toString().trim().toUpperCase();
        // A task that is still running is cancelled, so its onPostExecute never runs and an older,
        // slower search cannot replace newer results.
        if (searchTask != null && !(searchTask.getStatus() == android.os.AsyncTask.Status.FINISHED)) {
            try {
                searchTask.cancel(true);
            } catch (Exception e) {
                Logger.logInfo("Fail to cancel running search task");
            }
        }
        searchTask = new SearchTask();
        searchTask.execute(new String[]{query});
    }

    /**
     * This is a raw AsyncTask. The filtered lists are kept in fields and published by showResults,
     * because the return value is always null.
     */
    private class SearchTask extends AsyncTask {

        /**
         * Each task owns its own result list, so clearing it never touches a list an earlier task
         * has already shown.
         */
        private final List<ListItem> results = new ArrayList<>();
        private List<ListItem> cities;
        private boolean searchMode;

        @Override
        protected Object doInBackground(Object[] params) {
            return filterCities((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            showResults((String) object);
        }

        protected String filterCities(String... queries) {
            results.clear();
            // Matching works on a copy of allCities with the leading entries removed, so it sees
            // only plain cities; prependHotCities puts those entries back on the rebuilt list
            // afterwards.
            cities = CityListLoader.removeLeadingCities(new ArrayList<ListItem>(allCities));
            String keyword = queries[0];
            // An empty keyword leaves results empty and searchMode false, which brings back the
            // full list.
            searchMode = (keyword.length() > 0);
            if (searchMode) {
                for (ListItem city : cities) {
                    CityItem cityItem = (CityItem) city;
                    // Full names are upper-cased to match the upper-cased keyword, but display
                    // info is compared as it is. For example, "BJ" matches a full name that
                    // contains "bj" in any case.
                    boolean fullNameMatches = cityItem.getFullName().toUpperCase().indexOf(keyword) > -1;
                    boolean nickNameMatches = cityItem.getDisplayInfo().indexOf(keyword) > -1;
                    if (fullNameMatches || nickNameMatches) {
                        results.add(cityItem);
                    }
                }
            }
            cities = CityListLoader.prependHotCities(cities);
            return null;
        }

        /**
         * Runs on the UI thread and builds a fresh adapter each time, so the adapter, the list
         * view's search flag and inSearchMode always agree.
         */
        protected void showResults(String result) {
            synchronized (lock) {
                searchResults = results;
                allCities = cities;
                inSearchMode = searchMode;
                if (inSearchMode) {
                    CitySelectorAdapter listAdapter = new CitySelectorAdapter(context, R.layout.city_item, searchResults, selectedCity);
                    listAdapter.setInSearchMode(true);
                    listView.setInSearchMode(true);
                    listView.setAdapter(listAdapter);
                } else {
                    CitySelectorAdapter listAdapter = new CitySelectorAdapter(context, R.layout.city_item, allCities, selectedCity);
                    listAdapter.setInSearchMode(false);
                    listView.setInSearchMode(false);
                    listView.setAdapter(listAdapter);
                }
            }
        }
    }
}
