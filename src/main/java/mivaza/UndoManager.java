package mivaza;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Map;

import mivaza.api.Bubble;
import mivaza.api.Size;

/**
 * Records adds, moves and resizes of bubbles so they can be undone and redone, and keeps the Undo
 * and Redo menu items enabled exactly while there is something to undo or redo.
 */
public class UndoManager {

	private final Main app;
	private final LinkedList<Action> undoList = new LinkedList<Action>();
	private final LinkedList<Action> redoList = new LinkedList<Action>();
	/**
	 * The state of every bubble at the last mouse press on the canvas. A move or resize is
	 * recorded when it ends, and the state it started from is the one taken at its press.
	 */
	private final Map<Bubble, State> pressed = new IdentityHashMap<Bubble, State>();

	public UndoManager(final Main app) {
		this.app = app;
		// Toolkit listeners hear the press before the canvas's own listener acts on it.
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			@Override
			public void eventDispatched(AWTEvent event) {
				if (event.getID() == MouseEvent.MOUSE_PRESSED && event.getSource() == app.canvas) {
					pressed.clear();
					for (Bubble b : app.manager.bubbles) {
						pressed.put(b, new State(b));
					}
				}
			}
		}, AWTEvent.MOUSE_EVENT_MASK);
	}

	/**
	 * Records the bubble's state after it was added, moved or resized. A bubble that was on the
	 * canvas at the last press was moved or resized; any other was added.
	 */
	public void addAction(Bubble b) {
		undoList.push(new Action(b, pressed.get(b), new State(b)));
		redoList.clear();
		updateMenu();
	}

	public void undo(BubbleManager manager, Canvas canvas) {
		if (undoList.isEmpty()) {
			return;
		}
		Action action = undoList.pop();
		if (action.before == null) {
			manager.bubbles.remove(action.bubble);
		} else {
			action.before.applyTo(action.bubble);
		}
		redoList.push(action);
		manager.deselect();
		canvas.repaint();
		updateMenu();
	}

	public void redo(BubbleManager manager, Canvas canvas) {
		if (redoList.isEmpty()) {
			return;
		}
		Action action = redoList.pop();
		if (action.before == null) {
			manager.bubbles.add(action.bubble);
		} else {
			action.after.applyTo(action.bubble);
		}
		undoList.push(action);
		manager.deselect();
		canvas.repaint();
		updateMenu();
	}

	private void updateMenu() {
		app.editUndo.setEnabled(!undoList.isEmpty());
		app.editRedo.setEnabled(!redoList.isEmpty());
	}

	/**
	 * One recorded action: before is null for an add.
	 */
	private static class Action {
		final Bubble bubble;
		final State before;
		final State after;

		Action(Bubble bubble, State before, State after) {
			this.bubble = bubble;
			this.before = before;
			this.after = after;
		}
	}

	/**
	 * The location and size of a bubble at one moment.
	 */
	private static class State {
		final Point location;
		final Size size;

		State(Bubble b) {
			location = new Point(b.location);
			size = new Size(b.size.width, b.size.height);
		}

		void applyTo(Bubble b) {
			b.location = new Point(location);
			b.size = new Size(size.width, size.height);
		}
	}
}
