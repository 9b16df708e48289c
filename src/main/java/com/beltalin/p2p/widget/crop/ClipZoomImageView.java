package com.beltalin.p2p.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * The picture under ClipImageLayout's frame: it first fills the centred square, then moves with
 * one finger and zooms with two (up to 4 times that first size), always covering the square.
 * clip() returns the square's part of the picture.
 */
public class ClipZoomImageView extends ImageView implements
		ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener
{
	private static final float MAX_ZOOM = 4.0f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	/** The scale at which the picture just covers the square. */
	private float minScale;
	private boolean fitted;
	private float lastX, lastY;
	private int lastPointerCount;

	/**
	 * The space between the square and the view's left and right edges.
	 */
	private int horizontalPadding;

	public ClipZoomImageView(Context context)
	{
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, this);
		setOnTouchListener(this);
	}

	public void setHorizontalPadding(int horizontalPadding)
	{
		this.horizontalPadding = horizontalPadding;
	}

	private int clipSize()
	{
		return getWidth() - 2 * horizontalPadding;
	}

	private int verticalPadding()
	{
		return (getHeight() - clipSize()) / 2;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

	/**
	 * Once laid out, the picture is scaled to cover the square and centred.
	 */
	@Override
	public void onGlobalLayout()
	{
		Drawable d = getDrawable();
		if (fitted || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
			return;
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		minScale = Math.max(clipSize() * 1.0f / dw, clipSize() * 1.0f / dh);
		matrix.setScale(minScale, minScale);
		matrix.postTranslate((getWidth() - dw * minScale) / 2, (getHeight() - dh * minScale) / 2);
		setImageMatrix(matrix);
		fitted = true;
	}

	private float getScale()
	{
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		float factor = detector.getScaleFactor();
		float scale = getScale();
		if (getDrawable() == null)
			return true;
		if (scale * factor < minScale)
			factor = minScale / scale;
		if (scale * factor > minScale * MAX_ZOOM)
			factor = minScale * MAX_ZOOM / scale;
		matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		keepCovering();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
	}

	/**
	 * Drags by the move of the fingers' centre; a change in the number of fingers starts anew.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		scaleDetector.onTouchEvent(event);
		float x = 0, y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++)
		{
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != lastPointerCount)
		{
			lastX = x;
			lastY = y;
			lastPointerCount = count;
		}
		switch (event.getAction())
		{
		case MotionEvent.ACTION_MOVE:
			if (getDrawable() != null)
			{
				matrix.postTranslate(x - lastX, y - lastY);
				keepCovering();
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastPointerCount = 0;
			break;
		}
		return true;
	}

	/**
	 * Moves the picture back where an edge of it has come inside the square.
	 */
	private void keepCovering()
	{
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float left = horizontalPadding, right = getWidth() - horizontalPadding;
		float top = verticalPadding(), bottom = getHeight() - verticalPadding();
		float dx = 0, dy = 0;
		if (rect.left > left)
			dx = left - rect.left;
		else if (rect.right < right)
			dx = right - rect.right;
		if (rect.top > top)
			dy = top - rect.top;
		else if (rect.bottom < bottom)
			dy = bottom - rect.bottom;
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/**
	 * The part of the picture inside the square, as a new bitmap of the square's size.
	 */
	public Bitmap clip()
	{
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return Bitmap.createBitmap(bitmap, horizontalPadding, verticalPadding(), clipSize(), clipSize());
	}
}
