/*
 * Static edit-menu actions on the shared Main: two open the background and line picker dialogs,
 * undo and redo pass the manager and canvas to the undo manager, paste goes through the manager,
 * and copy acts only when a bubble is selected.
 */
package mivaza.event;

import mivaza.Main;
import mivaza.dialogs.BackgroundPicker;
import mivaza.dialogs.LinePicker;

public class EditMenuListener
{
	public static void changeBackground(Main app)
	{
		BackgroundPicker p = new BackgroundPicker(app);
		p.setVisible(true);
	}
	
	public static void changeLines(Main app)
	{
		LinePicker p = new LinePicker(app);
		p.setVisible(true);
	}
	
	public static void undo(Main app)
	{
		app.undoManager.undo(app.manager, app.canvas);
	}
	public static void redo(Main app)
	{
		app.undoManager.redo(app.manager, app.canvas);
	}
	
	public static void paste(Main app)
	{
		app.manager.paste();
	}
	
	public static void copy(Main app)
	{
		if(app.manager.getSelectedBubble() != null)
		{
			app.manager.getSelectedBubble().copyToClipboard();
		}
	}
}
