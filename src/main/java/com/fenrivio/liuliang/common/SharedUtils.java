/*
 * Keeps app-wide values in one private SharedPreferences file named by FILE_NAME, with a static
 * getter and putter for each key, all taking a Context. Getters fall back to fixed defaults when a
 * key is absent: empty string for strings, 0 for ints and the float, false for most booleans and
 * true for the invitation flag. Putters open an editor and call commit, which writes to disk
 * before returning, so the next get in the process sees the new value. activityIsGuided and
 * setIsGuided keep a pipe-separated list of class names on top of getGuideClassName and
 * putGuideClassName. The class holds no state of its own; every call fetches the preferences again
 * through the given Context.
 */
package com.fenrivio.liuliang.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * ShareReferences工具类
 */
public class SharedUtils {

	/**
	 * Public, so other code can open the same store; changing this name points every method at a
	 * new, empty file, so every getter returns its default.
	 */
	public static final String FILE_NAME = "liuliang";
	/**
	 * The key strings below are the names values are stored under. Renaming one leaves values
	 * saved under the old name unread. Each key must be read with the same type it was written
	 * with, since SharedPreferences throws ClassCastException on a type mismatch.
	 */
	private static final String WELCOME_FLAG = "welcome";
	private static final String MOBILE = "mobile";
	private static final String USER_ID = "userId";
	private static final String BALANCE = "balance";

	private static final String FACE_IMG = "faceImg";
	/**
	 * Separate from WECHAT_OPEN_ID ("wx_open_id"), so getOpenId and getWxOpenId read two
	 * independent values.
	 */
	private static final String OPEN_ID = "open_id"; // 微信唯一标识
	private static final String INVITATION_DIALOG = "invitation";
	private static final String ADVERTISE_JSON = "advertise_json";
	private static final String ADVERTISE_TIME = "advertise_time";
	private static final String SPINNER_INFO = "spinner";
	private static final String LOGIN_RESPONES = "login"; // 登录返回信息
	private static final String SOURCE_INVITE = "source_invite"; // 邀请码
	private static final String ALIPAY_ACCOUNT = "alipay_account"; // 支付宝账号
	private static final String FRIEND_NUM = "friend_num";
	private static final String IS_BIND_ALIPAY = "is_bind_alipay";
	// 版本更新信息
	private static final String APP_UPDATE_JSON = "app_update_info";
	// 项目首页动态获取的首页数据
	private static final String HOME_DATA_JSON = "home_json";
	// 启动页面token
	private static final String SPLASH_TOKEN = "splash_token";
	/**
	 * Stored next to SPLASH_TOKEN but under its own key; the two are written by separate calls and
	 * can get out of step.
	 */
	private static final String SPLASH_TOKEN_TARGET = "splash_token_target";

	/**
	 * Holds a "|"-joined list of class names, built by setIsGuided and scanned by
	 * activityIsGuided.
	 */
	private static final String GUIDE_CLASS_NAME = "guide_class_name";

	private static final String NEW_PUSH_TASK = "new_push_task";
	private static final String NEW_PUSH_SYS = "new_push_sys";
	private static final String NEW_USER = "new_user"; // 判断用户是否是新用户
	private static final String HAS_SHOW_NEW_USER = "has_show_new_user";
	private static final String POPUP_NOVICE = "popup_novice"; // 是否已经弹出过新手教程页面
	private static final String SHARE_BROWSER = "share_browser";

	private static final String NOTICE_TASK = "notice_task";
	private static final String NOTICE_SYS = "notice_sys";

	private static final String WECHAT_OPEN_ID = "wx_open_id";
	private static final String QQ_OPEN_ID = "qq_open_id";

	private static final String BOARD_GET_DATE = "board_get_date";

	/**
	 * Returns false until putWelcomeFlag has stored true, including on a fresh install or after
	 * app data is cleared.
	 */
	public static boolean getWelcomeFlag(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(WELCOME_FLAG, false);
	}

	/**
	 * commit blocks the calling thread until the write finishes, and its boolean success result is
	 * ignored here, as in every putter.
	 */
	public static void putWelcomeFlag(Context context, boolean isFrist) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(WELCOME_FLAG, isFrist);
		editor.commit();
	}

	/**
	 * Returns "" when no token was stored, so callers must treat the empty string as "none".
	 */
	public static String getSplashToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(SPLASH_TOKEN, "");
	}

	/**
	 * Same effect as the editor-variable form used elsewhere, written as one chained call.
	 */
	public static void putSplashToken(Context context, String splashToken) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(SPLASH_TOKEN, splashToken).commit();
	}

	public static String getSplashTokenTarget(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(SPLASH_TOKEN_TARGET, "");
	}

	public static void putSplashTokenTarget(Context context, String splashTarget) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(SPLASH_TOKEN_TARGET, splashTarget).commit();
	}

	public static String getMobile(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(MOBILE, "");
	}

	public static void putMobile(Context context, String mobile) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(MOBILE, mobile);
		editor.commit();
	}

	/**
	 * Returns 0 when no id is stored, so a stored 0 and a missing id look the same to callers.
	 */
	public static int getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(USER_ID, 0);
	}

	public static void putUserId(Context context, int userId) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putInt(USER_ID, userId);
		editor.commit();
	}

	/**
	 * Stored as a float, which keeps about seven significant digits; larger amounts come back
	 * rounded.
	 */
	public static float getBalance(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getFloat(BALANCE, 0);
	}

	/**
	 * Overwrites the previous balance; nothing is added to it.
	 */
	public static void putBalance(Context context, float balance) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putFloat(BALANCE, balance);
		editor.commit();
	}

	public static String getFaceImg(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(FACE_IMG, "");
	}

	public static void putFaceImg(Context context, String faceImg) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(FACE_IMG, faceImg);
		editor.commit();
	}

	// 微信标识
	public static String getOpenId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(OPEN_ID, "");
	}

	// 微信标识
	public static void putOpenId(Context context, String open_id) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(OPEN_ID, open_id);
		editor.commit();
	}

	// 当前绑定的微信的标识
	public static String getWxOpenId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(WECHAT_OPEN_ID, "");
	}

	// 当前绑定的微信的标识
	public static void putWxOpenId(Context context, String wx_open_id) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(WECHAT_OPEN_ID, wx_open_id);
		editor.commit();
	}

	// QQ标识
	public static String getQqOpenId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(QQ_OPEN_ID, "");
	}

	// QQ标识
	public static void putQqOpenId(Context context, String qq_open_id) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(QQ_OPEN_ID, qq_open_id);
		editor.commit();
	}

	/**
	 * The only getter whose default is true: it reads true until putInvitationFlag stores false.
	 */
	public static boolean getInvitationFlag(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(INVITATION_DIALOG, true);
	}

	// 首页打开提示提示邀请
	public static void putInvitationFlag(Context context, boolean isFrist) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(INVITATION_DIALOG, isFrist);
		editor.commit();
	}

	// 从网上得到的广告数据
	public static String getAdvertiseJson(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(ADVERTISE_JSON, "");
	}

	public static void putAdvertiseJson(Context context, String advertise_json) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(ADVERTISE_JSON, advertise_json);
		editor.commit();
	}

	// 从网上得到广告数据的时间
	public static String getAdvertiseTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(ADVERTISE_TIME, "");
	}

	public static void putAdvertiseTime(Context context, String advertisetime) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(ADVERTISE_TIME, advertisetime);
		editor.commit();
	}

	// 幸运大转盘数据
	public static String getSpinnerInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(SPINNER_INFO, "");
	}

	public static void putSpinnerInfo(Context context, String spinner_info) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(SPINNER_INFO, spinner_info);
		editor.commit();
	}

	// 登录返回数据
	public static String getLoginRespones(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(LOGIN_RESPONES, "");
	}

	public static void putLoginRespones(Context context, String login_info) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(LOGIN_RESPONES, login_info);
		editor.commit();
	}

	// 邀请码
	public static int getSourceInvite(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(SOURCE_INVITE, 0);
	}

	public static void putSourceInvite(Context context, int source_invite) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putInt(SOURCE_INVITE, source_invite);
		editor.commit();
	}

	// 支付宝账号
	public static String getAlipayAccount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(ALIPAY_ACCOUNT, "");
	}

	public static void putAlipayAccount(Context context, String alipay_account) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(ALIPAY_ACCOUNT, alipay_account);
		editor.commit();
	}

	public static int getFriendNum(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(FRIEND_NUM, 0);
	}

	public static void putFriendNum(Context context, int friend_num) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putInt(FRIEND_NUM, friend_num);
		editor.commit();
	}

	// 是否绑定了支付宝
	public static int getIsBindAlipay(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(IS_BIND_ALIPAY, 0);
	}

	public static void putIsBindAlipay(Context context, int is_bind_alipay) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putInt(IS_BIND_ALIPAY, is_bind_alipay);
		editor.commit();
	}

	// 获得版本更新数据
	public static String getAppUpdateJson(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(APP_UPDATE_JSON, "");
	}

	// 保存版本更新数据
	public static void putAppUpdateJson(Context context, String app_update_json) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(APP_UPDATE_JSON, app_update_json);
		editor.commit();
	}

	// 获取项目首页动态获取的数据
	public static String getHomeDataJson(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(HOME_DATA_JSON, "");
	}

	// 保存项目首页动态获取的数据
	public static void putHomeDataJson(Context context, String home_data_json) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(HOME_DATA_JSON, home_data_json);
		editor.commit();
	}

	/**
	 * Looks className up, ignoring case, in the stored "|" list. Null context, null name or ""
	 * return false before any read. Example: after setIsGuided(ctx, "MainActivity") the stored
	 * value is "|MainActivity". Calling activityIsGuided(ctx, "mainactivity") splits it into ""
	 * and "MainActivity", the second matches, and the method returns true.
	 */
	public static boolean activityIsGuided(Context context, String className) {
		if (context == null || className == null
				|| "".equalsIgnoreCase(className)) {
			return false;
		}
		String guidedClassNames = getGuideClassName(context);
		// The bar is escaped because split takes a regex and a bare "|" is an empty alternation
		// that splits between every character. Split on the initial "" gives one empty element,
		// which cannot match because empty names are rejected above.
		String[] cNames = guidedClassNames.split("\\|");
		// Linear scan; the first case-insensitive match ends the loop.
		for (String name : cNames) {
			if (className.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends className to the stored list; null context, null name or "" leave the store
	 * untouched.
	 */
	public static void setIsGuided(Context context, String className) {
		if (context == null || className == null
				|| "".equalsIgnoreCase(className)) {
			return;
		}
		// Reads the current list so the new name is added to it rather than replacing it.
		String guidedClassNames = getGuideClassName(context);
		StringBuilder sb = new StringBuilder(guidedClassNames);
		// The bar always goes in front of the name, so the value starts with "|" (e.g. "" becomes
		// "|A", then "|A|B"). The name is not checked first: adding "A" twice stores "|A|A", which
		// still matches. A name that itself contains "|" would be split into pieces on lookup.
		sb.append("|").append(className);
		String result = sb.toString();
		// Writes the whole rebuilt string in one commit, replacing the previous list.
		putGuideClassName(context, result);
	}

	/**
	 * Returns "" before the first setIsGuided call, which activityIsGuided handles as an empty
	 * list.
	 */
	public static String getGuideClassName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(GUIDE_CLASS_NAME, "");
	}

	/**
	 * Replaces the entire list; passing "" makes every later activityIsGuided call return false.
	 */
	public static void putGuideClassName(Context context, String guide_class_name) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(GUIDE_CLASS_NAME, guide_class_name);
		editor.commit();
	}

	// 接收新任务
	public static boolean getNewPushTask(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Defaults to false until a putter stores true.
		return sp.getBoolean(NEW_PUSH_TASK, false);
	}

	public static void putNewPushTask(Context context, boolean new_push) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(NEW_PUSH_TASK, new_push);
		editor.commit();
	}

	// 判断是不是新用户
	public static boolean getNewUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns false when nothing is stored, so an install that never wrote the flag reads as
		// not new.
		return sp.getBoolean(NEW_USER, false);
	}

	public static void putNewUser(Context context, boolean new_user) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(NEW_USER, new_user);
		editor.commit();
	}

	// 判断是否已经获得过静默幸运大转盘
	public static boolean getHasShowNewUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Independent of NEW_USER; each flag must be set by its own putter.
		return sp.getBoolean(HAS_SHOW_NEW_USER, false);
	}

	public static void putHasShowNewUser(Context context, boolean has_show_new) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(HAS_SHOW_NEW_USER, has_show_new);
		editor.commit();
	}

	// 记录当前是否弹出过新手教程页面
	public static String getPopupNovice(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(POPUP_NOVICE, "");
	}

	public static void putPopupNovice(Context context, String popup_novice) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(POPUP_NOVICE, popup_novice);
		editor.commit();
	}

	// 记录是否是从浏览器分享出去的
	public static boolean getShareBrowser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// false until putShareBrowser stores true; the value stays until overwritten.
		return sp.getBoolean(SHARE_BROWSER, false);
	}

	public static void putShareBrowser(Context context, boolean share_browser) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(SHARE_BROWSER, share_browser);
		editor.commit();
	}

	// 监控是否有新的系统通知，用于个人中心小红点显示新消息
	public static boolean getNewPushSys(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Kept apart from NEW_PUSH_TASK, so task and system notices are flagged separately.
		return sp.getBoolean(NEW_PUSH_SYS, false);
	}

	public static void putNewPushSys(Context context, boolean new_push) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(NEW_PUSH_SYS, new_push);
		editor.commit();
	}

	// 最新任务通知数据，用于个人中心新消息通知
	public static String getNoticeTask(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns "" when no task notice data has been saved.
		return sp.getString(NOTICE_TASK, "");
	}

	public static void putNoticeTask(Context context, String notice_task) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(NOTICE_TASK, notice_task);
		editor.commit();
	}

	// 最新系统通知数据，用于个人中心新消息通知
	public static String getNoticeSys(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns "" when no system notice data has been saved; stored separately from
		// NOTICE_TASK.
		return sp.getString(NOTICE_SYS, "");
	}

	public static void putNoticeSys(Context context, String notice_sys) {
		Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(NOTICE_SYS, notice_sys);
		editor.commit();
	}

}
