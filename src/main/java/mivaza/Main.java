/*
 * Builds and runs the main window of a bubble-based mind-map editor. The main method sets the
 * system look and feel, keeps the command-line arguments and creates the frame on the event
 * dispatch thread. The constructor settles activation or trial status and runs first-time setup
 * when no settings file exists. It then lays out a canvas, two toolbars and a status bar at fixed
 * pixel positions in a layered pane, and creates the bubble manager and a document with one
 * starting bubble. Menu items hand their work to static listener classes, and colour pop-ups write
 * their results back when they hide.
 */
package mivaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mivaza.activation.Activation;
import mivaza.activation.ActivationDialog;
import mivaza.api.Bubble;
import mivaza.api.BubbleBorder;
import mivaza.api.BubbleFill;
import mivaza.api.Document;
import mivaza.api.IconMaker;
import mivaza.api.OMButton;
import mivaza.api.OMSpellChecker;
import mivaza.api.Shape;
import mivaza.dialogs.ShapeMenu;
import mivaza.dialogs.colorpicker.ColourMenu;
import mivaza.event.EditMenuListener;
import mivaza.event.FileMenuListener;
import mivaza.event.HelpMenuListener;
import mivaza.event.ToolsMenuListener;
import mivaza.event.ViewMenuListener;
import mivaza.settings.Settings;
import mivaza.themes.Theme;
import mivaza.themes.ThemeDialog;
import mivaza.themes.ThemeManager;
import mivaza.utils.Alerts;
import mivaza.utils.AutoCompletion;
import mivaza.utils.ImageUtils;
import mivaza.utils.Utils;

/**
 * Holds the shared application state as public fields: manager, canvas, document, undo manager and
 * theme manager. Every handler below reaches that state through the captured frame, app.
 * Construction order matters: the undo manager and the menu come before the canvas, the canvas
 * before the bubble manager, and the manager before the document and its first bubble.
 */
public class Main extends JFrame {

    /**
     * The version of Open Mind
     */
    public String om_version = "3.1.0";

    /**
     * The bubble manager
     */
    public BubbleManager manager;

    /**
     * The canvas for this application
     */
    public Canvas canvas;

    /**
     * The document for this program
     */
    public Document document;

    /**
     * The filename given to this instance of the program
     */
    public String filename;

    /**
     * The password for this instance of the program
     */
    public String password;
    
    /**
     * The spell checker
     */
    public OMSpellChecker spellChecker;
    
    /**
     * The undo manager for this program
     */
    public UndoManager undoManager;
    
    /**
     * Defines if this is a trial
     */
    public boolean trial;
    
    /**
     * Created lazily by the first createThemesMenu call, which runs inside createMenu during
     * construction, and reused on every later rebuild of the Themes menu.
     */
    public ThemeManager themeManager;
    
    /**
     * Constructed near the end of the constructor with the frame passed in, after any command-line
     * file has been opened.
     */
    public ShortcutKeys shortcutKeys;
    
    /**
     * Created as the last step of construction. The constructor calls checkUpdates with no
     * argument at startup, while the Check for updates menu item calls checkUpdates(true).
     */
    public Updates updates;
    
    //Global keystrokes
    private final KeyStroke ctrlS = KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK);
    /**
     * Each keystroke pairs a letter with the Control modifier and is attached as a menu
     * accelerator in createMenu: S save, O open, N new, E image export, Z undo, Y redo, P print, F
     * search, C copy and V paste.
     */
    private final KeyStroke ctrlO = KeyStroke.getKeyStroke(KeyEvent.VK_O,InputEvent.CTRL_MASK);
    private final KeyStroke ctrlN = KeyStroke.getKeyStroke(KeyEvent.VK_N,InputEvent.CTRL_MASK);
    private final KeyStroke ctrlE = KeyStroke.getKeyStroke(KeyEvent.VK_E,InputEvent.CTRL_MASK);
    private final KeyStroke ctrlZ = KeyStroke.getKeyStroke(KeyEvent.VK_Z,InputEvent.CTRL_MASK);
    private final KeyStroke ctrlY = KeyStroke.getKeyStroke(KeyEvent.VK_Y,InputEvent.CTRL_MASK);
    private final KeyStroke ctrlP = KeyStroke.getKeyStroke(KeyEvent.VK_P,InputEvent.CTRL_MASK);
    private final KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F,InputEvent.CTRL_MASK);
    private final KeyStroke ctrlC = KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK);
    private final KeyStroke ctrlV = KeyStroke.getKeyStroke(KeyEvent.VK_V,InputEvent.CTRL_MASK);

    private static final long serialVersionUID = 1L;
    /**
     * A JLayeredPane with a null layout, so every child is placed by explicit bounds and must be
     * moved by hand in the resize listener. Higher layer numbers are painted over lower ones,
     * which lets the toolbars on layer 900 overlap the top of the canvas.
     */
    public JLayeredPane contentPane;
    private JMenu themes;
    public JDesktopPane desktopPane;
    public JMenuItem editCopy;
    public JMenuItem editPaste;
    public JComboBox<String> bubbleOptionStyle;
    public JComboBox<String> bubbleOptionFont;
    public JComboBox<String> bubbleOptionTextSize;
    public OMButton bubbleShapeButton;
    public OMButton bubbleBorderButton;
    public JPopupMenu shapeMenu;
    public OMButton connectingLineButton;
    public OMButton backgroundButton;
    /**
     * Runs along the bottom edge, 14 pixels high, and starts with the text Zoom: 100%.
     */
    public JLabel statusBar;
    public JMenuItem editUndo;
    public JMenuItem editRedo;
    public JToolBar documentToolBar;
    public JToolBar bubbleToolBar;
    /**
     * Static because main fills it before any frame exists; the constructor uses only the first
     * element, as a path to open.
     */
    public static String[] args;
    /**
     * When true, the window listener disposes the frame on closing whatever answer the exit prompt
     * receives.
     */
    public boolean forceClose = false;
    public OMButton textColourButton;
    public OMButton bubbleFillButton;
    
    /**
     * <b>main</b><br />
     * public static void main(String[] args)<br /><br />
     * Initilizes the application
     * @param args The arguements send via the console
     */
    public static void main(String[] args) {
        try {
            // Set before any component is created, so every component built afterwards uses the
            // platform's native look. Each of the four possible failures is reported and startup
            // carries on with the look already in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException e) {
            ErrorReporting.throwError(e);
        } catch (InstantiationException e) {
            ErrorReporting.throwError(e);
        } catch (IllegalAccessException e) {
            ErrorReporting.throwError(e);
        } catch (UnsupportedLookAndFeelException e) {
            ErrorReporting.throwError(e);
        }
        // The arguments are stored before the frame is queued, since its constructor reads them.
        Main.args = args;
        // The frame is built and shown on the event dispatch thread, as Swing requires, and any
        // exception from construction or display is handed to ErrorReporting.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    Main frame = new Main();
                    frame.setVisible(true);
                } catch (Exception e) {
                    ErrorReporting.throwError(e);
                }
            }
        });
    }
    
    /**
     * <b>Main</b><br />
     * public Main()<br /><br />
     * Builds the main class and creates the UI controls for the Operating System
     */
    public Main() {
        
        // The anonymous listeners below capture app, because this inside them would refer to the
        // listener object rather than the frame.
        final Main app = this;
        try {
            // On every system other than Windows, Utils.setUIFont runs before any component here
            // is created.
            if (Settings.getOS() != Settings.WINDOWS) {
                Utils.setUIFont();
            }
            // With the close operation set to DO_NOTHING_ON_CLOSE further down, this listener
            // alone decides whether the window goes. It asks for confirmation and disposes the
            // frame only on a yes or when forceClose is set.
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    if (Alerts.ask("Are you sure you want to exit?", "Exit") || forceClose) {
                        dispose();
                    }
                }
            });
            // An activated copy runs with trial false. Otherwise an existing trial is announced
            // through informTrial. When there is neither, the activation dialog is shown and, once
            // its setVisible call returns, trial and activation status are read again; the process
            // exits if the copy is still neither in trial nor activated.
            boolean activated = Activation.isActivated();
            if (!activated) {
                trial = Activation.isTrial();
                if (!trial) {
                    ActivationDialog d = new ActivationDialog(this);
                    d.setVisible(true);
                    if (Activation.isTrial()) {
                        trial = true;
                    }
                    if (!trial) {
                        activated = Activation.isActivated();
                        if (!activated) {
                            System.exit(0);
                            dispose();
                        }
                    }
                } else {
                    Activation.informTrial(this);
                }
            } else {
                trial = false;
            }
            // First-run setup happens only when neither settings.settings nor settings.db exists
            // in the settings directory; either file on its own counts as an earlier run.
            if (!new File(Settings.getSettingsDir()+"/settings.settings").exists()
                    && !new File(Settings.getSettingsDir()+"/settings.db").exists()) {
                Settings.firstRun(app);
            }
            setTitle("Open Mind");
            // Three icon sizes, 64, 32 and 16 pixels, are supplied so that the windowing system
            // can choose whichever fits each place the icon appears.
            List<Image> icons = new ArrayList<>();
            icons.add(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("other/icon_64.png")));
            icons.add(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("other/icon_32.png")));
            icons.add(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("other/icon_16.png")));
            setIconImages(icons);
            // Needed by the window listener above: the JFrame default, HIDE_ON_CLOSE, would hide
            // the window before the confirmation could keep it open.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            // The window starts at 800 by 550 at screen position 100,100. The child bounds set
            // below, such as the 784-wide canvas and the status bar at y 471, match that size
            // until the first resize event recomputes them.
            setBounds(100, 100, 800, 550);
            contentPane = new JLayeredPane();
            contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
            // The layered pane becomes the frame's content pane, so the getContentPane calls later
            // in the constructor return this same pane.
            setContentPane(contentPane);
            desktopPane = new JDesktopPane();
            contentPane.add(desktopPane);
            undoManager = new UndoManager(this);
            createMenu();
            // The canvas is given real bounds of 784 by 466 here, because the centring arithmetic
            // for the first bubble reads its width and height, and an unsized component reports
            // zero for both.
            canvas = new Canvas(this);
            canvas.setBounds(0, 0, 784, 466);
            contentPane.setLayout(null);
            canvas.setBackground(Color.WHITE);
            // Added at index 2 within the default layer, beneath the status bar on layer 1 and the
            // toolbars on layer 900.
            contentPane.add(canvas, 2);
            manager = new BubbleManager(app);
            // The canvas exists before the manager, so its manager field stays null until this
            // assignment.
            canvas.manager = manager;
            statusBar = new JLabel(" Zoom: 100%");
            // Layer 1 keeps the status bar above the canvas on the default layer, and the
            // one-pixel top border separates it from the drawing area.
            contentPane.setLayer(statusBar, 1, 0);
            statusBar.setBorder(new MatteBorder(1, 0, 0, 0,
                    SystemColor.controlShadow));
            statusBar.setBounds(0, 471, 800, 14);
            contentPane.add(statusBar);
            // The document toolbar is 784 by 32 at the top and the bubble toolbar is the same size
            // directly below it at y 32; both sit on layer 900 over the canvas, which also starts
            // at y 0. The zero-size bounds given first are replaced by the later setBounds call.
            documentToolBar = new JToolBar();
            documentToolBar.setBounds(new Rectangle(10, 0, 0, 0));
            documentToolBar.setFloatable(false);
            // The layer is set before the toolbar is added, so the add call places it straight
            // into layer 900.
            contentPane.setLayer(documentToolBar, 900);
            documentToolBar.setBackground(SystemColor.control);
            documentToolBar.setBounds(0, 0, 784, 32);
            documentToolBar.setBorder(new MatteBorder(0, 0, 1, 0,
                    SystemColor.controlShadow));
            getContentPane().add(documentToolBar);
            // The holder panel has a null layout, so each button inside is placed by its own
            // bounds: the background button at x 4 and the line button at x 108, both 100 pixels
            // wide.
            JPanel documentToolbarHolder = new JPanel();
            documentToolbarHolder.setBackground(SystemColor.control);
            documentToolbarHolder.setBorder(null);
            documentToolbarHolder.setBounds(new Rectangle(0, 0, 28, 28));
            documentToolbarHolder.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
            documentToolbarHolder.setAlignmentX(Component.LEFT_ALIGNMENT);
            documentToolBar.add(documentToolbarHolder);
            documentToolbarHolder.setLayout(null);
            backgroundButton = new OMButton(IconMaker.getBackgroundIcon(app, Color.WHITE));
            // A click opens a colour pop-up 28 pixels below the button's top-left screen corner,
            // preloaded with the document's background colour and image. Nothing is applied while
            // it is open. When it hides, a non-null colour means both the colour and the image are
            // written to the document, and the pop-up is disposed either way.
            backgroundButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    ColourMenu cm = new ColourMenu(app, false, false, true, false);
                    cm.setLocation((int) e.getComponent().getLocationOnScreen().getX(),
                            (int) e.getComponent().getLocationOnScreen().getY() + 28);
                    cm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                    cm.setColour(app.document.background);
                    cm.image = (BufferedImage) app.document.backgroundImage;
                    cm.addComponentListener(new ComponentAdapter() {
                        @Override
                        public void componentHidden(ComponentEvent e) {
                            if (((ColourMenu) e.getComponent()).getColor() != null) {
                                app.document.setBackgroundColor(((ColourMenu) e.getComponent()).getColor(), app);
                                app.document.setBackgroundImage(((ColourMenu) e.getComponent()).image, app);
                            }
                            ((ColourMenu) e.getComponent()).dispose();
                        }
                        @Override
                        public void componentShown(ComponentEvent e) {}
                    });
                    cm.setVisible(true);
                }
            });
            backgroundButton.backgroundFill = SystemColor.control;
            backgroundButton.setBounds(new Rectangle(4, 2, 100, 26));
            backgroundButton.setBorder(new EmptyBorder(9, 30, 9, 30));
            backgroundButton.setMinimumSize(new Dimension(100, 28));
            backgroundButton.setSize(new Dimension(100, 26));
            documentToolbarHolder.add(backgroundButton);
            backgroundButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
            connectingLineButton = new OMButton(IconMaker.getLineIcon(app, Color.BLACK));
            // The line pop-up differs from the background one: style and width are applied to the
            // document the moment their controls change, while the colour is applied only when the
            // pop-up hides with a non-null result.
            connectingLineButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    ColourMenu cm = new ColourMenu(app, false, false, false, true);
                    cm.setLocation((int) e.getComponent().getLocationOnScreen().getX(),
                            (int) e.getComponent().getLocationOnScreen().getY() + 28);
                    cm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                    cm.setColour(app.document.lineColor);
                    // Preset before the listener is attached, so loading the current style does
                    // not itself trigger setLineStyle. The style travels as its string form and is
                    // parsed back with getFromString.
                    cm.borderStyle.setSelectedItem(app.document.lineStyle.toString());
                    cm.borderStyle.addItemListener(new ItemListener() {
                        @Override
                        public void itemStateChanged(ItemEvent e
                        ) {
                            app.document.setLineStyle(Document.LineStyle.getFromString((String) ((JComboBox) e.getSource()).getSelectedItem()), app);
                        }
                    });
                    // Same ordering as the style box: the slider takes the current width before
                    // its change listener exists, so opening the pop-up does not rewrite the
                    // width.
                    cm.borderWidth.setValue(app.document.lineWidth);
                    cm.borderWidth.addChangeListener(new ChangeListener() {
                        @Override
                        public void stateChanged(ChangeEvent e) {
                            app.document.setLineSize(((JSlider) e.getSource()).getValue(), app);
                        }
                    });
                    cm.addComponentListener(new ComponentAdapter() {
                        @Override
                        public void componentHidden(ComponentEvent e) {
                            if (((ColourMenu) e.getComponent()).getColor() != null) {
                                app.document.setLineColor(((ColourMenu) e.getComponent()).getColor(), app);
                            }
                            ((ColourMenu) e.getComponent()).dispose();
                        }

                        @Override
                        public void componentShown(ComponentEvent e) {
                        }
                    });
                    cm.setVisible(true);
                }
            });
            connectingLineButton.setSize(new Dimension(100, 26));
            connectingLineButton.setMinimumSize(new Dimension(100, 28));
            connectingLineButton.setBounds(new Rectangle(4, 2, 100, 26));
            connectingLineButton.setBorder(new EmptyBorder(9, 30, 9, 30));
            connectingLineButton.backgroundFill = SystemColor.menu;
            // This later setBounds replaces the earlier (4, 2, 100, 26) and puts the button at x
            // 108, which is the 100-wide background button at x 4 plus a 4-pixel gap.
            connectingLineButton.setBounds(108, 2, 100, 26);
            documentToolbarHolder.add(connectingLineButton);
            connectingLineButton.setLayout(new FlowLayout(
                    FlowLayout.CENTER, 5, 5));
            bubbleToolBar = new JToolBar();
            bubbleToolBar.setFloatable(false);
            bubbleToolBar.setBackground(SystemColor.control);
            contentPane.setLayer(bubbleToolBar,900);
            // Bubble controls sit on this second bar with 4-pixel gaps between them: style spans x
            // 4 to 96, font 100 to 236, size 240 to 281, text colour 285 to 325, the separator
            // sits at 329, shape spans 334 to 374, fill 378 to 418 and border 422 to 462.
            bubbleToolBar.setBounds(0, 32, 784, 32);
            bubbleToolBar.setBorder(new MatteBorder(0, 0, 1, 0, new Color(160, 160, 160)));
            contentPane.add(bubbleToolBar);
            JPanel bubbleToolbarHolder = new JPanel();
            bubbleToolbarHolder.setBackground(SystemColor.control);
            bubbleToolbarHolder.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
            bubbleToolbarHolder.setAlignmentX(Component.LEFT_ALIGNMENT);
            bubbleToolBar.add(bubbleToolbarHolder);
            bubbleToolbarHolder.setLayout(null);
            bubbleOptionStyle = new JComboBox<>();
            bubbleOptionStyle.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // A selection change fires one DESELECTED event for the old item and one
                    // SELECTED event for the new one, and only the second is acted on, so the font
                    // is rebuilt once. Family and size are kept and only the style changes: Arial
                    // 12 stays Arial 12 in whatever style Utils.getFontStyleEnum returns for the
                    // chosen name.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        String value = (String) e.getItem();
                        Bubble b = app.manager.getSelectedBubble();
                        app.manager.getSelectedBubble().textFont = new Font(b.textFont.getFamily(),
                                Utils.getFontStyleEnum(value), b.textFont.getSize());
                        // Every bubble edit in this class ends with this same pair of calls:
                        // deselect, then selectBubble with the canvas's current scroll and zoom.
                        // The bubble is held in b first, because it is needed again after the
                        // deselect.
                        app.manager.deselect();
                        app.manager.selectBubble(b, app.canvas.scrollX, app.canvas.scrollY, app.canvas.zoom);
                    }
                }
            });
            bubbleOptionStyle.setToolTipText("Text style");
            // Auto-completion is enabled on the style and font boxes but not on the size box,
            // whose typed input is limited by the key listener below instead.
            AutoCompletion.enable(bubbleOptionStyle);
            bubbleOptionStyle.setEditable(true);
            bubbleOptionStyle.setModel(new DefaultComboBoxModel<>(new String[]{"Normal", "Bold", "Italic", "Bold Italic"}));
            bubbleOptionStyle.setBounds(4, 6, 92, 20);
            bubbleOptionStyle.setPreferredSize(new Dimension(100, 20));
            bubbleToolbarHolder.add(bubbleOptionStyle);
            bubbleOptionFont = new JComboBox<>();
            bubbleOptionFont.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Only the family changes; style and size are copied from the bubble's current
                    // font.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        String value = (String) e.getItem();
                        Bubble b = app.manager.getSelectedBubble();
                        app.manager.getSelectedBubble().textFont = new Font(value, b.textFont.getStyle(), b.textFont.getSize());
                        app.manager.deselect();
                        app.manager.selectBubble(b, app.canvas.scrollX, app.canvas.scrollY, app.canvas.zoom);
                    }
                }
            });
            bubbleOptionFont.setToolTipText("Text font");
            AutoCompletion.enable(bubbleOptionFont);
            bubbleOptionFont.setEditable(true);
            bubbleOptionFont.setModel(new DefaultComboBoxModel<>(Utils.getAllFonts()));
            bubbleOptionFont.setPreferredSize(new Dimension(100, 20));
            bubbleOptionFont.setBounds(100, 6, 136, 20);
            bubbleToolbarHolder.add(bubbleOptionFont);
            bubbleOptionTextSize = new JComboBox<>();
            bubbleOptionTextSize.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // The item arrives as text, for example 14, and is parsed into the point
                        // size, while family and style are kept.
                        int value = Integer.parseInt(String.valueOf(e.getItem()));
                        Bubble b = app.manager.getSelectedBubble();
                        app.manager.getSelectedBubble().textFont = new Font(b.textFont.getFamily(),
                                b.textFont.getStyle(), value);
                        app.manager.deselect();
                        app.manager.selectBubble(b, app.canvas.scrollX, app.canvas.scrollY, app.canvas.zoom);
                    }
                }
            });
            bubbleOptionTextSize.setToolTipText("Text size");
            bubbleOptionTextSize.setEditable(true);
            bubbleOptionTextSize.setModel(new DefaultComboBoxModel<>(new String[]{"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"}));
            bubbleOptionTextSize.setPreferredSize(new Dimension(100, 20));
            bubbleOptionTextSize.setBounds(240, 6, 41, 20);
            // The listener goes on the editor component because typed keys reach that text field,
            // not the combo box itself.
            bubbleOptionTextSize.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
                @Override
                public void keyTyped(KeyEvent e) {
                    char c = e.getKeyChar();
                    //Only digits are accepted, and at most four characters
                    if (bubbleOptionTextSize.getEditor().getItem().toString().length() < 4) {
                        if (!(Character.isDigit(c) || (c == KeyEvent.VK_BACK_SPACE) || (c == KeyEvent.VK_DELETE))) {
                            app.getToolkit().beep();
                            e.consume();
                        }
                    } else {
                        e.consume();
                    }
                }
                
            });
            bubbleToolbarHolder.add(bubbleOptionTextSize);
            // The shape pop-up is built once here and reused on every click of the shape button.
            shapeMenu = ShapeMenu.getShapeMenu(this);
            bubbleShapeButton = new OMButton(IconMaker.getShapeIcon(app, Shape.Rounded_Rectangle));
            bubbleShapeButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // show places the pop-up relative to the button, and setLocation then moves it
                    // in screen coordinates to just under the button. With the button's top at
                    // screen y 90 and a height of 26, the menu's top lands at 116.
                    shapeMenu.show(e.getComponent(), 0, 0);
                    shapeMenu.setLocation((int) e.getComponent().getLocationOnScreen().getX(),
                            (int) e.getComponent().getLocationOnScreen().getY()
                            + e.getComponent().getHeight());
                }
            });
            bubbleShapeButton.backgroundFill = SystemColor.control;
            bubbleShapeButton.setToolTipText("Bubble shape");
            bubbleShapeButton.setSize(new Dimension(100, 28));
            bubbleShapeButton.setMinimumSize(new Dimension(100, 28));
            bubbleShapeButton.setBounds(new Rectangle(4, 1, 75, 28));
            bubbleShapeButton.setBorder(new EmptyBorder(9, 30, 9, 30));
            // Only this last setBounds counts: it replaces the earlier (4, 1, 75, 28) and the
            // earlier setSize, leaving the button at 40 by 26.
            bubbleShapeButton.setBounds(334, 2, 40, 26);
            bubbleToolbarHolder.add(bubbleShapeButton);
            bubbleShapeButton.setLayout(new FlowLayout(
                    FlowLayout.CENTER, 5, 5));
            JSeparator separator = new JSeparator();
            separator.setOrientation(SwingConstants.VERTICAL);
            separator.setBounds(329, 3, 1, 26);
            bubbleToolbarHolder.add(separator);
            textColourButton = new OMButton(IconMaker.getFontColourIcon(app, Color.RED));
            textColourButton.backgroundFill = SystemColor.control;
            textColourButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // All four flags are false here, and the pop-up starts at the selected
                    // bubble's text colour. On hide, a non-null colour goes to whichever bubble is
                    // selected at that moment, after a null check, and that bubble is then
                    // reselected.
                    ColourMenu cm = new ColourMenu(app, false, false, false, false);
                    cm.setLocation((int) e.getComponent().getLocationOnScreen().getX(),
                            (int) e.getComponent().getLocationOnScreen().getY() + 28);
                    cm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                    cm.setColour(app.manager.getSelectedBubble().textColor);
                    cm.addComponentListener(new ComponentAdapter() {
                        @Override
                        public void componentHidden(ComponentEvent e) {
                            if (((ColourMenu) e.getComponent()).getColor() != null) {
                                if (app.manager.getSelectedBubble() != null) {
                                    app.manager.getSelectedBubble().textColor
                                            = ((ColourMenu) e.getComponent()).getColor();
                                    Bubble b = app.manager.getSelectedBubble();
                                    app.manager.deselect();
                                    app.manager.selectBubble(
                                            b, app.canvas.scrollX, app.canvas.scrollY, app.canvas.zoom);
                                }
                            }
                            ((ColourMenu) e.getComponent()).dispose();
                        }

                        @Override
                        public void componentShown(ComponentEvent e) {
                        }
                    });
                    cm.setVisible(true);
                }
            });
            textColourButton.setToolTipText("Text colour");
            textColourButton.setSize(new Dimension(100, 28));
            textColourButton.setMinimumSize(new Dimension(100, 28));
            textColourButton.setBounds(new Rectangle(4, 1, 75, 28));
            textColourButton.setBorder(new EmptyBorder(9, 30, 9, 30));
            textColourButton.setBounds(285, 2, 40, 26);
            bubbleToolbarHolder.add(textColourButton);
            textColourButton.setLayout(new FlowLayout(
                    FlowLayout.CENTER, 5, 5));
            bubbleFillButton = new OMButton(IconMaker.getFillIcon(app, Color.BLUE, true));
            bubbleFillButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // The fill pop-up is loaded with all five fill properties of the selected
                    // bubble: both colours, the linear flag, the fill type and the image. On a
                    // non-null hide result all five are copied back together; a null result leaves
                    // the fill as it was.
                    ColourMenu cm = new ColourMenu(app, true, false, false, false);
                    cm.setLocation((int) e.getComponent().getLocationOnScreen().getX(),
                            (int) e.getComponent().getLocationOnScreen().getY() + 28);
                    cm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                    cm.setColour(app.manager.getSelectedBubble().fill.color1);
                    cm.selectedColor2 = app.manager.getSelectedBubble().fill.color2;
                    cm.linear = app.manager.getSelectedBubble().fill.linear;
                    cm.type = app.manager.getSelectedBubble().fill.type;
                    cm.image = app.manager.getSelectedBubble().fill.image;
                    cm.addComponentListener(new ComponentAdapter() {
                        @Override
                        public void componentHidden(ComponentEvent e) {
                            if (((ColourMenu) e.getComponent()).getColor() != null) {
                                if (app.manager.getSelectedBubble() != null) {
                                    Bubble b = app.manager.getSelectedBubble();
                                    b.fill.color1 = ((ColourMenu) e.getComponent()).getColor();
                                    b.fill.color2 = ((ColourMenu) e.getComponent()).selectedColor2;
                                    b.fill.linear = ((ColourMenu) e.getComponent()).linear;
                                    b.fill.type = ((ColourMenu) e.getComponent()).type;
                                    b.fill.image = ((ColourMenu) e.getComponent()).image;
                                    app.manager.deselect();
                                    app.manager.selectBubble(
                                            b, app.canvas.scrollX, app.canvas.scrollY, app.canvas.zoom);
                                }
                            }
                            ((ColourMenu) e.getComponent()).dispose();
                        }
                        
                        @Override
                        public void componentShown(ComponentEvent e) {
                        }
                    });
                    cm.setVisible(true);
                }
            });
            bubbleFillButton.backgroundFill = SystemColor.control;
            bubbleFillButton.setToolTipText("Bubble fill");
            bubbleFillButton.setSize(new Dimension(100, 28));
            bubbleFillButton.setMinimumSize(new Dimension(100, 28));
            bubbleFillButton.setBounds(new Rectangle(4, 1, 75, 28));
            bubbleFillButton.setBorder(new EmptyBorder(9, 30, 9, 30));
            bubbleFillButton.setBounds(378, 2, 40, 26);
            bubbleToolbarHolder.add(bubbleFillButton);
            bubbleFillButton.setLayout(new FlowLayout(
                    FlowLayout.CENTER, 5, 5));
            bubbleBorderButton = new OMButton(IconMaker.getBorderIcon(app, Color.CYAN, true));
            bubbleBorderButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Border style and width follow the line button's pattern and apply as soon as
                    // their controls change, but here they go to the selected bubble, which is
                    // reselected after each change. The border colour waits until the pop-up hides
                    // with a non-null colour.
                    ColourMenu cm = new ColourMenu(app, false, true, false, false);
                    cm.setLocation((int) e.getComponent().getLocationOnScreen().getX(),
                            (int) e.getComponent().getLocationOnScreen().getY() + 28);
                    cm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                    cm.setColour(app.manager.getSelectedBubble().border.color);
                    cm.borderStyle.setSelectedItem(app.manager.getSelectedBubble().border.style.toString());
                    cm.borderStyle.addItemListener(new ItemListener() {
                        @Override
                        public void itemStateChanged(ItemEvent e) {
                            Bubble b = app.manager.getSelectedBubble();
                            b.border.style = BubbleBorder.BorderStyle.getFromString((String) ((JComboBox) e.getSource()).getSelectedItem());
                            app.manager.deselect();
                            app.manager.selectBubble(b, app.canvas.scrollX, app.canvas.scrollY, app.canvas.zoom);
                        }
                    });
                    // Set before the change listener is added, so the initial value does not
                    // trigger a write and reselect.
                    cm.borderWidth.setValue(app.manager.getSelectedBubble().border.width);
                    cm.borderWidth.addChangeListener(new ChangeListener() {
                        @Override
                        public void stateChanged(ChangeEvent e) {
                            Bubble b = app.manager.getSelectedBubble();
                            b.border.width = ((JSlider) e.getSource()).getValue();
                            app.manager.deselect();
                            app.manager.selectBubble(b, app.canvas.scrollX, app.canvas.scrollY, app.canvas.zoom);
                        }
                    });
                    cm.addComponentListener(new ComponentAdapter() {
                        @Override
                        public void componentHidden(ComponentEvent e) {
                            if (((ColourMenu) e.getComponent()).getColor() != null) {
                                if (app.manager.getSelectedBubble() != null) {
                                    Bubble b = app.manager.getSelectedBubble();
                                    b.border.color = ((ColourMenu) e.getComponent()).getColor();
                                    app.manager.deselect();
                                    app.manager.selectBubble(
                                            b, app.canvas.scrollX, app.canvas.scrollY, app.canvas.zoom);
                                }
                            }
                            ((ColourMenu) e.getComponent()).dispose();
                        }

                        @Override
                        public void componentShown(ComponentEvent e) {
                        }
                    });
                    cm.setVisible(true);
                }
            });
            bubbleBorderButton.backgroundFill = SystemColor.control;
            bubbleBorderButton.setToolTipText("Bubble border");
            bubbleBorderButton.setSize(new Dimension(100, 28));
            bubbleBorderButton.setMinimumSize(new Dimension(100, 28));
            bubbleBorderButton.setBounds(new Rectangle(4, 1, 75, 28));
            bubbleBorderButton.setBorder(new EmptyBorder(9, 30, 9, 30));
            bubbleBorderButton.setBounds(422, 2, 40, 26);
            bubbleToolbarHolder.add(bubbleBorderButton);
            bubbleBorderButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
            //variables for use
            final Font font = new Font("Arial", Font.PLAIN, 12);
            // The template bubble uses 12-point plain Arial, and the first bubble placed on the
            // canvas is given this 14-point bold variant instead.
            final Font font2 = new Font("Arial", Font.BOLD, 14);
            // A solid fill whose first and second colours are the same blue, paired with a darker
            // blue solid border 4 wide.
            final BubbleFill fill = new BubbleFill(
                    BubbleFill.FillType.Solid, new Color(91, 159, 232),
                    new Color(91, 159, 232), true);
            final BubbleBorder border = new BubbleBorder(
                    new Color(0, 132, 219), 4, BubbleBorder.BorderStyle.Solid);
            //Create the default bubble and the document
            Bubble defaultBubble = new Bubble(0, new int[0], Shape.Rounded_Rectangle,
                    "New Bubble", Color.BLACK, font, fill, border);
            // Centres the template on the 784 by 466 canvas using integer division. A bubble of
            // 120 by 50 would land at x 392 - 60 = 332 and y 233 - 25 = 208.
            defaultBubble.location.x = canvas.getWidth() / 2 - defaultBubble.size.width / 2;
            defaultBubble.location.y = (canvas.getHeight() / 2) - defaultBubble.size.height / 2;
            document = new Document(Color.WHITE, Document.LineStyle.Straight,
                    Color.BLACK, 4, defaultBubble, this);
            // The first visible bubble is cloned from the template under the manager's next ID and
            // given the bold font. After it is added to the manager, it is re-centred from its own
            // size with the same arithmetic as the template.
            Bubble b = defaultBubble.clone(manager.getNextID(), app);
            b.textFont = font2;
            manager.add(b, true);
            b.location = new Point((canvas.getWidth() / 2 - b.size.width / 2),
                    (canvas.getHeight() / 2 - b.size.height / 2));
            // Called once the starting bubble has been added to the manager.
            manager.hideBubbleToolBar();
            //Spell checker
            spellChecker = new OMSpellChecker(this);
            //open file if on command line
            if (args.length>0) {
                // Only the first argument is used, and only when a file exists at that path;
                // otherwise startup continues with the starting document.
                File file = new File(args[0]);
                if (file.exists()) {
                    FileMenuListener.openFileRoutine(app,file);
                }
            }
            //Shortcut keys
            shortcutKeys = new ShortcutKeys(this);
            //Any last things only then
            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    // The layered pane has no layout manager, so children are resized here by
                    // hand. The canvas takes the full content area less the 14-pixel status bar,
                    // the status bar moves to the bottom 14 pixels, and both toolbars stretch to
                    // the new width. For a 900 by 600 content area the canvas becomes 900 by 586
                    // and the status bar sits at y 586; its width of 774 is then replaced by
                    // setSize.
                    canvas.setBounds(0, 0, getContentPane().getWidth(), getContentPane().getHeight() - statusBar.getHeight());
                    statusBar.setBounds(0, getContentPane().getHeight() - 14, 774, 14);
                    documentToolBar.setSize(getContentPane().getWidth(), 32);
                    bubbleToolBar.setSize(getContentPane().getWidth(), 32);
                    statusBar.setSize(getContentPane().getWidth(), 14);
                    //Update canvas background
                    canvas.repaint();
                }
            });
            updates = new Updates(app);
            updates.checkUpdates();
        } catch (Exception ex) {
            // Any exception during construction is reported here, and the frame still returns to
            // main, which shows it in whatever state construction reached.
            ErrorReporting.throwError(ex);
        }
    }
    
    /**
     * <b>createMenu</b><br />
     * public void createMenu()<br /><br />
     * Creates the menu for Open Mind
     */
    public void createMenu() {
        // Builds the whole menu bar in one pass. The Undo, Redo, Copy and Paste items are kept in
        // fields, while every other item lives only in a local.
        final Main app = this;
        JMenuBar menu = new JMenuBar();
        menu.setBackground(SystemColor.control);
        menu.setBorderPainted(false);
        JMenu file = new JMenu(" File ");
        JMenu edit = new JMenu(" Edit ");
        // Each time the Edit menu is pressed, before its items appear, Paste is enabled only when
        // the manager reports something to paste and Copy only when a bubble is selected.
        edit.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (app.manager.canPaste()) {
                    editPaste.setEnabled(true);
                } else {
                    editPaste.setEnabled(false);
                }
                if (manager.getSelectedBubble() != null) {
                    editCopy.setEnabled(true);
                } else {
                    editCopy.setEnabled(false);
                }
            }
        });
        JMenu view = new JMenu(" View ");
        JMenu tools = new JMenu(" Tools ");
        themes = new JMenu(" Themes ");
        JMenu help = new JMenu(" Help ");
        // Each icon is loaded by file name through ImageUtils.getIcon, with the frame passed in.
        JMenuItem fileNew = new JMenuItem("New", ImageUtils.getIcon("document-new-6.ico", this));
        fileNew.setAccelerator(ctrlN);
        fileNew.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                FileMenuListener.newDoc(app);
            }
        });
        JMenuItem fileOpen = new JMenuItem("Open", ImageUtils.getIcon("document-open-5.ico", this));
        fileOpen.setAccelerator(ctrlO);
        fileOpen.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                FileMenuListener.open(app);
            }
        });
        JMenuItem fileSave = new JMenuItem("Save", ImageUtils.getIcon("document-export.ico", this));
        fileSave.setAccelerator(ctrlS);
        // Save, Save as, Print and every export item check trial at click time and show the trial
        // warning instead of acting; New, Open and Import have no such check.
        fileSave.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!trial) {
                    FileMenuListener.save(app);
                } else {
                    Activation.warnTrial(app);
                }
            }
        });
        JMenuItem fileSaveAs = new JMenuItem("Save as");
        fileSaveAs.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!trial) {
                    FileMenuListener.saveAs(app);
                } else {
                    Activation.warnTrial(app);
                }
            }
        });
        JMenuItem fileImport = new JMenuItem("Import", ImageUtils.getIcon("document-import.ico", this));
        fileImport.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                FileMenuListener.importOPM(app);
            }
        });
        final JMenu fileExport = new JMenu("Export");
        fileExport.setIcon(ImageUtils.getIcon("document-export-4.ico", this));
        JMenuItem filePrint = new JMenuItem("Print", ImageUtils.getIcon("document-print-4.ico", this));
        filePrint.setAccelerator(ctrlP);
        filePrint.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!trial) {
                    FileMenuListener.print(app);
                } else {
                    Activation.warnTrial(app);
                }
            }
        });
        JMenuItem fileUpdates = new JMenuItem("Check for updates", ImageUtils.getIcon("update_drivers.ico", this));
        fileUpdates.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updates.checkUpdates(true);
            }
        });
        // Closing the window only disposes the frame after the listener's prompt, whereas Exit
        // ends the whole process with System.exit once confirmed and does not consult forceClose.
        JMenuItem fileExit = new JMenuItem("Exit", ImageUtils.getIcon("door-in.ico", this));
        fileExit.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                if (Alerts.ask("Are you sure you want to exit?", "Exit")) {
                    System.exit(0);
                }
            }
        });
        editUndo = new JMenuItem("Undo", ImageUtils.getIcon("edit-undo-5.ico", this));
        editUndo.setAccelerator(ctrlZ);
        // Undo and Redo both start disabled at launch.
        editUndo.setEnabled(false);
        editUndo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                EditMenuListener.undo(app);
            }
        });
        editRedo = new JMenuItem("Redo", ImageUtils.getIcon("edit-redo-5.ico", this));
        editRedo.setAccelerator(ctrlY);
        editRedo.setEnabled(false);
        editRedo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                EditMenuListener.redo(app);
            }
        });
        editCopy = new JMenuItem("Copy", ImageUtils.getIcon("edit-copy-7.ico", this));
        editCopy.setAccelerator(ctrlC);
        editCopy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                EditMenuListener.copy(app);
            }
        });
        editPaste = new JMenuItem("Paste", ImageUtils.getIcon("edit-paste-7.ico", this));
        editPaste.setAccelerator(ctrlV);
        editPaste.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                EditMenuListener.paste(app);
            }
        });
        JMenuItem editBackground = new JMenuItem("Canvas", ImageUtils.getIcon("draw-fill-22.ico", this));
        editBackground.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                EditMenuListener.changeBackground(app);
            }
        });
        JMenuItem editConnectingLines = new JMenuItem("Connecting lines", ImageUtils.getIcon("draw-line-3.ico", this));
        editConnectingLines.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                EditMenuListener.changeLines(app);
            }
        });
        JMenuItem viewZoomIn = new JMenuItem("Zoom in", ImageUtils.getIcon("zoom-in-32.ico", this));
        viewZoomIn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ViewMenuListener.zoomIn(app);
            }
        });
        JMenuItem viewZoomOut = new JMenuItem("Zoom out", ImageUtils.getIcon("zoom-out-32.ico", this));
        viewZoomOut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ViewMenuListener.zoomOut(app);
            }
        });
        JMenuItem viewEditMode = new JMenuItem("Edit mode", ImageUtils.getIcon("edit-select-small.ico", this));
        viewEditMode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ViewMenuListener.editMode(app);
            }
        });
        JMenuItem viewMoveMode = new JMenuItem("Move mode", ImageUtils.getIcon("transform-move-small.ico", this));
        viewMoveMode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ViewMenuListener.moveMode(app);
            }
        });
        JMenuItem toolsSpellingAndGrammar = new JMenuItem("Spelling & Grammar", ImageUtils.getIcon("tools-check-spelling-5.ico", this));
        toolsSpellingAndGrammar.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                ToolsMenuListener.spellingAndGrammar(app);
            }
        });
        JMenuItem toolsSearch = new JMenuItem("Search", ImageUtils.getIcon("edit-find-6.ico", this));
        toolsSearch.setAccelerator(ctrlF);
        toolsSearch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ToolsMenuListener.search(app);
            }
        });
        JMenuItem toolsInsertList = new JMenuItem("Insert list", ImageUtils.getIcon("insert-list-bullets.ico", this));
        toolsInsertList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ToolsMenuListener.listMaker(app);
            }
        });
        JMenuItem toolsInsertChart = new JMenuItem("Insert chart", ImageUtils.getIcon("insert-chart-pie-2.ico", this));
        toolsInsertChart.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ToolsMenuListener.chartMaker(app);
            }
        });
        // The Themes menu is created again here and filled by createThemesMenu before it is added
        // to the bar at the end of this method.
        themes = new JMenu(" Themes ");
        createThemesMenu();
        JMenuItem exportImage = new JMenuItem("Image", ImageUtils.getIcon("application-vnd.stardivision.draw.ico", this));
        exportImage.setAccelerator(ctrlE);
        exportImage.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!trial) {
                    FileMenuListener.exportImage(app);
                } else {
                    Activation.warnTrial(app);
                }
            }
        });
        JMenuItem exportPDF = new JMenuItem("PDF File", ImageUtils.getIcon("application-pdf.ico", this));
        exportPDF.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!trial) {
                    FileMenuListener.exportPDF(app);
                } else {
                    Activation.warnTrial(app);
                }
            }
        });
        JMenuItem exportWord = new JMenuItem("MS Word File", ImageUtils.getIcon("page-white_word.ico", this));
        exportWord.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!trial) {
                    FileMenuListener.exportWord(app);
                } else {
                    Activation.warnTrial(app);
                }
            }
        });
        JMenuItem exportPPT = new JMenuItem("Powerpoint", ImageUtils.getIcon("page-white_powerpoint.ico", this));
        exportPPT.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!trial) {
                    FileMenuListener.exportPPT(app);
                } else {
                    Activation.warnTrial(app);
                }
            }
        });
        JMenuItem exportAppendPPT = new JMenuItem("Append to Powerpoint");
        exportAppendPPT.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!trial) {
                    FileMenuListener.appendPPT(app);
                } else {
                    Activation.warnTrial(app);
                }
            }
        });
        // Exports are grouped in one submenu, with a separator placed before the two presentation
        // exports.
        fileExport.add(exportImage);
        fileExport.add(exportPDF);
        fileExport.add(exportWord);
        fileExport.addSeparator();
        fileExport.add(exportPPT);
        fileExport.add(exportAppendPPT);
        JMenuItem helpDocumentation = new JMenuItem("Documentation", ImageUtils.getIcon("help-contents-5.ico", this));
        helpDocumentation.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                HelpMenuListener.openHelpFile(app);
            }
        });
        JMenuItem helpWebsite = new JMenuItem("Visit website", ImageUtils.getIcon("world-link.ico", this));
        helpWebsite.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                HelpMenuListener.visitWebsite(app);
            }
        });
        // The order of these add calls sets the order in which items appear, and each addSeparator
        // draws a divider at its point in that order.
        file.add(fileNew);
        file.add(fileOpen);
        file.add(fileSave);
        file.add(fileSaveAs);
        file.addSeparator();
        file.add(fileImport);
        file.add(fileExport);
        file.addSeparator();
        file.add(filePrint);
        file.addSeparator();
        file.add(fileUpdates);
        file.add(fileExit);
        edit.add(editUndo);
        edit.add(editRedo);
        edit.add(editCopy);
        edit.add(editPaste);
        edit.addSeparator();
        edit.add(editBackground);
        edit.add(editConnectingLines);
        view.add(viewZoomIn);
        view.add(viewZoomOut);
        view.addSeparator();
        view.add(viewEditMode);
        view.add(viewMoveMode);
        tools.add(toolsSpellingAndGrammar);
        tools.add(toolsSearch);
        tools.addSeparator();
        tools.add(toolsInsertList);
        tools.add(toolsInsertChart);
        help.add(helpDocumentation);
        help.add(helpWebsite);
        menu.add(file);
        menu.add(edit);
        menu.add(view);
        menu.add(tools);
        menu.add(themes);
        menu.add(help);
        setJMenuBar(menu);
    }

    /**
     * <b>createThemesMenu</b><br />
     * public void createThemesMenu()<br /><br />
     * Creates the menu of all the themes
     */
    public void createThemesMenu() {
        // The menu is cleared first so that this method can run again, as the Delete item does,
        // without duplicating entries; the create item and a separator always come first.
        themes.removeAll();
        final Main app = this;
        JMenuItem themesCreate = new JMenuItem("Create a theme", ImageUtils.getIcon("color-swatch.ico", this));
        themesCreate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The create item opens an empty theme dialog; the Edit item in each theme's
                // submenu opens the same dialog with setTheme applied first.
                ThemeDialog d = new ThemeDialog(app);
                d.setVisible(true);
            }
        });
        themes.add(themesCreate);
        themes.addSeparator();
        // The theme manager is created only on the first call, so later rebuilds reuse its list,
        // which the delete handler refreshes with loadThemes before calling back here.
        if (themeManager == null) {
            themeManager = new ThemeManager(this);
        }
        if (themeManager.themes.size() > 0) {
            for (Theme theme : themeManager.themes) {
                // Each theme becomes a submenu showing the theme's name and icon. It holds Apply,
                // Edit and Delete items that carry the theme's hash, so the handler can find the
                // theme again through getTheme.
                JMenu themesTheme = new JMenu(theme.name);
                themesTheme.setIcon(theme.getIcon());
                themesTheme.setActionCommand(theme.getHash());
                themesTheme.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Theme theme = app.themeManager.getTheme(e.getActionCommand());
                        theme.applyTheme(app);
                    }
                });
                themesTheme.add(createMenu("Apply theme", "brick-add.ico", "APPLY", theme.getHash()));
                themesTheme.add(createMenu("Edit theme", "brick-edit.ico", "EDIT", theme.getHash()));
                themesTheme.add(createMenu("Delete theme", "brick-delete.ico", "DELETE", theme.getHash()));
                themes.add(themesTheme);
            }
        }
    }

    /**
     * <b>createMenu(String, String, String, String)</b> <br />
     * private JMenuItem createMenu(String name, String icon, String cmd, String themeHash)<br /><br />
     * Method to create a JMenuItem
     *
     * @param name The text of the menu item
     * @param icon The name of the icon image
     * @param cmd The action command
     * @param themeHash The hash of the theme
     * @return The created JMenuItem
     */
    private JMenuItem createMenu(String name, String icon, String cmd, String themeHash) {
        // Resolves the icon file name through ImageUtils.getIcon, then delegates to the overload
        // that takes an Icon.
        return createMenu(name, ImageUtils.getIcon(icon, this), cmd, themeHash);
    }              

    /**
     * <b>createMenu(String, Icon, String, String)</b> <br />
     * private JMenuItem createMenu(String name, Icon icon, String cmd, String themeHash)<br /><br />
     * Method to create a JMenuItem
     *
     * @param name The text of the menu item
     * @param icon The icon
     * @param cmd The action command
     * @param themeHash The hash of the theme
     * @return The created JMenuItem
     */
    private JMenuItem createMenu(String name, Icon icon, String cmd, String themeHash) {
        final Main app = this;
        JMenuItem i = new JMenuItem(name);
        i.setIcon(icon);
        // The component name holds the theme hash and the action command holds the verb, so the
        // listener can recover both from the event; the verb is matched ignoring case.
        i.setName(themeHash);
        i.setActionCommand(cmd);
        i.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Theme theme = app.themeManager.getTheme(((JMenuItem) e.getSource()).getName());
                if (e.getActionCommand().equalsIgnoreCase("APPLY")) {
                    theme.applyTheme(app);
                } else if (e.getActionCommand().equalsIgnoreCase("EDIT")) {
                    ThemeDialog d = new ThemeDialog(app);
                    d.setTheme(theme);
                    d.setVisible(true);
                } else if (e.getActionCommand().equalsIgnoreCase("DELETE")) {
                    // Delete removes the theme's file from the Themes folder of the settings
                    // directory, named with its hash and the .omtheme extension. It then reloads
                    // all themes from disk and rebuilds this menu; the reload and rebuild run even
                    // when delete returns false.
                    File f = new File(Settings.getSettingsDir()+"/Themes/"+theme.getHash()+".omtheme");
                    f.delete();
                    app.themeManager.loadThemes();
                    app.createThemesMenu();
                }
            }
        });
        return i;
    }

    /**
     * <b>setTrial</b><br />
     * public void setTrial(boolean value)<br /><br />
     * Sets if this is a trial or not
     *
     * @param value Of the trial
     */
    public void setTrial(boolean value) {
        // Every gated menu action reads trial when clicked, so a change here takes effect on the
        // next click without rebuilding any menu.
        this.trial = value;
    }
}
