/*
 * Shows a filterable, paged list of forwarding tasks and lets a logged-in user open or share each
 * task. Three header dropdowns set the filter values sort, type and time; picking one, or pulling
 * the list, calls getForwardInfo, which fills the shared list behind forward_adapter. Startup is
 * ordered: init fires getFistForwardInfo and getSpinnerInfo, each of which registers its name in
 * asyncTaskList, and request_thread waits until that list is empty before it builds the dropdowns
 * from the cached spinner JSON. Sharing fetches article detail and then either opens a share URL
 * in an installed browser, asks the server for browser download links, or builds a WeChat or Weibo
 * share.
 */
package com.fenrivio.liuliang.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.ForwardListAdapter;
import com.fenrivio.liuliang.adapter.SpinnerAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.BrowserDownloadUrlBean;
import com.fenrivio.liuliang.bean.ForwardBean;
import com.fenrivio.liuliang.bean.SpinnerBean;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.GuideImage;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.DownloadBrowserDialog;
import com.fenrivio.liuliang.dialog.ForwardShareDialog2;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.fenrivio.liuliang.utils.WButils;
import com.fenrivio.liuliang.wxapi.Util;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务列表
 */
public class ForwardTaskActivity extends BaseActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Built before anything else runs, so getDownloadUrl finds a non-null dialog whenever it
		// is reached.
		mDownloadBrowserDialog = new DownloadBrowserDialog(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forward_task);
		initTitleBar(R.string.title_activity_forward_task, 0);
		// initView has to run first, because init and setForwardList use the views it looks up.
		initView();
		init();
	}

	/**
	 * Page name given to the analytics page start and end calls in onResume and onPause.
	 */
	private String mPageName = "ForwardTaskActivity";

	private RelativeLayout rl_task_type, rl_article_type, rl_publish_time;
	private TextView tv_task_type, tv_article_type, tv_publish_time;
	private ImageView img_task_type, img_article_type, img_publish_time;
	private PullToRefreshListView lv_forward;
	private PopupWindow popupWindow;// 自定义下拉框
	private LinearLayout layout;
	private ListView listView;
	private SpinnerAdapter task_type_adapter;// 任务类型
	private SpinnerAdapter article_type_adapter;// 文章类型
	private SpinnerAdapter publish_time_adapter;// 发布时间
	private ForwardListAdapter forward_adapter;
	/**
	 * Backing data for forward_adapter; each list load either replaces it or appends to it, and
	 * row clicks index into it.
	 */
	private List<ForwardBean> list = new ArrayList<ForwardBean>();
	/**
	 * When true, the next getForwardInfo result replaces list instead of being appended to it;
	 * only a dropdown pick or a pull-down sets it to true.
	 */
	private boolean isClear;
	/**
	 * sort, type and time hold the chosen dropdown text and are sent with every list request; they
	 * stay null until the user picks an entry.
	 */
	private String sort;// 任务状态
	private String type;// 文章类型
	private String time;// 发布时间
	/**
	 * Page number of the last list request; set back to 1 whenever the filter changes or the list
	 * is pulled down, and raised by one on each pull-up.
	 */
	private int page = 1;// 页数
	/**
	 * The three indexes record which entry is selected in each dropdown, so showWindow can mark it
	 * again when the popup reopens.
	 */
	private int sort_index;
	private int type_index;
	private int time_index;
	/**
	 * Names of startup requests still in flight; request_thread reads it from its own thread while
	 * the OkHttp callbacks remove entries, so it is wrapped as a synchronized list.
	 */
	private List<String> asyncTaskList = java.util.Collections.synchronizedList(new ArrayList<String>(2));// 任务列表（同步：request_thread 轮询它）
	/**
	 * Id of the article whose share button was tapped last.
	 */
	public int share_article_id;

	private void initView() {
		rl_task_type = (RelativeLayout) findViewById(R.id.forward_task_type_layout);
		rl_article_type = (RelativeLayout) findViewById(R.id.forward_task_article_layout);
		rl_publish_time = (RelativeLayout) findViewById(R.id.forward_task_time_layout);

		tv_task_type = (TextView) findViewById(R.id.task_type_linear_text);
		tv_article_type = (TextView) findViewById(R.id.task_article_linear_text);
		tv_publish_time = (TextView) findViewById(R.id.task_time_linear_text);

		img_task_type = (ImageView) findViewById(R.id.task_type_linear_arrow);
		img_article_type = (ImageView) findViewById(R.id.task_article_linear_arrow);
		img_publish_time = (ImageView) findViewById(R.id.task_time_linear_arrow);

		// The scroll-to-top button; it stays hidden until the list has scrolled past its sixth
		// row.
		iv_scroll_2_top = (ImageView) findViewById(R.id.iv_scroll_2_top);

		lv_forward = (PullToRefreshListView) findViewById(R.id.forward_task_listview);
	}

	public void init() {
		rl_task_type.setOnClickListener(this);
		rl_article_type.setOnClickListener(this);
		rl_publish_time.setOnClickListener(this);

		// This loading dialog is closed by request_thread after both startup requests finish, not
		// by getFistForwardInfo.
		LoadingDialog.showLoading(this);
		// The adapter has to exist before getFistForwardInfo's callback calls notifyDataSetChanged
		// on it.
		setForwardList();
		// Both requests add their name to asyncTaskList synchronously, before request_thread
		// starts, so the thread cannot see an empty list too early and build the dropdowns before
		// the requests are done.
		getFistForwardInfo(sort, type, time, page);
		getSpinnerInfo();
		request_thread.start();
	}

	@Override
	public void onClick(View v) {
		// Each header flips its arrow to point up; showWindow's dismiss listener turns it back
		// down.
		switch (v.getId()) {
		case R.id.forward_task_type_layout:
			img_task_type.setImageResource(R.drawable.icon_upward_arrow);
			showWindow(tv_task_type, img_task_type, task_type_adapter,
					SpinnerBean.task_type_list);
			break;
		case R.id.forward_task_article_layout:
			img_article_type.setImageResource(R.drawable.icon_upward_arrow);
			showWindow(tv_article_type, img_article_type, article_type_adapter,
					SpinnerBean.article_type_list);
			break;
		case R.id.forward_task_time_layout:
			img_publish_time.setImageResource(R.drawable.icon_upward_arrow);
			showWindow(tv_publish_time, img_publish_time, publish_time_adapter,
					SpinnerBean.publish_time_list);
			break;
		}
	}

	public void setSpinner() {
		// An empty or missing cache leaves the SpinnerBean lists as they are; a cached JSON string
		// replaces their contents first.
		if (!TextUtils.isEmpty(SharedUtils.getSpinnerInfo(ForwardTaskActivity.this))) {
			initSpinnerData();
		}
		task_type_adapter = new SpinnerAdapter(this, SpinnerBean.task_type_list);
		article_type_adapter = new SpinnerAdapter(this, SpinnerBean.article_type_list);
		publish_time_adapter = new SpinnerAdapter(this, SpinnerBean.publish_time_list);

		// getItem(0) needs each list to hold at least one entry; the first entry is the default
		// label, which matches the zero starting value of the selection indexes.
		tv_task_type.setText(task_type_adapter.getItem(0));
		tv_article_type.setText(article_type_adapter.getItem(0));
		tv_publish_time.setText(publish_time_adapter.getItem(0));
	}

	public void initSpinnerData() {
		Gson gson = new Gson();
		// Parses the JSON stored by getSpinnerInfo. The SpinnerBean lists are static, so clearing
		// and refilling them changes what every adapter built over them sees.
		SpinnerBean spinner_bean = gson.fromJson(
				SharedUtils.getSpinnerInfo(ForwardTaskActivity.this),
				SpinnerBean.class);
		SpinnerBean.task_type_list.clear();
		SpinnerBean.article_type_list.clear();
		SpinnerBean.publish_time_list.clear();

		SpinnerBean.task_type_list.addAll(spinner_bean.getSort());
		SpinnerBean.article_type_list.addAll(spinner_bean.getType());
		SpinnerBean.publish_time_list.addAll(spinner_bean.getTime());
	}

	/**
	 * @param textView
	 *            下拉框点击区域
	 * @param img_arrow
	 *            下拉框箭头
	 * @param spinner_adapter
	 *            下拉框适配
	 * @param arr_list
	 *            下拉框内容列表
	 */
	public void showWindow(final TextView textView,
			final ImageView img_arrow,
			SpinnerAdapter spinner_adapter,
			final List<String> arr_list) {
		// The TextView's id tells which dropdown is open, so the matching saved index is
		// highlighted.
		switch (textView.getId()) {
		case R.id.task_type_linear_text:
			spinner_adapter.setItemSelect(sort_index);
			break;
		case R.id.task_article_linear_text:
			spinner_adapter.setItemSelect(type_index);
			break;
		case R.id.task_time_linear_text:
			spinner_adapter.setItemSelect(time_index);
			break;
		}

		// A new layout and PopupWindow are built on every open; nothing from an earlier popup is
		// reused.
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.my_spinner_dropdown, null);
		listView = (ListView) layout.findViewById(R.id.spinner_dropdown_listView);
		listView.setAdapter(spinner_adapter);

		// All three dropdowns anchor to the task-type header and span the full display width, so
		// they open at the same place below the header row.
		popupWindow = new PopupWindow(rl_task_type);

		popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable and focusable lets a tap outside
		// the popup, or the back key, dismiss it, which fires onDismiss and resets the arrow.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);// 自定义下拉
		popupWindow.showAsDropDown(rl_task_type, 0,
				(int) getResources().getDimension(R.dimen.x1));

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				img_arrow.setImageResource(R.drawable.icon_downward_arrow);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				textView.setText(arr_list.get(position));
				popupWindow.dismiss();
				popupWindow = null;
				// A pick changes one filter and restarts paging: for example, choosing entry 2 in
				// the time dropdown sets time_index to 2, time to that text, page to 1 and isClear
				// to true, so the reload replaces the list.
				switch (textView.getId()) {
				case R.id.task_type_linear_text:
					sort_index = position;
					sort = arr_list.get(position);
					page = 1;
					isClear = true;
					break;
				case R.id.task_article_linear_text:
					type_index = position;
					type = arr_list.get(position);
					page = 1;
					isClear = true;
					break;
				case R.id.task_time_linear_text:
					time_index = position;
					time = arr_list.get(position);
					page = 1;
					isClear = true;
					break;
				}
				getForwardInfo(sort, type, time, page);
			}
		});
	}

	public void setForwardList() {
		// The pull-to-refresh widget wraps a plain ListView; the adapter and scroll listener go on
		// that inner view.
		final ListView mListView = lv_forward.getRefreshableView();
		forward_adapter = new ForwardListAdapter(this, list, R.layout.forward_list_item2);
		mListView.setAdapter(forward_adapter);

		lv_forward.setMode(PullToRefreshBase.Mode.BOTH);

		forward_adapter
				.setOnClickListener(new ForwardListAdapter.AdapterOnClickListener() {
					@Override
					public void setAdapterOnClickListener(View view, int position) {
						// A user id of 0 means nobody is logged in, so the login screen opens with
						// request code 1, which onActivityResult handles by reloading the dropdown
						// data.
						if (SharedUtils.getUserId(ForwardTaskActivity.this) == 0) {
							ForwardTaskActivity.this.startActivityForResult(
									new Intent(getApplicationContext(), LoginActivity.class),
									1);
						} else {
							// This position comes from the adapter, so it indexes list directly.
							share_article_id = list.get(position).getId();
							getForwardDetail(share_article_id);
						}
					}
				});

		lv_forward.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (SharedUtils.getUserId(ForwardTaskActivity.this) == 0) {
					startActivityForResult(
							new Intent(getApplicationContext(),
									LoginActivity.class), 1);
				} else {
					// Item clicks come from the wrapped ListView, where the pull-to-refresh header
					// takes position 0, so the tapped row in list is position - 1.
					ForwardTaskActivity.this.startActivityForResult(
							new Intent(
									getApplicationContext(),
									ForwardDetailActivity.class)
									.putExtra(
											"article_id",
											list.get(
													position - 1)
													.getId()), 2);
				}
			}
		});

		lv_forward.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull reloads page 1 and replaces the list; a footer pull asks for the
				// next page and appends it. For example, on page 3 a pull-up sets page to 4 with
				// isClear false. Both wait 500 ms before sending.
				if (refreshView.isHeaderShown()) {
					lv_forward.postDelayed(new Runnable() {
						@Override
						public void run() {
							isClear = true;
							page = 1;
							getForwardInfo(sort, type, time, page);
						}
					}, 500);
				} else {
					lv_forward.postDelayed(new Runnable() {
						@Override
						public void run() {
							isClear = false;
							++page;
							getForwardInfo(sort, type, time, page);
						}
					}, 500);
				}
			}

		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				ScaleAnimation scale_anim;//动画
				switch (scrollState){
				case SCROLL_STATE_IDLE://滚动停止
					// Only checked when scrolling stops. The scroll2uopShow flag keeps the show or
					// hide animation from replaying while the button is already in that state.
					int firstPosition = mListView.getFirstVisiblePosition();
					if (firstPosition > 5 && !scroll2uopShow) {

						scale_anim = (ScaleAnimation) AnimationUtils.loadAnimation(ForwardTaskActivity.this, R.anim.scroll_top_show);

						iv_scroll_2_top.setVisibility(View.VISIBLE);
						iv_scroll_2_top.startAnimation(scale_anim);
						scroll2uopShow = true;

					} else if (firstPosition <= 5 && scroll2uopShow) {

						scale_anim = (ScaleAnimation) AnimationUtils.loadAnimation(ForwardTaskActivity.this, R.anim.scroll_top_hide);

						// The button is hidden and the flag cleared only when the hide animation
						// ends, so the button stays visible while it scales away.
						scale_anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}

							@Override
							public void onAnimationEnd(Animation animation) {
								iv_scroll_2_top.setVisibility(View.GONE);
								scroll2uopShow = false;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {}
						});
						iv_scroll_2_top.startAnimation(scale_anim);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		iv_scroll_2_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListView.smoothScrollToPosition(0);
			}
		});
	}

	/**
	 * 加载流量转发列表
	 * @param sort 任务状态
	 * @param type 文章类型
	 * @param time 发布时间
	 * @param page 页数
	 */
	public void getForwardInfo(String sort, String type, String time, int page) {
		// Shows a loading dialog that both callbacks close; onRefreshComplete is called on both
		// paths as well, so the pull indicator never stays stuck.
		LoadingDialog.showLoading(this);

		// 合成参数
		int device_id = SharedUtils.getUserId(ForwardTaskActivity.this);
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(
				R.string.method_forward_task);
		// Builds the URL from the base URL and the formatted method string, adding the filter
		// values, the page and the user id (an empty string when no user is logged in), then the
		// platform, timestamp and a signature made from the user id and timestamp.
		String url = getResources().getString(R.string.url)
				+ String.format(method,
				sort, type, time, page,
				device_id > 0 ? String.valueOf(device_id) : "")
				+ "&platform=android"
				+ "&secretName=YOUR_SECRET_NAME"
				+ "&timeStamp=" + timeStamp
				+ "&sign=" + MD5.sign(device_id, timeStamp);

		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {// 网络错误
				LoadingDialog.dimissLoading();
				MyToast.makeText(getApplicationContext(), "请检查网络!",
						2000).show();
				lv_forward.onRefreshComplete();
			}

			@Override
			public void onResponse(String response) {// 网络正常
				LoadingDialog.dimissLoading();
				lv_forward.onRefreshComplete();
				if (!TextUtils.isEmpty(response)) {// 返回结果正常
					try {
						JSONObject msgJson = new JSONObject(response);
						// The server reports success with a state string of "true"; the data field
						// then holds a JSON array of ForwardBean.
						if (TextUtils.equals(msgJson.getString("state"), "true")) {
							Gson gson = new Gson();
							List<ForwardBean> newList = gson.fromJson(msgJson.getString("data"),
											new TypeToken<List<ForwardBean>>() {}.getType());
							if (isClear) {
								list.clear();
							}
							list.addAll(newList);
							forward_adapter.notifyDataSetChanged();
							// Pull-up is switched back on after a successful load, because a
							// failed load turns it off.
							lv_forward.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							// A failed state switches to pull-down only, so the footer cannot
							// request further pages until a pull-down or filter change loads
							// again; on a fresh load the old rows are also cleared so stale
							// results do not stay on screen.
							if (isClear) {
								list.clear();
								forward_adapter.notifyDataSetChanged();
							}
							lv_forward.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							MyToast.makeText(getApplicationContext(),
									msgJson.getString("msg"), 2000)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {// 返回结果异常
					MyToast.makeText(getApplicationContext(), "未知错误!",
							2000).show();
				}
			}

		});
	}

	public void getFistForwardInfo(String sort, String type, String time, int page) {
		// The registered name is removed at the end of every callback path, which lets
		// request_thread go on; this method leaves the loading dialog to request_thread.
		asyncTaskList.add("getFistForwardInfo");

		int device_id = SharedUtils.getUserId(ForwardTaskActivity.this);
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(
				R.string.method_forward_task);
		String url = getResources().getString(R.string.url)
				+ String.format(method, sort, type, time, page,
						device_id > 0 ? String.valueOf(device_id) : "")
				+ "&platform=android"
				+ "&secretName=YOUR_SECRET_NAME"
				+ "&timeStamp=" + timeStamp
				+ "&sign=" + MD5.sign(device_id, timeStamp);

		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {// 网络错误
				MyToast.makeText(getApplicationContext(), "请检查网络!",
						2000).show();
				asyncTaskList.remove("getFistForwardInfo");
			}

			@Override
			public void onResponse(String response) {// 网络正常
				if (!TextUtils.isEmpty(response)) {// 返回结果正常
					try {
						JSONObject msgJson = new JSONObject(response);
						if (TextUtils.equals(msgJson.getString("state"), "true")) {
							Gson gson = new Gson();
							List<ForwardBean> newList = gson.fromJson(
									msgJson.getString("data"),
									new TypeToken<List<ForwardBean>>() {
									}.getType());

							// The first load always replaces list and ignores isClear.
							list.clear();
							list.addAll(newList);
							forward_adapter.notifyDataSetChanged();
						} else {
							lv_forward.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							MyToast.makeText(getApplicationContext(),
									msgJson.getString("msg"), 2000)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {// 返回结果异常
					MyToast.makeText(getApplicationContext(), "未知错误!",
							2000).show();
				}
				asyncTaskList.remove("getFistForwardInfo");
			}

		});
	}

	/**
	 * 加载转发spinner列表
	 */
	public void getSpinnerInfo() {
		// Registered in asyncTaskList like the first list load; request_thread builds the
		// dropdowns only after this callback has run.
		asyncTaskList.add("getSpinnerInfo");
		Log.e("aa","获取spinner");

		// 合成参数
		int device_id = SharedUtils.getUserId(ForwardTaskActivity.this);
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(R.string.method_forward_spinner);
		// Unlike the list URL, the method string is followed directly by the query parameters, and
		// device_id is sent as a named parameter.
		String url = getResources().getString(R.string.url)
				+ method
				+ "platform=android"
				+ "&secretName=YOUR_SECRET_NAME"
				+ "&device_id=" + (device_id > 0 ? device_id : "")
				+ "&timeStamp=" + timeStamp
				+ "&sign=" + MD5.sign(device_id, timeStamp);

		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {// 网络错误
				MyToast.makeText(getApplicationContext(),
						"请检查网络!", 2000).show();
				asyncTaskList.remove("getSpinnerInfo");
			}

			@Override
			public void onResponse(String response) {// 网络正常
				Log.e("aa","获取spinner数据："+response);
				if (!TextUtils.isEmpty(response)) {// 返回结果正常
					try {
						JSONObject msgJson = new JSONObject(response);
						if (TextUtils.equals(msgJson.getString("state"), "true")) {
							// Only the raw data JSON is cached; setSpinner parses it later through
							// initSpinnerData.
							SharedUtils.putSpinnerInfo(getApplicationContext(),
									msgJson.getString("data"));
						} else {
							MyToast.makeText(getApplicationContext(),
									msgJson.getString("msg"), 2000)
									.show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {// 返回结果异常
					MyToast.makeText(getApplicationContext(), "未知错误!",
							2000).show();
				}
				asyncTaskList.remove("getSpinnerInfo");
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the login screen. Returning from it, whatever the result code, fetches
		// the dropdown data again and reruns request_thread's work. A Thread cannot be started
		// twice, but it is itself a Runnable, so a new Thread wrapped around it runs its run
		// method again.
		switch (requestCode){
			case 1:
				getSpinnerInfo();
				new Thread(request_thread).start();
				break;
		}
	}

	// 等待异步请求全部完成后再设置spinner
	Thread request_thread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Loops until both startup requests have removed their names, then moves to the UI
			// thread, since setSpinner and the dialogs touch views.
			while (asyncTaskList.size() != 0) {
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setSpinner();// 设置其它spinner控件
					LoadingDialog.dimissLoading();//关闭全屏loading

					//启动第一次指引图层
					List<Integer> list = new ArrayList<>();
					list.add(R.drawable.first_forward_guide);
					list.add(R.drawable.second_forward_guide);
					list.add(R.drawable.third_forward_guide);
					// Shows the three guide images under the key "ForwardFragment"; this list is
					// local and hides the activity's list field.
					GuideImage.addGuideImage(ForwardTaskActivity.this, "ForwardFragment", list);
				}
			});
		}
	});

	/**
	 * Static and replaced on every shareToWeChat call, so it holds the most recently created
	 * WeChat API instance.
	 */
	public static IWXAPI api;
	/**
	 * Logo downloaded on a background thread and read on the UI thread; it is cleared after being
	 * turned into a thumbnail.
	 */
	private Bitmap bmp;

	/**
	 * share_way goes straight into the request's scene field and picks the WeChat target. The logo
	 * download runs off the UI thread because opening a URL stream there is not allowed; if it
	 * fails, bmp stays null and the message is sent without a thumbnail.
	 */
	public void shareToWeChat(final int share_way, final ForwardBean share_bean){
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(ForwardTaskActivity.this, "YOUR_WX_APP_ID", true);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WX_APP_ID");
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						// decodeStream returns null when the stream is not a decodable image,
						// which also leads to sharing without a thumbnail.
						bmp = BitmapFactory.decodeStream(new URL(share_bean.getWx_share_logo()).openStream());
					} catch (Exception e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = share_bean.getWx_share_url();
							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = share_bean.getWx_share_title();
							msg.description = share_bean.getWx_share_content();
							int WX_THUMB_SIZE = 120;
							// WeChat gets a 120x120 thumbnail scaled from the fetched logo. The
							// full bitmap is recycled once the thumbnail bytes are made.
							// 图片下载失败时不带缩略图分享
							if (bmp != null) {
								Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
								msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
								bmp.recycle();
								bmp = null;
							}

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							// The current time in milliseconds makes each transaction id different
							// from the one before.
							req.transaction = "webpage" + System.currentTimeMillis();
							req.message = msg;
							req.scene = share_way;
							api.sendReq(req);
						}
					});
				}
			}).start();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 获取微信分享信息
	 * @param article_id 文章ID
	 */
	public void getShareDetail(int article_id, int device_id, final int share_way) {
		// Gets the same article detail as getForwardDetail, but uses the device id passed in and
		// sends the result to shareToWeChat instead of opening the share dialog.
		LoadingDialog.showLoading(this);

		// 合成参数
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(R.string.method_forward_detail);
		String url = getResources().getString(R.string.url)
				+ String.format(method,
				article_id,
				device_id > 0 ? String.valueOf(device_id) : "")
				+ "&platform=android"
				+ "&secretName=YOUR_SECRET_NAME"
				+ "&timeStamp=" + timeStamp
				+ "&sign=" + MD5.sign(device_id, timeStamp);

		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {// 网络错误
				LoadingDialog.dimissLoading();
				MyToast.makeText(getApplicationContext(), "请检查网络!",
						2000).show();
			}

			@Override
			public void onResponse(String response) {// 网络正常
				LoadingDialog.dimissLoading();
				if (!TextUtils.isEmpty(response)) {// 返回结果正常
					try {
						JSONObject msgJson = new JSONObject(response);
						if (TextUtils.equals(msgJson.getString("state"), "true")) {
							Gson gson = new Gson();
							ForwardBean bean = gson.fromJson(
									msgJson.getString("data"),
									ForwardBean.class);
							// Runs on the callback thread; shareToWeChat starts its own worker
							// thread for the logo download.
							shareToWeChat(share_way, bean);
						} else {
							MyToast.makeText(getApplicationContext(),
									msgJson.getString("msg"), 2000)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {// 返回结果异常
					MyToast.makeText(getApplicationContext(), "未知错误!",
							2000).show();
				}
			}

		});
	}

	/**
	 * 获取转发详细信息
	 *
	 * @param article_id
	 *            文章ID
	 */
	public void getForwardDetail(int article_id) {
		// Fetches the detail of the tapped article, then shows a dialog with five share targets
		// built from the returned ForwardBean.
		LoadingDialog.showLoading(this);

		// 合成参数
		int device_id = SharedUtils.getUserId(ForwardTaskActivity.this);
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(R.string.method_forward_detail);
		String url = getResources().getString(R.string.url)
				+ String.format(method,
				article_id,
				device_id > 0 ? String.valueOf(device_id) : "")
				+ "&platform=android"
				+ "&secretName=YOUR_SECRET_NAME"
				+ "&timeStamp=" + timeStamp
				+ "&sign=" + MD5.sign(device_id, timeStamp);

		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {// 网络错误
				LoadingDialog.dimissLoading();
				MyToast.makeText(CustomApplication.getInstance(), "请检查网络!", 2000).show();
			}

			@Override
			public void onResponse(String response) {// 网络正常
				LoadingDialog.dimissLoading();
				if (!TextUtils.isEmpty(response)) {// 返回结果正常
					try {
						JSONObject msgJson = new JSONObject(response);
						if (TextUtils.equals(msgJson.getString("state"), "true")) {
							Gson gson = new Gson();
							final ForwardBean bean = gson.fromJson(
									msgJson.getString("data"),
									ForwardBean.class);

							ForwardShareDialog2 share_dialog = new ForwardShareDialog2(
									ForwardTaskActivity.this).builder();
							share_dialog
									.setShareListener(new ForwardShareDialog2.ShareListener() {
										@Override
										public void WxHaoYou() {
											// Four of the targets open a per-target share URL in a
											// browser through shareFromBrowser; an empty URL only
											// shows a data-error toast.
											if (bean != null) {
												if(TextUtils.isEmpty(bean.getShareUrl_weixin())){
													MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
												}else {
													shareFromBrowser(bean.getShareUrl_weixin());
												}
											}
										}

										@Override
										public void WxPengYouQuan() {
											if (bean != null) {
												if(TextUtils.isEmpty(bean.getShareUrl_wxFriend())){
													MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
												}else {
													shareFromBrowser(bean.getShareUrl_wxFriend());
												}
											}
										}

										@Override
										public void Qq() {
											if (bean != null) {
												if(TextUtils.isEmpty(bean.getShareUrl_QQ())){
													MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
												}else {
													shareFromBrowser(bean.getShareUrl_QQ());
												}
											}
										}

										@Override
										public void QqZone() {
											if (bean != null) {
												if(TextUtils.isEmpty(bean.getShareUrl_QZone())){
													MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
												}else {
													shareFromBrowser(bean.getShareUrl_QZone());
												}
											}
										}

										@Override
										public void Wb() {
											if (bean != null) {
												// Glide's into(100, 100).get() blocks until the
												// bitmap is ready and must not run on the main
												// thread, so it runs on a new thread; the 100x100
												// centre-cropped logo goes to WButils together with
												// the title, text and link.
												new Thread(new Runnable() {
													@Override
													public void run() {
														try {
															Bitmap myBitmap = Glide.with(ForwardTaskActivity.this)
																	.load(bean.getWx_share_logo())
																	.asBitmap()
																	.centerCrop()
																	.into(100, 100)
																	.get();
															new WButils(ForwardTaskActivity.this).share(myBitmap,bean.getWx_share_title(),bean.getWx_share_content(),bean.getWx_share_url());
														} catch (Exception e) {
															MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
														}
													}
												}).start();
											}else {
												MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
											}
										}
									}).show();
						} else {
							MyToast.makeText(CustomApplication.getInstance(), msgJson.getString("msg"), 2000).show();
						}
					} catch (JSONException e) {
						MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
						e.printStackTrace();
					}
				} else {// 返回结果异常
					MyToast.makeText(CustomApplication.getInstance(), "未知错误!", 2000).show();
				}
			}

		});
	}

	/**
	 * Reused for every browser download prompt; getDownloadUrl only updates its links and shows it
	 * when it is not already on screen.
	 */
	private DownloadBrowserDialog mDownloadBrowserDialog;

	/**
	 * 从浏览器中分享
	 */
	private void shareFromBrowser(String url) {
		// 遍历本地安装的应用列表
		List<PackageInfo> pis = CustomApplication.getInstance().getPackageManager().getInstalledPackages(0);
		// Scans installed packages in the order the package manager returns them and launches the
		// first of the two supported browser packages it finds, opening the URL in that browser's
		// main activity.
		for (PackageInfo pi : pis) {
			if (pi.packageName.equals("com.tencent.mtt")) {
				Intent intent = new Intent();
				intent.setClassName("com.tencent.mtt",
						"com.tencent.mtt.MainActivity");
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse(url));
				startActivity(intent);

				// A new user who shares through a browser gets a flag set here; onResume sees it
				// on return and asks the server whether the user's state has changed.
				if (SharedUtils.getNewUser(this)) {//新用户
					SharedUtils.putShareBrowser(this, true);
				}
				return;
			}
			if (pi.packageName.equals("com.UCMobile")) {
				Intent intent = new Intent();
				intent.setClassName("com.UCMobile",
						"com.UCMobile.main.UCMobile");
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse(url));
				startActivity(intent);

				if (SharedUtils.getNewUser(this)) {//新用户
					SharedUtils.putShareBrowser(this, true);
				}
				return;
			}
		}
		// Reached only when neither browser is installed; the server is then asked for download
		// links.
		getDownloadUrl();
	}

	/**
	 * 获取浏览器下载地址
	 */
	public void getDownloadUrl() {
		LoadingDialog.showLoading(this);

		// 合成参数
		int device_id = SharedUtils.getUserId(ForwardTaskActivity.this);
		String timeStamp = MD5.timeStamp();
		// Built like getSpinnerInfo's URL: the method string is followed directly by the query
		// parameters.
		String url = getResources().getString(R.string.url)
				+ getResources().getString(R.string.method_browser_download_url)
				+ "platform=android"
				+ "&secretName=YOUR_SECRET_NAME"
				+ "&device_id=" + (device_id > 0 ? device_id : "")
				+ "&timeStamp=" + timeStamp
				+ "&sign=" + MD5.sign(device_id, timeStamp);

		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {// 网络错误
				LoadingDialog.dimissLoading();
				MyToast.makeText(CustomApplication.getInstance(), "请检查网络!", 2000).show();
			}

			@Override
			public void onResponse(String response) {// 网络正常
				LoadingDialog.dimissLoading();
				if (!TextUtils.isEmpty(response)) {// 返回结果正常
					try {
						JSONObject msgJson = new JSONObject(response);
						if (TextUtils.equals(msgJson.getString("state"), "true")) {
							Gson gson = new Gson();
							BrowserDownloadUrlBean bean = gson.fromJson(
									msgJson.getString("data"),
									BrowserDownloadUrlBean.class);
							// Sets both download links on the dialog before showing it, so it
							// always shows the links from the latest response.
							if(mDownloadBrowserDialog!=null){
								mDownloadBrowserDialog.setQq_url(bean.getQq_url());
								mDownloadBrowserDialog.setUc_url(bean.getUc_url());
								if(!mDownloadBrowserDialog.isShowing()){
									mDownloadBrowserDialog.show();
								}
							}
						} else {
							MyToast.makeText(CustomApplication.getInstance(), msgJson.getString("msg"), 2000).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {// 返回结果异常
					MyToast.makeText(CustomApplication.getInstance(), "未知错误!", 2000).show();
				}
			}

		});
	}

	/**
	 * Tracks whether the scroll-to-top button is shown; the scroll listener reads and sets it.
	 */
	private boolean scrollFlag;// 滚动条标记
	private boolean scroll2uopShow = false;
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置
	private ImageView iv_scroll_2_top;

	@Override
	public void onResume() {// 判断用户是否使用过分享浏览器
		// Checks only when the user is still marked new and has just shared through a browser.
		if(SharedUtils.getNewUser(this) && SharedUtils.getShareBrowser(this)){
			getDeviceDtate();
		}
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
	/**
	 * 获取新、老用户状态
	 */
	public void getDeviceDtate(){
		// 合成参数
		int device_id = SharedUtils.getUserId(ForwardTaskActivity.this);
		// Same signing scheme as the other requests, with the user id as the only formatted value.
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(R.string.method_device_state);
		String url = getResources().getString(R.string.url)
				+ String.format(method,
				device_id > 0 ? String.valueOf(device_id) : "")
				+ "&platform=android"
				+ "&secretName=YOUR_SECRET_NAME"
				+ "&timeStamp=" + timeStamp
				+ "&sign=" + MD5.sign(device_id, timeStamp);

		OkHttpClientManager.getAsyn(url,new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// The share-browser flag is cleared on both error and success, so each browser
				// share leads to at most one state check.
				SharedUtils.putShareBrowser(ForwardTaskActivity.this, false);//重置
			}

			@Override
			public void onResponse(String response) {
				SharedUtils.putShareBrowser(ForwardTaskActivity.this, false);//重置
				if (!TextUtils.isEmpty(response)) {// 返回结果正常
					try {
						JSONObject msgJSon = new JSONObject(response);
						// optBoolean gives false when state is missing or not a boolean, so a
						// reply without it marks the user as no longer new.
						boolean state = msgJSon.optBoolean("state");
						SharedUtils.putNewUser(ForwardTaskActivity.this, state);
						// When the user is no longer new, the list rows are redrawn so they
						// reflect the changed flag.
						if(!state && forward_adapter!=null){
							forward_adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
