/*
 * Checks the editing features end to end: the undo and redo history, copy and paste, the Canvas
 * and Connecting lines dialogs, the popup menus of bubbles and of the empty canvas, and cloning
 * with offset. Pointer work reuses CanvasTest's helpers, and each test starts a fresh app through
 * start(). The helpers png, pickColour, popupItems and edit feed files to dialogs, answer the
 * colour picker, list the menu items showing, and run Edit menu items, waiting with idle for the
 * results to appear before anything is asserted.
 */
package mivaza;

import static mivaza.CanvasTest.centre;
import static mivaza.CanvasTest.dragHandle;
import static mivaza.CanvasTest.dragPath;
import static mivaza.CanvasTest.selectFirst;
import static mivaza.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import mivaza.api.Bubble;
import mivaza.api.BubbleFill;
import mivaza.api.Document;

class EditTest {

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    /**
     * A small PNG in a temporary file, deleted when the JVM ends.
     */
    static File png() throws Exception {
        // The picture is 30 by 20, and the background image width of 30 asserted later comes from
        // here.
        File f = File.createTempFile("picture", ".png");
        f.deleteOnExit();
        BufferedImage img = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, "png", f);
        return f;
    }

    /**
     * Answers the Color Picker with a colour typed as hex.
     */
    static void pickColour(String hex) throws Exception {
        Window picker = window("Color Picker");
        // Takes the first text field of the picker to be the hex entry.
        run(() -> first(picker, JTextField.class).setText(hex));
        answer("Color Picker", "OK");
    }

    private static List<String> popupItems() {
        List<String> items = new ArrayList<>();
        // Scans every window, since a popup menu can show in a window of its own, and lists only
        // items now showing.
        for (Window w : Window.getWindows()) {
            for (JMenuItem i : all(w, JMenuItem.class)) {
                if (i.isShowing()) {
                    // Disabled items get " (disabled)" added, so a test can tell "Paste" from
                    // "Paste (disabled)".
                    items.add(i.getText() + (i.isEnabled() ? "" : " (disabled)"));
                }
            }
        }
        return items;
    }

    private static void edit(Main app, String item) {
        menu(app, "Edit", item);
        // Waits for the event queue to empty, so the menu item's effect is in place before the
        // caller asserts.
        idle();
    }

    @Test
    void undoAndRedoTakeBackAndPutBackAMoveAnAddAndAResizeLastFirstAndTheMenuItemsFollow() throws Exception {
        Main app = start();
        assertFalse(app.editUndo.isEnabled());
        assertFalse(app.editRedo.isEnabled());
        Bubble first = app.manager.bubbles.get(0);
        Point start = new Point(first.location);
        Point p = centre(app, first);
        // Moving the first bubble 120 up is the first step in the history.
        dragPath(app.canvas, p.x, p.y, p.x, p.y - 120, 0);
        Point moved = new Point(first.location);
        assertTrue(app.editUndo.isEnabled());

        // (60, 420) is empty canvas, so the canvas menu opens and New Bubble adds the bubble at
        // index 1.
        rightClick(app.canvas, 60, 420);
        popup("New Bubble");
        Bubble added = app.manager.bubbles.get(1);
        p = centre(app, added);
        // Clicking the new bubble selects it, which gives it handles to drag.
        clickAt(app.canvas, p.x, p.y, 0);
        int width = added.size.width;
        dragHandle(app, added, "BR", -30, -20, 0);
        assertEquals(width - 30, added.size.width);
        // Nothing has been undone yet, so there is nothing to redo.
        assertFalse(app.editRedo.isEnabled());

        // Undo takes steps back last first: the resize, then the add, then the move.
        edit(app, "Undo");
        assertEquals(width, added.size.width);
        assertTrue(app.editRedo.isEnabled());
        edit(app, "Undo");
        assertEquals(Arrays.asList(first), app.manager.bubbles);
        edit(app, "Undo");
        assertEquals(start, first.location);
        // Undo stops at the starting bubble; loading the document is not a step that can be
        // undone.
        assertEquals(Arrays.asList(first), app.manager.bubbles, "the starting bubble stays");
        assertFalse(app.editUndo.isEnabled());
        assertTrue(app.editRedo.isEnabled());

        // Redo puts the steps back first to last: the move, the add, then the resize.
        edit(app, "Redo");
        assertEquals(moved, first.location);
        edit(app, "Redo");
        assertEquals(Arrays.asList(first, added), app.manager.bubbles);
        edit(app, "Redo");
        assertEquals(width - 30, added.size.width);
        assertFalse(app.editRedo.isEnabled());

        edit(app, "Undo");
        assertTrue(app.editRedo.isEnabled());
        p = centre(app, first);
        // A new move after an undo empties the redo list. The following Redo then changes nothing,
        // so the width stays as the undo left it, and the next Undo takes back only the new move.
        dragPath(app.canvas, p.x, p.y, p.x + 40, p.y, 0);
        assertFalse(app.editRedo.isEnabled(), "a new move clears redo");
        edit(app, "Redo");
        assertEquals(width, added.size.width);
        edit(app, "Undo");
        assertEquals(moved, first.location);
    }

    @Test
    void pastedBubblesAreIndependentCopiesAndCanvasAndConnectingLinesApplyOnOk() throws Exception {
        Main app = start();
        Bubble first = selectFirst(app);
        menu(app, "Edit", "Copy");
        // One copy is pasted twice, giving two new bubbles.
        menu(app, "Edit", "Paste");
        menu(app, "Edit", "Paste");
        idle();
        assertEquals(3, app.manager.bubbles.size());
        Bubble one = app.manager.bubbles.get(1);
        Bubble two = app.manager.bubbles.get(2);
        // All three ids differ.
        assertEquals(3, Arrays.asList(first.id, one.id, two.id).stream().distinct().count());
        assertEquals(first.text, one.text);
        Color fill = first.fill.color1;
        Point location = new Point(first.location);
        // Changing one copy's fill, location and border shows in neither the original nor the
        // other copy, so neither the copies nor the copy held for pasting share those objects.
        one.fill.color1 = Color.RED;
        one.location.x += 50;
        one.border.width = 11;
        assertEquals(fill, first.fill.color1);
        assertEquals(fill, two.fill.color1);
        assertEquals(location, first.location);
        assertEquals(location, two.location);
        assertNotEquals(11, first.border.width);

        File image = png();
        menu(app, "Edit", "Canvas");
        Window canvasOptions = window("Canvas Options");
        click(canvasOptions, "Select Color");
        pickColour("ff0000");
        click(canvasOptions, "Select Image");
        choose(image);
        // The background stays white while the dialog is open; the colour and image apply only on
        // OK.
        assertEquals(Color.WHITE, app.document.background, "nothing applies before OK");
        answer("Canvas Options", "OK");
        assertEquals(new Color(255, 0, 0), app.document.background);
        assertEquals(30, app.document.backgroundImage.getWidth(null));

        menu(app, "Edit", "Connecting lines");
        Window lines = window("Connecting Line Options");
        click(lines, "Select Color");
        pickColour("00ff00");
        click(lines, "Curved Line");
        // The first slider in the dialog sets the line width.
        run(() -> first(lines, JSlider.class).setValue(9));
        answer("Connecting Line Options", "OK");
        assertEquals(new Color(0, 255, 0), app.document.lineColor);
        assertEquals(Document.LineStyle.Curved, app.document.lineStyle);
        assertEquals(9, app.document.lineWidth);
    }

    @Test
    void bubbleMenuDuplicatesAttachesDetachesSetsDefaultAttachesNewCopiesDeletesAndAttachesFiles()
            throws Exception {
        Main app = start();
        // The system clipboard is emptied so the app starts with nothing to paste, and the Copy
        // later is the only source.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
        Bubble first = app.manager.bubbles.get(0);
        Point p = centre(app, first);
        rightClick(app.canvas, p.x, p.y);
        // A bubble with no link in its text and no attached file shows neither open item.
        assertFalse(popupItems().contains("Open link"));
        assertFalse(popupItems().contains("Open attached file"));
        popup("Duplicate");
        Bubble dup = app.manager.bubbles.get(1);
        assertNotEquals(first.id, dup.id);
        assertNotSame(first.fill, dup.fill);
        // The duplicate is placed on top of the first bubble, at its location, so this drag from p
        // moves the duplicate and ends its centre 150 lower.
        dragPath(app.canvas, p.x, p.y, p.x, p.y + 150, 0);
        Point q = centre(app, dup);
        assertEquals(p.y + 150, q.y);

        // The duplicate is selected, under its text box; the first bubble is not.
        assertTrue(app.manager.isSelected(dup));
        rightClick(app.canvas, q.x, q.y);
        // After Attach to bubble, the next click on another bubble joins the two and ends attach
        // mode.
        popup("Attach to bubble");
        clickAt(app.canvas, p.x, p.y, 0);
        assertArrayEquals(new int[] {first.id}, dup.joined);
        assertFalse(app.canvas.attachMode);
        rightClick(app.canvas, q.x, q.y);
        popup("Set as default");
        // Set as default stores a copy with id 0, no joins, and a location equal to the
        // duplicate's but not the same object.
        assertEquals(0, app.document.defaultBubble.id);
        assertArrayEquals(new int[0], app.document.defaultBubble.joined, "the default bubble has no joins");
        assertEquals(dup.location, app.document.defaultBubble.location);
        assertNotSame(dup.location, app.document.defaultBubble.location);
        rightClick(app.canvas, p.x, p.y);
        // Detach started from the first bubble and ended on the duplicate clears the duplicate's
        // joins.
        popup("Detach from bubble");
        clickAt(app.canvas, q.x, q.y, 0);
        assertArrayEquals(new int[0], dup.joined, "detach works from either end");
        assertFalse(app.canvas.detachMode);

        rightClick(app.canvas, p.x, p.y);
        // Attach new bubble joins a new bubble to the first one and places it at the default
        // bubble's location, taken from the duplicate above.
        popup("Attach new bubble");
        Bubble attached = app.manager.bubbles.get(2);
        assertArrayEquals(new int[] {first.id}, attached.joined);
        assertEquals(dup.location, attached.location);
        assertTrue(app.editUndo.isEnabled());

        rightClick(app.canvas, p.x, p.y);
        popup("Copy");
        assertTrue(app.manager.canPaste());
        rightClick(app.canvas, p.x, p.y);
        popup("Delete");
        assertFalse(app.manager.bubbles.contains(first));

        File file = png();
        // Attaching twice checks both storage forms: embedded keeps the file name with its bytes,
        // and linked keeps the absolute path with null bytes.
        for (boolean embed : new boolean[] {true, false}) {
            rightClick(app.canvas, q.x, q.y);
            popup("Attach file");
            Window dialog = window("Attach a File");
            click(dialog, "Browse");
            choose(file);
            if (embed) {
                click(dialog, "Embed file in mind map");
            }
            answer("Attach a File", "Insert");
            // extra[0] holds an array of two: the name or path, then the bytes or null.
            Object[] data = (Object[]) dup.extra[0];
            if (embed) {
                assertEquals(file.getName(), data[0]);
                assertArrayEquals(Files.readAllBytes(file.toPath()), (byte[]) data[1]);
            } else {
                assertEquals(file.getAbsolutePath(), data[0]);
                assertNull(data[1]);
            }
        }
        // The linked file is then moved away; the menu does not make it anew.
        assertTrue(file.delete());
        dup.text = "Read www.example.com";
        rightClick(app.canvas, q.x, q.y);
        // The item for the attached file shows from what is stored in extra[0], after the linked
        // file has gone.
        assertTrue(popupItems().containsAll(Arrays.asList("Open attached file", "Open link")));
        assertFalse(file.exists());
    }

    @Test
    void canvasMenuAddsPastesUndoesRedoesAndZooms() throws Exception {
        Main app = start();
        // With the clipboard emptied, Paste shows disabled on the canvas menu.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
        Bubble first = app.manager.bubbles.get(0);
        rightClick(app.canvas, 60, 420);
        assertTrue(popupItems().contains("Paste (disabled)"));
        popup("New Bubble");
        assertEquals(2, app.manager.bubbles.size());
        Bubble added = app.manager.bubbles.get(1);
        assertNotEquals(first.id, added.id);
        // New Bubble gives a fresh bubble with its own id, not the default bubble object itself.
        assertNotSame(app.document.defaultBubble, added);

        rightClick(app.canvas, 60, 420);
        popup("Undo");
        assertEquals(Arrays.asList(first), app.manager.bubbles);
        rightClick(app.canvas, 60, 420);
        popup("Redo");
        assertEquals(Arrays.asList(first, added), app.manager.bubbles);

        rightClick(app.canvas, 60, 420);
        popup("Zoom In");
        assertEquals(" Zoom: 105%", app.statusBar.getText());
        rightClick(app.canvas, 60, 420);
        popup("Zoom Out");
        assertEquals(" Zoom: 100%", app.statusBar.getText());

        // Copying through the bubble itself enables Paste in the canvas menu.
        first.copyToClipboard();
        rightClick(app.canvas, 60, 420);
        assertTrue(popupItems().contains("Paste"));
        popup("Paste");
        assertEquals(3, app.manager.bubbles.size());
    }

    @Test
    void clonesAreIndependentAndOffsetMovesIdAndJoins() throws Exception {
        Main app = start();
        Bubble original = app.manager.bubbles.get(0);
        // A join is set before cloning, so the copy's join array can be checked as an array of its
        // own.
        original.joined = new int[] {4};
        Color fill = original.fill.color1;
        Color border = original.border.color;
        Point location = new Point(original.location);
        int width = original.size.width;
        // The clone gets the id 9 and deep copies of fill, border, size, location, joins and
        // extra, which the changes below show.
        Bubble copy = original.clone(9, app);
        copy.fill.color1 = Color.RED;
        copy.fill.type = BubbleFill.FillType.Gradient;
        copy.border.color = Color.RED;
        copy.border.width = 12;
        copy.size.width = 33;
        copy.location.x = -5;
        copy.joined[0] = 7;
        copy.extra[0] = new Object[] {"notes.txt", null};
        assertEquals(fill, original.fill.color1);
        assertEquals(BubbleFill.FillType.Solid, original.fill.type);
        assertEquals(border, original.border.color);
        // 4 is the border width of the starting bubble.
        assertEquals(4, original.border.width);
        assertEquals(width, original.size.width);
        assertEquals(location, original.location);
        assertArrayEquals(new int[] {4}, original.joined);
        assertNull(original.extra[0]);

        // offset adds its argument to the id and to every joined id: 9 becomes 19 and 7 becomes
        // 17.
        copy.offset(10);
        assertEquals(19, copy.id);
        assertArrayEquals(new int[] {17}, copy.joined);
    }
}
