/*
 * The zoom actions pass (0, 0) to the canvas zoom methods, and the mode actions turn canvas drag
 * mode on for move and off for edit.
 */
package mivaza.event;

import mivaza.Main;

public class ViewMenuListener
{
	public static void zoomIn(Main app)
	{
		app.canvas.zoom(0, 0);
	}

	public static void zoomOut(Main app)
	{
		app.canvas.zoomout(0, 0);
	}

	public static void editMode(Main app)
	{
		app.canvas.setDragMode(false);
	}

	public static void moveMode(Main app)
	{
		app.canvas.setDragMode(true);
	}
}
