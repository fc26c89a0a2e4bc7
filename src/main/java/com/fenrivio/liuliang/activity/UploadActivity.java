/*
 * Shows the details of the app held by CustomApplication and lets the user attach images and a
 * remark, then uploads them as one multipart request. Selected image paths arrive through
 * onActivityResult and are kept in list, which the grid adapter displays. Pressing the start
 * button compresses each path in order and passes the new paths to uploadFile. That method builds
 * a signed URL and posts the files with form fields. On a success reply the activity returns
 * result code 1 and closes; on any failure it shows a toast and stays open.
 */
package com.fenrivio.liuliang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.UploadAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.AppInfo;
import com.fenrivio.liuliang.bean.TaskInfo;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.GlideRoundTransform;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.imageChosen.CompressImage;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.fenrivio.liuliang.network.OkHttpClientManager.Param;
import com.fenrivio.liuliang.network.OkHttpClientManager.ResultCallback;
import com.fenrivio.liuliang.view.MyGridView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends BaseActivity {
	private ImageView img_app_icon;
	private TextView tv_app_name,tv_app_size,tv_task_details;
	private EditText edt_remarks;
	private MyGridView mGirdView;
	private UploadAdapter mAdapter;
	private CustomApplication app;
	private AppInfo appInfo;
	/**
	 * Set from the app's max picture count in initView and passed to the adapter; because it is
	 * static, other classes reading it see the value from the most recent initView.
	 */
	public static int upload_maxSize;
	
	/**
	 * Image paths chosen by the user; onActivityResult replaces the whole reference, so the
	 * adapter must be given the new list through setData.
	 */
	private List<String> list=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		initTitleBar(R.string.title_activity_upload, 0);
		// Must run before initView, which uses these view fields without null checks.
		findViewById();
		initView();
		
	}

	/**
	 * Used in both onResume and onPause so that each page start reported to MobclickAgent is
	 * matched by a page end.
	 */
	private String mPageName = "UploadActivity";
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


	public void findViewById(){
		img_app_icon=(ImageView)findViewById(R.id.upload_app_icon);
		tv_app_name=(TextView)findViewById(R.id.upload_app_name);
		tv_app_size=(TextView)findViewById(R.id.upload_app_size);
		tv_task_details=(TextView)findViewById(R.id.upload_task_details);
		edt_remarks=(EditText)findViewById(R.id.upload_task_remarks);
		mGirdView=(MyGridView)findViewById(R.id.upload_gridView);
	}
	
	public void initView(){
		app= CustomApplication.getInstance();
		// The app detail must already be stored in the application before this screen opens, since
		// it is used without a null check.
		appInfo=app.getApp_detail();
		upload_maxSize=appInfo.getMax_pic_num();
		
		String app_size="未知";
		if(!TextUtils.isEmpty(appInfo.getApp_size())){
			app_size=appInfo.getApp_size();
		}
		tv_app_size.setText(app_size);
		tv_app_name.setText(appInfo.getApp_name());
		edt_remarks.setHintTextColor(Color.parseColor("#adadad"));
		List<TaskInfo> details_list=appInfo.getTask();
		StringBuffer sb=new StringBuffer();
		// Each title gets its own trailing newline, so tasks "A" and "B" show as "A\nB\n".
		for (int i = 0; i < details_list.size(); i++) {
			sb.append(details_list.get(i).getTitle()+"\n");
		}
		tv_task_details.setText(sb);
		
		Glide.with(this).load(appInfo.getIcon()).placeholder(R.drawable.icon_default).dontAnimate().transform(new GlideRoundTransform(this, 20)).into(img_app_icon);
		
		
		mAdapter=new UploadAdapter(getBaseContext(), list, this, upload_maxSize);
		mGirdView.setAdapter(mAdapter);
		mGirdView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		
		findViewById(R.id.upload_start).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no images selected the button does nothing and shows no message.
				if(list.size()==0){
					return;
				}
				// compress each selected image before uploading
				List<String> upload_list=new ArrayList<String>();
				// upload_list keeps the order of list, so the upfile_N numbering follows the
				// selection order.
				for (int i = 0, len = list.size(); i < len; i++) {
					String path=CompressImage.saveBitmap(getBaseContext(), list.get(i));
					upload_list.add(path);
				}
				uploadFile(upload_list);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 is handled, regardless of requestCode; data is assumed non-null in
		// that case.
		switch (resultCode) {
		case 1:
			list=data.getStringArrayListExtra("arraylist");
			mAdapter.setData(list);
			mAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	public void uploadFile(List<String> upload_list){
		LoadingDialog.showLoading(this);
		// A non-positive id leaves device_id empty in the URL, but the form field below still
		// sends the raw number, such as "0".
		int device_id=SharedUtils.getUserId(this);
		String timeStamp=MD5.timeStamp();
		String method=getResources().getString(R.string.method_post_upload_file);
		// The URL is the base URL, then the method string, then the query string. The sign is
		// computed from the same device_id and timestamp that are placed in the query.
		String url=getResources().getString(R.string.url)+method+
				"platform=android&secretName=YOUR_SECRET_NAME"+
				"&device_id="+(device_id>0?device_id:"")+
				"&timeStamp="+timeStamp+"&sign="+MD5.sign(device_id,timeStamp);
		Param[] params=new Param[]{
			new Param("upType","userUpfile"),
			new Param("device_id", String.valueOf(SharedUtils.getUserId(this))),
			new Param("app_id", String.valueOf(appInfo.getApp_id())),
			new Param("remark", edt_remarks.getText().toString())
		};
		// Keys are 1-based, so three files are sent as upfile_1, upfile_2 and upfile_3.
		String[] fileKeys=new String[upload_list.size()];
		File[] files=new File[upload_list.size()];
		for (int i = 0; i < upload_list.size(); i++) {
			fileKeys[i]="upfile_"+(i+1);
			files[i]=new File(upload_list.get(i));
		}
		OkHttpClientManager.getUploadDelegate().postAsyn(url,fileKeys, files, params, new ResultCallback<String>() {
			
			@Override
			public void onError(Request request, Exception e) {
				// The loading dialog is dismissed on every path before any feedback is shown.
				LoadingDialog.dimissLoading();
				MyToast.makeText(getApplicationContext(), "请检查网络!", 2000).show();
			}

			@Override
			public void onResponse(String response) {
				LoadingDialog.dimissLoading();
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject msgJson = new JSONObject(response);
						// getString turns a JSON boolean true into "true", so both a string and a
						// boolean value pass. A missing key throws JSONException, which the catch
						// block below handles.
						if ("true".equals(msgJson.getString("success"))) {
							Intent mIntent = new Intent();
							// The caller receives result code 1, and this activity closes only
							// when the upload succeeds.
							setResult(1, mIntent);
							finish();
						} else {
							MyToast.makeText(getApplicationContext(), msgJson.getString("msg"), 2000).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.makeText(getApplicationContext(), "未知错误!", 2000).show();
					}
				} else {
					MyToast.makeText(getApplicationContext(), "未知错误!", 2000).show();
				}
			}
		}, null);
	}
}
