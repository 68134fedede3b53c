/*
 * Drives the running program through its canvas to check selection, typing, dragging, resizing,
 * zooming, panning and Ctrl-click link opening, and draws bubbles and lines straight into images
 * to check what is painted. Each test starts its own app with start(), and the closeAll run after
 * every test leaves nothing open for the next. The helpers dragPath, centre, selectFirst and
 * dragHandle turn bubble geometry into pointer positions, and EditTest imports them as well.
 * Positions are computed from the canvas's current zoom and scroll, so a helper must be called
 * after any zoom or pan it should see.
 */
package mivaza;

import static mivaza.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import mivaza.api.Bubble;
import mivaza.api.BubbleBorder;
import mivaza.api.BubbleFill;
import mivaza.api.Document;
import mivaza.api.Draw;
import mivaza.api.Shape;
import mivaza.api.Size;
import mivaza.utils.Utils;

class CanvasTest {

    /**
     * JUnit runs this after every test, also after one that failed an assertion, so closeAll is
     * never skipped.
     */
    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    /**
     * Presses at (x0, y0), drags there to (x1, y1) in steps of at most 4 pixels, as a pointer
     * does, and releases.
     */
    static void dragPath(Component c, int x0, int y0, int x1, int y1, int modifiers) throws Exception {
        press(c, x0, y0, modifiers);
        // The step count is the longer axis distance divided by 4, and never less than 1. A drag
        // from (0, 0) to (57, -41) takes 57 / 4 = 14 steps, and a drag of zero length still sends
        // one drag event at the end point.
        int steps = Math.max(1, Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 4);
        for (int i = 1; i <= steps; i++) {
            // Each point is the start plus the whole offset times i / steps, multiplied before
            // dividing, so rounding never builds up and step i = steps lands exactly on (x1, y1).
            // For 57 over 14 steps the first point is x0 + 4 and the y offset is -41 / 14 = -2,
            // truncated toward zero.
            drag(c, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, modifiers);
        }
        // The release comes at the end point, the same place as the last drag event, so no jump is
        // seen on release.
        release(c, x1, y1, modifiers);
    }

    /**
     * Where the middle of the bubble is drawn on the canvas now.
     */
    static Point centre(Main app, Bubble b) {
        Canvas c = app.canvas;
        // The drawn top-left corner plus half the size scaled by the zoom, truncated to int. A
        // bubble 101 wide at zoom 1.5 gets 75 added to its drawn x.
        return new Point(b.getDrawnX(c.zoom, c.scrollX) + (int) (b.size.width * c.zoom / 2),
                b.getDrawnY(c.zoom, c.scrollY) + (int) (b.size.height * c.zoom / 2));
    }

    /**
     * Clicks the first bubble, which selects it, and returns it.
     */
    static Bubble selectFirst(Main app) throws Exception {
        // Relies on the document opened by start holding at least one bubble, at index 0.
        Bubble b = app.manager.bubbles.get(0);
        Point p = centre(app, b);
        clickAt(app.canvas, p.x, p.y, 0);
        return b;
    }

    /**
     * Drags the handle of the selected bubble by (dx, dy).
     */
    static void dragHandle(Main app, Bubble b, String handle, int dx, int dy, int modifiers) throws Exception {
        Canvas c = app.canvas;
        // The handle points are asked for with the canvas's own scroll and zoom, so they match
        // where the handles are painted now.
        Point h = b.getResizeButtons(c.scrollX, c.scrollY, c.zoom, c.getWidth() / 2, c.getHeight() / 2).get(handle);
        // Pressing 3 pixels into the handle lands inside its square, which the paint test shows
        // spans 8 pixels from the handle point.
        dragPath(c, h.x + 3, h.y + 3, h.x + 3 + dx, h.y + 3 + dy, modifiers);
    }

    @Test
    void clickSelectsTypingChangesTheTextAndDraggingKeepsTheBubbleUnderThePointerAt100And150Percent()
            throws Exception {
        Main app = start();
        Bubble b = selectFirst(app);
        assertTrue(app.manager.isSelected(b));
        assertTrue(app.bubbleToolBar.isVisible());
        assertFalse(app.documentToolBar.isVisible());

        var box = app.manager.bubbleTextBox;
        assertTrue(box.isVisible());
        // Selects the whole text first, so the typed characters replace it rather than add to it.
        run(box::selectAll);
        for (char ch : "Plan".toCharArray()) {
            // KEY_TYPED events carry the character with VK_UNDEFINED as key code, and each is
            // dispatched on the event thread straight to the text box.
            run(() -> box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_UNDEFINED, ch)));
        }
        assertEquals("Plan", b.text);

        // The first pass drags at 100%. The second comes after 10 more zoom-ins of 5% each, which
        // gives the 150% the status bar shows afterwards.
        for (int zoomSteps : new int[] {0, 10}) {
            for (int i = 0; i < zoomSteps; i++) {
                menu(app, "View", "Zoom in");
            }
            idle();
            double zoom = app.canvas.zoom;
            // The bubble is grabbed 20 and 30 pixels inside its drawn corner, with the scroll
            // taken as 0.
            int grabX = b.getDrawnX(zoom, 0) + 20;
            int grabY = b.getDrawnY(zoom, 0) + 30;
            dragPath(app.canvas, grabX, grabY, grabX + 57, grabY - 41, 0);
            // the point grabbed stays under the pointer, exactly at 100%, within a pixel at 150%
            int slack = zoomSteps == 0 ? 0 : 1;
            // The drawn corner should end at the pointer's end point less the grab offset. A grab
            // at 120 ends at 177, so the corner is drawn at 157.
            assertEquals(grabX + 57 - 20, b.getDrawnX(zoom, 0), slack);
            assertEquals(grabY - 41 - 30, b.getDrawnY(zoom, 0), slack);
            // getActualX turns the drawn x back into the stored location, with no rounding left
            // over.
            assertEquals(b.location.x, b.getActualX(b.getDrawnX(zoom, 0), zoom));
        }
        assertEquals(" Zoom: 150%", app.statusBar.getText());

        // (5, 505) is taken to be empty canvas, and a click there clears the selection.
        clickAt(app.canvas, 5, 505, 0);
        assertNull(app.manager.getSelectedBubble());
        assertFalse(app.bubbleToolBar.isVisible());

        // a drag begun on the empty canvas passes over the bubble and leaves it where it is
        Point location = new Point(b.location);
        Point p = centre(app, b);
        // The drag starts 30 pixels left of the bubble at the height of its centre and runs
        // through it to 100 pixels past the centre.
        dragPath(app.canvas, b.getDrawnX(app.canvas.zoom, 0) - 30, p.y, p.x + 100, p.y, 0);
        assertEquals(location, b.location);
    }

    @Test
    void eachHandleResizesTheBubbleAndShiftOnACornerKeepsTheRatio() throws Exception {
        Main app = start();
        Bubble b = selectFirst(app);
        int dx = 10;
        int dy = 6;
        // Each handle works on the size and place left by the previous handle, so the bubble must
        // still be selected after every drag, as asserted.
        for (String handle : new String[] {"BR", "TL", "TM", "TR", "MR", "BM", "BL", "ML"}) {
            Point location = new Point(b.location);
            int w = b.size.width;
            int h = b.size.height;
            dragHandle(app, b, handle, dx, dy, 0);
            boolean left = handle.endsWith("L");
            boolean right = handle.endsWith("R");
            boolean top = handle.startsWith("T");
            boolean bottom = handle.startsWith("B");
            String where = "handle " + handle;
            // A right handle adds dx to the width, a left one takes dx off, and a middle one
            // leaves it. BR gives w + 10 by h + 6, and TL gives w - 10 by h - 6, with the corner
            // moved by 10 and 6.
            assertEquals(w + (right ? dx : left ? -dx : 0), b.size.width, where);
            assertEquals(h + (bottom ? dy : top ? -dy : 0), b.size.height, where);
            // Only left and top handles move the location, and they move it by the drag, so the
            // opposite edge stays put.
            assertEquals(location.x + (left ? dx : 0), b.location.x, where);
            assertEquals(location.y + (top ? dy : 0), b.location.y, where);
            assertTrue(app.manager.isSelected(b), where);
        }

        // make the bubble square, then a Shift drag on a corner grows both sides alike
        dragHandle(app, b, "MR", b.size.height - b.size.width, 0, 0);
        assertEquals(b.size.height, b.size.width);
        int side = b.size.width;
        Point location = new Point(b.location);
        // The deltas of -24 and -12 are unequal, yet the result stays square and keeps the right
        // and bottom edges, so Shift grows both sides by one amount.
        dragHandle(app, b, "TL", -24, -12, InputEvent.SHIFT_DOWN_MASK);
        assertTrue(b.size.width > side + 12, "Shift drag grew the bubble");
        assertEquals(b.size.width, b.size.height);
        assertEquals(location.x + side, b.location.x + b.size.width, "right edge stays");
        assertEquals(location.y + side, b.location.y + b.size.height, "bottom edge stays");
    }

    @Test
    void resizeNeverGoesBelowTwentyPixelsAndTheOppositeEdgeStays() throws Exception {
        Main app = start();
        Bubble b = selectFirst(app);
        int right = b.location.x + b.size.width;
        int bottom = b.location.y + b.size.height;
        // ML is dragged 300 pixels right, well past the right edge, and TM 200 down, so both sides
        // hit their lower limit.
        dragHandle(app, b, "ML", 300, 0, 0);
        dragHandle(app, b, "TM", 0, 200, 0);
        // The limit is checked as 20 to 24 rather than exactly 20.
        assertTrue(b.size.width >= 20 && b.size.width < 25, "width " + b.size.width);
        assertTrue(b.size.height >= 20 && b.size.height < 25, "height " + b.size.height);
        // Shrinking from the left or top moves the location, so the right and bottom edges stay
        // where they were.
        assertEquals(right, b.location.x + b.size.width);
        assertEquals(bottom, b.location.y + b.size.height);
        // BR is dragged inward again from sizes already at the limit, and the sides still stay at
        // 20 or more.
        dragHandle(app, b, "BR", -100, -100, 0);
        assertTrue(b.size.width >= 20 && b.size.height >= 20);
    }

    @Test
    void handlesArePaintedWhereGetResizeButtonsPutsThem() {
        // A bubble is built directly, with no app, so only Draw and getResizeButtons are involved.
        Bubble b = new Bubble(1, new int[0], Shape.Rectangle, "", Color.BLACK, null,
                new BubbleFill(BubbleFill.FillType.Solid, Color.BLUE),
                new BubbleBorder(Color.BLUE, 3, BubbleBorder.BorderStyle.Solid));
        b.location = new Point(40, 50);
        int grey = new Color(147, 147, 147).getRGB();
        for (double zoom : new double[] {1.0, 1.5}) {
            BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            // The scroll of (10, -5) and each zoom are the same values given to getResizeButtons
            // below, so drawing and handle points are compared under one transform.
            Draw.drawBubble(b, true, false, g, 10, -5, zoom, 0, 0);
            g.dispose();
            for (Map.Entry<String, Point> e : b.getResizeButtons(10, -5, zoom, 0, 0).entrySet()) {
                Point h = e.getValue();
                String where = e.getKey() + " at zoom " + zoom;
                // Every handle is checked as an 8 by 8 square: grey at the offsets 0 and 7 on its
                // diagonal, and white at the offsets 1 and 6 inside it.
                assertEquals(grey, img.getRGB(h.x, h.y), where);
                assertEquals(grey, img.getRGB(h.x + 7, h.y + 7), where);
                assertEquals(Color.WHITE.getRGB(), img.getRGB(h.x + 1, h.y + 1), where);
                assertEquals(Color.WHITE.getRGB(), img.getRGB(h.x + 6, h.y + 6), where);
            }
        }
    }

    @Test
    void anArrowHeadGrowsWithTheZoomAsItsLineDoes() {
        // The array is indexed by zoom, 1 and 2, so index 0 stays unused.
        int[] rows = new int[3];
        for (int zoom = 1; zoom <= 2; zoom++) {
            BufferedImage img = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Draw.drawLine(g, new Point(20, 100), new Point(380, 100), Document.LineStyle.Arrow, 2, Color.RED,
                    new Size(40, 40), new Size(40, 40), 0, 0, zoom, 0, 0);
            g.dispose();
            // Counts the image rows that hold any red pixel, which is the height the line and
            // arrow head cover; the break counts each row once.
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    if (img.getRGB(x, y) == Color.RED.getRGB()) {
                        rows[zoom]++;
                        break;
                    }
                }
            }
        }
        // Doubling the zoom should double that height, within 2 rows: 12 rows at zoom 1 allow 22
        // to 26 at zoom 2.
        assertEquals(2 * rows[1], rows[2], 2, "rows the arrow covers at zoom 1 and 2: " + rows[1] + ", " + rows[2]);
    }

    @Test
    void ctrlClickInsideALinkBubbleSelectedOrNotBrowsesTheLinkTakenFromItsText() throws Exception {
        assertEquals("http://www.example.com", Utils.getLinkFromString("www.example.com"));
        assertEquals("http://www.example.com", Utils.getLinkFromString("See www.example.com today"));
        assertEquals("https://example.org/a", Utils.getLinkFromString("Notes:\nhttps://example.org/a"));
        assertEquals("", Utils.getLinkFromString("no link here"));

        Main app = start();
        Bubble b = app.manager.bubbles.get(0);
        run(() -> b.text = "see www.example.org");
        Point p = centre(app, b);
        // No browser can be started on the test display, so Desktop.browse answers with an
        // exception, which shows that the click reached it.
        List<Throwable> browsed = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on the event thread by the browse call go to the default handler,
        // where they are collected. The handler is restored in finally, so later tests see the
        // usual one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> browsed.add(e));
        Robot robot = new Robot();
        // The real Ctrl key is held down through Robot, so both clicks below carry it as real
        // input does.
        robot.keyPress(KeyEvent.VK_CONTROL);
        try {
            realClick(app.canvas, p.x, p.y, InputEvent.BUTTON1_DOWN_MASK);
            // The first click selects the bubble, and it browses too, since two browse exceptions
            // are expected for the two clicks.
            assertTrue(app.manager.isSelected(b));
            realClick(app.canvas, p.x, p.y, InputEvent.BUTTON1_DOWN_MASK);
        } finally {
            robot.keyRelease(KeyEvent.VK_CONTROL);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // One exception per click, whether or not the bubble was selected at the time.
        assertEquals(2, browsed.size(), browsed.toString());
        for (Throwable e : browsed) {
            // Each exception must have passed through a method named browse.
            assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(s -> s.getMethodName().equals("browse")), e.toString());
        }
    }

    @Test
    void theWheelZoomsWhileTheWindowsRootPaneOwnsTheFocus() throws Exception {
        Main app = start();
        // A real click on empty canvas at (60, 420) clears any selection before the focus is
        // moved.
        realClick(app.canvas, 60, 420, InputEvent.BUTTON1_DOWN_MASK);
        // Where the focus can rest once a bubble whose text was typed is deselected.
        run(() -> app.getRootPane().requestFocusInWindow());
        // The focus request takes effect later, so the test polls until the root pane owns the
        // focus.
        waitUntil("the root pane to own the focus", () -> app.getFocusOwner() == app.getRootPane());
        Robot robot = new Robot();
        robot.mouseWheel(-1);
        robot.waitForIdle();
        idle();
        // The status bar text becomes the failure message, which shows the zoom actually reached.
        assertTrue(app.canvas.zoom > 1.01, app.statusBar.getText());
    }

    @Test
    void zoomByMenuAndWheelMoveModePansEditModeMovesAndCtrlAltDragPans() throws Exception {
        Main app = start();
        Canvas c = app.canvas;
        Bubble b = app.manager.bubbles.get(0);
        menu(app, "View", "Zoom in");
        idle();
        // One zoom-in gives 105% and two zoom-outs from there give 95%, so each step is 5% either
        // way.
        assertEquals(" Zoom: 105%", app.statusBar.getText());
        menu(app, "View", "Zoom out");
        menu(app, "View", "Zoom out");
        idle();
        assertEquals(" Zoom: 95%", app.statusBar.getText());
        menu(app, "View", "Zoom in");
        idle();
        wheel(app, -1);
        assertTrue(c.zoom > 1.01, "wheel up zooms in");
        wheel(app, 1);
        // A notch up followed by a notch down brings the zoom back to 100%.
        assertEquals(" Zoom: 100%", app.statusBar.getText());

        Point p = centre(app, b);
        clickAt(c, p.x, p.y, 0);
        menu(app, "View", "Move mode");
        idle();
        assertNull(app.manager.getSelectedBubble());
        Point location = new Point(b.location);
        // In move mode a drag that starts on a bubble pans the view by the pointer's travel, 60
        // and -30, and leaves the bubble's location alone.
        dragPath(c, p.x, p.y, p.x + 60, p.y - 30, 0);
        assertEquals(60, c.scrollX);
        assertEquals(-30, c.scrollY);
        assertEquals(location, b.location);
        // The bubble is drawn shifted by exactly the pan.
        assertEquals(new Point(p.x + 60, p.y - 30), centre(app, b));

        menu(app, "View", "Edit mode");
        idle();
        p = centre(app, b);
        // Back in edit mode the same kind of drag moves the bubble by 20 and 20 at 100%, and the
        // scroll stays at 60.
        dragPath(c, p.x, p.y, p.x + 20, p.y + 20, 0);
        assertEquals(new Point(location.x + 20, location.y + 20), b.location);
        assertEquals(60, c.scrollX);

        int ctrlAlt = InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
        p = centre(app, b);
        // Ctrl and Alt make a drag on the bubble pan even in edit mode: the scroll goes from 60 to
        // 20 and from -30 to -22.
        dragPath(c, p.x, p.y, p.x - 40, p.y + 8, ctrlAlt);
        assertEquals(20, c.scrollX);
        assertEquals(-22, c.scrollY);
        assertEquals(new Point(location.x + 20, location.y + 20), b.location);
        // The Ctrl and Alt drag also leaves no bubble selected.
        assertNull(app.manager.getSelectedBubble());
    }

    /**
     * One notch of the wheel over the canvas, delivered to the window as the toolkit does.
     */
    private static void wheel(Main app, int rotation) throws Exception {
        // The wheel event goes to the window at (100, 300) in window coordinates, as unit
        // scrolling by 3 with the given rotation.
        Point at = new Point(100, 300);
        run(() -> app.dispatchEvent(new MouseWheelEvent(app, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0,
                at.x, at.y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation)));
    }
}
