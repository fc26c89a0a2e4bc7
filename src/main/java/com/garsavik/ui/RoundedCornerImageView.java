package com.garsavik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Same mask technique as CircularImageView, scaled by roundedCorner.
 */
public class RoundedCornerImageView extends ImageView {
	private final float density = getContext().getResources()
			.getDisplayMetrics().density;
	private float roundness;
	private final int roundedCorner = 3;

	public RoundedCornerImageView(Context context) {
		super(context);
		init();
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void draw(Canvas canvas) {
		// We need to wrap whatever this view is doing with our own bitmap
		// which we can use to mask the source later
		int width = getWidth();
		int height = getHeight();

		// createBitmap throws on a zero size, for example before layout, so such a view is drawn
		// as it is.
		if (width == 0 || height == 0) {
			super.draw(canvas);
			return;
		}
		Bitmap composedBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Bitmap originalBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		Canvas composedCanvas = new Canvas(composedBitmap);
		Canvas originalCanvas = new Canvas(originalBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);

		// Rasterize the original content to a bitmap
		super.draw(originalCanvas);

		// Write base layer
		/*
		 * This is the key method to all this It lets you draw a rectangle that
		 * is positioned to your liking - and this is the mask through which you
		 * mask the original content of the ImageView
		 */
		composedCanvas.drawARGB(0, 0, 0, 0);
		// Content is clipped to this rect by the SRC_IN pass below.
		composedCanvas.drawRoundRect(new RectF(0, 0, width, height), roundness,
				roundness, paint);

		// Write masking layer
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		composedCanvas.drawBitmap(originalBitmap, 0, 0, paint);

		// Draw everything on the original Canvas
		canvas.drawBitmap(composedBitmap, 0, 0, new Paint());
	}

	public float getRoundness() {
		// Returns roundness times 3, not the value given to the setter.
		return this.roundness / this.density;
	}

	public void setRoundness(float roundness) {
		// For example, 5 × 3 at density 2 gives 30 px.
		this.roundness = (roundness * this.roundedCorner) * this.density;
	}

	private void init() {
		setRoundness(5.0f);
	}
}
