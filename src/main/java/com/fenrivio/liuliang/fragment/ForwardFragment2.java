/*
 * Shows a horizontal strip of topics above a pull-to-refresh article list, plus a popup grid that
 * lists the same topics. init() wires the strip, the popup and the list, then getData clears all
 * three adapters and getTheme fetches the topics. On success, the first topic's id goes into
 * id_theme and getThemeDetail loads page 1 of that topic's articles into datas. Topic taps,
 * pull-down and pull-up reset or advance page, add or remove the header and footer views, and call
 * getThemeDetail again. Tapping an article leads to login or to a share dialog, whose choices open
 * share links in an installed browser, offer a browser download, or share an image through
 * WButils.
 */
package com.fenrivio.liuliang.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.activity.ForwardDetailActivity;
import com.fenrivio.liuliang.activity.ForwardTaskActivity;
import com.fenrivio.liuliang.activity.LoginActivity;
import com.fenrivio.liuliang.adapter.AllThemeAdapter;
import com.fenrivio.liuliang.adapter.ForwardListAdapter2;
import com.fenrivio.liuliang.adapter.ThemeAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.BrowserDownloadUrlBean;
import com.fenrivio.liuliang.bean.ForwardBean;
import com.fenrivio.liuliang.bean.ForwardBean2;
import com.fenrivio.liuliang.bean.ThemeBean;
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
 * Acts as its own click listener for the footer view and the topic-popup icon. onCreateView must
 * run before init, because init uses the views found there.
 */
public class ForwardFragment2 extends Fragment implements View.OnClickListener {
	private String mPageName = "ForwardFragment2";
	private ListView mListView;
	/**
	 * Neither view is part of the inflated layout. Both are inflated in findViewById and then
	 * added to or removed from mListView at runtime, depending on login state, page results and
	 * refreshes.
	 */
	private View forward_header, forward_footer;							//listview头部与尾部
	private View v_line, tv_all, iv_theme;
	private LinearGradient linearGradient;
	private Bitmap bmp;
	private Paint mPaint;
	/**
	 * request_thread loops until this list is empty, and only then dismisses the loading dialog
	 * and shows the guide images.
	 */
	private List<String> asyncTaskList = new ArrayList<String>(2);			//异步请求个数

	private PullToRefreshListView lv_forward;
	public int share_article_id;
	/**
	 * Id of the topic whose articles are loaded. It comes from the first topic after getTheme
	 * succeeds, or from the tapped position in either topic adapter.
	 */
	private int id_theme;
	/**
	 * Position of the selected topic. Both getThemeDetail callbacks scroll the strip back to it.
	 */
	private int index;
	private GridView gv;
	private RecyclerView rv_theme;
	/**
	 * Layer id returned by saveLayer in the decoration's onDraw and restored in its onDrawOver. It
	 * links the two callbacks, which run in that order on each frame.
	 */
	private int layerId;
	private PopupWindow mPopupWindow;
	private DownloadBrowserDialog mDownloadBrowserDialog;

	/**
	 * Replaced by a new instance on every shareToWeChat call.
	 */
	public static IWXAPI api;
	/**
	 * mResBean feeds the strip and mAllResBean feeds the popup grid. Both receive the same list,
	 * so a position means the same topic in either one. The popup's click handler relies on this
	 * when it reads mResBean.get(position).
	 */
	public ArrayList<ThemeBean.ResBean> mResBean = new ArrayList<>();
	private ThemeAdapter mThemeAdapter = new ThemeAdapter(mResBean);

	private ArrayList<ThemeBean.ResBean> mAllResBean = new ArrayList<>();
	private AllThemeAdapter mAllThemeAdapter = new AllThemeAdapter(mAllResBean);

	/**
	 * True means forward_header is treated as absent from the list, and false means it was added.
	 * Every add flips it to false and every remove sets it to true, so the header is added at most
	 * once between removals. Row clicks also use it to work out the row offset.
	 */
	public boolean isHeader = true;
	/**
	 * Backing list of the article adapter. It is cleared on each reset and each page is appended
	 * to it.
	 */
	private List<ForwardBean2.Data> datas = new ArrayList<ForwardBean2.Data>();
	private ForwardListAdapter2 mForwardListAdapter2 = new ForwardListAdapter2(datas, R.layout.forward_list_item2);

	/**
	 * 1-based page number sent by getThemeDetail. It is reset to 1 on a topic change or pull-down,
	 * raised by one on pull-up, and lowered again when that request fails.
	 */
	private int page = 1;
	/**
	 * Set to true once a topic or article request has finished, whether it succeeded or not.
	 */
	public boolean isInit;
	/**
	 * Started from init. A Thread can be started only once, so a second init call on the same
	 * instance throws IllegalThreadStateException.
	 */
	Thread request_thread = new Thread(new Runnable() {

		@Override
		public void run() {
			// 判断异步请求是否完成
			while (asyncTaskList.size() != 0) {
			}
			// Needs the fragment to still be attached. If getActivity() returns null by this
			// point, the call throws.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LoadingDialog.dimissLoading();
					List<Integer> list = new ArrayList<Integer>();
					list.add(R.drawable.first_forward_guide);
					list.add(R.drawable.second_forward_guide);
					list.add(R.drawable.third_forward_guide);
					// Hands the three guide drawables, in this order, to GuideImage under the key
					// "ForwardFragment".
					GuideImage.addGuideImage(getActivity(), "ForwardFragment", list);
				}
			});
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Created here so that getDownloadUrl finds a dialog to fill once the view exists.
		mDownloadBrowserDialog = new DownloadBrowserDialog(getActivity());

		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_forward2, container, false);
		// 查找控件
		findViewById(view);
		return view;
	}

	// 查找控件的Id
	public void findViewById(View view) {
		// Looks up the strip and the list first, because doTopGradualEffect needs rv_theme. It
		// then builds the footer text, with only the "全部文章" part coloured opaque orange. The
		// header and footer are inflated but not attached here.
		lv_forward = (PullToRefreshListView) view.findViewById(R.id.forward_task_listview);
		rv_theme = (RecyclerView) view.findViewById(R.id.rv_theme);

		// Does nothing if rv_theme was not found, since the method checks for null.
		doTopGradualEffect();

		v_line = view.findViewById(R.id.v_line);
		tv_all = view.findViewById(R.id.tv_all);
		iv_theme = view.findViewById(R.id.iv_theme);

		forward_footer = View.inflate(CustomApplication.getInstance(), R.layout.forward_footer, null);
		TextView home_see_more = (TextView) forward_footer.findViewById(R.id.home_see_more);
		SpannableStringBuilder ssb = new SpannableStringBuilder("该热点已到底，查看");
		SpannableString sp = new SpannableString("全部文章");
		sp.setSpan(new ForegroundColorSpan(0xffff5500), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(sp);
		home_see_more.setText(ssb);

		forward_header = View.inflate(CustomApplication.getInstance(), R.layout.forward_header, null);

		// Gives the footer the id that onClick switches on. Without it, footer taps would hit no
		// case.
		forward_footer.setId(R.id.forward_footer);
	}

	/**
	 * Order matters: setForwardList sets mListView, and getData reaches getTheme, which adds or
	 * removes the header on mListView. The listeners are set before the first request.
	 */
	public void init() {

		setThemeTopList();

		setPopupWindow();

		setForwardList();

		iv_theme.setOnClickListener(this);
		forward_footer.setOnClickListener(this);

		// 获取所有数据
		getData();

		// 执行请求线程
		request_thread.start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.forward_footer:
				getActivity().startActivity(
						new Intent(getActivity(), ForwardTaskActivity.class));
				break;
			case R.id.iv_theme:
				// 以v_line为基准点在y轴偏移0px
				mPopupWindow.showAsDropDown(v_line, 0, 0);
				iv_theme.setSelected(!iv_theme.isSelected());
				tv_all.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Setting isHeader back to true lets getTheme add the header again for guests and new users.
	 * Clearing all three lists keeps the strip, the grid and the article list empty until new data
	 * arrives.
	 */
	private void getData() {
		isHeader = true;
		mResBean.clear();
		mThemeAdapter.notifyDataSetChanged();
		mAllResBean.clear();
		mAllThemeAdapter.notifyDataSetChanged();
		datas.clear();
		mForwardListAdapter2.notifyDataSetChanged();
		//加载热点
		getTheme();
	}

	/**
	 * Guests (user id 0) and new users get the header, added only when isHeader is true. Returning
	 * users have it removed. The topic request then carries an empty device id for any id of 0 or
	 * less, plus a signature from MD5.sign over the same id and timestamp.
	 */
	public void getTheme() {
		if (SharedUtils.getUserId(getActivity()) == 0) {
			if (isHeader) {
				isHeader = !isHeader;
				mListView.addHeaderView(forward_header);
			}
		} else {
			if (SharedUtils.getNewUser(getActivity())) {
				if (isHeader) {
					isHeader = !isHeader;
					mListView.addHeaderView(forward_header);
				}
			} else {
				if (forward_header != null) {
					isHeader = true;
					mListView.removeHeaderView(forward_header);
				}
			}
		}
		LoadingDialog.showLoading(getActivity());
		int device_id = SharedUtils.getUserId(getActivity());
		String timeStamp = MD5.timeStamp();
		String url = getContext().getResources().getString(R.string.url);
		String method = new StringBuilder().
				append(getContext().getResources().getString(R.string.method_all_theme)).
				append("devide_id=").append(device_id > 0 ? device_id + "" : "").
				append("&platform=android&secretName=YOUR_SECRET_NAME").
				append("&timeStamp=").
				append(timeStamp).
				append("&sign=").
				append(MD5.sign(device_id, timeStamp)).
				toString();
		url += method;
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				lv_forward.onRefreshComplete();
				LoadingDialog.dimissLoading();
				// isInit is set on both outcomes, so it marks that the request finished, not that
				// it succeeded.
				isInit = true;
				MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
			}

			@Override
			public void onResponse(String response) {
				LoadingDialog.dimissLoading();
				isInit = true;
				if (!TextUtils.isEmpty(response)) {
					JSONObject msgJson;
					try {
						msgJson = new JSONObject(response);

						// optBoolean yields false when "state" is missing or not a boolean, which
						// sends the reply to the else branch. There, getString("msg") throws if
						// the key is absent, and the catch below ends the refresh.
						if (msgJson.optBoolean("state")) {
							Gson gson = new Gson();
							ThemeBean mThemeBean = gson.fromJson(response, ThemeBean.class);
							ArrayList<ThemeBean.ResBean> res = mThemeBean
									.getData();
							if (res != null && res.size() > 0) {
								// The first topic becomes the current one and its first page is
								// requested. The strip and the grid then receive the same topic
								// list.
								id_theme = res.get(0).getId();
								getThemeDetail();
								mResBean.addAll(res);
								mThemeAdapter.notifyDataSetChanged();
								mAllResBean.addAll(res);
								mAllThemeAdapter.notifyDataSetChanged();
							}
						} else {
							// On failure the pull indicator is stopped here. On success it is
							// stopped by getThemeDetail's callbacks instead.
							lv_forward.onRefreshComplete();
							MyToast.makeText(getActivity(), msgJson.getString("msg"), 2000).show();
						}
					} catch (Exception e) {
						lv_forward.onRefreshComplete();
						e.printStackTrace();
					}
				} else {
					lv_forward.onRefreshComplete();
					MyToast.makeText(getActivity(), "未知错误!", 2000).show();
				}
			}
		});
	}

	// 主题详情
	private void getThemeDetail() {
		// Repeats getTheme's header rule, because topic taps and refreshes call this method
		// directly, without going through getTheme.
		if (SharedUtils.getUserId(getActivity()) == 0) {
			if (isHeader) {
				isHeader = !isHeader;
				mListView.addHeaderView(forward_header);
			}
		} else {
			if (SharedUtils.getNewUser(getActivity())) {
				if (isHeader) {
					isHeader = !isHeader;
					mListView.addHeaderView(forward_header);
				}
			} else {
				if (forward_header != null) {
					isHeader = true;
					mListView.removeHeaderView(forward_header);
				}
			}
		}
		LoadingDialog.showLoading(getActivity());
		int device_id = SharedUtils.getUserId(getActivity());
		String timeStamp = MD5.timeStamp();
		StringBuilder sb = new StringBuilder(getResources().getString(R.string.url));
		// Logged-in users use method_theme_detail with device id, topic id and page. Guests use
		// method_theme_detail_default with topic id and page only, followed by an empty
		// "&device_id=" value, since device_id is 0 or less in this branch.
		if (device_id > 0) {
			sb.append(String.format(getResources().getString(R.string.method_theme_detail),
					String.valueOf(device_id), id_theme, page))
					.
							append("&platform=android&secretName=YOUR_SECRET_NAME")
					.
							append("&timeStamp=").
							append(timeStamp).
							append("&sign=").
							append(MD5.sign(device_id, timeStamp));
		} else {
			sb.append(String.format(getResources().getString(R.string.method_theme_detail_default), id_theme, page))
					.
							append("&platform=android&secretName=YOUR_SECRET_NAME")
					.
							append("&device_id=").append(device_id > 0 ? device_id + "" : "").
							append("&timeStamp=").
							append(timeStamp).
							append("&sign=").
							append(MD5.sign(device_id, timeStamp));
		}
		String url = sb.toString();
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// Whatever the failure, the footer is shown so the user can still open the full
				// article list. A failed next page is asked for again on the next pull.
				mListView.addFooterView(forward_footer);
				rv_theme.smoothScrollToPosition(index);
				lv_forward.onRefreshComplete();
				LoadingDialog.dimissLoading();
				isInit = true;
				// Example: a failed request for page 3 puts page back to 2, so the next pull-up
				// raises it to 3 again. Page 1 is never lowered.
				if (page > 1) {
					page--;
				}
				MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
			}

			@Override
			public void onResponse(String response) {
				// Brings the selected topic back into view in the strip, which matters when it was
				// picked from the popup grid.
				rv_theme.smoothScrollToPosition(index);
				lv_forward.onRefreshComplete();
				LoadingDialog.dimissLoading();
				isInit = true;
				if (!TextUtils.isEmpty(response)) {
					try {
						Gson gson = new Gson();
						ForwardBean2 mForwardBean2 = gson.fromJson(response,
								new TypeToken<ForwardBean2>() {
								}.getType());
						if (mForwardBean2 == null) {
							mListView.addFooterView(forward_footer);
							lv_forward.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							MyToast.makeText(getActivity(), response, 2000).show();
						} else {
							if (mForwardBean2.isState()) {
								// A successful page is appended, not swapped in, so pull-up keeps
								// earlier pages on screen.
								datas.addAll(mForwardBean2.getData());
								mForwardListAdapter2.notifyDataSetChanged();
								// Fewer than 10 items is treated as the last page: the footer is
								// shown and pull-up is turned off. For example, a page of 7 items
								// leaves only pull-down. A page of 10 keeps BOTH modes, so one
								// more pull-up is possible even if the next page turns out to be
								// empty.
								if (mForwardBean2.getData().size() < 10) {
									mListView.addFooterView(forward_footer);
									lv_forward.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									lv_forward.setMode(PullToRefreshBase.Mode.BOTH);
								}
							} else {
								mListView.addFooterView(forward_footer);
								lv_forward.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								MyToast.makeText(getActivity(), mForwardBean2.getMsg(), 2000).show();
							}
						}

					} catch (Exception e) {
						// A parse failure adds the footer but leaves the pull mode as it was,
						// unlike the other failure branches.
						mListView.addFooterView(forward_footer);
						MyToast.makeText(getActivity(), response, 2000).show();
					}
				} else {
					mListView.addFooterView(forward_footer);
					lv_forward.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					MyToast.makeText(getActivity(), "未知错误!", 2000).show();
				}
			}
		});
	}

	//顶部热点列表
	private void setThemeTopList() {
		// Horizontal layout for the topic strip. Item taps select the topic in both adapters and
		// reload from page 1.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv_theme.setLayoutManager(linearLayoutManager);
		rv_theme.setAdapter(mThemeAdapter);
		mThemeAdapter.setOnItemClickLitener(new ThemeAdapter.OnItemClickLitener() {

			@Override
			public void onItemClick(int position) {
				// Tearing down the header and footer and resetting isHeader lets getThemeDetail
				// rebuild them for the new topic. The two remove calls act on any header or footer
				// that is attached.
				if (forward_header != null) {
					mListView.removeHeaderView(forward_header);
				}
				if (forward_footer != null) {
					mListView.removeFooterView(forward_footer);
				}
				isHeader = true;
				datas.clear();
				mForwardListAdapter2.notifyDataSetChanged();
				mThemeAdapter.setItemSelect(position);
				mAllThemeAdapter.setItemSelect(position);
				mThemeAdapter.notifyDataSetChanged();
				mAllThemeAdapter.notifyDataSetChanged();
				// The id is read from mResBean at the tapped position, which matches mAllResBean
				// because both hold the same topics.
				id_theme = mResBean.get(position).getId();
				index = position;
				page = 1;
				getThemeDetail();
			}
		});
	}

	private void setPopupWindow() {
		View popup_window_theme = View.inflate(CustomApplication.getInstance(), R.layout.popup_window_theme, null);
		gv = (GridView) popup_window_theme.findViewById(R.id.gv);
		gv.setAdapter(mAllThemeAdapter);

		// Built with rv_theme as its initial content view, which setContentView replaces on the
		// next line.
		mPopupWindow = new PopupWindow(rv_theme);
		mPopupWindow.setContentView(popup_window_theme);
		WindowManager wm = (WindowManager) CustomApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		// The popup spans the full screen width and is as tall as the grid needs.
		mPopupWindow.setWidth(metric.widthPixels);    //设置popupwindow的宽
		mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);    //设置popupwindow的高
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// A non-null background is what lets outside taps dismiss the popup on older Android
		// versions, together with setOutsideTouchable.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the toggle made in onClick and hides tv_all again.
				iv_theme.setSelected(!iv_theme.isSelected());
				tv_all.setVisibility(View.GONE);
			}
		});

		mAllThemeAdapter.setOnItemClickLitener(new AllThemeAdapter.OnItemClickLitener() {

			@Override
			public void onItemClick(int position) {
				// Dismissing first triggers onDismiss, so the icon and tv_all are restored before
				// the reload starts.
				mPopupWindow.dismiss();
				if (forward_header != null) {
					mListView.removeHeaderView(forward_header);
				}
				if (forward_footer != null) {
					mListView.removeFooterView(forward_footer);
				}
				isHeader = true;
				datas.clear();
				mForwardListAdapter2.notifyDataSetChanged();
				mThemeAdapter.setItemSelect(position);
				mAllThemeAdapter.setItemSelect(position);
				mThemeAdapter.notifyDataSetChanged();
				mAllThemeAdapter.notifyDataSetChanged();
				index = position;
				id_theme = mResBean.get(position).getId();
				page = 1;
				getThemeDetail();
			}
		});
	}

	private void setForwardList() {
		// mListView is the inner ListView of the pull-to-refresh wrapper. getTheme, getThemeDetail
		// and refresh all use it, so it has to be set before they run.
		mListView = lv_forward.getRefreshableView();
		mListView.setAdapter(mForwardListAdapter2);
		// Pull-up stays off until a full page of 10 arrives.
		lv_forward.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		lv_forward.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Shows TaskCenterFragment's static ll_recyclerView when the first row is visible
				// and hides it when row 3 reaches the top. For rows 1 and 2 its visibility is left
				// unchanged.
				if (firstVisibleItem == 0) {
					TaskCenterFragment.ll_recyclerView.setVisibility(View.VISIBLE);
				} else if (firstVisibleItem == 3) {
					TaskCenterFragment.ll_recyclerView.setVisibility(View.GONE);
				}
			}
		});

		// The adapter passes its own position, which indexes datas directly with no header offset,
		// unlike the row click below.
		mForwardListAdapter2.setOnClickListener(new ForwardListAdapter2.AdapterOnClickListener() {
			@Override
			public void setAdapterOnClickListener(View view, int position) {
				if (SharedUtils.getUserId(getActivity()) == 0) {
					getActivity().startActivityForResult(
							new Intent(getActivity(), LoginActivity.class),
							1);
				} else {
					getForwardDetail(datas.get(position).getId());
				}
			}
		});

		// Row positions include rows above the articles. With isHeader true, position 3 maps to
		// datas[2]. With the header attached, position 1 is the header itself and is ignored, and
		// position 3 maps to datas[1].
		lv_forward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (datas.size() != 0) {
					if (isHeader || position != 1) {
						// Guests are sent to LoginActivity with request code 1. Logged-in users
						// open ForwardDetailActivity with request code 2.
						if (SharedUtils.getUserId(getActivity()) == 0) {
							getActivity().startActivityForResult(
									new Intent(getActivity(), LoginActivity.class),
									1);
						} else {
							if (isHeader) {
								getActivity().startActivityForResult(new Intent(
														getActivity(), ForwardDetailActivity.class)
												.putExtra("article_id",
														datas.get(position - 1).getId()),
										2);
							} else {
								getActivity().startActivityForResult(new Intent(
														getActivity(), ForwardDetailActivity.class)
												.putExtra("article_id",
														datas.get(position - 2).getId()),
										2);
							}
						}
					}
				}
			}
		});
		lv_forward.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The header being shown means a pull-down, which reloads the current topic from
				// page 1. Otherwise the gesture is a pull-up for the next page.
				if (refreshView.isHeaderShown()) {
					// The reset runs 500 ms later, posted to the list view.
					lv_forward.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (forward_header != null) {
								mListView.removeHeaderView(forward_header);
							}
							if (forward_footer != null) {
								mListView.removeFooterView(forward_footer);
							}
							isHeader = true;
							datas.clear();
							mForwardListAdapter2.notifyDataSetChanged();
							page = 1;
							getThemeDetail();
						}
					}, 500);
				} else {
					lv_forward.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Loading more only appends the next page. Existing data and header
							// stay in place; a footer a failed load added is dropped, and the
							// load adds it again if needed.
							if (forward_footer != null) {
								mListView.removeFooterView(forward_footer);
							}
							page++;
							getThemeDetail();
						}
					}, 500);
				}
			}
		});
	}

	/**
	 * Re-syncs the header with the login and new-user state and redraws the rows without sending a
	 * request. It does nothing before setForwardList has set mListView.
	 */
	public void refresh() {
		if (mListView != null) {
			if (SharedUtils.getUserId(getActivity()) == 0) {
				if (isHeader) {
					isHeader = !isHeader;
					mListView.addHeaderView(forward_header);
				}
			} else {
				if (SharedUtils.getNewUser(getActivity())) {
					if (isHeader) {
						isHeader = !isHeader;
						mListView.addHeaderView(forward_header);
					}
				} else {
					if (forward_header != null) {
						isHeader = true;
						mListView.removeHeaderView(forward_header);
					}
				}
			}
			mForwardListAdapter2.notifyDataSetChanged();
		}
	}

	/**
	 * Downloads the share logo on a worker thread into the shared field bmp, then builds a webpage
	 * message on the UI thread. share_way is passed straight through as the message scene.
	 */
	public void shareToWeChat(final int share_way, final ForwardBean share_bean) {
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The first step is to download the picture
					try {
						// Opening a network stream has to happen off the main thread, which is why
						// this step runs on the worker. On failure, bmp keeps whatever it held
						// before.
						bmp = BitmapFactory.decodeStream(new URL(share_bean.getWx_share_logo()).openStream());
					} catch (Exception e) {
						e.printStackTrace();
					}

					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = share_bean.getWx_share_url();
							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = share_bean.getWx_share_title();
							msg.description = share_bean.getWx_share_content();

							// The thumbnail is always scaled to 120 × 120 with filtering, whatever
							// the logo's shape.
							final int WX_THUMB_SIZE = 120;
							// The logo may have failed to load; share without a thumbnail then
							if (bmp != null) {
								Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
										WX_THUMB_SIZE, WX_THUMB_SIZE, true);
								msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
								// The full bitmap is recycled once it has been scaled, since only
								// the thumbnail is sent, and the field lets go of it.
								bmp.recycle();
								bmp = null;
							}
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							// The transaction tag is made unique per call by appending the current
							// time in milliseconds.
							req.transaction = "webpage" + System.currentTimeMillis();
							req.message = msg;
							req.scene = share_way;
							api.sendReq(req);

						}
					});
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取详细数据，然后分享到微信
	public void getShareDetail(int article_id, int device_id, final int share_way) {
		// Uses the device_id passed in, not the stored user id. Because getString turns a JSON
		// boolean true into "true", both a boolean and a string state pass the check below.
		LoadingDialog.showLoading(getActivity());
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(R.string.method_forward_detail);
		String url = new StringBuilder().
				append(getResources().getString(R.string.url)).
				append(String.format(method, article_id, device_id > 0 ? device_id + "" : "")).
				append("&platform=android&secretName=YOUR_SECRET_NAME").
				append("&timeStamp=").append(timeStamp).
				append("&sign=").
				append(MD5.sign(device_id, timeStamp)).
				toString();
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LoadingDialog.dimissLoading();
				MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
			}

			@Override
			public void onResponse(String response) {
				LoadingDialog.dimissLoading();
				if (!TextUtils.isEmpty(response)) {
					JSONObject msgJson;
					try {
						msgJson = new JSONObject(response);
						boolean state = TextUtils.equals(msgJson.getString("state"), "true");
						if (state) {
							Gson gson = new Gson();
							ForwardBean bean = gson.fromJson(msgJson.getString("data"),
									ForwardBean.class);
							shareToWeChat(share_way, bean);
						} else {
							MyToast.makeText(getActivity(), msgJson.getString("msg"), 2000).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MyToast.makeText(getActivity(), "未知错误!", 2000).show();
				}
			}
		});
	}

	// 获取详细数据
	public void getForwardDetail(int article_id) {
		// Fetches the article and shows ForwardShareDialog2. Four of its choices open a
		// per-platform share URL in a browser through shareFromBrowser. The fifth loads the logo
		// through Glide and shares it through WButils.
		LoadingDialog.showLoading(getActivity());
		int device_id = SharedUtils.getUserId(getActivity());
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(R.string.method_forward_detail);
		String url = new StringBuilder().
				append(getResources().getString(R.string.url)).
				append(String.format(method, article_id, device_id > 0 ? device_id + "" : "")).
				append("&platform=android&secretName=YOUR_SECRET_NAME").
				append("&timeStamp=").
				append(timeStamp).
				append("&sign=").
				append(MD5.sign(device_id, timeStamp)).
				toString();
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LoadingDialog.dimissLoading();
				MyToast.makeText(CustomApplication.getInstance(), "请检查网络!", 2000).show();
			}

			@Override
			public void onResponse(String response) {
				LoadingDialog.dimissLoading();
				if (!TextUtils.isEmpty(response)) {
					JSONObject msgJson;
					try {
						msgJson = new JSONObject(response);
						boolean state = TextUtils.equals(msgJson.getString("state"), "true");
						if (state) {
							Gson gson = new Gson();
							final ForwardBean bean = gson.fromJson(msgJson.getString("data"),
									ForwardBean.class);
							ForwardShareDialog2 share_dialog = new ForwardShareDialog2(getActivity()).builder();
							share_dialog.setShareListener(new ForwardShareDialog2.ShareListener() {
								@Override
								public void WxHaoYou() {
									// An empty URL shows a data-error toast. A null bean does
									// nothing.
									if (bean != null) {
										if (TextUtils.isEmpty(bean.getShareUrl_weixin())) {
											MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
										} else {
											shareFromBrowser(bean.getShareUrl_weixin());
										}
									}
								}

								@Override
								public void WxPengYouQuan() {
									if (bean != null) {
										if (TextUtils.isEmpty(bean.getShareUrl_wxFriend())) {
											MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
										} else {
											shareFromBrowser(bean.getShareUrl_wxFriend());
										}
									}
								}

								@Override
								public void Qq() {
									if (bean != null) {
										if (TextUtils.isEmpty(bean.getShareUrl_QQ())) {
											MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
										} else {
											shareFromBrowser(bean.getShareUrl_QQ());
										}
									}
								}

								@Override
								public void QqZone() {
									if (bean != null) {
										if (TextUtils.isEmpty(bean.getShareUrl_QZone())) {
											MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
										} else {
											shareFromBrowser(bean.getShareUrl_QZone());
										}
									}
								}

								@Override
								public void Wb() {
									if (bean != null) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													// Glide's get() blocks until the bitmap is ready,
													// which is why it runs on a new thread. The result
													// is center-cropped to 100 × 100.
													Bitmap myBitmap =
															Glide.with(getActivity())
																	.load(bean.getWx_share_logo())
																	.asBitmap()
																	.centerCrop()
																	.into(100, 100)
																	.get();
													new WButils(getActivity()).share(myBitmap,
															bean.getWx_share_title(),
															bean.getWx_share_content(),
															bean.getWx_share_url());
												} catch (Exception e) {
													MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
												}
											}
										}).start();
									} else {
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
				} else {
					MyToast.makeText(CustomApplication.getInstance(), "未知错误!", 2000).show();
				}
			}
		});
	}

	/**
	 * Walks the installed packages and opens the URL in whichever of the two browser packages it
	 * finds first in the list's order. For a new user it records that a browser share happened, so
	 * onResume will later check device state. If neither package is installed, it asks the server
	 * for download links instead.
	 */
	private void shareFromBrowser(String url) {
		PackageManager pm = CustomApplication.getInstance().getPackageManager();
		List<PackageInfo> pis = pm.getInstalledPackages(0);
		for (PackageInfo pi : pis) {
			if (pi.packageName.equals("com.tencent.mtt")) {
				Intent intent = new Intent();
				intent.setClassName("com.tencent.mtt",
						"com.tencent.mtt.MainActivity");
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				// 用户第一次使用，需要从浏览器分享文章
				if (SharedUtils.getNewUser(getActivity())) {
					SharedUtils.putShareBrowser(getActivity(), true);
				}
				return;
			} else if (pi.packageName.equals("com.UCMobile")) {
				Intent intent = new Intent();
				intent.setClassName("com.UCMobile",
						"com.UCMobile.main.UCMobile");
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				// 用户第一次使用，需要从浏览器分享文章
				if (SharedUtils.getNewUser(getActivity())) {
					SharedUtils.putShareBrowser(getActivity(), true);
				}
				return;
			}
		}
		getDownloadUrl();
	}

	public void getDownloadUrl() {
		LoadingDialog.showLoading(getActivity());
		int device_id = SharedUtils.getUserId(getActivity());
		String timeStamp = MD5.timeStamp();
		String url = new StringBuilder()
				.append(getResources().getString(R.string.url))
				.append(getResources().getString(R.string.method_browser_download_url))
				.append("platform=android&secretName=YOUR_SECRET_NAME")
				.append("&device_id=")
				.append(device_id > 0 ? device_id : "")
				.append("&timeStamp=")
				.append(timeStamp)
				.append("&sign=")
				.append(MD5.sign(device_id, timeStamp))
				.toString();

		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LoadingDialog.dimissLoading();
				MyToast.makeText(CustomApplication.getInstance(), "请检查网络!", 2000).show();
			}

			@Override
			public void onResponse(String response) {
				LoadingDialog.dimissLoading();
				if (!TextUtils.isEmpty(response)) {
					JSONObject msgJson;
					try {
						msgJson = new JSONObject(response);
						boolean state = TextUtils.equals(msgJson.getString("state"), "true");
						if (state) {
							Gson gson = new Gson();
							BrowserDownloadUrlBean bean = gson.fromJson(msgJson.getString("data"), BrowserDownloadUrlBean.class);
							// Fills both download links into the dialog and shows it only if it is
							// not already open, so repeated taps do not stack dialogs.
							if (mDownloadBrowserDialog != null) {
								mDownloadBrowserDialog.setQq_url(bean.getQq_url());
								mDownloadBrowserDialog.setUc_url(bean.getUc_url());
								if (!mDownloadBrowserDialog.isShowing()) {
									mDownloadBrowserDialog.show();
								}
							}
						} else {
							MyToast.makeText(CustomApplication.getInstance(), msgJson.getString("msg"), 2000).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MyToast.makeText(CustomApplication.getInstance(), "未知错误!", 2000).show();
				}
			}
		});

	}

	@Override
	public void onResume() {
		// Runs only after a new user has shared through a browser. getDeviceDtate clears the share
		// flag in both of its callbacks, so the check happens once per share.
		if (SharedUtils.getNewUser(getActivity()) && SharedUtils.getShareBrowser(getActivity())) {
			getDeviceDtate();
		}
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	/**
	 * The server's "state" becomes the new-user flag. When it comes back false, the header is
	 * removed and the list redrawn, which matches refresh's rule for returning users.
	 */
	public void getDeviceDtate() {
		int device_id = SharedUtils.getUserId(getActivity());
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(R.string.method_device_state);
		String url = new StringBuilder()
				.append(getResources().getString(R.string.url))
				.append(String.format(method, device_id > 0 ? device_id + "" : ""))
				.append("&platform=android&secretName=YOUR_SECRET_NAME")
				.append("&timeStamp=").append(timeStamp).append("&sign=")
				.append(MD5.sign(device_id, timeStamp))
				.toString();

		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				SharedUtils.putShareBrowser(getActivity(), false);
			}

			@Override
			public void onResponse(String response) {
				SharedUtils.putShareBrowser(getActivity(), false);
				if (!TextUtils.isEmpty(response)) {
					JSONObject msgJson;
					try {
						msgJson = new JSONObject(response);
						boolean state = msgJson.optBoolean("state");
						SharedUtils.putNewUser(getActivity(), state);
						if (!state) {
							if (mListView != null) {
								if (forward_header != null) {
									isHeader = true;
									mListView.removeHeaderView(forward_header);
								}
								mForwardListAdapter2.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void doTopGradualEffect() {
		if (rv_theme != null) {
			mPaint = new Paint();

			// DST_IN keeps what the strip already drew only where the gradient is opaque. For
			// example, on a 1080 px wide screen, topics stay fully visible up to x = 864, fade out
			// by x = 972, and are hidden beyond that, because CLAMP keeps the transparent end
			// colour.
			final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
			mPaint.setXfermode(xfermode);

			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metric = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metric);
			linearGradient = new LinearGradient(metric.widthPixels * 8 / 10, 0,
					metric.widthPixels * 9 / 10, 0, new int[]{
					Color.BLACK, Color.TRANSPARENT
			}, null, Shader.TileMode.CLAMP);
			rv_theme.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
					super.onDrawOver(canvas, parent, state);
					mPaint.setXfermode(xfermode);
					mPaint.setShader(linearGradient);
					// Masks the top 200 px across the strip's width. The Xfermode is cleared again
					// right after, so later drawing is not affected.
					canvas.drawRect(0, 0, parent.getRight(), 200, mPaint);
					// 清除设置的Xfermode，避免后面的绘制都受它的影响
					mPaint.setXfermode(null);
					// 合并onDraw中保存的图层
					canvas.restoreToCount(layerId);
				}

				@Override
				public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
					super.onDraw(c, parent, state);
					// Saves an offscreen layer before the items are drawn. onDrawOver, which runs
					// after them, then applies the mask and restores this layer to composite the
					// faded result.
					layerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
				}

				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					super.getItemOffsets(outRect, view, parent, state);
				}
			});
		}
	}
}
