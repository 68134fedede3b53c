/*
 * Prints the current document as one page: the whole export image is scaled to fit the page's
 * printable area and drawn at its top-left corner.
 */
package mivaza.utils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import mivaza.Main;
import mivaza.api.Export;
import mivaza.api.Size;

public class DocumentPrinter implements Printable
{
    Main app;
    
    public DocumentPrinter(Main app)
    {
        this.app = app;
    }
    
    @Override
    public int print(Graphics g, PageFormat pf, int page) throws PrinterException
    {
        // Printing asks for page indexes from 0 upward until NO_SUCH_PAGE comes back, so every
        // index after the first is refused.
        if(page > 0)
            return NO_SUCH_PAGE;
        
        // Rendered at scale 1.0; the int casts below truncate the imageable size to whole pixels.
        BufferedImage img = Export.getExport(app.manager, app.document, 1.0);
        // Fitted to the imageable area, then drawn from its origin set by the translate below.
        img = Export.fitToSize(img, new Size((int)pf.getImageableWidth(), (int)
                                                        pf.getImageableHeight()),
                                    app.document);
        
        Graphics2D g2 = (Graphics2D)g;
        g2.translate(pf.getImageableX(), pf.getImageableY());
        
        g.drawImage(img, 0, 0, null);
        
        return PAGE_EXISTS;
    }
    
}
