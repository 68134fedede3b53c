/*
 * Keeps the canvas's bubbles in a list and tracks one selected bubble by id, with 0 meaning none.
 * Selecting a bubble swaps in a new text editor sized and placed over it for the current zoom and
 * scroll, and replaces the document toolbar with a bubble toolbar filled from that bubble's font,
 * shape, fill and border. Bubbles enter through add, which records an undo action unless silent,
 * then repaints.
 */
package mivaza;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mivaza.api.Bubble;
import mivaza.api.IconMaker;
import mivaza.editor.BubbleTextBox;
import mivaza.utils.Utils;

public class BubbleManager {

	public List<Bubble> bubbles;
	private final Main app;

	public int currentID;

	private int selectedID = 0;

	public BubbleTextBox bubbleTextBox;

	public BubbleManager(Main app){

		resetID();

		bubbleTextBox = new BubbleTextBox(app);

		bubbleTextBox.setVisible(false);
		app.add(bubbleTextBox, 5, 0);
		app.revalidate();


		bubbles = new ArrayList<Bubble>();

		// The field is assigned last, so the constructor body above works only through the
		// parameter.
		this.app = app;
	}

	public void add(Bubble b){
		add(b, false);
	}

	public void add(Bubble b, boolean silent){
		bubbles.add(b);

		if(!silent){
			app.undoManager.addAction(b);
		}

		app.canvas.repaint();

	}

	public void resetID(){
		currentID = 0;
	}

	/**
	 * Counting starts at 1 after resetID (first call returns 1, then 2), so 0 never names a
	 * bubble, which lets selectedID 0 mean no selection.
	 */
	public int getNextID(){
		currentID++;
		return currentID;
	}

	/**
	 * Linear scan; the earliest-added bubble with a matching id wins, and null comes back when
	 * none matches.
	 */
	public Bubble getFromID(int id){

		if(bubbles.size() > 0){

			for(Bubble b : bubbles){

				if(b.id == id){
					return b;
				}

			}
		}

		return null;
	}

	public Bubble getSelectedBubble(){
		if(selectedID != 0){
			return getFromID(selectedID);
		}
		return null;
	}

	public boolean isSelected(Bubble bubble){
		if(bubble.id == selectedID){
			return true;
		}else{
			return false;
		}
	}

	public void selectBubble(Bubble bubble, int scrollX, int scrollY, double zoom){
		selectedID = bubble.id;

		// The previous editor is removed and a fresh one added at the same position before it is
		// sized, so each selection starts with its own box.
		app.remove(bubbleTextBox);
		bubbleTextBox = new BubbleTextBox(app);
		app.add(bubbleTextBox, 5, 0);
		updateTextBox(bubble, scrollX, scrollY, zoom);
		bubbleTextBox.showEditor();

		app.validate();
		app.canvas.repaint();

		showBubbleToolBar();
	}

	public void deselect(){

		bubbleTextBox.setVisible(false);
		selectedID = 0;
		app.canvas.repaint();

		hideBubbleToolBar();
	}

	public void reset(){
		bubbleTextBox.setVisible(false);
		selectedID = 0;
		// Only the list and selection are cleared; currentID keeps counting.
		bubbles.clear();

		app.bubbleToolBar.setVisible(false);
		app.documentToolBar.setVisible(true);
	}

	public void repaintCanvas(){
		app.canvas.repaint();
	}

	public void updateTextBox(Bubble b, int scrollX, int scrollY, double zoom){

		bubbleTextBox.setVisible(true);

		// Only the bubble size scales with zoom, not the border: width 100, zoom 2 and border 4
		// give a 196-pixel box, set 2 pixels in from the drawn corner.
		bubbleTextBox.setSize((int)(b.size.width * zoom) - b.border.width, (int)(b.size.height * zoom) - b.border.width);

		int x2 = (b.getDrawnX(zoom, scrollX) + b.border.width / 2);
		int y2 = (b.getDrawnY(zoom, scrollY) + b.border.width / 2);

		bubbleTextBox.setLocation(x2, y2);

	}

	public void updateEditor(){


		Bubble b = getSelectedBubble();
		if(b != null){
			bubbleTextBox.setVisible(false);
		}else{
			bubbleTextBox.setVisible(false);
		}
	}

	public boolean canPaste(){
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		if (clipboard.isDataFlavorAvailable(new DataFlavor(Bubble.class,"Open Mind Bubble"))) {
			return true;
		}else{
			return false;
		}
	}

	public void paste() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

		if(canPaste()){

			try {
				Bubble t = (Bubble) clipboard.getData(new DataFlavor(Bubble.class,"Open Mind Bubble"));
				// The pasted copy gets a fresh id and goes through the non-silent add, so pasting
				// can be undone; on a read failure the trace is printed and nothing is added.
				Bubble b = t.clone(getNextID(), app);
				add(b);

			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	public void showBubbleToolBar(){
		app.bubbleToolBar.setVisible(true);
		app.bubbleToolBar.setLocation(0,0);

		app.documentToolBar.setVisible(false);

		// Dereferenced without a null check, so call this only after selectedID names an
		// existing bubble.
		Bubble selected = getSelectedBubble();

		app.bubbleOptionStyle.setSelectedItem(Utils.getFontStyleString(selected.textFont));
		app.bubbleOptionFont.setSelectedItem(selected.textFont.getFamily());
		app.bubbleOptionTextSize.setSelectedItem(selected.textFont.getSize());

		app.bubbleShapeButton.setImage(IconMaker.getShapeIcon(app, selected.shape));
		app.textColourButton.setImage(IconMaker.getFontColourIcon(app, selected.textColor));

		app.bubbleFillButton.setImage(IconMaker.getFillIcon(app, selected.fill.color1, true));

		app.bubbleBorderButton.setImage(IconMaker.getBorderIcon(app, selected.border.color, true));

	}

	public void hideBubbleToolBar(){
		app.bubbleToolBar.setVisible(false);
		app.documentToolBar.setVisible(true);
	}

}
