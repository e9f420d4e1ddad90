/*
 * Clips the image drawing to a circle before SmartImageView draws, so URL loading works as in the
 * base class.
 */
package com.bravirex.helpcommunity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.loopj.android.image.SmartImageView;

/**
 * 圆形头像：按控件内切圆裁剪显示的图片，可像SmartImageView一样按url加载
 */
public class Circle extends SmartImageView {
	private Path clipPath = new Path();

	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is the smaller half-side, so a 100×60 view shows a circle of radius 30
		// centred at (50, 30).
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The path is reused, so it is reset first; without the reset each frame would add another
		// circle.
		clipPath.reset();
		clipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
		// save and restore keep the clip limited to this view's own drawing.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
