/*
 * Draws diagram bubbles and the connectors between them onto a Graphics2D. drawBubble works out
 * the bubble's screen position and passes its shape, fill, border and text to drawShape, then adds
 * a grey selection frame with eight handles or a red highlight frame. drawShape asks getShape for
 * an AWT outline, usually built on a grid of tenths of the box, fills it, strokes the same outline
 * and wraps the text inside it. drawLine draws straight, curved or arrow connectors; for arrows,
 * getArrowHeadLocation pulls the end back from the target box and drawArrow uses rotate to turn a
 * triangle onto that end. All methods are static and share no state except the Graphics2D, whose
 * color, paint, stroke, font and clip they change and leave changed.
 */
package mivaza.api;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

//draw bubble on each point using different shape of bubble and line if any
public class Draw {

    public Draw() {
    }

    //bubble - object to draw
    public static void drawBubble(Bubble bubble, boolean selected, boolean highlighted,
            Graphics2D g, int scrollX, int scrollY, double zoom, int zoomx, int zoomy) {
        
        // The bubble works out its own screen position from zoom and scroll. These same x and y
        // anchor the shape, the selection frame and the highlight frame, so all three move
        // together.
        int x = bubble.getDrawnX(zoom, scrollX);
        int y = bubble.getDrawnY(zoom, scrollY);

        //draw the shape at current location
        drawShape(g, bubble.shape, bubble.fill, bubble.border, bubble.text, bubble.textColor, bubble.textFont,
                zoom, x, y, (int) (bubble.size.width * zoom), (int) (bubble.size.height * zoom));

        //calculate extra thickness added by border to shape
        //border extends beyond actual shapes bounds from inside and outside
        //by 1/2 of its thickness
        //so to calculate the real size of shape as it should be or was drawn put together
        //we need to subtract this extra size which we can do simply by dividing 2


        //draw bubble is selected draw a rectangle enclosing it means those 4 lines and size edges markers
        if (selected) {
            // Half the zoomed border width, truncated twice: border 5 at zoom 1 gives (int) 5.0 /
            // 2 = 2. The frame and the handles below are pushed out by this amount.
            int brd = (int) (bubble.border.width * zoom) / 2;
            g.setColor(new Color(147, 147, 147));

            //it has been drawn to and extra pixel so add 2 not 1
            g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
            // Worked numbers: size 100 by 50, border 4 and zoom 1 give brd 2, so the frame starts
            // at x - 3, y - 3 and spans 106 by 56.
            g.drawRect(x - 1 - brd, y - 1 - brd, (int) (bubble.size.width * zoom) + 2 + brd + brd,
                    (int) (bubble.size.height * zoom) + 2 + brd + brd); //draw enclosing rectangle

            //draw edge markers
            g.setColor(Color.WHITE);
            // Each handle is a 7 by 7 square offset by -3, so it sits roughly centred on a corner
            // or edge midpoint moved out by brd. The eight handles run clockwise from the top-left
            // corner.
            g.fillRect(x - brd - 3, y - brd - 3, 7, 7);
            // The four edge-midpoint handles use -4 or -2 instead of -3 on the axis that crosses
            // the edge. This places them one pixel further out than the corner handles.
            g.fillRect(x - 3 + (int) ((bubble.size.width * zoom) / 2), y - brd - 4, 7, 7);
            g.fillRect(x - 3 + (int) (bubble.size.width * zoom) + brd, y - brd - 3, 7, 7);
            g.fillRect(x - 2 + (int) (bubble.size.width * zoom) + brd, y - 3 + (int) ((bubble.size.height * zoom) / 2), 7, 7);
            g.fillRect(x - 3 + (int) (bubble.size.width * zoom) + brd, y - 3 + (int) (bubble.size.height * zoom) + brd, 7, 7);
            g.fillRect(x - 3 + (int) ((bubble.size.width * zoom) / 2), y - 2 + (int) (bubble.size.height * zoom) + brd, 7, 7);
            g.fillRect(x - brd - 3, y - 3 + (int) (bubble.size.height * zoom) + brd, 7, 7);
            g.fillRect(x - brd - 4, y - 3 + (int) ((bubble.size.height * zoom) / 2), 7, 7);

            //draw outline for edge markers
            g.setColor(new Color(147, 147, 147));
            g.drawRect(x - brd - 3, y - brd - 3, 7, 7);
            g.drawRect(x - 3 + (int) ((bubble.size.width * zoom) / 2), y - brd - 4, 7, 7);
            g.drawRect(x - 3 + (int) (bubble.size.width * zoom) + brd, y - brd - 3, 7, 7);
            g.drawRect(x - 2 + (int) (bubble.size.width * zoom) + brd, y - 3 + (int) ((bubble.size.height * zoom) / 2), 7, 7);
            g.drawRect(x - 3 + (int) (bubble.size.width * zoom) + brd, y - 3 + (int) (bubble.size.height * zoom) + brd, 7, 7);
            g.drawRect(x - 3 + (int) ((bubble.size.width * zoom) / 2), y - 2 + (int) (bubble.size.height * zoom) + brd, 7, 7);
            g.drawRect(x - brd - 3, y - 3 + (int) (bubble.size.height * zoom) + brd, 7, 7);
            g.drawRect(x - brd - 4, y - 3 + (int) ((bubble.size.height * zoom) / 2), 7, 7);
        }

        //draw highlight rectangle if bubble is highlighted
        if (highlighted) {
            int brd = (int) (bubble.border.width * zoom) / 2;
            g.setColor(Color.RED);

            // A 4-pixel stroke is centred on its path, so this frame, placed 4 + brd outside the
            // shape, covers from 2 to 6 pixels beyond the bordered edge. The stroke stays set on g
            // for whatever is drawn next.
            g.setStroke(new BasicStroke(4, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
            g.drawRect(x - 4 - brd, y - 4 - brd, (int) (bubble.size.width * zoom) + 8 + brd + brd,
                    (int) (bubble.size.height * zoom) + 8 + brd + brd); //draw enclosing rectangle
        }
    }

    /**
     * Paints one shape in three layers, fill, then border, then text, so each layer covers the one
     * before. x, y, width and height are already in screen pixels; zoom only scales the border
     * width, the dash lengths, the font size and the border value passed to the text wrapper.
     */
    public static void drawShape(Graphics2D g, Shape shape, BubbleFill fill, BubbleBorder border,
            String text, Color textColor, Font textFont, double zoom, int x, int y, int width, int height) {

        // Passing width - 1 and height - 1 keeps the outline inside a width by height pixel box,
        // because stroking covers the pixel at the far coordinate: width 100 gives a shape from x
        // to x + 99. The same shape is reused for the image clip and for text wrapping.
        java.awt.Shape drawShape = getShape(shape, x, y, width - 1, height - 1);


        //fill the object    
        if (fill.type == BubbleFill.FillType.Solid) {
            // Solid uses setColor and the gradient branches use setPaint. For a fill type that is
            // neither of these nor Image, g.fill uses whatever paint is already on g.
            g.setColor(fill.color1);
        } else if (fill.type == BubbleFill.FillType.Gradient) {
            if (fill.linear) {
                // The linear gradient runs horizontally from color1 at the left edge to color2 at
                // the right edge. This GradientPaint constructor is acyclic, so points past either
                // end keep the end colour.
                GradientPaint gr = new GradientPaint(x, y, fill.color1, x + width, y, fill.color2);
                g.setPaint(gr);
            } else {
                // width / 2 is integer division done before widening to float. r is the
                // half-diagonal, so color2 is reached exactly at the corners: a box of 80 by 60
                // gives a = 40, b = 30 and r = 50.
                float a = width / 2;
                float b = height / 2;
                float r = (float) Math.sqrt((a * a) + (b * b));
                // The centre also uses integer halves. Focus and centre are the same point, so the
                // colour rings are concentric.
                Point2D center = new Point2D.Double(width / 2 + x, height / 2 + y);
                float[] dist = {0.0f, 1.0f};
                Color[] colors = {fill.color1, fill.color2};
                // With NO_CYCLE, points beyond r would take color2, but because r reaches the
                // corners the whole box lies inside the gradient.
                RadialGradientPaint gr = new RadialGradientPaint(center, r, center, dist, colors,
                        MultipleGradientPaint.CycleMethod.NO_CYCLE);
                g.setPaint(gr);
            }
        }

        if (fill.type == BubbleFill.FillType.Image) {
            // An image fill first paints color1, or white when color1 is null, under the image, so
            // any part of the shape the image leaves uncovered or transparent shows a solid
            // background.
            if ((fill.color1 == null)) {
                g.setColor(Color.WHITE);
            } else {
                g.setColor(fill.color1);
            }
            g.fill(drawShape);
            // Clipping to the outline trims the rectangular image to the shape. The image is
            // stretched to width by height and no image observer is passed.
            g.setClip(drawShape);
            g.drawImage(fill.image, x, y, width, height, null);
            // setClip(null) removes clipping altogether, so the border and text that follow are
            // drawn without a clip.
            g.setClip(null);
        } else {    //fill object with current color or gradient paint
            g.fill(drawShape);
        }

        //set the stroke according to the border style and draw it around shape
        if (border.style == BubbleBorder.BorderStyle.Solid) {
            // The width is truncated, so border width 1 at zoom 0.5 gives a 0 width stroke, the
            // thinnest line. Any style other than these three leaves the stroke already on g.
            g.setStroke(new BasicStroke((int) (border.width * zoom), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        } else if (border.style == BubbleBorder.BorderStyle.Dashed) {
            // A one-element dash array makes the on and off lengths equal: border 2 at zoom 1
            // gives 6-pixel dashes with 6-pixel gaps. The miter limit of 10 is the BasicStroke
            // default.
            float[] dash = {(float) (border.width * zoom * 3)};
            g.setStroke(new BasicStroke((int) (border.width * zoom), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
        } else if (border.style == BubbleBorder.BorderStyle.Dotted) {
            // Dotted uses on and off lengths equal to the zoomed width, so border 2 gives 2-pixel
            // dots and gaps. With CAP_BUTT the dots are square.
            float[] dash = {(float) (border.width * zoom)};
            g.setStroke(new BasicStroke((int) (border.width * zoom), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
        }
        // setColor replaces any gradient paint set above, so the outline is always one solid
        // colour and is drawn over the fill.
        g.setColor(border.color);  //set color for drawing outline
        // A fresh shape is built with the same arguments as drawShape, so it has identical
        // geometry.
        g.draw(getShape(shape, x, y, width - 1, height - 1)); //draw overall outline of object
        //draw text only when text color and font are set
        if (textColor != null && textFont != null) {
            g.setColor(textColor);
            //create a font scaled by zoom
            Font font = new Font(textFont.getFamily(), textFont.getStyle(), (int) (textFont.getSize() * zoom));
            g.setFont(font);
            //wrap text inside the shape
            TextWrapUtils.wrapTextToPolygon(g, text, font, textColor, drawShape, x, y, (int) (border.width * zoom));
        }
    }

    /**
     * Each shape constant is tested in turn with == and the first match returns. A shape that
     * matches none of the tests, including null, falls through to a plain rectangle.
     */
    public static java.awt.Shape getShape(Shape shape, int x, int y, int width, int height) {

        // xp holds eleven x positions at tenths of the width, each truncated: width 99 gives xp[5]
        // = x + 49 and xp[10] = x + 99. Index k means k tenths across, and the polygons below are
        // written in these grid units.
        int[] xp = {x, (int) (x + (width * 0.1)), (int) (x + (width * 0.2)),
            (int) (x + (width * 0.3)), (int) (x + (width * 0.4)), (int) (x + (width * 0.5)),
            (int) (x + (width * 0.6)), (int) (x + (width * 0.7)), (int) (x + (width * 0.8)),
            (int) (x + (width * 0.9)), x + (width * 1)};   //array of placement points using proportionality

        // yp is the same grid down the height. yp[10] is exactly y + height because it skips the
        // double multiply.
        int[] yp = {y, (int) (y + (height * 0.1)), (int) (y + (height * 0.2)),
            (int) (y + (height * 0.3)), (int) (y + (height * 0.4)), (int) (y + (height * 0.5)),
            (int) (y + (height * 0.6)), (int) (y + (height * 0.7)), (int) (y + (height * 0.8)),
            (int) (y + (height * 0.9)), y + (height * 1)};
        //return drawers for drawing outlines and filling them

        if (shape == Shape.Circle) {
            // The ellipse fills the box, so a box that is not square gives an oval.
            return new Ellipse2D.Double(x, y, width, height);
        }
        if (shape == Shape.Triangle) {

            Polygon s = new Polygon();
            // The apex sits at the integer half width. The base corners are at width - 1 and
            // height - 1, one pixel further in than the other grid shapes.
            s.addPoint(x + (width / 2), y);
            s.addPoint(x + width - 1, y + height - 1);
            s.addPoint(x, y + height - 1);
            return s;
        }
        if (shape == Shape.Rounded_Rectangle) {
            // The arc is one seventh of the average side: 140 by 70 gives (210 / 2) / 7 = 15.
            int arc = ((height + width) / 2) / 7;    //arc size from the average of width and height
            return new RoundRectangle2D.Double(x, y, width, height, arc, arc);   //rounded corners
        }
        if (shape == Shape.Right_Angled_Triangle) {
            Polygon s = new Polygon();
            // The right angle is at the bottom-left, with the hypotenuse from the top-left to the
            // bottom-right.
            s.addPoint(xp[0], yp[0]);
            s.addPoint(xp[10], yp[10]);
            s.addPoint(xp[0], yp[10]);
            return s;
        }
        if (shape == Shape.Parallelogram) {
            Polygon s = new Polygon();
            // The top edge starts two tenths in and the bottom edge stops two tenths short, so
            // both sides slant the same way.
            s.addPoint(xp[2], yp[0]);
            s.addPoint(xp[10], yp[0]);
            s.addPoint(xp[8], yp[10]);
            s.addPoint(xp[0], yp[10]);
            return s;
        }
        if (shape == Shape.Diamond) {
            Polygon s = new Polygon();
            // Each vertex is the midpoint of one side of the box, clockwise from the top.
            s.addPoint(xp[5], yp[0]);
            s.addPoint(xp[10], yp[5]);
            s.addPoint(xp[5], yp[10]);
            s.addPoint(xp[0], yp[5]);
            return s;
        }
        if (shape == Shape.Pentagon) {
            Polygon s = new Polygon();
            // The apex is at the top centre, the shoulders are four tenths down on each side, and
            // the base is inset two tenths at each end.
            s.addPoint(xp[5], yp[0]);
            s.addPoint(xp[10], yp[4]);
            s.addPoint(xp[8], yp[10]);
            s.addPoint(xp[2], yp[10]);
            s.addPoint(xp[0], yp[4]);
            return s;
        }
        if (shape == Shape.Hexagon) {
            Polygon s = new Polygon();
            // Flat top and bottom run from two to eight tenths across, and the side points are at
            // mid-height on each edge.
            s.addPoint(xp[2], yp[0]);
            s.addPoint(xp[8], yp[0]);
            s.addPoint(xp[10], yp[5]);
            s.addPoint(xp[8], yp[10]);
            s.addPoint(xp[2], yp[10]);
            s.addPoint(xp[0], yp[5]);
            return s;
        }
        if (shape == Shape.Pie) //pie chart i remove circles upper right quarter
        {
            Area a = new Area();
            a.add(new Area(new Ellipse2D.Double(x, y, width, height)));
            // The cut rectangle starts at the centre column and is width / 2 + 2 wide, so it
            // reaches past the right edge despite truncation: width 99 gives x + 49 to x + 100,
            // beyond the ellipse's right side at x + 99.
            a.subtract(new Area(new Rectangle(xp[5], yp[0], (width / 2) + 2, height / 2)));
            return a;
        }
        if (shape == Shape.Cross) {
            Polygon s = new Polygon();
            // Twelve vertices trace a plus sign whose arms are six tenths wide, with a two-tenth
            // square notch taken out of each corner of the box.
            s.addPoint(xp[2], yp[0]);
            s.addPoint(xp[8], yp[0]);
            s.addPoint(xp[8], yp[2]);
            s.addPoint(xp[10], yp[2]);
            s.addPoint(xp[10], yp[8]);
            s.addPoint(xp[8], yp[8]);
            s.addPoint(xp[8], yp[10]);
            s.addPoint(xp[2], yp[10]);
            s.addPoint(xp[2], yp[8]);
            s.addPoint(xp[0], yp[8]);
            s.addPoint(xp[0], yp[2]);
            s.addPoint(xp[2], yp[2]);
            return s;
        }
        if (shape == Shape.L_Shape) {
            Polygon s = new Polygon();
            // The top edge stops at the centre and steps down to mid-height before running to the
            // right edge, which leaves the upper-right quarter empty.
            s.addPoint(xp[0], yp[0]);
            s.addPoint(xp[5], yp[0]);
            s.addPoint(xp[5], yp[5]);
            s.addPoint(xp[10], yp[5]);
            s.addPoint(xp[10], yp[10]);
            s.addPoint(xp[0], yp[10]);
            return s;
        }
        if (shape == Shape.Trapezoid) {
            Polygon s = new Polygon();
            // The top is inset two tenths on each side and the bottom spans the full width.
            s.addPoint(xp[2], yp[0]);
            s.addPoint(xp[8], yp[0]);
            s.addPoint(xp[10], yp[10]);
            s.addPoint(xp[0], yp[10]);
            return s;
        }
        if (shape == Shape.Right_Arrow) {
            Polygon s = new Polygon();
            // The shaft runs from two to eight tenths of the height across the left half. The head
            // fills the right half, with its point at mid-height on the right edge.
            s.addPoint(xp[0], yp[2]);
            s.addPoint(xp[5], yp[2]);
            s.addPoint(xp[5], yp[0]);
            s.addPoint(xp[10], yp[5]);
            s.addPoint(xp[5], yp[10]);
            s.addPoint(xp[5], yp[8]);
            s.addPoint(xp[0], yp[8]);
            return s;
        }
        if (shape == Shape.Left_Arrow) {
            Polygon s = new Polygon();
            // This is the mirror of the right arrow: the head fills the left half and the shaft
            // runs to the right edge.
            s.addPoint(xp[0], yp[5]);
            s.addPoint(xp[5], yp[0]);
            s.addPoint(xp[5], yp[2]);
            s.addPoint(xp[10], yp[2]);
            s.addPoint(xp[10], yp[8]);
            s.addPoint(xp[5], yp[8]);
            s.addPoint(xp[5], yp[10]);
            return s;
        }
        if (shape == Shape.Up_Arrow) {
            Polygon s = new Polygon();
            // The head fills the top half with its point at the top centre. The shaft is six
            // tenths wide and fills the bottom half.
            s.addPoint(xp[5], yp[0]);
            s.addPoint(xp[10], yp[5]);
            s.addPoint(xp[8], yp[5]);
            s.addPoint(xp[8], yp[10]);
            s.addPoint(xp[2], yp[10]);
            s.addPoint(xp[2], yp[5]);
            s.addPoint(xp[0], yp[5]);
            return s;
        }
        if (shape == Shape.Down_Arrow) {
            Polygon s = new Polygon();
            // The shaft fills the top half between two and eight tenths across. The head fills the
            // bottom half with its point at the bottom centre.
            s.addPoint(xp[2], yp[0]);
            s.addPoint(xp[8], yp[0]);
            s.addPoint(xp[8], yp[5]);
            s.addPoint(xp[10], yp[5]);
            s.addPoint(xp[5], yp[10]);
            s.addPoint(xp[0], yp[5]);
            s.addPoint(xp[2], yp[5]);
            return s;
        }
        //callout ones
        if (shape == Shape.Right_Arrow_Callout) {
            Polygon s = new Polygon();
            // The box covers the left seven tenths. A neck runs from 0.7 to 0.8 of the width
            // between four and six tenths of the height, then widens to a head between three and
            // seven tenths that ends at the right edge.
            s.addPoint(xp[0], yp[0]);
            s.addPoint(xp[7], yp[0]);
            s.addPoint(xp[7], yp[4]);
            s.addPoint(xp[8], yp[4]);
            s.addPoint(xp[8], yp[3]);
            s.addPoint(xp[10], yp[5]);
            s.addPoint(xp[8], yp[7]);
            s.addPoint(xp[8], yp[6]);
            s.addPoint(xp[7], yp[6]);
            s.addPoint(xp[7], yp[10]);
            s.addPoint(xp[0], yp[10]);
            return s;
        }
        if (shape == Shape.Left_Arrow_Callout) {
            Polygon s = new Polygon();
            // This builds the same polygon as Right_Arrow_Callout and then turns it 180 degrees
            // about the box centre, so the box sits on the right and the arrow points left.
            s.addPoint(xp[0], yp[0]);
            s.addPoint(xp[7], yp[0]);
            s.addPoint(xp[7], yp[4]);
            s.addPoint(xp[8], yp[4]);
            s.addPoint(xp[8], yp[3]);
            s.addPoint(xp[10], yp[5]);
            s.addPoint(xp[8], yp[7]);
            s.addPoint(xp[8], yp[6]);
            s.addPoint(xp[7], yp[6]);
            s.addPoint(xp[7], yp[10]);
            s.addPoint(xp[0], yp[10]);
            AffineTransform r = new AffineTransform();
            // The pivot x + width / 2 uses integer division, so for an odd width the turned shape
            // is one pixel left of the unturned one: width 99 maps x..x + 99 onto x - 1..x + 98.
            // createTransformedShape returns a general shape, not a Polygon.
            r.rotate(Math.toRadians(180), x + (width / 2), y + (height / 2));
            return r.createTransformedShape(s);
        }
        if (shape == Shape.Up_Arrow_Callout) {
            Polygon s = new Polygon();
            // This is the Down_Arrow_Callout polygon, turned 180 degrees below, so the box ends up
            // in the lower seven tenths and the arrow points up.
            s.addPoint(xp[0], yp[0]);
            s.addPoint(xp[0], yp[7]);
            s.addPoint(xp[4], yp[7]);
            s.addPoint(xp[4], yp[8]);
            s.addPoint(xp[3], yp[8]);
            s.addPoint(xp[5], yp[10]);
            s.addPoint(xp[7], yp[8]);
            s.addPoint(xp[6], yp[8]);
            s.addPoint(xp[6], yp[7]);
            s.addPoint(xp[10], yp[7]);
            s.addPoint(xp[10], yp[0]);
            AffineTransform r = new AffineTransform();
            r.rotate(Math.toRadians(180), x + (width / 2), y + (height / 2));
            return r.createTransformedShape(s);
        }
        if (shape == Shape.Down_Arrow_Callout) {
            Polygon s = new Polygon();
            // The box covers the top seven tenths. The neck runs from four to six tenths across,
            // the head from three to seven tenths, and the tip sits at the bottom centre.
            s.addPoint(xp[0], yp[0]);
            s.addPoint(xp[0], yp[7]);
            s.addPoint(xp[4], yp[7]);
            s.addPoint(xp[4], yp[8]);
            s.addPoint(xp[3], yp[8]);
            s.addPoint(xp[5], yp[10]);
            s.addPoint(xp[7], yp[8]);
            s.addPoint(xp[6], yp[8]);
            s.addPoint(xp[6], yp[7]);
            s.addPoint(xp[10], yp[7]);
            s.addPoint(xp[10], yp[0]);
            return s;
        }
        if (shape == Shape.Oval_Callout) {
            Area a = new Area();
            // The body is shortened by height / 10 so the tail can reach the bottom: height 80
            // gives a body 72 tall, and the tail from y + 64 to y + 80 overlaps it before the
            // union.
            a.add(new Area(new Ellipse2D.Double(x, y, width, height - height / 10)));
            Polygon tri = new Polygon();
            tri.addPoint(xp[2], yp[8]);
            tri.addPoint(xp[4], yp[8]);
            tri.addPoint(xp[2], yp[10]);
            a.add(new Area(tri));
            return a;
        }
        if (shape == Shape.Rounded_Rectangle_Callout) {
            Area a = new Area();
            int arc = ((height + width) / 2) / 7;    //arc size from the average of width and height
            // Here the body is shortened by height / 8, so height 80 gives 70, and the tail is the
            // same triangle used by the oval callout.
            a.add(new Area(new RoundRectangle2D.Double(x, y, width, height - height / 8, arc, arc)));
            Polygon tri = new Polygon();
            tri.addPoint(xp[2], yp[8]);
            tri.addPoint(xp[4], yp[8]);
            tri.addPoint(xp[2], yp[10]);
            a.add(new Area(tri));
            return a;
        }
        if (shape == Shape.Rectangle_Callout) {
            Area a = new Area();
            // The body is shortened by height / 8, as in the rounded callout, but with square
            // corners.
            a.add(new Area(new Rectangle2D.Double(x, y, width, height - height / 8)));
            Polygon tri = new Polygon();
            tri.addPoint(xp[2], yp[8]);
            tri.addPoint(xp[4], yp[8]);
            tri.addPoint(xp[2], yp[10]);
            a.add(new Area(tri));
            return a;
        }
        if (shape == Shape.Explosion_1) {
            Polygon s = new Polygon();
            // Each vertex is a fixed fraction of width and height, so the jagged outline stretches
            // with the box. The first and last vertices nearly coincide, and Polygon closes the
            // path back to the first.
            s.addPoint((int) (x + (width * 0.394444444444444)), (int) (y + (height * 0.297222222222222)));
            s.addPoint((int) (x + (width * 0.452777777777778)), (int) (y + (height * 0.0805555555555556)));
            s.addPoint((int) (x + (width * 0.525)), (int) (y + (height * 0.202777777777778)));
            s.addPoint((int) (x + (width * 0.683333333333333)), y);
            s.addPoint((int) (x + (width * 0.669444444444444)), (int) (y + (height * 0.266666666666667)));
            s.addPoint((int) (x + (width * 0.830555555555556)), (int) (y + (height * 0.144444444444444)));
            s.addPoint((int) (x + (width * 0.758333333333333)), (int) (y + (height * 0.305555555555556)));
            s.addPoint((int) (x + (width * 0.994444444444444)), (int) (y + (height * 0.305555555555556)));
            s.addPoint((int) (x + (width * 0.780555555555556)), (int) (y + (height * 0.438888888888889)));
            s.addPoint((int) (x + (width * 0.847222222222222)), (int) (y + (height * 0.516666666666667)));
            s.addPoint((int) (x + (width * 0.755555555555556)), (int) (y + (height * 0.566666666666667)));
            s.addPoint((int) (x + (width * 0.872222222222222)), (int) (y + (height * 0.725)));
            s.addPoint((int) (x + (width * 0.675)), (int) (y + (height * 0.658333333333333)));
            s.addPoint((int) (x + (width * 0.691666666666667)), (int) (y + (height * 0.805555555555556)));
            s.addPoint((int) (x + (width * 0.561111111111111)), (int) (y + (height * 0.733333333333333)));
            s.addPoint((int) (x + (width * 0.536111111111111)), (int) (y + (height * 0.872222222222222)));
            s.addPoint((int) (x + (width * 0.455555555555556)), (int) (y + (height * 0.797222222222222)));
            s.addPoint((int) (x + (width * 0.402777777777778)), (int) (y + (height * 0.911111111111111)));
            s.addPoint((int) (x + (width * 0.344444444444444)), (int) (y + (height * 0.830555555555556)));
            s.addPoint((int) (x + (width * 0.230555555555556)), (int) (y + (height * 0.997222222222222)));
            s.addPoint((int) (x + (width * 0.219444444444444)), (int) (y + (height * 0.830555555555556)));
            s.addPoint((int) (x + (width * 0.0611111111111111)), (int) (y + (height * 0.822222222222222)));
            s.addPoint((int) (x + (width * 0.155555555555556)), (int) (y + (height * 0.702777777777778)));
            s.addPoint(x, (int) (y + (height * 0.597222222222222)));
            s.addPoint((int) (x + (width * 0.188888888888889)), (int) (y + (height * 0.536111111111111)));
            s.addPoint((int) (x + (width * 0.0527777777777778)), (int) (y + (height * 0.383333333333333)));
            s.addPoint((int) (x + (width * 0.255555555555556)), (int) (y + (height * 0.363888888888889)));
            s.addPoint((int) (x + (width * 0.208333333333333)), (int) (y + (height * 0.166666666666667)));
            s.addPoint((int) (x + (width * 0.397222222222222)), (int) (y + (height * 0.297222222222222)));
            return s;
        }
        if (shape == Shape.Explosion_2) {
            Polygon s = new Polygon();
            // Twenty-four vertices are placed by the same fraction scaling, so the outline follows
            // the box size and closes back to its first vertex.
            s.addPoint((int) (x + (width * 0.00555555555555556)), (int) (y + (height * 0.1)));
            s.addPoint((int) (x + (width * 0.344444444444444)), (int) (y + (height * 0.294444444444444)));
            s.addPoint((int) (x + (width * 0.391666666666667)), (int) (y + (height * 0.102777777777778)));
            s.addPoint((int) (x + (width * 0.508333333333333)), (int) (y + (height * 0.269444444444444)));
            s.addPoint((int) (x + (width * 0.677777777777778)), y);
            s.addPoint((int) (x + (width * 0.663888888888889)), (int) (y + (height * 0.252777777777778)));
            s.addPoint((int) (x + (width * 0.861111111111111)), (int) (y + (height * 0.205555555555556)));
            s.addPoint((int) (x + (width * 0.777777777777778)), (int) (y + (height * 0.344444444444444)));
            s.addPoint((int) (x + (width * 0.983333333333333)), (int) (y + (height * 0.375)));
            s.addPoint((int) (x + (width * 0.819444444444444)), (int) (y + (height * 0.480555555555556)));
            s.addPoint((int) (x + (width * 0.997222222222222)), (int) (y + (height * 0.605555555555556)));
            s.addPoint((int) (x + (width * 0.786111111111111)), (int) (y + (height * 0.594444444444444)));
            s.addPoint((int) (x + (width * 0.841666666666667)), (int) (y + (height * 0.836111111111111)));
            s.addPoint((int) (x + (width * 0.652777777777778)), (int) (y + (height * 0.666666666666667)));
            s.addPoint((int) (x + (width * 0.619444444444444)), (int) (y + (height * 0.919444444444444)));
            s.addPoint((int) (x + (width * 0.491666666666667)), (int) (y + (height * 0.683333333333333)));
            s.addPoint((int) (x + (width * 0.4)), (int) (y + (height * 0.997222222222222)));
            s.addPoint((int) (x + (width * 0.358333333333333)), (int) (y + (height * 0.719444444444444)));
            s.addPoint((int) (x + (width * 0.225)), (int) (y + (height * 0.813888888888889)));
            s.addPoint((int) (x + (width * 0.266666666666667)), (int) (y + (height * 0.636111111111111)));
            s.addPoint((int) (x + (width * 0.00833333333333333)), (int) (y + (height * 0.672222222222222)));
            s.addPoint((int) (x + (width * 0.175)), (int) (y + (height * 0.538888888888889)));
            s.addPoint((int) (x + (width * 0.00277777777777778)), (int) (y + (height * 0.397222222222222)));
            s.addPoint((int) (x + (width * 0.222222222222222)), (int) (y + (height * 0.35)));
            return s;
        }

        if (shape == Shape.Explosion_3) {
            Polygon s = new Polygon();
            // Twenty-four fraction-based vertices again. width * 0 keeps x as the leftmost point
            // of this outline.
            s.addPoint((int) (x + (width * 0.558333333333333)), (int) (y + (height * 0.00833333333333333)));
            s.addPoint((int) (x + (width * 0.427777777777778)), (int) (y + (height * 0.375)));
            s.addPoint((int) (x + (width * 0.288888888888889)), (int) (y + (height * 0.194444444444444)));
            s.addPoint((int) (x + (width * 0.297222222222222)), (int) (y + (height * 0.416666666666667)));
            s.addPoint((int) (x + (width * 0)), (int) (y + (height * 0.302777777777778)));
            s.addPoint((int) (x + (width * 0.216666666666667)), (int) (y + (height * 0.519444444444444)));
            s.addPoint((int) (x + (width * 0.0916666666666667)), (int) (y + (height * 0.588888888888889)));
            s.addPoint((int) (x + (width * 0.236111111111111)), (int) (y + (height * 0.641666666666667)));
            s.addPoint((int) (x + (width * 0.00277777777777778)), (int) (y + (height * 0.780555555555556)));
            s.addPoint((int) (x + (width * 0.297222222222222)), (int) (y + (height * 0.772222222222222)));
            s.addPoint((int) (x + (width * 0.305555555555556)), (int) (y + (height * 0.983333333333333)));
            s.addPoint((int) (x + (width * 0.436111111111111)), (int) (y + (height * 0.825)));
            s.addPoint((int) (x + (width * 0.513888888888889)), (int) (y + (height * 0.911111111111111)));
            s.addPoint((int) (x + (width * 0.547222222222222)), (int) (y + (height * 0.822222222222222)));
            s.addPoint((int) (x + (width * 0.7)), (int) (y + (height * 0.933333333333333)));
            s.addPoint((int) (x + (width * 0.691666666666667)), (int) (y + (height * 0.822222222222222)));
            s.addPoint((int) (x + (width * 0.986111111111111)), (int) (y + (height * 0.952777777777778)));
            s.addPoint((int) (x + (width * 0.780555555555556)), (int) (y + (height * 0.711111111111111)));
            s.addPoint((int) (x + (width * 0.933333333333333)), (int) (y + (height * 0.597222222222222)));
            s.addPoint((int) (x + (width * 0.766666666666667)), (int) (y + (height * 0.569444444444444)));
            s.addPoint((int) (x + (width * 0.933333333333333)), (int) (y + (height * 0.377777777777778)));
            s.addPoint((int) (x + (width * 0.675)), (int) (y + (height * 0.427777777777778)));
            s.addPoint((int) (x + (width * 0.730555555555556)), (int) (y + (height * 0.2)));
            s.addPoint((int) (x + (width * 0.588888888888889)), (int) (y + (height * 0.325)));
            return s;
        }

        if (shape == Shape.Four_Point_Star) {
            // Stars with up to twelve points use a 6-unit grid centred at (3, 3) with radii 2 and
            // 4. The sixteen-point and larger stars use a 14-unit grid centred at (7, 7) with
            // radii 8 and 6.
            return createStar(4, new Point(3, 3), 2, 4, x, y, width, height);
        }
        if (shape == Shape.Five_Point_Star) {
            return createStar(5, new Point(3, 3), 2, 4, x, y, width, height);
        }
        if (shape == Shape.Six_Point_Star) {
            return createStar(6, new Point(3, 3), 2, 4, x, y, width, height);
        }
        if (shape == Shape.Eight_Point_Star) {
            return createStar(8, new Point(3, 3), 2, 4, x, y, width, height);
        }
        if (shape == Shape.Ten_Point_Star) {
            return createStar(10, new Point(3, 3), 2, 4, x, y, width, height);
        }
        if (shape == Shape.Twelve_Point_Star) {
            return createStar(12, new Point(3, 3), 2, 4, x, y, width, height);
        }
        if (shape == Shape.Sixteen_Point_Star) {
            return createStar(16, new Point(7, 7), 8, 6, x, y, width, height);
        }
        if (shape == Shape.Twenty_Four_Point_Star) {
            return createStar(24, new Point(7, 7), 8, 6, x, y, width, height);
        }
        if (shape == Shape.Thirty_Two_Point_Star) {
            return createStar(32, new Point(7, 7), 8, 6, x, y, width, height);
        }
        if (shape == Shape.Moon) {    //circle with other in it
            Area a = new Area();
            a.add(new Area(new Ellipse2D.Double(x, y, width, height)));
            //make smaller cut from it
            a.subtract(new Area(new Ellipse2D.Double(xp[5], yp[2], width * 0.6, height * 0.6)));
            return a;
        }
        if (shape == Shape.Heart) {
            Area a = new Area();
            // Two lobes, each six tenths of the box, start at x and at four tenths across, so they
            // overlap between four and six tenths.
            a.add(new Area(new Ellipse2D.Double(x, y, width * 0.6, height * 0.6)));
            a.add(new Area(new Ellipse2D.Double(xp[4], y, width * 0.6, height * 0.6)));
            // This is 0.3 of the height times 1.7, about 0.51: height 100 gives hr = 51. The
            // triangle's top edge crosses the lobes just below their centres at y + 30 and joins
            // them to the point at the bottom centre.
            int hr = (int) (((height * 0.6) / 2) * 1.7);//height where the bottom triangle starts
            //need a traingle from center
            Polygon tri = new Polygon();
            tri.addPoint(xp[1], y + hr);
            tri.addPoint(xp[9], y + hr);
            tri.addPoint(xp[5], yp[10]);
            a.add(new Area(tri));
            return a;
        }
        if (shape == Shape.Lightning) {
            Polygon s = new Polygon();
            // Seven vertices form a zigzag from the bottom-left corner up to the top, filled as
            // one closed polygon.
            s.addPoint(xp[0], yp[10]);
            s.addPoint(xp[9], yp[5]);
            s.addPoint(xp[7], yp[4]);
            s.addPoint(xp[10], yp[1]);
            s.addPoint(xp[6], yp[0]);
            s.addPoint(xp[2], yp[5]);
            s.addPoint(xp[4], yp[6]);
            return s;
        }
        if (shape == Shape.X_Cross) {
            //for diagnol cross two polygon one up one down
            Polygon r1 = new Polygon();
            // r1 is a band from top-left to bottom-right and r2 a band from top-right to
            // bottom-left, each cut three tenths in at the corners. Their union forms the X.
            r1.addPoint(xp[3], yp[0]);
            r1.addPoint(xp[10], yp[7]);
            r1.addPoint(xp[7], yp[10]);
            r1.addPoint(xp[0], yp[3]);
            Polygon r2 = new Polygon();
            r2.addPoint(xp[7], yp[0]);
            r2.addPoint(xp[10], yp[3]);
            r2.addPoint(xp[3], yp[10]);
            r2.addPoint(xp[0], yp[7]);
            Area a = new Area(r1);
            a.add(new Area(r2));
            return a;
        }
        if (shape == Shape.Tick) {
            //tick made of a short and a long stroke polygon
            Polygon r1 = new Polygon();
            // r1 is the short lower-left stroke and r2 the long stroke rising to the upper right.
            // They share the region near the bottom so the union joins smoothly.
            r1.addPoint(xp[2], yp[5]);
            r1.addPoint(xp[5], yp[8]);
            r1.addPoint(xp[4], yp[10]);
            r1.addPoint(xp[0], yp[7]);
            Polygon r2 = new Polygon();
            r2.addPoint(xp[2], yp[8]);
            r2.addPoint(xp[7], yp[0]);
            r2.addPoint(xp[10], yp[2]);
            r2.addPoint(xp[4], yp[10]);
            Area a = new Area(r1);
            a.add(new Area(r2));
            return a;
        }
        // The subtracted ellipse is twice the box width and begins three tenths across and eight
        // tenths down. Only its upper-left arc falls inside the box, so the bottom stays full on
        // the left and curves up to about eight tenths of the height at the right edge.
        if (shape == Shape.Flowchart_Document) {
            //rectangle with bottom cut from it
            Area a = new Area(new Rectangle(x, y, width, height));
            //make smaller cut from it
            a.subtract(new Area(new Ellipse2D.Double(xp[3], yp[8], width * 2, height)));
            return a;
        }
        if (shape == Shape.Flowchart_Terminator) {
            //rectangle with rounded ends
            Area a = new Area(new Rectangle(xp[1], y, (int) (width - (width * 0.2)), height));
            // The middle rectangle spans one to nine tenths. The end ellipses are two tenths wide,
            // at 0 and at 0.8, so their outer halves round off each end.
            a.add(new Area(new Ellipse2D.Double(x, y, width * 0.2, height)));
            a.add(new Area(new Ellipse2D.Double(xp[8], y, width * 0.2, height)));
            return a;
        }
        if (shape == Shape.Flowchart_Preperation) {
            //hexa gon with more pointed at ends
            Polygon p = new Polygon();
            // The points on the left and right are at mid-height. The flat top and bottom run from
            // two to eight tenths across.
            p.addPoint(xp[0], yp[5]);
            p.addPoint(xp[2], yp[0]);
            p.addPoint(xp[8], yp[0]);
            p.addPoint(xp[10], yp[5]);
            p.addPoint(xp[8], yp[10]);
            p.addPoint(xp[2], yp[10]);
            return p;
        }
        if (shape == Shape.Flowchart_Manual_Input) {
            //trapizium with lowered top left corner
            Polygon p = new Polygon();
            // Only the top-left corner is lowered, to two tenths, so the top edge slopes up to the
            // right.
            p.addPoint(xp[0], yp[2]);
            p.addPoint(xp[10], yp[0]);
            p.addPoint(xp[10], yp[10]);
            p.addPoint(xp[0], yp[10]);
            return p;
        }
        if (shape == Shape.Flowchart_Manual_Operation) {
            //trapizium narrowing towards the bottom
            Polygon p = new Polygon();
            // The top spans the full width and the bottom is inset two tenths on each side.
            p.addPoint(xp[0], yp[0]);
            p.addPoint(xp[10], yp[0]);
            p.addPoint(xp[8], yp[10]);
            p.addPoint(xp[2], yp[10]);
            return p;
        }
        if (shape == Shape.Flowchart_Off_Page_Connector) {
            //house like pentagon
            Polygon p = new Polygon();
            // The sides drop to eight tenths of the height, and then both meet at a point at the
            // bottom centre.
            p.addPoint(xp[0], yp[0]);
            p.addPoint(xp[10], yp[0]);
            p.addPoint(xp[10], yp[8]);
            p.addPoint(xp[5], yp[10]);
            p.addPoint(xp[0], yp[8]);
            return p;
        }
        if (shape == Shape.Flowchart_Card) {
            //rectangle with corner cut
            Area a = new Area(new Rectangle(x, y, width, height));
            //make smaller cut from it
            Polygon p = new Polygon();
            // The triangle cut off covers two tenths along the top and left edges from the
            // top-left corner.
            p.addPoint(x, y);
            p.addPoint(x, yp[2]);
            p.addPoint(xp[2], y);
            a.subtract(new Area(p));
            return a;
        }
        if (shape == Shape.Flowchart_Merge) {
            //like upside down traingle
            Polygon p = new Polygon();
            // This is an inverted triangle with a full-width top and its point at the bottom
            // centre.
            p.addPoint(xp[0], yp[0]);
            p.addPoint(xp[10], yp[0]);
            p.addPoint(xp[5], yp[10]);
            return p;
        }
        if (shape == Shape.Flowchart_Stored_Data) { //auxillary Storage
            // The body spans one to nine tenths. The left ellipse at 0 to 0.2 rounds the left end
            // outward, and subtracting a matching ellipse at 0.8 to 1.0 hollows the right end
            // between 0.8 and 0.9.
            Area a = new Area(new Rectangle(xp[1], y, (int) (width - (width * 0.2)), height));
            a.add(new Area(new Ellipse2D.Double(x, y, width * 0.2, height)));//rounded left end
            a.subtract(new Area(new Ellipse2D.Double(xp[8], y, width * 0.2, height)));//curved cut on the right
            return a;
        }
        if (shape == Shape.Flowchart_Delay) {
            //rectangle with right semi cicle stiched to it
            Area a = new Area(new Rectangle(x, y, (int) (width - (width * 0.3)), height));
            // The rectangle covers seven tenths. The ellipse spans from three tenths to the right
            // edge, so its right half rounds the right side while its left half falls inside the
            // rectangle.
            a.add(new Area(new Ellipse2D.Double(xp[3], y, width * 0.7, height)));//bigger semi ciecle
            return a;
        }
        if (shape == Shape.Flowchart_Display) {
            //elipse with some left plane
            Polygon p = new Polygon();
            // The polygon gives a pointed left end and a flat top and bottom out to eight tenths.
            // The ellipse from six tenths to the right edge rounds the right end.
            p.addPoint(xp[0], yp[5]);
            p.addPoint(xp[2], yp[0]);
            p.addPoint(xp[8], yp[0]);
            p.addPoint(xp[8], yp[10]);
            p.addPoint(xp[2], yp[10]);
            Area a = new Area(p);
            a.add(new Area(new Ellipse2D.Double(xp[6], y, width * 0.4, height)));//bigger semi ciecle
            return a;
        }
        // default is if nothing then draw rectangle
        return new Rectangle(x, y, width, height);
    }

    //create star polygon scaled into the given bounds
    private static Polygon createStar(int arms, Point center, int outer, int inner, int x, int y, int width, int height) { //star ploter
        // Angle between star arms
        double angle = Math.PI / arms;
        // This is integer division: width 100 over 6 units gives 16, so the ratio is 16.0 and the
        // fraction is dropped before widening.
        double xratio = width / (outer + inner);
        double yratio = height / (outer + inner);
        // Alternate between outer and inner radius 
        Polygon poly = new Polygon();
        // The loop places 2 * arms vertices around the centre at steps of pi / arms, starting to
        // the right of centre; even indices use outer and odd indices use inner. Four arms on a 60
        // by 60 box (ratio 10): i = 0 is (5, 3) units, pixel (x + 50, y + 30); i = 1 at 45 degrees
        // with radius 4 is about (5.83, 5.83), pixel (x + 58, y + 58).
        for (int i = 0; i < 2 * arms; i++) {
            double r = (i & 1) == 0 ? outer : inner;
            Point2D.Double p = new Point2D.Double(center.x + Math.cos(i * angle) * r, center.y + Math.sin(i * angle) * r);
            poly.addPoint((int) ((p.x * xratio) + x), (int) ((p.y * yratio) + y));
        }
        return poly;
    }

    /**
     * Draws a connector between two points that are already positioned. size2, the box at the p2
     * end, is used by the arrow style to pull the line back.
     */
    public static void drawLine(Graphics2D g, Point p1, Point p2, Document.LineStyle style, int width, Color color,
            Size size1, Size size2, int scrollX, int scrollY, double zoom, int zoomx, int zoomy) {

        int x1 = p1.x;
        int x2 = p2.x;
        int y1 = p1.y;
        int y2 = p2.y;
        // The stroke width is scaled by zoom and truncated: width 3 at zoom 0.5 becomes 1.
        width = (int) (width * zoom);
        g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));

        g.setColor(color);
        // A style that matches none of the three branches draws nothing, though the stroke and
        // colour set above stay on g.
        if (style == Document.LineStyle.Straight) { //strait line
            g.drawLine(x1, y1, x2, y2);
        } else if (style == Document.LineStyle.Curved) {
            // Both control points sit at the midpoint x, one at the start y and one at the end y,
            // so the curve leaves and arrives horizontally and makes an S shape when the ends are
            // at different heights.
            int midx = (x1 + x2) / 2;
            CubicCurve2D c = new CubicCurve2D.Double();
            c.setCurve(x1, y1, midx, y1,
                    midx, y2, x2, y2);
            g.draw(c);
        } else if (style == Document.LineStyle.Arrow) {
            // The end is pulled back from p2 so the shaft stops short of the target box. The head
            // is then drawn at that pulled-back point, pointing along the line.
            Point last = getArrowHeadLocation(new Point(x1, y1), new Point(x2, y2), size2);
            g.drawLine(x1, y1, last.x, last.y);
            // width was already multiplied by zoom above, so the head grows with zoom like the
            // line. Width 2 at zoom 1.5 becomes 3, then 3 * 3 = 9.
            drawArrow(g, width * 3, x1, y1, last.x, last.y);
        }
    }

    /**
     * Fills a triangle whose tip lies size - 1 pixels beyond (x2, y2) along the direction from
     * (x1, y1), with its base corners size pixels to either side of the end point.
     */
    private static void drawArrow(Graphics2D g, int size, int x1, int y1, int x2, int y2) {

        double dx = x2 - x1;
        double dy = y2 - y1;
        double theta = 0;
        // atan alone cannot tell left from right, so the sign of dx picks the offset. The template
        // tip points down (+y) and is turned by the line angle minus 90 degrees for rightward
        // lines and plus 90 degrees for leftward ones. For a vertical line, dx = 0 makes dy / dx
        // infinite, and atan returns plus or minus 90 degrees, which still points the tip the
        // right way.
        if (x2 >= x1) {
            theta = Math.atan(dy / dx) - Math.toRadians(90);
        } else {
            theta = Math.atan(dy / dx) - Math.toRadians(-90);
        }

        Polygon p = new Polygon();
        Point origin = new Point(x2, y2);
        // Worked case, a horizontal line to the right: theta is -90 degrees, so the tip offset (0,
        // size - 1) turns to (size - 1, 0), and the corners (size, -1) and (-size, -1) turn to
        // (-1, -size) and (-1, size). The result is a head centred on the end and pointing right.
        Point p1 = rotate(origin, new Point(x2, y2 + size - 1), theta);
        Point p2 = rotate(origin, new Point(x2 + size, y2 - 1), theta);
        Point p3 = rotate(origin, new Point(x2 - size, y2 - 1), theta);
        p.addPoint(p1.x, p1.y);
        p.addPoint(p2.x, p2.y); //right bottom
        p.addPoint(p3.x, p3.y); //left bottom
        g.fill(p);
    }

    /**
     * Rotates point about origin by theta radians using the standard rotation matrix; with y
     * growing downward on screen, a positive theta turns clockwise. The passed point is changed in
     * place to hold its offset from origin, and the result is a new Point with coordinates
     * truncated toward zero.
     */
    public static Point rotate(Point origin, Point point, double theta) {
        double s = Math.sin(theta);
        double c = Math.cos(theta);

        // translate point back to origin:
        point.x -= origin.x;
        point.y -= origin.y;

        // rotate point
        double xnew = point.x * c - point.y * s;
        double ynew = point.x * s + point.y * c;

        // translate point back:
        Point translated = new Point(0, 0);
        translated.x = (int) (xnew + origin.x);
        translated.y = (int) (ynew + origin.y);
        return translated;
    }

    public static void drawLine(Graphics2D g, Point p1, Point p2, Document.LineStyle style, int width, Color color,
            Size size1, Size size2) {
        // Convenience form with no scroll, zoom 1 and zero for the other offsets, so width is used
        // unscaled.
        drawLine(g, p1, p2, style, width, color, size1, size2, 0, 0, 1, 0, 0);
    }

    /**
     * Returns the acute angle between the line and the horizontal, from 0 to pi/2 radians,
     * whatever the direction, because each branch divides the absolute rise by the absolute run.
     * From (0, 0) to (-10, 10) takes the second branch and gives atan(1), which is pi/4. Equal x
     * with different y divides by zero in double arithmetic and yields pi/2.
     */
    public static double getLineAngle(Point first, Point last) {
        double angle = 0;
        if (last.x < first.x) {
            if (last.y < first.y) {
                angle = Math.atan((double) (first.y - last.y) / (first.x - last.x));
            } else {
                angle = Math.atan((double) (last.y - first.y) / (first.x - last.x));
            }
        } else if (last.y < first.y) {
            angle = Math.atan((double) (first.y - last.y) / (last.x - first.x));
        } else {
            angle = Math.atan((double) (last.y - first.y) / (last.x - first.x));
        }
        return angle;
    }

    /**
     * Moves the end of a line back toward firstPoint, treating lastPoint as the centre of a box of
     * endSize. It subtracts the distance from lastPoint to the box edge along the line, plus a
     * further 20 pixels. The four outer branches are the four quadrants of lastPoint relative to
     * firstPoint; each works with the acute angle and positive lengths, then adds or subtracts the
     * offsets to match that quadrant's signs.
     */
    public static Point getArrowHeadLocation(Point firstPoint, Point lastPoint, Size endSize) {
        Point alteredLastPoint = lastPoint;
        double angle, s1, t1, length, s2, s3, newX, newY;
        if (lastPoint.x < firstPoint.x) {
            if (lastPoint.y < firstPoint.y) {
                angle = Math.atan((double) (firstPoint.y - lastPoint.y) / (firstPoint.x - lastPoint.x));
                // s1 is the full distance between the two points.
                s1 = Math.sqrt(Math.pow((firstPoint.y - lastPoint.y), 2) + Math.pow((firstPoint.x - lastPoint.x), 2));
                // For a line steeper than 45 degrees, it is taken to leave through the top or
                // bottom of the box, so half the height divided by sin gives the distance along
                // the line. At exactly 45 degrees the width branch is used.
                if (angle * 180 / Math.PI > 45) {
                    t1 = (endSize.height / 2) / Math.sin(angle);
                    // length is how far from firstPoint the new end lies: s1 minus the part inside
                    // the box minus a 20-pixel gap.
                    length = s1 - t1 - 20;
                    s2 = Math.cos(angle) * length;
                    s3 = Math.sin(angle) * length;
                    newX = firstPoint.x - s2;
                    newY = firstPoint.y - s3;
                    alteredLastPoint = new Point((int) newX, (int) newY);
                } else {
                    // A shallower line leaves through a side of the box, so the distance is half
                    // the width divided by cos.
                    t1 = (endSize.width / 2) / Math.cos(angle);
                    length = s1 - t1 - 20;
                    s2 = Math.cos(angle) * length;
                    s3 = Math.sin(angle) * length;
                    newX = firstPoint.x - s2;
                    newY = firstPoint.y - s3;
                    alteredLastPoint = new Point((int) newX, (int) newY);
                }

            } else {
                // Here lastPoint is below and to the left of firstPoint, so x is subtracted and y
                // is added.
                angle = Math.atan((double) (lastPoint.y - firstPoint.y) / (firstPoint.x - lastPoint.x));
                s1 = Math.sqrt(Math.pow((lastPoint.y - firstPoint.y), 2) + Math.pow((firstPoint.x - lastPoint.x), 2));
                if (angle * 180 / Math.PI > 45) {
                    t1 = (endSize.height / 2) / Math.sin(angle);
                    length = s1 - t1 - 20;
                    s2 = Math.cos(angle) * length;
                    s3 = Math.sin(angle) * length;
                    newX = firstPoint.x - s2;
                    newY = firstPoint.y + s3;
                    alteredLastPoint = new Point((int) newX, (int) newY);
                } else {
                    t1 = (endSize.width / 2) / Math.cos(angle);
                    length = s1 - t1 - 20;
                    s2 = Math.cos(angle) * length;
                    s3 = Math.sin(angle) * length;
                    newX = firstPoint.x - s2;
                    newY = firstPoint.y + s3;
                    alteredLastPoint = new Point((int) newX, (int) newY);
                }
            }
        } else if (lastPoint.y < firstPoint.y) {
            // Here lastPoint is above and to the right of firstPoint, or directly above it, so x
            // is added and y is subtracted.
            angle = Math.atan((double) (firstPoint.y - lastPoint.y) / (lastPoint.x - firstPoint.x));
            s1 = Math.sqrt(Math.pow((firstPoint.y - lastPoint.y), 2) + Math.pow((lastPoint.x - firstPoint.x), 2));
            if (angle * 180 / Math.PI > 45) {

                t1 = (endSize.height / 2) / Math.sin(angle);
                length = s1 - t1 - 20;
                s2 = Math.cos(angle) * length;
                s3 = Math.sin(angle) * length;
                newX = firstPoint.x + s2;
                newY = firstPoint.y - s3;
                alteredLastPoint = new Point((int) newX, (int) newY);
            } else {
                t1 = (endSize.width / 2) / Math.cos(angle);
                length = s1 - t1 - 20;
                s2 = Math.cos(angle) * length;
                s3 = Math.sin(angle) * length;
                newX = firstPoint.x + s2;
                newY = firstPoint.y - s3;
                alteredLastPoint = new Point((int) newX, (int) newY);
            }

        } else {
            // This remaining case is lastPoint below and to the right, directly below, or level
            // with it. A vertical line gives an infinite ratio, atan returns pi/2 and the height
            // branch applies: (0, 0) to (0, 200) with a 100 by 60 end gives t1 = 30, length 150
            // and the point (0, 150).
            angle = Math.atan((double) (lastPoint.y - firstPoint.y) / (lastPoint.x - firstPoint.x));
            s1 = Math.sqrt(Math.pow((lastPoint.y - firstPoint.y), 2) + Math.pow((lastPoint.x - firstPoint.x), 2));
            if (angle * 180 / Math.PI > 45) {
                t1 = (endSize.height / 2) / Math.sin(angle);
                length = s1 - t1 - 20;
                s2 = Math.cos(angle) * length;
                s3 = Math.sin(angle) * length;
                newX = firstPoint.x + s2;
                newY = firstPoint.y + s3;
                alteredLastPoint = new Point((int) newX, (int) newY);
            } else {
                // Worked case for a shallow line: (0, 0) to (200, 0) with a 100 by 60 end gives
                // angle 0, t1 = 50, length 200 - 50 - 20 = 130 and the point (130, 0).
                t1 = (endSize.width / 2) / Math.cos(angle);
                length = s1 - t1 - 20;
                s2 = Math.cos(angle) * length;
                s3 = Math.sin(angle) * length;
                newX = firstPoint.x + s2;
                newY = firstPoint.y + s3;
                alteredLastPoint = new Point((int) newX, (int) newY);
            }
        }
        // Every branch reassigns alteredLastPoint, so the returned point is always a new Point,
        // never lastPoint itself. The int casts truncate its coordinates toward zero.
        return alteredLastPoint;
    }
}
