/*
 * Drives the app's bank card screens end to end against the stub server, one job per test. Each
 * test begins with tapBankItem, which registers a user on the stub, sets its bank state, stores a
 * login where the app reads it, boots from the splash screen and taps the bank card item on the
 * User tab. Screens are walked with next(), and a pick screen's result is handed back to its
 * caller by returnTo. Each flow ends by checking the toast and then the stub's user record, read
 * under the stub state's lock through stubUser. The photo test installs Gallery as the media
 * provider so the picker lists one generated JPEG.
 */
package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beltalin.p2p.entity.Bank;

import com.beltalin.p2p.upload.MediaPickerActivity;
import com.beltalin.p2p.userinfo.BankCardActivity;
import com.beltalin.p2p.userinfo.BankCardAddActivity;
import com.beltalin.p2p.userinfo.BankCardBindActivity;
import com.beltalin.p2p.userinfo.HelpActivity;
import com.beltalin.p2p.userinfo.SelectBankActivity;
import com.beltalin.p2p.userinfo.SelectBankDepositActivity;
import com.beltalin.p2p.userinfo.ShowPicActivity;
import com.beltalin.p2p.userinfo.UploadBankPicActivity;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.util.SharePreferenceUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.StubState;

/**
 * Bank card jobs: view the card and its help, add a card (bank, branch city, number), bind it by
 * the test amount, upload the card photo.
 */
public class BankCardTest extends AppTestCase {
	/**
	 * User name that tapBankItem registers; every stub lookup in these tests (stubUser,
	 * pendingBankAmount) is keyed by it.
	 */
	private static final String NAME = "cardowner";

	@Test
	public void viewTheCardAndItsHelp() throws Exception {
		// Status 1 is neither 0 nor 2, so tapBankItem writes a card number ending in 2233 straight
		// into the stub user, which the card screen then lists.
		tapBankItem(1, "Bound");
		BankCardActivity card = next(BankCardActivity.class);
		assertTrue(texts(card).contains("Industrial and Commercial Bank of China\nCard ending in 2233\n"));
		// With a card already bound, the add entry is hidden and also made unclickable.
		assertEquals(View.GONE, card.findViewById(R.id.bankcardadd).getVisibility());
		assertFalse(card.findViewById(R.id.addbank).isClickable());

		ArrayList<View> help = new ArrayList<>();
		// The help link is found by its visible text rather than by an id.
		card.getWindow().getDecorView().findViewsWithText(help, "Bank card help", View.FIND_VIEWS_WITH_TEXT);
		help.get(0).performClick();
		HelpActivity page = next(HelpActivity.class);
		assertTrue(texts(page).contains("Bank card help"));
		page.findViewById(R.id.call).performClick();
		// The call button starts an ACTION_CALL intent; the shadow only records it, so the intent
		// can be inspected here.
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000123456", call.getDataString());
	}

	@Test
	public void addACard() throws Exception {
		// Status 0 leaves the stub user with no card fields set, so the card screen offers only
		// adding one.
		tapBankItem(0, "No card");
		BankCardActivity card = next(BankCardActivity.class);
		assertTrue(texts(card).contains("Add a bank card"));
		card.findViewById(R.id.addbank).performClick();
		BankCardAddActivity add = next(BankCardAddActivity.class);
		// The bank is chosen by its code, so the test does not depend on the order of the stub's
		// bank list.
		chooseBank(add, "CMB");
		add.findViewById(R.id.bankinfo).performClick();
		SelectBankDepositActivity place = next(SelectBankDepositActivity.class);
		// The province has to be tapped before the city; row() finds each entry by its text inside
		// the given column.
		row(place, R.id.provinceLayout, "浙江").performClick();
		row(place, R.id.cityLayout, "宁波").performClick();
		// The chosen province and city come back to the add screen as an activity result.
		returnTo(add, place);
		assertTrue(texts(add).contains("招商银行\n宁波分行\n"));
		((EditText) add.findViewById(R.id.addbankno)).setText("6225880112233445");
		add.findViewById(R.id.bankadd).performClick();

		// The add request runs asynchronously, so the test idles until the add screen finishes
		// instead of checking at once.
		waitFor(add::isFinishing);
		assertEquals("Card added", ShadowToast.getTextOfLatestToast());
		// A successful add goes straight on to the bind screen.
		next(BankCardBindActivity.class);
		// Once the add screen's result reaches it, the card screen finishes as well.
		returnTo(card, add);
		assertTrue(card.isFinishing());
		StubState.User u = stubUser();
		// Status 2 means the card is added and a test amount is waiting; the stub keeps that
		// amount, which the last assertion checks.
		assertEquals(2, u.bankStatus);
		assertEquals("6225880112233445 CMB 浙江 宁波", u.bankCardNo + " " + u.bankCode + " " + u.province + " " + u.city);
		assertNotNull(stub.pendingBankAmount(NAME));
	}

	@Test
	public void bindByTheTestAmount() throws Exception {
		// Status 2 makes tapBankItem go through the stub's bind call, so a pending amount exists
		// before the screen opens.
		tapBankItem(2, "Awaiting amount check");
		BankCardBindActivity bind = next(BankCardBindActivity.class);
		((EditText) bind.findViewById(R.id.profit_amt)).setText(stub.pendingBankAmount(NAME));
		bind.findViewById(R.id.bind).performClick();

		waitFor(bind::isFinishing);
		assertEquals("The card is confirmed", ShadowToast.getTextOfLatestToast());
		next(UploadBankPicActivity.class);
		// The stub and the app's cached current user must both move to status 4; the upload screen
		// opened above is the next step.
		assertEquals(4, stubUser().bankStatus);
		assertEquals(4, P2PApplication.getInstance().getCurrentUser().getBankStatus());
	}

	@Test
	public void uploadTheCardPhoto() throws Exception {
		// Gallery reads this static field on every query, so it must be set before the picker can
		// ask for photos.
		Gallery.photo = cardPhoto();
		// The provider is registered under the "media" authority that MediaStore URIs use, so the
		// picker's queries reach Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		// Status 4 is the state in which the User tab asks for a card photo.
		tapBankItem(4, "Upload a card photo");
		UploadBankPicActivity upload = next(UploadBankPicActivity.class);
		// Submit stays disabled until a photo has been chosen.
		assertFalse(upload.findViewById(R.id.submit_btn).isEnabled());
		upload.findViewById(R.id.select_pic_btn).performClick();
		MediaPickerActivity picker = next(MediaPickerActivity.class);
		GridView grid = picker.findViewById(R.id.picker_grid_view);
		// Exactly one cell, because Gallery's cursor always holds a single row.
		assertEquals(1, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(0);
		returnTo(upload, picker);
		assertEquals("Choose another photo", ((Button) upload.findViewById(R.id.select_pic_btn)).getText().toString());
		upload.findViewById(R.id.bank_pic_view).performClick();
		ShowPicActivity big = next(ShowPicActivity.class);
		View pic = big.findViewById(R.id.pic);
		assertNotNull(((ImageView) pic).getDrawable());
		// A pinch (the first finger still, the second spreading) is no tap; a tap closes the picture.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(pic, MotionEvent.ACTION_DOWN, 40);
		touch(pic, MotionEvent.ACTION_POINTER_DOWN | second, 40, 60);
		// Only the second finger moves, from x 60 to 160, while the first stays at 40: a 100 px
		// spread that the view must read as a pinch.
		touch(pic, MotionEvent.ACTION_MOVE, 40, 160);
		touch(pic, MotionEvent.ACTION_POINTER_UP | second, 40, 160);
		// After the second finger lifts, the remaining single-finger move and up must still not
		// count as a tap.
		touch(pic, MotionEvent.ACTION_MOVE, 40);
		touch(pic, MotionEvent.ACTION_UP, 40);
		assertFalse(big.isFinishing());
		// A plain down and up at the same point is a tap, and it closes the picture screen.
		touch(pic, MotionEvent.ACTION_DOWN, 40);
		touch(pic, MotionEvent.ACTION_UP, 40);
		assertTrue(big.isFinishing());
		upload.findViewById(R.id.submit_btn).performClick();

		waitFor(upload::isFinishing);
		assertEquals("Photo uploaded, awaiting review", ShadowToast.getTextOfLatestToast());
		assertEquals(5, P2PApplication.getInstance().getCurrentUser().getBankStatus());
		StubState.User u = stubUser();
		assertEquals(5, u.bankStatus);
		byte[] got = Files.readAllBytes(u.cardPicture);
		// A JPEG starts with the bytes FF D8. Masking with 0xff stops sign extension: byte 0xFF is
		// -1, and (0xFF << 8) | 0xD8 gives 0xFFD8.
		assertEquals(0xFFD8, ((got[0] & 0xff) << 8) | (got[1] & 0xff));
	}

	/** The add screen's checks come before any request; a failed check leaves the card to add again. */
	@Test
	public void addingChecksBankCityAndNumberFirst() throws Exception {
		// Status 3 (check failed) sets card fields on the stub user, yet the card screen still
		// offers adding a card again.
		tapBankItem(3, "Check failed, add again");
		next(BankCardActivity.class).findViewById(R.id.addbank).performClick();
		BankCardAddActivity add = next(BankCardAddActivity.class);
		View submit = add.findViewById(R.id.bankadd);
		// With an empty form the first check to fail is the bank, then the branch city, then the
		// number, each one reached by filling the one before.
		submit.performClick();
		assertEquals("Please select the bank", ShadowToast.getTextOfLatestToast());
		chooseBank(add, "BOC");
		submit.performClick();
		assertEquals("Please select the branch city", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.bankinfo).performClick();
		SelectBankDepositActivity place = next(SelectBankDepositActivity.class);
		// Only a province is tapped here, and the add screen comes back with a branch city already
		// filled in.
		place.findViewById(R.id.provincetext5).performClick();
		returnTo(add, place);
		assertTrue(texts(add).contains("杭州分行"));
		submit.performClick();
		assertEquals("Please enter the card number", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.addbankno)).setText("622202020011");
		submit.performClick();
		assertEquals("Please enter a valid card number", ShadowToast.getTextOfLatestToast());
		// After idling, the stub status is still 3, which shows that none of the refused forms
		// sent a request.
		idleFor(500);
		assertEquals(3, stubUser().bankStatus);
		((CheckBox) add.findViewById(R.id.bankAgreement)).setChecked(false);
		assertFalse(submit.isEnabled());
	}

	/**
	 * A third decimal is refused on the phone; any two-decimal amount (8.03 was refused by the
	 * old float check) goes to the server, and a wrong one ends the check (114: add the card again).
	 */
	@Test
	public void amountWithAThirdDecimalIsRefusedAndAWrongOneEndsTheCheck() throws Exception {
		tapBankItem(2, "Awaiting amount check");
		BankCardBindActivity bind = next(BankCardBindActivity.class);
		EditText amount = bind.findViewById(R.id.profit_amt);
		// Three decimals fail the check on the phone before any request is made.
		amount.setText("0.125");
		bind.findViewById(R.id.bind).performClick();
		assertEquals("Enter the amount with at most two decimals", ShadowToast.getTextOfLatestToast());
		// The pending amount survives, so the refused entry never reached the stub.
		idleFor(500);
		assertNotNull(stub.pendingBankAmount(NAME));

		// 8.03 passes the phone's two-decimal check and is sent. The stub treats it as wrong,
		// clears the pending amount and drops the status to 3, and the app's cached user follows.
		amount.setText("8.03");
		bind.findViewById(R.id.bind).performClick();
		waitFor(bind::isFinishing);
		assertEquals(3, stubUser().bankStatus);
		assertNull(stub.pendingBankAmount(NAME));
		assertEquals(3, P2PApplication.getInstance().getCurrentUser().getBankStatus());
	}

	/**
	 * Opens the bank picker, waits for its list to load from the stub, and clicks every row whose
	 * bankCode equals code. If nothing matches, nothing is clicked, and the finishing check in
	 * returnTo fails.
	 */
	private static void chooseBank(BankCardAddActivity add, String code) {
		add.findViewById(R.id.addbank).performClick();
		SelectBankActivity banks = next(SelectBankActivity.class);
		ListView list = banks.findViewById(R.id.bank_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (code.equals(((Bank) list.getAdapter().getItem(i)).bankCode)) {
				shadowOf(list).performItemClick(i);
			}
		}
		returnTo(add, banks);
	}

	/** The row of a column of the branch city screen that shows the text. */
	private static View row(Activity place, int column, String text) {
		// The column id names a LinearLayout whose children are the rows. A row matches when
		// texts() gives exactly text followed by a newline. If no row matches, an AssertionError
		// lists what the column does show.
		LinearLayout rows = place.findViewById(column);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).equals(text + "\n")) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(rows));
	}

	/** One touch event with a finger at each of these x (y 50). */
	private static void touch(View v, int action, float... xs) {
		// Pointer i gets id i and sits at (xs[i], 50), so the pointer count follows the number of
		// xs passed.
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xs[i];
			at[i].y = 50;
		}
		long now = SystemClock.uptimeMillis();
		// downTime and eventTime are both now. The eight trailing arguments set metaState,
		// buttonState and deviceId to 0, both precisions to 1, and edgeFlags, source and flags to
		// 0.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static StubState.User stubUser() {
		// The stub state is shared with the stub's request handling, so reads take the same lock
		// the tests take when they write to it.
		synchronized (stub.state()) {
			return stub.state().user(NAME);
		}
	}

	/** Hands the result that the picker finished with back to the screen that asked for it. */
	private static void returnTo(Activity caller, Activity picker) {
		// Asserts that the picker has finished, then delivers its result code and intent to the
		// caller. The request intent names the picker's class so the shadow can match it to the
		// request the caller started.
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(new Intent(caller, picker.getClass()), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/**
	 * A user who registered and passed the real-name check, at the bank state given (2: the card
	 * was added, its test amount paid), logged in the way the app keeps a login; the app starts,
	 * its User tab shows that bank state, and the user taps the bank card item.
	 */
	private static void tapBankItem(int bankStatus, String stateText) throws Exception {
		String phone = "13912345678";
		// The SMS send returns a sendId; registration then uses the code the stub last sent to
		// that phone and returns the session token.
		String sendId = callStub("/smsg/send", "phone", phone, "type", "1").getString("sendId");
		String token = callStub("/user/regist", "userName", NAME, "phone", phone, "password",
				"e10adc3949ba59abbe56e057f20f883e", "sendId", sendId, "validCode", stub.lastSmsCode(phone)).getString("token");
		synchronized (stub.state()) {
			StubState.User u = stub.state().user(NAME);
			// Marks the real-name check as passed so the User tab reaches the bank step.
			u.authStatus = 1;
			u.name = "Li Ming";
			// For 0 the card stays empty; for 2 the bind call below sets the card, so the fields
			// are not written here.
			if (bankStatus != 0 && bankStatus != 2) {
				u.bankStatus = bankStatus;
				u.bankCardNo = "6222020200112233";
				u.bankCode = "ICBC";
			}
		}
		// Binding through the endpoint sets status 2 and a pending test amount on the stub, as
		// addACard's assertions show the add flow does.
		if (bankStatus == 2) {
			callStub("/bankCard/bind", "token", token, "userName", NAME, "bankCardNo", "6222020200112233",
					"bankCode", "ICBC", "province", "北京", "city", "北京");
		}
		// The stored JSON holds the name and token under the key the app reads on start, so the
		// splash screen starts already logged in.
		SharePreferenceUtil.putCachedRuntimeData(P2PApplication.getInstance().getSharedPreferences(),
				Constants.PREF_LOGININFO, new JSONObject().put("userName", NAME).put("token", token).toString());
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen finishes and starts the tab home.
		waitFor(splash::isFinishing);
		P2PTabHome home = next(P2PTabHome.class);
		home.findViewById(R.id.tab3).performClick();
		// Waiting for both the name and the state text makes sure the user info has loaded before
		// the bank item is tapped.
		waitFor(() -> texts(home).contains("Li Ming") && texts(home).contains(stateText));
		home.findViewById(R.id.bank_view).performClick();
	}

	/** A real JPEG photo on the device. */
	private static File cardPhoto() throws Exception {
		// A 320 x 200 RGB image with a 60-row band in one colour and the rest in another; it has
		// no alpha channel, which the JDK's JPEG writer requires.
		BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++) {
			for (int y = 0; y < 200; y++) {
				img.setRGB(x, y, y < 60 ? 0x1f4e8c : 0xd8d8d8);
			}
		}
		File f = File.createTempFile("card", ".jpg");
		// ImageIO's built-in "jpg" writer produces a real JPEG, so the upload check on its first
		// two bytes can pass.
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** The device's media store, holding one picture. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the test sets the file
		 * before the provider is used.
		 */
		static File photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Values are placed by position, so the requested projection is taken to be path,
			// display name and date; addRow throws if it has a different number of columns.
			// lastModified is in milliseconds, so dividing by 1000 gives seconds (5,250 ms gives
			// 5).
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { photo.getAbsolutePath(), photo.getName(), photo.lastModified() / 1000 });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a JPEG, matching the single photo.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns no URI, and delete and update report 0
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
