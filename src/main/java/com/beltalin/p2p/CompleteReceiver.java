/*
 * Listens for two kinds of broadcast. When a DownloadManager download finishes and its id matches
 * the one stored under "pref_update_version_id", it looks up the file's local path, opens the
 * package installer on it, and saves that path under "pref_update_version_local_path". When a
 * package is added or replaced, it deletes the file at that saved path. The two branches share
 * state only through these preferences, so the delete branch has something to remove only after
 * the install branch has run.
 */
package com.beltalin.p2p;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import util.PreferenceUtils;

public class CompleteReceiver extends BroadcastReceiver {
	/**
	 * Assigned on each matching download broadcast and used only within that same call.
	 */
	private DownloadManager downloadManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
					
					// A missing extra yields 0L.
					long finishDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
					// The stored value is cast to Long and unboxed in the comparison below, so the
					// null check there must run first.
					Long downloadId = (Long) PreferenceUtils.get(P2PApplication.getInstance().getContext(), "pref_update_version_id");
					
					// Completion broadcasts for any other download id are ignored.
					if (downloadId != null && finishDownloadId == downloadId) {
						//---下载成功
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(finishDownloadId);
						downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
						Cursor cursor = downloadManager.query(query);
						
						String local_filename = null;
						
						// Visits every column of every row and keeps the value of the local
						// filename column; if more than one row came back, the last row's value
						// wins.
						int count = cursor.getColumnCount();
						while(cursor.moveToNext()){  
							for(int i=0; i<count; i++){  
								String filename = cursor.getColumnName(i);
								String value = cursor.getString(i);
								if (!TextUtils.isEmpty(filename)) {
									if (filename.equals(DownloadManager.COLUMN_LOCAL_FILENAME)) {
										local_filename = value;
									}
								}
							}
						}
						// Closed before the early returns below, so no path leaves the cursor
						// open.
						cursor.close();
						
						// Without a local filename there is nothing to install.
						if (local_filename == null) {
							return;
						}
						
						File downloadFile = new File(local_filename);
						
						if (downloadFile == null || !downloadFile.exists()) {
							return;
						}
						
						//---开始安装
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						// The receiver's context is not an Activity, so the installer must be
						// started in a new task.
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri uri = Uri.fromFile(downloadFile);
						// The APK MIME type is what makes the view intent resolve to a package
						// installer.
						installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
						
						// If no activity handles the intent, nothing starts and the path is not
						// saved.
						if (installIntent.resolveActivity(context.getPackageManager()) != null) {
							context.startActivity(installIntent);
							// The path is saved only after the installer starts, so the
							// package-added branch deletes only files that were handed to it.
							PreferenceUtils.put(P2PApplication.getInstance().getContext(), "pref_update_version_local_path", local_filename);
						}
					}
				}
				else if ("android.intent.action.PACKAGE_ADDED".equals(action)
						|| "android.intent.action.PACKAGE_REPLACED".equals(action)) {
					//---删除已经安装的安装包
					String local_path = (String) PreferenceUtils.get(P2PApplication.getInstance().getContext(), "pref_update_version_local_path");
					
					// A null path means no installer has been launched on a download yet.
					if (local_path != null) {
						File downloadFile = new File(local_path);
						if (downloadFile != null && downloadFile.exists()) {
							// The preference is not cleared, so a later package broadcast finds no
							// file and does nothing.
							downloadFile.delete();
						}
					}
				}
			}
		}
	}
}
