/*
 * Starts each account screen of the second interface directly with Robolectric and drives it
 * against the stub server. It checks toasts, started intents and what the stub's state holds
 * afterwards. The private helpers below the divider share steps that many tests repeat. They leave
 * a field to trigger its check, ask for a code through the code dialog, log in again to pull the
 * stub's current record into the app, and read a stub user under its lock. Field checks and code
 * requests are awaited by watching the shared loading dialog or the latest toast.
 */
package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalin.p2p.upload.ImageCropActivity;
import com.beltalin.p2p.upload.MediaPickerActivity;
import com.beltalin.p2p.userinfo.BankCardAddActivity;
import com.beltalin.p2p.userinfo.BankCardBindActivity;
import com.beltalin.p2p.userinfo.SecurSetActivity;
import com.beltalin.p2p.userinfo.UploadBankPicActivity;
import com.beltalin.p2p.util.MD5;
import com.beltalin.p2p.v2.login.RegisterFirstActivity;
import com.beltalin.p2p.v2.login.RegisterSecondActivity;
import com.beltalin.p2p.v2.userinfo.AuthenIdenActivity;
import com.beltalin.p2p.v2.userinfo.AuthenStepActivity;
import com.beltalin.p2p.v2.userinfo.BindPhoneActivity;
import com.beltalin.p2p.v2.userinfo.UserActivity;
import com.beltalin.p2p.v2.userinfo.set.ReSetPayPwdActivity;
import com.beltalin.p2p.v2.userinfo.set.SetPayPwdActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.PwdRequesterImpl;
import stub.StubState;
import util.LoadingDialog;

/**
 * The other version's account screens, each started directly: register in two steps, the
 * verification steps, the profile with its photo, and the pay password.
 */
public class V2AccountTest extends AppTestCase {
	/**
	 * Sender of the SMS that the register test delivers to the inbox provider.
	 */
	private static final String SENDER = "10690000000000";

	@Test
	public void registerInTwoStepsWithTheCodeFromTheSms() throws Exception {
		// Installs the SmsInbox provider under the authority sms, so a message it receives can
		// reach the register screen.
		AccountTest.SmsInbox inbox = Robolectric.setupContentProvider(AccountTest.SmsInbox.class, "sms");
		RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
		TextView codeBtn = first.findViewById(R.id.get_ck_code_btn);
		EditText code = first.findViewById(R.id.ck_code);
		typePhone(first, "13900000002");
		// The voice code is asked for first, and the code button then counts down.
		askCode(first, R.id.get_voice);
		assertTrue(codeBtn.getText().toString().startsWith("Resend in "));
		// Idling a minute lets the countdown end before the second request is made by SMS.
		idleFor(60000);
		String firstCode = stub.lastSmsCode("13900000002");
		askCode(first, R.id.get_sms);
		// The SMS request must bring a new code, different from the voice one.
		assertFalse(firstCode.equals(stub.lastSmsCode("13900000002")));
		// The wait ends when the code field holds the stub's latest code, which arrives only
		// through the SMS just received.
		inbox.receive(SENDER, "Your code is " + stub.lastSmsCode("13900000002") + ".");
		waitFor(() -> code.getText().toString().equals(stub.lastSmsCode("13900000002")));
		assertTrue(first.findViewById(R.id.submit_btn).isEnabled());
		first.findViewById(R.id.submit_btn).performClick();

		// started waits for the intent, because the first step's submit answers later.
		RegisterSecondActivity second = started(RegisterSecondActivity.class);
		typeName(second, "bob_0002");
		((EditText) second.findViewById(R.id.pwd)).setText("passw0rd");
		((EditText) second.findViewById(R.id.recommend)).setText("alice_01");
		second.findViewById(R.id.register_btn).performClick();
		// Registering closes both steps and logs the new user in; the stub then holds the phone,
		// the password's MD5 and the referrer name.
		waitFor(second::isFinishing);
		assertTrue(first.isFinishing());
		assertEquals("Registered", ShadowToast.getTextOfLatestToast());
		assertTrue(app().hasLogin());
		assertEquals("bob_0002", app().getCurrentUser().getUserName());
		StubState.User bob = stubUser("bob_0002");
		assertEquals("13900000002 " + md5("passw0rd") + " alice_01", bob.phone + " " + bob.passwordMd5 + " " + bob.recommend);
	}

	@Test
	public void registerRefusesATakenPhoneAWrongCodeAndATakenName() throws Exception {
		// alice_01 exists on the stub with this phone, and logging out lets the register screen
		// run with no user logged in.
		registerAndLogIn("alice_01", "13800000001");
		app().logout();
		RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
		typePhone(first, "13800000001");
		assertEquals("The mobile number 13800000001 is already registered", ShadowToast.getTextOfLatestToast());
		((EditText) first.findViewById(R.id.ck_code)).setText("123456");
		// Clearing the toasts shows that submit repeats the taken-phone check, instead of the old
		// toast simply remaining.
		ShadowToast.reset();
		first.findViewById(R.id.submit_btn).performClick();
		assertEquals("The mobile number 13800000001 is already registered", ShadowToast.getTextOfLatestToast());

		typePhone(first, "13900000002");
		askCode(first, R.id.get_sms);
		// The field below gets this code with only its first digit changed, 1 to 2 or anything
		// else to 1, so the code typed always differs from the right one.
		String right = stub.lastSmsCode("13900000002");
		((EditText) first.findViewById(R.id.ck_code)).setText(right.startsWith("1") ? "2" + right.substring(1) : "1" + right.substring(1));
		first.findViewById(R.id.submit_btn).performClick();
		waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code starts no second step.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		((EditText) first.findViewById(R.id.ck_code)).setText(right);
		first.findViewById(R.id.submit_btn).performClick();

		RegisterSecondActivity second = started(RegisterSecondActivity.class);
		typeName(second, "alice_01");
		assertEquals("The user name alice_01 is already taken", ShadowToast.getTextOfLatestToast());
		((EditText) second.findViewById(R.id.pwd)).setText("passw0rd");
		// The same reset as for the phone: the register button must raise the taken-name toast
		// itself.
		ShadowToast.reset();
		second.findViewById(R.id.register_btn).performClick();
		assertEquals("The user name alice_01 is already taken", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
		// A refused name leaves no user with the new phone on the stub.
		assertNull(stub.state().userByPhone("13900000002"));
	}

	@Test
	public void authenticationStepsBindThePhoneAndVerifyTheName() throws Exception {
		registerAndLogIn("carol_01", "13800000003");
		synchronized (stub.state()) {
			// Clearing the phone and its status on the stub, then logging in again, puts carol
			// back before the phone step.
			stubUser("carol_01").phoneStatus = 0;
			stubUser("carol_01").phone = "";
		}
		logIn("carol_01", "secret1");
		ActivityController<AuthenStepActivity> steps = Robolectric.buildActivity(AuthenStepActivity.class).setup();
		View phoneBtn = steps.get().findViewById(R.id.phone_btn);
		// The identity step stays disabled until the phone step is done.
		assertFalse(steps.get().findViewById(R.id.iden_btn).isEnabled());
		phoneBtn.performClick();

		ActivityController<BindPhoneActivity> bindPage = nextController(BindPhoneActivity.class);
		BindPhoneActivity bind = bindPage.get();
		((EditText) bind.findViewById(R.id.phone)).setText("13700000009");
		bind.findViewById(R.id.get_ck_code_btn).performClick();
		// The code button opens a choice dialog, and get_sms chooses delivery by SMS.
		ShadowDialog.getLatestDialog().findViewById(R.id.get_sms).performClick();
		waitFor(() -> "The SMS code has been sent".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) bind.findViewById(R.id.ck_code)).setText(stub.lastSmsCode("13700000009"));
		bind.findViewById(R.id.submit_btn).performClick();
		waitFor(bind::isFinishing);
		// The bind screen is destroyed through its controller so that its SMS observers can be
		// counted; none may remain.
		bindPage.destroy();
		assertEquals(0, smsObservers());
		assertEquals("Mobile number verified", ShadowToast.getTextOfLatestToast());
		assertEquals("13700000009 1", stubUser("carol_01").phone + " " + stubUser("carol_01").phoneStatus);

		// After pause and resume, the phone button must be selected and relabelled.
		steps.pause().resume();
		assertTrue(phoneBtn.isSelected());
		assertEquals("Mobile number verified", ((TextView) phoneBtn).getText().toString());
		steps.get().findViewById(R.id.iden_btn).performClick();
		AuthenIdenActivity iden = next(AuthenIdenActivity.class);
		((EditText) iden.findViewById(R.id.name)).setText("Li Ming");
		((EditText) iden.findViewById(R.id.identity)).setText("110105194912310021");
		// The ID typed above differs from the accepted one only in its last character, and it
		// draws the verification refusal.
		iden.findViewById(R.id.submit_btn).performClick();
		waitFor(() -> "The name and ID number did not pass verification".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(iden.isFinishing());
		((EditText) iden.findViewById(R.id.identity)).setText("11010519491231002X");
		iden.findViewById(R.id.submit_btn).performClick();
		waitFor(iden::isFinishing);
		assertEquals("Real name verified", ShadowToast.getTextOfLatestToast());
		assertEquals(1, stubUser("carol_01").authStatus);

		steps.pause().resume();
		assertTrue(steps.get().findViewById(R.id.iden_btn).isSelected());
		// With phone and identity done, the bank step opens the add-card screen.
		steps.get().findViewById(R.id.bank_btn).performClick();
		next(BankCardAddActivity.class);
	}

	/** As the card moves on, the steps show the server's bank card state (not the cached one) and open its screen. */
	@Test
	public void stepsFollowTheBankCardStateOnTheServer() throws Exception {
		registerAndLogIn("dave_001", "13800000004");
		// Indexed by bankStatus; entries 0 and 4 are never read, because the loop uses 2, 3, 5, 6
		// and 1.
		String[] expected = { "", "Bank card confirmed\nCard photo approved", "Card awaiting amount check\nUpload a card photo",
				"Failed, try again\nUpload a card photo", "", "Bank card confirmed\nCard photo under review",
				"Bank card confirmed\nFailed, try again" };
		for (int status : new int[] { 2, 3, 5, 6, 1 }) {
			synchronized (stub.state()) {
				stubUser("dave_001").authStatus = 1;
				stubUser("dave_001").bankStatus = status;
				stubUser("dave_001").cardUploadTime = stub.state().now(); // 5: the review has just begun
			}
			// A fresh steps screen is built per status; the wait holds until the app's user
			// carries the stub's new status, and the short idle lets the buttons update.
			AuthenStepActivity steps = Robolectric.buildActivity(AuthenStepActivity.class).setup().get();
			waitFor(() -> app().getCurrentUser().getBankStatus() == status);
			idleFor(100);
			TextView bank = steps.findViewById(R.id.bank_btn);
			TextView info = steps.findViewById(R.id.info_btn);
			assertEquals(expected[status], bank.getText() + "\n" + info.getText());
			// Both buttons are tapped, and the one intent taken is compared with the screen that
			// this status should open; for status 1 nothing may start.
			bank.performClick();
			info.performClick();
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Status 2 opens binding, 3 the add-card screen, 1 nothing, and 5 and 6 the photo
			// upload.
			Class<?> screen = status == 2 ? BankCardBindActivity.class : status == 3 ? BankCardAddActivity.class
					: status == 1 ? null : UploadBankPicActivity.class;
			assertEquals(screen == null ? null : screen.getName(), opened == null ? null : opened.getComponent().getClassName());
		}
	}

	@Test
	public void profileShowsTheUserAndSavesACroppedPhoto() throws Exception {
		registerAndLogIn("erin_001", "13800000005");
		// The name and auth status set on the stub reach the app only through the fresh login
		// below.
		synchronized (stub.state()) {
			stubUser("erin_001").name = "Wang Fang";
			stubUser("erin_001").authStatus = 1;
		}
		logIn("erin_001", "secret1");
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		assertTrue(texts(user).contains("Wang Fang\n13800000005\nVerification\nVerified\n"));
		user.findViewById(R.id.authen_view).performClick();
		assertEquals(AuthenStepActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
		user.findViewById(R.id.secure_view).performClick();
		assertEquals(SecurSetActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());

		user.findViewById(R.id.photo).performClick();
		IntentForResult pick = shadowOf(user).getNextStartedActivityForResult();
		assertEquals(MediaPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
		// Feeds a picker result back as if a photo had been chosen, with the path of the 400 by
		// 300 test picture.
		shadowOf(user).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("temp_file_path", photo().getPath()));
		IntentForResult crop = shadowOf(user).getNextStartedActivityForResult();
		// The crop screen is built from the exact intent the profile started, and the result code
		// and intent it sets are then handed back to the profile.
		ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
		ViewGroup frame = cropper.findViewById(R.id.id_clipImageLayout);
		// The crop layout must hold its two children, and the loading dialog must be gone, before
		// OK is tapped.
		waitFor(() -> frame.getChildCount() == 2 && !LoadingDialog.dialog.isShowing());
		idleFor(100);
		cropper.findViewById(R.id.ok).performClick();
		waitFor(cropper::isFinishing);
		shadowOf(user).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		waitFor(() -> "Profile photo saved".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> ((ImageView) user.findViewById(R.id.photo)).getDrawable() != null);
		BufferedImage saved = ImageIO.read(stubUser("erin_001").avatar.toFile());
		// The saved avatar is square, half the screen width on each side, although the source
		// picture is 400 by 300.
		int side = app().getScreenWidth() / 2;
		assertEquals(side + "x" + side, saved.getWidth() + "x" + saved.getHeight());
		// A new login and a new profile screen still load a photo, so the picture comes from the
		// stub and not from the earlier screen.
		logIn("erin_001", "secret1");
		ImageView photo = Robolectric.buildActivity(UserActivity.class).setup().get().findViewById(R.id.photo);
		waitFor(() -> photo.getDrawable() != null);
	}

	@Test
	public void payPasswordIsSetThenChangedOnlyWithTheOldOne() throws Exception {
		registerAndLogIn("fred_001", "13800000006");
		SetPayPwdActivity set = Robolectric.buildActivity(SetPayPwdActivity.class).setup().get();
		((EditText) set.findViewById(R.id.pwd)).setText("pay123");
		((EditText) set.findViewById(R.id.repwd)).setText("pay124");
		set.findViewById(R.id.btn).performClick();
		assertEquals("The two passwords do not match", ShadowToast.getTextOfLatestToast());
		((EditText) set.findViewById(R.id.repwd)).setText("pay123");
		set.findViewById(R.id.btn).performClick();
		waitFor(set::isFinishing);
		assertEquals("The pay password has been set", ShadowToast.getTextOfLatestToast());
		// The stub and the app's user info both hold the MD5 of the new pay password.
		assertEquals(md5("pay123"), stubUser("fred_001").tradePwdMd5);
		assertEquals(md5("pay123"), app().getUserInfo().getPayPassword());

		ReSetPayPwdActivity reset = Robolectric.buildActivity(ReSetPayPwdActivity.class).setup().get();
		changePayPwd(reset, "pay999");
		// A wrong old password keeps the screen open and leaves the stub holding the hash of
		// pay123.
		waitFor(() -> "The old trade password is wrong".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reset.isFinishing());
		assertEquals(md5("pay123"), stubUser("fred_001").tradePwdMd5);
		changePayPwd(reset, "pay123");
		waitFor(reset::isFinishing);
		assertEquals("The pay password has been changed", ShadowToast.getTextOfLatestToast());
		// changePayPwd always types pay456 as the new password, so success means the stub now
		// holds its MD5.
		assertEquals(md5("pay456"), stubUser("fred_001").tradePwdMd5);
	}

	// ---------------------------------------------------------------------------------------

	private static P2PApplication app() {
		return P2PApplication.getInstance();
	}

	/** Types the phone and leaves the field, which runs the phone check. */
	private static void typePhone(RegisterFirstActivity first, String phone) {
		// Focus must enter and then leave the phone field; the check runs on leaving, and the wait
		// watches the loading dialog it shows.
		EditText field = first.findViewById(R.id.phone);
		field.setText(phone);
		field.requestFocus();
		first.findViewById(R.id.ck_code).requestFocus();
		waitFor(() -> !LoadingDialog.dialog.isShowing());
	}

	/** Types the name and leaves the field, which runs the name check. */
	private static void typeName(RegisterSecondActivity second, String name) {
		EditText field = second.findViewById(R.id.name);
		field.setText(name);
		field.requestFocus();
		second.findViewById(R.id.pwd).requestFocus();
		waitFor(() -> !LoadingDialog.dialog.isShowing());
	}

	/** The code button, then the way the code comes (voice or SMS), until the code is sent. */
	private static void askCode(Activity screen, int way) {
		// Resetting first keeps an earlier identical toast from ending the wait.
		ShadowToast.reset();
		screen.findViewById(R.id.get_ck_code_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(way).performClick();
		waitFor(() -> "The SMS code has been sent".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void changePayPwd(ReSetPayPwdActivity reset, String old) {
		((EditText) reset.findViewById(R.id.old_pwd)).setText(old);
		((EditText) reset.findViewById(R.id.new_pwd)).setText("pay456");
		((EditText) reset.findViewById(R.id.re_new_pwd)).setText("pay456");
		reset.findViewById(R.id.submit_btn).performClick();
	}

	/** Waits until the app asks for the activity, then starts it. */
	private static <T extends Activity> T started(Class<T> cls) {
		// peek leaves the intent in place, so next can still take it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(cls);
	}

	/** Logs in again, which brings what the stub now holds for the user. */
	private static void logIn(String name, String pwd) {
		// Logging out first makes hasLogin false, so the wait ends only on the new login.
		app().logout();
		new PwdRequesterImpl().login(name, pwd, null, "test");
		waitFor(app()::hasLogin);
	}

	private static StubState.User stubUser(String name) {
		// Locked like every other edit of the stub state; the record itself is returned and read
		// after the lock is released.
		synchronized (stub.state()) {
			return stub.state().user(name);
		}
	}

	private static String md5(String s) {
		// Hashes with the app's own MD5 class, the value the stored hashes are compared with.
		return new MD5().GetMD5Code(s);
	}

	/** A picture on the device, wider than high. */
	private static File photo() throws Exception {
		File f = File.createTempFile("photo", ".jpg");
		// An all-black 400 by 300 JPEG, wider than it is high, written to a temporary file.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}
}
