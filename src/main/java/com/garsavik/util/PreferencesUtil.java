/*
 * Process-wide singleton over the app's default SharedPreferences. saveParam and getParam pick the
 * typed accessor from the value's simple class name. Any other object type is Java-serialized,
 * Base64-encoded and stored as a string, which getObject reverses. A head image is kept as Base64
 * JPEG text under one fixed key. isFirst and isLogin are boolean flags stored through the same two
 * generic methods.
 */
package com.garsavik.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PreferencesUtil {
	
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	/**
	 * Created lazily by getInstance; the check-then-create has no synchronization.
	 */
	public static PreferencesUtil preferencesUtil;
	/**
	 * Holds the last result of getObject, which shares this field across calls.
	 */
	private Object object;

	private PreferencesUtil() {
		super();
		
	}

	private PreferencesUtil(Context context) {
		super();
		//设置全局的私有容器
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}
	
	/**
	 * Only the first call's context is used; the application context is taken from it, so an
	 * Activity is not kept.
	 */
	public static PreferencesUtil getInstance(Context context) {
		if (preferencesUtil == null) {
			preferencesUtil = new PreferencesUtil(context);
		}
		return preferencesUtil;
	}
	
	/**
	 * object must not be null, since getClass() is called on it. The editor field is created,
	 * used, committed and then cleared inside this synchronized method, so concurrent saves don't
	 * share one editor.
	 */
	@SuppressLint("NewApi")
	public synchronized void saveParam(String key, Object object) {
		
		//进入编辑
		if (this.editor == null) {
			this.editor = this.preferences.edit();
		}
		
		//根据不同类型对shareprerences进行操作,其中自定义对象需要序列化才能保存到SendPreferences！！
		String type = object.getClass().getSimpleName();
		// Type is matched by simple class name, so only the five boxed types String, Integer,
		// Boolean, Float and Long get typed storage.
		if ("String".equals(type)) {
			this.editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			this.editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			this.editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			this.editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			this.editor.putLong(key, (Long) object);
		} else {
			// Any other object is serialized. A non-Serializable object throws
			// NotSerializableException, which is caught here; the commit below still runs and the
			// key is left unchanged.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(object);
				// Base64.DEFAULT inserts line breaks; getObject decodes with the same flag.
				String productBase64 = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
				this.editor.putString(key, productBase64);
				Log.d(getClass().getSimpleName(), "save object success");
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(getClass().getSimpleName(), "save object error");
			}
		}
        //提交修改并结束编辑
		this.editor.commit();
		// The editor is cleared so the next save starts a new edit session.
		this.editor = null;
	}
    
	
	/**
	 * defaultObject must not be null and fixes which typed getter is used. For any type other than
	 * the five listed, the result is null, even for keys written by saveParam's serialization
	 * branch.
	 */
	public Object getParam(String key, Object defaultObject) {
		
		String type = defaultObject.getClass().getSimpleName();
		if ("String".equals(type)) {
			return preferences.getString(key, (String) defaultObject);
		} else if ("Integer".equals(type)) {
			return preferences.getInt(key, (Integer) defaultObject);
		} else if ("Boolean".equals(type)) {
			return preferences.getBoolean(key, (Boolean) defaultObject);
		} else if ("Float".equals(type)) {
			return preferences.getFloat(key, (Float) defaultObject);
		} else if ("Long".equals(type)) {
			return preferences.getLong(key, (Long) defaultObject);
		}
		return null;
	}
	
	public boolean isFirst() {
		
		// Defaults to true until setFirst stores a value; isLogin below defaults to false in the
		// same way.
		return (Boolean)getParam("isFirst", true);
	}
	
	public void setFirst(Boolean isFirst) {
		
		saveParam("isFirst", isFirst);
	}
	
	public boolean isLogin() {
		
		return (Boolean)getParam("isLogin", false);
	}
	
	public void setLogin(Boolean isLogin) {
		
		saveParam("isLogin", isLogin);
	}
	
	
	/**
	 * 
	 * @param bitmap 要存入的图片的Bitmap
	 * 
	 *@see 保存图片
	 */
	@SuppressLint("NewApi")
	public void saveHeadImage(Bitmap bitmap) {
		// JPEG at quality 100, Base64-encoded, and committed under "head_image".
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		String imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		preferences.edit().putString("head_image", imageBase64).commit();
		Log.d(getClass().getSimpleName(), "save head image success");
	}
	
	/**
	 * 
	 * @return 返回保存的图片
	 * 
	 *@see 获取图片
	 */
	@SuppressLint("NewApi")
	public Bitmap getHeadImage() {
		
		String imageBase64 = preferences.getString("head_image", null);
		Bitmap bitmap = null;
		// A missing or empty entry returns null. decodeStream can also return null when the bytes
		// are not a decodable image.
		if (!TextUtils.isEmpty(imageBase64)) {
			byte[] base64Bytes = Base64.decode(imageBase64.getBytes(),
					Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			Log.d(getClass().getSimpleName(), "get head image success");
			bitmap = BitmapFactory.decodeStream(bais);
			return bitmap;
		}
		Log.e(getClass().getSimpleName(), "get head image error");
		return null;
	}
	/**
	 * 
	 * @param key key参数
	 * @return object object所对应key的值
	 * 
	 * @see 获取序列化存储到本地配置中的对象
	 * 
	 */
	@SuppressLint("NewApi")
	public Object getObject(String key) {
		
		// A missing key, text that is not valid Base64, or bytes that don't deserialize raise an
		// exception in the lines below; it is caught and null is returned.
		String wordBase64 = preferences.getString(key, "");
		byte[] base64 = Base64.decode(wordBase64.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		try {
			 
			ObjectInputStream bis = new ObjectInputStream(bais);
			object = bis.readObject();
			Log.d(getClass().getSimpleName(), "Get object success");
			return object;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Get object is error");
			object = null;
		}
		return object;
	}

	
}
