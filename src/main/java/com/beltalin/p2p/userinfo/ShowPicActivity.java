/*
 * Full-screen picture viewer. The "path" extra is used only as a key into the bitmap cache, and
 * the image view's own tap callback closes the screen.
 */
package com.beltalin.p2p.userinfo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.volley.toolbox.BitmapCache;
import com.beltalin.p2p.R;
import com.beltalin.p2p.widget.ImageTouchView;
import com.beltalin.p2p.widget.TouchClickListener;

/**
 * Shows the picture at extra "path" full screen, to move and zoom; a tap closes it.
 */
public class ShowPicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pic);
		ImageTouchView pic = (ImageTouchView) findViewById(R.id.pic);
		Bitmap bitmap = BitmapCache.getBitmapFromCache(getIntent().getStringExtra("path"));
		// On a cache miss the view stays empty; the file is not read from disk.
		if (bitmap != null) {
			pic.setImageBitmap(bitmap);
		}
		pic.setONClickListener(new TouchClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}
}
