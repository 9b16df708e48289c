/*
 * Lets the user pick a deposit city and returns the province and city names to the caller under
 * extra_province and extra_city. Two asset files feed the screen. top_city.txt fills a fixed set
 * of shortcut text views. city.txt fills a left column of provinces and keeps, at the same index
 * in cityArrayList, each province's city array. Tapping a province highlights it and rebuilds the
 * right column through initScrollView, and tapping a city finishes with that pair. currView and
 * currLine hold the selected province row and its divider so the next tap can restore them.
 */
package com.beltalin.p2p.userinfo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBankDepositActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout provinceLayout;
	private LinearLayout cityLayout;
	private View currView;
	private View currLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_deposit);

		TextView barTitle = (TextView) findViewById(R.id.bar_title);
		barTitle.setText(getString(R.string.bank_deposit_select));
		View head_view = findViewById(R.id.head_view);
		head_view.setBackgroundColor(getResources().getColor(R.color.black_color));
		findViewById(R.id.back_btn).setOnClickListener(this);
		// 读取预加载的列表
		getResources();
		String topcityStr = readCityJson("top_city.txt");
		try {
			JSONArray jstopcityarr = new JSONArray(topcityStr);
			for (int i = 0; i < jstopcityarr.length(); i++) {
				// Finds the i-th shortcut by adding i to the first id, so the layout needs one
				// view per array entry on consecutive ids, e.g. i = 2 uses provincetext1 + 2.
				final TextView cityView = (TextView) findViewById(R.id.provincetext1 + i);
				// Here "Cities" is a single string, while in city.txt it is an array.
				final String citystr = jstopcityarr.getJSONObject(i).getString("Cities");
				final String provincestr = jstopcityarr.getJSONObject(i).getString("ProvinceName");
				cityView.setText(citystr);
				cityView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent data = new Intent();
						data.putExtra("extra_province", provincestr);
						data.putExtra("extra_city", citystr);
						setResult(RESULT_OK, data);
						finish();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		provinceLayout = (LinearLayout) findViewById(R.id.provinceLayout);
		cityLayout = (LinearLayout) findViewById(R.id.cityLayout);
		String cityStr = readCityJson("city.txt");
		try {
			JSONArray jsarr = new JSONArray(cityStr);
			// provinceList and cityArrayList are parallel: entry i of each belongs to the same
			// province.
			provinceList = new String[jsarr.length()];
			for (int i = 0; i < jsarr.length(); i++) {
				JSONObject js = jsarr.getJSONObject(i);
				provinceList[i] = js.getString("ProvinceName");
				JSONArray jscity = js.getJSONArray("Cities");
				String[] citys = new String[jscity.length()];
				for (int j = 0; j < jscity.length(); j++) {
					citys[j] = jscity.getString(j);
				}
				cityArrayList.add(citys);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < provinceList.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.bank_deposit_item_province, null);
			TextView tv = (TextView) view.findViewById(R.id.name);
			tv.setText(provinceList[i]);
			view.setClickable(true);
			// The tag carries the province index, which initScrollView uses to pick cities and the
			// city click uses to look up the province name.
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Restores the previous row's background and divider before initScrollView
					// replaces currView with the tapped row.
					currView.setBackground(null);
					currLine.setVisibility(View.VISIBLE);
					v.setBackgroundColor(Color.parseColor("#ffffff"));
					v.findViewById(R.id.line).setVisibility(View.GONE);
					initScrollView(v);
					
				}
			});
			// Preselects the first province so currView and currLine are set before any tap
			// handler reads them.
			if (i == 0) {
				view.setBackgroundColor(Color.parseColor("#ffffff"));
				view.findViewById(R.id.line).setVisibility(View.GONE);
				initScrollView(view);
			}

			provinceLayout.addView(view);

		}

	}

	String[] provinceList;
	ArrayList<String[]> cityArrayList = new ArrayList<String[]>();

	/**
	 * Records v as the selected row, then replaces the city column with one row per city of that
	 * province, e.g. tag 3 shows cityArrayList.get(3).
	 */
	private void initScrollView(View v) {
		currView = v;
		currLine = v.findViewById(R.id.line);
		int index = (Integer) v.getTag();
		if (cityLayout != null) {
			cityLayout.removeAllViews();
			String[] citys = cityArrayList.get(index);
			for (int i = 0; i < citys.length; i++) {
				View view = getLayoutInflater().inflate(R.layout.bank_deposit_item_province, null);
				TextView tv = (TextView) view.findViewById(R.id.name);
				tv.setText(citys[i]);
				view.setClickable(true);
				// The tag holds the city name returned on tap.
				view.setTag(citys[i]);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent data = new Intent();
						// Reads the province at tap time from currView, which always matches the
						// city column because that column is rebuilt whenever currView changes.
						data.putExtra("extra_province", provinceList[(Integer) currView.getTag()]);
						data.putExtra("extra_city", (String) v.getTag());
						setResult(RESULT_OK, data);
						finish();
					}
				});
				cityLayout.addView(view);
			}
		}
	}

	/**
	 * Reads the whole asset in 1024-byte chunks and decodes it as UTF-8; any exception makes it
	 * return null, and errors while closing the streams are ignored.
	 */
	private String readCityJson(String name) {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		String json = null;
		try {
			is = getAssets().open(name);
			baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int readLen = -1;
			while ((readLen = is.read(buf)) != -1) {
				baos.write(buf, 0, readLen);
			}
			json = new String(baos.toByteArray(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return json;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
