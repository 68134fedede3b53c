package mivaza.api;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A small class used to wrap text inside a shape
 * Used in the creation of charts
 *
 */
public class TextWrapUtils {

    public static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * Draws text centred on poly's horizontal midpoint, offset by x and y, packing words onto each
     * line while the widened box still fits inside poly. Drawing stops once lineY reaches the
     * bounds height. The text is drawn in color with g's current font, while font only drives
     * measuring, so callers set the same font on g first.
     */
    public static void wrapTextToPolygon(Graphics2D g, String text, Font font, Color color, java.awt.Shape poly, int x, int y, int border) {
        g.setColor(color);
        FontMetrics m = g.getFontMetrics(font);
        int index = 0;
        List<String> lines = new ArrayList<String>();

        if (text.contains("\n")) {
            lines.addAll(Arrays.asList(text.split("\n")));
        } else {
            lines.add(text);
        }

        List<String> words = new ArrayList<String>();

        for (String line : lines) {
            if (line.contains(" ")) {
                words.addAll(Arrays.asList(line.split(" ")));
                // The "<!NL!>" marker closes every source line so its break survives word
                // splitting; it is never drawn.
                words.add("<!NL!>");
            } else {
                words.add(line);
                words.add("<!NL!>");
            }
        }

        // With a 13px font and a border of 0, the first baseline sits at y + 13.
        int lineY = m.getHeight() + border;
        index = 0;
        while (index != words.size()) {
            String word = words.get(index);
            String originalWord = word;
            if (originalWord.contains("<!NL!>")) {
                // Don't print <!NL!> element
                word = "";
            }

            Rectangle rect = new Rectangle((poly.getBounds().width / 2 - m.stringWidth(word) / 2) + x - border - 1, y + lineY, m.stringWidth(word) + (border * 2) + 2, m.getHeight());

            if (originalWord.contains("<!NL!>") == false) {
                // Moves down one line height at a time until the word's box fits inside poly, and
                // gives up past the bounds height.
                while (!poly.contains(rect)) {
                    lineY += m.getHeight();
                    rect.y = y + lineY;

                    if (lineY >= poly.getBounds().height) {
                        break;
                    }
                }

                int i = 1;
                while (!originalWord.contains("<!NL!>")) {
                    if (words.size() < index + i + 1) {
                        index += i - 1;
                        break;
                    }
                    rect.width += m.stringWidth(words.get(index + i)) + border * 2;
                    rect.x -= (m.stringWidth(words.get(index + i)) / 2 - border);

                    if (!poly.contains(rect)) {
                        // The word that no longer fits is left to start the next line.
                        index += i - 1;
                        break;
                    }
                    if (!words.get(index + i).contains("<!NL!>")) {
                        word += " " + words.get(index + i);
                        i++;
                    }
                }

                if (lineY >= poly.getBounds().height) {
                    break;
                }
                g.drawString(word, (poly.getBounds().width / 2 - m.stringWidth(word) / 2) + x, y + lineY);
                lineY += m.getHeight();
                index++;
            } else {
                // A marker draws nothing and only adds a quarter line of spacing.
                lineY += m.getHeight() / 4;

                if (lineY >= poly.getBounds().height) {
                    break;
                }
                index++;
            }
        }
    }

}
