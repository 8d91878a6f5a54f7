/*
 * Runs the update path against a server that publishes version 1.1: log in, take the button of the
 * home's update dialog, let _99_download_apk fetch the file and see whether an installer intent
 * follows. The @Before method fixes where the download lands and registers the served file's
 * signers for that path, so each test only chooses the installed app's signer. A matching signer
 * ends in an ACTION_VIEW intent through the file provider; another key, or a server that can't be
 * reached, ends in the error toast with the download screen still open.
 */
package com.welneza.EnvironmentCorp.enviroment;

import static com.welneza.EnvironmentCorp.enviroment.HomeTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import stubs.server.StubServer;

/**
 * The update: the home sees a newer version from the login, _99_download_apk downloads the file
 * from the server stand-in into Downloads and hands it to the installer only if it is signed as
 * the installed app is. Robolectric can't read an APK's signers, so the test reads them from the
 * served file (its v1 signature) and gives them to the package manager as the archive's, and gives
 * the installed app a signer, as a device would.
 */
public class UpdateTest extends AppTestBase {

    /**
     * A path relative to the working directory of the test run; it is both the bytes the tests
     * expect in Downloads and the source of the served signers.
     */
    private static final File SERVED = new File("stubs/update/enviroment-update.apk");

    /**
     * Where the downloaded file is expected, set before each test.
     */
    private File saved;

    @Before
    public void newerVersionOnTheServer() throws Exception {
        // The home keeps its reader in a static that outlives a test, so it is cleared before each
        // one.
        ReflectionHelpers.setStaticField(RFIDControlActivity.class, "mReader", null);
        server.publishVersion("1.1");
        // As on a device, the public Downloads folder lies in the external storage.
        Path storage = RuntimeEnvironment.getTempDirectory().createIfNotExists("storage");
        // Both the external storage and the public folders point at one temp folder, so
        // DIRECTORY_DOWNLOADS resolves inside it.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // The name must be the one the download screen writes, since the tests compare this file's
        // bytes with the served file and register the archive info under its path.
        saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "enviromentCorp4-debug.apk");
        PackageInfo archive = new PackageInfo();
        archive.signatures = signersOf(SERVED);
        // Registered by absolute path before the file exists, so the app sees these signers only
        // when it asks about the file at saved.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(saved.getAbsolutePath(), archive);
    }

    @Test
    public void updateSignedAsTheAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        // This certificate must be the one that signed the served file, so the installed and
        // downloaded signer lists match.
        installedSignedBy("stubs/update/release-cert.pem");

        _99_download_apk download = startTheUpdate();

        // The download ends asynchronously, so the intent is polled for rather than looked up
        // once.
        Intent install = waitForInstaller();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is handed over as a content URI under the authority packageName.fileprovider
        // and the path name download, not as a file path.
        assertEquals("content://" + app.getPackageName() + ".fileprovider/download/" + saved.getName(), install.getData().toString());
        // Without the read grant the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("신규 다운로드 : 100%", text(download, R.id.txtView01));
        // The screen finishes itself once it has handed the file over.
        assertTrue(download.isFinishing());
    }

    @Test
    public void updateSignedByAnotherKeyIsRefused() throws Exception {
        // A certificate other than the served file's signer, so the signer lists differ.
        installedSignedBy("src/test/resources/debug-cert.pem");

        _99_download_apk download = startTheUpdate();

        waitUntil(() -> "다운로드 에러".equals(ShadowToast.getTextOfLatestToast()));
        // The file is still downloaded in full; only the hand-over is refused.
        assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(saved.toPath()));
        assertNull(installer());
        assertFalse(download.isFinishing());
    }

    @Test
    public void failedDownloadShowsTheError() throws Exception {
        installedSignedBy("stubs/update/release-cert.pem");
        // The login runs before the network is broken, so it still reaches the server.
        RFIDControlActivity home = launch(nextStarted(login("carrier1", "pass1234")));
        // Port 0 asks the system for a free port; the socket closes when the try block ends, so
        // the port handed to StubServer.useAsProxy has no listener and the download that follows
        // fails, as the toast checks show.
        try (ServerSocket gone = new ServerSocket(0)) {
            StubServer.useAsProxy(gone.getLocalPort());
        }

        _99_download_apk download = openDownload(home);

        waitUntil(() -> "다운로드 에러".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the completion toast nor an installer intent may appear when the download fails.
        assertFalse(ShadowToast.showedToast("다운로드 완료되었습니다."));
        assertNull(installer());
        assertFalse(download.isFinishing());
    }

    /** Logs in, sees the home's update dialog and takes its button. */
    private _99_download_apk startTheUpdate() {
        RFIDControlActivity home = launch(nextStarted(login("carrier1", "pass1234")));
        return openDownload(home);
    }

    private static _99_download_apk openDownload(RFIDControlActivity home) {
        // The update dialog must be the latest alert dialog at this point, as it is right after
        // the home opens.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOk).performClick();
        return launch(nextStarted(home));
    }

    private Intent waitForInstaller() {
        // A one-slot array lets the lambda keep the intent it found, since installer() removes
        // each intent it reads and a second call would not see it again.
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = installer()) != null);
        return install[0];
    }

    /** The next started activity that views a file, or null. */
    private Intent installer() {
        // getNextStartedActivity removes each intent it returns, so intents other than ACTION_VIEW
        // are dropped for good while draining the queue.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        }
        return null;
    }

    private void installedSignedBy(String pem) throws Exception {
        try (InputStream in = new FileInputStream(pem)) {
            // Reads one X.509 certificate from the PEM file; its DER encoding becomes the
            // installed package's only signature.
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(cert.getEncoded())};
        }
    }

    /** The signers of an APK's v1 signature, as the package manager gives them. */
    private static Signature[] signersOf(File apk) throws Exception {
        // Opening with verify set to true makes the JarFile check the v1 signature of each entry
        // it reads.
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(manifest)) {
                // JarEntry.getCertificates returns the signers only after the entry has been read
                // to its end, so the bytes are read and thrown away.
                in.readAllBytes();
            }
            Certificate[] certs = manifest.getCertificates();
            Signature[] signers = new Signature[certs.length];
            for (int i = 0; i < certs.length; i++) signers[i] = new Signature(certs[i].getEncoded());
            return signers;
        }
    }
}
