package mivaza.charts;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import mivaza.api.TextWrapUtils;

public class ChartGenerator {

    /**
     * This class is used to generate charts. It is used in conjunction with the TextWrapUtils class
     * Colours used for the pie / bar charts
     */
    private static Color[] colors = new Color[]{new Color(231, 76, 60), new Color(26, 188, 156),
            new Color(52, 152, 219), new Color(155, 89, 182), new Color(241, 196, 15), new Color(230, 126, 34),
            new Color(46, 204, 113)};

    /**
     * Generate chart and determine what type of chart to generate
     *
     * @param title       Title (name) of the chart
     * @param vars        What axis information is placed on
     * @param values      The values to be calculated and displayed
     * @param type        "Pie Chart", "Bar Chart", "Horizontal Bar Chart", "Scatter Graph", "Line Graph"
     * @param percentages Whether or not the total value should add to 100 and each value be displayed as a percent
     * @return BufferedImage of the generated chart, or null if the type is unknown
     * @throws Exception If no values are entered, the amounts of names and values differ or more than 100% entered (when percentages = true)
     */
    public static BufferedImage generateChart(String title, List<String> vars, List<Double> values, String type, boolean percentages) throws Exception {
        // Validation runs before the type is matched. Empty or mismatched lists, or percentages
        // summing past 100, throw even for an unknown type. A sum under 100 is accepted.
        if (vars.size() >= 1 && values.size() >= 1) {
            if (vars.size() != values.size()) {
                throw new Exception("A different amount of value names and values was entered!");
            } else if (percentages) {
                double current = 0;
                for (double value : values) {
                    current += value;
                }

                if (current > 100) {
                    throw new Exception("The total percentage value was more than 100%!");
                }
            }

            // Type names match case-insensitively. Any other name returns null.
            if (type.equalsIgnoreCase("Pie Chart")) {
                return generatePieChart(title, vars, values, percentages);
            } else if (type.equalsIgnoreCase("Bar Chart")) {
                return generateBarChart(title, vars, values, percentages);
            } else if (type.equalsIgnoreCase("Horizontal Bar Chart")) {
                return generateHorzBarChart(title, vars, values, percentages);
            } else if (type.equalsIgnoreCase("Scatter Graph")) {
                return generateScatterGraph(title, vars, values, percentages);
            } else if (type.equalsIgnoreCase("Line Graph")) {
                return generateLineGraph(title, vars, values, percentages);
            }
            return null;
        } else {
            throw new Exception("At least one value must be entered!");
        }
    }

    /**
     * Generate a line graph
     *
     * @param title       Title (name) of the chart
     * @param vars        What axis information is placed on
     * @param values      The values to be calculated and displayed
     * @param percentages Whether or not the total value should add to 100 and each value be displayed as a percent
     * @return BufferedImage of the generated chart
     */
    public static BufferedImage generateLineGraph(String title, List<String> vars, List<Double> values, boolean percentages) {
        List<Integer> points = new ArrayList<Integer>();
        double min = 0;
        double max = Double.MIN_VALUE;

        for (double d : values) {
            // With percentages, the loop breaks on the first value before the min check, so min
            // stays 0 and the scale is fixed at 0 to 100.
            if (percentages) {
                max = 100;
                break;
            } else if (d > max) {
                max = d;
            }

            if (d < min) {
                min = d;
            }
        }

        double diff = max - min;

        for (double d : values) {
            // Maps a value to a y pixel as 180 - d / diff * 160, the scale of the ticks. With max
            // 50, min 0 and d 25, the result is 160 - 80 + 20 = 100; d = max gives 20.
            points.add(160 - (int) ((d / diff) * 160) + 20);
        }

        BufferedImage img = new BufferedImage(300, 210, BufferedImage.TYPE_INT_ARGB);
        Graphics g = img.getGraphics();
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // Each point is centred in a slot 270 / n wide, starting at x = 30. Three points give gap
        // 90 and x at 75, 165 and 255.
        int gap = 270 / points.size();
        int i = 0;
        g.setColor(Color.BLACK);

        Point p = null;

        for (int y : points) {
            int x = (i * gap) + (gap / 2) + 30;

            g.setColor(Color.BLACK);
            g.drawLine(x - 2, y - 2, x + 2, y + 2);
            g.drawLine(x - 2, y + 2, x + 2, y - 2);

            String label = vars.get(i);
            // Each label wraps in a gap-wide box 35px tall that starts on the x axis at y = 180.
            TextWrapUtils.wrapTextToPolygon(g2, label, new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(x - (gap / 2), 180, gap, 35), x - (gap / 2), 180, 0);

            // Each point is joined to the previous one, so the first point has no segment.
            if (p != null) {
                g.setColor(Color.RED);
                g.drawLine(x, y, p.x, p.y);
            }

            p = new Point(x, y);
            i++;
        }

        g.setColor(Color.BLACK);
        g.drawLine(30, 180, 300, 180);
        g.drawLine(30, 180, 30, 20);
        g.drawLine(30, 20, 27, 20);
        // Tick labels mark max, three quarters, half, a quarter and 0 at y 20, 60, 100, 140 and
        // 180. Each label box starts 5px above its tick.
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 15, 30, 40), 0, 15, 0);
        g.drawLine(30, 60, 27, 60);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max / 4 * 3)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 55, 30, 40), 0, 55, 0);
        g.drawLine(30, 100, 27, 100);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max / 4 * 2)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 95, 30, 40), 0, 95, 0);
        g.drawLine(30, 140, 27, 140);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max / 4)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 135, 30, 40), 0, 135, 0);
        g.drawLine(30, 180, 27, 180);
        TextWrapUtils.wrapTextToPolygon(g2, "0", new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 175, 30, 40), 0, 175, 0);

        // wrapTextToPolygon measures with its font argument but draws with g's font, so the title
        // font is set on g first to keep both the same.
        g.setFont(new Font("Sans Serif", Font.BOLD, 12));
        TextWrapUtils.wrapTextToPolygon(g2, title, new Font("Sans Serif", Font.BOLD, 12), Color.BLACK, new Rectangle(0, 0, 300, 40), 0, 0, 0);

        return img;
    }

    /**
     * Generate a scatter graph
     *
     * @param title       Title (name) of the chart
     * @param vars        What axis information is placed on
     * @param values      The values to be calculated and displayed
     * @param percentages Whether or not the total value should add to 100 and each value be displayed as a percent
     * @return BufferedImage of the generated chart
     */
    public static BufferedImage generateScatterGraph(String title, List<String> vars, List<Double> values, boolean percentages) {
        List<Integer> points = new ArrayList<Integer>();
        double min = 0;
        double max = Double.MIN_VALUE;

        for (double d : values) {
            if (percentages) {
                max = 100;
                break;
            } else if (d > max) {
                max = d;
            }

            if (d < min) {
                min = d;
            }
        }

        double diff = max - min;

        for (double d : values) {
            points.add(160 - (int) ((d / diff) * 160) + 20);
        }

        BufferedImage img = new BufferedImage(300, 210, BufferedImage.TYPE_INT_ARGB);
        Graphics g = img.getGraphics();
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // Same slot layout as the line graph: 270 / n wide per point from x = 30.
        int gap = 270 / points.size();
        int i = 0;
        g.setColor(Color.BLACK);

        for (int y : points) {
            int x = (i * gap) + (gap / 2) + 30;

            g.drawLine(x - 2, y - 2, x + 2, y + 2);
            g.drawLine(x - 2, y + 2, x + 2, y - 2);

            String label = vars.get(i);
            TextWrapUtils.wrapTextToPolygon(g2, label, new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(x - (gap / 2), 180, gap, 35), x - (gap / 2), 180, 0);
            i++;
        }

        g.drawLine(30, 180, 300, 180);
        g.drawLine(30, 180, 30, 20);
        g.drawLine(30, 20, 27, 20);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 15, 30, 40), 0, 15, 0);
        g.drawLine(30, 60, 27, 60);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max / 4 * 3)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 55, 30, 40), 0, 55, 0);
        g.drawLine(30, 100, 27, 100);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max / 4 * 2)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 95, 30, 40), 0, 95, 0);
        g.drawLine(30, 140, 27, 140);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max / 4)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 135, 30, 40), 0, 135, 0);
        g.drawLine(30, 180, 27, 180);
        TextWrapUtils.wrapTextToPolygon(g2, "0", new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 175, 30, 40), 0, 175, 0);

        g.setFont(new Font("Sans Serif", Font.BOLD, 12));
        TextWrapUtils.wrapTextToPolygon(g2, title, new Font("Sans Serif", Font.BOLD, 12), Color.BLACK, new Rectangle(0, 0, 300, 40), 0, 0, 0);

        return img;
    }

    /**
     * Generate a bar chart
     *
     * @param title       Title (name) of the chart
     * @param vars        What axis information is placed on
     * @param values      The values to be calculated and displayed
     * @param percentages Whether or not the total value should add to 100 and each value be displayed as a percent
     * @return BufferedImage of the generated chart
     */
    public static BufferedImage generateBarChart(String title, List<String> vars, List<Double> values, boolean percentages) {
        List<Integer> heights = new ArrayList<Integer>();
        int colorIndex = 0;
        double max = Double.MIN_VALUE;
        // Bars are 264 / n - 6 wide with a 6px gap, starting at x = 36. Four values give 60px bars
        // at 36, 102, 168 and 234, the last ending at 294 before the axis end at 296.
        int width = 264 / values.size() - 6;

        for (double d : values) {
            if (d > max) {
                max = d;
            }
        }

        for (double d : values) {
            if (percentages) {
                max = 100;
                // With percentages, bars scale against 100, so 50 gives 80px. Otherwise the
                // largest value fills the full 160px.
                heights.add((int) ((d / 100) * 160));
            } else {
                heights.add((int) ((d / max) * 160));
            }

            colorIndex++;
        }

        BufferedImage img = new BufferedImage(305, 210, BufferedImage.TYPE_INT_ARGB);
        Graphics g = img.getGraphics();
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        colorIndex = 0;
        int i = 0;

        for (int height : heights) {
            // colors has seven entries, so the index wraps to 0 after 6 and the eighth bar reuses
            // the first colour.
            if (colorIndex > 6) {
                colorIndex = 0;
            }

            Color c = colors[colorIndex];

            g.setColor(c);
            // Bars grow up from the axis at y = 180, so the top is 180 - height.
            g.fillRect((i * (width + 6)) + 36, 170 - height + 10, width, height);
            g.setFont(new Font("Sans Serif", Font.PLAIN, 10));
            g.setColor(Color.BLACK);
            // The label box sits under its bar, has the bar's width and is 50px tall.
            TextWrapUtils.wrapTextToPolygon(g2, vars.get(i), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle((i * (width + 6)) + 36, 180, width, 50), (i * (width + 6)) + 36, 180, 0);

            colorIndex++;
            i++;
        }

        g.setColor(Color.BLACK);
        g.drawLine(30, 20, 27, 20);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 15, 30, 40), 0, 15, 0);
        g.drawLine(30, 60, 27, 60);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max / 4 * 3)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 55, 30, 40), 0, 55, 0);
        g.drawLine(30, 100, 27, 100);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max / 4 * 2)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 95, 30, 40), 0, 95, 0);
        g.drawLine(30, 140, 27, 140);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max / 4)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 135, 30, 40), 0, 135, 0);
        g.drawLine(30, 180, 27, 180);
        TextWrapUtils.wrapTextToPolygon(g2, "0", new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, 175, 30, 40), 0, 175, 0);
        g.drawLine(30, 180, 296, 180);
        g.drawLine(30, 180, 30, 20);
        g.setFont(new Font("Sans Serif", Font.BOLD, 12));
        TextWrapUtils.wrapTextToPolygon(g2, title, new Font("Sans Serif", Font.BOLD, 12), Color.BLACK, new Rectangle(0, 0, 300, 40), 0, 0, 0);

        return img;
    }

    /**
     * Generate a horizontal bar chart
     *
     * @param title       Title (name) of the chart
     * @param vars        What axis information is placed on
     * @param values      The values to be calculated and displayed
     * @param percentages Whether or not the total value should add to 100 and each value be displayed as a percent
     * @return BufferedImage of the generated chart
     */
    public static BufferedImage generateHorzBarChart(String title, List<String> vars, List<Double> values, boolean percentages) {
        List<Integer> widths = new ArrayList<Integer>();
        int colorIndex = 0;
        double max = Double.MIN_VALUE;
        // Rows are 180 / n - 6 tall with a 6px gap, starting at y = 20. Three values give 54px
        // rows at 20, 80 and 140.
        int height = 180 / values.size() - 6;

        for (double d : values) {
            if (d > max) {
                max = d;
            }
        }

        for (double d : values) {
            if (percentages) {
                max = 100;
                // Bars start at x = 40 and are at most 250 wide, so a full value ends at 290,
                // where the max tick sits.
                widths.add((int) ((d / 100) * 250));
            } else {
                widths.add((int) ((d / max) * 250));
            }

            colorIndex++;
        }

        BufferedImage img = new BufferedImage(300, 210, BufferedImage.TYPE_INT_ARGB);
        Graphics g = img.getGraphics();
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        colorIndex = 0;
        int i = 0;

        for (int width : widths) {
            if (colorIndex > 6) {
                colorIndex = 0;
            }

            Color c = colors[colorIndex];

            g.setColor(c);
            g.fillRect(40, i * (height + 6) + 20, width, height);
            g.setFont(new Font("Sans Serif", Font.PLAIN, 10));
            g.setColor(Color.BLACK);
            // Labels wrap in a 45px column at the left edge, level with their bar.
            TextWrapUtils.wrapTextToPolygon(g2, vars.get(i), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(0, i * (height + 6) + 20, 45, height), 0, i * (height + 6) + 20, 0);

            colorIndex++;
            i++;
        }

        g.setColor(Color.BLACK);
        // Ticks at 40, 103, 165, 228 and 290 split the 250px scale into quarters. Each 60px label
        // box starts 30px left of its tick so the text centres on it.
        g.drawLine(40, 196, 40, 193);
        TextWrapUtils.wrapTextToPolygon(g2, "0", new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(10, 193, 60, 30), 10, 193, 0);
        g.drawLine(103, 196, 103, 193);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max / 4)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(73, 193, 60, 30), 73, 193, 0);
        g.drawLine(165, 196, 165, 193);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max / 4 * 2)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(135, 193, 60, 30), 135, 193, 0);
        g.drawLine(228, 196, 228, 193);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max / 4 * 3)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(198, 193, 60, 30), 198, 193, 0);
        g.drawLine(290, 196, 290, 193);
        TextWrapUtils.wrapTextToPolygon(g2, String.valueOf(Math.round(max)), new Font("Sans Serif", Font.PLAIN, 10), Color.BLACK, new Rectangle(260, 193, 60, 30), 260, 193, 0);
        g.drawLine(40, 14, 40, 196);
        g.drawLine(40, 196, 290, 196);
        g.setFont(new Font("Sans Serif", Font.BOLD, 12));
        TextWrapUtils.wrapTextToPolygon(g2, title, new Font("Sans Serif", Font.BOLD, 12), Color.BLACK, new Rectangle(0, 0, 300, 40), 0, 0, 0);

        return img;
    }

    /**
     * Generate a pie chart
     *
     * @param title       Title (name) of the chart
     * @param vars        What axis information is placed on
     * @param values      The values to be calculated and displayed
     * @param percentages Whether or not the total value should add to 100 and each value be displayed as a percent
     * @return BufferedImage of the generated chart
     */
    public static BufferedImage generatePieChart(String title, List<String> vars, List<Double> values, boolean percentages) {
        List<Integer> angles = new ArrayList<Integer>();
        int colorIndex = 0;
        double total = 0;

        for (double d : values) {
            total += d;
        }

        for (double d : values) {
            if (percentages) {
                // Slice angles are truncated to whole degrees. With percentages, a sum below 100
                // leaves an empty wedge.
                angles.add((int) ((d / 100) * 360));
            } else {
                angles.add((int) ((d / total) * 360));
            }

            colorIndex++;
        }

        // The 200px pie sits at (10, 30), below the 40px title band, with the legend to its right
        // from x = 220.
        BufferedImage img = new BufferedImage(310, 240, BufferedImage.TYPE_INT_ARGB);
        Graphics g = img.getGraphics();
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        colorIndex = 0;
        int angleCount = 0;
        int i = 1;

        for (int angle : angles) {
            if (colorIndex > 6) {
                colorIndex = 0;
            }

            // Truncation can leave up to nearly a degree per slice uncovered. Seven equal values
            // give 51 degrees each, or 357 in all, so the last slice runs on to where the whole sum
            // ends: 360 degrees, or with percentages the sum's share of it.
            if (i == angles.size()) {
                // Fix gaps from rounding errors
                angle = (int) Math.round(total / (percentages ? 100 : total) * 360) - angleCount;
            }

            Color c = colors[colorIndex];

            g.setColor(c);
            // Slices are laid end to end from 0 degrees at three o'clock, running counterclockwise
            // by the running angleCount.
            g.fillArc(10, 30, 200, 200, angleCount, angle);

            angleCount += angle;
            colorIndex++;
            i++;
        }

        g.setColor(Color.BLACK);
        g.drawOval(10, 30, 200, 200);

        colorIndex = 0;
        // Legend rows start at y = 30 and are 16px apart: a 10px swatch at x = 220 with text at x
        // = 235.
        int y = 30;
        i = 0;

        for (String label : vars) {
            // The legend percentage is always a share of the sum, even with percentages. Values
            // totalling 50 show a 20 as 40%.
            label += " " + Math.round((values.get(i) / total) * 100) + "%";

            if (colorIndex > 6) {
                colorIndex = 0;
            }

            Color c = colors[colorIndex];

            g.setColor(c);
            g.fillRect(220, y, 10, 10);
            g.setColor(Color.BLACK);
            g.setFont(new Font("Sans Serif", Font.PLAIN, 12));

            // A label wider than 65px at 12pt drops to 10pt and is not shortened any further.
            if (g.getFontMetrics().stringWidth(label) > 65) {
                g.setFont(new Font("Sans Serif", Font.PLAIN, 10)); // The font would go off the screen if it wasn't told to do so
            }

            g.drawRect(220, y, 10, 10);
            g.drawString(label, 235, y + 10);

            y += 16;
            colorIndex++;
            i++;
        }

        g.setFont(new Font("Sans Serif", Font.BOLD, 12));
        TextWrapUtils.wrapTextToPolygon(g2, title, new Font("Sans Serif", Font.BOLD, 12), Color.BLACK, new Rectangle(0, 0, 300, 40), 0, 0, 0);

        return img;
    }

}
