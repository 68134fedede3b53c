/*
 * Lets the user type list items into a one-column table, pick a list style, and on OK turn the
 * rows into one block of text with a prefix on each line: a bullet, number, letter or Roman
 * numeral. That text becomes the text of a new bubble. The constructor builds the whole modal
 * window and wires its three buttons, and the static helpers convertNumberToLetter and
 * convertNumberToRoman produce the letter and Roman prefixes. OK commits any cell still being
 * edited before reading the table, adds the bubble through the app's manager and disposes the
 * dialog; Cancel only disposes it.
 */
package mivaza.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import mivaza.Main;
import mivaza.api.Bubble;

public class ListDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Roman numeral symbols with their values, declared in ascending order of weight and including
	 * the subtractive pairs such as IV and CM, so the greedy conversion never needs to look ahead.
	 */
	enum Numeral {
	    I(1), IV(4), V(5), IX(9), X(10), XL(40), L(50), XC(90), C(100), CD(400), D(500), CM(900), M(1000);

	    int weight;

	    Numeral(int weight) {
	        this.weight = weight;
	    }
	}
	private final JPanel contentPanel = new JPanel();
	private JTable table;
	
	public ListDialog(final Main app) {
		ListDialog dialog = this;
		setTitle("Insert List");
		setResizable(false);
		setAlwaysOnTop(true);
		setModal(true);
		setBounds(100, 100, 338, 322);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JComboBox<String> comboBox = new JComboBox<String>();
		comboBox.setModel(new DefaultComboBoxModel<String>(new String[] {"Bullet Points", "Numeric", "Alphabetic", "Roman Numerals"}));
		comboBox.setBounds(91, 11, 231, 23);
		contentPanel.add(comboBox);
		
		JLabel lblListType = new JLabel("List type:");
		lblListType.setBounds(10, 14, 71, 14);
		contentPanel.add(lblListType);
		
		table = new JTable();
		table.setFont(new Font("Tahoma", Font.PLAIN, 14));
		table.setBorder(new LineBorder(new Color(0, 0, 0)));
		// Starts with five blank rows in a single "List Items" column typed as String.
		table.setModel(new DefaultTableModel(
			new Object[][] {
				new Object[1],
				new Object[1],
				new Object[1],
				new Object[1],
				new Object[1],
			},
			new String[] {
				"List Items"
			}
		) {
			private static final long serialVersionUID = 1L;
			Class[] columnTypes = new Class[] {
				String.class
			};
			public Class getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
		});
		table.setBounds(10, 42, 312, 207);
		
		JScrollPane scroll = new JScrollPane(table);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setBounds(10, 42, 312, 207);
		contentPanel.add(scroll);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton btnInsertItem = new JButton("Insert Item");
		btnInsertItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DefaultTableModel model = ((DefaultTableModel)table.getModel());
				// Appends one empty row to the end of the table model, giving room for another
				// item.
				model.addRow(new Object[2]);
			}
		});
		btnInsertItem.setActionCommand("Cancel");
		buttonPane.add(btnInsertItem);
		
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Commits the value in a cell still being edited; without this the text typed into
				// the focused cell would not yet be in the model and would be left out of the
				// list.
				TableCellEditor editor = table.getCellEditor();
				if(editor != null) {
					editor.stopCellEditing();
				}
				String result = "";
				// Items are read up to the first empty row
				for(int row = 0; row < table.getModel().getRowCount() && table.getModel().getValueAt(row, 0) != null; row++) {
					String add = "";
					// The prefix is chosen by the selected style name; for row index 2 this gives
					// "• ", "3) ", "c) " or "III) ".
					if(comboBox.getSelectedItem().equals("Bullet Points")) {
						add = "• ";
					}
					if(comboBox.getSelectedItem().equals("Numeric")) {
						add = String.valueOf((row+1)) + ") ";
					}
					// For row 27, row/26 is 1, giving "a", and 27%26+1 is 2, giving "b", so the
					// prefix is "ab) ".
					if(comboBox.getSelectedItem().equals("Alphabetic")) {
						// After z the letters go on as aa, ab, and so on.
						add = (row >= 26 ? ListDialog.convertNumberToLetter(row/26) : "") + ListDialog.convertNumberToLetter(row%26+1) + ") ";
					}
					if(comboBox.getSelectedItem().equals("Roman Numerals")) {
						add = ListDialog.convertNumberToRoman(row+1) + ") ";
					}
					// Each item ends with a newline, so three items yield three lines including a
					// trailing newline.
					result = result + add + ((String)table.getValueAt(row, 0)) + "\n";
				}
				// The new bubble is a clone of the document's default bubble under the manager's
				// next ID, so it keeps the default look and only its text is replaced.
				Bubble b = app.document.defaultBubble.clone(app.manager.getNextID(), app);
				b.text = result;
				app.manager.add(b);
				
				dialog.dispose();
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
	}
	
	/**
	 * Maps 1 to 26 onto lowercase 'a' to 'z' by adding 96 to reach the character code (1 + 96 =
	 * 97, 'a'); any other value gives null.
	 */
	public static String convertNumberToLetter(int i) {
        return (i > 0 && i < 27) ? String.valueOf((char) (i + 96)) : null;
    }
	
	/**
	 * Builds the numeral greedily, largest weight first, appending each symbol while it still
	 * fits; for 14, X leaves 4, then IV leaves 0, giving "XIV". Zero or negative input throws
	 * IllegalArgumentException.
	 */
	public static String convertNumberToRoman(int n) {
        if (n <= 0) {
            throw new IllegalArgumentException();
        }

        StringBuilder buf = new StringBuilder();
        Numeral[] values = Numeral.values();

        for (int i = values.length - 1; i >= 0; i--) {
            while (n >= values[i].weight) {
                // Appending the enum constant adds its name, which is the numeral's text.
                buf.append(values[i]);
                n -= values[i].weight;
            }
        }

        return buf.toString();
    }
}
