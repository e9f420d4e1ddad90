// Stand-in for the map view of the Baidu map SDK (com.baidu.mapapi.map.MapView, layout id bmapView),
// which no package registry serves. Its members are only those MapActivity calls, defined for this
// project (not the SDK's own API): a plain View that draws a centre point and the markers it is
// given at their offsets from the centre (scaled so all fit) and reports a tap on a marker by its
// index.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	/** 点击了第 index 个标记（按 addMarker 的顺序） */
	public interface OnMarkerClickListener {
		void onMarkerClick(int index);
	}

	private double centerLat, centerLng;
	private final List<double[]> markers = new ArrayList<double[]>();
	private final List<String> titles = new ArrayList<String>();
	private OnMarkerClickListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setCenter(double lat, double lng) {
		centerLat = lat;
		centerLng = lng;
		invalidate();
	}

	public void addMarker(double lat, double lng, String title) {
		markers.add(new double[] { lat, lng });
		titles.add(title == null ? "" : title);
		invalidate();
	}

	public void clearMarkers() {
		markers.clear();
		titles.clear();
		invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		listener = l;
	}

	/** 标记相对中心的像素位置：东为 x 正，北为 y 负；按最远的标记缩放，使全部落在视图内 */
	private float[] positionOf(int index) {
		double maxOffset = 1e-9;
		for (double[] m : markers) {
			maxOffset = Math.max(maxOffset, Math.max(Math.abs(dx(m)), Math.abs(dy(m))));
		}
		float half = Math.min(getWidth(), getHeight()) / 2f - 32 * density;
		double scale = half / maxOffset;
		double[] m = markers.get(index);
		return new float[] { (float) (getWidth() / 2f + dx(m) * scale), (float) (getHeight() / 2f - dy(m) * scale) };
	}

	private double dx(double[] m) {
		return (m[1] - centerLng) * Math.cos(Math.toRadians(centerLat));
	}

	private double dy(double[] m) {
		return m[0] - centerLat;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xF2, 0xE6));
		paint.setColor(Color.rgb(0x33, 0x77, 0xDD));
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 8 * density, paint);
		paint.setTextSize(13 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < markers.size(); i++) {
			float[] p = positionOf(i);
			paint.setColor(Color.rgb(0xDD, 0x33, 0x33));
			canvas.drawCircle(p[0], p[1], 10 * density, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(titles.get(i), p[0], p[1] + 26 * density, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			for (int i = markers.size() - 1; i >= 0; i--) {
				float[] p = positionOf(i);
				if (Math.hypot(event.getX() - p[0], event.getY() - p[1]) <= 20 * density) {
					listener.onMarkerClick(i);
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
