/*
 * Drives the running app through its Themes menu and Theme Editor to check that themes can be
 * applied, edited, cancelled, created and deleted, and checks the id and name round trips of the
 * fill, border and line style enums. The helpers find each theme's submenu by its action command,
 * which is the theme's hash, and map the same hash to its .omtheme file under the settings
 * directory, so a test can check the menu and the disk together. Items are clicked through later,
 * so the test can go on to answer the modal dialog an item opens. Tests that write theme files
 * delete them in finally, and the edit test also calls installThemes there.
 */
package mivaza;

import static mivaza.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.drjekyll.fontchooser.FontDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import mivaza.api.Bubble;
import mivaza.api.BubbleBorder.BorderStyle;
import mivaza.api.BubbleFill.FillType;
import mivaza.api.Document.LineStyle;
import mivaza.settings.Settings;
import mivaza.themes.Theme;

class ThemeTest {

    /**
     * Every test starts its own app, so each one ends with closeAll.
     */
    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    /**
     * The Themes menu's entries, one menu per theme whose action command is the theme's hash.
     */
    private static List<JMenu> themeMenus(Main app) {
        // Only direct JMenu children of the top-level menu whose trimmed text is "Themes" are
        // collected, so plain items such as "Create a theme" are left out; with no such menu the
        // list is empty.
        List<JMenu> found = new ArrayList<>();
        for (int i = 0; i < app.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = app.getJMenuBar().getMenu(i);
            if (menu.getText().trim().equals("Themes")) {
                for (Component c : menu.getMenuComponents()) {
                    if (c instanceof JMenu) {
                        found.add((JMenu) c);
                    }
                }
            }
        }
        return found;
    }

    private static JMenu themeMenu(Main app, String hash) {
        // Returns null when no submenu carries this hash, which the tests use with assertNull to
        // prove an entry is gone.
        return themeMenus(app).stream().filter(m -> m.getActionCommand().equals(hash)).findFirst().orElse(null);
    }

    private static void clickItem(JMenu theme, String item) {
        for (Component c : theme.getMenuComponents()) {
            if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) {
                // Each item's name must equal its theme's hash, so the item is tied to the theme
                // it acts on and not only to its label.
                assertEquals(theme.getActionCommand(), c.getName());
                // The click is queued, so this returns while a modal dialog the item opens, such
                // as the Theme Editor, is still showing.
                later(((JMenuItem) c)::doClick);
                return;
            }
        }
        throw new AssertionError("no item " + item + " in theme " + theme.getText());
    }

    private static File themeFile(String hash) {
        // The path is the settings directory plus "/Themes/" plus the hash plus ".omtheme"; the
        // hash "damaged" gives Themes/damaged.omtheme, which the create test uses to plant an
        // unreadable file.
        return new File(Settings.getSettingsDir() + "/Themes/" + hash + ".omtheme");
    }

    private static Theme named(Main app, String name) {
        // get throws when no theme has this exact name, which fails the test at the point of
        // lookup.
        return app.themeManager.themes.stream().filter(t -> t.name.equals(name)).findFirst().get();
    }

    /**
     * Sets the name field of the Theme Editor, the text field that holds the theme's name.
     */
    private static void rename(Window editor, String from, String to) throws Exception {
        // The name field is the first text field whose text equals from, so from must match the
        // current name exactly.
        run(() -> all(editor, JTextField.class).stream().filter(f -> f.getText().equals(from)).findFirst().get()
                .setText(to));
    }

    @Test
    void theThemesMenuListsTheBuiltInThemesAndApplyRestylesBubblesBackgroundAndLines() throws Exception {
        Main app = start();
        // Fourteen built-in themes are expected; the create test relies on the same count.
        assertEquals(14, themeMenus(app).size());
        // The chosen theme differs from both the current background and the first bubble's fill
        // colour, so the assertions after applying can only pass if applying really changed them.
        Theme theme = app.themeManager.themes.stream()
                .filter(t -> !t.background.equals(app.document.background)
                        && !t.fill.color1.equals(app.manager.bubbles.get(0).fill.color1))
                .findFirst().get();
        // A second bubble, cloned from the default bubble, shows that applying reaches bubbles
        // beyond the first; it is checked through its border width.
        Bubble other = onEdt(() -> {
            Bubble b = app.document.defaultBubble.clone(app.manager.getNextID(), app);
            app.manager.add(b);
            return b;
        });
        clickItem(themeMenu(app, theme.getHash()), "Apply theme");
        idle();
        assertEquals(theme.background, app.document.background);
        assertEquals(theme.lineColor, app.document.lineColor);
        assertEquals(theme.lineStyle, app.document.lineStyle);
        assertEquals(theme.lineWidth, app.document.lineWidth);
        Bubble bubble = app.manager.bubbles.get(0);
        assertEquals(theme.fill.color1, bubble.fill.color1);
        assertEquals(theme.fill.color2, bubble.fill.color2);
        assertEquals(theme.border.color, bubble.border.color);
        assertEquals(theme.border.style, bubble.border.style);
        assertEquals(theme.border.width, other.border.width);
        assertEquals(theme.font, bubble.textFont);
        assertEquals(theme.textColor, bubble.textColor);
        // The document's default bubble takes the theme fill as well as the existing bubbles.
        assertEquals(theme.fill.color1, app.document.defaultBubble.fill.color1);

        // The bubble toolbar changes the selected bubble's border in place: only that bubble's.
        int width = theme.border.width;
        // If applying gave every bubble and the theme one shared border object, this write would
        // also change the other bubble and the theme, and the next two assertions would fail.
        bubble.border.width = width + 5;
        assertEquals(width, other.border.width);
        assertEquals(width, theme.border.width);
    }

    @Test
    void editThenCancelKeepsAThemeAndEditThenOkSavesItUnderItsNewHash() throws Exception {
        Main app = start();
        // The first theme's submenu; its action command is the hash under which its file must
        // already exist.
        JMenu edited = themeMenus(app).get(0);
        File before = themeFile(edited.getActionCommand());
        assertTrue(before.exists());
        File after = null;
        // The listed Theme object is kept so that after Cancel the test can check the same
        // instance is still registered, with its fill colour untouched.
        Theme listed = app.themeManager.getTheme(edited.getActionCommand());
        Color fill = listed.fill.color1;
        try {
            clickItem(edited, "Edit theme");
            // The editor's fill colour button is found by its tooltip and clicked through later
            // because it opens a modal colour picker.
            later(all(window("Theme Editor"), AbstractButton.class).stream()
                    .filter(b -> "Bubble fill colour 1".equals(b.getToolTipText())).findFirst().get()::doClick);
            EditTest.pickColour("123456");
            // After Cancel, the file, the menu entry, the fill colour and the Theme instance must
            // all be as before.
            answer("Theme Editor", "Cancel");
            assertTrue(before.exists());
            assertNotNull(themeMenu(app, edited.getActionCommand()));
            assertEquals(fill, listed.fill.color1);
            assertSame(listed, app.themeManager.getTheme(edited.getActionCommand()));

            clickItem(edited, "Edit theme");
            // Renaming alone is enough to give the theme a new hash: after OK the old file and
            // menu entry are gone and new ones exist under the new hash.
            rename(window("Theme Editor"), edited.getText(), "Edited theme");
            answer("Theme Editor", "OK");
            Theme theme = named(app, "Edited theme");
            after = themeFile(theme.getHash());
            assertFalse(before.exists());
            assertTrue(after.exists());
            assertNotNull(themeMenu(app, theme.getHash()));
            assertNull(themeMenu(app, edited.getActionCommand()));
        } finally {
            if (after != null) {
                after.delete();
            }
            // The renamed theme's file is removed whether or not the assertions passed.
            app.themeManager.installThemes();
        }
    }

    @Test
    void aCreatedThemeKeepsItsNameAndFontAndDeleteRemovesItsFileAndMenuEntry() throws Exception {
        Main app = start();
        // "Create a theme" opens the editor with the name "New Theme", which rename then replaces.
        menu(app, "Themes", "Create a theme");
        Window editor = window("Theme Editor");
        rename(editor, "New Theme", "Test theme");
        click(editor, "Set Font");
        FontDialog fonts = window(FontDialog.class);
        run(() -> fonts.setSelectedFont(new Font("DejaVu Serif", Font.BOLD, 20)));
        answer("Select Font", "OK");
        // A damaged theme file is reported and left out of the list and the menu.
        File damaged = themeFile("damaged");
        // Bytes that are no theme are written into the themes directory before OK, so saving hits
        // them when the themes are read back.
        Files.write(damaged.toPath(), "not a theme".getBytes());
        click(editor, "OK");
        // The error names StreamCorruptedException, which Java object streams raise for bytes that
        // lack their stream header.
        assertTrue(answer("Fatal Error!", "OK").contains("StreamCorruptedException"));
        // The damaged file is removed at once so it cannot affect the rest of this test or any
        // later test.
        damaged.delete();
        waitUntil("the editor to close", () -> !editor.isShowing());
        Theme created = named(app, "Test theme");
        File file = themeFile(created.getHash());
        try {
            assertTrue(file.exists());
            assertEquals("DejaVu Serif", created.font.getFamily());
            assertEquals(Font.BOLD, created.font.getStyle());
            assertEquals(20, created.font.getSize());
            // Fifteen entries: the fourteen built-in themes plus the created one; the damaged file
            // adds none.
            assertEquals(15, themeMenus(app).size());

            clickItem(themeMenu(app, created.getHash()), "Delete theme");
            idle();
            assertFalse(file.exists());
            assertNull(themeMenu(app, created.getHash()));
            // Delete removes both the file and the menu entry, bringing the count back to
            // fourteen.
            assertEquals(14, themeMenus(app).size());
        } finally {
            file.delete();
        }
    }

    @Test
    void fillBorderAndLineStylesRoundTripThroughTheirIdsAndNames() {
        // Each value must survive conversion to its id and back; border and line styles must also
        // be found again from their enum names.
        for (FillType type : FillType.values()) {
            assertEquals(type, FillType.getFromID(FillType.getID(type)));
        }
        for (BorderStyle style : BorderStyle.values()) {
            assertEquals(style, BorderStyle.getFromID(BorderStyle.getID(style)));
            assertEquals(style, BorderStyle.getFromString(style.name()));
        }
        for (LineStyle style : LineStyle.values()) {
            assertEquals(style, LineStyle.getFromID(LineStyle.getID(style)));
            assertEquals(style, LineStyle.getFromString(style.name()));
        }
    }
}
