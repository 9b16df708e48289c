/*
 * Draws one line of text, the content of the Announcement at selectedIndex in a list, over a faint
 * background. The list defaults to a single placeholder announcement with id "-1". startScrolling
 * runs a ScrollTask on a new thread. The handler, scrollRunnable and scrolling fields are
 * package-visible alongside it.
 */
package com.beltalin.p2p.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beltalin.p2p.R;

import java.util.ArrayList;
import java.util.List;

import model.Announcement;
import util.AppUtils;

public class VerticalScrollTextView extends TextView {
	private Paint paint;
	private float textY;
	private List list;
	public int selectedIndex = 0;
	Handler handler = new Handler();
	Runnable scrollRunnable = new ScrollRunnable(this);
	boolean scrolling = true;
	private Context context;

	/**
	 * 代码创建的时候,调用这个构造方法
	 */
	public VerticalScrollTextView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		this.setFocusable(true);
		
		// Builds the placeholder only when no list exists yet, so calling init again keeps the
		// current list but recreates the paint.
		if(list == null) {
			list = new ArrayList();
			Announcement noti = new Announcement();
			noti.setId("-1");
			noti.setContent("暂时没有公告");
			list.add(0, noti);
		}
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(AppUtils.dipToPx(this.context, 12.0F));
		paint.setColor(this.context.getResources().getColor(R.color.v2_silver_color));
		paint.setTypeface(Typeface.SERIF);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0x0efeffff);
		// An index of -1 or past the end of the list draws nothing instead of throwing.
		if(selectedIndex != -1 && selectedIndex < list.size()) {
			canvas.drawText(((Announcement)list.get(selectedIndex)).getContent(), AppUtils.dipToPx(this.context, 8.0F), textY, paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Places the text baseline at 70% of the view height; it stays at 0 until the first size
		// change.
		textY = h * 0.7f;
	}
	
	/**
	 * -1 is returned without changing the current index; any other position is stored unchecked,
	 * and onDraw skips it if it is out of range.
	 */
	public long selectItem(int position) {
		if(position == -1) {
			return -1;
		}
		this.selectedIndex = position;
		return selectedIndex; 
	}
	
	public List getList() {
		return list;
	}
	
	/**
	 * Passing null keeps the current list, since init only replaces a null list.
	 */
	public void setList(List list) {
		if(list == null) {
			init();
		} else {
			this.list = list;
		}
	}
	
	public void startScrolling() {
		new Thread(new ScrollTask(this)).start();
	}

	public int getListSize() {
		if(this.list != null) {
			return this.list.size();
		}
		return 0;
	}
	
	public int getSelectedIndex() {
		return this.selectedIndex;
	}
}
