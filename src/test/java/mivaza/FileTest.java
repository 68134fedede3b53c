/*
 * Checks New, Save, Save as, Open, Import and Exit through the same menus and dialogs a user
 * meets. Saved maps are compared field by field with describe(), which turns bubbles into strings
 * with ids shifted back by an offset. A file written by one window is opened in a second started
 * window, or given on the command line. Encrypted files are exercised with right, wrong and
 * cancelled passwords, and each case checks that a failed attempt leaves the map, file name and
 * password as they were.
 */
package mivaza;

import static mivaza.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPasswordField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import mivaza.api.Bubble;
import mivaza.api.BubbleBorder;
import mivaza.api.BubbleFill;
import mivaza.api.EncryptedSaving;
import mivaza.api.Shape;
import mivaza.api.Size;
import mivaza.event.FileMenuListener;

class FileTest {

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    @Test
    void newAsksFirstAndOnlyYesClearsTheMap() throws Exception {
        Main app = start();
        // The map now holds bubbles 1 and 2, so a reset is visible as a count of one.
        addJoinedBubble(app);
        run(() -> app.filename = "/somewhere/map.opm");
        menu(app, "File", "New");
        // No leaves both the bubbles and the file name untouched.
        answer("New Document", "No");
        assertEquals(2, app.manager.bubbles.size());
        assertEquals("/somewhere/map.opm", app.filename);

        menu(app, "File", "New");
        answer("New Document", "Yes");
        assertEquals(1, app.manager.bubbles.size());
        assertEquals(1, app.manager.bubbles.get(0).id);
        assertEquals("New Bubble", app.manager.bubbles.get(0).text);
        // After Yes the file name is cleared to an empty string and the title loses its file part.
        assertEquals("", app.filename);
        assertEquals("Open Mind", app.getTitle());
    }

    @Test
    void saveWritesAnOpmFileThatOpenAndTheCommandLineReadBackWhole(@TempDir File dir) throws Exception {
        Main app = start();
        addJoinedBubble(app);
        menu(app, "File", "Save");
        // Through the menu, a trial refuses both saving actions before any chooser opens.
        assertTrue(answer("Information", "OK").contains("activated copy"));
        menu(app, "File", "Save as");
        assertTrue(answer("Information", "OK").contains("activated copy"));

        // Behind the trial check: with no name yet, Save asks for one through Save as.
        later(() -> FileMenuListener.save(app));
        choose(new File(dir, "map"));
        File file = new File(dir, "map.opm");
        // The save runs on the event thread after the chooser closes, so the title change is
        // awaited rather than checked at once.
        waitUntil("the title", () -> app.getTitle().equals("Open Mind - map.opm"));
        idle();
        List<String> saved = describe(app.manager.bubbles, 0);

        Main opened = start();
        menu(opened, "File", "Open");
        choose(file);
        // Offset 1 matching offset 0 shows that the opened ids are one above the saved ones: the
        // fresh window's bubble keeps id 1, the loaded ids become 2 and 3, and currentID is
        // therefore 3.
        assertEquals(saved, describe(opened.manager.bubbles, 1));
        assertEquals(file.getAbsolutePath(), opened.filename);
        assertEquals(3, opened.manager.currentID);

        Main fromCommandLine = start(file.getAbsolutePath());
        assertEquals(saved, describe(fromCommandLine.manager.bubbles, 1));
        assertEquals("Open Mind - map.opm", fromCommandLine.getTitle());

        // A file holding an object of a class the program never saves is refused on opening.
        run(() -> {
            // The file name is already set, so save writes straight to map.opm without a dialog,
            // which is why run() may be used here.
            app.manager.bubbles.get(1).extra[0] = new java.util.Date();
            FileMenuListener.save(app);
        });
        menu(opened, "File", "Open");
        choose(file);
        assertTrue(answer("Fatal Error!", "OK").contains("REJECTED"));
        // After the refusal the second window holds just one bubble, described like the first
        // saved one with the same offset of 1.
        assertEquals(saved.subList(0, 1), describe(opened.manager.bubbles, 1));
    }

    @Test
    void saveAsEncryptsWithAPasswordThatOpenAsksForAndAWrongOneChangesNothing(@TempDir File dir) throws Exception {
        Main app = start();
        addJoinedBubble(app);
        later(() -> FileMenuListener.saveAs(app));
        // Picking the encrypted filter makes Save as ask for a password, which becomes the
        // window's password along with the .eopm name.
        choose(new File(dir, "secret"), "Encrypted Open Mind File (*.eopm)");
        password("right");
        File file = new File(dir, "secret.eopm");
        assertEquals(file.getAbsolutePath(), app.filename);
        assertEquals("right", app.password);
        // Reading the bytes as ISO-8859-1 maps each byte to a character, so the bubble text
        // "Second" cannot appear in the file as plain text.
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("Second"));
        List<String> saved = describe(app.manager.bubbles, 0);
        File blank = new File(dir, "blank.eopm");
        // An empty password is allowed when saving directly, and is used below to show that Cancel
        // still refuses the file.
        run(() -> EncryptedSaving.save(blank, "", app));

        Main opened = start();
        List<String> fresh = describe(opened.manager.bubbles, 0);
        menu(opened, "File", "Open");
        choose(file);
        password("wrong");
        assertTrue(answer("Error", "OK").contains("password is wrong"));
        // A wrong password leaves the fresh map, and the file name and password stay null.
        assertEquals(fresh, describe(opened.manager.bubbles, 0));
        assertNull(opened.filename);
        assertNull(opened.password);

        // Cancel opens nothing, not even a file saved with an empty password.
        menu(opened, "File", "Open");
        choose(blank);
        answer("Password", "Cancel");
        assertFalse(isShowing("Error"));
        assertEquals(fresh, describe(opened.manager.bubbles, 0));
        assertNull(opened.filename);
        assertEquals("Open Mind", opened.getTitle());

        menu(opened, "File", "Open");
        choose(file);
        password("right");
        // The right password loads the bubbles with the same one-id shift as a plain open, and
        // also stores the password and shows the file name in the title.
        assertEquals(saved, describe(opened.manager.bubbles, 1));
        assertEquals(file.getAbsolutePath(), opened.filename);
        assertEquals("right", opened.password);
        assertEquals("Open Mind - secret.eopm", opened.getTitle());
    }

    @Test
    void importMergesOpmAndEopmFilesWithIdsOffsetByTheCurrentId(@TempDir File dir) throws Exception {
        Main app = start();
        addJoinedBubble(app);
        File plain = new File(dir, "part.opm");
        File secret = new File(dir, "part.eopm");
        run(() -> {
            app.filename = plain.getAbsolutePath();
            FileMenuListener.save(app);
            EncryptedSaving.save(secret, "pw", app);
            // These values are set after both saves so that a failed import can be shown not to
            // overwrite them.
            app.filename = "mine.eopm";
            app.password = "mine";
        });
        List<String> part = describe(app.manager.bubbles, 0);

        later(() -> FileMenuListener.importOPM(app));
        choose(plain);
        assertEquals(4, app.manager.bubbles.size());
        assertEquals(part, describe(app.manager.bubbles.subList(0, 2), 0));
        // Imported bubbles follow the current ones with ids raised by 2: bubble 2 joined to 1
        // comes in as 4 joined to 3, which describe maps back to "2 [1]".
        assertEquals(part, describe(app.manager.bubbles.subList(2, 4), 2));
        assertEquals(4, app.manager.currentID);

        later(() -> FileMenuListener.importOPM(app));
        choose(secret);
        password("wrong");
        answer("Error", "OK");
        // A wrong password on import adds nothing and keeps the window's own file name and
        // password.
        assertEquals(4, app.manager.bubbles.size());
        assertEquals("mine.eopm", app.filename);
        assertEquals("mine", app.password);

        later(() -> FileMenuListener.importOPM(app));
        choose(secret);
        answer("Password", "Cancel");
        assertFalse(isShowing("Error"));
        assertEquals(4, app.manager.bubbles.size());

        later(() -> FileMenuListener.importOPM(app));
        choose(secret);
        password("pw");
        assertEquals(6, app.manager.bubbles.size());
        assertEquals(part, describe(app.manager.bubbles.subList(4, 6), 4));
        // The second import is shifted by 4, the current id at that point, and leaves currentID at
        // 6.
        assertEquals(6, app.manager.currentID);
    }

    @Test
    void exitAndClosingTheWindowAskFirst() throws Exception {
        Main app = start();
        menu(app, "File", "Exit");
        answer("Exit", "No");
        assertTrue(app.isShowing());

        // Dispatching the closing event opens a modal question, so it is queued with later() and
        // answered from the test thread.
        later(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
        answer("Exit", "No");
        assertTrue(app.isShowing());
        later(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
        answer("Exit", "Yes");
        // Yes disposes the window, which is awaited through isDisplayable rather than isShowing.
        waitUntil("the window to close", () -> !app.isDisplayable());
    }

    /**
     * Adds bubble 2, joined to bubble 1, with every saved property unlike the default's.
     */
    private static void addJoinedBubble(Main app) throws Exception {
        run(() -> {
            // Cloning the default bubble with the next id and then changing every saved field
            // makes any field that a save or open drops show up in describe().
            Bubble b = app.document.defaultBubble.clone(app.manager.getNextID(), app);
            b.joined = new int[] { 1 };
            b.text = "Second";
            b.textColor = Color.RED;
            b.shape = Shape.Diamond;
            b.size = new Size(210, 90);
            b.location = new Point(40, 300);
            b.fill = new BubbleFill(BubbleFill.FillType.Gradient, Color.YELLOW, Color.GREEN, false);
            b.border = new BubbleBorder(Color.MAGENTA, 7, BubbleBorder.BorderStyle.Dashed);
            // extra[0] holds a name and bytes; describe() casts it to Object[] and reads it back
            // in that form.
            b.extra[0] = new Object[] { "notes.txt", "attached".getBytes() };
            app.manager.add(b);
        });
    }

    /**
     * The saved properties of each bubble, with ids and links taken back by the offset.
     */
    private static List<String> describe(List<Bubble> bubbles, int offset) {
        List<String> out = new ArrayList<>();
        for (Bubble b : bubbles) {
            Object[] file = (Object[]) b.extra[0];
            // Ids and joined ids are both reduced by the offset, so bubbles loaded with shifted
            // ids compare equal to the originals.
            out.add((b.id - offset) + " " + Arrays.toString(Arrays.stream(b.joined).map(id -> id - offset).toArray())
                    + " " + b.text + " " + b.textColor + " " + b.shape + " " + b.size.width + "x" + b.size.height
                    + " " + b.location + " " + b.fill.type + " " + b.fill.color1 + " " + b.fill.color2 + " "
                    + b.fill.linear + " " + b.border.color + " " + b.border.width + " " + b.border.style + " "
                    + (file == null ? null : file[0] + new String((byte[]) file[1])));
        }
        return out;
    }

    private static void password(String password) throws Exception {
        // Waits for the Password dialog, types into its first password field on the event thread,
        // then clicks OK and waits for the dialog to close.
        Window dialog = window("Password");
        run(() -> first(dialog, JPasswordField.class).setText(password));
        answer("Password", "OK");
    }
}
