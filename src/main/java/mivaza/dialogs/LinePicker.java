/*
 * Edits the document's connecting-line colour, width and style, redrawing a sample line into a
 * preview image whenever any control changes. The choices live in the dialog's own controls and in
 * tmpColor until OK copies them into the document and repaints the canvas; Cancel just disposes,
 * leaving the document unchanged. apply is the one preview routine, called from the constructor
 * and from every listener, and getLineStyle maps the three grouped radio buttons to a line style.
 */
package mivaza.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mivaza.Main;
import mivaza.api.Document;
import mivaza.api.Draw;
import mivaza.api.Size;
import mivaza.dialogs.colorpicker.ColorPicker;

/**
 * Dialog box to pick the style of lines connecting bubbles
 * 
 */
public class LinePicker extends JDialog {

    private static final long serialVersionUID = 1L;
    private final JPanel contentPanel = new JPanel();
    Main app;
    /**
     * The colour being edited; it starts from the document's line colour and reaches the document
     * only on OK.
     */
    Color tmpColor;
    ImageBox display;
    JRadioButton straightLine;
    JRadioButton curvedLine;
    JSlider width;
    JRadioButton arrowLine;

    public LinePicker(final Main app) {
        this.app = app;
        final LinePicker p = this;
        setTitle("Connecting Line Options");
        setAlwaysOnTop(true);
        tmpColor = app.document.lineColor;
        setModal(true);
        setResizable(false);
        setBounds(100, 100, 376, 288);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        contentPanel.setLayout(null);
        {
            // The image box starts empty; the apply call at the end of the constructor supplies
            // the first image.
            display = new ImageBox(null);
            display.setBackground(Color.WHITE);
            display.setBorder(new LineBorder(new Color(0, 0, 0)));
            display.setBounds(185, 11, 175, 204);
            contentPanel.add(display);
        }

        ButtonGroup group = new ButtonGroup();
        {
            JButton btnSelectColor = new JButton("Select Color");
            btnSelectColor.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // This local p shadows the dialog reference of the same name. The modal picker
                    // blocks until it closes, and its colour then replaces tmpColor
                    // unconditionally.
                    ColorPicker p = new ColorPicker(app, tmpColor);
                    p.setVisible(true);
                    tmpColor = p.getColor();
                    apply();
                }
            });
            btnSelectColor.setBounds(10, 11, 165, 23);
            contentPanel.add(btnSelectColor);
        }

        width = new JSlider();
        width.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                apply();
            }
        });
        // Setting the value fires the change listener, so apply runs before the radio buttons
        // exist. The slider's range starts at the JSlider default of 0 to 100, so a larger width
        // is clamped to 100 here, and setMaximum then clamps anything above 20 down to 20.
        width.setValue(app.document.lineWidth);
        width.setMaximum(20);
        width.setBounds(10, 56, 165, 26);
        contentPanel.add(width);

        JLabel lblLineWidth = new JLabel("Line width:");
        lblLineWidth.setBounds(10, 42, 66, 14);
        contentPanel.add(lblLineWidth);

        straightLine = new JRadioButton("Straight Line");
        straightLine.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        straightLine.setBounds(10, 95, 109, 23);
        straightLine.setSelected(app.document.lineStyle == Document.LineStyle.Straight);
        contentPanel.add(straightLine);
        group.add(straightLine);

        curvedLine = new JRadioButton("Curved Line");
        curvedLine.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        curvedLine.setBounds(10, 121, 109, 23);
        curvedLine.setSelected(app.document.lineStyle == Document.LineStyle.Curved);
        contentPanel.add(curvedLine);
        group.add(curvedLine);

        arrowLine = new JRadioButton("Arrows");
        arrowLine.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        arrowLine.setSelected(false);
        arrowLine.setBounds(10, 147, 109, 23);
        // Each button's selection is taken from the document's current style, so exactly one
        // starts selected when the style is one of these three.
        arrowLine.setSelected(app.document.lineStyle == Document.LineStyle.Arrow);
        contentPanel.add(arrowLine);
        group.add(arrowLine);

        {
            JButton okButton = new JButton("OK");
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The colour goes through setLineColor with the app, while style and width are
                    // assigned directly; the canvas repaint then draws the lines in the new style.
                    app.document.setLineColor(tmpColor, app);
                    app.document.lineStyle = getLineStyle();
                    app.document.lineWidth = width.getValue();
                    app.canvas.repaint();
                    p.dispose();
                }
            });
            okButton.setActionCommand("OK");
            buttonPane.add(okButton);
            getRootPane().setDefaultButton(okButton);
        }
        {
            JButton cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    p.dispose();
                }
            });
            cancelButton.setActionCommand("Cancel");
            buttonPane.add(cancelButton);
        }

        apply();
    }

    public void apply() {
        // The image matches the preview box's 175 by 204 bounds and is created fresh on every
        // call.
        BufferedImage img = new BufferedImage(175, 204, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.createGraphics();
        Graphics2D g2 = (Graphics2D) g;

        // anti-alias (smoothing)
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 175, 204);
        // The sample runs from bottom-left to top-right, 5 pixels in from each edge, with the same
        // Size passed for both ends.
        Size s = new Size(5, 5);
        Draw.drawLine(g2, new Point(5, 199), new Point(170, 5), getLineStyle(), width.getValue(), tmpColor, s, s);
        g.dispose();
        display.setImage(img);
    }

    /**
     * Straight is the fallback when neither curved nor arrow is selected. It is also returned
     * while the buttons are still null, which happens when the slider's listener calls apply
     * during construction.
     */
    private Document.LineStyle getLineStyle() {
        if (curvedLine != null && arrowLine != null) {
            Document.LineStyle style = Document.LineStyle.Straight;
            // order matters!
            if (curvedLine.isSelected()) {
                style = Document.LineStyle.Curved;
            }
            // Arrow is checked last, so it wins if both were selected, although within the shared
            // group only one can be.
            if (arrowLine.isSelected()) {
                style = Document.LineStyle.Arrow;
            }
            return style;
        }
        // hasn't been initalised
        return Document.LineStyle.Straight;
    }
}
