/*
 * Lists every image in the device's external media store, showing only those whose file still
 * exists, in a grid. A tap returns that image's path to the caller as the result.
 */
package com.beltalin.p2p.upload;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.BitmapCache;
import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.R;
import com.beltalin.p2p.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A grid of the device's pictures, newest first; the picked one goes back as temp_file_path.
 */
public class MediaPickerActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<MediaEntity> mMedias = new ArrayList<MediaEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediapicker);
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title)).setText(getIntent().getStringExtra(Constants.UPLOAD_TITLE));
		// Runs on the main thread before the adapter is attached, so the grid sees the finished
		// list from its first layout.
		loadMedias();
		GridView grid = (GridView) findViewById(R.id.picker_grid_view);
		grid.setAdapter(new MediaAdapter(this));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter reads the same mMedias list, so a grid position is also the index
				// into it.
				Intent data = new Intent();
				data.putExtra(Constants.TEMP_FILE_PAHT, mMedias.get(position).getPath());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void loadMedias() {
		// No selection and no sort order, so every image row comes back. The columns are read
		// below by index, following the order of this projection.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED },
				null, null, null);
		// With no cursor the list stays empty and the grid shows nothing.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Rows whose file is gone from disk are skipped, so a tap never returns a path to a
			// missing file.
			if (path != null && new File(path).exists()) {
				MediaEntity media = new MediaEntity(cursor.getString(1), path, 0);
				// DATE_ADDED is in seconds since the epoch, as MediaStore stores it.
				media.setCreateTime(cursor.getLong(2));
				mMedias.add(media);
			}
		}
		cursor.close();
		// The order comes from MediaEntity's own comparison.
		Collections.sort(mMedias);
	}

	@Override
	public void onClick(View v) {
		// Finishing without setResult leaves the result as RESULT_CANCELED with no data.
		finish();
	}

	private class MediaAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		MediaAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mMedias.size();
		}

		@Override
		public MediaEntity getItem(int position) {
			return mMedias.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_item_image, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.image_thumbnail)).setImageBitmap(BitmapCache.getBitmapFromCache(getItem(position).getPath()));
			return convertView;
		}
	}
}
