/*
 * Shows the installed version and asks the server whether a newer one exists. onCreate reads the
 * installed version name, wires the views and starts the query, whose callback stores the returned
 * Version and sets the label. Tapping update either reports the app as newest or posts a message
 * to updateHandler, which builds the update dialog. When the Version's update flag is 1 the dialog
 * is required: it cannot be cancelled, and its cancel button or back key broadcasts action_exit.
 * Confirming opens the download URL, broadcasts action_exit and closes this screen.
 */
package com.beltalin.p2p.more;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.IVersion;
import com.beltalin.p2p.entity.Version;
import com.beltalin.p2p.entity.VersionImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.DialogAPI;
import com.beltalin.p2p.util.Util;

/**
 * 版本信息页面
 */
public class VersionActivity extends BaseActivity implements View.OnClickListener{
	public static String TAG = VersionActivity.class.getSimpleName();
	private Context mContext;
	/**
	 * Server answer from onQuery; null until a query succeeds, which the update button treats as
	 * nothing to update.
	 */
	private Version mVersion;
	private IVersion mIVersion;
	/**
	 * Installed version name, compared as an exact string with the server's version number.
	 */
	private String mVersionName;
	private TextView mVersionInfo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		mContext = this;
		mIVersion = new VersionImpl();
		mVersionName = P2PApplication.getInstance().getVersionInfo();
		initView();
		onQuery();
	}

	private void initView(){
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title)).setText(R.string.version_title);
		mVersionInfo = (TextView) findViewById(R.id.version_info);
		findViewById(R.id.version_update).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:{
				finish();
				break;
			}
			
			case R.id.version_update:{
				// An update is offered only when the query returned a Version with a download URL
				// and a version number that differs from the installed name.
				if(mVersion == null || mVersion.getLocalUrl() == null
						|| mVersion.getVerNo() == null || mVersion.getVerNo().equals(mVersionName)){
					Util.showToast(mContext, R.string.version_newest_info);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("updateInfo", mVersion.getVerNo());
					bundle.putString("programUrl", mVersion.getLocalUrl());
					// Version number and URL travel in a Bundle; the handler reads them back under
					// the same keys for the dialog title and the download.
					Message msg =new Message();
					msg.what=0;
					msg.setData(bundle);
					updateHandler.sendMessage(msg);
				}

				
				break;
			}
		
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler updateHandler =new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){         

                case 0:
                Bundle bundle=msg.getData();
                AlertDialog.Builder builder = new AlertDialog.Builder(VersionActivity.this);
                // Falls back to a stock message when the server sent no content.
                builder.setMessage(mVersion != null && mVersion.getContent() != null ? mVersion.getContent() : mContext.getString(R.string.version_content));
                builder.setTitle(bundle.getString("updateInfo"));
                // Flag 1 marks a required update, so back and outside touches no longer dismiss
                // the dialog on their own.
                if(mVersion.getUpdateFlag() == 1){
                	builder.setCancelable(false);
                }
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining a required update broadcasts action_exit; for any other flag
                        // cancel only closes the dialog.
                        if(mVersion.getUpdateFlag() == 1){
                            Intent i = new Intent();
                            i.setAction("action_exit");
                            P2PApplication.sendLocalBroadcast(i);
                        }
                    }
                });
                builder.setPositiveButton(getString(android.R.string.ok),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL from the Bundle is handed to whatever app handles ACTION_VIEW.
                        Uri uri=Uri.parse(bundle.getString("programUrl"));
                        Intent i=new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(i);// 打开新版本下载地址
                        Intent sendIntent = new Intent();
                        sendIntent.setAction("action_exit");
                        P2PApplication.sendLocalBroadcast(sendIntent);
                        finish();
                        
                    }
                });
                // Back on a required update broadcasts action_exit and consumes the key; other
                // keys and optional updates fall through to the default handling.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener(){  
                    public boolean onKey(DialogInterface dialog,  
                            int keyCode, KeyEvent event) {  
                        if(keyCode == KeyEvent.KEYCODE_BACK && mVersion != null 
                                && mVersion.getUpdateFlag() == 1){
                            Intent i = new Intent();
                            i.setAction("action_exit");
                            P2PApplication.sendLocalBroadcast(i);
                            
                            return true;
                        }
                        return false;  
                    }  
                });     
                AlertDialog dialog = builder.create();  
                
                dialog.show(); 
                break;

            }
            super.handleMessage(msg);
        }
    };
	
	private void onQuery(){
		DialogAPI.showProgressDialog(this, TAG, mContext.getString(R.string.version_checking));
		// The query sends a fixed string and the installed version name; the answer is read from
		// mIVersion.getVersion() once the callback fires.
		mIVersion.queryVersion("beltalin", mVersionName, new CallBackListener(){
			@Override
			public void onResponseOK() {
				DialogAPI.hideDialog();
				mVersion = mIVersion.getVersion();
				if(mVersion != null){
					// A non-empty verNo other than the installed one means the server reported a new
					// version, so the installed name is shown with a hint. Else it is the newest.
					if(!TextUtils.isEmpty(mVersion.getVerNo()) && !mVersionName.equals(mVersion.getVerNo())){
						mVersionInfo.setText(mVersionName);
						Util.showToast(mContext, R.string.version_content);
					} else {
						mVersionInfo.setText(R.string.version_newest);
						
					}
				} else {
					// With no Version returned the label shows the installed name, and the update
					// button will report the app as newest.
					mVersionInfo.setText(mVersionName);
				}
				
			}

			@Override
			public void onResponseErro(int erroid) {
				DialogAPI.hideDialog();
				// On error mVersion keeps its earlier value, which is null unless an earlier query
				// succeeded.
				mVersionInfo.setText(mVersionName);
			}
			
		}, TAG);
	}
}
