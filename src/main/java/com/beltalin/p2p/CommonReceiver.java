/*
 * Handles the app's three local control broadcasts for the screen that created it. action_exit
 * finishes that screen through OperListener, and action_relogin broadcasts action_exit to close
 * every listening screen and then opens the login screen. action_update_version shows an update
 * dialog built from the Version extra. The dialog's buttons and back key turn into action_exit
 * broadcasts, so a forced update closes the app through the same path.
 */
package com.beltalin.p2p;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.beltalin.p2p.entity.Version;

public class CommonReceiver extends BroadcastReceiver {
	/**
	 * Kept from the constructor because the dialog and the download view are built on it; the
	 * context given to onReceive is used only to start login.
	 */
	private Context mContext;
	/**
	 * Holds the Version from the last update broadcast; showDialog and its click handlers read
	 * this field, so a later broadcast changes what those handlers see.
	 */
	private Version mVersion;
	private OperListener mListener;
	public CommonReceiver(Context context){
		this.mContext = context;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        // Without a listener, this receiver ignores an exit broadcast.
        if (action.equals("action_exit") && mListener != null) {
        	mListener.finishCurrent();
    	}
        
        if(action.equals("action_relogin")){
        	Intent sendIntent = new Intent();
        	sendIntent.setAction("action_exit");
        	P2PApplication.sendLocalBroadcast(sendIntent);
        	
        	// from_activity names P2PTabHome, so LoginActivity opens the tab screen after login or
        	// back; FLAG_ACTIVITY_NEW_TASK lets the start work even when the receiving context is
        	// not an Activity.
        	Intent i = new Intent(context, LoginActivity.class); 
            i.putExtra("from_activity", P2PTabHome.class.getName());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        
        if(action.equals("action_update_version")){
        	this.mVersion = (Version) intent.getSerializableExtra("extra_version");
        	showDialog();
        }
        
	}
	private void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mVersion==null||mVersion.getContent()==null ? mContext.getString(R.string.version_content) : mVersion.getContent());
		// An updateFlag of 1 marks a forced update: the dialog cannot be cancelled, and Exit or
		// back broadcasts action_exit. With any other flag, Exit only closes the dialog.
		if(mVersion!=null&&mVersion.getUpdateFlag() == 1){
			builder.setCancelable(false);
		}
		builder.setTitle(mVersion==null ? null : mVersion.getVerNo());
		builder.setNegativeButton(R.string.btn_exit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(mVersion!=null&&mVersion.getUpdateFlag() == 1){
							Intent i = new Intent();
							i.setAction("action_exit");
							P2PApplication.sendLocalBroadcast(i);
						}
					}
				});
		builder.setPositiveButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// With no Version there is no URL to open, but OK still broadcasts action_exit, so
				// confirming always closes the listening screens.
				if(mVersion!=null){
				Uri uri = Uri.parse(mVersion.getLocalUrl());
				 Intent i = new Intent(Intent.ACTION_VIEW, uri);
				 mContext.startActivity(i);
				}
				 	Intent intent =new Intent();
		        	intent.setAction("action_exit");
		        	P2PApplication.sendLocalBroadcast(intent);
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				// Example: with flag 1, back broadcasts exit and returns true, consuming the key;
				// in every other case it returns false and the dialog handles back itself.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(mVersion!=null&&mVersion.getUpdateFlag() == 1){
						Intent i = new Intent();
						i.setAction("action_exit");
						P2PApplication.sendLocalBroadcast(i);
						result = true;
					}
				}
				return result;
			}
		});
		builder.create().show();
	}

	public OperListener getListener() {
		return mListener;
	}

	public void setListener(OperListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Same as setListener; a receiver holds one listener, so each call replaces the last.
	 */
	public void setOnReceiveListener(OperListener listener) {
		setListener(listener);
	}
	
	public interface OperListener{
		void finishCurrent();
	}
}
