/*
 * Shows daily sign-in results passed in the Intent: the flow earned today, how many records exist,
 * and a list of dates with their gifts. All data comes from two Bundle strings; sign_data is JSON
 * parsed with Gson into SignInBean records. The sign-day count is simply the number of parsed
 * records.
 */
package com.fenrivio.liuliang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.CommonAdapter;
import com.fenrivio.liuliang.adapter.ViewHolder;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.SignInBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日签到：今日所得 + 已签到的日期和奖励
 * 数据由首页带入（Bundle 字符串 daily_sign_get、sign_data）
 */
public class DailyFlowActivity extends BaseActivity {

    private TextView tv_today_get;
    private TextView tv_sign_days;
    private ListView lv_sign;
    /**
     * The list is filled by parseSignData before the adapter is created, and the adapter reads
     * this same list.
     */
    private List<SignInBean> list = new ArrayList<SignInBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_flow);
        initTitleBar(R.string.title_activity_daily_flow, 0);
        tv_today_get = (TextView) findViewById(R.id.daily_flow_today_get);
        tv_sign_days = (TextView) findViewById(R.id.daily_flow_sign_days);
        lv_sign = (ListView) findViewById(R.id.daily_flow_listview);

        Bundle bundle = getIntent().getExtras();
        // A missing Bundle or key gives null. A null or empty daily_sign_get is then shown as "0".
        String daily_sign_get = bundle != null ? bundle.getString("daily_sign_get") : null;
        String sign_data = bundle != null ? bundle.getString("sign_data") : null;

        tv_today_get.setText(getString(R.string.daily_flow_today_get,
                TextUtils.isEmpty(daily_sign_get) ? "0" : daily_sign_get));
        parseSignData(sign_data);
        // After a failed or empty parse the count shows 0.
        tv_sign_days.setText(getString(R.string.daily_flow_sign_days, list.size()));
        lv_sign.setAdapter(new CommonAdapter<SignInBean>(this, list, R.layout.daily_flow_list_item) {
            @Override
            public void convert(ViewHolder helper, int position, SignInBean item) {
                helper.setText(R.id.daily_flow_item_date, item.getSign_date());
                helper.setText(R.id.daily_flow_item_gift, item.getGift());
            }
        });
    }

    /**
     * sign_data is either an array of records or one record whose list holds them.
     */
    private void parseSignData(String sign_data) {
        list.clear();
        // The literal text "null" is treated as no data, just like an empty string.
        if (TextUtils.isEmpty(sign_data) || "null".equals(sign_data.trim())) {
            return;
        }
        Gson gson = new Gson();
        try {
            // A leading '[' selects the array form, for example [{...},{...}], which adds two
            // records.
            if (sign_data.trim().startsWith("[")) {
                List<SignInBean> records = gson.fromJson(sign_data, new TypeToken<List<SignInBean>>() {
                }.getType());
                if (records != null) {
                    list.addAll(records);
                }
            } else {
                SignInBean bean = gson.fromJson(sign_data, SignInBean.class);
                // For a single object, a non-null list field wins, for example {"list":[a,b]} adds
                // a and b. Otherwise the object itself is kept only if it has a sign date.
                if (bean != null && bean.getList() != null) {
                    list.addAll(bean.getList());
                } else if (bean != null && !TextUtils.isEmpty(bean.getSign_date())) {
                    list.add(bean);
                }
            }
        } catch (JsonParseException e) {
            // Records added before the exception stay in the list. A parse error shows a toast
            // rather than closing the page.
            MyToast.makeText(this, "解析错误!", 2000).show();
        }
    }
}
