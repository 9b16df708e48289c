package com.beltalin.p2p.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.beltalin.p2p.R;

/**
 * 开关按钮：背景bg_on/bg_off，滑块slip_btn。
 * <p>
 * A tap toggles the switch; a drag moves the knob and the switch takes the side where the finger
 * is released. Each change made by the user is reported to the OnChangedListener; setNowChoose
 * changes the state without telling the listener.
 */
public class SlipButton extends View {

	private boolean nowChoose;//当前是否为开
	private boolean onSlip;//手指是否按在开关上
	private float downX, nowX;//按下时与当前的横坐标
	private Bitmap bgOn, bgOff, slipBtn;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private OnChangedListener changedListener;
	private int touchSlop;

	public SlipButton(Context context) {
		super(context);
		init(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		bgOn = loadBitmap(R.drawable.bg_on, 56, 30);
		bgOff = loadBitmap(R.drawable.bg_off, 56, 30);
		slipBtn = loadBitmap(R.drawable.slip_btn, 30, 30);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	/**
	 * Decodes a bitmap resource. A drawable that is no bitmap (e.g. an XML shape) is drawn into a
	 * bitmap of its intrinsic size, or of the given size in dp when it has none.
	 */
	private Bitmap loadBitmap(int resId, int defWidthDp, int defHeightDp) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		if (bitmap != null) {
			return bitmap;
		}
		Drawable drawable = getResources().getDrawable(resId);
		float density = getResources().getDisplayMetrics().density;
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) (defWidthDp * density + 0.5f);
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) (defHeightDp * density + 0.5f);
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = Math.max(bgOn.getWidth(), slipBtn.getWidth()) + getPaddingLeft() + getPaddingRight();
		int height = Math.max(bgOn.getHeight(), slipBtn.getHeight()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int bgWidth = bgOn.getWidth();
		float maxX = bgWidth - slipBtn.getWidth();
		float btnX;
		boolean showOn;
		if (onSlip) {
			// The knob follows the finger; the background shows the side it would switch to.
			btnX = nowX - getPaddingLeft() - slipBtn.getWidth() / 2f;
			showOn = nowX - getPaddingLeft() >= bgWidth / 2f;
		} else {
			btnX = nowChoose ? maxX : 0;
			showOn = nowChoose;
		}
		if (btnX < 0) {
			btnX = 0;
		} else if (btnX > maxX) {
			btnX = maxX;
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		canvas.drawBitmap(showOn ? bgOn : bgOff, 0, 0, paint);
		canvas.drawBitmap(slipBtn, btnX, (bgOn.getHeight() - slipBtn.getHeight()) / 2f, paint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			onSlip = true;
			downX = x;
			nowX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			nowX = x;
			break;
		case MotionEvent.ACTION_UP:
			onSlip = false;
			nowX = x;
			if (Math.abs(x - downX) < touchSlop) {
				// A tap: performClick toggles.
				performClick();
			} else {
				changeState(x - getPaddingLeft() >= bgOn.getWidth() / 2f);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			onSlip = false;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	public boolean performClick() {
		changeState(!nowChoose);
		return super.performClick();
	}

	/**
	 * 用户操作改变状态，通知监听
	 */
	private void changeState(boolean choose) {
		if (choose != nowChoose) {
			nowChoose = choose;
			if (changedListener != null) {
				changedListener.OnChanged(nowChoose);
			}
		}
		invalidate();
	}

	/**
	 * 设置开关状态，不通知监听
	 */
	public void setNowChoose(boolean choose) {
		nowChoose = choose;
		invalidate();
	}

	/**
	 * 当前是否为开
	 */
	public boolean isNowChoose() {
		return nowChoose;
	}

	/**
	 * 设置状态改变监听，只在用户点击或拖动改变状态时回调
	 */
	public void setOnChangeListener(OnChangedListener listener) {
		changedListener = listener;
	}
}
