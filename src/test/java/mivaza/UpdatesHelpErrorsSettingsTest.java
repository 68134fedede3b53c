package mivaza;

import static mivaza.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import mivaza.api.Document;
import mivaza.dialogs.DownloadManager;
import mivaza.event.FileMenuListener;
import mivaza.settings.Settings;

class UpdatesHelpErrorsSettingsTest {

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    /**
     * Waits until no update check is still asking the server, and its answer has been shown.
     */
    private static void updateChecksDone() {
        // The check counts as finished once no thread outside the AWT event threads has a frame
        // from a nested class of Updates on its stack; idle() then lets any answer dialog reach
        // the screen before the caller looks for it.
        waitUntil("the update check", () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !t.getName().startsWith("AWT-EventQueue"))
                .noneMatch(t -> Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith("mivaza.Updates$"))));
        idle();
    }

    @Test
    void checkForUpdatesAsksAboutANewerVersionSaysUpToDateAndReportsAnUnreachableServer() throws Exception {
        // Port 0 yields a free port, and closing the socket at once leaves a port with no
        // listener, so the proxy set to it makes every server unreachable.
        try (ServerSocket closed = new ServerSocket(0)) {
            StandIn.proxy(closed.getLocalPort());
        }
        Main app = start();
        updateChecksDone();
        // The check made at start-up stays quiet on failure, unlike the one started from the menu.
        assertFalse(isShowing("Error"), "the silent check at start says nothing when the server is unreachable");

        try (StandIn server = new StandIn("3.10.0")) {
            menu(app, "File", "Check for updates");
            assertTrue(answer("Update available", "No").contains("3.10.0 is available"));
        }
        // Answering with the program's own version gives the up-to-date message.
        try (StandIn server = new StandIn(app.om_version)) {
            menu(app, "File", "Check for updates");
            assertTrue(answer("Information", "OK").contains("up to date"));
        }
        menu(app, "File", "Check for updates");
        assertTrue(answer("Error", "OK").contains("could not be reached"));
    }

    @Test
    void versionsAreComparedPartByPart() {
        // Parts are compared as numbers: 10 beats 9, though "3.10.0" sorts before "3.9.2" as text.
        assertTrue(Updates.isNewer("3.10.0", "3.9.2"));
        assertFalse(Updates.isNewer("3.9.2", "3.10.0"));
        assertFalse(Updates.isNewer("3.1.0", "3.1.0"));
        // An extra trailing part makes a version newer, while "3.1" is not newer than "3.1.0".
        assertTrue(Updates.isNewer("3.1.0.1", "3.1.0"));
        assertFalse(Updates.isNewer("3.1", "3.1.0"));
    }

    @Test
    void theDocumentationIsABundledReadablePdf() throws Exception {
        // Read as Help > Documentation reads it before copying it to a temporary file.
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("other/documentation.pdf")) {
            PDDocument pdf = PDDocument.load(in);
            try {
                assertTrue(pdf.getNumberOfPages() > 0);
                // Checking for extractable text, not only pages, confirms the PDF is more than
                // empty pages.
                assertFalse(new PDFTextStripper().getText(pdf).trim().isEmpty());
            } finally {
                pdf.close();
            }
        }
    }

    @Test
    void anErrorShowsTheReportWithJavaAndSystemSaveReportWritesItToALogFileAndTheWindowStillPaints()
            throws Exception {
        Main app = start();
        Document document = app.document;
        File folder = Files.createTempDirectory("openmind-errors").toFile();
        File notMap = new File(folder, "notes.opm");
        // A text file with the map extension fails to load as a map, raising the EOFException the
        // report must show.
        Files.write(notMap.toPath(), "notes\n".getBytes());
        later(() -> FileMenuListener.openFileRoutine(app, notMap));
        Window error = window("Fatal Error!");
        String report = text(error);
        assertTrue(report.contains("java.io.EOFException"), report);
        assertTrue(report.contains("Java version: " + System.getProperty("java.version")), report);
        assertTrue(report.contains("Operating system: " + System.getProperty("os.name")), report);

        // A save that fails says so, and the dialog stays for another try.
        click(error, "Save Report");
        // A file inside a folder that does not exist cannot be written, so the save fails.
        choose(new File(folder, "missing/crash"));
        assertTrue(answer("Error", "OK").contains("could not be saved"));
        assertTrue(error.isShowing());
        click(error, "Save Report");
        choose(new File(folder, "crash"));
        waitUntil("the error dialog to close", () -> !error.isShowing());
        // The chosen name "crash" is saved with ".log" added.
        String saved = new String(Files.readAllBytes(new File(folder, "crash.log").toPath()));
        assertTrue(saved.contains("java.io.EOFException"));
        assertTrue(saved.contains("Operating system: " + System.getProperty("os.name")));
        // The failed open keeps the current document, and the canvas still paints afterwards
        // without throwing.
        assertSame(document, app.document);
        run(() -> app.canvas.paint(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).createGraphics()));
    }

    @Test
    void cancelStopsARunningDownloadAndRemovesWhatItWrote() throws Exception {
        File to = new File(settingsDir(), "Slow.dic");
        // Bound to loopback with a backlog of one, so only the program's single request is
        // expected.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            StandIn.proxy(slow.getLocalPort());
            // A server that sends a long file slowly, for at most 30 seconds.
            Thread server = new Thread(() -> {
                try (Socket s = slow.accept()) {
                    // The header promises 100,000,000 bytes, but only 300 blocks of 1 KiB arrive,
                    // one every 100 ms, so the download cannot finish before it is cancelled.
                    s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 100000000\r\n\r\n".getBytes());
                    for (int i = 0; i < 300; i++) {
                        s.getOutputStream().write(new byte[1024]);
                        Thread.sleep(100);
                    }
                } catch (Exception stopped) {
                    // the program closed the connection
                }
            });
            // As a daemon the server thread cannot keep the JVM alive if the test fails.
            server.setDaemon(true);
            server.start();
            later(() -> new DownloadManager("http://downloads.example/dictionaries/Slow.dic", to.getPath(), "Slow", false)
                    .setVisible(true));
            // The file appearing shows the download has begun writing.
            waitUntil("the download to start", to::exists);
            answer("Download Manager", "Cancel");
            // The server thread ends once its writes fail on the closed connection, so its end
            // shows the program stopped reading; the partial file must be gone by then.
            waitUntil("the download to stop", () -> !server.isAlive());
            assertFalse(to.exists());
        }
    }

    @Test
    void settingsHaveDefaultsAreKeptBetweenRunsAndTheLegacyFileIsConverted() throws Exception {
        // Settings caches its map in a static field that load() fills once per JVM. Setting the
        // field back to null makes the next get() load from disk, as a new run would; the field
        // and settings.db are restored at the end.
        Field cache = Settings.class.getDeclaredField("settings");
        cache.setAccessible(true);
        Object cached = cache.get(null);
        File db = new File(settingsDir(), "settings.db");
        File legacy = new File(settingsDir(), "settings.settings");
        // settings.db is backed up so that the finally block can put it back.
        File backup = File.createTempFile("settings", ".db");
        boolean hadDb = db.exists();
        if (hadDb) {
            Files.copy(db.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try {
            db.delete();
            // With the cache cleared and no file on disk, get() must fall back to the defaults and
            // write a new settings.db.
            cache.set(null, null);
            assertEquals("English (United States)", Settings.get("spelling-language", null).getString());
            assertArrayEquals(new String[] {" "}, Settings.get("recent-searches", null).getStringArray());
            // The default colour history is nine copies of near-white (254, 254, 254).
            assertEquals(Collections.nCopies(9, new Color(254, 254, 254)),
                    Arrays.asList(Settings.get("color-history", null).getColorArray()));
            assertTrue(db.exists());

            Settings.set("recent-searches", new String[] {"alpha", "beta"}, null);
            // Clearing the cache again proves the value came back from disk, not from memory.
            cache.set(null, null);
            assertArrayEquals(new String[] {"alpha", "beta"}, Settings.get("recent-searches", null).getStringArray());

            db.delete();
            // The legacy file holds writeUTF strings: the spelling language, then the recent
            // searches joined by "||".
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(legacy))) {
                out.writeUTF("French");
                out.writeUTF("gamma||delta");
            }
            cache.set(null, null);
            assertEquals("French", Settings.get("spelling-language", null).getString());
            assertArrayEquals(new String[] {"gamma", "delta"}, Settings.get("recent-searches", null).getStringArray());
            // Values the legacy file lacks, such as the colour history, still get their nine
            // defaults.
            assertEquals(9, Settings.get("color-history", null).getColorArray().length);
            // Conversion deletes the legacy file and writes its values to settings.db.
            assertFalse(legacy.exists());
            assertTrue(db.exists());
        } finally {
            legacy.delete();
            if (hadDb) {
                Files.copy(backup.toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                db.delete();
            }
            backup.delete();
            // Restoring the cached map last hands later tests the settings this test found.
            cache.set(null, cached);
        }
    }
}
