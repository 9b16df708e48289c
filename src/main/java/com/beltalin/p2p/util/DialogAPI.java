/*
 * Manages one shared loading dialog held in the static customDialog. showProgressDialog builds and
 * shows a new dialog and stores it there; hideDialog dismisses whichever dialog was stored last.
 */
package com.beltalin.p2p.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;

public abstract class DialogAPI {
	
	/**
	 * Only the latest dialog is tracked, so hideDialog reaches only the most recent
	 * showProgressDialog result.
	 */
	public static Dialog customDialog ;  
	
	public static void hideDialog(){
		if(customDialog != null){
			customDialog.dismiss();
		}
	}
	
	/**
	 * 显示加载进度Dialog，按返回键时取消TAG对应的网络请求
	 */
	public static Dialog showProgressDialog(Activity activity ,final String TAG, String dialogMess){
		if (customDialog != null) {
			customDialog = null;
		}
		
		customDialog = new Dialog(activity,R.style.CustomDialogStyle );
		
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View loadingDialog = View.inflate(activity, R.layout.progress_loading_bar, null);
		// A null or empty message keeps the default text from the layout.
		if(dialogMess != null && dialogMess.length() > 0){
			TextView loadText = (TextView)loadingDialog.findViewById(R.id.load_text);
			loadText.setText(dialogMess);
		}
		customDialog.setContentView(loadingDialog);
		customDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back cancels pending requests under TAG when TAG is non-empty. Returning false
				// lets the dialog's normal back handling run as well.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					//取消网络请求
					if(TAG != null && TAG.length() > 0){
						P2PApplication.getInstance().cancelPendingRequests(TAG);
					}
				}
				
				return false;
			}
			
		});
		customDialog.show();
		return customDialog;
	}
	
}
