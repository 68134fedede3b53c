/*
 * Runs a first start from empty settings: the activation dialog refuses a key, Start trial opens
 * the main window, and a later start goes straight to a trial window. StandIn runs a local server
 * process for this and routes HTTP connections to it through the proxy properties.
 */
package mivaza;

import static mivaza.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartTest {

    @AfterEach
    void closeWindows() throws Exception {
        closeAll();
    }

    @Test
    void firstStartAsksForActivationThenTheTrialOpensTheWindowAndTheNextStartGoesStraightThere() throws Exception {
        // Deleting these files makes the settings look empty, so the start goes to activation.
        new File(settingsDir(), "trial").delete();
        new File(settingsDir(), "settings.db").delete();
        File launcher = new File("/usr/share/applications/open-mind.desktop");
        launcher.delete();
        Main app;
        // The server process is stopped when the try block ends, after the main window has
        // appeared.
        try (StandIn server = new StandIn("3.1.0")) {
            List<Frame> before = Arrays.asList(Frame.getFrames());
            Main.main(new String[0]);
            Window gate = window("Activate Open Mind");
            run(() -> first(gate, JTextField.class).setText("ABCD-EFGH-1234"));
            click(gate, "Activate");
            assertTrue(answer("Error", "OK").contains("refused"));
            assertTrue(gate.isShowing(), "a refused key leaves the dialog open");
            click(gate, "Start trial");
            app = waitForMain(before);
        }
        assertTrue(app.trial);
        assertEquals("Open Mind", app.getTitle());
        assertEquals(6, app.getJMenuBar().getMenuCount());
        assertTrue(app.documentToolBar.isVisible());
        assertFalse(app.bubbleToolBar.isVisible());
        assertEquals(1, app.manager.bubbles.size());
        assertEquals("New Bubble", app.manager.bubbles.get(0).text);
        assertEquals(" Zoom: 100%", app.statusBar.getText());
        // The launcher file is checked only where that directory is writable.
        if (new File("/usr/share/applications").canWrite()) {
            waitUntil("the launcher", launcher::exists);
            waitUntil("the launcher's path", () -> read(launcher).contains("Exec=java -jar"));
            assertFalse(read(launcher).contains("%%PATH%%"));
        }

        Main second = start();
        assertTrue(second.trial);
        assertTrue(second.isShowing());
    }

    /**
     * Any read failure gives an empty string, so waitUntil keeps polling until the file exists and
     * holds the path.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
