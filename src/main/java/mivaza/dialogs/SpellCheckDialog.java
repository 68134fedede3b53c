/*
 * Steps through the words a spell checker flags in a given text, showing each one in red in an
 * HTML pane next to the checker's suggestions. The constructor builds the error list and the
 * controls, then calls next() to show the entry at index current. Most buttons apply a replacement
 * to text, skip the word or add it to the dictionary, then increment current and call next()
 * again. When current passes the last entry, next() queues a window-closing event. The
 * dictionary-language box stores its choice in Settings and may download a dictionary file.
 */
package mivaza.dialogs;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;

import mivaza.Main;
import mivaza.api.OMSpellChecker;
import mivaza.settings.Settings;
import mivaza.utils.Alerts;

public class SpellCheckDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Current text with every replacement accepted so far; next() highlights words from it but
	 * never writes the highlighting back.
	 */
	public String text;
	/**
	 * Flagged words in text order; a word misspelled twice appears twice.
	 */
	private final List<String> errors = new ArrayList<String>();
	/**
	 * Index into errors of the word on display; any value past the last index makes next() close
	 * the dialog.
	 */
	private int current = 0;
	private JTextPane textPane;
	private JList<String> suggestions;
	private JButton btnChange;
	private OMSpellChecker omSpellChecker;
	private JComboBox<String> language;
	/**
	 * Once set, it stays true, so every later next() call also applies the first suggestion
	 * without waiting for input.
	 */
	private boolean changeAll = false;
	private Main app;

	public SpellCheckDialog(String text, final OMSpellChecker omSpellChecker, Main app) {
		this.app = app;
		setResizable(false);
		final SpellCheckDialog thisDialog = this;
		this.text = text;
		this.omSpellChecker = omSpellChecker;
		// Becomes true only when text has spaces and none of its words is flagged.
		boolean esc = false;
		if(text.contains(" ")) {
			for(String word : text.split(" ")) {
				// Non-letters are stripped from both ends only, so "can't," becomes "can't". That
				// form is what later replacements search for in text.
				String str = word.replaceAll("^[^\\p{L}]+|[^\\p{L}]+$", "");
				if(!omSpellChecker.isSpeltCorrectly(word)) {
					errors.add(str);
				}
			}
			if(errors.size() == 0) {
				esc = true;
			}
		}else{
			// A text without spaces is taken as one error as is, without asking the checker or
			// stripping punctuation.
			errors.add(text);
		}
		setTitle("Spelling and Grammar");
		setAlwaysOnTop(true);
		setModal(true);
		setBounds(100, 100, 427, 260);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			textPane = new JTextPane();
			textPane.setContentType("text/html");
			textPane.setText(text);
			textPane.setBounds(10, 23, 255, 64);
			JScrollPane scrollPane = new JScrollPane(textPane);
			scrollPane.setBounds(10, 23, 255, 64);
			contentPanel.add(scrollPane);
		}
		{
			JButton btnCancel = new JButton("Cancel");
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					thisDialog.dispose();
				}
			});
			btnCancel.setBounds(286, 197, 125, 23);
			contentPanel.add(btnCancel);
		}
		{
			JButton btnIgnoreOnce = new JButton("Ignore Once");
			btnIgnoreOnce.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					current++;
					next();
				}
			});
			btnIgnoreOnce.setBounds(286, 11, 125, 23);
			contentPanel.add(btnIgnoreOnce);
		}
		{
			JButton btnIgnoreAll = new JButton("Ignore All");
			btnIgnoreAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Jumping past the end makes next() close the dialog at once, leaving the
					// remaining words unchanged.
					current = errors.size();
					next();
				}
			});
			btnIgnoreAll.setBounds(286, 38, 125, 23);
			contentPanel.add(btnIgnoreAll);
		}
		{
			JButton btnAddToDictionary = new JButton("Add to Dictionary");
			btnAddToDictionary.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Every non-letter is removed, not just those at the ends, so "can't" is added
					// as "cant".
					omSpellChecker.addWordToDictionary(errors.get(current).replaceAll("[^\\p{L}]", ""));
					current++;
					next();
				}
			});
			btnAddToDictionary.setBounds(286, 64, 125, 23);
			contentPanel.add(btnAddToDictionary);
		}
		{
			suggestions = new JList<String>();
			suggestions.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					if (evt.getClickCount() == 2) {
						if(!suggestions.getSelectedValue().equalsIgnoreCase("(No suggestions)")) {
							// replaceWord swaps every occurrence of the word in text, but not one
							// inside a longer word.
							thisDialog.text = replaceWord(thisDialog.text, errors.get(current), suggestions.getSelectedValue());
						}
						current++;
						next();
					}else if (evt.getClickCount() == 3) {
						if(!suggestions.getSelectedValue().equalsIgnoreCase("(No suggestions)")) {
							thisDialog.text = replaceWord(thisDialog.text, errors.get(current), suggestions.getSelectedValue());
						}
						current++;
						next();
					}
				}
			});
			suggestions.setBounds(10, 110, 255, 79);
			JScrollPane scrollPane = new JScrollPane(suggestions);
			scrollPane.setBounds(10, 110, 255, 79);
			contentPanel.add(scrollPane);
		}
		{
			btnChange = new JButton("Change");
			btnChange.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Uses whichever suggestion is selected; next() preselects the first one.
					thisDialog.text = replaceWord(thisDialog.text, errors.get(current), suggestions.getSelectedValue());
					current++;
					next();
				}
			});
			btnChange.setBounds(286, 107, 125, 23);
			contentPanel.add(btnChange);
		}
		{
			JButton btnChangeAll = new JButton("Change All");
			btnChangeAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					changeAll = true;
					// Change All always takes the first suggestion, whatever the user selected,
					// and the flag makes next() repeat this for every later word. With errors
					// ["teh", "recieve"] at index 0, this replaces "teh", then next() replaces
					// "recieve" with its first suggestion, sets current to 2 and closes.
					suggestions.setSelectedIndex(0);
					if(!suggestions.getSelectedValue().equalsIgnoreCase("(No suggestions)")) {
						thisDialog.text = replaceWord(thisDialog.text, errors.get(current), suggestions.getSelectedValue());
					}
					current++;
					next();
				}
			});
			btnChangeAll.setBounds(286, 132, 125, 23);
			contentPanel.add(btnChangeAll);
		}
		{
			JLabel lblNotInDictionary = new JLabel("Not in Dictionary:");
			lblNotInDictionary.setBounds(10, 7, 126, 14);
			contentPanel.add(lblNotInDictionary);
		}
		{
			JLabel lblSuggestions = new JLabel("Suggestions:");
			lblSuggestions.setBounds(10, 93, 126, 14);
			contentPanel.add(lblSuggestions);
		}
		{
			String[] languages = {
					""
			};
			language = new JComboBox<String>(languages);
			language.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Comparing with the stored setting keeps the startup selection below and the
					// reverts in setLanguage from running setLanguage again, because the setting
					// already matches in those cases.
					if(!Settings.get("spelling-language", app).getString().equalsIgnoreCase((String)language.getSelectedItem())) {
						Settings.set("spelling-language", language.getSelectedItem(), app);
						setLanguage(omSpellChecker);
					}
				}
			});
			// This model replaces the one built from languages above.
			language.setModel(new DefaultComboBoxModel<String>(new String[] {"Afrikaans", "Catalan", "Danish", "Dutch (Netherlands)", "English (Australia)", "English (Canada)", "English (New Zealand)", "English (United Kingdom)", "English (United States)", "French", "German (Austria)", "German (Germany)", "German (Switzerland)", "Irish", "Italian", "Malway (Malaysia)", "Norwegian (Norway)", "Norwegian Nynorsk", "Polish", "Portuguese (Brazil)", "Portuguese (Portugal)", "Romanian", "Russian", "Slovak", "Slovenian", "Spanish (Mexico)", "Spanish (Spain)", "Swahili", "Swedish (Sweden)", "Tagalog (Philippines)"}));
			language.setBounds(132, 198, 133, 20);
			language.setSelectedItem(Settings.get("spelling-language", app).getRaw());
			contentPanel.add(language);
		}
		{
			JLabel lblDictionaryLanguage = new JLabel("Dictionary language:");
			lblDictionaryLanguage.setBounds(10, 201, 126, 14);
			contentPanel.add(lblDictionaryLanguage);
		}
		if(esc) {
			// The close is queued on the system event queue rather than done here, so it is
			// handled after the constructor returns; next() is skipped because there is nothing to
			// show.
			WindowEvent closingEvent = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(closingEvent);
			return;
		}
		next();
	}

	private void setLanguage(OMSpellChecker spellChecker) {
		// For example, "German (Austria)" becomes "German_(Austria).dic", which is looked up in
		// the settings directory.
		String dic = Settings.get("spelling-language", app).getString().replace(" ", "_") + ".dic";
		// The English dictionaries ship with the program; others are downloaded on demand
		if(!dic.equalsIgnoreCase("English_(United_States).dic") && !dic.equalsIgnoreCase("English_(United_Kingdom).dic")) {
			if(!new File(Settings.getSettingsDir()+"/"+dic).exists()) {
				boolean download = Alerts.ask("You do not have a " + Settings.get("spelling-language", app).getString() + " dictionary. Would you like to install one?", "Install Dictionary");
				// Declining falls back to English (United States) in both the setting and the
				// combo box.
				if(!download) {
					Settings.set("spelling-language", "English (United States)", app);
					language.setSelectedItem("English (United States)");
					return;
				}
				DownloadManager manager = new DownloadManager("http://downloads.example/dictionaries/" + dic, Settings.getSettingsDir()+"/"+dic, Settings.get("spelling-language", app).getString() + " Dictionary", false);
				manager.setVisible(true);
				// done is read as soon as setVisible returns. If it is false, the setting is
				// reverted and any file left at the target path is deleted, so the exists check
				// above won't treat it as installed next time.
				if(!manager.done) {
					Settings.set("spelling-language", "English (United States)", app);
					language.setSelectedItem("English (United States)");
					if(new File(Settings.getSettingsDir()+"/"+dic).exists()) {
						new File(Settings.getSettingsDir()+"/"+dic).delete();
					}
					return;
				}
				Alerts.alert("Dictionary has successfully been installed!");
			}
		}
		// Nothing here reloads the checker with the new dictionary, hence the request to restart.
		Alerts.alert("Please restart Spelling & Grammar for changes to take effect.");
	}

	private void next() {
		// With an empty list, size - 1 is -1, so even current 0 closes the dialog.
		if(current > errors.size() - 1) {
			WindowEvent closingEvent = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(closingEvent);
			return;
		}
		String word = errors.get(current);
		// The highlighted copy goes only to the pane; text keeps the plain word.
		String updated = replaceWord(text, word, "<font color='red'><b>"+word+"</b></font>");
		textPane.setText(updated);
		// Each suggestion is turned into a string with toString before it is listed.
		List<?> st = omSpellChecker.getSuggestions(word);
		if(st.size() > 0) {
			int i = 0;
			String[] suggest = new String[st.size()];
			for(Object word2 : st) {
				suggest[i] = word2.toString();
				i++;
			}
			suggestions.setListData(suggest);
			btnChange.setEnabled(true);
		}else{
			suggestions.setListData(new String[]{"(No suggestions)"});
			btnChange.setEnabled(false);
		}
		// Preselecting the first entry lets Change and a double click act without the user
		// choosing.
		suggestions.setSelectedIndex(0);
		// Under Change All each call handles one word and then recurses, so the call depth grows
		// with the number of remaining errors.
		if(changeAll) {
			if(!suggestions.getSelectedValue().equalsIgnoreCase("(No suggestions)")) {
				text = replaceWord(text, errors.get(current), suggestions.getSelectedValue());
			}
			current++;
			next();
		}
	}

	/**
	 * Replaces each whole-word occurrence of word in text: one with only non-letters between it
	 * and the spaces around it, so "teh" is changed in "teh," but not in "tehran".
	 */
	private static String replaceWord(String text, String word, String replacement) {
		// "$1$2" puts back the leading space or text start and any leading punctuation, and the
		// lookahead leaves trailing punctuation in place. For example, with word "teh" and
		// replacement "the", "(teh), x" becomes "(the), x". Quoting makes characters such as "."
		// or "$" in either string literal.
		return text.replaceAll("(^| )([^\\p{L} ]*)" + Pattern.quote(word) + "(?=[^\\p{L} ]*( |$))", "$1$2" + Matcher.quoteReplacement(replacement));
	}
}
