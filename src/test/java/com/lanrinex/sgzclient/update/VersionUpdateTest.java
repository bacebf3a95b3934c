package com.lanrinex.sgzclient.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;

import com.lanrinex.sgzclient.LanguageTips;
import com.lanrinex.sgzclient.MainActivity;
import com.lanrinex.sgzclient.TestGame;
import com.lanrinex.stubs.GameLauncher;
import com.lanrinex.stubs.VersionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    /**
     * {base} becomes the test server's address, as aFailedDownloadOffersTheFullPackage expects of
     * the full URL.
     */
    private static final String NEW_VERSION = "{\"version\":\"1.24.2.0\",\"releaseDate\":\"2026-12-01\","
            + "\"fullPackageURL\":\"{base}/package.apk?full\",\"tinyPackageURL\":\"{base}/package.apk?tiny\","
            + "\"packageName\":\"com.lanrinex.sgzclient\",\"channelName\":\"MNM\"}";

    /**
     * Seed 7 gives the same 716,800 bytes each run; the progress dialog must end at that count.
     */
    private static byte[] packageFile() {
        byte[] bytes = new byte[700 * 1024];
        new Random(7).nextBytes(bytes);
        return bytes;
    }

    /**
     * Set after reset, which points the check at the shared "{}" server; launch, so no second
     * reset.
     */
    private static MainActivity startWith(VersionServer server) throws Exception {
        System.setProperty("sgz.version_check_url", server.url("/Api/andVersion.html"));
        return TestGame.launch(true).get();
    }

    /**
     * The answer arrives later, so this idles until the latest dialog is an AlertDialog showing
     * that tip.
     */
    private static AlertDialog dialogSaying(int tip) throws InterruptedException {
        String text = LanguageTips.getLanguageTips(tip);
        GameLauncher.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && text.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent nextStarted() throws InterruptedException {
        // getNextStartedActivity takes the intent off the queue, so the first one found is kept in
        // the array across polls.
        Intent[] started = new Intent[1];
        GameLauncher.idleUntil(() -> started[0] != null
                || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void noNewVersionOrAFailedRequestShowsNothing() throws Exception {
        TestGame.reset();
        try (VersionServer server = new VersionServer("{\"version\":\"\"}", null)) {
            startWith(server);
            assertTrue(GameLauncher.idleUntil(() -> GameLauncher.logged("已是最新版本")));
            // The query names package, current version and channel.
            assertEquals("package=com.lanrinex.sgzclient&ver=1.24.1.1&channel=MNM", server.queries.get(0));
        }
        TestGame.reset();
        try (VersionServer server = new VersionServer("not json", null)) {
            startWith(server);
            // An unparsable answer ends the same way as an empty version.
            assertTrue(GameLauncher.idleUntil(() -> server.queries.size() == 1 && GameLauncher.logged("已是最新版本")));
        }
        assertFalse("no update dialog", ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void startInstallsThePackThenDownloadsTheTinyPackageAndAsksToInstall() throws Exception {
        TestGame.reset();
        byte[] apk = packageFile();
        try (VersionServer server = new VersionServer(NEW_VERSION, apk)) {
            MainActivity activity = startWith(server);
            AlertDialog found = dialogSaying(9);
            assertEquals(LanguageTips.getLanguageTips(0), shadowOf(found).getTitle().toString());
            assertEquals(LanguageTips.getLanguageTips(11), found.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            found.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            Intent install = nextStarted();
            // Saved at the top of external storage as <package>_<version>.apk.
            File downloaded = new File(Environment.getExternalStorageDirectory(), "com.lanrinex.sgzclient_1.24.2.0.apk");
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(downloaded.getPath(), install.getData().getPath());
            assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
            // The tiny package is taken because the pack was installed first.
            assertTrue(server.downloads.get(0).endsWith("?tiny"));
            assertTrue(new File(activity.getFilesDir(), "rodisk.pak").isFile());
            ProgressDialog progress = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Found by its tip 24 message among all dialogs shown, since it is dismissed by
                // now.
                if (d instanceof ProgressDialog && LanguageTips.getLanguageTips(24).equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage()))) progress = (ProgressDialog) d;
            }
            assertEquals(apk.length, progress.getMax());
            assertEquals(apk.length, progress.getProgress());
            assertFalse(progress.isShowing());
            android.view.ViewGroup content = activity.findViewById(android.R.id.content);
            assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof VersionUpdateView);
            // 0 of 0 bytes must still draw without throwing.
            VersionUpdateView sizeless = new VersionUpdateView(activity);
            sizeless.onDownloadProgress("package.apk", 0, 0);
            sizeless.draw(new Canvas(Bitmap.createBitmap(260, 50, Bitmap.Config.ARGB_8888)));

            // the pack is in place now: nothing to install, so the full package
            TestGame.reset();
            // Same server, so this download is the second it saw.
            startWith(server);
            dialogSaying(9).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            nextStarted();
            assertTrue(server.downloads.get(1).endsWith("?full"));
        }
    }

    @Test
    public void laterDoesNothingMore() throws Exception {
        TestGame.reset();
        try (VersionServer server = new VersionServer(NEW_VERSION, packageFile())) {
            startWith(server);
            dialogSaying(9).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertTrue(GameLauncher.idleUntil(() -> GameLauncher.logged("用户未启动更新")));
            assertTrue(server.downloads.isEmpty());
        }
    }

    @Test
    public void aFailedDownloadOffersTheFullPackage() throws Exception {
        TestGame.reset();
        try (VersionServer server = new VersionServer(NEW_VERSION, null)) {
            startWith(server);
            // With no package the download fails: tip 3 under title tip 2, and its button hands
            // the full URL to ACTION_VIEW.
            dialogSaying(9).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AlertDialog error = dialogSaying(3);
            assertEquals(LanguageTips.getLanguageTips(2), shadowOf(error).getTitle().toString());
            error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent open = nextStarted();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(server.url("/package.apk?full"), open.getDataString());
        }
    }

    @Test
    public void spaceShortSaysSoAndTakesTheFullPackage() throws Exception {
        TestGame.reset();
        try (VersionServer server = new VersionServer(NEW_VERSION, packageFile())) {
            MainActivity activity = startWith(server);
            // Without the pack and with no free blocks in the files dir, tip 18 appears, the full
            // package is taken and no pack is written.
            new File(activity.getFilesDir(), "rodisk.pak").delete();
            ShadowStatFs.registerStats(activity.getFilesDir(), 100, 0, 0);
            dialogSaying(9).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            dialogSaying(18);
            nextStarted();
            assertTrue(server.downloads.get(0).endsWith("?full"));
            assertFalse(new File(activity.getFilesDir(), "rodisk.pak").exists());
        }
    }
}
