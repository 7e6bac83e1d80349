/*
 * Exercises AppUpdateUtil's update check and APK download against a local UpdateServer, whose
 * check URL is passed in through the nortator.update.url system property. Results arrive later, so
 * tests wait through TestHost for the expected script calls or install sessions. A download ends
 * either in a PackageInstaller session or in an onDownloadUpdateFailed call with the file removed.
 * The server offers version code 5, name 1.0.5, a change log and a fixed APK body, and it is
 * stopped after each test.
 */
package com.nortator.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInstaller;
import android.os.Process;

import com.nortator.TestHost;
import com.nortator.launcher.AppActivity;
import com.nortator.update.server.UpdateServer;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateUtilTest {

    /**
     * Fixed APK body; its MD5 and length are what each download is told to expect.
     */
    private static final byte[] APK = "the new version's apk".getBytes();

    private AppActivity activity;
    private UpdateServer server;

    @Before
    public void launch() throws Exception {
        activity = TestHost.launch();
        server = new UpdateServer(5, "1.0.5", "bug fixes", APK);
        System.setProperty("nortator.update.url", server.getCheckUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anOlderVersionFindsTheServersUpdate() throws Exception {
        // Version code 4 is below the server's 5, so an update is found and its log, name and APK
        // URL become readable.
        AppUpdateUtil.doCheckUpdate(4);
        assertEquals(Arrays.asList("cc.AppUpdate.getInstance().onCheckUpdateBegan();", "cc.AppUpdate.getInstance().onCheckUpdateResultWithUpdate();"),
                TestHost.awaitScript("onCheckUpdateResult"));
        assertEquals("bug fixes", AppUpdateUtil.getUpdateLog());
        assertEquals("1.0.5", AppUpdateUtil.getVersionName());
        assertEquals(server.getApkUrl(), AppUpdateUtil.getUpdateUrl());
    }

    @Test
    public void theCurrentVersionABadStatusOrABadBodyFindNoUpdate() throws Exception {
        // The three URLs give the same version code, a missing path, and the APK body in place of
        // a check response; each must end without an update.
        String[] checkUrls = {server.getCheckUrl(), server.getBaseUrl() + "/missing", server.getApkUrl()};
        for (int i = 0; i < checkUrls.length; i++) {
            System.setProperty("nortator.update.url", checkUrls[i]);
            AppUpdateUtil.doCheckUpdate(5);
            // Each check adds two calls, began and result, so check n is done once 2n calls exist,
            // and its result sits at index 2n-1 (index 3 for the second).
            final int checks = i + 1;
            TestHost.await("check " + checks, new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return TestHost.scripts().size() == 2 * checks;
                }
            });
            assertEquals(checkUrls[i], "cc.AppUpdate.getInstance().onCheckUpdateResultWithoutUpdate();", TestHost.scripts().get(2 * i + 1));
        }
    }

    @Test
    public void aCheckThatEndsAfterDestroyTellsNoOneAndDoesNotCrash() throws Exception {
        final List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // An exception thrown on the check's thread would reach the default handler, so that
        // handler is swapped for a collector and restored in finally.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            // Threads alive before the check are remembered, so only the threads it started are
            // joined, each for up to 10 seconds.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            AppUpdateUtil.doCheckUpdate(4);
            AppUpdateUtil.destroy();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread)) {
                    thread.join(10000);
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Arrays.asList(), crashes);
        // The began call is made before destroy; the result that arrives after destroy sends
        // nothing.
        assertEquals(Arrays.asList("cc.AppUpdate.getInstance().onCheckUpdateBegan();"), TestHost.scripts());
    }

    @Test
    public void theServedApkIsFetchedAndHandedToTheInstaller() throws Exception {
        // The arguments are the URL, the expected MD5 as 32 hex digits, the expected size as a
        // decimal string, the file name in the cache directory, and the forced flag.
        AppUpdateUtil.doDownloadUpdate(server.getApkUrl(), md5(APK), String.valueOf(APK.length), "update.apk", false);
        awaitInstallSession();
        assertTrue(Arrays.equals(APK, Files.readAllBytes(apk().toPath())));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(TestHost.scripts().isEmpty());
    }

    @Test
    public void anApkWithAnotherMd5IsReportedAndDeleted() throws Exception {
        // Only the MD5 is wrong while the size matches, so the hash check alone rejects the file.
        AppUpdateUtil.doDownloadUpdate(server.getApkUrl(), md5("another apk".getBytes()), String.valueOf(APK.length), "update.apk", false);
        assertEquals(Arrays.asList("cc.AppUpdate.getInstance().onDownloadUpdateFailed();"), TestHost.awaitScript("onDownloadUpdateFailed"));
        assertFalse(apk().exists());
        assertTrue(installSessions().isEmpty());
    }

    @Test
    public void anApkAlreadyDownloadedIsNotFetchedAgain() throws Exception {
        FileOutputStream out = new FileOutputStream(apk());
        out.write(APK);
        out.close();
        // With the server stopped, any fetch would fail, so an install session shows that the
        // cached file with the matching MD5 was used.
        server.stop();
        AppUpdateUtil.doDownloadUpdate(server.getApkUrl(), md5(APK), String.valueOf(APK.length), "update.apk", false);
        awaitInstallSession();
        assertTrue(TestHost.scripts().isEmpty());
    }

    @Test
    public void aForcedUpdateEndsTheProcessAfterTheHandOver() throws Exception {
        AppUpdateUtil.doDownloadUpdate(server.getApkUrl(), md5(APK), String.valueOf(APK.length), "update.apk", true);
        TestHost.await("killed process", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowProcess.wasKilled(Process.myPid());
            }
        });
        // Once the process is killed, exactly one install session has been opened.
        assertEquals(1, installSessions().size());
    }

    private File apk() {
        return new File(activity.getCacheDir(), "update.apk");
    }

    private List<PackageInstaller.SessionInfo> installSessions() {
        return activity.getPackageManager().getPackageInstaller().getAllSessions();
    }

    private void awaitInstallSession() throws InterruptedException {
        TestHost.await("install session", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return installSessions().size() == 1;
            }
        });
    }

    private static String md5(byte[] bytes) throws Exception {
        // %032x pads with zeros to 32 hex digits, and signum 1 makes the digest positive, so a
        // digest starting with a zero byte still gives 32 digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
