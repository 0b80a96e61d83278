/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry serves.
 * Only the members the app calls: a plain map view without tiles, a simple projection around its
 * centre and zoom, overlays that draw and take taps, and children placed at geo points.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map view: no tiles, 256 pixels for the world at zoom 0, doubled at each level, around a
 * centre point. It draws its overlays, places each child at its geo point plus offset, and passes
 * touches to the overlays from the top one down, a tap reaching onTap(GeoPoint, MapView).
 */
public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private float downX, downY;

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			Point point = out == null ? new Point() : out;
			point.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * pixelsPerDegree());
			point.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * pixelsPerDegree());
			return point;
		}

		public GeoPoint fromPixels(int x, int y) {
			return new GeoPoint(
					(int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) / pixelsPerDegree() * 1E6),
					(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / pixelsPerDegree() * 1E6));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	void setCenter(GeoPoint point) {
		center = point;
		requestLayout();
		invalidate();
	}

	int setZoom(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		requestLayout();
		invalidate();
		return zoom;
	}

	private double pixelsPerDegree() {
		return 256.0 * (1 << zoom) / 360.0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			Point point = params.point == null ? new Point() : projection.toPixels(params.point, null);
			int left = point.x + params.x;
			int top = point.y + params.y;
			if (params.alignment == LayoutParams.BOTTOM_CENTER) {
				left -= child.getMeasuredWidth() / 2;
				top -= child.getMeasuredHeight();
			}
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Overlay> layers = new ArrayList<Overlay>(overlays);
		for (int i = layers.size() - 1; i >= 0; i--) {
			if (layers.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()
				&& Math.abs(event.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()
				&& Math.abs(event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.BOTTOM_CENTER);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.BOTTOM_CENTER);
	}

	/** Places a child at a geo point, moved by x and y pixels and aligned to that point. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
