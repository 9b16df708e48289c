/*
 * Darkens everything outside a centered square and outlines the square with a stroke. The square's
 * width is the view width minus horizontalPadding on each side, and it is centered vertically.
 * Both values are recomputed on every draw from the current size and padding.
 */
package com.beltalin.p2p.widget.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ClipImageBorderView extends View
{

	/**
	 * 水平方向与View的边距
	 */
	private int horizontalPadding;
	/**
	 * 垂直方向与View的边距
	 */
	private int verticalMargin;
	/**
	 * 绘制的矩形的宽度
	 */
	private int clipSize;

	/**
	 * 边框的颜色，默认为白色
	 */
	private int borderColor = Color.parseColor("#FFFFFF");
	/**
	 * 边框的宽度 单位dp
	 */
	private int borderWidth = 1;

	/**
	 * Shared between the fill pass and the stroke pass, whose color, style and width are reset
	 * before each.
	 */
	private Paint paint;

	public ClipImageBorderView(Context context)
	{
		this(context, null);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);

		// Converts the 1dp default to pixels once; at density 3 the stroke is 3px.
		borderWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources()
						.getDisplayMetrics());

		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		//计算距离
		clipSize = getWidth() - 2 * horizontalPadding;
		verticalMargin = (getHeight() - clipSize) / 2;

		paint.setColor(Color.parseColor("#aa000000"));
		paint.setStyle(Paint.Style.FILL);
		// 左边的阴影
		canvas.drawRect(0, 0, horizontalPadding, getHeight(), paint);
		// 右边阴影
		canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(),
				getHeight(), paint);

		// 上边阴影
        canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding, verticalMargin, paint);

        // 下边阴影
        canvas.drawRect(horizontalPadding, getHeight() - verticalMargin, getWidth()
                - horizontalPadding, getHeight(), paint);

		paint.setColor(borderColor);
		paint.setStrokeWidth(borderWidth);
		paint.setStyle(Paint.Style.STROKE);

        //矩形，白色边框
        canvas.drawRect(horizontalPadding, verticalMargin, getWidth() - horizontalPadding, getHeight() - verticalMargin,
                paint);

	}

    /**
     * 设置水平方向的padding
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }
}
