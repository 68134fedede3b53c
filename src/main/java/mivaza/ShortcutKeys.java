package mivaza;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;

/**
 * Tells whether Ctrl, Alt or Shift is held down now. Every key and mouse event carries the state
 * of the modifier keys, and a toolkit listener reads it before the component the event is for, so
 * the canvas sees the state of the event it is handling wherever focus is.
 */
public class ShortcutKeys {

	private boolean ctrl = false;
	private boolean alt = false;
	private boolean shift = false;

	public ShortcutKeys(Main app) {
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			@Override
			public void eventDispatched(AWTEvent event) {
				int modifiers = ((InputEvent) event).getModifiersEx();
				ctrl = (modifiers & InputEvent.CTRL_DOWN_MASK) != 0;
				alt = (modifiers & InputEvent.ALT_DOWN_MASK) != 0;
				shift = (modifiers & InputEvent.SHIFT_DOWN_MASK) != 0;
			}
		}, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public boolean isCtrlPressed() {
		return ctrl;
	}

	public boolean isAltPressed() {
		return alt;
	}

	public boolean isShiftPressed() {
		return shift;
	}
}
