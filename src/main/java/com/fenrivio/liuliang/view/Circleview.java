/*
 * Draws a prize-wheel pointer and spins it on a background thread. A touch on the pointer's area
 * picks a prize slot by probability, charges or credits the balance at once, reports the spin to
 * the server and sets a target angle. The thread then steps the angle every 50 ms until it reaches
 * the target, and posts a message whose handler shows the prize title. If the server call fails or
 * is refused, undoSpin restores the old balance and stops the pointer. isClicked blocks further
 * touch spins until the thread stops or the spin is undone.
 */
package com.fenrivio.liuliang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.DensityUtil;
import com.fenrivio.liuliang.common.GaiLv;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Circleview extends ImageView implements Runnable {

	
	private Bitmap mHourBitmap;
	private CustomApplication app = CustomApplication.getInstance();
	/**
	 * Cost setting read from a string resource. A spin costs a tenth of it, so a value of 10
	 * charges 1.0 of balance.
	 */
	int spend = Integer.parseInt(getContext().getResources().getString(
			R.string.turn_table_spend));

	private boolean isClicked = false;

	private boolean bInitComplete = false;

	private Handler handler;

	// Set on the UI thread and read by the turning thread, so it must be volatile.
	private volatile boolean stopRoter = true;

	// The thread that turns the pointer; it ends once this no longer names it (see
	// onDetachedFromWindow).
	private volatile Thread roter;

	/**
	 * Total pointer rotation in degrees. It keeps growing past 360 across spins, and
	 * getCurrentRoter reduces it modulo 360.
	 */
	float Angel = 0;
	
	Matrix matx = new Matrix();

	/**
	 * Angle at which the current spin ends; 0 means no spin target is set.
	 */
	float maxAngel = 0;
	
	int screnWidth = 0;

	public Circleview(Context context, int width) {
		super(context);
		this.screnWidth = width;

		init();

		roter = new Thread(this);
		roter.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor has already started a thread, so this only starts a new one after
		// onDetachedFromWindow has cleared roter.
		if (roter == null) {
			roter = new Thread(this);
			roter.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		roter = null;
	}

	public void init() {
		mHourBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_lottery_pointer);
		bInitComplete = true;
	}

	public void setRotate_degree(float degree) {
		this.Angel = degree;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		matx.reset();
		// 每次都清屏一下
		canvas.drawColor(Color.TRANSPARENT);
		// 指针图片加载完成后才绘制
		if (bInitComplete) {
			Paint localPaint = new Paint();
			//设置抗锯齿
			localPaint.setAntiAlias(true);
			//开启图像过滤
			localPaint.setFilterBitmap(true);

			// Centers the bitmap horizontally and places its bottom 27 dp below the middle of a
			// 340 dp wheel area. The rotation pivot is in bitmap coordinates, at the horizontal
			// middle and 11 px below three fifths of the bitmap's height.
			matx.setTranslate(screnWidth / 2 - mHourBitmap.getWidth() / 2,
					DensityUtil.dip2px(getContext(), 340) / 2
							- mHourBitmap.getHeight()
							+ DensityUtil.dip2px(getContext(), 27));
			matx.preRotate(Angel, mHourBitmap.getWidth() / 2,
					mHourBitmap.getHeight() * 3 / 5 + 11);
			canvas.drawBitmap(mHourBitmap, matx, localPaint);
		}
	}

	@Override
	public void run() {
		try {
			// The loop runs only while roter names this thread. Setting roter to null or to
			// another thread ends it, which is how onDetachedFromWindow stops it.
			while (roter == Thread.currentThread()) {
				if (!isStopRoter()) {
					if (maxAngel != 0 && Angel >= maxAngel) {
						Log.e("maxAngel", maxAngel + "----------" + Angel);
						Log.e("result", getCurrentRoter() + "");

						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						isClicked = false;
						setStopRoter(true);
						maxAngel = 0;
					} else {
						
						// The pointer moves 32 degrees per step while a full turn or more remains,
						// then 8 degrees per step. For example, a 2000-degree gap takes 52 fast
						// steps to reach 336, then 42 slow steps.
						if(maxAngel - Angel < 360) {
						
							setRotate_degree(Angel = Angel + 8);
						} else {
							setRotate_degree(Angel = Angel + 32);
						}
						postInvalidate();
						Thread.sleep(50);
					}
				} else {
					Thread.sleep(50);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	

	public void setStopPlace(int place) {

		getRoterByPlace(place);
	}
	
	/**
	 * Picks a nonzero offset from -14 to 14, retrying while nextInt returns 0, and sets a target
	 * at least four full turns ahead. The target ends offset minus 2 degrees from the slot center.
	 * Example: Angel is 400 (current 40) and place is 3 (center 75), with offset 5. The target is
	 * 400+1440+360-(40-75)+5-2 = 2238, and 2238 mod 360 is 78.
	 */
	void getRoterByPlace(int place) {
		
		double random = Math.random();
		int symbol;
		if(random > 0.5) {
			symbol = 1;
		} else {
			symbol = -1;
		}
		int offset = 0;
		while(offset == 0) {
			offset = new Random().nextInt(15) * symbol;
		}
		float roter = getRoteCenter(place);
		float currentRoter = getCurrentRoter();
		float difRoter = currentRoter - roter;
		maxAngel = Angel + 1440 + 360 - difRoter + offset - 2;
	}

	/**
	 * Twelve 30-degree slots: place n has its center at 30n-15, so place 1 is 15 and place 12 is
	 * 345. Any other place gives 0.
	 */
	float getRoteCenter(int place) {
		float roter = 0;
		switch (place) {
		case 1:
			roter = 15;
			break;
		case 2:
			roter = 45;
			break;
		case 3:
			roter = 75;
			break;
		case 4:
			roter = 105;
			break;
		case 5:
			roter = 135;
			break;
		case 6:
			roter = 165;
			break;
		case 7:
			roter = 195;
			break;
		case 8:
			roter = 225;
			break;
		case 9:
			roter = 255;
			break;
		case 10:
			roter = 285;
			break;
		case 11:
			roter = 315;
			break;
		case 12:
			roter = 345;
			break;
		}

		return roter;
	}

	public float getCurrentRoter() {
		float roter;
		// Gives Angel modulo 360 for non-negative angles. For example, 800 gives turns 2 and a
		// result of 80.
		int turns = (int) Angel / 360;
		if (turns == 0) {
			roter = Angel;
		} else {
			roter = Angel - turns * 360;
		}
		return roter;
	}

	public boolean isStopRoter() {
		return stopRoter;
	}

	public void setStopRoter(boolean stopRoter) {
		this.stopRoter = stopRoter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		whichCircle(x, y);
		return super.onTouchEvent(event);
	}

	private void whichCircle(final float x, final float y) {
		StringBuilder tip = new StringBuilder();
		tip.append("您点击了X:" + x + "---Y:" + y);
		
		
		
		// Hit test on a square as wide as the pointer bitmap on both axes. It is centered on the
		// middle of the width and the middle of the 340 dp area, and isClicked ignores touches
		// while a spin is running.
		if (x > screnWidth / 2 - mHourBitmap.getWidth() / 2
				&& x < screnWidth / 2 + mHourBitmap.getWidth() / 2
				&& y > DensityUtil.dip2px(getContext(), 340) / 2
						- mHourBitmap.getWidth() / 2
				&& y < DensityUtil.dip2px(getContext(), 340) / 2
						+ mHourBitmap.getWidth() / 2 && !isClicked) {
			isClicked = true;

			int place = GaiLv.PercentageRandom();//根据概率机制生成的转盘停留的位置
			final Map<String, String> map = GaiLv.changeToPrice(place);//中奖的价格和标题

			
			float balance = app.getBalance();
			Log.e("111", balance + "");
			// A nonzero getIsFree skips the cost check and the charge. In the paid branch the
			// balance becomes old minus a tenth of spend plus the prize, e.g. 5.0 - 1.0 + 0.5 =
			// 4.5 with spend 10 and a price of 0.5. turnTable runs before setBalance so that it
			// captures the old value.
			if(app.getIsFree() == 0) {
				//如果不免费，则抽奖扣除余额
				if (balance >= (spend * 0.1)) {
					turnTable(Float.parseFloat(map.get("price")), map.get("title"));
					setStopPlace(place);
					setStopRoter(false);
					balance = (float) (balance - (spend * 0.1) + Float.parseFloat(map.get("price")));
					app.setBalance(balance);
				} else {
					Toast.makeText(getContext(), "余额不足!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				turnTable(Float.parseFloat(map.get("price")), map.get("title"));
				setStopPlace(place);
				setStopRoter(false);
				app.setBalance(Float.parseFloat(map.get("price")) + balance);
			}

			// The handler is created on the UI thread, where touches arrive, so handleMessage and
			// its dialog run there. It captures this spin's map for the title.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						new AlertDialog.Builder(getContext())
						.setMessage(
								map.get("title")).setPositiveButton(
								"确定", null).show();
						break;
					}
					super.handleMessage(msg);
				}
			};
			
		}
	}

	public void turnTable(float price, String title) {
		// The balance before this spin: whichCircle changes it right after this call, and a
		// failed or refused spin puts it back.
		final float balance = app.getBalance();

		String method = getContext().getResources().getString(
				R.string.method_turn_table);
		// The request carries the user id, the prize price and the title, formatted into the
		// method template.
		String url = getContext().getResources().getString(R.string.url)
				+ String.format(method, app.getId(), price, title);
		
		OkHttpClientManager.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						undoSpin(balance, "请检查网络!");
					}

					@Override
					public void onResponse(String response) {
						try {
							// An empty body only shows a message: the charge stands and the
							// pointer keeps turning. A success value other than true undoes the
							// spin, using the server's msg or a default text.
							if (response != null && !"".equals(response)) {
								
								JSONObject msgJson = new JSONObject(response);
								if (!"true".equals(msgJson.getString("success"))) {
									undoSpin(balance, msgJson.optString("msg", "未知错误!"));
								}
							
							} else {
								Toast.makeText(
										getContext(),
										"未知错误!",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// The server did not take the spin: the balance goes back and the pointer stops without a
	// prize.
	private void undoSpin(float balance, String msg) {
		app.setBalance(balance);
		setStopRoter(true);
		isClicked = false;
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
