/*
 * Hosts the library's fragments in a single activity. On a fresh start it reads the "type" extra
 * and pushes one fragment class (j_2 for the URL type, d_2 for 300), and it finishes once the
 * fragment back stack is empty. On Android M and later, when h_2.v() is false, it calls
 * h_2.e(true) and then requests whichever runtime permissions are still missing. When the results
 * arrive, a location grant calls b_2.a().e() and a phone-state grant calls h_2.m().
 */
package com.bugtags.library;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.bugtags.library.activity.a_2;
import com.bugtags.library.base.g_2;
import com.bugtags.library.biz.b_2;
import com.bugtags.library.biz.h_2;
import com.bugtags.library.fragment.d_2;
import com.bugtags.library.fragment.j_2;

import java.util.ArrayList;
import java.util.List;

public class BugtagsActivity extends a_2 {
	
	private static final boolean DEBUG = true;
	
	/**
	 * The request code that onRequestPermissionsResult matches on.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.btg_activity);
		// Fragments are pushed only on a fresh start, not when recreated from saved state; a
		// missing type defaults to the URL type.
		if (savedInstanceState == null && getIntent() != null) {
			int type = getIntent().getIntExtra("type", BugtagsService.START_TYPE_URL);
			if (type == BugtagsService.START_TYPE_URL) {
				pushFragmentToPushStack(j_2.class, getIntent().getExtras(), false, 0);
			}
			else if (type == 300) {
				pushFragmentToPushStack(d_2.class, null, false, 0);
			}
		}
		// Runs on every onCreate, including recreation; the guard inside decides whether any
		// request is made.
		askPermission();
	}

	private void addPermission(List permissionsList, String permission) {
		// checkSelfPermission exists only from API 23, and this helper is called only inside the M
		// version guard.
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
		}
	}

	private void askPermission(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !h_2.v()) {
			// Called before the list is built, so it runs even when no permission turns out to be
			// missing.
			h_2.e(true);
			List permissionsNeeded = new ArrayList();
			
			// The location permissions are requested only when h_2.d() is true.
			if (h_2.d()) {
				addPermission(permissionsNeeded,
						Manifest.permission.ACCESS_COARSE_LOCATION);

				addPermission(permissionsNeeded,
						Manifest.permission.ACCESS_FINE_LOCATION);
			}

			addPermission(permissionsNeeded,
					Manifest.permission.READ_PHONE_STATE);
			addPermission(permissionsNeeded,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			addPermission(permissionsNeeded,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// A request is made only if something is missing; the array keeps the order in which
			// permissions were added.
			if (permissionsNeeded.size() > 0) {
				requestPermissions(
						(String[])permissionsNeeded
								.toArray(new String[permissionsNeeded
										.size()]),
						REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			}
		}
	}
	
	/**
	 * 按照顺序排列：
	 * ACCESS_COARSE_LOCATION
	 * ACCESS_FINE_LOCATION
	 * READ_PHONE_STATE
	 * READ_EXTERNAL_STORAGE
	 * WRITE_EXTERNAL_STORAGE
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
			
			// permissions and grantResults are parallel arrays, so index i pairs a permission with
			// its result.
			for(int i=0; i<permissions.length; i++){
				String permission = permissions[i];
				int result = grantResults[i];
				
				if (h_2.d()) {
					// Coarse and fine location are checked separately, so if both are granted in
					// one result, b_2.a().e() runs twice.
					if ((permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) && result==PackageManager.PERMISSION_GRANTED)
							||(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && result==PackageManager.PERMISSION_GRANTED)) {
						b_2.a().e();
					}
				}
				if (permission.equals(Manifest.permission.READ_PHONE_STATE)
						&& result== PackageManager.PERMISSION_GRANTED) {
					h_2.m();
				}
			}
			
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStackEmpty(g_2 backStack) {
		super.onStackEmpty(backStack);
		finish();
	}
}
