/*
 * Covers the app's update flow against the stub server, which is first told that a version 1.1
 * exists. The tests check the prompt reached from the More tab and at start-up, and the handling
 * of a finished download. The first and third tests share acceptUpdate, which checks the dialog
 * and the download intent it starts. installDownloadedUpdate runs with the Downloads shadow, which
 * fetches the file from the stub at enqueue time. It then hands broadcasts to the receiver through
 * deliver: a download completion with a foreign id, the update's own completion, then package
 * replaced.
 */
package com.beltalin.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.beltalin.p2p.entity.VersionImpl;
import com.beltalin.p2p.more.VersionActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import util.PreferenceUtils;

/** Updating the app: the version check, the prompt at start and the install of a downloaded update. */
public class UpdateTest extends AppTestCase {

	@Test
	public void versionCheckOffersTheNewerVersion() {
		// Version 1.1 is announced before the screen opens, so the check that the screen runs
		// finds a newer version.
		stub.setVersion("1.1", "Faster charts", 0, "/download/beltalin-p2p-1.1.apk");
		MoreTest.more().findViewById(R.id.versionLayout).performClick();
		VersionActivity version = next(VersionActivity.class);
		waitFor(() -> "A new version is available".equals(ShadowToast.getTextOfLatestToast()));
		// The screen text must still contain 1.0 while 1.1 is on offer.
		assertTrue(texts(version).contains("1.0"));
		version.findViewById(R.id.version_update).performClick();
		// A short idle lets the update dialog appear before acceptUpdate reads the latest one.
		idleFor(100);
		acceptUpdate();
		assertTrue(version.isFinishing());
	}

	@Test
	public void sameVersionIsTheNewest() {
		// The stub's version is left unset here, so the check has nothing newer to offer and the
		// update button only toasts.
		MoreTest.more().findViewById(R.id.versionLayout).performClick();
		VersionActivity version = next(VersionActivity.class);
		waitFor(() -> texts(version).contains("This is the newest version"));
		version.findViewById(R.id.version_update).performClick();
		assertEquals("You already have the newest version", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updatePromptAtStart() {
		stub.setVersion("1.1", "Faster charts", 0, "/download/beltalin-p2p-1.1.apk");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// As in StartTest, two idle seconds carry the splash through to the tab screen, where the
		// prompt is raised.
		idleFor(2000);
		P2PTabHome home = next(P2PTabHome.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		acceptUpdate();
		// Accepting the prompt closes the tab screen as well as starting the download view.
		assertTrue(home.isFinishing());
	}

	/** The update dialog shows the stub's version 1.1, and its OK opens the download on the stub. */
	private static void acceptUpdate() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("Faster charts", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A brief idle lets the positive button's work run before the started intent is read and
		// taken off the application's list.
		idleFor(100);
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download is handed to a viewer as a plain URL: the stub's base address plus the path
		// given to setVersion.
		assertEquals(stub.baseUrl() + "/download/beltalin-p2p-1.1.apk", download.getDataString());
	}

	@Test
	@Config(shadows = Downloads.class)
	public void installDownloadedUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		stub.setVersion("1.1", "Faster charts", 0, "/download/beltalin-p2p-1.1.apk");
		VersionImpl check = new VersionImpl();
		// Queries the stub directly, without a screen; the wait below polls until getVersion is
		// filled.
		check.queryVersion("beltalin", "1.0", null, "");
		waitFor(() -> check.getVersion() != null);
		// The download of the update, as the system's DownloadManager does it.
		File apk = new File(app.getExternalFilesDir(null), "beltalin-p2p-1.1.apk");
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// With the Downloads shadow, enqueue writes the file before it returns, so the contents
		// can be checked straight away.
		long id = downloads.enqueue(new DownloadManager.Request(Uri.parse(check.getVersion().getLocalUrl()))
				.setDestinationUri(Uri.fromFile(apk)));
		// The file's bytes, read as UTF-8, must equal the stub's body exactly.
		assertEquals("beltalin-p2p 1.1\nFaster charts", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		// The receiver is expected to act only for the id stored under this key, which is why the
		// id + 1 broadcast below must start nothing.
		PreferenceUtils.put(app, "pref_update_version_id", id);
		ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
		IntentFilter apkFilter = new IntentFilter(Intent.ACTION_VIEW);
		apkFilter.addCategory(Intent.CATEGORY_DEFAULT);
		apkFilter.addDataScheme("file");
		apkFilter.addDataType("application/vnd.android.package-archive");
		// Registers an installer activity whose filter takes file URIs of the package MIME type,
		// so the install intent has an activity to resolve to.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apkFilter);

		// Another download's end is not the update's.
		deliver(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		// A completion with a different id starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		deliver(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The receiver also records the downloaded file's path under this key.
		assertEquals(apk.getPath(), PreferenceUtils.get(app, "pref_update_version_local_path"));

		// The package-replaced broadcast for this app's own package removes the downloaded file.
		deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.beltalin.p2p")));
		assertFalse(apk.exists());
	}

	/**
	 * Hands a system broadcast to the receiver the manifest declares for it, as Android does (the
	 * host registers manifest receivers without their data schemes).
	 */
	private static void deliver(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver must match, and it must be CompleteReceiver, so the manifest entry
		// is checked before the receiver is called directly.
		assertEquals(1, receivers.size());
		assertEquals(CompleteReceiver.class.getName(), receivers.get(0).activityInfo.name);
		new CompleteReceiver().onReceive(app, intent);
	}

	/**
	 * The system's DownloadManager: a download is fetched at once into its destination, and a query
	 * gives each download's id and local file name.
	 */
	@Implements(DownloadManager.class)
	public static class Downloads extends ShadowDownloadManager {
		@Implementation
		@Override
		protected long enqueue(DownloadManager.Request request) {
			// The request's shadow exposes the URI and the destination that the test set.
			ShadowRequest r = Shadow.extract(request);
			try (InputStream in = new URL(r.getUri().toString()).openStream()) {
				// A real network read of the stub's URL; the whole body is written to the
				// destination, creating the file or replacing its contents.
				Files.write(new File(r.getDestination().getPath()).toPath(), in.readAllBytes());
			} catch (Exception e) {
				// Any read or write failure fails the test, with the cause attached.
				throw new AssertionError(e);
			}
			// The parent records the request and returns its id, which getRequest later uses to
			// find it again.
			return super.enqueue(request);
		}

		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			// Only two columns are offered, the id and the local file name, the latter taken from
			// the request's destination.
			MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_LOCAL_FILENAME});
			// One row is added per id in the query, in the query's order.
			for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
				ShadowRequest r = Shadow.extract(getRequest(id));
				cursor.addRow(new Object[] {id, r.getDestination().getPath()});
			}
			return cursor;
		}
	}
}
