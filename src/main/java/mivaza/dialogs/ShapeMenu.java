/*
 * Builds the popup menu used to change the shape of the selected bubble, grouping shapes into six
 * submenus. Each entry is labelled with the shape's enum name, with underscores turned into
 * spaces, and carries a small icon drawn by getShapeIcon. Picking an entry looks the shape up
 * again from that label and passes it to setShape, which assigns it to the manager's selected
 * bubble and rebuilds the selection. Every call returns a new menu with newly drawn icons.
 */
package mivaza.dialogs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import mivaza.Main;
import mivaza.api.Bubble;
import mivaza.api.BubbleBorder;
import mivaza.api.BubbleFill;
import mivaza.api.Draw;
import mivaza.api.Shape;

public class ShapeMenu {
	public static JPopupMenu getShapeMenu(final Main app) {
		JPopupMenu shapePicker = new JPopupMenu();
		
		JMenu basic = new JMenu("  Basic  ");
		JMenu arrows = new JMenu("  Arrows  ");
		JMenu callouts = new JMenu("  Callouts  ");
		JMenu stars = new JMenu("  Stars  ");
		JMenu symbols = new JMenu("  Symbols  ");
		JMenu flowcharts = new JMenu("  Flowcharts  ");
		
		// Basic shapes
			Shape[] basicshapes = new Shape[] { Shape.Rectangle, Shape.Circle, Shape.Triangle, Shape.Rounded_Rectangle, Shape.Right_Angled_Triangle, Shape.Parallelogram, Shape.Diamond, Shape.Pentagon,
				Shape.Hexagon, Shape.Pie, Shape.Cross, Shape.L_Shape, Shape.Trapezoid };
			// Thirteen basic shapes; the same label-and-listener pattern repeats for each group
			// below.
			for(Shape shape : basicshapes) {
				String name = shape.name();
				// "Right_Angled_Triangle" becomes "Right Angled Triangle"; names without
				// underscores are used unchanged.
				if(name.contains("_")) {
					name = name.replace("_", " ");
				}
				JMenuItem item = new JMenuItem(name, getShapeIcon(shape));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The handler reads the clicked item's text rather than the loop variable,
						// so Shape.getFromName has to map the spaced label back to the enum
						// constant.
						setShape(app, Shape.getFromName(((JMenuItem) e.getSource()).getText()));
					}
				});
				basic.add(item);
			}
		
		// Arrows
			Shape[] arrowshapes = new Shape[] { Shape.Right_Arrow, Shape.Left_Arrow, Shape.Up_Arrow, Shape.Down_Arrow, Shape.Right_Arrow_Callout, Shape.Left_Arrow_Callout, Shape.Up_Arrow_Callout,
				Shape.Down_Arrow_Callout };
			// Eight arrow shapes, the last four being the arrow callout variants.
			for(Shape shape : arrowshapes) {
				String name = shape.name();
				if(name.contains("_")) {
					name = name.replace("_", " ");
				}
				JMenuItem item = new JMenuItem(name, getShapeIcon(shape));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setShape(app, Shape.getFromName(((JMenuItem) e.getSource()).getText()));
					}
				});
				arrows.add(item);
			}
			
		// Callouts
			Shape[] calloutshapes = new Shape[] { Shape.Oval_Callout, Shape.Rounded_Rectangle_Callout, Shape.Rectangle_Callout };
			// Three callout shapes.
			for(Shape shape : calloutshapes) {
				String name = shape.name();
				if(name.contains("_")) {
					name = name.replace("_", " ");
				}
				JMenuItem item = new JMenuItem(name, getShapeIcon(shape));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setShape(app, Shape.getFromName(((JMenuItem) e.getSource()).getText()));
					}
				});
				callouts.add(item);
			}
			
		// Stars
			Shape[] starsshapes = new Shape[] { Shape.Explosion_1, Shape.Explosion_2, Shape.Explosion_3, Shape.Four_Point_Star, Shape.Five_Point_Star, Shape.Six_Point_Star, Shape.Eight_Point_Star,
				Shape.Ten_Point_Star, Shape.Twelve_Point_Star, Shape.Sixteen_Point_Star, Shape.Twenty_Four_Point_Star, Shape.Thirty_Two_Point_Star };
			// Twelve star and explosion shapes, from Explosion_1 up to Thirty_Two_Point_Star.
			for(Shape shape : starsshapes) {
				String name = shape.name();
				if(name.contains("_")) {
					name = name.replace("_", " ");
				}
				JMenuItem item = new JMenuItem(name, getShapeIcon(shape));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setShape(app, Shape.getFromName(((JMenuItem) e.getSource()).getText()));
					}
				});
				stars.add(item);
			}
			
		// Symbols
			Shape[] symbolshapes = new Shape[] { Shape.Moon, Shape.Heart, Shape.Lightning, Shape.X_Cross, Shape.Tick };
			// Five symbol shapes.
			for(Shape shape : symbolshapes) {
				String name = shape.name();
				if(name.contains("_")) {
					name = name.replace("_", " ");
				}
				JMenuItem item = new JMenuItem(name, getShapeIcon(shape));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setShape(app, Shape.getFromName(((JMenuItem) e.getSource()).getText()));
					}
				});
				symbols.add(item);
			}
			
		// Flowcharts
			Shape[] flowshapes = new Shape[] { Shape.Rectangle, Shape.Rounded_Rectangle, Shape.Diamond, Shape.Parallelogram, Shape.Circle, Shape.Triangle, Shape.Flowchart_Card, Shape.Flowchart_Delay,
				Shape.Flowchart_Display, Shape.Flowchart_Document, Shape.Flowchart_Manual_Input, Shape.Flowchart_Manual_Operation, Shape.Flowchart_Merge, Shape.Flowchart_Off_Page_Connector,
				Shape.Flowchart_Preperation, Shape.Flowchart_Stored_Data, Shape.Flowchart_Terminator };
			// Seventeen flowchart shapes; the first six repeat basic shapes, so those appear in
			// both submenus as separate items that set the same shape.
			for(Shape shape : flowshapes) {
				String name = shape.name();
				if(name.contains("_")) {
					name = name.replace("_", " ");
				}
				JMenuItem item = new JMenuItem(name, getShapeIcon(shape));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setShape(app, Shape.getFromName(((JMenuItem) e.getSource()).getText()));
					}
				});
				flowcharts.add(item);
			}
		
		// Only the six submenus go directly into the popup; every shape item sits inside one of
		// them.
		shapePicker.add(basic);
		shapePicker.add(arrows);
		shapePicker.add(callouts);
		shapePicker.add(stars);
		shapePicker.add(symbols);
		shapePicker.add(flowcharts);
		return shapePicker;
	}
	
	/**
	 * Expects a bubble to be selected, since the returned bubble is used with no null check. After
	 * changing the shape it deselects and reselects that bubble, passing the canvas's current
	 * scroll offsets and zoom to the manager.
	 */
	private static void setShape(Main app, Shape shape) {
		Bubble b = app.manager.getSelectedBubble();
		b.shape = shape;
		app.manager.deselect();
		app.manager.selectBubble(b, app.canvas.scrollX, app.canvas.scrollY, app.canvas.zoom);
	}
	
	private static ImageIcon getShapeIcon(Shape shape) {
		// Icons are 16 by 16 pixels with an alpha channel; a new image of this type starts fully
		// transparent, so everything outside the drawn shape stays see-through.
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		
		// Every icon gets the same light gray solid fill and dark gray solid border, so the icons
		// differ only in outline.
		BubbleFill fill = new BubbleFill(BubbleFill.FillType.Solid, Color.LIGHT_GRAY);
		BubbleBorder border = new BubbleBorder(Color.DARK_GRAY, 1, BubbleBorder.BorderStyle.Solid);
		
		Draw.drawShape(g2, shape, fill, border, "", Color.BLACK, null, 1.0, 1, 1, 15, 15);
		
		// Releases the graphics context once drawing is done; the image itself stays usable for
		// the icon.
		g2.dispose();
		return new ImageIcon(img);
	}
}
