/*
 * Non-modal window that finds bubbles whose text contains a search term, ignoring case, and
 * highlights them on the canvas. Each search records a new term in the stored "recent-searches"
 * setting, which also fills the editable combo box. The search method scans the manager's bubbles
 * and wraps any matches in a SearchResults. The field r keeps the last successful results so the
 * Cancel button and the window-closing handler can clear their highlights and repaint before the
 * dialog goes away.
 */
package mivaza.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import mivaza.Main;
import mivaza.api.Bubble;
import mivaza.settings.Settings;
import mivaza.utils.Alerts;
import mivaza.utils.Utils;

import org.apache.commons.lang3.ArrayUtils;

public class SearchDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	JComboBox<String> searchTerm;
	private final Main app;
	/**
	 * Replaced only when a search finds something; a failed search leaves the previous results in
	 * place, so closing still clears their highlights.
	 */
	SearchResults r;
	
	public SearchDialog(final Main app) {
		this.app = app;
		final SearchDialog dialog = this;
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// r is null until the first successful search, hence the check before clearing
				// highlights.
				if(r != null && r.result != null) {
					for(Bubble b : r.result) {
						b.highlighted = false;
					}
					dialog.app.canvas.repaint();
				}
			}
		});
		setTitle("Search");
		setAlwaysOnTop(true);
		setResizable(false);
		setBounds(100, 100, 358, 130);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		String[] past = Settings.get("recent-searches", app).getStringArray();
		searchTerm = new JComboBox<String>(past);
		searchTerm.setEditable(true);
		searchTerm.setBounds(10, 29, 332, 26);
		contentPanel.add(searchTerm);
		
		JLabel lblSearchTerm = new JLabel("Search term:");
		lblSearchTerm.setBounds(10, 11, 81, 14);
		contentPanel.add(lblSearchTerm);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton okButton = new JButton("Search");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String[] past = Settings.get("recent-searches", app).getStringArray();
				// A term already in the list is not added again; a new one is appended, passed
				// through Utils.limit with a cap of 10, then saved.
				if(!Arrays.asList(past).contains(searchTerm.getSelectedItem())) {
					past = ArrayUtils.add(past, (String) searchTerm.getSelectedItem());
					past = Utils.limit(past, 10);
					Settings.set("recent-searches", past, app);
				}
				String term = ((String)searchTerm.getSelectedItem());
				
				// This local r shadows the field. Copying found results into dialog.r lets the
				// close handlers clear these results later.
				SearchResults r = search(term);
				
				if(r.found) {
					dialog.r = r;
					// Every bubble is cleared first so highlights from an earlier search do not
					// linger beside the new matches.
					for(Bubble b : dialog.app.manager.bubbles) {
						b.highlighted = false;
					}
					for(Bubble b : r.result) {
						b.highlighted = true;
					}
					dialog.app.canvas.repaint();
				}
				else {
					Alerts.alert("No results found matching '" + term + "'");
				}
			}
		});
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if(r != null && r.result != null) {
					for(Bubble b : r.result) {
						b.highlighted = false;
					}
					dialog.app.canvas.repaint();
				}
				dialog.dispose();
			}
		});
		
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		// Starts with an empty edit field rather than showing the first past search.
		searchTerm.setSelectedItem("");
	}
	
	/**
	 * Matches by lowercasing both the bubble text and the term, so "Cat" finds "concatenate".
	 * Returns found false both when there are no bubbles and when nothing matches; result is set
	 * only when found is true.
	 */
	private SearchResults search(String term) {
		if(app.manager.bubbles.size() == 0) {
			return new SearchResults(false);
		}
		List<Bubble> bubbles = new ArrayList<Bubble>();
		for(Bubble b : app.manager.bubbles) {
			if(b.text.toLowerCase().contains(term.toLowerCase())) {
				bubbles.add(b);
			}
		}
		if(bubbles.size() == 0) {
			return new SearchResults(false);
		}
		SearchResults r = new SearchResults(true);
		r.result = bubbles;
		return r;
	}
	
	/**
	 * Holder pairing the found flag with the matching bubbles, kept in the order the manager's
	 * list is iterated.
	 */
	private class SearchResults {
		public boolean found;
		public List<Bubble> result;
		
		public SearchResults(boolean found) {
			this.found = found;
		}
	}
}
