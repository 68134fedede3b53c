/*
 * Builds a right-click menu for empty canvas space in which each item carries a short command
 * string and reports back to this menu's own actionPerformed. That method matches the string
 * without regard to case and passes the work to the document manager or to the edit and view menu
 * listeners.
 */
package mivaza.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import mivaza.Main;
import mivaza.api.Bubble;
import mivaza.event.EditMenuListener;
import mivaza.event.ViewMenuListener;
import mivaza.utils.ImageUtils;

/**
 * A popup menu displayed when you click on empty canvas space.
 * 
 */
public class CanvasPopupMenu extends JPopupMenu implements ActionListener {

    private static final long serialVersionUID = 1L;

    private final Main app;

    public CanvasPopupMenu(Main app) {

        this.app = app;

        // insert
        add(createMenu("New Bubble", "comment-add.ico", "NEW"));
        JMenuItem i = createMenu("Paste", "edit-paste-7.ico", "PASTE");
        // Paste is enabled or disabled once, when the menu is built, so a new menu must be created
        // to reflect a later change in what can be pasted.
        if (!app.manager.canPaste()) {
            i.setEnabled(false);
        }
        add(i);

        addSeparator();

        // undo / redo
        add(createMenu("Undo", "edit-undo-5.ico", "UNDO"));
        add(createMenu("Redo", "edit-redo-5.ico", "REDO"));

        // zoom
        add(createMenu("Zoom In", "zoom-in-32.ico", "ZOOMIN"));
        add(createMenu("Zoom Out", "zoom-out-32.ico", "ZOOMOUT"));

    }

    /**
     * Each item gets an icon looked up through the app, the given command string, and this menu as
     * its listener. The command must match one of the strings tested in actionPerformed, or
     * clicking the item does nothing.
     */
    private JMenuItem createMenu(String name, String icon, String cmd) {
        JMenuItem i = new JMenuItem(name);
        i.setIcon(ImageUtils.getIcon(icon, app));

        i.setActionCommand(cmd);
        i.addActionListener(this);
        return i;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equalsIgnoreCase("NEW")) {
            // A new bubble is a copy of the document's default bubble, given the manager's next
            // ID.
            Bubble b = app.document.defaultBubble.clone(app.manager.getNextID(), app);
            app.manager.add(b);
        } else if (e.getActionCommand().equalsIgnoreCase("PASTE")) {
            app.manager.paste();
        } else if (e.getActionCommand().equalsIgnoreCase("UNDO")) {
            EditMenuListener.undo(app);
        } else if (e.getActionCommand().equalsIgnoreCase("REDO")) {
            EditMenuListener.redo(app);
        } else if (e.getActionCommand().equalsIgnoreCase("ZOOMIN")) {
            ViewMenuListener.zoomIn(app);
        } else if (e.getActionCommand().equalsIgnoreCase("ZOOMOUT")) {
            ViewMenuListener.zoomOut(app);
        }
    }

}
