/*
 * Shows a paged list of income bills in a pull-to-refresh list. The activity fetches page 1 on
 * start. Pulling down resets to page 1 and replaces the list, while pulling up asks for the next
 * page and appends it. Both paths go through getBillList, which decodes the "data" array with Gson
 * into the list the adapter displays. When the server reports failure, pull-up is turned off so
 * that only pull-down refresh remains.
 */
package com.fenrivio.liuliang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.RevenueDetailAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.BillBean;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RevenueDetailActivity extends BaseActivity {
	private PullToRefreshListView lv_revenue_detail;
	/**
	 * page is the last page requested, and isClear says whether the next successful reply replaces
	 * or extends the list. Both are set in the refresh runnables just before the request.
	 */
	private int page=1;
	private boolean isClear;
	private RevenueDetailAdapter adapter;
	/**
	 * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to redraw
	 * it.
	 */
	private List<BillBean>list=new ArrayList<BillBean>();
	private String mPageName="RevenueDetailActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revenue_detail);
		initTitleBar(R.string.title_activity_revenue_detail, 0);
		findViewById();
		initListView();
		// isClear starts false, but the list is still empty, so the first page simply fills it.
		getBillList(page);
	}
	public void findViewById(){
		lv_revenue_detail=(PullToRefreshListView) findViewById(R.id.revenue_detail_listview);
	}
	public void initListView(){
		ListView mListView= lv_revenue_detail.getRefreshableView();
		adapter=new RevenueDetailAdapter(this, list, R.layout.list_view_item);
		mListView.setAdapter(adapter);
		// BOTH turns on the pull-down header and the pull-up footer; the failure branch below can
		// narrow this.
		lv_revenue_detail.setMode(PullToRefreshBase.Mode.BOTH);
		lv_revenue_detail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A visible header means a pull-down, so data restarts from page 1; otherwise it
				// is a pull-up, which loads the next page.
				if(refreshView.isHeaderShown()){
					lv_revenue_detail.postDelayed(new Runnable() {
						@Override
						public void run() {
							isClear=true;
							// Example: after pages 1 and 2 are loaded, a pull-down sets page back
							// to 1 and clears both pages before refilling.
							page=1;
							getBillList(page);
						}
					}, 500);
				}else{
					lv_revenue_detail.postDelayed(new Runnable() {
						@Override
						public void run() {
							isClear=false;
							// Increments the field before the request, e.g. page 2 becomes 3, and
							// that value is what getBillList sends.
							page++;
							getBillList(page);
						}
					}, 500);
				}
			}
		});
	}
	/**
	 * The parameter shadows the field; callers pass the field's current value.
	 */
	public void getBillList(int page) {
		LoadingDialog.showLoading(this);
		int device_id = SharedUtils.getUserId(this);
		String timeStamp=MD5.timeStamp();
		String method=getResources().getString(R.string.method_bill_income);
		String url=getResources().getString(R.string.url)
				+String.format(method,(device_id > 0) ? String.valueOf(device_id) : "",page)
				+"&platform=android&secretName=YOUR_SECRET_NAME"
				+"&timeStamp="+timeStamp
                +"&sign="+MD5.sign(device_id,timeStamp);
		OkHttpClientManager.getAsyn(url,new OkHttpClientManager.ResultCallback<String>() {
	                    @Override
	                    public void onError(Request request, Exception e) {
	                        LoadingDialog.dimissLoading();
	                        MyToast.makeText(RevenueDetailActivity.this.getBaseContext(), "请检查网络!", 2000).show();
	                        lv_revenue_detail.onRefreshComplete();
	                    }
	                    @Override
	                    public void onResponse(String response) {
	                        LoadingDialog.dimissLoading();
	                        // The refresh spinner is stopped in both callbacks, so the list leaves
	                        // its loading state whatever the outcome.
	                        lv_revenue_detail.onRefreshComplete();
	                        if(!TextUtils.isEmpty(response)){
	                            try {
	                            	JSONObject jsonObject=new JSONObject(response);
	                            	if(TextUtils.equals(jsonObject.getString("state"),"true")){
	                            		Gson gson=new Gson();
	                            		List<BillBean>newList= gson.fromJson(jsonObject.getString("data"), new TypeToken<List<BillBean>>(){}.getType());
	                            		
	                            		// The choice to clear is made here, after the reply
	                            		// arrives, using the flag set when the request was sent.
	                            		if(isClear){
	                            			list.clear();
	                            		}
	                            		list.addAll(newList);
	                            		adapter.notifyDataSetChanged();
	                            	}else{
	                            		// A non-"true" state turns off pull-up loading, so only a
	                            		// full pull-down refresh stays available.
	                            		lv_revenue_detail.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
	                            		MyToast.makeText(getBaseContext(),jsonObject.getString("msg"), 2000).show();
	                            	}
								} catch (JSONException e) {
									// A JSON error is only logged; the spinner and dialog have
									// already been dismissed above.
									e.printStackTrace();
								}

	                        }else {
	                        	MyToast.makeText(getBaseContext(), "未知错误", 2000).show();
	                        }
	                    }
	                }
	        );
	}
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart(mPageName);
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(mPageName);
	    MobclickAgent.onPause(this);
	}
}
