/*
 * Builds the app's home tab. A signed GET request fetches the home data, which fills a banner
 * carousel, two grids, a forward list, three event images and the user id and balance labels.
 * Every tap is sent to LoginActivity while the stored user id is 0, and otherwise goes through
 * PageJump or a further request. After each home response, popups are chained: the guide images,
 * an update dialog, an invitation dialog, a once-a-day advertisement and a new-user reward. Data
 * flows onCreateView, lazyLoad, init, getHomeInfo and then notifyDataSetChanged, whose
 * mHasLoadedOnce flag decides whether adapters are built or only notified.
 */
package com.fenrivio.liuliang.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.activity.BindingActivity;
import com.fenrivio.liuliang.activity.CouponActivity;
import com.fenrivio.liuliang.activity.DailyFlowActivity;
import com.fenrivio.liuliang.activity.ExchangeActivity;
import com.fenrivio.liuliang.activity.FlowRechargeActivity;
import com.fenrivio.liuliang.activity.ForwardDetailActivity;
import com.fenrivio.liuliang.activity.ForwardTaskActivity;
import com.fenrivio.liuliang.activity.HighPriceActivity;
import com.fenrivio.liuliang.activity.LeaderboardActivity;
import com.fenrivio.liuliang.activity.LoginActivity;
import com.fenrivio.liuliang.activity.MainActivity;
import com.fenrivio.liuliang.activity.RedPacketActivity;
import com.fenrivio.liuliang.activity.ShareActivity;
import com.fenrivio.liuliang.activity.TaskDetailActivity;
import com.fenrivio.liuliang.activity.TurnTableActivity;
import com.fenrivio.liuliang.activity.WebViewActivity;
import com.fenrivio.liuliang.adapter.HomeForwardAdapter;
import com.fenrivio.liuliang.adapter.HomeModuleAdapter;
import com.fenrivio.liuliang.adapter.HomeTaskAppAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.AppInfo;
import com.fenrivio.liuliang.bean.HomeBean;
import com.fenrivio.liuliang.bean.HomeInfoPopupAdBean;
import com.fenrivio.liuliang.bean.UpdateBean;
import com.fenrivio.liuliang.bean.VersionBean;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.DateUtil;
import com.fenrivio.liuliang.common.GuideImage;
import com.fenrivio.liuliang.common.GuideImage.GuideImageListener;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.common.VersionUtil;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.dialog.NormalCenterDialog;
import com.fenrivio.liuliang.dialog.NormalCenterDialog.AdvertiseClickListener;
import com.fenrivio.liuliang.dialog.NormalCenterDialog.InvitationCodeListener;
import com.fenrivio.liuliang.dialog.NormalCenterDialog.NewuserClickListener;
import com.fenrivio.liuliang.dialog.UpdateDialog;
import com.fenrivio.liuliang.dialog.UpdateDialog.UpdateClickListener;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.fenrivio.liuliang.view.ExpandListView;
import com.fenrivio.liuliang.view.ImageCycleView;
import com.fenrivio.liuliang.view.ImageCycleView.ImageCycleViewListener;
import com.fenrivio.liuliang.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lazily loaded tab fragment. isVisible is inherited from LazyFragment and, together with
 * isPrepared and mHasLoadedOnce, decides when the first load runs.
 */
public class HomeFragment extends LazyFragment implements OnClickListener {
	private View view;
	private LinearLayout home_xml;
	private PullToRefreshScrollView home_scrollView;
	private ScrollView mScrollView;
	private ImageCycleView mAdView;
	private TextView tv_id,tv_balance,tv_see_more;
	private Button btn_sign_in;
	private ImageView img_event_left,img_event_top,img_event_bottom;
	private MyGridView gd_functional_module,gd_task_app;
	private ExpandListView lv_forward;
	private ArrayList<String> mImageUrl = null;
	private String mPageName = "HomeFragment";
	/**
	 * Holds the most recent parsed home response. The event click handlers read entries 1 and 2 of
	 * its event list, so they act on whatever the last successful parse left here.
	 */
	private HomeBean home_bean = new HomeBean();
	/**
	 * These four lists are the adapters' and banner's backing lists. They are cleared and refilled
	 * in place so the adapters built on first load keep pointing at the same objects.
	 */
	private List<HomeBean> banner_list = new ArrayList<HomeBean>();
	private List<HomeBean> module_list = new ArrayList<HomeBean>();
	private List<HomeBean> taskapp_list = new ArrayList<HomeBean>();
	private List<HomeBean> forward_list = new ArrayList<HomeBean>();
	private HomeModuleAdapter module_adapter;
	private HomeTaskAppAdapter taskapp_adapter;
	private HomeForwardAdapter forward_adapter;
	private HomeInfoPopupAdBean popupAdBean;
	private String source_invite;
	private NormalCenterDialog invitationDialog,advertiseDialog,newuserDialog;
	/**
	 * Becomes true after the first pass through initNewusereDialog, so the new-user popup is
	 * attempted at most once per fragment instance.
	 */
	private boolean newUserDialogShow = false;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private boolean isStartResume;
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home,
				container, false);
		findViewById(view);
		// isPrepared has to be true before lazyLoad runs, or lazyLoad returns early and nothing
		// loads until the next visibility change.
		isPrepared = true;
		lazyLoad();
		return view;
	}
	
	/**
	 * Binds every view field. It has to run before any other method here, because they all use
	 * these fields without null checks.
	 */
	public void findViewById(View view){
		home_xml = (LinearLayout) view.findViewById(R.id.home_xml);
		home_scrollView = (PullToRefreshScrollView) view.findViewById(R.id.home_pull_refresh_scrollview);
		mAdView = (ImageCycleView) view.findViewById(R.id.home_top_banner);
		tv_id = (TextView) view.findViewById(R.id.home_user_id);
		tv_balance = (TextView) view.findViewById(R.id.home_user_balance);
		btn_sign_in = (Button) view.findViewById(R.id.home_sign_in_button);
		img_event_left = (ImageView) view.findViewById(R.id.home_event_left);
		img_event_top = (ImageView) view.findViewById(R.id.home_event_top);
		img_event_bottom = (ImageView) view.findViewById(R.id.home_event_bottom);
		gd_functional_module = (MyGridView) view.findViewById(R.id.home_functional_module);
		gd_task_app = (MyGridView) view.findViewById(R.id.home_task_app);
		lv_forward = (ExpandListView) view.findViewById(R.id.home_forward_list);
		tv_see_more = (TextView) view.findViewById(R.id.home_see_more);
	}
	
	/**
	 * Pull-to-refresh simply reruns getHomeInfo. Both of that request's callbacks call
	 * onRefreshComplete, which stops the spinner whether the request succeeds or fails.
	 */
	public void initScrollView(){
		home_scrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getHomeInfo();
			}
		});
		mScrollView = home_scrollView.getRefreshableView();
	}
	
	/**
	 * Copies the banners into banner_list so that a click position maps back to the same HomeBean.
	 * The image URLs are taken from getIcon in the same order. With three banners, the URLs are
	 * icons 0 to 2 and a tap at position 1 opens banner_list.get(1).
	 */
	public void initBanner(List<HomeBean> list){
		if(banner_list!=null&&banner_list.size()>0){
			banner_list.clear();
		}
		banner_list.addAll(list);
		if(mImageUrl!=null&&mImageUrl.size()>0){
			mImageUrl.clear();
		}
		mImageUrl = new ArrayList<String>();
		for(int i=0; i<list.size(); i++){
			mImageUrl.add(list.get(i).getIcon());
		}
		mAdView.setImageResources(mImageUrl, mAdCycleViewListener);
	}
	
	private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			// The analytics event name uses a 1-based position, so position 0 is logged as
			// "banner1".
			MobclickAgent.onEvent(CustomApplication.getInstance(), "banner"+(position+1));
			if (SharedUtils.getUserId(getActivity()) == 0) {
				getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
				return;
			}else {
				HomeFragment.this.PageJump(banner_list.get(position));
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}
	};
	
	/**
	 * The invitation dialog needs three things: the stored invitation flag, a logged-in user, and
	 * no stored source invite (0). The advertisement check runs on its own whenever the user is
	 * not flagged as new, so both dialogs can be scheduled in one call.
	 */
	public void homeDialogShow(){
		if(SharedUtils.getInvitationFlag(getActivity())){
			Log.e("aa", "弹出邀请码");
			if(SharedUtils.getUserId(getActivity())>0){
				if(SharedUtils.getSourceInvite(getActivity())==0){
					showInvitationDialog();
				}
			}
		}
		if(!SharedUtils.getNewUser(getActivity())){
			showAdvertiseDialog();
		}
	}
	
	/**
	 * Dialog type 0 asks for an invitation code. A non-empty code is kept in source_invite,
	 * because setInvitor's success branch later parses and stores it.
	 */
	public void showInvitationDialog(){
			invitationDialog = new NormalCenterDialog(getActivity(), 0).builder();
			invitationDialog.setInvitationCodeListener(new InvitationCodeListener() {
				@Override
				public void InvitationCode(String code) {
					if(!TextUtils.isEmpty(code)){
						source_invite = code;
						setInvitor(SharedUtils.getOpenId(getActivity()), source_invite);
					}
				}
			});
			// The dialog is shown after 500 ms. Clearing the invitation flag at that moment means
			// it appears once until something sets the flag again.
			new Handler().postDelayed(new Runnable(){  
		        public void run() {  
		        	invitationDialog.show();
		        	SharedUtils.putInvitationFlag(getActivity(), false);
		        }
			}, 500);
	}
	
	/**
	 * Shows the stored advertisement at most once per calendar day. If no show time is stored, or
	 * the stored time is not today, the dialog is built. For example, a time stored yesterday lets
	 * it show and saves today's date, so a second call today skips it.
	 */
	public void showAdvertiseDialog(){
		if(!TextUtils.isEmpty(SharedUtils.getAdvertiseJson(getActivity()))){
			Gson gson = new Gson();
			final HomeBean advertise_bean = gson.fromJson(SharedUtils.getAdvertiseJson(getActivity()), HomeBean.class);
			Log.e("aa", "广告时间:" + SharedUtils.getAdvertiseTime(getActivity()));
			if(!TextUtils.isEmpty(SharedUtils.getAdvertiseTime(getActivity()))){
				if(!DateUtil.isToday(SharedUtils.getAdvertiseTime(getActivity()))){
					initAdvertiseDialog(advertise_bean);
				}
			}else{
				initAdvertiseDialog(advertise_bean);
			}
		}
	}
	
	/**
	 * Dialog type 1 shows the ad cover image. Tapping it while logged out opens login and leaves
	 * the dialog open. Logged-in taps dismiss it and follow the ad through PageJump.
	 */
	public void initAdvertiseDialog(final HomeBean advertise_info){
			advertiseDialog = new NormalCenterDialog(getActivity(), 1).builder();
			advertiseDialog.setAdvertiseImage(advertise_info.getCover());
			advertiseDialog.setAdvertiseClickListener(new AdvertiseClickListener() {
				@Override
				public void Advertise() {
					if (SharedUtils.getUserId(getActivity()) == 0) {
						getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
						return;
					}else {
						advertiseDialog.DialogDismiss();
						// Setting the field to null is what initNewusereDialog checks before
						// closing a visible advertisement, so it must stay null once the dialog is
						// gone.
						advertiseDialog = null;
						PageJump(advertise_info);
					}
				}

				@Override
				public void advertiseCancel() {
					advertiseDialog.DialogDismiss();
					advertiseDialog = null;
				}
			});
			new Handler().postDelayed(new Runnable(){
				public void run() {
					MobclickAgent.onEvent(CustomApplication.getInstance(), "ADVERTISEMENT_DIALOG");
					advertiseDialog.show();
					// The show time is saved when the dialog appears, not when it is clicked, so
					// merely displaying it uses up the day's showing.
					SharedUtils.putAdvertiseTime(getActivity(), DateUtil.getDate());
				}
			}, 500);
	}

	/**
	 * Reads the reward image URL that getHomeInfo stored from the popup_novice field. The dialog
	 * is only shown from onResourceReady, that is, once Glide has delivered the image, and then
	 * 500 ms later after closing any ad dialog still showing. The flag is set even when the URL is
	 * empty, so later calls do nothing.
	 */
	@SuppressWarnings("unchecked")
	public void initNewusereDialog(){
		if (!newUserDialogShow) {
			String popup_novice = SharedUtils.getPopupNovice(getActivity());
			if (!TextUtils.isEmpty(popup_novice)) {
				newuserDialog = new NormalCenterDialog(getActivity(), 6).builder();
				newuserDialog.setNewuserClickListener(new NewuserClickListener() {
					@Override
					public void Reward() {
						newuserDialog.DialogDismiss();
						newuserDialog = null;
						// Both buttons record that the reward popup was seen. getHomeInfo's error
						// path checks this record before offering the popup again.
						SharedUtils.putHasShowNewUser(getActivity(), true);
						// Sends the same broadcast action as the see-more button in onClick.
						getActivity().sendBroadcast(new Intent().setAction("转发列表"));
					}
		
					@Override
					public void Close() {
						newuserDialog.DialogDismiss();
						newuserDialog = null;
						SharedUtils.putHasShowNewUser(getActivity(), true);
					}
				});

				Glide.with(getActivity()).load(popup_novice).centerCrop().error(R.drawable.icon_app).crossFade()
						.into(new GlideDrawableImageViewTarget(newuserDialog.getNewUserReward()) {
			
							@Override
							public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
								super.onResourceReady(drawable, anim);
								new Handler().postDelayed(new Runnable() {
									public void run() {
										if (advertiseDialog != null && advertiseDialog.isShowing()) {
											advertiseDialog.DialogDismiss();
										}
										MobclickAgent.onEvent(CustomApplication.getInstance(), "NEW_USER_REWARD");
										newuserDialog.show();
									}
								}, 500);
							}
						});
            }
			newUserDialogShow = true;
        }
	}
	
	/**
	 * Binds an invitation code to this device. Like the other requests here, the URL is the base
	 * URL plus a formatted method string plus fixed query parameters, and it is signed with
	 * MD5.sign over the device id and timestamp. A device id of 0 is sent as an empty value but
	 * still signed as 0.
	 */
	public void setInvitor(String open_id, String invite_zhuan_id){
		LoadingDialog.showLoading(getActivity());
		int device_id = SharedUtils.getUserId(getActivity());
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(R.string.method_bind_invite_device);
		String url = getResources().getString(R.string.url)
				+ String.format(method, open_id, invite_zhuan_id)
				+ "&platform=android" + "&secretName=YOUR_SECRET_NAME"
				+ "&device_id=" + (device_id > 0 ? device_id : "") + "&timeStamp=" + timeStamp
				+ "&sign=" + MD5.sign(device_id, timeStamp);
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
						// success is compared as a string, so a JSON boolean true or the string
						// "true" both pass through getString.
						if("true".equals(msgJson.getString("success"))){
							// On success the code is saved as an int. A non-zero value then keeps
							// homeDialogShow from offering the invitation dialog again.
							SharedUtils.putSourceInvite(getActivity(), Integer.parseInt(source_invite.trim()));
							MyToast.makeText(getActivity(), msgJson.getString("msg"), 2000).show();
							invitationDialog.DialogDismiss();
							getActivity().sendBroadcast(new Intent().setAction("刷新我的"));
						}else{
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
	
	/**
	 * Runs once through lazyLoad. It wires pull-to-refresh and the click targets, starts the first
	 * home request, and raises the static MainActivity.updateRequest flag.
	 */
	public void init(){
		initScrollView();
		getHomeInfo();
		tv_see_more.setOnClickListener(this);
		btn_sign_in.setOnClickListener(this);
		img_event_left.setOnClickListener(this);
		img_event_top.setOnClickListener(this);
		img_event_bottom.setOnClickListener(this);
		MainActivity.updateRequest=true;
	}

	/**
	 * Called only on the first successful load. Later refreshes go through notifyDataSetChanged on
	 * the existing adapter instead.
	 */
	public void initModuleGrid(){
		module_adapter = new HomeModuleAdapter(getActivity(), module_list);
		gd_functional_module.setAdapter(module_adapter);
		gd_functional_module.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (SharedUtils.getUserId(getActivity()) == 0) {
					getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
					return;
				} else {
					PageJump(module_list.get(position));
				}
			}
		});
	}
	
	/**
	 * The grid position, not an app id, is passed to TaskDetailActivity with request code 2. The
	 * app ids themselves are published to the application in the same order by
	 * notifyDataSetChanged.
	 */
	public void initTaskGrid(){
		taskapp_adapter = new HomeTaskAppAdapter(getActivity(), taskapp_list);
		gd_task_app.setAdapter(taskapp_adapter);
		gd_task_app.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (SharedUtils.getUserId(getActivity()) == 0) {
					getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
				} else {
					getActivity().startActivityForResult(new Intent(getActivity(), TaskDetailActivity.class)
									.putExtra("position", position), 2);
				}
			}
		});
	}
	
	/**
	 * Each row opens ForwardDetailActivity with the row item's id as article_id.
	 */
	public void initForwardList(){
		forward_adapter = new HomeForwardAdapter(getActivity(), forward_list,R.layout.home_forward_list_item2);
		lv_forward.setAdapter(forward_adapter);
		lv_forward.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (SharedUtils.getUserId(getActivity()) == 0) {
					getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
					return;
				} else {
					getActivity().startActivityForResult(
							new Intent(getActivity(), ForwardDetailActivity.class).putExtra("article_id", forward_list.get(position).getId()), 2);
				}
			}
		});
	}
	
	/**
	 * Every button is gated on login first. The left event image fetches turntable data before any
	 * screen opens. The top and bottom images jump to event entries 1 and 2, the same entries
	 * whose icons notifyDataSetChanged loads into them.
	 */
	@Override
	public void onClick(View v) {
		if (SharedUtils.getUserId(getActivity()) == 0) {
			getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
			return;
		} else {
			switch (v.getId()) {
			case R.id.home_see_more:
				getActivity().sendBroadcast(new Intent().setAction("转发列表"));
				break;
			case R.id.home_sign_in_button:
				MobclickAgent.onEvent(CustomApplication.getInstance(), "home_sign_in_button");
				querySignIn("json");
				break;
			case R.id.home_event_left:
				MobclickAgent.onEvent(CustomApplication.getInstance(), "home_event_left");
				getTurnTableGaiLv();
				break;
			case R.id.home_event_top:
				MobclickAgent.onEvent(CustomApplication.getInstance(), "home_event_top");
				PageJump(home_bean.getEvent().get(1));
				break;
			case R.id.home_event_bottom:
				MobclickAgent.onEvent(CustomApplication.getInstance(), "home_event_bottom");
				PageJump(home_bean.getEvent().get(2));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The home request sends the device id, or an empty value when it is 0, and the app version.
	 * The error path still runs the new-user flow from stored flags. The response path parses the
	 * body, handles the guide, applies the data when msg is empty, and then shows either the
	 * update dialog or the home dialogs.
	 */
	public void getHomeInfo() {
		LoadingDialog.showLoading(getActivity());
		int device_id = SharedUtils.getUserId(getActivity());
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(R.string.method_home_info);
		String url = getResources().getString(R.string.url)
				+ String.format(method, device_id > 0 ? String.valueOf(device_id) : "",VersionUtil.getVersion(getActivity()))
				+ "&platform=android" + "&secretName=YOUR_SECRET_NAME"
				+ "&timeStamp=" + timeStamp + "&sign="
				+ MD5.sign(device_id, timeStamp);
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
				LoadingDialog.dimissLoading();
				home_scrollView.onRefreshComplete();
				
				// With no server data, a stored new-user flag opens the reward popup unless it was
				// already seen. Otherwise the server is asked whether this device counts as new.
				if (SharedUtils.getNewUser(getActivity())) {
					if (!SharedUtils.getHasShowNewUser(getActivity())) {
						initNewusereDialog();
					}
				} else {
					getDeviceDtate();
				}
			}

			@Override
			public void onResponse(String response) {
				LoadingDialog.dimissLoading();
				home_scrollView.onRefreshComplete();
				if (!TextUtils.isEmpty(response)) {
					Log.e("aa", "返回内容:"+response);
					Gson gson = new Gson();
					home_bean = gson.fromJson(response, HomeBean.class);
					// The popup URL is stored before any dialog logic, because initNewusereDialog
					// reads it from storage rather than from home_bean.
					SharedUtils.putPopupNovice(getActivity(), home_bean.getPopup_novice());
					// This block runs only while the home guide has not been shown. It registers a
					// finish callback so the reward popup follows the guide, and then queues three
					// guide images under the "HomeFragment" key.
					if (!SharedUtils.activityIsGuided(getActivity(), "HomeFragment")) {
						GuideImage.setGuideImageListener(new GuideImageListener() {
							@Override
							public void finish() {
								initNewusereDialog();
							}
						});
						if (SharedUtils.getUserId(getActivity())>0 && !newUserDialogShow) {
							getDeviceDtate();
				        } else if (SharedUtils.getUserId(getActivity()) == 0 && !newUserDialogShow && SharedUtils.activityIsGuided(getActivity(), "HomeFragment")) {
				        	initNewusereDialog();
						}
						
						List<Integer> list = new ArrayList<Integer>();
						list.add(R.drawable.first_home_guide);
						list.add(R.drawable.second_home_guide);
						list.add(R.drawable.third_home_guide);
						GuideImage.addGuideImage(getActivity(), "HomeFragment", list);
					}
					// An empty msg means a normal data payload. The raw response, version and ad
					// JSON are cached and the views are refilled. A non-empty msg is only shown as
					// a toast, and the views keep their old data.
					if(TextUtils.isEmpty(home_bean.getMsg())){
						SharedUtils.putHomeDataJson(getActivity(), response);
						SharedUtils.putAppUpdateJson(getActivity(), home_bean.getVersion());
						SharedUtils.putAdvertiseJson(getActivity(), home_bean.getPopup_ad());
						notifyDataSetChanged(home_bean);
					}else{
						MyToast.makeText(getActivity(), home_bean.getMsg(), 2000).show();
					}
					// A non-empty version field opens the update dialog in place of the invitation
					// and advertisement dialogs. Those dialogs also wait until the home guide has
					// been shown.
					if(!TextUtils.isEmpty(home_bean.getVersion())){
						System.out.println("----------------" + home_bean.getVersion());
						VersionBean vb = gson.fromJson(home_bean.getVersion(), VersionBean.class);
						showUpdateDialog(vb);
					}else{
						if(SharedUtils.activityIsGuided(getActivity(), "HomeFragment")){
							homeDialogShow();
						}
					}
				} else {
					MyToast.makeText(getActivity(), "未知错误!", 2000).show();
				}
			}
		});
	}
	
	/**
	 * Refreshes every view from one parsed response. The balance must parse as a float. The event
	 * list needs at least three entries, indexes 0 to 2. mHasLoadedOnce is set only at the end, so
	 * a failure partway through leaves the first-load path in place for the next attempt.
	 */
	public void notifyDataSetChanged(HomeBean home_bean){
		// The balance is stored before setValue, because setValue reads it back from storage
		// instead of from the bean.
		SharedUtils.putBalance(getActivity(), Float.parseFloat(home_bean.getBalance()));
		setValue();
		initBanner(home_bean.getBanner());
		module_list.clear();
		taskapp_list.clear();
		forward_list.clear();
		module_list.addAll(home_bean.getModule());
		taskapp_list.addAll(home_bean.getTask_app());
		forward_list.addAll(home_bean.getTask_forward());
		// On the first load the adapters are created over the refilled lists. After that the same
		// adapters are only notified, which depends on the lists being refilled in place.
		if (!mHasLoadedOnce) {
			initModuleGrid();
			initTaskGrid();
			initForwardList();
		}else{
			module_adapter.notifyDataSetChanged();
			taskapp_adapter.notifyDataSetChanged();
			forward_adapter.notifyDataSetChanged();
		}
		Glide.with(getActivity())
	    .load(home_bean.getEvent().get(0).getIcon())
	    .dontAnimate()
	    .into(img_event_left);
		Glide.with(getActivity())
	    .load(home_bean.getEvent().get(1).getIcon())
	    .dontAnimate()
	    .into(img_event_top);
		Glide.with(getActivity())
	    .load(home_bean.getEvent().get(2).getIcon())
	    .dontAnimate()
	    .into(img_event_bottom);
		
		// Publishes only the app ids of the task apps to the application, in grid order. For
		// example, two task apps give a two-element AppInfo list whose positions match the grid
		// positions.
		List<AppInfo> appinfo_list = new ArrayList<AppInfo>(taskapp_list.size());
		for(int i=0; i<taskapp_list.size(); i++){
			AppInfo info = new AppInfo();
			info.setApp_id(taskapp_list.get(i).getApp_id());
			appinfo_list.add(info);
		}
		CustomApplication.getInstance().setAppinfo_list(appinfo_list);
		// The home layout is made visible only after it has been filled, so the user never sees
		// empty views.
		home_xml.setVisibility(View.VISIBLE);
		mHasLoadedOnce = true;
	}
	
	/**
	 * Dispatches on the target type string, and types not listed do nothing. The exchange and
	 * recharge types need a stored mobile number, otherwise BindingActivity opens. The two detail
	 * types parse target as an int id. Several branches use request code 2 so the host activity
	 * can react when they return.
	 */
	public void PageJump(HomeBean bean){
		Intent intent = new Intent();
		switch (bean.getTarget_type()) {
		case "exchange_list":
			if (!TextUtils.isEmpty(SharedUtils.getMobile(getActivity()))) {
				getActivity().startActivityForResult(new Intent(getActivity(), ExchangeActivity.class), 2);
			} else {
				startActivity(new Intent(getActivity(), BindingActivity.class));
			}
			break;
		case "recharge_list":
			if (!TextUtils.isEmpty(SharedUtils.getMobile(getActivity()))) {
				startActivity(new Intent(getActivity(), FlowRechargeActivity.class));
			} else {
				startActivity(new Intent(getActivity(), BindingActivity.class));
			}
			break;
		case "web":
			intent.putExtra("title", bean.getTitle());
			intent.putExtra("web_url", bean.getTarget());
			intent.setClass(getActivity(), WebViewActivity.class);
			startActivity(intent);
			break;
		case "coupon_list":
			intent.setClass(getActivity(), CouponActivity.class);
			startActivity(intent);
			break;
		case "laisee_list":
			intent.setClass(getActivity(), RedPacketActivity.class);
			getActivity().startActivityForResult(intent, 2);
			break;
		case "share_friend_list":
			// The share page first loads 8 entries from the rank list request.
			getRankList(8);
			break;
		case "ranking_list":
			getActivity().startActivity(new Intent(getActivity(), LeaderboardActivity.class));
			break;
		case "wechat_add_list":
			MyToast.makeText(getActivity(), "正在开发中...", 2000).show();
			break;
		case "forward_list":
			getActivity().startActivity(new Intent(getActivity(), ForwardTaskActivity.class));
			break;
		case "efficient_list":
			getActivity().startActivity(new Intent(getActivity(), HighPriceActivity.class));
			break;
		case "efficient_detail":
			getActivity().startActivityForResult(new Intent(getActivity(), TaskDetailActivity.class).putExtra("app_id", Integer.parseInt(bean.getTarget())), 2);
			break;
		case "forward_detail":
			getActivity().startActivityForResult(new Intent(getActivity(), ForwardDetailActivity.class).putExtra("article_id", Integer.parseInt(bean.getTarget())), 2);
			break;
		}
	}
	
	/**
	 * Fetches the turntable data before opening its screen. On success, the rules field and the
	 * msg field are passed as the "rules" and "gailv" extras, and any other result shows msg as a
	 * toast.
	 */
	public void getTurnTableGaiLv(){
		LoadingDialog.showLoading(getActivity());
		int device_id = SharedUtils.getUserId(getActivity());
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(R.string.method_zhuanpan_gailv);
		String url = getResources().getString(R.string.url)
				+ String.format(method, device_id > 0 ? String.valueOf(device_id) : "")
				+ "&platform=android" + "&secretName=YOUR_SECRET_NAME"
				+ "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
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
						if(TextUtils.equals(msgJson.getString("success"), "true")){
							Intent intent = new Intent();
							intent.putExtra("rules", msgJson.getString("rules"));
							intent.putExtra("gailv", msgJson.getString("msg"));
							intent.setClass(getActivity(), TurnTableActivity.class);
							getActivity().startActivityForResult(intent, 2);
						}else{
							MyToast.makeText(getActivity(),msgJson.getString("msg"), 2000).show();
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
	
	/**
	 * responseType fills the method's second format slot; onClick passes "json". The
	 * daily_sign_get and sign_data fields are passed to DailyFlowActivity, and if either is
	 * missing a parse-error toast is shown instead.
	 */
	public void querySignIn(String responseType){
		LoadingDialog.showLoading(getActivity());
		int device_id = SharedUtils.getUserId(getActivity());
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(R.string.method_query_sign_in);
		String url = getResources().getString(R.string.url)
				+ String.format(method, device_id > 0 ? String.valueOf(device_id) : "",responseType)
				+ "&platform=android" + "&secretName=YOUR_SECRET_NAME"
				+ "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LoadingDialog.dimissLoading();
				MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
			}
			
			@Override
			public void onResponse(String response) {
				LoadingDialog.dimissLoading();
				if(!TextUtils.isEmpty(response)){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					try {
						JSONObject jsonObject = new JSONObject(response);
						bundle.putString("daily_sign_get", jsonObject.getString("daily_sign_get"));
						bundle.putString("sign_data", jsonObject.getString("sign_data"));
						intent.putExtras(bundle);
						intent.setClass(getActivity(), DailyFlowActivity.class);
						getActivity().startActivityForResult(intent, 2);
					} catch (JSONException e) {
						MyToast.makeText(getActivity(), "解析错误!", 2000).show();
						e.printStackTrace();
					}
				}else{
					MyToast.makeText(getActivity(), "未知错误", 2000).show();	
				}
			}
		});
	}

	/**
	 * take fills the method's second format slot. ShareActivity opens even on an empty response,
	 * in which case it gets no "response" extra.
	 */
	public void getRankList(int take){
		LoadingDialog.showLoading(getActivity());
		int device_id = SharedUtils.getUserId(getActivity());
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(R.string.method_user_ranklist);
		String url = getResources().getString(R.string.url)
				+ String.format(method, device_id > 0 ? String.valueOf(device_id) : "", take)
				+ "&platform=android" + "&secretName=YOUR_SECRET_NAME"
				+ "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LoadingDialog.dimissLoading();
				MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
			}
			
			@Override
			public void onResponse(String response) {
				LoadingDialog.dimissLoading();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if(!TextUtils.isEmpty(response)){
					bundle.putString("response", response);
					intent.putExtras(bundle);
				}else{
					MyToast.makeText(getActivity(), "未知错误!", 2000).show();	
				}
				intent.setClass(getActivity(), ShareActivity.class);
				startActivity(intent);
			}
		});
	}
	
	public void setValue(){
		if (SharedUtils.getUserId(CustomApplication.getInstance().getApplicationContext())!=0) {
			tv_id.setText(String.valueOf(SharedUtils.getUserId(CustomApplication.getInstance().getApplicationContext())));
			tv_balance.setText("\uffe5" + SharedUtils.getBalance(CustomApplication.getInstance().getApplicationContext()));
		}else{
			tv_id.setText("--");
			tv_balance.setText("--");
		}
	}
	
	/**
	 * The update content is a single line holding the version description. Choosing update opens
	 * the URL with ACTION_VIEW and then ends the process. Cancel ends the process only when the
	 * update is forced.
	 */
	public void showUpdateDialog(final VersionBean vb){
		UpdateBean bean = new UpdateBean();
		bean.setTitle("新版本更新");
		
		List<String> list = new ArrayList<String>();
		list.add(vb.getDescription());
		bean.setContent(list);
		final UpdateDialog dialog = new UpdateDialog(getActivity(), bean,vb.is_forcibly()).builder();
		
		if(vb.is_forcibly()){
			dialog.setCancelable(true);
		}else{
			dialog.setCancelable(false);
		}
		
		dialog.setClickListener(new UpdateClickListener() {
			@Override
			public void update() {
				dialog.DialogDismiss();
				if (!TextUtils.isEmpty(vb.getUrl())) {
					Uri uri = Uri.parse(vb.getUrl());  
			        Intent it = new Intent(Intent.ACTION_VIEW, uri);   
			        startActivity(it); 
			        System.exit(0);
				}
			}
			
			@Override
			public void cancel() {
				dialog.DialogDismiss();
				if(vb.is_forcibly()){
					System.exit(0);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Waits one second on a background thread. onPostExecute then calls getHomeInfo back on the
	 * main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			getHomeInfo();
			super.onPostExecute(result);
		}
	}


	/**
	 * Ends page tracking and pauses the banner cycling. onResume restarts both, so the carousel
	 * only cycles while the fragment is resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		mAdView.pushImageCycle();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		mAdView.startImageCycle();
	}

	/**
	 * init runs only when the views are bound, the tab is visible and no load has succeeded. If
	 * the first home request fails, mHasLoadedOnce stays false and the next call here runs init
	 * again. After a success, reloading happens only through pull-to-refresh.
	 */
	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		init();
	}
	
	/**
	 * Asks the server whether this device is new, with no loading dialog and errors ignored. A
	 * true state stores the new-user flag and tries the reward popup, which newUserDialogShow may
	 * already have used up.
	 */
	public void getDeviceDtate() {
		int device_id = SharedUtils.getUserId(getActivity());
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(R.string.method_device_state);
		String url = getResources().getString(R.string.url) + String.format(method, device_id > 0 ? String.valueOf(device_id) : "") + "&platform=android" + "&secretName=YOUR_SECRET_NAME" + "&timeStamp="
				+ timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.optBoolean("state")) {
							SharedUtils.putNewUser(getActivity(), true);
							initNewusereDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
