/*
 * Writes a document to a binary data stream and reads it back. saveHeader writes an optional
 * background image, the background colour, and the line style, colour and width, then hands the
 * default bubble to saveBubble. getHeader reads the same fields in the same order and builds a
 * Document from them and from the bubble that getBubble returns. Each bubble record is a fixed
 * sequence of ints, UTF strings, booleans and length-prefixed image bytes, ending in a serialized
 * extra array. Any field added, removed or reordered in a save method must be changed the same way
 * in its read method. IOExceptions go to ErrorReporting.throwError, after which the readers return
 * null.
 */
package mivaza.api;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import mivaza.ErrorReporting;
import mivaza.Main;
import mivaza.utils.ImageUtils;

public class Saver {

	// A bubble's extra data is an Object array holding null or an attached file: an Object array
	// of its name and its bytes. Any other class in a file is refused.
	private static final ObjectInputFilter EXTRA_FILTER =
		ObjectInputFilter.Config.createFilter("java.lang.Object;java.lang.String;!*");

	/**
	 * Writes one bubble record in exactly the order getBubble reads it. Null text, font and
	 * colours are written as empty strings or 0,0,0 so the layout never shifts, which means they
	 * read back as empty text and black rather than null.
	 */
	public static void saveBubble(Bubble bubble, DataOutputStream os, Main app) {
		try {
			// Attatched IDs
			os.writeInt(bubble.id);
			if (bubble.joined.length>0) {
				// Each id is followed by a comma, so joined ids 4 and 7 become "4,7,". That comma
				// is what getBubble checks for, and an empty array writes an empty string.
				String joined = "";
				for (int id:bubble.joined) {
					joined=joined+id+",";
				}
				os.writeUTF(joined);
			}
			else {
				os.writeUTF("");
			}
			// Location
			os.writeInt(bubble.location.x);
			os.writeInt(bubble.location.y);
			// Size
			os.writeInt(bubble.size.width);
			os.writeInt(bubble.size.height);
			// Shape
			os.writeInt(Shape.getID(bubble.shape));
			// Text
			if (bubble.text != null) { 
				os.writeUTF(bubble.text); 
			}
			if (bubble.text == null) { 
				os.writeUTF("");
			}
			// Text Color
			if (bubble.textColor!=null) {
				os.writeInt(bubble.textColor.getRed());
				os.writeInt(bubble.textColor.getGreen());
				os.writeInt(bubble.textColor.getBlue());
			}
			else {
				os.writeInt(0);os.writeInt(0);os.writeInt(0);
			}	
			// Text Font
			if (bubble.textFont!=null) {
				os.writeUTF(fontToString(bubble.textFont));
			}
			if (bubble.textFont==null) {
				os.writeUTF("");
			}
			// Bubble Fill
			os.writeInt(BubbleFill.FillType.getID(bubble.fill.type));
			// The image is stored only for an Image fill that has an image: a true flag, the byte
			// count, then the bytes from ImageUtils.getBytes. Every other case writes just false,
			// matching the flag getBubble reads.
			if (bubble.fill.image == null || bubble.fill.type != BubbleFill.FillType.Image) {
				os.writeBoolean(false);
			}
			if (bubble.fill.image != null && bubble.fill.type == BubbleFill.FillType.Image) {
				os.writeBoolean(true);
				byte[] data = ImageUtils.getBytes(bubble.fill.image);
				os.writeInt(data.length);
				os.write(data);
			}
			if (bubble.fill.color1 != null) {
				os.writeInt(bubble.fill.color1.getRed());
				os.writeInt(bubble.fill.color1.getGreen());
				os.writeInt(bubble.fill.color1.getBlue());
			}
			else {
				os.writeInt(0);os.writeInt(0);os.writeInt(0);
			}
			if (bubble.fill.color2 != null) {
				os.writeInt(bubble.fill.color2.getRed());
				os.writeInt(bubble.fill.color2.getGreen());
				os.writeInt(bubble.fill.color2.getBlue());
			}
			else {
				os.writeInt(0);os.writeInt(0);os.writeInt(0);
			}
			os.writeBoolean(bubble.fill.linear);
			// Bubble Border
			if (bubble.border.color != null) {
				os.writeInt(bubble.border.color.getRed());
				os.writeInt(bubble.border.color.getGreen());
				os.writeInt(bubble.border.color.getBlue());
			}
			else {
				os.writeInt(0);os.writeInt(0);os.writeInt(0);
			}
			os.writeInt(bubble.border.width);
			os.writeInt(BubbleBorder.BorderStyle.getID(bubble.border.style));
			// Unused string field, always empty
			os.writeUTF("");
			// Extra
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeObject(bubble.extra);
			
		} catch (IOException e) {
			ErrorReporting.throwError(e);
		}
	}
	
	public static void saveHeader(Document doc, DataOutputStream os, Main app) {
		try {
			// Image
			if (doc.backgroundImage==null) {
				os.writeBoolean(false);
			}
			if (doc.backgroundImage!=null) {
				os.writeBoolean(true);
				
				// The background is drawn into a new ARGB BufferedImage of the same size, so
				// ImageUtils.getBytes receives a BufferedImage whatever Image type the document
				// holds.
				BufferedImage bufferedImage = new BufferedImage(doc.backgroundImage.getWidth(null),
				        doc.backgroundImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				bufferedImage.getGraphics().drawImage(doc.backgroundImage, 0, 0, null);
				
				byte[] data = ImageUtils.getBytes(bufferedImage);
				os.writeInt(data.length);
				os.write(data);
			}
			// Background
			os.writeInt(doc.background.getRed());
			os.writeInt(doc.background.getGreen());
			os.writeInt(doc.background.getBlue());
			// Line Style
			os.writeInt(Document.LineStyle.getID(doc.lineStyle));
			// Line Color
			os.writeInt(doc.lineColor.getRed());
			os.writeInt(doc.lineColor.getGreen());
			os.writeInt(doc.lineColor.getBlue());
			// Line Width
			os.writeInt(doc.lineWidth);
			// Default Bubble
			saveBubble(doc.defaultBubble, os, app);
		} catch (IOException e) {
			ErrorReporting.throwError(e);
		}
	}
	
	public static Document getHeader(DataInputStream is, Main app) {
		try {
			// Image
			BufferedImage img = null;
			// A true flag is followed by the byte count and then that many bytes, read one at a
			// time. A stream that ends early throws EOFException. Bytes that no ImageIO reader
			// recognises leave img null.
			if (is.readBoolean()) {
				int length = is.readInt();
				byte[] imgData = new byte[length];
				for(int i=0;i!=length;i++) {
					imgData[i]=is.readByte();
				}
				
				ByteArrayInputStream bi = new ByteArrayInputStream(imgData);
				img = ImageIO.read(bi);
			}
			// Background
			Color background = new Color(is.readInt(), is.readInt(), is.readInt());
			// Line Style
			Document.LineStyle lineStyle = Document.LineStyle.getFromID(is.readInt());
			// Line Color
			Color lineColor = new Color(is.readInt(), is.readInt(), is.readInt());
			// Line Width
			int lineWidth = is.readInt();
			// Default Bubble
			Bubble bubble = getBubble(is, app);
			// Create document
			Document document = new Document(background,lineStyle,lineColor,lineWidth,bubble,app);
			document.backgroundImage = img;
			// Return document
			return document;
		} catch (IOException e) {
			ErrorReporting.throwError(e);
			return null;
		}
	}
	
	public static Bubble getBubble(DataInputStream is, Main app){
		try {
			// When the stream reports no bytes available before the first field, null is returned
			// and nothing is read.
			if(is.available()==0) {
				return null;
			}
			// Attatched IDs
			int id = is.readInt();
			String joinedString = is.readUTF();
			int[] joined = new int[0];
			// Only a string containing a comma is parsed. split drops the trailing empty piece, so
			// "4,7," gives {4, 7} and "" gives an empty array.
			if (joinedString.contains(",")) {
				for (String part:joinedString.split(",")) {
					joined=addElement(joined,Integer.valueOf(part));
				}
			}
			// Location
			int x = is.readInt(); int y = is.readInt();
			Point location = new Point(x,y);
			// Size
			int width = is.readInt(); int height = is.readInt();
			Size size = new Size(width,height);
			// Shape
			Shape shape = Shape.getFromID(is.readInt());
			// text
			String text = is.readUTF();
			// text color
			Color tcolor = new Color(is.readInt(),is.readInt(),is.readInt());
			// text font
			String fontString = is.readUTF();
			Font font = Font.decode(fontString);
			// Fill type
			BubbleFill.FillType fillType = BubbleFill.FillType.getFromID(is.readInt());
			// Image
			BufferedImage img = null;
			if (is.readBoolean()) {
				int length = is.readInt();
				byte[] imgData = new byte[length];
				for(int i=0;i!=length;i++) {
					imgData[i]=is.readByte();
				}
				
				ByteArrayInputStream bi = new ByteArrayInputStream(imgData);
				img = ImageIO.read(bi);
			}
			// Fill color 1
			Color color1 = new Color(is.readInt(), is.readInt(), is.readInt());
			// Fill color 2
			Color color2 = new Color(is.readInt(), is.readInt(), is.readInt());
			// Fill
			BubbleFill fill = new BubbleFill(fillType,color1,color2,is.readBoolean());
			fill.image = img;
			// Border
			Color borderColor = new Color(is.readInt(), is.readInt(), is.readInt());
			int borderWidth = is.readInt();
			BubbleBorder.BorderStyle style = BubbleBorder.BorderStyle.getFromID(is.readInt());
			BubbleBorder border = new BubbleBorder(borderColor,borderWidth,style);
			// Unused string field
			is.readUTF();
			// Create Bubble
			Bubble bubble = new Bubble(id,joined,shape,text,tcolor,font,fill,border);
			bubble.size = size;
			bubble.location = location;
			// Extra
			ObjectInputStream ois = new ObjectInputStream(is);
			ois.setObjectInputFilter(EXTRA_FILTER);
			try {
				Object[] extra = (Object[]) ois.readObject();
				bubble.extra=extra;
			} catch (ClassNotFoundException e) {
				ErrorReporting.throwError(e);
			}
			
			return bubble;
		} catch (IOException e) {
			ErrorReporting.throwError(e);
			return null;
		}
	}
	
	// Builds a "family-STYLE-size" string readable by Font.decode
	private static String fontToString(Font font) {
		String family = font.getFamily();
		String style = "";
		// Style values are PLAIN 0, BOLD 1, ITALIC 2 and BOLD|ITALIC 3, so exactly one branch
		// matches; a bold 14-point Arial font gives "Arial-BOLD-14".
		if(font.getStyle()==Font.PLAIN) {
			style="PLAIN";
		}
		if(font.getStyle()==Font.BOLD) {
			style="BOLD";
		}
		if(font.getStyle()==Font.ITALIC) {
			style="ITALIC";
		}
		if(font.getStyle()==(Font.BOLD|Font.ITALIC)) {
			style="BOLDITALIC";
		}
		String size = String.valueOf(font.getSize());
		return (family+"-"+style+"-"+size);
	}
	
	/**
	 * Returns a copy one element longer with added at the end. Every call copies the whole array,
	 * so parsing n ids copies about n squared over two values.
	 */
	private static int[] addElement(int[] org, int added) {
		int[] result = Arrays.copyOf(org, org.length + 1);
		result[org.length] = added;
		return result;
	}
}
