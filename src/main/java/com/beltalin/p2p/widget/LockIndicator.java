/*
 * Draws a small 3×3 preview of a gesture password: each digit 1..9 that appears in the path is
 * drawn as a filled dot in the selected colour, and the rest as grey rings. The order of the
 * digits does not matter.
 */
package com.beltalin.p2p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码的小预览：3×3个小圆点，密码中出现的点（1..9）画成选中状态。
 */
public class LockIndicator extends View {

	private static final int DOT_SIZE_DP = 10;//默认圆点直径
	private static final int DOT_GAP_DP = 6;//默认圆点间距

	private String path = "";//当前显示的手势密码
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockIndicator(Context context) {
		super(context);
		init();
	}

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	/**
	 * 设置要显示的手势密码，""为清除
	 */
	public void setPath(String path) {
		// A null path is stored as an empty string, so onDraw can call indexOf without a check.
		this.path = path == null ? "" : path;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The size wraps three dots and two gaps: at density 2 it is (30 + 12) × 2 = 84 px, plus
		// padding.
		int size = (int) ((3 * DOT_SIZE_DP + 2 * DOT_GAP_DP) * density + 0.5f);
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height);
		float cell = size / 3f;
		// A dot takes DOT_SIZE of each DOT_SIZE + DOT_GAP of its cell.
		float radius = cell * DOT_SIZE_DP / (DOT_SIZE_DP + DOT_GAP_DP) / 2f - paint.getStrokeWidth() / 2f;
		float left = getPaddingLeft() + (width - size) / 2f;
		float top = getPaddingTop() + (height - size) / 2f;
		for (int i = 0; i < 9; i++) {
			boolean selected = path.indexOf((char) ('1' + i)) >= 0;
			paint.setColor(selected ? GestureDrawline.COLOR_SELECTED : GestureDrawline.COLOR_NORMAL);
			paint.setStyle(selected ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
			canvas.drawCircle(left + (i % 3 + 0.5f) * cell, top + (i / 3 + 0.5f) * cell, radius, paint);
		}
	}
}
