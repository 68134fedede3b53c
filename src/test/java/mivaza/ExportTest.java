/*
 * Checks that a trial refuses every export and print menu item, and that the export functions,
 * when called directly, write PNG, JPEG, PDF, DOCX and PPTX files that ImageIO, PDFBox and Apache
 * POI can read back. It also checks the geometry of Export.getExport and Export.fitToSize, and
 * that DocumentPrinter draws only on page zero. Each test starts its own window through TestApp.
 * Calls that open a dialog are queued with later() and then given a file or answered.
 */
package mivaza;

import static mivaza.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import mivaza.api.Bubble;
import mivaza.api.Export;
import mivaza.api.Size;
import mivaza.event.FileMenuListener;
import mivaza.utils.DocumentPrinter;

class ExportTest {

    /**
     * Compared with pixels inside bubbles, so a new map's bubble must paint exactly this colour at
     * the sampled points.
     */
    private static final Color FILL = new Color(91, 159, 232);

    @AfterEach
    void close() throws Exception {
        // Disposing every window keeps this test's dialogs from matching the next test's lookups
        // by title.
        closeAll();
    }

    @Test
    void exportingAndPrintingAreRefusedInATrial() throws Exception {
        Main app = start();
        // Each item is queued and its refusal answered before the next is clicked, and the item
        // name becomes the assertion message.
        for (String item : new String[] { "Image", "PDF File", "MS Word File", "Powerpoint", "Append to Powerpoint",
                "Print" }) {
            menu(app, "File", item);
            assertTrue(answer("Information", "OK").contains("activated copy"), item);
        }
    }

    @Test
    void exportWritesImagesPdfWordAndPowerpointFiles(@TempDir File dir) throws Exception {
        Main app = start();
        BufferedImage map = onEdt(() -> Export.getExport(app.manager, app.document));
        later(() -> FileMenuListener.exportImage(app));
        // The name has no extension; the files read back below end in .png, .jpg, .pdf, .docx and
        // .pptx, so each export adds its own.
        choose(new File(dir, "map"));
        answer("Information", "OK");
        BufferedImage png = ImageIO.read(new File(dir, "map.png"));
        assertEquals(map.getWidth() + "x" + map.getHeight(), png.getWidth() + "x" + png.getHeight());
        later(() -> FileMenuListener.exportImage(app));
        choose(new File(dir, "map"), "JPEG (*.jpg)");
        answer("Information", "OK");
        assertEquals(map.getWidth(), ImageIO.read(new File(dir, "map.jpg")).getWidth());

        later(() -> FileMenuListener.exportPDF(app));
        choose(new File(dir, "map"));
        answer("Information", "OK");
        try (PDDocument pdf = PDDocument.load(new File(dir, "map.pdf"))) {
            assertEquals(1, pdf.getNumberOfPages());
        }

        later(() -> FileMenuListener.exportWord(app));
        choose(new File(dir, "map"));
        // No Information dialog is answered after the DOCX export, unlike the others, so the file
        // is read as soon as the chooser closes.
        try (InputStream in = new FileInputStream(new File(dir, "map.docx"))) {
            assertEquals(1, new XWPFDocument(in).getAllPictures().size());
        }
        // TestApp sets the temporary home once for the whole run, so anything left in the settings
        // directory outlives this test.
        new File(settingsDir(), "temp.docx").delete();

        File deck = new File(dir, "deck.pptx");
        later(() -> FileMenuListener.exportPPT(app));
        choose(new File(dir, "deck"));
        answer("Information", "OK");
        assertEquals(1, slides(deck));
        // Appending picks the existing deck, which grows from one slide to two.
        later(() -> FileMenuListener.appendPPT(app));
        choose(deck);
        assertTrue(answer("Information", "OK").contains("appended"));
        assertEquals(2, slides(deck));
    }

    @Test
    void theExportIsTheMapPaddedBy20AndFitToSizeClampsOrCentres() throws Exception {
        Main app = start();
        Bubble b = app.manager.bubbles.get(0);
        run(() -> {
            b.location = new Point(100, 50);
            b.size = new Size(200, 100);
            app.document.background = Color.ORANGE;
        });
        BufferedImage image = onEdt(() -> Export.getExport(app.manager, app.document));
        // The 200x100 bubble plus 20 on every side gives 240x140; its location (100,50) adds
        // nothing, so the map is shifted to start at the margin.
        assertEquals("240x140", image.getWidth() + "x" + image.getHeight());
        // (10,10) lies in the 20-pixel margin; (30,70) is 10 and 50 pixels into the bubble.
        assertEquals(Color.ORANGE.getRGB(), image.getRGB(10, 10));
        assertEquals(FILL.getRGB(), image.getRGB(30, 70));
        BufferedImage scaled = onEdt(() -> Export.getExport(app.manager, app.document, 120, 120));
        // The smaller scale wins: min(120/240, 120/140) = 0.5 turns 240x140 into 120x70.
        assertEquals("120x70", scaled.getWidth() + "x" + scaled.getHeight());
        run(() -> app.manager.bubbles.clear());
        BufferedImage empty = onEdt(() -> Export.getExport(app.manager, app.document));
        assertEquals("200x200", empty.getWidth() + "x" + empty.getHeight());

        BufferedImage red = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
        Graphics g = red.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 100, 50);
        g.dispose();
        // A 100x50 image in a 300x200 box is centred, not enlarged: left (300-100)/2 = 100 and top
        // (200-50)/2 = 75. Red therefore covers x 100..199 and y 75..124, and the rest is the
        // document background.
        BufferedImage centred = Export.fitToSize(red, new Size(300, 200), app.document);
        assertEquals("300x200", centred.getWidth() + "x" + centred.getHeight());
        assertEquals(Color.ORANGE.getRGB(), centred.getRGB(99, 100));
        assertEquals(Color.RED.getRGB(), centred.getRGB(100, 75));
        assertEquals(Color.RED.getRGB(), centred.getRGB(199, 124));
        assertEquals(Color.ORANGE.getRGB(), centred.getRGB(200, 125));
        // 500 is wider than 300, so the image scales by 300/500 = 0.6 to 300x60. The result keeps
        // that size instead of filling the 300x200 box, unlike the centred case.
        BufferedImage clamped = Export.fitToSize(new BufferedImage(500, 100, BufferedImage.TYPE_INT_RGB),
                new Size(300, 200), app.document);
        assertEquals("300x60", clamped.getWidth() + "x" + clamped.getHeight(), "the aspect ratio is kept");
    }

    @Test
    void thePrinterDrawsTheWholeMapInsideThePrintableAreaOnPageZeroOnly() throws Exception {
        Main app = start();
        // A copy with id 2, moved 700 pixels right, makes the map wide, and the page must scale it
        // to show both bubbles.
        Bubble far = app.manager.bubbles.get(0).clone(2, app);
        far.location.x += 700;
        app.manager.bubbles.add(far);
        DocumentPrinter printer = new DocumentPrinter(app);
        PageFormat format = new PageFormat();
        // TYPE_INT_RGB images start all black, so a pixel still black is one the printer never
        // painted.
        BufferedImage first = new BufferedImage((int) format.getWidth(), (int) format.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        BufferedImage second = new BufferedImage(first.getWidth(), first.getHeight(), BufferedImage.TYPE_INT_RGB);
        assertEquals(Printable.PAGE_EXISTS, (int) onEdt(() -> printer.print(first.createGraphics(), format, 0)));
        assertEquals(Printable.NO_SUCH_PAGE, (int) onEdt(() -> printer.print(second.createGraphics(), format, 1)));
        int right = (int) (format.getImageableX() + format.getImageableWidth());
        int bottom = (int) (format.getImageableY() + format.getImageableHeight());
        for (BufferedImage outside : new BufferedImage[] {
                first.getSubimage(right, 0, first.getWidth() - right, first.getHeight()),
                first.getSubimage(0, bottom, first.getWidth(), first.getHeight() - bottom)}) {
            assertEquals(outside.getWidth() * outside.getHeight(), count(outside, Color.BLACK),
                    "nothing is drawn outside the printable area");
        }
        // Fill in the rightmost 100 pixels of the imageable width and in the leftmost 200 shows
        // that both ends of the map fit on the page.
        assertTrue(count(first.getSubimage(right - 100, 0, 100, bottom), FILL) > 100, "the far bubble is printed");
        assertTrue(count(first.getSubimage(0, 0, 200, bottom), FILL) > 100, "the first bubble is printed");
        assertEquals(0, count(second, FILL));
    }

    /**
     * Exact match on packed ARGB; TYPE_INT_RGB reports alpha 255, which matches opaque colours
     * such as Color.BLACK.
     */
    private static int count(BufferedImage image, Color colour) {
        int found = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                found += image.getRGB(x, y) == colour.getRGB() ? 1 : 0;
            }
        }
        return found;
    }

    private static int slides(File deck) throws Exception {
        try (InputStream in = new FileInputStream(deck)) {
            return new XMLSlideShow(in).getSlides().length;
        }
    }
}
