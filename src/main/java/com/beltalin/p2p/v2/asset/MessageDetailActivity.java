/*
 * Shows one message passed in the starting Intent under the key "message". onCreate reads the
 * extra, and only when it is present does showMessageDetail wire the back button and fill the
 * title, content and time views. Without the extra, the layout keeps its default contents.
 */
package com.beltalin.p2p.v2.asset;

import android.os.Bundle;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import entity.Message;

/**
 * 消息详情
 */
public class MessageDetailActivity extends BaseActivity{

	private Message message;//当前要显示的消息实体

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v2_message_detail);

		//得到传递的参数信息
		Serializable msg = getIntent().getSerializableExtra("message");
		if (null != msg) {
			message = (Message) msg;
			showMessageDetail();
		}
	}

	private void showMessageDetail() {
		//返回按钮
		findViewById(R.id.back_btn).setOnClickListener(new MessageDetailBackListener(this));
		((TextView) findViewById(R.id.bar_title)).setText(getString(R.string.v2_message_detail_bar_title));

		((TextView) findViewById(R.id.msg_title)).setText(message.title);
		((TextView) findViewById(R.id.msg_content)).setText(message.content);
		// The stored time is read as a full "yyyy-MM-dd HH:mm:ss" timestamp and then shown as its
		// "yyyy-MM-dd" part only.
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateTime = null;
		try {
			// On a ParseException dateTime stays null, and that null picks the raw-string branch
			// when the time is shown.
			dateTime = sdformat.parse(message.time);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// A time in another form (e.g. a date alone) is shown as stored.
		((TextView) findViewById(R.id.msg_time)).setText(dateTime == null ? message.time : format.format(dateTime));
	}

	@Override
	public void finish() {
		super.finish();

		// The leaving screen slides out with right_exit, and no animation is set for the screen
		// underneath.
		overridePendingTransition(0, R.anim.right_exit);
	}

}
