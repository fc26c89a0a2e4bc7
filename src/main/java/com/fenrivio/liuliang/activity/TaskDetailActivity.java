/*
 * Shows one app task fetched from the server, lets the user start it by launching or downloading
 * the app, upload a screenshot for it, and share via WeChat or QQ. onCreate wires the views, then
 * init picks an app id from the intent or from the application's task list and calls
 * getTaskDetailInfo, whose successful response sets task_detail and runs FillData. FillData shapes
 * the views by ad type, "normal" or "screenshot", and doTask, the button handlers and the result
 * callbacks read that same task_detail. Sharing runs title bar click, showDialog (sets share_way),
 * getShareInfo, then Share, which registers the SDKs and dispatches on share_way.
 */
package com.fenrivio.liuliang.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.TaskStepAdapter2;
import com.fenrivio.liuliang.adapter.ViewPagerAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.AppInfo;
import com.fenrivio.liuliang.bean.MonitorInfo;
import com.fenrivio.liuliang.bean.ShareBean;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.GlideRoundTransform;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.ActionSheetDialog;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.imageBrowsing.ImagPagerUtil;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.fenrivio.liuliang.permission.PermissionUtil;
import com.fenrivio.liuliang.permission.callback.PermissionResultCallBack;
import com.fenrivio.liuliang.service.TaskService;
import com.fenrivio.liuliang.view.ExpandListView;
import com.fenrivio.liuliang.wxapi.Util;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields carry state between UI callbacks; apart from the logo download threads in the WeChat
 * share methods, all work here is started from lifecycle or click callbacks.
 */
public class TaskDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Passed to MobclickAgent in onResume and onPause so the analytics page timing is reported
	 * under this name.
	 */
	private String mPageName = "TaskDetailActivity";
	private ImageView img_toLeft, img_toRight, img_app_icon;
	private TextView tv_task_left, tv_app_size, tv_app_name, tv_details,
			tv_total_price;
	private LinearLayout ll_task_detail, ll_cases;
	private Button btn_upload_screenshot, btn_do_task;
	private ExpandListView lv_step;
	private ViewPagerAdapter vp_adapter;
	private ViewPager vp_cases;
	private ArrayList<String> picList;
	private TaskStepAdapter2 step_adapter;
	/**
	 * Filled only when the intent has no app_id; the left and right arrows walk it. When opened
	 * with an app_id it stays empty, so both arrows just show the end toast.
	 */
	private List<AppInfo> list = new ArrayList<AppInfo>();
	/**
	 * Index into list of the task on screen; onClick keeps it within 0..size-1 by undoing any step
	 * that leaves that range.
	 */
	private int currentPosition = 0;

	private CustomApplication app;
	/**
	 * Id sent to the server in the detail request; changed by init and by the arrow clicks before
	 * each request.
	 */
	private int app_id;

	/**
	 * Set only on a successful detail response; FillData, doTask and the do-task click read it.
	 */
	private AppInfo task_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before view lookup, and views must be found before init attaches
		// listeners and starts the request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		initTitleBar();
		findViewById();
		init();
	}

	public void initTitleBar() {
		initTitleBar(R.string.title_activity_task_detail, 0);
		// The title bar share area is hidden unless shown here; its click opens the share action
		// sheet.
		RelativeLayout rl_share = (RelativeLayout) findViewById(R.id.titlebar_share_relative);
		rl_share.setVisibility(View.VISIBLE);
		rl_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(TaskDetailActivity.this);
			}
		});
	}

	public void findViewById() {
		img_toLeft = (ImageView) findViewById(R.id.task_detail_toLeft);
		img_toRight = (ImageView) findViewById(R.id.task_detail_toRight);
		img_app_icon = (ImageView) findViewById(R.id.task_detail_app_icon);
		tv_total_price = (TextView) findViewById(R.id.task_detail_total_price);
		tv_app_name = (TextView) findViewById(R.id.task_detail_app_name);
		tv_app_size = (TextView) findViewById(R.id.task_detail_app_size);
		tv_task_left = (TextView) findViewById(R.id.task_detail_task_left);
		ll_task_detail = (LinearLayout) findViewById(R.id.task_detail_linear_layout);
		lv_step = (ExpandListView) findViewById(R.id.task_detail_step_listview);
		tv_details = (TextView) findViewById(R.id.task_detail_task_details);
		ll_cases = (LinearLayout) findViewById(R.id.task_detail_viewpager_cases_linear);
		vp_cases = (ViewPager) findViewById(R.id.task_detail_viewpager_cases);
		btn_do_task = (Button) findViewById(R.id.task_detail_do_task);
		btn_upload_screenshot = (Button) findViewById(R.id.task_detail_upload_screenshot);
	}

	public void init() {
		initOnClickListener();
		app = CustomApplication.getInstance();
		// An app_id extra of 0 or none means the screen was opened from the task list: the list is
		// copied from the application and the "position" extra picks the entry, e.g. position 3
		// takes the app id of the fourth entry.
		if (getIntent().getIntExtra("app_id", 0) == 0) {
			list.clear();
			list.addAll(app.getAppinfo_list());
			currentPosition = getIntent().getIntExtra("position", 0);
			app_id = list.get(currentPosition).getApp_id();

		} else {
			// A non-zero app_id is used directly, leaving list empty.
			app_id = getIntent().getIntExtra("app_id", 0);
		}
		// The detail area stays hidden until FillData makes it visible after the response arrives.
		getTaskDetailInfo();
	}

	public void initOnClickListener() {
		img_toLeft.setOnClickListener(this);
		img_toRight.setOnClickListener(this);
		btn_do_task.setOnClickListener(this);
		btn_upload_screenshot.setOnClickListener(this);
	}

	/**
	 * Called only after task_detail is parsed. Every branch tests ad_type; for a type that is
	 * neither "normal" nor "screenshot", those views keep whatever state they had before.
	 */
	public void FillData() {
		ll_task_detail.setVisibility(View.VISIBLE);

		// 把金额填充在总额后面
		if (TextUtils.equals(task_detail.getAd_type(), "screenshot")) {
			// The price is concatenated with the yuan suffix, so a total price of 5 shows as "5元".
			tv_total_price.setText(task_detail.getTotal_price() + "元");
			tv_total_price.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals(task_detail.getAd_type(), "normal")) {
			tv_total_price.setVisibility(View.GONE);
		}

		// 填充app的基本信息
		String app_size = "未知";
		// A null or empty size keeps the "未知" fallback text.
		if (!TextUtils.isEmpty(task_detail.getApp_size())) {
			app_size = task_detail.getApp_size();
		}
		tv_app_size.setText(app_size);
		tv_app_name.setText(task_detail.getApp_name());
		// The leave count gets the "次" suffix, e.g. 3 shows "3次"; the do-task click and doTask
		// both require it to be above 0.
		tv_task_left.setText(task_detail.getLeave() + "次");
		// With no icon URL the load is skipped and the ImageView keeps its previous image, which
		// matters when paging between tasks.
		if (!TextUtils.isEmpty(task_detail.getIcon())) {
			// Glide shows the default icon until the download finishes and rounds the image with a
			// radius of 20.
			Glide.with(getBaseContext())

					.load(task_detail.getIcon())

					.placeholder(R.drawable.icon_default)
					.dontAnimate()
					.transform(new GlideRoundTransform(getBaseContext(), 20))
					.into(img_app_icon);
		}

		tv_details.setText(task_detail.getDetails());
		// A new adapter per fill, so paging to another task replaces the step list.
		step_adapter = new TaskStepAdapter2(getBaseContext(), task_detail);
		lv_step.setAdapter(step_adapter);

		if (TextUtils.equals(task_detail.getAd_type(), "normal")) {
			ll_cases.setVisibility(View.GONE);
		} else if (TextUtils.equals(task_detail.getAd_type(), "screenshot")) {
			// Only screenshot tasks with at least one picture build the example pager; picList is
			// replaced so image taps open the current task's pictures.
			if (task_detail.getPic().size() > 0) {
				picList = new ArrayList<String>();
				picList.addAll(task_detail.getPic());
				initViewPager();
				ll_cases.setVisibility(View.VISIBLE);
			} else {
				ll_cases.setVisibility(View.GONE);
			}
		}

		if (TextUtils.equals(task_detail.getAd_type(), "normal")) {
			// A monitor object marks the task as startable; both branches set the same background
			// and differ only in clickability.
			if (task_detail.getMonitor() != null) {
				// task available
				btn_do_task.setBackgroundResource(R.color.app_theme_color);
				btn_do_task.setClickable(true);
			}

			else {
				// no task available
				btn_do_task
						.setBackgroundResource(R.color.app_theme_color);
				btn_do_task.setClickable(false);
			}

			btn_do_task.setVisibility(View.VISIBLE);
			btn_upload_screenshot.setVisibility(View.GONE);
			// Normal tasks show only the do-task button, labelled with the server's task tips.
			btn_do_task.setText(task_detail.getTaskTips());

		} else if (TextUtils.equals(task_detail.getAd_type(), "screenshot")) {

			// When unavailable, the do-task button is hidden but the upload button stays visible,
			// unclickable, showing the server's status description.
			if (task_detail.isAvailable()) {

				btn_do_task.setClickable(true);
				btn_upload_screenshot.setClickable(true);
				btn_do_task.setVisibility(View.VISIBLE);
				btn_upload_screenshot.setVisibility(View.VISIBLE);
			}
			else {

				btn_do_task.setClickable(false);
				btn_upload_screenshot.setClickable(false);
				btn_do_task.setVisibility(View.GONE);
				btn_upload_screenshot.setVisibility(View.VISIBLE);
			}
			btn_do_task.setText(task_detail.getTaskTips());
			btn_upload_screenshot.setText(task_detail.getStatus_desc());
			btn_do_task.setBackgroundResource(R.color.app_theme_color);
			btn_upload_screenshot.setBackgroundColor(Color.WHITE);
		}

	}

	// Server端请求
	public void getTaskDetailInfo() {
		// Both request callbacks dismiss this loading dialog.
		LoadingDialog.showLoading(this);

		// A user id of 0 or less is sent as an empty string in the path.
		int device_id = SharedUtils.getUserId(this);

		String timeStamp = MD5.timeStamp();

		// The method resource is a format string filled with app_id and the device id string.
		String method = getResources().getString(
				R.string.method_high_price_detail);
		// The URL joins the base url, the formatted method, platform and secret name, a timestamp,
		// and a sign built by MD5.sign from the raw device id and that timestamp.
		String url = (getResources().getString(R.string.url)
				+ String.format(method, app_id,
						device_id > 0 ? String.valueOf(device_id) : "")
				+ "&platform=android&secretName=YOUR_SECRET_NAME"
				+ "&timeStamp=" + timeStamp +

				"&sign=" + MD5.sign(device_id, timeStamp));
		OkHttpClientManager.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {

						MyToast.makeText(getBaseContext(), "请检查网络!", 2000)
								.show();
						LoadingDialog.dimissLoading();

					}

					@Override
					public void onResponse(String response) {
						LoadingDialog.dimissLoading();
						// A non-empty body is JSON; only state "true" parses "data" into an
						// AppInfo, otherwise the server's "msg" is toasted. A JSONException is
						// only logged; the dialog is already gone.
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject jsonObject = new JSONObject(
										response);
								if (TextUtils.equals(
										jsonObject.getString("state"),
										"true")) {
									Gson gson = new Gson();
									task_detail = gson.fromJson(
											jsonObject.getString("data"),
											AppInfo.class);

									// The parsed detail is also stored on the application object
									// before the views are filled.
									app.setApp_detail(task_detail);
									FillData();

								} else {
									MyToast.makeText(getBaseContext(),
											jsonObject.getString("msg"),
											2000).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							MyToast.makeText(getBaseContext(), "未知错误!",
									2000).show();
						}
					}
				});

	}

	/**
	 * 初始化ImageLoader
	 */
	public void initImageLoader() {
		// Thread priority NORM_PRIORITY - 2 gives 3; LIFO serves the most recently requested
		// images first, and disk cache files are named by MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				// 设置线程的优先级
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO) // 以lifo的方式处理任务
				.writeDebugLogs()
				.build();// 开始构建

		// Called from txListener on every picture tap, just before the image browser opens.
		ImageLoader.getInstance().init(config);// 全局初始化此配置

	}

	/**
	 * Builds one ImageView per picture URL, each half the screen width by 576 px and stretched
	 * with FIT_XY; a 1080 px wide screen gives 540 by 576 pages.
	 */
	private void initViewPager() {
		List<View> advPics = new ArrayList<View>();
		// 获取手机宽度
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		advPics.clear();
		int i = 0;
		for (i = 0; i < picList.size(); i++) {
			ImageView img = new ImageView(this);

			Glide.with(this)
					.load(picList.get(i))
					.dontAnimate().into(img);

			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(new Gallery.LayoutParams(width / 2, 576));
			// Each listener keeps its own index i, so a tap opens the browser at that picture.
			img.setOnClickListener(new txListener(i));
			advPics.add(img);
		}
		vp_adapter = new ViewPagerAdapter(advPics);
		vp_cases.setAdapter(vp_adapter);
		// Each new task starts on its first picture, with 20 px between pages.
		vp_cases.setCurrentItem(0);
		vp_cases.setPageMargin(20);
		vp_cases.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Set by the action sheet before getShareInfo and read by Share after the reply: 1 WeChat
	 * moments, 2 WeChat friend, 3 QQ friend, 4 QQ zone. Any other value, including the initial 0,
	 * matches no case in Share, so nothing is shared.
	 */
	private int share_way = 0;

	/**
	 * Each of the four sheet callbacks records its share_way and then fetches share content from
	 * the server.
	 */
	private void showDialog(Context context) {
		ActionSheetDialog dialog = new ActionSheetDialog(context).builder();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true).show();
		dialog.setShareListener(new ActionSheetDialog.ShareListener() {

			@Override
			public void WxPengYouQuan() {
				share_way = 1;
				getShareInfo();

			}

			@Override
			public void WxHaoYou() {
				share_way = 2;
				getShareInfo();

			}

			@Override
			public void QqHaoYou() {
				share_way = 3;
				getShareInfo();

			}

			@Override
			public void QqZone() {
				share_way = 4;
				getShareInfo();

			}
		});
		dialog.show();
	}

	// 微信分享sdk 和QQ分享sdk所需要注册的控制器
	public static IWXAPI api;
	/**
	 * Created in WxQqRegister, which Share calls before either QQ share method runs.
	 */
	private Tencent mTencent;
	/**
	 * Written by the logo download thread and read, recycled and cleared on the UI thread.
	 */
	private Bitmap bmp;

	/**
	 * Runs before every share, so the WeChat and QQ handles are rebuilt each time.
	 */
	public void WxQqRegister() {
		// 微信初始化
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WX_APP_ID");
		// QQ初始化
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_detail_toLeft:

			// Decrement first and undo on underflow: at 0 it becomes -1, is restored to 0 and the
			// end toast shows. A valid move fetches the neighbour's detail, which refills the
			// screen.
			currentPosition--;
			if (currentPosition < 0) {
				currentPosition++;
				MyToast.makeText(getBaseContext(), "到尽头啦O(∩_∩)O", 2000).show();
				break;
			}
			if (list.size() == 0) {
				MyToast.makeText(getBaseContext(), "到尽头啦O(∩_∩)O", 2000).show();
				break;
			}
			app_id = list.get(currentPosition).getApp_id();
			getTaskDetailInfo();
			break;
		case R.id.task_detail_toRight:

			// With 5 tasks at index 4, the step to 5 exceeds 4, so it is undone and the end toast
			// shows.
			currentPosition++;
			if (currentPosition > list.size() - 1) {
				currentPosition--;
				MyToast.makeText(getBaseContext(), "到尽头啦O(∩_∩)O", 2000).show();
				break;
			}
			if (list.size() == 0) {
				MyToast.makeText(getBaseContext(), "到尽头啦O(∩_∩)O", 2000).show();
				break;
			}
			app_id = list.get(currentPosition).getApp_id();
			getTaskDetailInfo();
			break;
		case R.id.task_detail_upload_screenshot:
			// Request code 1 is sent, but onActivityResult reacts to the result code, not the
			// request code.
			Intent mIntent = new Intent(this, UploadActivity.class);
			int requestCode = 1;
			startActivityForResult(mIntent, requestCode);
			break;
		case R.id.task_detail_do_task:
			// Only with remaining count above 0 is GET_TASKS requested; only the no-argument
			// granted callback runs doTask. The other callbacks collect the text after each
			// permission's last dot, e.g. android.permission.GET_TASKS gives GET_TASKS.
			if(task_detail.getLeave() >0){
			PermissionUtil.getInstance()
					.request(TaskDetailActivity.this,
							new String[]{Manifest.permission.GET_TASKS}
							, new PermissionResultCallBack() {

								@Override
								public void onRationalShow(String... permissions) {
									StringBuilder builder = new StringBuilder();
									for (String permission : permissions) {
										builder.append(permission.substring(permission.lastIndexOf(".") + 1) + " ");
									}

								}

								@Override
								public void onPermissionGranted() {
									doTask();
								}

								@Override
								public void onPermissionGranted(String... permissions) {
									// some permissions are granted
									StringBuilder builder = new StringBuilder();
									for (String permission : permissions) {
										builder.append(permission.substring(permission.lastIndexOf(".") + 1) + " ");
									}

								}

								@Override
								public void onPermissionDenied(String... permissions) {
									// if some permission were denied

										StringBuilder builder = new StringBuilder();
										for (String permission : permissions) {
											builder.append(permission.substring(permission.lastIndexOf(".") + 1) + " ");
										}
								}
							});

			}else {
				MyToast.makeText(getBaseContext(), "剩余次数为0！", 2000).show();
			}

			break;
		default:
			break;

		}

	}

	/**
	 * Re-checks the remaining count, then opens the target app if installed or its download URL in
	 * a browser. Only normal tasks also need a non-empty monitor app name and start TaskService
	 * with the monitor.
	 */
	public void doTask() {
		MonitorInfo monitor;
		Intent it;
		if (task_detail.getLeave() > 0) {
			monitor = task_detail.getMonitor();

			it = new Intent();
			PackageManager pm;
			pm = getPackageManager();
			// Normal tasks launch the app and hand the monitor to TaskService, which reports back
			// through the "doTask" broadcast.
			if (TextUtils.equals(task_detail.getAd_type(), "normal")) {
				// 根据package name判断手机是否已经安装特定的app
				if (!TextUtils.isEmpty(monitor.getApp_name())) {
					// monitor.getProcess_name returns the package name
					if (isAvilible(this, monitor.getProcess_name())) {
						// The launch intent is started first, because the same Intent object is
						// then given the monitor extra and retargeted at TaskService.
						it = pm.getLaunchIntentForPackage(monitor
								.getProcess_name());
						startActivity(it);// 启动应用

						Bundle bundle = new Bundle();
						bundle.putSerializable("monitor", monitor);
						it.putExtras(bundle);
						it.setClass(this, TaskService.class);
						startService(it);
						// 注册动态广播以将任务更新至前台
						registerUpdateTask();
					}
					// 打开浏览器下载
					else {
						// The download URL is opened with ACTION_VIEW, leaving the handling app to
						// the system.
						Uri uri = Uri.parse(task_detail.getDownload_url());
						it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}

				} else {
					MyToast.makeText(getBaseContext(), "今天无可开始的任务", 2000)
							.show();
				}
			}
			else if (TextUtils.equals(task_detail.getAd_type(), "screenshot")) {
				// 根据package name判断手机是否已经安装特定的app
				if (isAvilible(this, monitor.getProcess_name())) {
					// monitor.getProcess_name returns the package name
					it = pm.getLaunchIntentForPackage(monitor.getProcess_name());
					startActivity(it);// 启动应用
				} else {
					Uri uri = Uri.parse(task_detail.getDownload_url());
					it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}

		} else {
			MyToast.makeText(getBaseContext(), "无剩余任务可进行", 2000).show();
		}
	}

	/**
	 * Collects the package names of all installed packages and tests membership, so the cost grows
	 * with the number of installed apps. A null package list leaves the name list empty and gives
	 * false.
	 */
	public boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> pName = new ArrayList<String>();
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
		return pName.contains(packageName);
	}

	// 注册动态广播
	private void registerUpdateTask() {
		// Only the "doTask" action is filtered, and onReceive checks the action again before
		// marking the task complete.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("doTask");

		// 注册广播
		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("doTask")) {
					normalSuccessBack();
				}
			}
		}, myIntentFilter);
	}

	// 获取上传截图activity的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// QQ results are handed to the Tencent SDK first so qqShareListener hears about shares
		// that return here.
		Tencent.onActivityResultData(requestCode, resultCode, data,
				qqShareListener);
		// Result code 1 from the upload screen switches the buttons to the reviewing state; other
		// codes change nothing.
		switch (resultCode) {
		case 1:
			uploadSuccessBack();
			break;
		}
	}

	/**
	 * Hides do-task and turns the upload button into a gray, unclickable "审核中" label.
	 */
	public void uploadSuccessBack() {
		btn_do_task.setVisibility(View.GONE);
		btn_upload_screenshot.setClickable(false);
		btn_upload_screenshot.setVisibility(View.VISIBLE);
		btn_upload_screenshot.setText("审核中");
		btn_upload_screenshot.setBackgroundColor(Color.parseColor("#777777"));
		btn_upload_screenshot.setTextColor(Color.WHITE);
	}

	/**
	 * Turns the do-task button into a gray, unclickable "已完成" label and hides the upload button.
	 */
	public void normalSuccessBack() {
		btn_do_task.setBackgroundColor(Color.parseColor("#777777"));
		btn_do_task.setTextColor(Color.WHITE);
		btn_do_task.setClickable(false);
		btn_do_task.setVisibility(View.VISIBLE);
		btn_upload_screenshot.setVisibility(View.GONE);
		btn_do_task.setText("已完成");
	}

	/**
	 * Sends the share link with title, description and optional thumbnail to a WeChat chat
	 * (WXSceneSession); chosen by share_way 2.
	 */
	public void shareToWxFriend(final ShareBean bean) {
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						// The logo is downloaded off the UI thread. If the download fails, bmp
						// stays null (it is cleared after each share) and the message goes
						// without a thumbnail.
						bmp = BitmapFactory.decodeStream(new URL(bean
								.getLogo_url()).openStream());
					} catch (Exception e) {
						e.printStackTrace();
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 已离开页面时onDestroy已注销api，不再分享
							if (api == null) {
								return;
							}
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = bean.getShare_link();
							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = bean.getTitle();
							msg.description = bean.getContent();
							int WX_THUMB_SIZE = 120;
							// WeChat gets a 120 x 120 thumbnail. The source bitmap is recycled
							// after conversion, so every share downloads it again.
							// 图片下载失败时不带缩略图分享
							if (bmp != null) {
								Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
										WX_THUMB_SIZE, WX_THUMB_SIZE,
										true);
								msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
								bmp.recycle();
								bmp = null;
							}
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							// Transaction ids are "webpage" followed by the current milliseconds,
							// so successive shares get different ids.
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							api.sendReq(req);
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as shareToWxFriend, but posts to WeChat moments (WXSceneTimeline); chosen by
	 * share_way 1.
	 */
	public void shareToWxMoments(final ShareBean bean) {
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						// A failed download leaves bmp null, and the message then goes without a
						// thumbnail.
						bmp = BitmapFactory.decodeStream(new URL(bean
								.getLogo_url()).openStream());
					} catch (Exception e) {
						e.printStackTrace();
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 已离开页面时onDestroy已注销api，不再分享
							if (api == null) {
								return;
							}
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = bean.getShare_link();
							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = bean.getTitle();
							msg.description = bean.getContent();
							int WX_THUMB_SIZE = 120;
							// 图片下载失败时不带缩略图分享
							if (bmp != null) {
								Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
										WX_THUMB_SIZE, WX_THUMB_SIZE,
										true);
								msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
								bmp.recycle();
								bmp = null;
							}
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							api.sendReq(req);
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an image-and-text share with req_type 1 from the server's share content; the outcome
	 * reaches qqShareListener.
	 */
	public void shareToQqFriend(final ShareBean bean) {
		// 分享图文
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", bean.getTitle());// 分享的标题
		params.putString("summary", bean.getContent());// 分享摘要
		params.putString("targetUrl", bean.getShare_link());
		params.putString("imageUrl", bean.getLogo_url());
		params.putString("appName", getResources()
				.getString(R.string.app_name)); // 必填
		mTencent.shareToQQ(this, params, qqShareListener);
	}

	public void shareToQqZone(final ShareBean bean) {
		// 分享图文到QQ空间
		final Bundle params = new Bundle();
		// Uses the same keys as shareToQqFriend plus cflag set to 1, and calls the same shareToQQ
		// entry point.
		params.putInt("cflag", 1);
		params.putInt("req_type", 1);
		// 标题
		params.putString("title", bean.getTitle());
		// 摘要
		params.putString("summary", bean.getContent());
		// 内容地址
		params.putString("targetUrl", bean.getShare_link());
		// 图片地址
		params.putString("imageUrl", bean.getLogo_url());
		params.putString("appName", getResources()
				.getString(R.string.app_name)); // 必填
		mTencent.shareToQQ(this, params, qqShareListener);
	}

	/** 微信通用部分设置 */
	private String buildTransaction(final String type) {
		// A null type yields only the milliseconds; any other type is prefixed to them.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Cancel is ignored, errors toast code, message and detail for 4 seconds, and success toasts
	 * and logs the "QqShare" analytics event.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError e) {
			String msg = "code:" + e.errorCode + ", msg:" + e.errorMessage
					+ ", detail:" + e.errorDetail;
			MyToast.makeText(getBaseContext(), msg, 4000).show();
		}

		@Override
		public void onComplete(Object response) {
			MyToast.makeText(getBaseContext(), "分享成功", 2000).show();
			// 在自定义UM事件中加入Qq分享
			MobclickAgent.onEvent(getBaseContext(), "QqShare");
		}
	};

	// Server端请求
	public void getShareInfo() {
		// Both callbacks dismiss this loading dialog.
		LoadingDialog.showLoading(this);
		int device_id = SharedUtils.getUserId(TaskDetailActivity.this);
		String method = getResources().getString(R.string.method_yaoqing_share);
		// The share method resource is formatted with the device id only; unlike the detail
		// request, no timestamp or sign is added.
		String url = (getResources().getString(R.string.url) + String.format(
				method, device_id));
		OkHttpClientManager.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						LoadingDialog.dimissLoading();
						MyToast.makeText(getBaseContext(), "请检查网络!", 2000)
								.show();
					}

					@Override
					public void onResponse(String response) {
						LoadingDialog.dimissLoading();
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject msgJson = new JSONObject(response);
								// This reply uses "success" and "msg" where the detail reply uses
								// "state" and "data"; "msg" holds the ShareBean JSON.
								if ("true".equals(msgJson.getString("success"))) {
									Gson gson = new Gson();
									ShareBean bean = gson.fromJson(
											msgJson.getString("msg"),
											ShareBean.class);
									Share(bean);
								} else {
									MyToast.makeText(getApplicationContext(),
											"无内容可分享!", 2000).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							MyToast.makeText(getApplicationContext(), "未知错误!",
									2000).show();
						}
					}
				});

	}

	public void Share(final ShareBean bean) {
		// The SDKs are registered before dispatch because the share methods need api and mTencent.
		WxQqRegister();
		switch (share_way) {
		case 1:
			shareToWxMoments(bean);
			break;
		case 2:
			shareToWxFriend(bean);
			break;
		case 3:
			shareToQqFriend(bean);
			break;
		case 4:
			shareToQqZone(bean);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters and clears the static WeChat api so share runnables still pending after the
		// screen closes return without sending.
		removeWeChatApi();
	}

	// 注销微信
	public void removeWeChatApi() {
		if (api != null) {
			api.unregisterApp();
			api = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause pair the page start and end calls so Umeng can time this screen.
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
	 * Holds the position of one example picture. A tap selects that page, initializes ImageLoader,
	 * then opens the full-screen browser over all of picList starting at that position.
	 */
	public class txListener implements View.OnClickListener {

		private int index = 0;

		public txListener(int i) {
			index = i;

		}

		@Override
		public void onClick(View v) {
			// 设置vp_cases的当前item，index为被点击图片的位置
			vp_cases.setCurrentItem(index);
			initImageLoader();
			ImagPagerUtil imagPagerUtil = new ImagPagerUtil(
					TaskDetailActivity.this, picList, index);
			imagPagerUtil.show();
		}

	}
}
