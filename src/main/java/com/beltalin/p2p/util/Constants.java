/*
 * Shared keys and codes: local broadcast actions, intent extra names, shared-preference keys,
 * activity request and result codes, upload and point states, page size, and the server base URL.
 * All are constants except the DEBUG switch.
 */
package com.beltalin.p2p.util;

public class Constants {
	/**
	 * Not final, so it can be changed at runtime.
	 */
	public static boolean DEBUG = false;//调试开关

	//公用类型广播
	public static final String ACTION_EXIT = "action_exit";	
	public static final String ACTION_RELOGIN = "action_relogin";	
	public static final String ACTION_UPDATE_VERSION = "action_update_version";
	public static final String ACTION_LOGOUT = "com.mobo.p2p.action.logout";

	//公用extra 
	public static final String EXTRA_RESET_PWD = "extra_reset_pwd";
	public static final String EXTRA_WEB_URL = "extra_web_url";
	public static final String EXTRA_WEB_TITLE = "extra_web_title";	
	public static final String EXTRA_QUTHEN = "extra_authen";
	public static final String EXTRA_VERSION = "extra_version";
	public static final String EXTRA_RESET_GESTURE = "extra_reset_gesture";
    public static final String AUTHEN_PHONE = "authen_phone";
    public static final String AUTHEN_IDENTITY = "authen_identity";
	public static final String EXTRA_INVEST_AMT = "extra_invest_amt";
	
	//其他
	public static final int PAGE_SIZE = 20;//默认每页数据
	// The setting p2p.server.url points the app at another server, such as the local stub.
	public static final String URL_COMMUNICATION = System.getProperty("p2p.server.url", "http://www.api-host.example/v1/app");
	public static final String PREF_LOGININFO = "pref_login_info";
	public static final String PREF_USER = "pref_user";

	//投标相关
    public static final String EXTRA_INVEST_ID = "extra_invest_id" ;
    /**
     * Carries a class name; VerifyGestureActivity passes P2PTabHome's name.
     */
    public static final String FROM_ACTIVITY = "from_activity";
    public static final String EXTRA_INVEST = "extra_invest";

    // 上传图片相关
    public static final int REQUESTCODE_SELECTBANKDEPOSIT = 0x0000AA01; // 选择开户银行
    public static final int REQUESTCODE_SELECTBANK = 0x0000AA02; // 选择银行卡
    public static final int REQUESTCODE_INVEST = 0x0000aa03; //投资标
    public static final int RESULTCODE_INVEST = 0x0000bb03; 
    public static final int REQUESTCODE_ADD_BANK = 0x0000aa04;
    public static final String EXTRA_CITY = "extra_city";
    public static final String EXTRA_PROVINCE = "extra_province";
    public static final String EXTRA_BANK = "extra_bank";
    public static final String TEMP_FILE_PAHT = "temp_file_path";
    public static final int REQUESTCODE_PICK_PHOTO = 0x0000AA05;
    public static final String PREF_UPLOAD_TAG = "pref_upload";
    public static final String UPLOAD_TAG = "upload_tag";
    /**
     * Upload states stored under UPLOAD_TAG: 0 initial, 1 failed, 2 succeeded.
     */
    public static final int UPLOAD_INIT = 0;  // 初始状态
    public static final int UPLOAD_FAIL = 1;  // 上传失败
    public static final int UPLOAD_SUCC = 2;  // 上传成功
    public static final String UPLOAD_TITLE = "upload_title";
    public static final String UPLOAD_URL = "/bankCard/upload";

    // gesture pwd s
    public static final String LOGIN_PWD = "login_pwd";
    /**
     * This key and PREF_GESTURE end in an underscore before the user name is added;
     * PREF_GESTURE_USERNAME has none, so the name follows it directly.
     */
    public static final String PREF_GESTURE_PWD = "pref_gesture_pwd_"; // 手势密码存储key
    public static final String PREF_GESTURE = "pref_gesture_";
	public static final String PREF_GESTURE_USERNAME = "pref_gesture_username";

    public static final String TARDE_PWD = "trade_pwd";
    // gesture pwd e

	//tag user
	public static final String TAG_USER = "tag_user";

	//point 相关
    public static final int POINT_STATE_NORMAL = 0;
    public static final int POINT_STATE_SELECTED = 1;
    public static final int POINT_STATE_WRONG = 2;
}
