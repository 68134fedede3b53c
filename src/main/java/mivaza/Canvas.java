/*
 * Shows the bubble document as a pannable, zoomable drawing surface and turns mouse input into
 * panning, selecting, moving, resizing, joining and unjoining bubbles, link opening and popup
 * menus. paint and every hit test read the same scrollX, scrollY and zoom values, so a bubble is
 * hit where it is drawn. mousePressed records start offsets and which resize handle was hit,
 * mouseDragged uses them to pan, move or resize, and mouseReleased stores an undo entry and clears
 * the drag flags. Attach or detach mode is checked first in every handler, and panning second, so
 * those modes override bubble editing.
 */
package mivaza;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import mivaza.api.Bubble;
import mivaza.api.Draw;
import mivaza.api.Size;
import mivaza.dialogs.BubblePopupMenu;
import mivaza.dialogs.CanvasPopupMenu;
import mivaza.utils.ImageUtils;
import mivaza.utils.Utils;

import org.apache.commons.lang3.ArrayUtils;

public class Canvas extends JPanel implements MouseMotionListener, MouseListener {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Copied from app.manager in the constructor; paint and all handlers read its bubble list and
	 * selection.
	 */
	public BubbleManager manager;
	/**
	 * Pan offset in screen pixels, passed to every getDrawnX/getDrawnY and Draw call; only a
	 * panning drag changes it.
	 */
	public int scrollX;
	public int scrollY;
	/**
	 * Scale factor, changed in steps of 0.05 by the wheel; it multiplies bubble sizes in both
	 * drawing and hit tests.
	 */
	public double zoom = 1.00;
	public boolean dragMode = false;
	/**
	 * While either mode is on, press, drag and release only show a crosshair, and the next click
	 * joins or unjoins attachBubble and turns both modes off.
	 */
	public boolean attachMode = false;
	public boolean detachMode = false;
	/**
	 * Source bubble for a join or unjoin; in attach mode paint draws a line from its centre to
	 * (mouseX, mouseY).
	 */
	public Bubble attachBubble;
	/**
	 * Updated by mouseMoved only in attach or detach mode, to place the loose end of the temporary
	 * join line.
	 */
	int mouseX;
	int mouseY;
	
	/**
	 * Cached sin of 45 degrees (about 0.7071), used by Shift-constrained corner resizing to turn a
	 * diagonal pointer distance into one equal change of width and height.
	 */
	private double sin45 = 0;
	
	Main app;

	/**
	 * app.manager must already be set, because it is copied here and not read again.
	 */
	public Canvas(Main app) {
		addMouseMotionListener(this);
		addMouseListener(this);
		this.app = app;
		this.manager = app.manager;
		
		sin45 = Math.sin(Math.toRadians(45));
		
		// The listener goes to the default Toolkit rather than this panel, so wheel events from
		// anywhere in the application reach zoom and zoomout.
		setupMouseListener();
	}
	
	/**
	 * A wheel rotated away from the user (negative rotation) zooms in one step; any other rotation
	 * zooms out one step.
	 */
	private void setupMouseListener() {
		
		//Mouse wheel event listener to make scrolling zoom instead, on whole window
		AWTEventListener listener = new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
					// With no focus owner at all the wheel still zooms; otherwise the focus check
					// below decides.
					if(!(app.getFocusOwner() == null)) {
						if(app.getFocusOwner().equals(app) || app.getFocusOwner().equals(app.getRootPane()) || app.getFocusOwner().equals(app.canvas))  {  // Only zoom while the window, its root pane or the canvas has focus
							// The cast depends on the MOUSE_WHEEL_EVENT_MASK given at
							// registration, which limits this listener to wheel events.
							MouseWheelEvent me = (MouseWheelEvent) event;
				            if (me.getWheelRotation() < 0) {
				            	zoom(me.getX(), me.getY());
				            } else {
				            	zoomout(me.getX(), me.getY());
				            }
						}
					} else {
						MouseWheelEvent me = (MouseWheelEvent) event;
			            if (me.getWheelRotation() < 0) {
				        	zoom(me.getX(), me.getY());
			            } else {
				        	zoomout(me.getX(), me.getY());
			            }
					}
			}
		};
		// only listen for mousewheel events
		Toolkit.getDefaultToolkit().addAWTEventListener(listener,
	            AWTEvent.MOUSE_WHEEL_EVENT_MASK);
		
	}
	
	/**
	 * Switching panning on or off also drops the current selection through the manager.
	 */
	public void setDragMode(boolean value) {
		dragMode = value;
		manager.deselect();
	}

	/**
	 * The order is colour fill, tiled image, rendering hints, join lines, then bubbles, so each
	 * later layer covers the earlier ones.
	 */
	public void paint(Graphics g) {
		
		g.setColor(app.document.background);
		
		// Draws a background image using the background colour, or just the background colour
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		if(app.document.backgroundImage != null) {
			// The image is tiled across the whole panel over the colour fill; the cast needs
			// backgroundImage to be a BufferedImage at run time.
			ImageUtils.repeatImage((BufferedImage) app.document.backgroundImage, g, this.getWidth(), this.getHeight());
		}
		
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
		           RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		
		// With no manager or bubble list, only the background is painted.
		if(manager == null || manager.bubbles == null) {
			return;
		}
		
		// Temp join line
		if(attachMode && attachBubble != null) {
			// Bubble centre on screen: drawn left plus half the scaled width, e.g. drawn x 100,
			// width 80, zoom 1.5 gives 100 + 60 = 160.
			Point p1 = new Point((int)(attachBubble.getDrawnX(zoom, scrollX) + zoom * attachBubble.size.width / 2.0), (int)(attachBubble.getDrawnY(zoom, scrollY) + zoom * attachBubble.size.height / 2.0));
			// The loose end is the raw pointer, and it is given a 1 x 1 size so Draw treats it as
			// a point.
			Point p2 = new Point(mouseX, mouseY);
			
			Draw.drawLine(g2, p1, p2, app.document.lineStyle, app.document.lineWidth, app.document.lineColor,
					new Size((int) (attachBubble.size.width * zoom), (int) (attachBubble.size.height * zoom)), new Size(1, 1),
					scrollX, scrollY, zoom, getWidth() / 2, getHeight() / 2);
			
		}
		
		// Every join line is drawn in a first pass and every bubble in a second, so no line is
		// drawn over any bubble.
		if(manager.bubbles.size() > 0) {
			for(Bubble bubble : manager.bubbles) {
				
				//Check if there are any conections to the bubble:
				if(bubble.joined.length > 0) {
					// joined holds bubble ids; an id with no matching bubble (getFromID returns
					// null) is skipped, and a pair joined in both directions gets its line drawn
					// twice.
					for(int id : bubble.joined) {  // Draw a join line
						Bubble to = app.manager.getFromID(id);
						if(to != null) {
							Point p1 = new Point((int)(bubble.getDrawnX(zoom, scrollX) + zoom * bubble.size.width / 2.0),
									(int)(bubble.getDrawnY(zoom, scrollY) + zoom * bubble.size.height / 2.0));
							Point p2 = new Point((int)(to.getDrawnX(zoom, scrollX) + zoom * to.size.width / 2.0),
									(int)(to.getDrawnY(zoom, scrollY) + zoom * to.size.height / 2.0));
							
							Draw.drawLine(g2, p1, p2, app.document.lineStyle, app.document.lineWidth, app.document.lineColor,
									new Size((int) (bubble.size.width * zoom), (int) (bubble.size.height * zoom)), new Size((int) (to.size.width * zoom), (int) (to.size.height * zoom)),
									scrollX, scrollY, zoom, getWidth() / 2, getHeight() / 2);
							
						}
					}
				}
				
			}
			for(Bubble bubble : manager.bubbles) {
					
				Draw.drawBubble(bubble, app.manager.isSelected(bubble), bubble.highlighted, g2, scrollX, scrollY, zoom, getWidth() / 2, getHeight() / 2);
				
			}
		}
		
	}

	/**
	 * Pointer offset from the bubble's drawn top-left at press time, so the grabbed point stays
	 * under the pointer while moving.
	 */
	private int bstartDragX;
	private int bstartDragY;
	/**
	 * Pointer minus scroll at a panning press. Example: press at x 300 with scrollX 50 stores 250,
	 * and dragging to 320 makes scrollX 70.
	 */
	private int startDragX;
	private int startDragY;
	/**
	 * Last pointer position seen by resizeBubble, so each drag event applies only the movement
	 * since the previous one.
	 */
	private int resizeX;
	private int resizeY;
	/**
	 * bdragging is set once a drag grabs the selected bubble, and dragging is set while panning;
	 * mouseReleased clears both.
	 */
	public boolean bdragging;
	public boolean dragging;
	
	public boolean resizing = false;
	/**
	 * Handle id from getResizeButtons. It is set whenever resizing becomes true.
	 */
	private String resize;
	/**
	 * Set on grab or on handle press and not cleared on release; it is only read while bdragging
	 * or resizing is true.
	 */
	private Bubble draggedBubble;

	/**
	 * Checks run in a fixed order: attach or detach mode only sets the cursor, then panning, then
	 * the bubble grab, then resize or move.
	 */
	public void mouseDragged(MouseEvent e) {
		
		if(attachMode || detachMode) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			return;
		}
		
		if (dragMode || (app.shortcutKeys.isCtrlPressed() && app.shortcutKeys.isAltPressed())) {
			if (!dragging) {
				dragging = true;
			}

			// Pointer minus the offset stored in mousePressed; see the example at startDragX.
			scrollX = e.getX() - startDragX;
			scrollY = e.getY() - startDragY;

			repaint();
			
			return;
		}

		// The grab is tried on each drag event until one succeeds, so a drag that begins off the
		// bubble can still pick it up once the pointer crosses it.
		if (!bdragging) {
			if (manager.bubbles.size() > 0) {
				for (Bubble bubble : manager.bubbles) {
					// The hit area is padded 10 px before the left and top edges and 5 px past the
					// right and bottom edges. Only the bubble that the press selected is grabbed, so a
					// drag begun on the empty canvas moves nothing.
					if (manager.isSelected(bubble) && (e.getX() - 5 < bubble.getDrawnX(zoom, scrollX) + (bubble.size.width * zoom))
							&& (e.getX() + 10 > bubble.getDrawnX(zoom, scrollX))) {
						if ((e.getY() - 5 < bubble.getDrawnY(zoom, scrollY) + (bubble.size.height * zoom))
								&& (e.getY() + 10 > bubble.getDrawnY(zoom, scrollY))) {
							bdragging = true;
							draggedBubble = bubble;
						}
					}
				}
			}
		}
		
		// A handle hit in mousePressed sets resizing, and resizing then takes priority over
		// moving.
		if (resizing) {
			if (draggedBubble != null) {
				// resizeBubble edits manager.getSelectedBubble(), which mousePressed also stored
				// in draggedBubble, so the text box follows the same bubble.
				resizeBubble(e);
				manager.updateTextBox(draggedBubble, scrollX, scrollY, zoom);
			}
		} else {
			if (!bdragging) {
				return;
			}
			
			// Screen position of the new top-left: the panel's own x plus the pointer, minus the
			// grab offset, minus scroll scaled by zoom. Example: panel x 0, pointer 200, offset
			// 30, scrollX 10, zoom 2 gives 150, which getActualX then converts.
			int x = (int) (getX() + e.getX() - (this.bstartDragX) - (scrollX * zoom));
			int y = (int) (getY() + e.getY() - (this.bstartDragY) - (scrollY * zoom));
			
			draggedBubble.location.x = draggedBubble.getActualX(x, zoom);
			draggedBubble.location.y = draggedBubble.getActualY(y, zoom);

			// The text box is moved along with the bubble after every step of the drag.
			manager.updateTextBox(draggedBubble, scrollX, scrollY, zoom);
		
			repaint();
		}
		
		
	}

	/**
	 * A positive (resizeX - e.getX()) means the pointer moved left, and a positive y delta means
	 * it moved up. Each handle applies this delta to its own edges, and any width or height under
	 * 20 falls back to its old value.
	 */
	private void resizeBubble(MouseEvent e) 
	{
		Bubble b = manager.getSelectedBubble();
		
		if (b != null) {
			int oldw = b.size.width;
			int oldh = b.size.height;
			int oldx = b.location.x;
			int oldy = b.location.y;
			
			if (resize.equalsIgnoreCase("BR")) {
				if (app.shortcutKeys.isShiftPressed()) {
					// Shift makes the diagonal distance times sin45 one equal increment. Example:
					// 10 right and 10 down gives sqrt(200) * 0.7071 = 10, made -10 because the
					// deltas are negative, so width and height grow by 10.
					int inc = (int) (sin45 * (Math.sqrt(Math.pow((resizeX - e.getX()), 2) + Math.pow((resizeY - e.getY()), 2))));
					// If either the x or the y delta is negative, the bottom-right corner grows,
					// even when the other component points inward.
					if (((resizeX - e.getX()) < 0) || ((resizeY - e.getY()) < 0)) {
						inc = inc * -1;
					}
					b.size.width -= inc;
					b.size.height -= inc;
					if (b.size.width < 20) b.size.width = oldw;
					if (b.size.height < 20) b.size.height = oldh;
				} else {
					// Example: the pointer goes from x 100 to 130, the delta is -30, and the width
					// grows by 30.
					b.size.width -= (resizeX - e.getX());
					b.size.height -= (resizeY - e.getY());
					if (b.size.width < 20) b.size.width = oldw;
					if (b.size.height < 20) b.size.height = oldh;
				}
			} else if (resize.equalsIgnoreCase("TR")) {
				if (app.shortcutKeys.isShiftPressed()) {
					// For the top-right corner the sign flips when the pointer moves left or down,
					// which shrinks the bubble; y moves by the same increment, so the bottom edge
					// stays put.
					int inc = (int) (sin45 * (Math.sqrt(Math.pow((resizeX - e.getX()), 2) + Math.pow((-1 * (resizeY - e.getY())), 2))));
					if (((resizeX - e.getX()) > 0) || ((resizeY - e.getY()) < 0)) {
						inc = inc * -1;
					}
					b.size.width += inc;
					b.size.height += inc;
					b.location.y -= inc;
					if (b.size.width < 20) b.size.width = oldw;
					if (b.size.height < 20) b.size.height = oldh;
				} else {
					// The right edge follows x and the top edge follows y. Moving up 10 (delta
					// +10) adds 10 to the height and subtracts 10 from y.
					b.size.width -= (resizeX - e.getX());
					b.size.height += (resizeY - e.getY());
					b.location.y -= (resizeY - e.getY());
					if (b.size.width < 20) b.size.width = oldw;
					if (b.size.height < 20) b.size.height = oldh;
				}
			} else if (resize.equalsIgnoreCase("TL")) {
				if (app.shortcutKeys.isShiftPressed()) {
					// For the top-left corner, moving right or down shrinks the bubble, and both x
					// and y shift by the increment, so the bottom-right corner stays fixed.
					int inc = (int) (sin45 * (Math.sqrt(Math.pow(-1 * (resizeX - e.getX()), 2) + Math.pow(-1 * (resizeY - e.getY()), 2))));
					if (((resizeX - e.getX()) < 0) || ((resizeY - e.getY()) < 0)) {
						inc = inc * -1;
					}
					b.size.width += inc;
					b.size.height += inc;
					b.location.y -= inc;
					b.location.x -= inc;
					if (b.size.width < 20) b.size.width = oldw;
					if (b.size.height < 20) b.size.height = oldh;
				} else {
					b.size.width += (resizeX - e.getX());
					b.size.height += (resizeY - e.getY());
					b.location.y -= (resizeY - e.getY());
					b.location.x -= (resizeX - e.getX());
					if (b.size.width < 20) b.size.width = oldw;
					if (b.size.height < 20) b.size.height = oldh;
				}
			} else if (resize.equalsIgnoreCase("BL")) {
				if (app.shortcutKeys.isShiftPressed()) {
					// For the bottom-left corner, moving right or up shrinks the bubble; only x
					// shifts, so the right edge stays put.
					int inc = (int) (sin45 * (Math.sqrt(Math.pow(-1 * (resizeX - e.getX()), 2) + Math.pow(-1 * (resizeY - e.getY()), 2))));
					if (((resizeX - e.getX()) < 0) || ((resizeY - e.getY()) > 0)) {
						inc = inc * -1;
					}
					b.size.width += inc;
					b.size.height += inc;
					b.location.x -= inc;
					if (b.size.width < 20) b.size.width = oldw;
					if (b.size.height < 20) b.size.height = oldh;
				} else {
					b.size.width += (resizeX - e.getX());
					b.size.height -= (resizeY - e.getY());
					b.location.x -= (resizeX - e.getX());
					if (b.size.width < 20) b.size.width = oldw;
					if (b.size.height < 20) b.size.height = oldh;
				}
			} else if (resize.equalsIgnoreCase("MR")) {
				// MR and BM move only the right or bottom edge; ML and TM also shift the location,
				// so the opposite edge stays fixed.
				b.size.width -= (resizeX - e.getX());
				if (b.size.width < 20) b.size.width = oldw;
				if (b.size.height < 20) b.size.height = oldh;
			} else if (resize.equalsIgnoreCase("BM")) {
				b.size.height -= (resizeY - e.getY());
				if (b.size.width < 20) b.size.width = oldw;
				if (b.size.height < 20) b.size.height = oldh;
			} else if (resize.equalsIgnoreCase("ML")) {
				b.size.width += (resizeX - e.getX());
				b.location.x -= (resizeX - e.getX());
				if (b.size.width < 20) b.size.width = oldw;
				if (b.size.height < 20) b.size.height = oldh;
			} else if (resize.equalsIgnoreCase("TM")) {
				b.size.height += (resizeY - e.getY());
				b.location.y -= (resizeY - e.getY());
				if (b.size.width < 20) b.size.width = oldw;
				if (b.size.height < 20) b.size.height = oldh;
			}
			// A side kept at its old size keeps its old place too, so the opposite edge stays.
			if (b.size.width == oldw) b.location.x = oldx;
			if (b.size.height == oldh) b.location.y = oldy;
			// Deltas are screen pixels applied to the unscaled size, so at zoom 2 a 10 px move
			// changes the size by 10, which is drawn as 20 px.
			resizeX = e.getX();
			resizeY = e.getY();
			repaint();
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if(attachMode || detachMode) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			mouseX = e.getX();
			mouseY = e.getY();
			repaint();
			return;
		}
		if(dragMode || (app.shortcutKeys.isCtrlPressed() && app.shortcutKeys.isAltPressed())) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			return;
		}
		if (manager.getSelectedBubble() != null) {
			Bubble selected = manager.getSelectedBubble();
			// Each handle is a 7 x 7 area right of and below its point, with exclusive bounds.
			// Example: a handle at (100, 50) matches x from 101 to 106.
			Map<String, Point> r = selected.getResizeButtons(scrollX, scrollY, zoom, getWidth() / 2, getHeight() / 2);
			for (String id : r.keySet()) {
				if ((e.getX() < r.get(id).x + 7) && (e.getX() > r.get(id).x)) {
					if ((e.getY() < r.get(id).y + 7) && (e.getY() > r.get(id).y)) {
						if (id.equalsIgnoreCase("BR")) {
							this.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
							return;
						}
						if (id.equalsIgnoreCase("TR")) {
							this.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
							return;
						}
						if (id.equalsIgnoreCase("TL")) {
							this.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
							return;
						}
						if (id.equalsIgnoreCase("BL")) {
							this.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
							return;
						}
						// Top and bottom handles share one vertical cursor, and the two side
						// handles share one horizontal cursor.
						if (id.equalsIgnoreCase("TM") || (id.equalsIgnoreCase("BM"))) {
							this.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
							return;
						}
						if (id.equalsIgnoreCase("MR") || (id.equalsIgnoreCase("ML"))) {
							this.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
							return;
						}
					}
				}
			}
		}
		boolean overBubble = false;
		// The loop does not stop at a hit, so where bubbles overlap, the last one in the list
		// decides the cursor.
		for(Bubble bubble : manager.bubbles) {
			if ((e.getX() - 5 < bubble.getDrawnX(zoom, scrollX) + (bubble.size.width * zoom))
					&& (e.getX() + 10 > bubble.getDrawnX(zoom, scrollX))) {
				if ((e.getY() - 5 < bubble.getDrawnY(zoom, scrollY) + (bubble.size.height * zoom))
						&& (e.getY() + 10 > bubble.getDrawnY(zoom, scrollY))) {
					
					overBubble = true;
					
					if(manager.isSelected(bubble)) {
						this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
					} else {
						this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
					
				}
			}
		}
		if(!overBubble) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if(attachMode || detachMode || (app.shortcutKeys.isCtrlPressed())) {
			
			if(manager.bubbles.size() > 0) {
				for(Bubble bubble : manager.bubbles) {
					if ((e.getX() - 5 < bubble.getDrawnX(zoom, scrollX) + (bubble.size.width * zoom))
							&& (e.getX() + 10 > bubble.getDrawnX(zoom, scrollX))) {
						if ((e.getY() - 5 < bubble.getDrawnY(zoom, scrollY) + (bubble.size.height * zoom))
								&& (e.getY() + 10 > bubble.getDrawnY(zoom, scrollY))) {
							
							// Attach adds the id only to attachBubble.joined, and does so without
							// a duplicate check; detach removes the link from both bubbles' lists.
							if(attachBubble != null) {
								if(attachMode || detachMode) {
									if(attachMode) {
										// Join to bubble, continue to next
										attachBubble.joined = ArrayUtils.add(attachBubble.joined, bubble.id);
									}
									if(detachMode) {
										attachBubble.joined = ArrayUtils.removeElement(attachBubble.joined, bubble.id);
									}
									if(detachMode) {
										bubble.joined = ArrayUtils.removeElement(bubble.joined, attachBubble.id);
									}
								}
							}
							// A Ctrl-click on a bubble whose text contains one of these markers
							// opens the link that Utils.getLinkFromString extracts in the desktop
							// browser; any of the three failures goes to ErrorReporting.
							if(bubble.text.contains("www.") || bubble.text.contains("http://") || bubble.text.contains("https://")) {
								if(app.shortcutKeys.isCtrlPressed()) {
									String url = Utils.getLinkFromString(bubble.text);
								
									try {
										Desktop.getDesktop().browse(new URL(url).toURI());
									} catch (MalformedURLException e1) {
										ErrorReporting.throwError(e1);
									} catch (IOException e1) {
										ErrorReporting.throwError(e1);
									} catch (URISyntaxException e1) {
										ErrorReporting.throwError(e1);
									}
								}
							}
							
						}
					}
				}
			}
			
			// Any click that reaches this branch ends both modes and clears attachBubble, whether
			// or not it hit a bubble.
			attachBubble = null;
			attachMode = false;
			detachMode = false;
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			repaint();
			
			return;
		}
		
		// The first bubble in list order under the pointer gets the bubble menu; a click on empty
		// canvas gets the canvas menu.
		if(SwingUtilities.isRightMouseButton(e)) {
			boolean canvas = true;

			if(manager.bubbles.size() > 0) {
				for(Bubble bubble : manager.bubbles) {
					if ((e.getX() - 5 < bubble.getDrawnX(zoom, scrollX) + (bubble.size.width * zoom))
							&& (e.getX() + 10 > bubble.getDrawnX(zoom, scrollX))) {
						if ((e.getY() - 5 < bubble.getDrawnY(zoom, scrollY) + (bubble.size.height * zoom))
								&& (e.getY() + 10 > bubble.getDrawnY(zoom, scrollY))) {
							canvas = false;
							
							BubblePopupMenu m = new BubblePopupMenu(app, bubble);
							m.show(this, e.getX(), e.getY());
							
							return;
						}
					}
				}
			}
			
			if(canvas) {
				CanvasPopupMenu m = new CanvasPopupMenu(app);
				m.show(this, e.getX(), e.getY());
				return;
			}
			
		}
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		return;
	}

	@Override
	public void mouseExited(MouseEvent e) {
		return;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
		if(attachMode || detachMode) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			return;
		}
		
		if (dragMode || (app.shortcutKeys.isCtrlPressed() && app.shortcutKeys.isAltPressed())) {
			// Records the pan start so mouseDragged can derive scroll from the pointer alone.
			startDragX = e.getX() - scrollX;
			startDragY = e.getY() - scrollY;
			dragging = false;
			// Only the Ctrl+Alt path deselects here, because setDragMode already deselected when
			// drag mode was switched on.
			if(app.shortcutKeys.isCtrlPressed() && app.shortcutKeys.isAltPressed()) {
				manager.deselect();
				repaint();
				this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			}
			return;
		}
		
		boolean canvasClicked = true;
		
		if (manager.getSelectedBubble() != null) {
			Bubble selected = manager.getSelectedBubble();
			Map<String, Point> r = selected.getResizeButtons(scrollX, scrollY, zoom, getWidth() / 2, getHeight() / 2);
			for (String id : r.keySet()) {
				// Uses the same 7 px handle test as mouseMoved, so a resize cursor means this
				// press starts a resize, and a handle hit wins over a bubble hit.
				if ((e.getX() < r.get(id).x + 7) && (e.getX() > r.get(id).x)) {
					if ((e.getY() < r.get(id).y + 7) && (e.getY() > r.get(id).y)) {
						canvasClicked = false;
						resizeX = e.getX();
						resizeY = e.getY();
						resizing = true;
						resize = id;
						draggedBubble = selected;
						return;
					}
				}
			}
		}
		if(manager.bubbles.size() > 0) {
			// The loop does not stop at a hit, so selectBubble runs for each overlapping bubble in
			// list order, and the grab offset comes from the last one.
			for(Bubble bubble : manager.bubbles) {
				if ((e.getX() - 5 < bubble.getDrawnX(zoom, scrollX) + (bubble.size.width * zoom))
						&& (e.getX() + 10 > bubble.getDrawnX(zoom, scrollX))) {
					if ((e.getY() - 5 < bubble.getDrawnY(zoom, scrollY) + (bubble.size.height * zoom))
							&& (e.getY() + 10 > bubble.getDrawnY(zoom, scrollY))) {
						
						app.manager.selectBubble(bubble, scrollX, scrollY, zoom);
						canvasClicked = false;
						bstartDragX = e.getX() - bubble.getDrawnX(zoom, scrollX);
						bstartDragY = e.getY() - bubble.getDrawnY(zoom, scrollY);
						// Only the next drag event decides whether the bubble is actually grabbed.
						bdragging = false;
						
					}
				}
			}
		}
		if(canvasClicked) {
			app.manager.deselect();  //clicked on canvas so no selection
		}
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
		if(attachMode || detachMode) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			return;
		}
		
		// A right or Ctrl click that selected a bubble ends over its text box, which the click then
		// never reaches, so the release stands for the click.
		if((SwingUtilities.isRightMouseButton(e) || app.shortcutKeys.isCtrlPressed()) && !bdragging && !resizing
				&& manager.bubbleTextBox.isShowing() && manager.bubbleTextBox.getBounds().contains(e.getPoint())) {
			mouseClicked(e);
		}
		
		// An undo entry is added only after a move or resize of the selected bubble; plain clicks
		// and pans add none.
		if(bdragging && manager.getSelectedBubble() != null) {
			app.undoManager.addAction(manager.getSelectedBubble());
		} else if(resizing && manager.getSelectedBubble() != null) {
			app.undoManager.addAction(manager.getSelectedBubble());
		}
		
		// draggedBubble is left as it is; these flags alone gate its use.
		bdragging = false;
		dragging = false;
		resizing = false;
	}

	/**
	 * Zoom in and update the status bar
	 * @param x The X coordinate of the mouse
	 * @param y The Y coordinate of the mouse
	 */
	public void zoom(int x, int y) {
		// Steps of 0.05 continue while zoom is under about 4.0, so from 1.00 the largest value
		// reached is about 4.00 (400%).
		if((zoom + 0.10) < 4.10) {
			zoom += 0.05;
			
			// Rounding hides floating-point drift, e.g. 1.1500000000000001 shows as 115%.
			int percent = (int) Math.round(zoom * 100);
			app.statusBar.setText(" Zoom: " + percent + "%");
			
			repaint();
			
			if(manager.getSelectedBubble() != null) {
				// The selected bubble's text box is placed by zoom, so it is moved again after
				// each step.
				manager.updateTextBox(manager.getSelectedBubble(), scrollX, scrollY, zoom);
			}
		}
		
	}
	
	/**
	 * Zoom out and update the status bar
	 * @param x The X coordinate of the mouse
	 * @param y The Y coordinate of the mouse
	 */
	public void zoomout(int x, int y) {
		// The step is taken only while zoom is above about 0.11, so the smallest value reached is
		// about 0.10 (10%).
		if((zoom - 0.10) > 0.01) {
			zoom -= 0.05;
			
			int percent = (int) Math.round(zoom * 100);
			app.statusBar.setText(" Zoom: " + percent + "%");
			
			repaint();
			
			if(manager.getSelectedBubble() != null) {
				manager.updateTextBox(manager.getSelectedBubble(), scrollX, scrollY, zoom);
			}
		}
		
	}

}
