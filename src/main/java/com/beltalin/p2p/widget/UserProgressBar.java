/*
 * A compound view that inflates a layout holding a progress bar and a text label, then places the
 * label so its centre sits over a point on the bar. Label placement runs in posted runnables
 * because measured widths are only known after a layout pass. The bar width is cached in a field
 * the first time it is available. setProgress picks the drawable: exactly 100 shows a fixed
 * full-state label at the bar's end, and any other value shows a two-decimal percentage over the
 * fill point.
 */
package com.beltalin.p2p.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltalin.p2p.R;

import java.text.DecimalFormat;

public class UserProgressBar extends RelativeLayout {

	Context mContext;
	private ProgressBar progressBar;
	private TextView textView;

	/**
	 * Measured bar width; zero until the posted read runs, so both placement runnables re-read it
	 * while it is not positive.
	 */
	private int progBarW;

	public UserProgressBar(Context context) {
		super(context);
		init(context);
	}

	public UserProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		initLayoutInflater();
	}

	private void initLayoutInflater() {
		final LayoutInflater layoutInflater = (LayoutInflater) getContext()
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.progressbar, this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Posted so the width is read after layout, when getMeasuredWidth is no longer zero.
		progressBar.post(new Runnable() {

			@Override
			public void run() {
				progBarW = progressBar.getMeasuredWidth();				
			}
		});
		textView = (TextView) findViewById(R.id.textView);
	}

	// 设进度条进度,如果是100%,显示"已满标"
	public void setProgress(double progress) {
		// Only an exact 100 counts as full; 99.995 takes the else branch and the cast truncates it
		// to 99.
		if (progress == 100) {
			progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_a));
			progressBar.setProgress((int) progress);
			setMyText("已满标");
		} else {
			progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_b));
			progressBar.setProgress((int) progress);
			setMyText(progress);
		}
	}
	
	public void setText(String text) {
		// Forces the full-state drawable and 100% fill whatever the real progress is.
		progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_a));
		progressBar.setProgress(100);
		setMyText(text);
	}

	// 与setProgress配合使用.
	public void setMyText(String text) {
		textView.setText(text);
		textView.post(new Runnable() {

			@Override
			public void run() {
				if (progBarW <= 0) {
					progBarW = progressBar.getMeasuredWidth();
				}
				int tvW = textView.getMeasuredWidth();
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				        LayoutParams.WRAP_CONTENT);
				// Centres the label on the bar's right end: bar left plus full width minus half
				// the label width.
				params.setMargins(
				        progressBar.getLeft() + progBarW -
				                tvW / 2,
				        0, 0, 0);
				textView.setLayoutParams(params);
			}

		});
	}

	// 显示百分比文字,并将其居中于进度位置
	public void setMyText(double progress) {
		// Always two decimals, so 7.5 shows as "7.50%".
		DecimalFormat df = new DecimalFormat("#0.00");
		textView.setText(df.format(progress) + "%");
		textView.post(new Runnable() {

			@Override
			public void run() {
				if (progBarW <= 0) {
					progBarW = progressBar.getMeasuredWidth();
				}
				int tvW = textView.getMeasuredWidth();
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				        LayoutParams.WRAP_CONTENT);
				// Example: bar left 10, width 200, progress 25, label 40 wide gives 10 + 50 - 20 =
				// 40.
				params.setMargins(
				        (int) (progressBar.getLeft() + progBarW * progress / 100 -
				                tvW / 2),
				        0, 0, 0);
				textView.setLayoutParams(params);
			}

		});
	}
}
