package mivaza.api;

import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.event.SpellChecker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mivaza.BubbleManager;
import mivaza.ErrorReporting;
import mivaza.Main;
import mivaza.dialogs.SpellCheckDialog;
import mivaza.settings.Settings;
import mivaza.utils.Alerts;
import mivaza.utils.Utils;

import org.apache.commons.io.FileUtils;

/**
 * A wrapper class to the spell check library to do all the spell check functions that the application will need.
 * 
 * This class stores the logic required to load dictionary files and make them available for spell checking, to check strings are spelt correct, to spell check dialog from the document window, and to add words to the user dictionary.
 */

public class OMSpellChecker {
	private SpellChecker spellCheck = null;
	private SpellDictionary dictionary = null;
	private final Main app;
	
	/**
	 * Load a new instance of a Spell Checker object
	 * @param app Main caller class
	 */
	
	public OMSpellChecker(Main app){
		
		this.app = app;
		
		// Spaces in the setting become underscores. For example, "English (United States)" maps to
		// "English_(United_States).dic".
		String dic = Settings.get("spelling-language", app).getString().replace(" ", "_") + ".dic";
		
		// Only these two dictionaries are bundled. Any other must already exist in the settings
		// directory.
		if (dic.equalsIgnoreCase("English_(United_States).dic") || dic.equalsIgnoreCase("English_(United_Kingdom).dic")){
			//en_US and en_UK dictionaries are bundled resources, copied to the settings dir before loading
			
			//Does file exist in the settings dir?
			File file = new File(Settings.getSettingsDir() + "/" + dic);
			// The bundled copy is made only once. An existing file is reused, so words added to it
			// are kept.
			if (!file.exists()){
				InputStream resource = getClass().getResourceAsStream("/dictionaries/" + dic);
				try {
					if (file.exists()){
						file.delete();
					}
					// In the constructor a failed copy is ignored; loadDictionary then reports the
					// missing file.
					FileUtils.copyInputStreamToFile(resource, file);
				} catch (IOException e) {
					
				}
				
			}
			loadDictionary(file);
		}else{
			loadDictionary(new File(Settings.getSettingsDir() + "/" + dic));
		}
		// Then, we create a spellcheck object, assign a dictionary and start checking:
		spellCheck = new SpellChecker(dictionary);
	}
	
	/**
	 * Load a dictionary file, and make the checker use it alone.
	 * @param file to load the dictionary from
	 */
	
	public void loadDictionary(File file){
		try {
			dictionary = new SpellDictionaryHashMap(file);
			// A new checker replaces the one of the previous dictionary.
			spellCheck = new SpellChecker(dictionary);
		} catch (FileNotFoundException e) {
			ErrorReporting.throwError(e);
		} catch (IOException e) {
			ErrorReporting.throwError(e);
		}
	}
	
	/**
	 * Returns a boolean stating whether this word is spelt correct or not. Also returns TRUE if this is an unchecked word, and needs to be skipped, e.g. numerical or a URL.
	 * @param word The word to be checked
	 * @return true if the word is spelt correctly or is skipped, false otherwise
	 */
	
	public boolean isSpeltCorrectly(String word){
		// Everything that is not a Unicode letter is stripped, so "don't," becomes "dont". The URL
		// and number checks still look at the raw word.
		String letters = word.replaceAll("[^\\p{L}]", "");
		//Now, we need to check that this is *not* a URL
		
		if (word.startsWith("http") || word.startsWith("www")){
			//This is a URL, we can continue without checking.
			return true;
		}
		
		if (Utils.isNumeric(word)){
			//This is a number, not a word
			return true;
		}
		
		if (letters.isEmpty()){
			//Only punctuation, such as a list bullet: there is no word to check
			return true;
		}
		
		return isCorrect(letters);
	}
	
	/**
	 * Spell check the document and all its nodes
	 * @param manager The bubbleManager being checked
	 */
	
	public void spellCheckDocument(BubbleManager manager){
		String dic = Settings.get("spelling-language", app).getString().replace(" ", "_") + ".dic";
		
		if (dic.equalsIgnoreCase("English_(United_States).dic") || dic.equalsIgnoreCase("English_(United_Kingdom).dic")){
			//en_US and en_UK dictionaries are bundled resources, copied to the settings dir before loading
			
			//Does file exist in the settings dir?
			File file = new File(Settings.getSettingsDir() + "/" + dic);
			if (!file.exists()){
				InputStream resource = getClass().getResourceAsStream("/dictionaries/" + dic);
				try {
					if (file.exists()){
						file.delete();
					}
					FileUtils.copyInputStreamToFile(resource, file);
				} catch (IOException e) {
					ErrorReporting.throwError(e);
				}
				
			}
			loadDictionary(file);
		}else{
			loadDictionary(new File(Settings.getSettingsDir() + "/" + dic));
		}
		
		if (manager.bubbles.size() > 0){
			for (Bubble b: manager.bubbles){
				
				//Each word of the node is checked individually, one word or several.
				boolean skip = true;
				// skip starts true and is cleared only by a failing word.
				for (String word: b.text.split(" ")){
					if (!isSpeltCorrectly(word)){
						skip = false;
					}
				}
				if (!skip){
					//If the word is not skipped, we should check it with the normal check
					SpellCheckDialog dialog = new SpellCheckDialog(b.text, this, app);
					dialog.setVisible(true);
					// The bubble text is replaced with whatever the dialog's text holds once
					// setVisible returns.
					b.text = dialog.text;
					dialog.dispose();
				}
			}
		}
		Alerts.alert("Spell check complete!");
		// The canvas and editor are refreshed so any replaced text shows.
		manager.repaintCanvas();
		manager.updateEditor();
	}
	
	/**
	 * Add a word to the user dictionary
	 * @param word The word to add
	 */
	
	public void addWordToDictionary(String word){
		String dic = Settings.get("spelling-language", app).getString().replace(" ", "_") + ".dic";
		File file = new File(Settings.getSettingsDir() + "/" + dic);
		
		// Words are added only when the dictionary file exists; otherwise the word is dropped.
		if (!file.exists()){
			return;
		}
		
		try {
			BufferedWriter output = new BufferedWriter(new FileWriter(file, true));
			// The file is opened in append mode, and a newline is written first so the word goes
			// on its own line.
			output.newLine();
			output.append(word);
			output.close();
		} catch (IOException e) {
			ErrorReporting.throwError(e);
		}
		
		// The dictionary is reloaded so the new word counts at once.
		loadDictionary(new File(Settings.getSettingsDir() + "/" + dic));
	}
	
	/**
	 * Check if the word is spelt correctly or not
	 * @param word The word to be checked
	 * @return boolean of whether the word is correct (true == correct)
	 */
	
	public boolean isCorrect(String word){
		return spellCheck.isCorrect(word);
	}
	
	/**
	 * Returns a set of suggestions for the corrections for the word
	 * @param word The word to find corrections for
	 * @return List of suggestions to replace the word 
	 */
	
	public List<String> getSuggestions(String word){
		// The library suggests its own word objects, so each is turned into its text.
		List<String> suggestions = new ArrayList<String>();
		for (Object suggestion: spellCheck.getSuggestions(word, 0)){
			suggestions.add(suggestion.toString());
		}
		
		// The word must be non-empty here. For a capitalised word each suggestion's first letter
		// is raised, so "Teh" turns "the" into "The".
		if (Character.isUpperCase(word.charAt(0))){
			int n = 0;
			for (String w: suggestions){
				suggestions.set(n, Character.toUpperCase(w.charAt(0)) + w.substring(1));
				n++;
			}
			return suggestions;
		}else{
			//Word is lowercase
			return suggestions;
		}
	}
}
