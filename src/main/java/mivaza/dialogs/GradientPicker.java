/*
 * Lets the user choose two colours and a linear or radial style for a gradient, with a live
 * preview in an inner panel. The two colour swatches hold the current choices in their
 * backgrounds. Each Pick button opens a modal ColorPicker, then copies its result into both the
 * swatch and the preview and repaints. The radio buttons share a group, and only the linear button
 * has a change listener; that is enough because selecting either button changes the linear
 * button's state. After the modal dialog returns, callers check clickedOK and read the getters,
 * which read the swatches and the linear button directly.
 */
package mivaza.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mivaza.Main;
import mivaza.dialogs.colorpicker.ColorPicker;

/**
 * Dialog box to pick the two colours that make up a gradient fill
 * 
 */
public class GradientPicker extends JDialog {

    private static final long serialVersionUID = 1L;
    private final JPanel contentPanel = new JPanel();
    private final JPanel color1Display;
    private final JPanel color2Display;
    private final JRadioButton rdbtnRadialGradient;
    private final JRadioButton rdbtnLinearGradient;

    private GradientPanel display;
    /**
     * Set only by OK; Cancel and the window's close button leave it false, so callers can ignore
     * the getters in that case.
     */
    public boolean clickedOK = false;

    /**
     * Create the dialog.
     */
    public GradientPicker(final Main app, Color color1, Color color2, boolean linear) {
        super(app);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        final GradientPicker d = this;

        setAlwaysOnTop(true);
        setTitle("Gradient");
        setBounds(100, 100, 371, 225);
        setModal(true);
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(null);
        {
            display = new GradientPanel(color1, color2, linear);
            display.setBorder(new LineBorder(new Color(0, 0, 0)));
            display.setBounds(10, 11, 345, 29);
            contentPanel.add(display);
        }

        {
            color1Display = new JPanel();
            color1Display.setBorder(new LineBorder(new Color(0, 0, 0)));
            color1Display.setBackground(color1);
            color1Display.setBounds(10, 51, 40, 40);
            contentPanel.add(color1Display);
        }
        {
            color2Display = new JPanel();
            color2Display.setBorder(new LineBorder(new Color(0, 0, 0)));
            color2Display.setBounds(183, 51, 40, 40);
            color2Display.setBackground(color2);
            contentPanel.add(color2Display);
        }

        JButton btnPickColour1 = new JButton("Pick colour..");
        btnPickColour1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The picker starts from the swatch's current colour. Because the picker is modal,
                // setVisible blocks here until it closes, and its getColor result is then used no
                // matter how it was closed.
                ColorPicker p = new ColorPicker(app, color1Display.getBackground());
                p.setVisible(true);
                color1Display.setBackground(p.getColor());
                display.color1 = p.getColor();
                display.repaint();
            }
        });
        btnPickColour1.setBounds(60, 60, 99, 23);
        contentPanel.add(btnPickColour1);

        JButton btnPickColour2 = new JButton("Pick colour..");
        btnPickColour2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ColorPicker p = new ColorPicker(app, color2Display.getBackground());
                p.setVisible(true);
                color2Display.setBackground(p.getColor());
                display.color2 = p.getColor();
                display.repaint();
            }
        });
        btnPickColour2.setBounds(233, 60, 99, 23);
        contentPanel.add(btnPickColour2);

        rdbtnRadialGradient = new JRadioButton("Radial gradient");
        rdbtnRadialGradient.setBounds(10, 108, 109, 23);
        // Radial starts selected exactly when linear is false, so one of the pair is always on.
        rdbtnRadialGradient.setSelected(!linear);
        contentPanel.add(rdbtnRadialGradient);

        rdbtnLinearGradient = new JRadioButton("Linear gradient");
        rdbtnLinearGradient.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                display.linear = rdbtnLinearGradient.isSelected();
                display.repaint();
            }
        });
        // The listener is added before this initial selection, so selecting linear here also fires
        // it. The preview already holds the same flag, so this only repaints.
        rdbtnLinearGradient.setSelected(linear);
        rdbtnLinearGradient.setBounds(10, 134, 109, 23);
        contentPanel.add(rdbtnLinearGradient);

        ButtonGroup group = new ButtonGroup();
        group.add(rdbtnRadialGradient);
        group.add(rdbtnLinearGradient);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        {
            JButton okButton = new JButton("OK");
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clickedOK = true;
                    d.dispose();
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
                    d.dispose();
                }
            });
            cancelButton.setActionCommand("Cancel");
            buttonPane.add(cancelButton);
        }
    }

    /**
     * The colours come from the swatch backgrounds, which start as the constructor's colours and
     * change only after a pick.
     */
    public Color getColor1() {
        return color1Display.getBackground();
    }

    public Color getColor2() {
        return color2Display.getBackground();
    }

    public boolean getLinear() {
        return rdbtnLinearGradient.isSelected();
    }

    /**
     * Small panel showing a preview of the gradient
     * 
     */
    class GradientPanel extends JPanel {

        private static final long serialVersionUID = 1L;
        /**
         * These fields are public so the outer dialog can change the style and colours directly
         * before calling repaint.
         */
        public boolean linear;
        public Color color1;
        public Color color2;

        public GradientPanel(Color color1, Color color2, boolean linear) {
            this.color1 = color1;
            this.color2 = color2;
            this.linear = linear;
            this.invalidate();
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            if (linear) {
                // The linear gradient runs from color1 at the top-left corner to color2 at the
                // bottom-right corner.
                GradientPaint gr = new GradientPaint(0, 0, color1, getWidth(), getHeight(), color2);
                g2.setPaint(gr);
            } else {
                // a and b are integer divisions done before conversion. A 345 by 29 panel gives a
                // = 172 and b = 14, so the radius is about 172.6, the distance from the centre to
                // a corner.
                float a = getWidth() / 2;
                float b = getHeight() / 2;
                float r = (float) Math.sqrt(a * a + b * b);
                Point2D center = new Point2D.Double(getWidth() / 2, getHeight() / 2);
                // Fractions 0 and 1 put color1 at the centre and color2 at the radius. NO_CYCLE
                // would fill anything beyond the radius with color2, but the radius already
                // reaches the corners.
                float[] dist = {0.0f, 1.0f};
                Color[] colors = {color1, color2};
                RadialGradientPaint gr = new RadialGradientPaint(center, r, center, dist, colors,
                        MultipleGradientPaint.CycleMethod.NO_CYCLE);
                g2.setPaint(gr);
            }
            // The fill covers the whole panel, including the area under the line border, which
            // Swing paints after paintComponent.
            g2.fillRect(0, 0, getWidth(), getHeight());
        }

    }
}
