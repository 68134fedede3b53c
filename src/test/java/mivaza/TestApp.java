package mivaza;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileFilter;

import mivaza.activation.Activation;
import mivaza.settings.Settings;

/**
 * Drives the program as a user would, under a display: the settings directory lives in a
 * temporary home folder, windows are found on screen and their buttons clicked.
 */
public final class TestApp {

    public static final File HOME;

    static {
        try {
            HOME = Files.createTempDirectory("openmind-home").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("user.home", HOME.getAbsolutePath());
    }

    private TestApp() {
    }

    public static File settingsDir() {
        return new File(Settings.getSettingsDir());
    }

    /**
     * Starts the program through Main.main, behind the activation gate: a trial is started first,
     * as the activation dialog's Start trial does, and the trial notice is answered.
     */
    public static Main start(String... args) throws Exception {
        Activation.startTrial();
        List<Frame> before = Arrays.asList(Frame.getFrames());
        Main.main(args);
        answer("Information", "OK");
        return waitForMain(before);
    }

    public static Main waitForMain(List<Frame> before) {
        AtomicReference<Main> found = new AtomicReference<>();
        waitUntil("the main window", () -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof Main && !before.contains(f) && f.isShowing()) {
                    found.set((Main) f);
                }
            }
            return found.get() != null;
        });
        idle();
        return found.get();
    }

    /**
     * Closes every window, so the next test starts with none.
     */
    public static void closeAll() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; showing: " + showing());
            }
            sleep(50);
        }
    }

    private static List<String> showing() {
        List<String> titles = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                titles.add(w.getClass().getSimpleName() + ":" + title(w));
            }
        }
        return titles;
    }

    private static String title(Window w) {
        return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs on the event dispatch thread and waits for the result. Only for work that opens no
     * modal dialog; use later() for that.
     */
    public static <T> T onEdt(Callable<T> work) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    public static void run(Runnable work) throws Exception {
        onEdt(() -> {
            work.run();
            return null;
        });
    }

    /**
     * Queues work that may open a modal dialog, which the test then answers.
     */
    public static void later(Runnable work) {
        EventQueue.invokeLater(work);
    }

    /**
     * Waits until the events queued so far have been handled.
     */
    public static void idle() {
        try {
            EventQueue.invokeAndWait(() -> { });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The showing window whose title is the given one.
     */
    public static Window window(String title) {
        AtomicReference<Window> found = new AtomicReference<>();
        waitUntil("a window titled " + title, () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && title.equals(title(w))) {
                    found.set(w);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    public static <T extends Window> T window(Class<T> type) {
        AtomicReference<T> found = new AtomicReference<>();
        waitUntil("a " + type.getSimpleName(), () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && type.isInstance(w)) {
                    found.set(type.cast(w));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    public static boolean isShowing(String title) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && title.equals(title(w))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits for the window with this title and clicks its button; returns the window's text.
     */
    public static String answer(String title, String button) {
        Window w = window(title);
        String text = text(w);
        click(w, button);
        waitUntil(title + " to close", () -> !w.isShowing());
        idle();
        return text;
    }

    /**
     * All the text of labels and text components in a container, joined.
     */
    public static String text(Container c) {
        StringBuilder out = new StringBuilder();
        for (Component child : all(c, Component.class)) {
            if (child instanceof javax.swing.JLabel) {
                out.append(((javax.swing.JLabel) child).getText()).append('\n');
            } else if (child instanceof javax.swing.text.JTextComponent) {
                out.append(((javax.swing.text.JTextComponent) child).getText()).append('\n');
            } else if (child instanceof javax.swing.JOptionPane) {
                out.append(((javax.swing.JOptionPane) child).getMessage()).append('\n');
            }
        }
        return out.toString();
    }

    public static void click(Container c, String buttonText) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (buttonText.equals(b.getText())) {
                later(b::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + buttonText + " in " + text(c));
    }

    public static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    public static <T> T first(Container c, Class<T> type) {
        List<T> found = all(c, type);
        if (found.isEmpty()) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found.get(0);
    }

    /**
     * Picks a file in the file chooser that the action opened, and approves it.
     */
    public static void choose(File file) throws Exception {
        AtomicReference<JFileChooser> chooser = new AtomicReference<>();
        waitUntil("a file chooser", () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Dialog && !all(w, JFileChooser.class).isEmpty()) {
                    chooser.set(all(w, JFileChooser.class).get(0));
                }
            }
            return chooser.get() != null;
        });
        later(() -> {
            chooser.get().setSelectedFile(file);
            chooser.get().approveSelection();
        });
        idle();
    }

    /**
     * Picks the file chooser's filter with this description, then a file, and approves it.
     */
    public static void choose(File file, String filter) throws Exception {
        waitUntil("a file chooser with the filter " + filter, () -> {
            for (Window w : Window.getWindows()) {
                for (JFileChooser c : w.isShowing() && w instanceof Dialog ? all(w, JFileChooser.class)
                        : new ArrayList<JFileChooser>()) {
                    for (FileFilter f : c.getChoosableFileFilters()) {
                        if (filter.equals(f.getDescription())) {
                            later(() -> c.setFileFilter(f));
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        idle();
        choose(file);
    }

    /**
     * Clicks a menu item of the menu bar, as its action listeners see it.
     */
    public static void menu(Main app, String menu, String item) {
        for (int i = 0; i < app.getJMenuBar().getMenuCount(); i++) {
            JMenu m = app.getJMenuBar().getMenu(i);
            if (m.getText().trim().equals(menu)) {
                for (Component c : m.getMenuComponents()) {
                    if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) {
                        later(((JMenuItem) c)::doClick);
                        return;
                    }
                    if (c instanceof JMenu) {
                        for (Component sub : ((JMenu) c).getMenuComponents()) {
                            if (sub instanceof JMenuItem && item.equals(((JMenuItem) sub).getText())) {
                                later(((JMenuItem) sub)::doClick);
                                return;
                            }
                        }
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + menu + " > " + item);
    }

    /**
     * Sends a mouse event to a component, as the toolkit would.
     */
    public static void mouse(Component c, int id, int x, int y, int modifiers, int button) throws Exception {
        run(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y,
                id == MouseEvent.MOUSE_CLICKED ? 1 : 0, button == MouseEvent.BUTTON3, button)));
    }

    public static void press(Component c, int x, int y, int modifiers) throws Exception {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, modifiers | InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    }

    public static void drag(Component c, int x, int y, int modifiers) throws Exception {
        mouse(c, MouseEvent.MOUSE_DRAGGED, x, y, modifiers | InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    }

    public static void release(Component c, int x, int y, int modifiers) throws Exception {
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, modifiers, MouseEvent.BUTTON1);
    }

    /**
     * A left click: press, release and click.
     */
    public static void clickAt(Component c, int x, int y, int modifiers) throws Exception {
        press(c, x, y, modifiers);
        release(c, x, y, modifiers);
        mouse(c, MouseEvent.MOUSE_CLICKED, x, y, modifiers, MouseEvent.BUTTON1);
    }

    /**
     * A real right click through the display, which opens a popup menu.
     */
    public static void rightClick(Component c, int x, int y) throws Exception {
        realClick(c, x, y, InputEvent.BUTTON3_DOWN_MASK);
    }

    /**
     * Moves the real pointer to (x, y) on the component, and presses and releases the buttons
     * there, so the toolkit makes the press, release and click a mouse makes.
     */
    public static void realClick(Component c, int x, int y, int buttons) throws Exception {
        Robot robot = new Robot();
        Point screen = onEdt(c::getLocationOnScreen);
        robot.mouseMove(screen.x + x, screen.y + y);
        robot.mousePress(buttons);
        robot.mouseRelease(buttons);
        robot.waitForIdle();
        idle();
    }

    /**
     * Clicks an item of the popup menu that is showing, with the real pointer.
     */
    public static void popup(String item) throws Exception {
        AtomicReference<JMenuItem> found = new AtomicReference<>();
        waitUntil("a popup item " + item, () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    for (JMenuItem i : all(w, JMenuItem.class)) {
                        if (item.equals(i.getText()) && i.isShowing()) {
                            found.set(i);
                        }
                    }
                }
            }
            return found.get() != null;
        });
        JMenuItem i = found.get();
        realClick(i, i.getWidth() / 2, i.getHeight() / 2, InputEvent.BUTTON1_DOWN_MASK);
    }
}
