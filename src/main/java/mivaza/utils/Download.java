package mivaza.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Observable;

import javax.swing.SwingUtilities;

/**
 * Downloads one file in a thread of its own, started as soon as the download is made, and tells
 * its observers as it goes.
 */
@SuppressWarnings("deprecation")
public class Download extends Observable implements Runnable
{
    public static final int DOWNLOADING = 0;
    public static final int COMPLETE = 2;
    public static final int CANCELLED = 3;
    public static final int ERROR = 4;

    private final URL url;
    private final String to;
    private volatile int size = -1;
    private volatile int downloaded = 0;
    private volatile int status = DOWNLOADING;

    public Download(URL url, String to)
    {
        this.url = url;
        this.to = to;
        new Thread(this).start();
    }

    /**
     * The percentage done, from 0 to 100.
     */
    public float getProgress()
    {
        if (status == COMPLETE)
            return 100;
        return size > 0 ? (float) downloaded / size * 100 : 0;
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * Stops a download still running once the block being read has come; the part written so far
     * is removed and the observers are not told.
     */
    public void cancel()
    {
        if (status == DOWNLOADING)
            status = CANCELLED;
    }

    @Override
    public void run()
    {
        try {
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(to)) {
                size = connection.getContentLength();
                byte[] buffer = new byte[8192];
                int read;
                while (status == DOWNLOADING && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloaded += read;
                    changed();
                }
            }
            if (status == DOWNLOADING)
                status = COMPLETE;
        } catch (IOException e) {
            if (status == DOWNLOADING)
                status = ERROR;
        }
        if (status == CANCELLED) {
            new File(to).delete();
            return;
        }
        changed();
    }

    /**
     * Observers are told on the event dispatch thread, after the event that made this download
     * has been handled, so an observer added right after construction hears every change.
     */
    private void changed()
    {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers();
            }
        });
    }
}
