/*
 * Pops up a borderless, always-on-top colour menu. It offers fixed swatches, a row of recently
 * chosen colours and, depending on the constructor flags, buttons that open a full colour picker,
 * a gradient picker or an image file chooser, plus a width slider and a style combo box. Every
 * swatch click and every confirmed colour-picker choice goes through colorSelected. That marks the
 * fill as solid and pushes the colour onto a nine-entry history kept in Settings under
 * "color-history", which the next menu built reads back for its recent row. The gradient and image
 * paths set selectedColor2, linear, image and type directly instead. Callers read the result from
 * getColor and the public fields once the menu has hidden itself, which it does after each choice
 * and on focus loss.
 */
package mivaza.dialogs.colorpicker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import mivaza.ErrorReporting;
import mivaza.Main;
import mivaza.api.BubbleFill;
import mivaza.api.OMButton;
import mivaza.dialogs.GradientPicker;
import mivaza.settings.Property;
import mivaza.settings.Settings;
import mivaza.utils.ImageUtils;
import mivaza.utils.OpenFileFilter;

/**
 * The result is held in fields rather than returned, so a caller shows the menu and reads
 * getColor, type, image, selectedColor2, linear, borderWidth and borderStyle once it has hidden.
 * All children sit on a panel with no layout manager, so every position and size below is fixed in
 * pixels.
 */
public class ColourMenu extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * The currently selected color.
     */
    private Color selectedColor = Color.BLACK;

    /**
     * If the color is a gradient, this is this used as the second color.
     */
    public Color selectedColor2 = Color.BLACK;

    /**
     * The type of fill (i.e. image, solid colour, or gradient).
     */
    public BubbleFill.FillType type;

    /**
     * Whether the gradient is linear.
     */
    public boolean linear = true;

    /**
     * If the user selects the colour to be an image, this holds the image
     * contents.
     */
    public BufferedImage image;

    /**
     * The holder panel for the whole dialog, basically.
     */
    private final JPanel holder;

    /**
     * The "more colors" fancy colour picker.
     */
    private ColorPicker p;

    /**
     * The gradient picker.
     */
    private GradientPicker d;

    /**
     * Set when another dialog (colour picker, gradient picker, file chooser)
     * is opened from this menu, forcing us to lose focus. We only hide the
     * menu on focus loss if this is false.
     */
    boolean unfocussed = false;

    /**
     * For use with the border menu, determines the width of the border.
     */
    public JSlider borderWidth;

    /**
     * For use in the border menu dialog, the line style of the border (solid,
     * dashed, or dotted).
     */
    public JComboBox<String> borderStyle;

    /**
     * These three buttons are kept as fields so the mode switch at the end of the constructor can
     * hide them or, for the background mode, move the image button up.
     */
    private final OMButton gradientButton;
    private final OMButton imageButton;
    private final OMButton moreColorsButton;

    /**
     * Application instance.
     */
    private final Main app;

    /**
     * The boolean parameters of this constructor determine which parts of the
     * dialog are visible.
     * 
     * @param forFill
     *            Whether we are getting a fill color. If true, we display a
     *            gradient button and a background/image button.
     * @param forBorder
     *            Whether we are getting the color/style of a border. If true,
     *            we display a slider for border thickness.
     * @param forBackground
     *            Whether we are getting the background color of the entire
     *            window. If true we only display a background/image button.
     * @param forConnectingLines
     *            Whether we are getting the color/style of connecting lines.
     *            If true, we display the width slider and a line style box.
     */
    public ColourMenu(final Main app, boolean forFill, boolean forBorder, boolean forBackground, boolean forConnectingLines) {

        // Inside the anonymous listeners below, this refers to the listener object, so this alias
        // is how they hide the menu window itself.
        final ColourMenu menu = this;
        this.app = app;

        /**
         * When the user decides to click on something that isn't the dialog
         * (or the GradientPicker), close the dialog.
         */
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent arg0) {
                // A child dialog opened from the menu takes focus away from it. The flag keeps
                // that focus change from hiding the menu while the child is still open. Nothing in
                // this class sets the flag back to false, so once a child dialog has been opened,
                // focus loss no longer hides this instance.
                if (!unfocussed)
                    menu.setVisible(false);
            }
        });

        /**
         * Set up the colour picker dialog.
         */
        this.setBounds(new Rectangle(0, 0, 150, 180));
        this.getContentPane().setBackground(Color.WHITE);
        // AWT only allows decoration to be changed before the window becomes displayable, so this
        // has to come before the window is first shown or packed.
        this.setUndecorated(true);
        this.setResizable(false);
        // Keeps the small menu above the main window it was opened from, since it has no title bar
        // to bring it forward.
        this.setAlwaysOnTop(true);
        // Closing only hides the frame and does not dispose it, so callers can still read the
        // selected colour, image and slider values afterwards.
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.setBackground(Color.WHITE);
        // A window smaller than its minimum size is enlarged to match, so the 150-pixel width from
        // setBounds becomes 158. That is the width getWidth reports when the mode switch at the
        // end resizes the menu.
        this.setMinimumSize(new Dimension(158, 180));

        // With no layout manager, a child that is added without setBounds has zero size and does
        // not appear.
        this.getContentPane().setLayout(null);

        /**
         * Create the main holder panel.
         */
        holder = new JPanel();
        holder.setBorder(new LineBorder(SystemColor.controlShadow));
        holder.setBackground(Color.WHITE);
        // Starts at the tallest fill layout. The mode switch at the end of the constructor shrinks
        // or grows it together with the window, so the panel border stays on the window edge.
        holder.setBounds(0, 0, 158, 220);
        this.getContentPane().add(holder);
        holder.setLayout(null);

        /**
         * Create the I-want-more-colors button.
         */
        moreColorsButton = new OMButton(ImageUtils.getPNG("more_colors.png", app));
        moreColorsButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The flag is raised before the picker opens, so the focus it takes does not hide
                // the menu through the focus listener.
                unfocussed = true;
                // The colour is read straight after setVisible returns, so this only picks up the
                // user's choice if the picker has closed by then. A choice made with OK is recorded
                // through colorSelected like a swatch click, so it also becomes Solid and goes into
                // the history; a cancelled picker changes nothing.
                p = new ColorPicker(app, selectedColor);
                p.setVisible(true);
                if (p.selected != null)
                    colorSelected(p.getColor());
                // The menu is hidden whether or not a colour was chosen, so cancelling the picker
                // also closes the menu.
                menu.setVisible(false);
            }
        });
        moreColorsButton.setBackground(Color.WHITE);
        // Sits just below the separator line at y 147. It covers y 153 to 173, which is the bottom
        // edge used by the plain-colour layout.
        moreColorsButton.setBounds(1, 153, 156, 20);
        holder.add(moreColorsButton);

        /**
         * Add a separator line above the buttons.
         */
        JLabel separator = new JLabel("");
        // The label has no text. Its one-pixel height and bottom matte border make it draw a
        // single horizontal rule across the panel.
        separator.setBounds(1, 147, 156, 1);
        holder.add(separator);
        separator.setBorder(new MatteBorder(0, 0, 1, 0, SystemColor.controlShadow));
        separator.setOpaque(true);
        separator.setForeground(SystemColor.controlDkShadow);
        separator.setFont(new Font("Tahoma", Font.BOLD, 11));
        separator.setBackground(Color.WHITE);

        /**
         * Add all the color options.
         */
        ColourMenuColour panel_26 = new ColourMenuColour(new Color(150, 150, 150));
        // Each swatch listener reads the colour from the clicked component when the click happens,
        // not from a captured value. A colour field changed after the listener is attached is
        // therefore what gets selected.
        panel_26.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        // Swatches are 12 pixels square. Columns start at x 5 and step by 17 (5, 22, 39 and on to
        // 141), so nine fit in the 158-pixel width. The grid rows start at y 43 and step by 12
        // with no gap, so y 91 is the fifth and last row.
        panel_26.setBounds(5, 91, 12, 12);
        holder.add(panel_26);

        ColourMenuColour panel_27 = new ColourMenuColour(new Color(167, 167, 167));
        panel_27.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_27.setBounds(5, 79, 12, 12);
        holder.add(panel_27);

        ColourMenuColour panel_25 = new ColourMenuColour(new Color(186, 186, 186));
        panel_25.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_25.setBounds(5, 67, 12, 12);
        holder.add(panel_25);

        ColourMenuColour panel_24 = new ColourMenuColour(new Color(207, 207, 207));
        panel_24.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_24.setBounds(5, 55, 12, 12);
        holder.add(panel_24);

        ColourMenuColour panel_23 = new ColourMenuColour(new Color(230, 230, 230));
        panel_23.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_23.setBounds(5, 43, 12, 12);
        holder.add(panel_23);

        ColourMenuColour panel_22 = new ColourMenuColour(Color.RED);
        panel_22.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_22.setBounds(5, 24, 12, 12);
        // The top row at y 24 stands apart from the grid, which starts at y 43. It holds nine
        // basic colours, one per column.
        holder.add(panel_22);

        // The swatch is built with red, but its colour field is overwritten here, so a click on it
        // selects white. The same build-then-overwrite pattern is used for the other top-row
        // swatches below.
        panel_22.colour = Color.WHITE;

        ColourMenuColour panel_21 = new ColourMenuColour(Color.RED);
        panel_21.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_21.setBounds(22, 24, 12, 12);
        holder.add(panel_21);

        // This makes black the colour of the second top-row swatch. Because it is added to the
        // panel before the black grid swatch further down, setColour with Color.BLACK stops at
        // this one.
        panel_21.colour = Color.BLACK;

        ColourMenuColour panel_20 = new ColourMenuColour(new Color(88, 88, 88));
        panel_20.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        // Column x 22 runs from grey 88 at y 43 down to black at y 91, and column x 5 runs from
        // 230 down to 150. In each grid column the lightest shade is at the top and the darkest at
        // the bottom.
        panel_20.setBounds(22, 43, 12, 12);
        holder.add(panel_20);

        ColourMenuColour panel_19 = new ColourMenuColour(new Color(69, 69, 69));
        panel_19.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_19.setBounds(22, 55, 12, 12);
        holder.add(panel_19);

        ColourMenuColour panel_18 = new ColourMenuColour(new Color(48, 48, 48));
        panel_18.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_18.setBounds(22, 67, 12, 12);
        holder.add(panel_18);

        ColourMenuColour panel_17 = new ColourMenuColour(new Color(25, 25, 25));
        panel_17.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_17.setBounds(22, 79, 12, 12);
        holder.add(panel_17);

        ColourMenuColour panel_16 = new ColourMenuColour(Color.BLACK);
        panel_16.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        // This black duplicates the overwritten top-row swatch at x 22. Since setColour stops at
        // the first match in panel order, this one is never the one it marks.
        panel_16.setBounds(22, 91, 12, 12);
        holder.add(panel_16);

        ColourMenuColour panel_15 = new ColourMenuColour(new Color(187, 61, 49));
        panel_15.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_15.setBounds(39, 91, 12, 12);
        holder.add(panel_15);

        ColourMenuColour panel_14 = new ColourMenuColour(new Color(208, 68, 54));
        panel_14.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_14.setBounds(39, 79, 12, 12);
        holder.add(panel_14);

        ColourMenuColour panel_13 = new ColourMenuColour(new Color(233, 94, 80));
        panel_13.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        // Added before the (231, 76, 60) swatch yet placed one row above it. Screen position comes
        // only from the bounds, while the order of addition decides which swatch setColour meets
        // first.
        panel_13.setBounds(39, 55, 12, 12);
        holder.add(panel_13);

        ColourMenuColour panel_12 = new ColourMenuColour(new Color(231, 76, 60));
        panel_12.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_12.setBounds(39, 67, 12, 12);
        holder.add(panel_12);

        ColourMenuColour panel_11 = new ColourMenuColour(new Color(235, 110, 98));
        panel_11.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_11.setBounds(39, 43, 12, 12);
        holder.add(panel_11);

        ColourMenuColour panel_10 = new ColourMenuColour(Color.RED);
        panel_10.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_10.setBounds(39, 24, 12, 12);
        // The top row goes from x 5 to x 141: white, black, red, orange, yellow, green (0, 128,
        // 0), blue (0, 0, 255), cyan (0, 255, 255) and purple (128, 0, 128).
        holder.add(panel_10);

        ColourMenuColour panel_9 = new ColourMenuColour(Color.RED);
        panel_9.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_9.setBounds(56, 24, 12, 12);
        holder.add(panel_9);

        panel_9.colour = Color.ORANGE;

        ColourMenuColour panel_8 = new ColourMenuColour(Color.RED);
        panel_8.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_8.setBounds(73, 24, 12, 12);
        holder.add(panel_8);

        panel_8.colour = Color.YELLOW;

        ColourMenuColour panel_7 = new ColourMenuColour(Color.RED);
        panel_7.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_7.setBounds(90, 24, 12, 12);
        holder.add(panel_7);

        // Green is given as (0, 128, 0) rather than Color.GREEN, which is (0, 255, 0).
        panel_7.colour = new Color(0, 128, 0);

        ColourMenuColour panel_6 = new ColourMenuColour(Color.RED);
        panel_6.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_6.setBounds(107, 24, 12, 12);
        holder.add(panel_6);

        panel_6.colour = new Color(0, 0, 255);

        ColourMenuColour panel_5 = new ColourMenuColour(Color.RED);
        panel_5.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_5.setBounds(124, 24, 12, 12);
        holder.add(panel_5);

        panel_5.colour = new Color(0, 255, 255);

        ColourMenuColour panel_4 = new ColourMenuColour(Color.RED);
        panel_4.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_4.setBounds(141, 24, 12, 12);
        holder.add(panel_4);

        panel_4.colour = new Color(128, 0, 128);

        ColourMenuColour panel_28 = new ColourMenuColour(new Color(180, 133, 201));
        panel_28.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        // Column x 141 runs purple from (180, 133, 201) at y 43 down to (104, 50, 126) at y 91, in
        // the same light-to-dark order as the other grid columns.
        panel_28.setBounds(141, 43, 12, 12);
        holder.add(panel_28);

        ColourMenuColour panel_29 = new ColourMenuColour(new Color(121, 187, 232));
        panel_29.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_29.setBounds(124, 43, 12, 12);
        holder.add(panel_29);

        ColourMenuColour panel_30 = new ColourMenuColour(new Color(88, 121, 154));
        panel_30.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_30.setBounds(107, 43, 12, 12);
        holder.add(panel_30);

        ColourMenuColour panel_31 = new ColourMenuColour(new Color(98, 196, 139));
        panel_31.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_31.setBounds(90, 43, 12, 12);
        holder.add(panel_31);

        ColourMenuColour panel_32 = new ColourMenuColour(new Color(246, 220, 114));
        panel_32.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_32.setBounds(73, 43, 12, 12);
        holder.add(panel_32);

        ColourMenuColour panel_33 = new ColourMenuColour(new Color(234, 151, 76));
        panel_33.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_33.setBounds(56, 43, 12, 12);
        holder.add(panel_33);

        ColourMenuColour panel_34 = new ColourMenuColour(new Color(232, 139, 56));
        panel_34.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        // Column x 56 gets darker step by step down the rows: (234, 151, 76), (232, 139, 56),
        // (230, 126, 34), (207, 113, 31) and (186, 102, 28).
        panel_34.setBounds(56, 55, 12, 12);
        holder.add(panel_34);

        ColourMenuColour panel_35 = new ColourMenuColour(new Color(243, 207, 61));
        panel_35.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_35.setBounds(73, 55, 12, 12);
        holder.add(panel_35);

        ColourMenuColour panel_36 = new ColourMenuColour(new Color(61, 182, 112));
        panel_36.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_36.setBounds(90, 55, 12, 12);
        holder.add(panel_36);

        ColourMenuColour panel_37 = new ColourMenuColour(new Color(48, 89, 131));
        panel_37.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_37.setBounds(107, 55, 12, 12);
        holder.add(panel_37);

        ColourMenuColour panel_38 = new ColourMenuColour(new Color(90, 171, 226));
        panel_38.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_38.setBounds(124, 55, 12, 12);
        holder.add(panel_38);

        ColourMenuColour panel_39 = new ColourMenuColour(new Color(163, 104, 188));
        panel_39.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_39.setBounds(141, 55, 12, 12);
        holder.add(panel_39);

        ColourMenuColour panel_40 = new ColourMenuColour(new Color(142, 68, 173));
        panel_40.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_40.setBounds(141, 67, 12, 12);
        holder.add(panel_40);

        ColourMenuColour panel_41 = new ColourMenuColour(new Color(52, 152, 219));
        panel_41.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_41.setBounds(124, 67, 12, 12);
        holder.add(panel_41);

        ColourMenuColour panel_42 = new ColourMenuColour(new Color(0, 51, 102));
        panel_42.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_42.setBounds(107, 67, 12, 12);
        holder.add(panel_42);

        ColourMenuColour panel_43 = new ColourMenuColour(new Color(39, 174, 96));
        panel_43.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_43.setBounds(90, 67, 12, 12);
        holder.add(panel_43);

        ColourMenuColour panel_44 = new ColourMenuColour(new Color(241, 196, 15));
        panel_44.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_44.setBounds(73, 67, 12, 12);
        holder.add(panel_44);

        ColourMenuColour panel_45 = new ColourMenuColour(new Color(230, 126, 34));
        panel_45.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_45.setBounds(56, 67, 12, 12);
        holder.add(panel_45);

        ColourMenuColour panel_46 = new ColourMenuColour(new Color(207, 113, 31));
        panel_46.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_46.setBounds(56, 79, 12, 12);
        holder.add(panel_46);

        ColourMenuColour panel_47 = new ColourMenuColour(new Color(217, 176, 14));
        panel_47.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_47.setBounds(73, 79, 12, 12);
        holder.add(panel_47);

        ColourMenuColour panel_48 = new ColourMenuColour(new Color(32, 141, 77));
        panel_48.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_48.setBounds(90, 79, 12, 12);
        holder.add(panel_48);

        ColourMenuColour panel_49 = new ColourMenuColour(new Color(0, 46, 92));
        panel_49.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_49.setBounds(107, 79, 12, 12);
        holder.add(panel_49);

        ColourMenuColour panel_50 = new ColourMenuColour(new Color(42, 123, 177));
        panel_50.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_50.setBounds(124, 79, 12, 12);
        holder.add(panel_50);

        ColourMenuColour panel_51 = new ColourMenuColour(new Color(128, 61, 156));
        panel_51.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_51.setBounds(141, 79, 12, 12);
        holder.add(panel_51);

        ColourMenuColour panel_52 = new ColourMenuColour(new Color(104, 50, 126));
        panel_52.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_52.setBounds(141, 91, 12, 12);
        holder.add(panel_52);

        ColourMenuColour panel_53 = new ColourMenuColour(new Color(34, 100, 143));
        panel_53.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_53.setBounds(124, 91, 12, 12);
        holder.add(panel_53);

        ColourMenuColour panel_54 = new ColourMenuColour(new Color(0, 37, 75));
        panel_54.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_54.setBounds(107, 91, 12, 12);
        holder.add(panel_54);

        ColourMenuColour panel_55 = new ColourMenuColour(new Color(26, 114, 62));
        panel_55.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_55.setBounds(90, 91, 12, 12);
        holder.add(panel_55);

        ColourMenuColour panel_56 = new ColourMenuColour(new Color(195, 158, 13));
        panel_56.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_56.setBounds(73, 91, 12, 12);
        holder.add(panel_56);

        ColourMenuColour panel_57 = new ColourMenuColour(new Color(186, 102, 28));
        panel_57.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_57.setBounds(56, 91, 12, 12);
        holder.add(panel_57);

        /**
         * Create the standard colours title and header.
         */
        JLabel lblStandardColours = new JLabel("   Standard Colours");
        // The leading spaces in the text act as a left indent, because the label is opaque and
        // spans the panel's full inner width from x 1 to 157.
        lblStandardColours.setBounds(1, 1, 156, 20);
        holder.add(lblStandardColours);
        lblStandardColours.setOpaque(true);
        lblStandardColours.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblStandardColours.setForeground(SystemColor.controlDkShadow);
        lblStandardColours.setBackground(SystemColor.control);

        /**
         * Create the most recent colours that the user has selected.
         */
        Color[] history = getColorHistory();

        // Indexes 0 to 8 are read directly, so the stored history must hold at least nine colours.
        // The newest entry, index 0, goes at the far left (x 5) and the oldest shown, index 8, at
        // the far right (x 141).
        ColourMenuColour panel_h1 = new ColourMenuColour(history[8]);
        panel_h1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_h1.setBounds(141, 130, 12, 12);
        holder.add(panel_h1);

        // The history swatches are filled once, when the menu is built. A colour chosen in this
        // menu therefore appears in the recent row only of menus built afterwards.
        ColourMenuColour panel_h2 = new ColourMenuColour(history[7]);
        panel_h2.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_h2.setBounds(124, 130, 12, 12);
        holder.add(panel_h2);

        ColourMenuColour panel_h3 = new ColourMenuColour(history[6]);
        panel_h3.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_h3.setBounds(107, 130, 12, 12);
        holder.add(panel_h3);

        ColourMenuColour panel_h4 = new ColourMenuColour(history[5]);
        panel_h4.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_h4.setBounds(90, 130, 12, 12);
        holder.add(panel_h4);

        ColourMenuColour panel_h5 = new ColourMenuColour(history[4]);
        panel_h5.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_h5.setBounds(73, 130, 12, 12);
        holder.add(panel_h5);

        ColourMenuColour panel_h6 = new ColourMenuColour(history[3]);
        panel_h6.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_h6.setBounds(56, 130, 12, 12);
        holder.add(panel_h6);

        ColourMenuColour panel_h7 = new ColourMenuColour(history[2]);
        panel_h7.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_h7.setBounds(39, 130, 12, 12);
        holder.add(panel_h7);

        ColourMenuColour panel_h8 = new ColourMenuColour(history[1]);
        panel_h8.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        panel_h8.setBounds(22, 130, 12, 12);
        holder.add(panel_h8);

        ColourMenuColour panel_h9 = new ColourMenuColour(history[0]);
        panel_h9.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                colorSelected(((ColourMenuColour) e.getComponent()).colour);
                menu.setVisible(false);
            }
        });
        // With history [A, B, ..., I], newest first, this leftmost swatch shows A and the one at x
        // 141 shows I.
        panel_h9.setBounds(5, 130, 12, 12);
        holder.add(panel_h9);

        JLabel lblRecentColours = new JLabel("   Recent Colours");
        lblRecentColours.setOpaque(true);
        lblRecentColours.setForeground(SystemColor.controlDkShadow);
        lblRecentColours.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblRecentColours.setBackground(SystemColor.menu);
        // The header fills y 108 to 128, between the last grid row (ending at 103) and the recent
        // row at y 130.
        lblRecentColours.setBounds(1, 108, 156, 20);
        holder.add(lblRecentColours);

        // A button to let the user open the gradient picker.
        gradientButton = new OMButton(ImageUtils.getPNG("gradient.png", app));
        gradientButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The flag is raised before the gradient picker opens so that the focus it takes
                // does not hide the menu while it is in use.
                unfocussed = true;
                d = new GradientPicker(app, selectedColor, selectedColor2, linear);
                d.setVisible(true);
                // clickedOK is read as soon as setVisible returns, just as the more-colours path
                // reads its picker. If it is false, both colours, linear and type keep their
                // earlier values.
                if (d.clickedOK) {
                    selectedColor = d.getColor1();
                    selectedColor2 = d.getColor2();
                    linear = d.getLinear();
                    // Unlike a swatch click, a gradient does not go through colorSelected, so
                    // neither of its colours is added to the recent history.
                    type = BubbleFill.FillType.Gradient;
                }
                menu.setVisible(false);
            }
        });
        gradientButton.setBackground(Color.WHITE);
        // Shares y 173 with the border width slider. The mode switch at the end never shows both
        // at once.
        gradientButton.setBounds(1, 173, 156, 20);
        holder.add(gradientButton);

        // A button to let the user open the image picker.
        imageButton = new OMButton(ImageUtils.getPNG("image.png", app));
        imageButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                unfocussed = true;
                // A new chooser is built on each click, so it opens in its default directory
                // rather than where the last image was picked.
                final JFileChooser fileChooser = new JFileChooser();

                // These are the files the user can choose from.
                final FileFilter ff = new OpenFileFilter(new String[] { "jpeg", "jpg", "png", "gif" }, "Image Files");
                // Removing the all-files option leaves the image filter as the only choice, so by
                // default only jpeg, jpg, png and gif files are listed.
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.addChoosableFileFilter(ff);
                fileChooser.setFileFilter(ff);

                // If the user selected an image, show it as our image.
                if (fileChooser.showOpenDialog(menu) == JFileChooser.APPROVE_OPTION) {
                    // A file is only read when the dialog was approved and actually returned a
                    // file. Cancelling leaves image and type unchanged.
                    if (fileChooser.getSelectedFile() != null) {
                        try {
                            // ImageIO.read returns null for a file no reader can decode, which
                            // leaves the image and type as they were.
                            BufferedImage read = ImageIO.read(fileChooser.getSelectedFile());
                            if (read != null) {
                                image = read;
                                type = BubbleFill.FillType.Image;
                            }
                        } catch (IOException e1) {
                            // A read failure is caught here and handed to
                            // ErrorReporting.throwError. In that case image and type are not
                            // changed.
                            ErrorReporting.throwError(e1);
                        }
                    }
                }
                // The menu hides after the chooser closes, whether an image was loaded, the dialog
                // was cancelled or the read failed.
                menu.setVisible(false);
            }
        });
        imageButton.setBackground(Color.WHITE);
        // Sits below the gradient button, from y 193 to 213, which is why the fill layout is 220
        // pixels tall.
        imageButton.setBounds(1, 193, 156, 20);
        holder.add(imageButton);

        /**
         * Create a JSlider so that the user can change the width of the
         * border.
         */
        borderWidth = new JSlider();
        // Keeps the tooltip in step with the slider, so hovering shows the current width, for
        // example "Border Width: 7px" after dragging to 7.
        borderWidth.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                ((JSlider) e.getSource()).setToolTipText("Border Width: " + ((JSlider) e.getSource()).getValue() + "px");
            }
        });
        // The value is set while the slider still has its default 0 to 100 range. Lowering the
        // maximum to 20 afterwards leaves 3 in range, so it is kept.
        borderWidth.setValue(3);
        borderWidth.setMinorTickSpacing(1);
        borderWidth.setMaximum(20);
        borderWidth.setBackground(Color.WHITE);
        borderWidth.setFocusable(false);
        // The listener already set this text when the value changed to 3. This line sets it again
        // from the final value.
        borderWidth.setToolTipText("Border Width: " + borderWidth.getValue() + "px");
        // Covers y 173 to 199, the same strip the gradient and image buttons use. It is shown only
        // in the border and connecting-line layouts, where those buttons are hidden.
        borderWidth.setBounds(1, 173, 156, 26);
        holder.add(borderWidth);

        /**
         * Create the combo box to let the user pick the style of the border
         * (solid, dashed, or dotted).
         */
        borderStyle = new JComboBox<String>();
        borderStyle.setFocusable(false);
        // Callers read the chosen style from this combo box's selection. Index 0 is "Solid", 1
        // "Dashed" and 2 "Dotted" unless the connecting-lines mode replaces the list.
        borderStyle.setModel(new DefaultComboBoxModel<String>(new String[] { "Solid", "Dashed", "Dotted" }));
        borderStyle.setToolTipText("Border style");
        borderStyle.setBounds(4, 199, 150, 20);
        holder.add(borderStyle);

        /**
         * If we're using this menu for a fill, show the appropriate fill
         * buttons.
         * 
         * If we're using this menu for a border, show the appropriate buttons.
         * 
         * If we're using this menu for a window background, show the
         * appropriate buttons.
         * 
         * If we're using this menu for connecting lines, show the width slider
         * and the line style options.
         * 
         */
        if (forFill) {
            // The flags are tested in order and only the first true one counts. A menu built with
            // both forFill and forBorder gets the fill layout, with gradient and image buttons but
            // no slider or style box.
            this.setSize(this.getWidth(), 220);
            holder.setSize(this.getWidth(), 220);
            borderWidth.setVisible(false);
            borderStyle.setVisible(false);
        } else if (forBorder) {
            // 223 pixels leaves room for the style box, which ends at y 219, under the slider.
            this.setSize(this.getWidth(), 223);
            holder.setSize(this.getWidth(), 223);
            gradientButton.setVisible(false);
            imageButton.setVisible(false);
        } else if (forBackground) {
            // The background layout keeps only the image button. Moving it up to y 173 puts it in
            // the hidden gradient button's slot, and 200 pixels covers its bottom edge at 193.
            this.setSize(this.getWidth(), 200);
            holder.setSize(this.getWidth(), 200);
            borderWidth.setVisible(false);
            borderStyle.setVisible(false);
            gradientButton.setVisible(false);
            imageButton.setLocation(1, 173);
        } else if (forConnectingLines) {
            this.setSize(this.getWidth(), 223);
            holder.setSize(this.getWidth(), 223);
            gradientButton.setVisible(false);
            imageButton.setVisible(false);
            // The same combo box is reused with a new model, so in this mode index 0 is
            // "Straight", 1 "Curved" and 2 "Arrow", read through the same borderStyle field.
            borderStyle.setModel(new DefaultComboBoxModel<String>(new String[] { "Straight", "Curved", "Arrow" }));
        } else // Plain colour only.
        {
            // 180 pixels ends just under the more-colours button (y 153 to 173), so only the
            // swatches, the history and that button show.
            this.setSize(this.getWidth(), 180);
            holder.setSize(this.getWidth(), 180);
            gradientButton.setVisible(false);
            imageButton.setVisible(false);
            borderWidth.setVisible(false);
            borderStyle.setVisible(false);
        }
    }

    /**
     * Sets the current color and marks the matching swatch, if any, as
     * selected.
     * 
     * @param color
     *            The color to select.
     */
    public void setColour(Color color) {
        // Only the colour is recorded here. type and selectedColor2 are not changed, and nothing
        // is added to the history.
        selectedColor = color;

        // Find the color the correspsonds to this and set it as selected.
        for (Component c : holder.getComponents()) {
            // Panels are searched in the order they were added: the header row and grid first,
            // then the history row. A colour present in both is therefore marked on the grid
            // swatch.
            if (c instanceof ColourMenuColour) {
                ColourMenuColour p = (ColourMenuColour) c;
                // Color.equals compares the packed RGBA value, so an exact match is needed. (231,
                // 76, 61) would mark nothing. When nothing matches, no swatch is marked and only
                // selectedColor changes.
                if (p.colour.equals(color)) {
                    p.setSelected(true);
                    return;
                }
            }
        }
    }

    /**
     * Retrieves the list of colors that the user selected recently.
     * 
     * @return An array of the colors that the user chose most recently.
     */
    private Color[] getColorHistory() {
        // Reads the same key that addToColorHistory writes, so the array comes back newest first.
        Property p = Settings.get("color-history", app);
        return p.getColorArray();
    }

    /**
     * Whenever a user select a color, add it (or remove it to top it if it's
     * already) to the front of this list so that we can choose it later.
     * 
     * @param color
     *            The new selected color.
     */
    private void addToColorHistory(Color color) {
        Color[] history = getColorHistory();
        // Arrays.asList returns a fixed-size list that cannot take remove or add, so it is copied
        // into a LinkedList before reordering.
        List<Color> historyList = new LinkedList<Color>(Arrays.asList(history));

        // Remove color from history if it exists, and add it to this beginning
        // of the list.
        if (historyList.contains(color))
            historyList.remove(color);
        // Example: with history [A, B, C, D, E, F, G, H, I], choosing E gives [E, A, B, C, D, F,
        // G, H, I]. Choosing a new colour Z gives ten entries, and the subList below drops I.
        historyList.add(0, color);

        // The history is read and written under the same key as getColorHistory. Only the nine
        // newest colours are kept.
        Settings.set("color-history", historyList.subList(0, 9).toArray(new Color[9]), app);
    }

    /**
     * Set the color the user selected, and add it to the history.
     * 
     * @param color
     *            The color the user clicked on.
     */
    private void colorSelected(Color color) {
        // Setting the second colour equal to the first means a caller that reads both for a
        // gradient gets a flat colour after a solid choice.
        this.selectedColor = color;
        this.selectedColor2 = color;
        // The fill type is set before the history is written, so even if storing the history
        // fails, the choice is already recorded in the fields.
        type = BubbleFill.FillType.Solid;
        addToColorHistory(color);
    }

    /**
     * Simple getter for the selected color.
     * 
     * @return The color the user clicked on.
     */
    public Color getColor() {
        // After a gradient choice this is the gradient's first colour. After an image choice it is
        // whatever colour was selected before, since the image path does not change it.
        return selectedColor;
    }
}
