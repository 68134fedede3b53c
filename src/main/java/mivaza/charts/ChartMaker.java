/*
 * Collects labelled numbers in a two-column table, plus a chart type, a percentages option and a
 * title, and passes them to ChartGenerator.generateChart when Generate is pressed. A non-null
 * image becomes the image fill of a new 300 by 210 rectangle bubble, cloned from the document's
 * default bubble and added through the manager, and then the dialog closes. Any exception from
 * generating the chart or building the bubble is shown through Alerts.error and leaves the dialog
 * open. Pending cell edits are committed before the table is read and whenever the panel
 * background is pressed.
 */
package mivaza.charts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import mivaza.Main;
import mivaza.api.Bubble;
import mivaza.api.BubbleFill;
import mivaza.api.Shape;
import mivaza.api.Size;
import mivaza.utils.Alerts;

public class ChartMaker extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTable table;
	private JCheckBox chckbxPercentages;
	private JComboBox<String> comboBox;
	private JTextField chartTitle;

	public ChartMaker(final Main app) {
		final ChartMaker dialog = this;
		setTitle("Chart Wizard");
		setAlwaysOnTop(true);
		setResizable(false);
		setModal(true);
		setBounds(100, 100, 499, 380);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			table = new JTable();
			table.setFont(new Font("Tahoma", Font.PLAIN, 14));
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.setRowSelectionAllowed(false);
			table.setFillsViewportHeight(true);
			table.setBorder(new LineBorder(new Color(0, 0, 0)));
			// The table starts with ten empty rows, and Insert Row adds more at the end.
			table.setModel(new DefaultTableModel(
				new Object[][] {
					{null, null},
					{null, null},
					{null, null},
					{null, null},
					{null, null},
					{null, null},
					{null, null},
					{null, null},
					{null, null},
					{null, null},
				},
				new String[] {
					"Name of value", "Numeric value"
				}
			) {
				private static final long serialVersionUID = 1L;
				// Declaring the second column as Double makes JTable edit and render it as a
				// number, so the values it stores there are Double and the Generate handler can
				// cast them; the first column stays String.
				Class<?>[] columnTypes = new Class<?>[] {
					String.class, Double.class
				};
				public Class<?> getColumnClass(int columnIndex) {
					return columnTypes[columnIndex];
				}
			});
			table.getColumnModel().getColumn(0).setPreferredWidth(119);
			table.getColumnModel().getColumn(1).setPreferredWidth(117);
			table.setBounds(10, 51, 343, 256);
			JScrollPane scroll = new JScrollPane(table);
			scroll.setBounds(10, 11, 343, 296);
			scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			contentPanel.add(scroll);
		}
		
		JButton btnInsertRow = new JButton("Insert Row");
		btnInsertRow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DefaultTableModel model = (DefaultTableModel)table.getModel();
				// Appends a row of two nulls after the last row.
				model.addRow(new Object[2]);
			}
		});
		btnInsertRow.setBounds(363, 284, 120, 23);
		contentPanel.add(btnInsertRow);
		
		comboBox = new JComboBox<String>();
		comboBox.setModel(new DefaultComboBoxModel<String>(new String[] {"Pie Chart", "Bar Chart", "Horizontal Bar Chart", "Line Graph", "Scatter Graph"}));
		comboBox.setBounds(363, 36, 120, 23);
		contentPanel.add(comboBox);
		
		JLabel lblGraphType = new JLabel("Chart Type:");
		lblGraphType.setBounds(363, 18, 78, 14);
		contentPanel.add(lblGraphType);
		
		chckbxPercentages = new JCheckBox("Percentages");
		chckbxPercentages.setBounds(359, 69, 130, 23);
		contentPanel.add(chckbxPercentages);
		
		JLabel lblChartTitle = new JLabel("Chart Title:");
		lblChartTitle.setBounds(363, 100, 96, 14);
		contentPanel.add(lblChartTitle);
		
		chartTitle = new JTextField();
		chartTitle.setBounds(363, 116, 120, 20);
		contentPanel.add(chartTitle);
		chartTitle.setColumns(10);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("Generate");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Commits the value still being typed, so the last edited cell is already
						// in the model when the reads below run.
						TableCellEditor editor = table.getCellEditor();
						if (editor != null)
							editor.stopCellEditing();
						int row = 0;
						List<String> vars = new ArrayList<String>();
						// Names are read from row 0 down and stop at the first blank name cell, so
						// rows after a gap are ignored. For example, names in rows 0, 1 and 3 give
						// two names.
						while (row < table.getModel().getRowCount() && table.getModel().getValueAt(row, 0) != null) {
							vars.add((String)table.getValueAt(row, 0));
							row++;
						}
						row = 0;
						List<Double> values = new ArrayList<Double>();
						// Values are read by a separate scan with its own stop, so the two lists
						// can differ in length. For example, three names and two values are passed
						// to generateChart as they are.
						while (row < table.getModel().getRowCount() && table.getModel().getValueAt(row, 1) != null) {
							values.add((Double)table.getValueAt(row, 1));
							row++;
						}
						BufferedImage img;
						try {
							img = ChartGenerator.generateChart(chartTitle.getText(),
									vars,
									values,
									(String)comboBox.getSelectedItem(),
									chckbxPercentages.isSelected());
							// A null image adds nothing and leaves the dialog open.
							if (img != null) {
								// The clone gets the manager's next ID. Its fill, text, size and
								// shape are then overridden so the chart shows as a plain image
								// rectangle, whatever the template looked like.
								Bubble b = app.document.defaultBubble.clone(app.manager.getNextID(), app);
								b.fill.image = img;
								b.fill.type = BubbleFill.FillType.Image;
								b.fill.color1 = Color.white;
								b.text = "";
								b.size = new Size(300, 210);
								b.shape = Shape.Rectangle;
								app.manager.add(b);
								dialog.dispose();
							}
						} catch (Exception ex) {
							// Only the exception's message is shown, and the user can correct the
							// table and try again.
							Alerts.error(ex.getMessage());
						}
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dialog.dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		// Pressing empty panel space commits the current cell edit, so a typed value is not left
		// in the editor.
		contentPanel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				TableCellEditor editor = table.getCellEditor();
				if (editor != null)
					editor.stopCellEditing();
			}
		});
	}
}
