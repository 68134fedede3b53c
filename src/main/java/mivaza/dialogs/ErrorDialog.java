/*
 * Shows a modal, fixed-size dialog with the text of an error report in a read-only scrolling area,
 * an OK button that only disposes it, and a Save Report button. Saving asks for a file through a
 * chooser limited to one log filter, adds the filter's extension when the chosen name lacks it,
 * and writes the report text to that file.
 */
package mivaza.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import mivaza.ErrorReporting;
import mivaza.utils.Alerts;
import mivaza.utils.OpenFileFilter;

/**
 * Error Dialog box shown to the user that allows them
 * to save the error report for submission to developers
 * 
 */
public class ErrorDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private final JPanel contentPanel = new JPanel();

    /**
     * Create the dialog.
     */
    public ErrorDialog(final ErrorReporting.ErrorReport report) {

        final ErrorDialog d = this;

        setTitle("Fatal Error!");
        setResizable(false);
        setModal(true);
        setAlwaysOnTop(true);
        setBounds(100, 100, 450, 300);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(null);
        {
            JLabel lblAFatalError = new JLabel(
                    "<html><div style=\"width:300px\">A fatal error has occured.<br />\r\nIf the error persists please click 'Save Report' and submit it to www.support-site.example for assitance.</div></html>");
            lblAFatalError.setVerticalAlignment(SwingConstants.TOP);
            lblAFatalError.setBounds(10, 11, 424, 64);
            contentPanel.add(lblAFatalError);
        }
        {

            JTextArea textArea = new JTextArea();
            textArea.setText(report.getReport());
            textArea.setEditable(false);
            textArea.setBounds(10, 59, 424, 168);

            // The scroll pane, not the text area, is added to the panel and positioned, so a long
            // report scrolls within the 424 by 168 area.
            JScrollPane scroll = new JScrollPane(textArea);
            scroll.setBounds(10, 59, 424, 168);
            contentPanel.add(scroll);

        }
        {
            JButton okButton = new JButton("OK");
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    d.dispose();
                }
            });
            okButton.setBounds(361, 237, 73, 23);
            contentPanel.add(okButton);
            okButton.setActionCommand("OK");
            // Pressing Enter triggers OK, which closes the dialog.
            getRootPane().setDefaultButton(okButton);
        }
        {
            JButton btnSaveReport = new JButton("Save Report");
            btnSaveReport.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    JFileChooser fc = new JFileChooser();
                    // With the accept-all filter turned off, the log filter is the only one, which
                    // keeps the cast to OpenFileFilter below valid.
                    fc.setAcceptAllFileFilterUsed(false);
                    fc.setFileFilter(new OpenFileFilter("log", "Error Log (*.log)"));

                    if (fc.showSaveDialog(d) == JFileChooser.APPROVE_OPTION) {
                        // Even after approval the selected file is checked; with no file the
                        // dialog simply closes.
                        if (fc.getSelectedFile() != null) {

                            String file_name = fc.getSelectedFile().getAbsolutePath();

                            // add the extension if it's missing
                            OpenFileFilter selected = (OpenFileFilter) fc.getFileFilter();
                            // The test is exact and case-sensitive, so a name ending in a
                            // differently cased extension still gets the suffix appended.
                            if (!file_name.endsWith("." + selected.getExtension())) {
                                file_name += "." + selected.getExtension();
                            }

                            PrintWriter out;
                            try {
                                // Creating a PrintWriter from a file name creates or truncates the
                                // file, so an existing file is overwritten without asking.
                                out = new PrintWriter(file_name);
                                out.println(report.getReport());
                                out.close();
                            } catch (FileNotFoundException e1) {
                                // The dialog stays open, so the report can be saved elsewhere.
                                Alerts.error("The report could not be saved to " + file_name + ".");
                                return;
                            }
                        }
                    }

                    // The dialog closes once the report was saved or the chooser was cancelled.
                    d.dispose();
                }
            });
            btnSaveReport.setActionCommand("OK");
            btnSaveReport.setBounds(10, 238, 93, 23);
            contentPanel.add(btnSaveReport);
        }

    }
}
