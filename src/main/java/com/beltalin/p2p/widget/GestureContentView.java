/*
 * Lays out and draws the nine points of a gesture-password grid and hosts the GestureDrawline that
 * handles touches. Both views share one list of nine GesturePoint objects. This view sets their
 * centres and radii and draws rings coloured by their state, while the child changes that state
 * and draws the lines between the points. setParentView must be called to give the view its square
 * side, and it places the points at once. onSizeChanged places them again when the real size
 * differs.
 */
package com.beltalin.p2p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.beltalin.p2p.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格：一个正方形，画出3×3个点（编号1..9，逐行从左到右），上面盖一层GestureDrawline
 * 负责触摸与连线。
 * <p>
 * Created in code and put into its container with setParentView, which sizes it as a square as
 * wide as the container.
 */
public class GestureContentView extends ViewGroup {

	/**
	 * Both radii are fractions of one cell: with a 300 px cell the ring has radius 84 and the hit
	 * circle 120, and since 0.4 is under half a cell, neighbouring hit circles never overlap.
	 */
	private static final float POINT_RADIUS = 0.28f;//绘制半径，相对每格边长
	private static final float HIT_RADIUS = 0.4f;//触摸选中半径，相对每格边长

	private final List<GestureDrawline.GesturePoint> points = new ArrayList<GestureDrawline.GesturePoint>(9);
	private final GestureDrawline gestureDrawline;
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int side;//正方形边长

	/**
	 * @param isVerify 是否为校验模式
	 * @param passWord 校验模式下的正确密码
	 * @param callBack 手势输入回调
	 */
	public GestureContentView(Context context, boolean isVerify, String passWord, GestureDrawline.GestureCallBack callBack) {
		super(context);
		// ViewGroup skips onDraw by default; without this call the points would never be drawn.
		setWillNotDraw(false);
		for (int i = 1; i <= 9; i++) {
			points.add(new GestureDrawline.GesturePoint(i));
		}
		pointPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		gestureDrawline = new GestureDrawline(context, points, isVerify, passWord, callBack);
		addView(gestureDrawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 将九宫格加入父布局，宽高均为父布局的宽度
	 */
	public void setParentView(ViewGroup parent) {
		int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		// This is the fallback when the parent has not been measured yet: for example, a 1080 px
		// screen under a single parent with 20 px padding on each side gives 1040.
		if (parent.getWidth() <= 0) {
			// Not measured yet: the screen width less the paddings and margins of the parent and
			// of each view above it.
			width = getResources().getDisplayMetrics().widthPixels;
			ViewParent p = parent;
			// The walk stops at the first parent that is not a View.
			while (p instanceof View) {
				View v = (View) p;
				width -= v.getPaddingLeft() + v.getPaddingRight();
				if (v.getLayoutParams() instanceof MarginLayoutParams) {
					MarginLayoutParams mlp = (MarginLayoutParams) v.getLayoutParams();
					width -= mlp.leftMargin + mlp.rightMargin;
				}
				p = p.getParent();
			}
		}
		if (width < 0) {
			width = 0;
		}
		side = width;
		// The points are placed now so their positions are right before the first layout pass.
		layoutPoints(width, width);
		if (parent instanceof FrameLayout) {
			parent.addView(this, new FrameLayout.LayoutParams(width, width, Gravity.CENTER_HORIZONTAL));
		} else {
			parent.addView(this, new LayoutParams(width, width));
		}
	}

	/**
	 * 清除连线与选中状态
	 * @param delayMillis 延迟毫秒数，如1300L保持绘制的线1.3秒后清除；0为立即清除
	 */
	public void clearDrawlineState(long delayMillis) {
		gestureDrawline.clearDrawlineState(delayMillis);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until setParentView sets side it is 0, so only an EXACTLY spec gives this view a size.
		int width = resolveSize(side, widthMeasureSpec);
		int height = resolveSize(side, heightMeasureSpec);
		setMeasuredDimension(width, height);
		gestureDrawline.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		gestureDrawline.layout(0, 0, r - l, b - t);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutPoints(w, h);
	}

	/**
	 * 计算九个点的位置：最大的居中正方形分成3×3格，点在每格中心
	 */
	private void layoutPoints(int width, int height) {
		int size = Math.min(width, height);
		float cell = size / 3f;
		// The grid is centred along the longer side: for 900×1000 the size is 900, the cell 300
		// and the top 50, so point 5 (index 4) lands at (450, 500).
		float left = (width - size) / 2f;
		float top = (height - size) / 2f;
		for (int i = 0; i < points.size(); i++) {
			GestureDrawline.GesturePoint point = points.get(i);
			point.centerX = left + (i % 3 + 0.5f) * cell;
			point.centerY = top + (i / 3 + 0.5f) * cell;
			point.radius = cell * POINT_RADIUS;
			point.hitRadius = cell * HIT_RADIUS;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (GestureDrawline.GesturePoint point : points) {
			int color;
			if (point.state == Constants.POINT_STATE_WRONG) {
				color = GestureDrawline.COLOR_WRONG;
			} else if (point.state == Constants.POINT_STATE_SELECTED) {
				color = GestureDrawline.COLOR_SELECTED;
			} else {
				color = GestureDrawline.COLOR_NORMAL;
			}
			pointPaint.setColor(color);
			// 外圈
			pointPaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(point.centerX, point.centerY, point.radius, pointPaint);
			// 选中或错误时画实心圆点
			if (point.state != Constants.POINT_STATE_NORMAL) {
				pointPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(point.centerX, point.centerY, point.radius / 3f, pointPaint);
			}
		}
	}
}
