/*
 * Checks the main window's colour buttons and the bubble toolbar through synthetic mouse and key
 * events: background colour, history and image, connecting line colour, style and width, and the
 * selected bubble's font, colour, shape, fill and border. A toolbar button's colour menu is opened
 * by dispatching a click to it; swatches are then picked by colour, and the menu's extra buttons
 * are found by their y position. Whether a button's icon shows a colour is tested by painting the
 * button into an image and searching it for that pixel value. Both tests read the "color-history"
 * setting first and write it back in finally, because picking a swatch records the colour there.
 */
package mivaza;

import static mivaza.CanvasTest.selectFirst;
import static mivaza.EditTest.png;
import static mivaza.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import mivaza.api.Bubble;
import mivaza.api.BubbleBorder;
import mivaza.api.BubbleFill;
import mivaza.api.Document;
import mivaza.api.OMButton;
import mivaza.api.Shape;
import mivaza.dialogs.colorpicker.ColorStrip;
import mivaza.dialogs.colorpicker.ColourMenu;
import mivaza.dialogs.colorpicker.ColourMenuColour;
import mivaza.settings.Settings;

class ToolbarTest {

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    /**
     * A click on a component, queued so that a modal dialog it opens can be answered.
     */
    private static void clickOn(Component c) {
        // One MOUSE_CLICKED event with button 1 at (5, 5) is sent straight to the component's
        // listeners; queuing it through later lets the caller go on to find and answer the window
        // it opens.
        later(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5,
                1, false, MouseEvent.BUTTON1)));
    }

    /**
     * Opens the colour menu of a toolbar button.
     */
    private static ColourMenu open(OMButton button) {
        clickOn(button);
        return window(ColourMenu.class);
    }

    /**
     * Clicks the first swatch of this colour and waits for the menu to close.
     */
    private static void swatch(ColourMenu menu, Color colour) {
        // Swatches are compared with equals and the first match is clicked, so a colour shown both
        // in the palette and in the recent row is picked where it first appears.
        for (ColourMenuColour c : all(menu, ColourMenuColour.class)) {
            if (c.colour.equals(colour)) {
                clickOn(c);
                waitUntil("the colour menu to close", () -> !menu.isShowing());
                idle();
                return;
            }
        }
        throw new AssertionError("no swatch " + colour);
    }

    /**
     * The OMButton of a colour menu placed at this height, e.g. the gradient or image button.
     */
    private static OMButton buttonAt(ColourMenu menu, int y) {
        for (OMButton b : all(menu, OMButton.class)) {
            // Only visible buttons count, and y must match exactly: in these tests 153 opens the
            // Color Picker, 173 the gradient dialog for a fill or the image chooser for the
            // background, and 193 the image chooser for a fill.
            if (b.isVisible() && b.getY() == y) {
                return b;
            }
        }
        throw new AssertionError("no button at " + y);
    }

    private static boolean paints(Component c, Color colour) throws Exception {
        // The image is the component's current size, so a component with zero width or height
        // makes the BufferedImage constructor throw.
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        run(() -> c.paint(img.getGraphics()));
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                // A colour built from r, g and b has alpha 255, and getRGB on a TYPE_INT_RGB image
                // also reports full alpha, so an exact int comparison matches.
                if (img.getRGB(x, y) == colour.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void backgroundMenuSetsColourHistoryIconAndImageAndLinesMenuSetsColourStyleAndWidth() throws Exception {
        Main app = start();
        // The history is read before any swatch is picked, so finally can restore it.
        Color[] history = Settings.get("color-history", app).getColorArray();
        try {
            Color blue = new Color(52, 152, 219);
            // One swatch click sets the document background, puts the colour first in the history
            // and repaints the button's icon in that colour.
            swatch(open(app.backgroundButton), blue);
            assertEquals(blue, app.document.background);
            assertEquals(blue, Settings.get("color-history", app).getColorArray()[0]);
            assertTrue(paints(app.backgroundButton, blue));
            ColourMenu menu = open(app.backgroundButton);
            // The newest recent colour is the swatch at x 5, y 130 of a freshly opened menu.
            assertEquals(blue, all(menu, ColourMenuColour.class).stream().filter(c -> c.getY() == 130
                    && c.getX() == 5).findFirst().get().colour, "the newest recent colour comes first");
            File image = png();
            clickOn(buttonAt(menu, 173));
            choose(image);
            waitUntil("the background image", () -> app.document.backgroundImage != null);
            // The image from png is 30 pixels wide, which shows it was loaded as the background
            // image.
            assertEquals(30, app.document.backgroundImage.getWidth(null));

            // A press on the saturation strip moves it at once; a press below its end leaves it.
            clickOn(buttonAt(open(app.backgroundButton), 153));
            Window picker = window("Color Picker");
            JTextField hex = first(picker, JTextField.class);
            ColorStrip strip = first(picker, ColorStrip.class);
            // The press at y 125 sets the strip to about half saturation; the press at y 258 is
            // below the strip's end and must leave the hex field unchanged.
            clickAt(strip, 20, 125, 0);
            String half = onEdt(hex::getText);
            clickAt(strip, 20, 258, 0);
            assertEquals(half, onEdt(hex::getText));
            answer("Color Picker", "OK");
            Color picked = app.document.background;
            // Index 1 of RGBtoHSB is saturation, so the chosen background must sit at 0.5 within
            // 0.02.
            assertEquals(0.5, Color.RGBtoHSB(picked.getRed(), picked.getGreen(), picked.getBlue(), null)[1], 0.02);

            Color green = new Color(39, 174, 96);
            ColourMenu lines = open(app.connectingLineButton);
            // The style box and width spinner apply at once while the menu stays open; only the
            // swatch click afterwards closes it.
            run(() -> lines.borderStyle.setSelectedItem("Arrow"));
            assertEquals(Document.LineStyle.Arrow, app.document.lineStyle);
            run(() -> lines.borderWidth.setValue(7));
            assertEquals(7, app.document.lineWidth);
            swatch(lines, green);
            assertEquals(green, app.document.lineColor);
            assertTrue(paints(app.connectingLineButton, green));

            // closing a menu through the window system closes the menu alone and changes nothing
            Color background = app.document.background;
            ColourMenu closed = open(app.backgroundButton);
            // The menu's close operation is not EXIT_ON_CLOSE, so the WINDOW_CLOSING event closes
            // the menu without closing the app.
            assertNotEquals(JFrame.EXIT_ON_CLOSE, closed.getDefaultCloseOperation());
            run(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
            waitUntil("the colour menu to close", () -> !closed.isShowing());
            assertTrue(app.isShowing());
            assertEquals(background, app.document.background);
        } finally {
            Settings.set("color-history", history, app);
        }
    }

    @Test
    void bubbleToolbarChangesStyleFontSizeColourShapeFillAndBorderOfTheSelectedBubble() throws Exception {
        Main app = start();
        Color[] history = Settings.get("color-history", app).getColorArray();
        try {
            // With a bubble selected the bubble toolbar must be visible, and each change below
            // applies to that bubble.
            Bubble b = selectFirst(app);
            assertTrue(app.bubbleToolBar.isVisible());

            run(() -> app.bubbleOptionStyle.setSelectedItem("Italic"));
            assertEquals(Font.ITALIC, b.textFont.getStyle());
            // The family is chosen to differ from the bubble's current one, so the assertion
            // proves a change.
            String family = app.bubbleOptionFont.getItemAt(0).equals(b.textFont.getFamily())
                    ? app.bubbleOptionFont.getItemAt(1) : app.bubbleOptionFont.getItemAt(0);
            run(() -> app.bubbleOptionFont.setSelectedItem(family));
            assertEquals(family, b.textFont.getFamily());
            run(() -> app.bubbleOptionTextSize.setSelectedItem("20"));
            assertEquals(20, b.textFont.getSize());
            // Changing the size keeps the italic style set just before.
            assertEquals(Font.ITALIC, b.textFont.getStyle());
            JTextField size = (JTextField) app.bubbleOptionTextSize.getEditor().getEditorComponent();
            run(() -> size.setText(""));
            // Each character is typed as its own KEY_TYPED event; the field ends as "3612", so the
            // x and the minus sign are dropped and only digits are kept.
            for (char ch : "3x6-12".toCharArray()) {
                run(() -> size.dispatchEvent(new KeyEvent(size, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_UNDEFINED, ch)));
            }
            assertEquals("3612", size.getText());

            Color red = new Color(231, 76, 60);
            swatch(open(app.textColourButton), red);
            assertEquals(red, b.textColor);

            clickOn(app.bubbleShapeButton);
            waitUntil("the shape menu", app.shapeMenu::isShowing);
            // Every shape menu group is a JMenu whose items set the shape when clicked, and an
            // item's text is the enum name with underscores as spaces, so Flowchart_Terminator
            // shows as "Flowchart Terminator".
            for (Component group : app.shapeMenu.getComponents()) {
                for (Component item : ((JMenu) group).getMenuComponents()) {
                    run(((JMenuItem) item)::doClick);
                    assertEquals(((JMenuItem) item).getText(), b.shape.name().replace('_', ' '));
                }
            }
            // Flowchart_Terminator is the last item clicked, and the bubble stays selected
            // throughout.
            assertEquals(Shape.Flowchart_Terminator, b.shape);
            assertTrue(app.manager.isSelected(b));

            Color yellow = new Color(241, 196, 15);
            swatch(open(app.bubbleFillButton), yellow);
            assertEquals(yellow, b.fill.color1);
            // A swatch gives a Solid fill.
            assertEquals(BubbleFill.FillType.Solid, b.fill.type);
            ColourMenu fill = open(app.bubbleFillButton);
            clickOn(buttonAt(fill, 173));
            // OK in the gradient dialog switches the fill type to Gradient.
            answer("Gradient", "OK");
            waitUntil("the fill menu to close", () -> !fill.isShowing());
            idle();
            assertEquals(BubbleFill.FillType.Gradient, b.fill.type);
            ColourMenu cancelled = open(app.bubbleFillButton);
            clickOn(buttonAt(cancelled, 153));
            answer("Color Picker", "Cancel");
            waitUntil("the fill menu to close", () -> !cancelled.isShowing());
            idle();
            assertEquals(BubbleFill.FillType.Gradient, b.fill.type, "a cancelled colour picker changes nothing");
            ColourMenu imageFill = open(app.bubbleFillButton);
            clickOn(buttonAt(imageFill, 193));
            choose(png());
            waitUntil("the image fill", () -> b.fill.type == BubbleFill.FillType.Image);
            // The image from png is 20 pixels high, which shows it became the fill image.
            assertEquals(20, b.fill.image.getHeight());

            ColourMenu border = open(app.bubbleBorderButton);
            // The border menu works like the lines menu: style and width apply at once, and the
            // swatch sets the colour.
            run(() -> border.borderStyle.setSelectedItem("Dotted"));
            assertEquals(BubbleBorder.BorderStyle.Dotted, b.border.style);
            run(() -> border.borderWidth.setValue(8));
            assertEquals(8, b.border.width);
            swatch(border, red);
            assertEquals(red, b.border.color);
        } finally {
            Settings.set("color-history", history, app);
        }
    }
}
