/*
 * Registration screen that collects a user name, mobile number, password and SMS code and submits
 * them through UserImpl. When the name or phone field loses focus, or a valid 11-character number
 * is typed, a server check runs, and its result is stored in the application's current User for
 * checkBeforSubmit to read later. The code button is enabled only once the server reports the
 * number unused. Requesting a code stores a send id in mLoginUser; any phone edit clears it, and
 * submission requires it. After a successful register the screen opens the activity named by the
 * launching intent, defaulting to P2PTabHome.
 */
package com.beltalin.p2p;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.entity.IUser;
import com.beltalin.p2p.entity.LoginUser;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.DialogAPI;
import com.beltalin.p2p.util.SmsContent;
import com.beltalin.p2p.util.TimeCount;
import com.beltalin.p2p.util.Util;

public class RegisterActivity extends Activity implements View.OnClickListener {
		
	private static final String TAG = RegisterActivity.class.getSimpleName();
	
	private Context mContext;
	private EditText mName;
	private EditText mPhone;
	private EditText mPwd;
	private ImageView mPwdBtn;
	private EditText mCkCode;
	private TextView mCkCodeBtn;
	/**
	 * Every request goes through mIUser, and the callbacks read their results back from it
	 * (getLoginUser, getUser) rather than from callback arguments.
	 */
	private IUser mIUser;
	/**
	 * Accumulates the registration: first the send id from a code request, then the four field
	 * values copied in onRegister; it is the object passed to register.
	 */
	private LoginUser mLoginUser;
	/**
	 * Fully qualified class name of the screen to open after registering; onRegister loads it with
	 * Class.forName, so it must name a loadable Activity class.
	 */
	private String mLoginFrom;  
	private TimeCount mTimer;
	private SmsContent mSmsContent;
	/**
	 * Obtained from P2PApplication.getCurrentUser(); the two validation callbacks write the name
	 * and phone availability statuses into it, and checkBeforSubmit reads them from it.
	 */
	private User mUser;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;
        mIUser = new UserImpl();
        mLoginUser = new LoginUser();
        mUser = P2PApplication.getInstance().getCurrentUser();
        
        Intent intent = getIntent();
        if(intent != null) {
    	    mLoginFrom = intent.getStringExtra("from_activity"); 
        }
        
        // With no extra, or an empty one, registration returns to the home tab.
        if(TextUtils.isEmpty(mLoginFrom)) {
    	    mLoginFrom = P2PTabHome.class.getName();       
        }
        
        initView();
        initData();
    }
    private void initView(){
    	findViewById(R.id.back_btn).setOnClickListener(this);
    	((TextView)findViewById(R.id.bar_title)).setText(R.string.register_title);
    	mName = (EditText)findViewById(R.id.name);
    	mPhone = (EditText)findViewById(R.id.phone);
    	mPwd = (EditText)findViewById(R.id.pwd);
    	mPwdBtn = (ImageView)findViewById(R.id.pwd_btn);
    	mPwdBtn.setOnClickListener(this);
    	mCkCode = (EditText)findViewById(R.id.ck_code);
    	mCkCodeBtn = (TextView)findViewById(R.id.get_ck_code_btn);
    	mCkCodeBtn.setOnClickListener(this);
    	// The code button stays inert until onValidPhoneNum finds the entered number unused.
    	mCkCodeBtn.setClickable(false);
    	findViewById(R.id.register_btn).setOnClickListener(this);
    }
    private void initData(){
    	// Given 60000, 1000 and the code button; it is started on every code-button click and
    	// cancelled in onDestroy.
    	mTimer = new TimeCount(60000, 1000, mContext, mCkCodeBtn);
    	// Watches the SMS content provider, including descendant URIs because of the true flag,
    	// with mCkCode and a sender number passed in; onDestroy unregisters it.
    	mSmsContent = new SmsContent(this, new Handler(), mCkCode,"10690000000001");
    	getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, mSmsContent);
    	
    	mPhone.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			@Override
			public void afterTextChanged(Editable s) {
				String phone = s.toString();
				// A code sent to another number is no code for this one.
				mLoginUser.setSendId(null);
				// An empty or invalid number greys out and disables the button. A valid number is
				// checked with the server only at exactly 11 characters, so a valid number of
				// another length leaves the button as it was.
				if(TextUtils.isEmpty(phone) || !Util.isMobileNumber(phone)){
					mCkCodeBtn.setClickable(false);
					mCkCodeBtn.setBackgroundColor(mContext.getResources().getColor(R.color.gray_btn));
				}
				else if(phone.length() == 11){
					onValidPhoneNum();
				}
			}
    	});
    	
 
    	// Only warns when the field is left; it neither blocks the focus change nor calls the
    	// server.
    	mPhone.setOnFocusChangeListener(new View.OnFocusChangeListener()	{
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					String phone = mPhone.getText().toString();
					if(TextUtils.isEmpty(phone))
					{
						Util.showToast(mContext, R.string.error_phone_empty);
					}
					else if(!Util.isMobileNumber(phone))
					{
						Util.showToast(mContext, R.string.error_phone);						
					}		
				}		
			}
    	});
    	
        mName.setOnFocusChangeListener(new View.OnFocusChangeListener()	{
        	@Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    // The availability check runs every time the field loses focus with text in
                    // it, so repeated focus changes send repeated requests.
                    if(!TextUtils.isEmpty(mName.getText().toString())){
                        onValidName();
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.back_btn:
    		onBackPressed();
    		break;
		// A first request, or any click after the number changed (which clears the send id), asks
		// for a new code; otherwise a click while the label reads the re-request text resends
		// using the stored send id. For example, after a new number is typed the label may still
		// read the re-request text, but the null send id routes the click to onGetCkCode.
		case R.id.get_ck_code_btn:{
			CharSequence label = mCkCodeBtn.getText();
			if(label.equals(mContext.getString(R.string.get_ck_code)) || (mLoginUser != null && mLoginUser.getSendId()==null)){
				onGetCkCode();
			}
			else if(label.equals(mContext.getString(R.string.reget_ck_code))){
				onReGetCkCode();
			}
			// After either branch the typed code is cleared and the countdown restarts.
			mCkCode.setText(null);
			mTimer.start();
			break;
		}
		case R.id.pwd_btn:
			// The view's tag must be a String holding an integer, or the cast or parse throws. A
			// tag of 1 means masked, so a click shows the text and flips the tag to "0"; a tag of
			// 0 does the reverse.
			int tag = Integer.parseInt((String)v.getTag());
			if(tag == 1){
				mPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				v.setTag("0");
				mPwdBtn.setImageResource(R.drawable.sign_password_close_icon);
			}
			else if(tag == 0){
				mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				v.setTag("1");
				mPwdBtn.setImageResource(R.drawable.sign_password_open_icon);
			}
			break;
		case R.id.register_btn:
		{			
			if(checkBeforSubmit())
				onRegister();
			break;
		}
		default:
			break;
		}
    }
    
    /**
     * Requests a code of type 1 for the current phone text. On success it copies the send id that
     * mIUser now holds into mLoginUser; re-requests and submission both depend on that id. An
     * error leaves the send id unchanged and shows nothing here.
     */
    private void onGetCkCode(){
    	mIUser.reqValidCode(mPhone.getText().toString(),
    	        1,
				new CallBackListener(){
					@Override
					public void onResponseOK() {
						mLoginUser.setSendId(mIUser.getLoginUser().getSendId());
						Util.showToast(mContext, R.string.succ_get_ckcode);
					}
					@Override
					public void onResponseErro(int erroid) {		
					}
		}, TAG);	
    }
    private void onReGetCkCode(){
    	// Resends by send id alone, without sending the phone text again; onClick reaches this
    	// only when the send id is set.
    	mIUser.reReqValidCode(
    			mLoginUser.getSendId(),
				new CallBackListener(){
					@Override
					public void onResponseOK() {
						Util.showToast(mContext, R.string.succ_get_ckcode);
					}
					@Override
					public void onResponseErro(int erroid) {		
					}
		}, TAG);	
    }
    /**
     * Checks the fields in a fixed order and stops at the first failure, focusing that field and
     * showing one message; it returns true only when every check passes.
     */
    private boolean checkBeforSubmit(){
    	boolean flag = true;
    	String name = mName.getText().toString();
    	String phone = mPhone.getText().toString();
    	String pwd = mPwd.getText().toString();
    	String code = mCkCode.getText().toString();
    	if(TextUtils.isEmpty( name ))
		{
			mName.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_name_empty);			
		}
		else if(name.length()<6)
		{
			mName.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_name_less_lenght);	
		}
		else if(!Util.isNumCharacter_(name)){
    		mName.requestFocus();
    		flag = false;
			Util.showToast(mContext, R.string.error_name_invalidate);
    	}
		else if(mUser.getUserNameStatus() == 1){
    		mName.requestFocus();
    		flag = false;
    		Toast.makeText(mContext, mContext.getString(R.string.error_name_has_used, mName.getText().toString()), Toast.LENGTH_LONG).show();
    	}
    	else if(TextUtils.isEmpty(phone) || !Util.isMobileNumber(phone)){
    		mPhone.requestFocus();
    		flag = false;
			Util.showToast(mContext, R.string.error_phone);		
    	}
    	else if(mUser.getPhoneStatus() == 1){
    		mPhone.requestFocus();
    		flag = false;
    		Toast.makeText(mContext, mContext.getString(R.string.error_phone_has_used, mPhone.getText().toString()), Toast.LENGTH_LONG).show();
    	}
    	else if(TextUtils.isEmpty( pwd ))
		{
			mPwd.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_pwd_empty);			
		}
    	else if(pwd.length()<6)
		{
			mPwd.requestFocus();
			flag = false;
			Util.showToast(mContext, R.string.error_name_less_lenght);	
		}
    	else if(!Util.isNumCharacter_(pwd)){
    		mPwd.requestFocus();
    		flag = false;
			Util.showToast(mContext, R.string.error_name_invalidate);
    	}
    	else if(TextUtils.isEmpty(code)){
    		Util.showToast(mContext, R.string.error_valid_code_empty);			
    		mCkCode.requestFocus();
    		flag = false;
		}
		else if(!TextUtils.isDigitsOnly(code) || code.length() != 6){
    		mCkCode.requestFocus();
    		flag = false;
			Util.showToast(mContext, R.string.error_valid_code);
    	}else if(TextUtils.isEmpty(mLoginUser.getSendId())){
    	    Util.showToast(mContext, R.string.error_valid_code_btn);
            flag = false;
    	}
		return flag;
    }
    
    private void onRegister(){
    	// The send id from onGetCkCode is already in mLoginUser, so the object sent carries it
    	// together with these four values.
    	mLoginUser.setUserName(mName.getText().toString());
    	mLoginUser.setPhone(mPhone.getText().toString());
    	mLoginUser.setPassword(mPwd.getText().toString());
    	mLoginUser.setValidCode(mCkCode.getText().toString());
        
    	DialogAPI.showProgressDialog(this, TAG, "");
    	
    	mIUser.register(mLoginUser, new CallBackListener() {
				
			@Override
			public void onResponseOK() {
				DialogAPI.hideDialog();
	            // mLoginFrom is never null here because onCreate gives it a default. If the class
	            // cannot be loaded, the error is only printed; the toast and finish below still
	            // run, so the screen closes either way.
	            if(mLoginFrom != null) {
	    			Intent intent = new Intent();
					try {
						intent.setClass(mContext, Class.forName(mLoginFrom));
						startActivity(intent);
						overridePendingTransition(R.anim.left_enter, 0);
	    				finish();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
	            }
	            Util.showToast(mContext, R.string.succ_register);
	            finish();
			}
			
			@Override
			public void onResponseErro(int erroid) {	
			    // On failure only the dialog is closed, and the form stays filled for another
			    // attempt.
			    DialogAPI.hideDialog();
			}
		}, TAG);
    }
    
    
    @Override
    protected void onDestroy() {
    	 super.onDestroy();
    	 // Stops SMS observation and the countdown, and cancels requests queued under this screen's
    	 // TAG.
    	 getContentResolver().unregisterContentObserver(mSmsContent);
    	 mTimer.cancel();
    	 P2PApplication.getInstance().cancelPendingRequests(TAG);
   }
    
   /**
    * Every close of this screen passes through here and sets the exit animation.
    */
   @Override
   public void finish() {
   //调用父类的方法
   super.finish();                             
   //指定返回时的动画
   overridePendingTransition(0, R.anim.right_exit);
	}
   
    /**
     * Checks the phone with the server behind a progress dialog and copies the returned status and
     * phone into mUser. Status 1 means the number is already registered: the user is told and the
     * code button stays disabled. Any other status enables the button and turns it blue. On error
     * the button is left as it was.
     */
    private void onValidPhoneNum(){
	    DialogAPI.showProgressDialog(this, TAG, mContext.getString(R.string.pro_valid_phone));
		mIUser.validPhoneNum(mPhone.getText().toString(), new CallBackListener(){
			@Override
			public void onResponseOK() {
			    DialogAPI.hideDialog();
				User u = mIUser.getUser();
				mUser.setPhoneStatus(u.getPhoneStatus());
				mUser.setPhone(u.getPhone());
				if(u.getPhoneStatus() == 1){
					Toast.makeText(mContext, mContext.getString(R.string.error_phone_has_used, mPhone.getText().toString()), Toast.LENGTH_LONG).show();
				}else{
					mCkCodeBtn.setClickable(true);
					mCkCodeBtn.setBackgroundColor(mContext.getResources().getColor(R.color.blue_color));
				}
			}
			@Override
			public void onResponseErro(int erroid) {	
				DialogAPI.hideDialog();	
			}
		}, TAG);	
	}
    
   /**
    * Same pattern for the name: the returned name and status are stored in mUser for
    * checkBeforSubmit, and status 1 shows a taken-name message; nothing else on screen changes.
    */
   private void onValidName(){
	    DialogAPI.showProgressDialog(this, TAG, mContext.getString(R.string.pro_valid_name));
		mIUser.validUserName(mName.getText().toString(), new CallBackListener(){
			@Override
			public void onResponseOK() {
			    DialogAPI.hideDialog();
				User u = mIUser.getUser();
				mUser.setUserName(u.getUserName());
				mUser.setUserNameStatus(u.getUserNameStatus());
				if(u.getUserNameStatus() == 1){
					Toast.makeText(mContext, mContext.getString(R.string.error_name_has_used, mName.getText().toString()), Toast.LENGTH_LONG).show();					
				}
			}
			@Override
			public void onResponseErro(int erroid) {		
				DialogAPI.hideDialog();
			}
		}, TAG);	
	}
}
