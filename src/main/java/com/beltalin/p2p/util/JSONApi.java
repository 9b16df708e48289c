package com.beltalin.p2p.util;

import android.content.Intent;
import android.widget.Toast;

import com.beltalin.p2p.P2PApplication;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONApi {

	/**
	 * The message of the last reply that carried an error code, for the callers that show it
	 * (the other version's result page); the replies arrive on the main thread, one at a time.
	 */
	private static String lastErrorMessage;

	public static String getLastErrorMessage() {
		return lastErrorMessage;
	}
	
	//根据JSON格式的代码jobject,解析出业务代码结果返回
	public static boolean Analysis(JSONObject js) 
	{
		int code ;  //为0则解析成功
		//业务代码返回的错误信息
		String msg ;  
		boolean isSuccess = false ;

		if(js != null){  //有数据才解析
			try {
				code = js.getInt("code");
				if(code != 0){ //解析出业务代码有错,说明有错误信息
					
					msg = js.getString("msg");
					lastErrorMessage = msg;
					
					Toast.makeText(P2PApplication.getInstance(), msg, 3000).show();
					//TOKEN失效
					if(code == 3){
						//清空token等数据
						P2PApplication.getInstance().tokenFailure();
						Intent i = new Intent() ;
						i.setAction(Constants.ACTION_RELOGIN);
						P2PApplication.sendLocalBroadcast(i);
					}
				}else { //解析返回正确
					isSuccess = true ;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSuccess ;
	}
	

}
