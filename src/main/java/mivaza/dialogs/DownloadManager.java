/*
 * Shows a modal progress dialog for one file download. The constructor builds fixed-position
 * widgets, creates a Download for the URL and target path, and registers the dialog as its
 * observer. Each notification updates the bar and the percentage; on completion the dialog either
 * closes itself or enables Finish, and on error it shows an alert and closes. Cancel, Finish and
 * both automatic closes post a window-closing event, so they all pass through the one closing
 * listener. Callers read the public done flag after the modal dialog returns.
 */
package mivaza.dialogs;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import mivaza.ErrorReporting;
import mivaza.utils.Alerts;
import mivaza.utils.Download;

/**
 * Download Manager dialog box
 * 
 */
public class DownloadManager extends JDialog implements Observer {

    private static final long serialVersionUID = 1L;
    private final JPanel contentPanel = new JPanel();
    /**
     * Stays null if the URL is malformed; the closing listener then skips the cancel.
     */
    private Download d;
    private final JProgressBar progressBar;
    private final JLabel percent;
    private final boolean close;
    private final JButton finish;
    /**
     * Set only when the download reports COMPLETE, so it stays false after a cancel or an error.
     */
    public boolean done = false;

    /**
     * Create the dialog.
     */
    public DownloadManager(String url, String to, String name, boolean closeOnFinish) {

        close = closeOnFinish;

        final DownloadManager m = this;

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Cancel and the window's close button stop a download that is still running.
                if (d != null) d.cancel();
            }
        });
        setTitle("Download Manager");
        setResizable(false);
        setModal(true);
        setAlwaysOnTop(true);
        setBounds(100, 100, 450, 162);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(null);

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Posting a closing event instead of disposing directly sends the button through
                // the window listener above.
                WindowEvent closingEvent = new WindowEvent(m, WindowEvent.WINDOW_CLOSING);
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(closingEvent);
            }
        });
        cancel.setBounds(10, 98, 89, 23);
        contentPanel.add(cancel);

        finish = new JButton("Finish");
        finish.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                WindowEvent closingEvent = new WindowEvent(m, WindowEvent.WINDOW_CLOSING);
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(closingEvent);
            }
        });
        finish.setEnabled(false);
        finish.setBounds(345, 98, 89, 23);
        contentPanel.add(finish);

        progressBar = new JProgressBar();
        // A maximum of 10000 lets the bar show hundredths of a percent: update multiplies a
        // progress of 42.57 by 100 and sets 4257.
        progressBar.setMaximum(10000);
        progressBar.setBounds(10, 38, 424, 23);
        contentPanel.add(progressBar);

        JLabel downloading = new JLabel("Downloading: " + name);
        downloading.setBounds(10, 13, 424, 14);
        contentPanel.add(downloading);

        percent = new JLabel("0 %");
        percent.setHorizontalAlignment(SwingConstants.CENTER);
        percent.setBounds(10, 60, 424, 14);
        contentPanel.add(percent);

        try {
            d = new Download(new URL(url), to);
            d.addObserver(this);
        } catch (MalformedURLException e) {
            ErrorReporting.throwError(e);
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        progressBar.setValue((int) (d.getProgress() * 100));
        // The label truncates rather than rounds, so 99.9 shows as 99 %.
        percent.setText(((int) d.getProgress()) + " %");
        if (d.getStatus() == Download.COMPLETE) {
            done = true;
            // With closeOnFinish the dialog closes itself through the same closing event;
            // otherwise it waits for the user to press Finish.
            if (close) {
                WindowEvent closingEvent = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(closingEvent);
            } else {
                finish.setEnabled(true);
                percent.setText("Download Complete!");
            }
        }
        if (d.getStatus() == Download.ERROR) {
            Alerts.error("An error occured while downloading the file. Make sure you're connected to the internet!");
            WindowEvent closingEvent = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(closingEvent);
        }
    }
}
