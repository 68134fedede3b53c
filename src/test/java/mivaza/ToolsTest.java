/*
 * Tests the Tools menu through the running app: the spelling dialog and its Change, Change All and
 * Add to Dictionary actions, installing the French dictionary while a StandIn is open, search
 * highlighting with its recent-term list, and the list and chart dialogs. Two tests call
 * OMSpellChecker and ListDialog directly, without the dialogs. The add helper clones the default
 * bubble under the next free ID and gives it text, and last returns the newest bubble. Tests that
 * change the dictionary file or a setting save it first and write it back in finally.
 */
package mivaza;

import static mivaza.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import mivaza.api.Bubble;
import mivaza.api.BubbleFill;
import mivaza.api.OMSpellChecker;
import mivaza.dialogs.ListDialog;
import mivaza.settings.Settings;

class ToolsTest {

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    private static Bubble add(Main app, String text) {
        // The ID comes from getNextID, so each added bubble is distinct, and the text is set
        // before the bubble is added.
        Bubble b = app.document.defaultBubble.clone(app.manager.getNextID(), app);
        b.text = text;
        app.manager.add(b);
        return b;
    }

    private static Bubble last(Main app) {
        return app.manager.bubbles.get(app.manager.bubbles.size() - 1);
    }

    /**
     * The suggestions as text, as the dialog shows them through toString.
     */
    private static List<String> suggestions(OMSpellChecker checker, String word) {
        // getSuggestions is treated as a raw list and each entry is turned into text with
        // toString, the way the dialog shows it.
        return ((List<?>) checker.getSuggestions(word)).stream().map(Object::toString).collect(Collectors.toList());
    }

    @Test
    void spellingChecksEveryBubbleThenChangeChangeAllAndAddToDictionaryWork() throws Exception {
        File dictionary = new File(settingsDir(), "English_(United_States).dic");
        Main app = start();
        // The dictionary's bytes are saved after start and written back in finally, because Add to
        // Dictionary appends to this file.
        byte[] words = Files.readAllBytes(dictionary.toPath());
        try {
            Bubble changed = app.manager.bubbles.get(0);
            run(() -> changed.text = "Teh cat");
            Bubble changedAll = onEdt(() -> add(app, "Teh dgo"));
            Bubble added = onEdt(() -> add(app, "Buy 3 qwzx"));
            Bubble single = onEdt(() -> add(app, "Helo"));
            Bubble whole = onEdt(() -> add(app, "adn sadness, wrod's."));
            // The expected replacements are read from the checker's first suggestion, not written
            // out, so the assertions do not depend on the dictionary's word list.
            String teh = suggestions(app.spellChecker, "Teh").get(0);
            String dgo = suggestions(app.spellChecker, "dgo").get(0);
            String helo = suggestions(app.spellChecker, "Helo").get(0);
            String adn = suggestions(app.spellChecker, "adn").get(0);
            String wrod = suggestions(app.spellChecker, "wrod's").get(0);

            // Each answer handles the dialog's next stop in bubble order; the results show that
            // Change All fixed both words of the second bubble and that qwzx was added, not
            // changed.
            menu(app, "Tools", "Spelling & Grammar");
            answer("Spelling and Grammar", "Change");
            answer("Spelling and Grammar", "Change All");
            // The dialog names qwzx when it stops there, and the dictionary file afterwards ends
            // with "\nqwzx", so the word is appended on a line of its own.
            assertTrue(answer("Spelling and Grammar", "Add to Dictionary").contains("qwzx"));
            answer("Spelling and Grammar", "Change");
            click(window("Spelling and Grammar"), "Change");
            answer("Spelling and Grammar", "Change");
            assertTrue(answer("Information", "OK").contains("Spell check complete!"));
            assertEquals(teh + " cat", changed.text);
            assertEquals(teh + " " + dgo, changedAll.text);
            assertEquals("Buy 3 qwzx", added.text);
            assertEquals(helo, single.text, "a one-word bubble is checked too");
            // Only the words change, and punctuation stays in place: "wrod's" is replaced as a
            // whole, while the comma and full stop are kept.
            assertEquals(adn + " sadness, " + wrod + ".", whole.text, "whole words change, as written in the text");
            assertTrue(new String(Files.readAllBytes(dictionary.toPath())).endsWith("\nqwzx"));

            // Every word is now known: the next check goes straight to its end.
            menu(app, "Tools", "Spelling & Grammar");
            assertTrue(answer("Information", "OK").contains("Spell check complete!"));
        } finally {
            Files.write(dictionary.toPath(), words);
        }
    }

    @Test
    void choosingFrenchDownloadsItsDictionaryAndTheNextCheckUsesIt() throws Exception {
        File french = new File(settingsDir(), "French.dic");
        Main app = start();
        // "bonjour" is unknown to the English dictionary loaded at start, so the first check stops
        // on it.
        run(() -> app.manager.bubbles.get(0).text = "bonjour the qwzx");
        try (StandIn server = new StandIn("3.1.0")) {
            menu(app, "Tools", "Spelling & Grammar");
            Window check = window("Spelling and Grammar");
            assertTrue(text(check).contains("<b>bonjour</b>"), text(check));
            JComboBox<?> language = first(check, JComboBox.class);
            // Choosing French opens a modal question, so the choice is queued and the test answers
            // "Install Dictionary".
            later(() -> language.setSelectedItem("French"));
            answer("Install Dictionary", "Yes");
            Window download = window("Download Manager");
            AbstractButton finish = all(download, AbstractButton.class).stream()
                    .filter(b -> "Finish".equals(b.getText())).findFirst().get();
            // Finish becomes enabled only once the download completes.
            waitUntil("the download to finish", finish::isEnabled);
            answer("Download Manager", "Finish");
            assertTrue(answer("Information", "OK").contains("successfully been installed"));
            assertTrue(answer("Information", "OK").contains("restart"));
            answer("Spelling and Grammar", "Ignore All");
            answer("Information", "OK");
            // The spelling-language setting becomes French, and the installed file is byte for
            // byte the one under stubs/dictionaries.
            assertEquals("French", Settings.get("spelling-language", app).getString());
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/dictionaries/French.dic")),
                    Files.readAllBytes(french.toPath()));

            // The French dictionary replaces the one loaded at start: bonjour is now known, the
            // English word is not.
            menu(app, "Tools", "Spelling & Grammar");
            // Although the message asked for a restart, the next check already uses French: "the"
            // is flagged and "bonjour" is not.
            String shown = answer("Spelling and Grammar", "Ignore All");
            assertTrue(shown.contains("<b>the</b>"), shown);
            assertFalse(shown.contains("<b>bonjour</b>"), shown);
            answer("Information", "OK");
        } finally {
            // The English setting is restored and French.dic deleted, so later tests start with
            // the English dictionary.
            Settings.set("spelling-language", "English (United States)", app);
            french.delete();
        }
    }

    @Test
    void theSpellCheckerSkipsUrlsAndNumbersStripsPunctuationAndCapitalisesSuggestions() {
        // The checker is built with null, so it runs here without an app.
        OMSpellChecker checker = new OMSpellChecker(null);
        // Web addresses with or without a scheme, signed decimals, words wrapped in punctuation
        // and a lone bullet all count as correct; only the invented word fails.
        assertTrue(checker.isSpeltCorrectly("http://qwzx.example/zzq"));
        assertTrue(checker.isSpeltCorrectly("www.qwzx.example"));
        assertTrue(checker.isSpeltCorrectly("-3.5"));
        assertTrue(checker.isSpeltCorrectly("(cat),"));
        assertTrue(checker.isSpeltCorrectly("•"), "a list bullet is no word");
        assertFalse(checker.isSpeltCorrectly("qwzx"));
        List<String> capitalised = suggestions(checker, "Teh");
        assertTrue(capitalised.contains("The"), capitalised.toString());
        // Suggestions for a capitalised word are all capitalised, so "Teh" gives "The", while
        // "teh" gives "the".
        assertTrue(capitalised.stream().allMatch(s -> Character.isUpperCase(s.charAt(0))), capitalised.toString());
        assertTrue(suggestions(checker, "teh").contains("the"));
    }

    @Test
    void searchHighlightsMatchingBubblesRemembersTheLastTenTermsAndCancelClearsThem() throws Exception {
        Main app = start();
        // The saved value is raw, so any setting type can be written back; ten terms are preset so
        // the list is already full.
        Object recent = Settings.get("recent-searches", app).getRaw();
        String[] ten = {"s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9", "s10"};
        Settings.set("recent-searches", ten, app);
        try {
            Bubble apple = app.manager.bubbles.get(0);
            run(() -> apple.text = "Apple pie");
            Bubble banana = onEdt(() -> add(app, "Banana"));
            menu(app, "Tools", "Search");
            Window search = window("Search");
            JComboBox<?> term = first(search, JComboBox.class);
            run(() -> term.setSelectedItem("apple"));
            click(search, "Search");
            idle();
            assertTrue(apple.highlighted);
            assertFalse(banana.highlighted);
            List<String> kept = Arrays.asList(Settings.get("recent-searches", app).getStringArray());
            // The list stays at ten: the oldest term, s1, is dropped and the new term is appended
            // last. "apple" matched "Apple pie", so the search ignores case.
            assertEquals(Arrays.asList("s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9", "s10", "apple"), kept);

            run(() -> term.setSelectedItem("cherry"));
            click(search, "Search");
            assertTrue(answer("Information", "OK").contains("No results found matching 'cherry'"));
            // A search with no results shows a message and leaves the earlier highlights as they
            // were.
            assertTrue(apple.highlighted, "a search that finds nothing keeps the highlights");

            click(search, "Cancel");
            waitUntil("the search to close", () -> !search.isShowing());
            // Cancel clears the highlights when it closes the dialog.
            assertFalse(apple.highlighted);
        } finally {
            Settings.set("recent-searches", recent, app);
        }
    }

    @Test
    void insertListMakesABubbleOfBulletsNumbersLettersOrRomanNumerals() throws Exception {
        Main app = start();
        // Each expected text puts a prefix before every item and a newline after every line,
        // including the last; letters are lower case, Roman numerals upper case, and both are
        // followed by ")".
        String[][] lists = {
                {"Bullet Points", "\u2022 Milk\n\u2022 Eggs\n\u2022 Tea\n\u2022 Jam\n"},
                {"Numeric", "1) Milk\n2) Eggs\n3) Tea\n4) Jam\n"},
                {"Alphabetic", "a) Milk\nb) Eggs\nc) Tea\nd) Jam\n"},
                {"Roman Numerals", "I) Milk\nII) Eggs\nIII) Tea\nIV) Jam\n"}};
        for (String[] list : lists) {
            int count = app.manager.bubbles.size();
            menu(app, "Tools", "Insert list");
            Window dialog = window("Insert List");
            // The list type and the four table rows are set in one run, before OK is pressed.
            run(() -> {
                first(dialog, JComboBox.class).setSelectedItem(list[0]);
                JTable table = first(dialog, JTable.class);
                String[] items = {"Milk", "Eggs", "Tea", "Jam"};
                for (int row = 0; row < items.length; row++) {
                    table.setValueAt(items[row], row, 0);
                }
            });
            answer("Insert List", "OK");
            // Each OK adds exactly one bubble, holding the list text.
            assertEquals(count + 1, app.manager.bubbles.size());
            assertEquals(list[1], last(app).text);
        }
    }

    @Test
    void theChartWizardRefusesAnEmptyTableAndAddsABubbleFilledWithTheChart() throws Exception {
        Main app = start();
        menu(app, "Tools", "Insert chart");
        Window wizard = window("Chart Wizard");
        // Generate with an empty table shows an error, keeps the wizard open and adds no bubble to
        // the single one the app starts with.
        click(wizard, "Generate");
        assertTrue(answer("Error", "OK").contains("At least one value must be entered!"));
        assertTrue(wizard.isShowing());
        assertEquals(1, app.manager.bubbles.size());

        run(() -> {
            JTable table = first(wizard, JTable.class);
            table.setValueAt("Cats", 0, 0);
            // The value column takes Doubles, so 2.0 and 3.0 are entered as numbers, not text.
            table.setValueAt(2.0, 0, 1);
            table.setValueAt("Dogs", 1, 0);
            table.setValueAt(3.0, 1, 1);
        });
        answer("Chart Wizard", "Generate");
        assertEquals(2, app.manager.bubbles.size());
        Bubble chart = last(app);
        assertEquals(BubbleFill.FillType.Image, chart.fill.type);
        assertNotNull(chart.fill.image);
        // The chart bubble has an Image fill and empty text.
        assertEquals("", chart.text);
        // The chart is drawn into a clone, so the default bubble keeps its Solid fill and has no
        // image.
        assertEquals(BubbleFill.FillType.Solid, app.document.defaultBubble.fill.type, "the chart changes a clone only");
        assertNull(app.document.defaultBubble.fill.image);
    }

    @Test
    void listNumbersBecomeLettersAndRomanNumerals() {
        // Numbers 1 to 26 map to the letters a to z, and 27 gives null; Roman numerals use
        // subtractive pairs, so 1994 is M + CM + XC + IV, and 0 throws.
        assertEquals("a", ListDialog.convertNumberToLetter(1));
        assertEquals("z", ListDialog.convertNumberToLetter(26));
        assertNull(ListDialog.convertNumberToLetter(27));
        assertEquals("IV", ListDialog.convertNumberToRoman(4));
        assertEquals("XIV", ListDialog.convertNumberToRoman(14));
        assertEquals("MCMXCIV", ListDialog.convertNumberToRoman(1994));
        assertThrows(IllegalArgumentException.class, () -> ListDialog.convertNumberToRoman(0));
    }

    @Test
    void suggestionsForALowerCaseWordAreText() throws Exception {
        Main app = start();
        // Unlike the suggestions helper, contains is called on the raw list, so the entry must be
        // a String equal to "the", not just an object whose text is "the".
        assertTrue(app.spellChecker.getSuggestions("teh").contains("the"));
    }
}
