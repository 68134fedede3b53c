/*
 * Edits the selected bubble's text in a transparent rich-text pane that is drawn over that
 * bubble's shape. showEditor loads the bubble selected in app.manager and styles its text from the
 * bubble's font and color, with the size scaled by the canvas zoom. After that, each insert,
 * removal or attribute change copies the pane's full text back into whatever bubble is selected.
 * The lock flag keeps the two directions apart, so loading text never writes it back.
 */
package mivaza.editor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import mivaza.Main;
import mivaza.api.Bubble;
import mivaza.api.Draw;

public class BubbleTextBox extends JTextPane
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * True only while showEditor fills the pane, so the listener skips the change events that
	 * setText fires.
	 */
	private boolean lock = false;
	private final Main app;

	public BubbleTextBox(final Main app)
	{
		this.app = app;
		
		setSize(200,200);
		setLocation(300, 300);
		
		// Transparent, so the bubble image drawn in paintComponent shows behind the text.
		setOpaque(false);
		
		// Right and Ctrl clicks on the text are the canvas's: the bubble menu and links.
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(SwingUtilities.isRightMouseButton(e) || app.shortcutKeys.isCtrlPressed())
					app.canvas.mouseClicked(SwingUtilities.convertMouseEvent(BubbleTextBox.this, e, app.canvas));
			}
		});
		
		// Each event copies the whole text from 0 to the document length, not just the change. A
		// bubble must be selected whenever the text changes while the lock is off.
		this.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				if(!lock)
				{
					try
					{
						app.manager.getSelectedBubble().text = e.getDocument().getText(0, e.getDocument().getLength());
					}
					catch (BadLocationException e1)
					{
						e1.printStackTrace();
					}
				}						
			}
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				if(!lock)
				{
					try
					{
						app.manager.getSelectedBubble().text = e.getDocument().getText(0, e.getDocument().getLength());
					}
					catch (BadLocationException e1)
					{
						e1.printStackTrace();
					}
				}						
			}
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				if(!lock)
				{
					try
					{
						app.manager.getSelectedBubble().text = e.getDocument().getText(0, e.getDocument().getLength());
					}
					catch (BadLocationException e1)
					{
						e1.printStackTrace();
					}
				}						
			}
		});
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		Bubble bubble = app.manager.getSelectedBubble();
		if(bubble != null)
		{			
			// Off-screen image the size of the bubble, painted at the pane's origin before super
			// draws the text on top of it.
			BufferedImage bimage = new BufferedImage(bubble.size.width, bubble.size.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = bimage.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			
			// Copy with empty text, so only the shape, fill and border are drawn. It shares the
			// selected bubble's size object rather than holding its own.
			Bubble b = new Bubble(0, new int[] {}, bubble.shape, "", bubble.textColor, bubble.textFont, bubble.fill, bubble.border);
			b.size = bubble.size;
			// Shifted up and left by half the border width, so a border of 6 gives (-3, -3).
			b.location = new Point(-(bubble.border.width / 2), -(bubble.border.width / 2));
			
			Draw.drawBubble(b, false, false, g2, 0, 0, app.canvas.zoom, 0, 0);
			
			g.drawImage(bimage, 0,0,null);
		}
		
		super.paintComponent(g);
	}
	
	public void showEditor()
	{
		lock = true;
		
		Bubble bubble = app.manager.getSelectedBubble();
		if(bubble != null)
		{
			SimpleAttributeSet attribs = new SimpleAttributeSet();
	        StyleConstants.setAlignment(attribs, StyleConstants.ALIGN_CENTER);
	        StyleConstants.setFontFamily(attribs, bubble.textFont.getFamily());
	        // The cast truncates, so size 14 at zoom 1.3 gives 18.
	        StyleConstants.setFontSize(attribs, (int)(bubble.textFont.getSize() * app.canvas.zoom));
	        StyleConstants.setForeground(attribs, bubble.textColor);
	        StyleConstants.setBold(attribs, bubble.textFont.isBold());
	        StyleConstants.setItalic(attribs, bubble.textFont.isItalic());
	        this.setParagraphAttributes(attribs, true);
	        this.setText(bubble.text);
		}
		
		// Cleared even when no bubble is selected, in which case the pane's text is left
		// unchanged.
		lock = false;
	}
	
}
