package mivaza.api;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import mivaza.BubbleManager;
import mivaza.ErrorReporting;
import mivaza.settings.Settings;
import mivaza.utils.Alerts;
import mivaza.utils.CustomXWPFDocument;
import mivaza.utils.ImageUtils;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDJpeg;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;
import org.apache.poi.POIXMLProperties;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Export manager class. A set of tools to export a brainstorm in different formats.
 * 
 * This class stores the logic required to create an image of the brainstorm and then export this image to PDF, powerpoint and Word.
 */

public class Export {

	/**
	 * Generate an image of the brainstorm
	 * @param manager The BubbleManager with the bubbles to draw
	 * @param document The properties document defining the background, etc
	 * @return The generated BufferedImage to write out
	 */
	
	public static BufferedImage getExport(BubbleManager manager, Document document){
		// A factor of 1.0 draws the brainstorm at its own pixel size, which is the padded page
		// size from getDocumentSize.
		return getExport(manager, document, 1.0);
	}
	
	/**
	 * Generate an image of the brainstorm
	 * @param manager The BubbleManager with the bubbles to draw
	 * @param document The properties document defining the background, etc
	 * @param width The width of the desired image
	 * @param height The height of the desired image
	 * @return The generated BufferedImage to write out
	 */
	
    public static BufferedImage getExport(BubbleManager manager, Document document, int width, int height){
    	// One scale per axis, and the smaller is used so the whole brainstorm fits inside width by
    	// height with its aspect ratio kept. For example, a 400x200 page into 200x200 gives 0.5
    	// and 1.0, so 0.5 is used and the image is 200x100.
    	double widthF = (double) width / (double) getDocumentSize(manager).size.width;
    	double heightF = (double) height / (double) getDocumentSize(manager).size.height;
    	System.out.println((double) getDocumentSize(manager).size.width);
    	System.out.println((double) getDocumentSize(manager).size.height);
    	return getExport(manager, document, Math.min(widthF, heightF));
    }
    
    /**
	 * Generate an image of the brainstorm
	 * @param manager The BubbleManager with the bubbles to draw
	 * @param document The properties document defining the background, etc
	 * @param factor The zoom factor to draw the brainstorm at
	 * @return The generated BufferedImage to write out
	 */
	
    public static BufferedImage getExport(BubbleManager manager, Document document, double factor){
        // The manager and its bubble list must be non-null here, because getDocumentSize reads
        // manager.bubbles.size() before any check below.
        final ExportPage page = getDocumentSize(manager);
    	
        // The pixel size is the page size times the factor, truncated by the int cast. For
        // example, 440x240 at 0.5 gives 220x120. TYPE_INT_RGB has no alpha, so the background fill
        // shows under everything drawn later.
        final BufferedImage img = new BufferedImage((int) (page.size.width*factor), (int) (page.size.height*factor), BufferedImage.TYPE_INT_RGB);
        
        Graphics g = img.createGraphics();
        // The painting order sets the stacking: background colour, then the tiled background
        // image, then lines, then bubbles.
        g.setColor(document.background);
        g.fillRect(0, 0, (int) (page.size.width*factor), (int) (page.size.height*factor));
        
        if (document.backgroundImage != null){
        	// The background image must be a BufferedImage, or this cast throws
        	// ClassCastException.
        	ImageUtils.repeatImage((BufferedImage)document.backgroundImage, g, (int) (page.size.width*factor), (int) (page.size.height*factor));
        }
        
        Graphics2D g2 = (Graphics2D) g;
        
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        
        // All lines are drawn in a first pass, so every bubble drawn in the second pass covers the
        // line ends under it.
        if (manager != null && manager.bubbles != null){
	        if (manager.bubbles.size() > 0){
	            for (Bubble bubble: manager.bubbles){
	                if (bubble.joined.length > 0){
	                    for (int id: bubble.joined){
	                        // Joined ids that getFromID cannot resolve are skipped without drawing
	                        // a line.
	                        final Bubble to = manager.getFromID(id);
	                        if (to != null){
	                        	// Line ends sit at bubble centres: the drawn position plus half
	                        	// the stored bubble size. The negated page offset moves the
	                        	// top-left of the padded bounds to the image origin.
	                        	Point p1 = new Point(bubble.getDrawnX(factor,page.xOffset*-1) + (bubble.size.width/2), bubble.getDrawnY(factor, page.yOffset*-1) + (bubble.size.height/2));
	                        	Point p2 = new Point(to.getDrawnX(factor, page.xOffset*-1) + (to.size.width/2), to.getDrawnY(factor, page.yOffset*-1) + (to.size.height/2));
	                        	Draw.drawLine(g2, p1, p2, document.lineStyle, document.lineWidth, document.lineColor, bubble.size, to.size, 0, 0, factor, 0, 0);
	                        }
	                    }
	                }
	            }
	        }
	        
	        if (manager.bubbles.size() > 0){
	        	for (Bubble bubble: manager.bubbles){
	        		// The same negated offsets as the lines keep bubbles and line ends aligned.
	        		Draw.drawBubble(bubble, false, false, g2, page.xOffset*-1, page.yOffset*-1, factor, 0 , 0);
	        	}
	        }
        }
        
        g.dispose();
        return img;
    }
    
    /**
     * Get the size of the document once drawn. Attempts to trim the whitespace
     * @param manager The BubbleManager with the bubbles being drawn to see the size
     * @return A size, with 20 pixel padding
     */
    
    public static ExportPage getDocumentSize(BubbleManager manager){
    	// An empty brainstorm still exports, as a plain 200x200 page with zero offsets.
    	if (manager.bubbles.size() < 1){
        	Size defaultSize = new Size(200,200);
        	return new ExportPage(defaultSize, 0, 0);
        }
        
        // These are sentinels. The list is non-empty here, so the first bubble always replaces all
        // four.
        int minx = Integer.MAX_VALUE;
        int maxx = Integer.MIN_VALUE;
        int miny = Integer.MAX_VALUE;
        int maxy = Integer.MIN_VALUE;
        
        for (Bubble b: manager.bubbles){
        	
        	if (b.location.x < minx){
        		minx = b.location.x;
        	}
        	
        	if (b.location.y < miny){
        		miny = b.location.y;
        	}
        	
        	if (b.location.x + b.size.width > maxx){
        		maxx = b.location.x + b.size.width;
        	}
        	
        	if (b.location.y + b.size.height > maxy){
        		maxy = b.location.y + b.size.height;
        	}
        }
        // The bounds are padded by 20 on every side: the size grows by 40 and the origin moves
        // back by 20. For example, bubbles spanning x 100..300 and y 50..150 give a 240x140 page
        // at offset 80,30.
        Size size = new Size(maxx-minx+40,maxy-miny+40);
        return new ExportPage(size, minx-20, miny-20);
    }
    
    /**
     * The exported area: its size, and its top-left corner in brainstorm coordinates. Drawing code
     * negates the offsets to bring that corner to 0,0.
     */
    public static class ExportPage {
    	
    	Size size;
    	int xOffset, yOffset;
    	
    	/**
    	 * A constructor for a new ExportPage
    	 * @param size The size of the document being exported (generally padded by 20px on each side of the actual brainstorm)
    	 * @param xOffset the amount the document was offset from the left edge, e.g. 500 would mean the document was ~500px from the left edge
    	 * @param yOffset the amount the document was offset from the top edge, e.g. 500 would mean the document was ~500px from the top edge 
    	 */
    	
    	public ExportPage(Size size, int xOffset, int yOffset){
    		this.size = size;
    		this.xOffset = xOffset;
    		this.yOffset = yOffset;
    	}
    }
    
    /**
     * Fits an image to the least extent possible within a size
     * @param original The original image to fit
     * @param size The size to fit the image into
     * @param doc The document defining the background colour
     * @return The new image, sized to fit the image restrictions
     */
    
    public static BufferedImage fitToSize(BufferedImage original, Size size, Document doc){
    	// This starts from the original size, then clamps each side to the target, scaling the
    	// other side with it so the aspect ratio is kept.
    	int width = original.getWidth();
    	int height = original.getHeight();
    	
    	//First, clamp width and height to the size
    	if (original.getWidth() > size.width){
    		width = size.width;
    		height = original.getHeight() * size.width / original.getWidth();
    	}
    	if (height > size.height){
    		width = original.getWidth() * size.height / original.getHeight();
    		height = size.height;
    	}
    	
    	try {
			// If either side reached the limit, the image goes to ImageUtils.getScaledImage with
			// the clamped sides. For example, 1200x500 into 1123x794 asks for 1123x467. An image
			// exactly one side's size also takes this path.
			if (width == size.width || height == size.height){
				return ImageUtils.getScaledImage(original, width, height);
			}else{
				//Centre the image on a band of the background colour
				
				int x = size.width - original.getWidth();
				// Here both sides are smaller than the target, so half the spare space on each
				// axis centres the image. For example, 600x400 in 1123x794 is drawn at 261,197.
				int y = size.height - original.getHeight();
				// The original's type must be a predefined one, because the BufferedImage
				// constructor rejects TYPE_CUSTOM.
				BufferedImage img = new BufferedImage(size.width, size.height, original.getType());
				Graphics g = img.createGraphics();
				g.setColor(doc.background);
				g.fillRect(0, 0, size.width, size.height);
				g.drawImage(original, x/2, y/2, width, height, null);
				g.dispose();
				return img;
			}
		} catch (IOException e) {
			ErrorReporting.throwError(e);
		}
    	
    	// This is reached only after an IOException has been reported; the image is returned
    	// unchanged.
    	return original;
    }

	/**
     * Create a new PDF file, in the A4 size. Copy image onto page, then save page and create the file.
     * @param manager The BubbleManager with the bubbles being drawn
     * @param doc The document being drawn, e.g. the background
     * @param file The file to write out to
     */

    public static void exportAsPDF(BubbleManager manager, Document doc, File file){
        try (PDDocument document = new PDDocument()) {
        	
        	// A landscape page, 1123 wide by 794 high, used both as the image bound and as the
        	// page rectangle.
        	Size a4 = new Size(1123,794);
        	
            PDRectangle pageRect = new PDRectangle(a4.width, a4.height);
            PDPage page = new PDPage( pageRect );
            PDXObjectImage ximage = null;
            
            document.addPage(page);
            
            // The image is encoded to JPEG in memory for PDJpeg. The TYPE_INT_RGB export has no
            // alpha channel.
            BufferedImage image = fitToSize(getExport(manager, doc), a4, doc);
            ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", imageBytes);
            InputStream imageStream = new ByteArrayInputStream(imageBytes.toByteArray());
            
            ximage = new PDJpeg(document, imageStream);
            
            // The two true flags append to the page's content and compress the stream.
            PDPageContentStream contentStream = new PDPageContentStream(document, page, true, true);
            
            // The PDF origin is bottom-left, so an image smaller than the page sits in the
            // bottom-left corner.
            contentStream.drawImage( ximage, 0, 0 );
            contentStream.close();
            
            // The document is saved before it is closed; closing releases its resources, and the
            // try closes it also when a step fails.
            document.save(file);
            document.close();
            Alerts.alert("Brainstorm has been exported as a PDF.");
        } catch( IOException e ) {
        	ErrorReporting.throwError(e);
        } catch (COSVisitorException e) {
        	ErrorReporting.throwError(e);
		}
    }

    /**
     * Create a new Powerpoint presentation (.pptx), with the default size. Creates the presentation, slide and inserts a picture.
     * @param manager The bubbleManager with the bubbles being drawn
     * @param doc The file defining the background
     * @param file The file to write out to
     * @param append Whether or not to append to an existing presentation
     */
    
    public static void exportAsPowerpoint(BubbleManager manager, Document doc, File file, boolean append){
    	try {
    		XMLSlideShow ppt = null;
    		
    		//Default 960 x 720
    		Size size = new Size(960,720);
    		// In append mode the page size comes from the existing presentation, so the picture is
    		// fitted to its slides. If the file cannot be read, ppt stays null.
    		if (append){
    			//Try to open the existing file...
    			try {
					ppt = new XMLSlideShow(new FileInputStream(file));
					size.width = (int) ppt.getPageSize().getWidth();
					size.height = (int) ppt.getPageSize().getHeight();
				} catch (FileNotFoundException e) {
					ErrorReporting.throwError(e);
				} catch (IOException e) {
					// We got an error, so we won't continue
					ErrorReporting.throwError(e);
				}
    		}else{
    			ppt = new XMLSlideShow();
    			POIXMLProperties xmlProps = ppt.getProperties();
    			POIXMLProperties.CoreProperties coreProps = xmlProps.getCoreProperties();
    			coreProps.setCreator(System.getProperty("user.name"));
    			// New presentations use the 960x720 default set above.
    			ppt.setPageSize(new Dimension(size.width, size.height));
    		}
    		
    		// This is null only when reading failed in append mode. The error was already
    		// reported, so the method stops before the file is overwritten.
    		if (ppt == null){
    			Alerts.alert("An error occured while reading the presentation!");
    			return;
    		}
    		
    		XSLFSlide slide = ppt.createSlide();
			
    		BufferedImage img = getExport(manager, doc);
    		
    		// Only images too big for the slide are fitted. Smaller ones keep their natural size.
    		if (img.getWidth() > size.width || img.getHeight() > size.height){
    			img = fitToSize(getExport(manager, doc), size, doc);
    		}
    		
			ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
			ImageIO.write(img, "png", imageBytes);
			byte[] pictureData = imageBytes.toByteArray();
			
			int idx = ppt.addPicture(pictureData, XSLFPictureData.PICTURE_TYPE_PNG);
			slide.createPicture(idx);
			
			// The whole file is rewritten, in append mode too, since the existing slides were
			// loaded into ppt. The stream is opened only after reading has finished, because
			// opening it truncates the file.
			try (FileOutputStream out = new FileOutputStream(file)) {
				ppt.write(out);
			}
			imageBytes.close();
			if (append){
				Alerts.alert("Brainstorm has been appended to the Powerpoint presentation.");
			}else{
				Alerts.alert("Brainstorm has been exported as a Powerpoint presentation.");
			}
    	}catch (FileNotFoundException e) {
    		ErrorReporting.throwError(e);
		} catch (IOException e) {
			ErrorReporting.throwError(e);
		}
    }

    /**
     * Creates a new .docx file, then replicates and opens. Take image on page to the new document, and write out
     * @param manager The bubbleManager with the bubbles being drawn
     * @param doc The file defining the background
     * @param file The file to write out to
     */
    
    public static void exportAsWord(BubbleManager manager, Document doc, File file){
		XWPFDocument document;
		try {
			//Write an empty document to a temp file, to be reopened as a CustomXWPFDocument
			document = new XWPFDocument();
			
			// A portrait page, 794 wide by 1123 high: the PDF page's sides swapped.
			Size a4 = new Size(794,1123);
			
			// An empty docx is written to temp.docx in the settings directory, overwriting any
			// earlier one. CustomXWPFDocument is then built by reading this file back.
			FileOutputStream out = new FileOutputStream(new File(Settings.getSettingsDir() + "/temp.docx"));
			document.write(out);
			out.close();
			
			BufferedImage img = getExport(manager, doc);
    		
    		// Only images too big for the page are fitted. Smaller ones keep their natural size.
    		if (img.getWidth() > a4.width || img.getHeight() > a4.height){
    			img = fitToSize(getExport(manager, doc), a4, doc);
    		}
			
			ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
			ImageIO.write(img, "png", imageBytes);
			InputStream pictureStream = new ByteArrayInputStream(imageBytes.toByteArray());
			
			CustomXWPFDocument wordDoc = new CustomXWPFDocument(new FileInputStream(new File(Settings.getSettingsDir() + "/temp.docx")));
	        
			try (FileOutputStream fos = new FileOutputStream(file)) {
				String id = wordDoc.addPictureData(pictureStream, XWPFDocument.PICTURE_TYPE_PNG);
				// The picture is sized in image pixels, after any fitting above.
				wordDoc.createPicture(id, wordDoc.getNextPicNameNumber(XWPFDocument.PICTURE_TYPE_PNG), img.getWidth(), img.getHeight());
				wordDoc.write(fos);
				fos.flush();
			}
		} catch (InvalidFormatException e) {
			ErrorReporting.throwError(e);
		} catch (IOException e) {
			ErrorReporting.throwError(e);
		}
    }

}
