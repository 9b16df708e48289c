package com.beltalin.p2p.util;

import android.content.Intent;
import android.widget.Toast;

import com.beltalin.p2p.P2PApplication;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONApi {
	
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
