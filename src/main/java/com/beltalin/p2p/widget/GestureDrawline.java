package com.beltalin.p2p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.beltalin.p2p.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的连线层，盖在GestureContentView的九个点上。
 * <p>
 * It takes the touches: a point is selected when the finger comes within its hit radius, each
 * point at most once, and the code is the sequence of the selected points' numbers (1..9, row by
 * row). On release the code is handed on: in set mode to onGestureCodeInput; in verify mode to
 * onGestureCodeInput and then checkedSuccess (code equals the password) or checkedFail (the
 * points and lines turn red). The drawing stays until clearDrawlineState or the next touch.
 */
public class GestureDrawline extends View {

	static final int COLOR_NORMAL = 0xFFB8B8B8;//普通状态
	static final int COLOR_SELECTED = 0xFF3DA5F4;//选中状态
	static final int COLOR_WRONG = 0xFFC70C1E;//错误状态

	private final List<GesturePoint> points;//九个点，与GestureContentView共用
	private final List<GesturePoint> selectedPoints = new ArrayList<GesturePoint>();//按顺序选中的点
	private final boolean isVerify;//是否为校验模式
	private final String passWord;//校验模式下的正确密码
	private final GestureCallBack callBack;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean isDrawing;//手指是否正在绘制
	private float fingerX, fingerY;//手指当前位置

	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			resetPoints();
		}
	};

	GestureDrawline(Context context, List<GesturePoint> points, boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		this.points = points;
		this.isVerify = isVerify;
		this.passWord = passWord == null ? "" : passWord;
		this.callBack = callBack;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (selectedPoints.isEmpty()) {
			return;
		}
		boolean wrong = selectedPoints.get(0).state == Constants.POINT_STATE_WRONG;
		linePaint.setColor(wrong ? COLOR_WRONG : COLOR_SELECTED);
		GesturePoint last = selectedPoints.get(0);
		for (int i = 1; i < selectedPoints.size(); i++) {
			GesturePoint point = selectedPoints.get(i);
			canvas.drawLine(last.centerX, last.centerY, point.centerX, point.centerY, linePaint);
			last = point;
		}
		// 从最后一个点到手指的线
		if (isDrawing) {
			canvas.drawLine(last.centerX, last.centerY, fingerX, fingerY, linePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture drops what is still shown of the last one.
			removeCallbacks(clearRunnable);
			resetPoints();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			isDrawing = true;
			trackFinger(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_MOVE:
			if (isDrawing) {
				// Moves come in batches: the samples in between may cross a point too.
				for (int i = 0; i < event.getHistorySize(); i++) {
					trackFinger(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				trackFinger(event.getX(), event.getY());
			}
			break;

		case MotionEvent.ACTION_UP:
			if (isDrawing) {
				trackFinger(event.getX(), event.getY());
				isDrawing = false;
				finishGesture();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			if (isDrawing) {
				isDrawing = false;
				resetPoints();
			}
			break;
		}
		return true;
	}

	/**
	 * 记录手指位置，经过未选中的点则选中它
	 */
	private void trackFinger(float x, float y) {
		fingerX = x;
		fingerY = y;
		for (GesturePoint point : points) {
			if (point.state == Constants.POINT_STATE_NORMAL && point.contains(x, y)) {
				point.state = Constants.POINT_STATE_SELECTED;
				selectedPoints.add(point);
				break;
			}
		}
		invalidateAll();
	}

	/**
	 * 手指抬起：交出密码，校验模式下校验
	 */
	private void finishGesture() {
		invalidateAll();
		if (selectedPoints.isEmpty() || callBack == null) {
			return;
		}
		StringBuilder code = new StringBuilder();
		for (GesturePoint point : selectedPoints) {
			code.append(point.num);
		}
		String inputCode = code.toString();
		if (!isVerify) {
			callBack.onGestureCodeInput(inputCode);
		} else if (inputCode.equals(passWord)) {
			callBack.onGestureCodeInput(inputCode);
			callBack.checkedSuccess();
		} else {
			for (GesturePoint point : selectedPoints) {
				point.state = Constants.POINT_STATE_WRONG;
			}
			invalidateAll();
			callBack.onGestureCodeInput(inputCode);
			callBack.checkedFail();
		}
	}

	/**
	 * 清除连线与选中状态
	 * @param delayMillis 延迟毫秒数，0为立即清除
	 */
	void clearDrawlineState(long delayMillis) {
		removeCallbacks(clearRunnable);
		if (delayMillis > 0) {
			postDelayed(clearRunnable, delayMillis);
		} else {
			resetPoints();
		}
	}

	private void resetPoints() {
		for (GesturePoint point : points) {
			point.state = Constants.POINT_STATE_NORMAL;
		}
		selectedPoints.clear();
		invalidateAll();
	}

	/**
	 * The points are drawn by the parent (GestureContentView), the lines here.
	 */
	private void invalidateAll() {
		invalidate();
		if (getParent() instanceof View) {
			((View) getParent()).invalidate();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(clearRunnable);
		super.onDetachedFromWindow();
	}

	/**
	 * 九宫格中的一个点
	 */
	static final class GesturePoint {
		final int num;//编号 1..9
		float centerX, centerY;//圆心
		float radius;//绘制半径
		float hitRadius;//触摸选中半径
		int state = Constants.POINT_STATE_NORMAL;

		GesturePoint(int num) {
			this.num = num;
		}

		boolean contains(float x, float y) {
			float dx = x - centerX;
			float dy = y - centerY;
			return dx * dx + dy * dy <= hitRadius * hitRadius;
		}
	}

	/**
	 * 手势输入回调
	 */
	public interface GestureCallBack {
		/**
		 * 手指抬起，输入了手势密码
		 */
		void onGestureCodeInput(String inputCode);

		/**
		 * 校验模式下密码正确
		 */
		void checkedSuccess();

		/**
		 * 校验模式下密码错误
		 */
		void checkedFail();
	}
}
