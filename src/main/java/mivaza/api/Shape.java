/*
 * Lists the shapes a bubble can take and converts between each shape and the integer code Saver
 * writes into every bubble record, and from a display name to a shape. getID and getFromID are two
 * hand-written chains that must stay exact inverses: a shape saved as 28 has to load as
 * Five_Point_Star again, or saved bubbles change shape on reload. getFromName accepts a constant's
 * words separated by spaces, ignoring case. All three methods fall back to Rectangle, or its code
 * 0, when nothing matches.
 */
package mivaza.api;

/**
 * The 52 constants run from Rectangle to Flowchart_Display, and each one's code in getID equals
 * its position in this list, counting from 0. The codes are spelled out rather than taken from
 * ordinal(), so moving a constant here does not alter what is saved. A new constant needs a line
 * in getID, getFromID and getFromName; otherwise it saves as 0, loads as Rectangle and cannot be
 * found by name.
 */
public enum Shape {
	
	/**
	 * Code 0 doubles as the fallback in all three methods, so an unknown id, a null shape or an
	 * unmatched name all end up here.
	 */
	Rectangle,
	Circle,
	Triangle,
	Rounded_Rectangle,
	Right_Angled_Triangle,
	Parallelogram,
	Diamond,
	Pentagon,
	Hexagon,
	Pie,
	Cross,
	L_Shape,
	Trapezoid,
	Right_Arrow,
	Left_Arrow,
	Up_Arrow,
	Down_Arrow,
	Right_Arrow_Callout,
	Left_Arrow_Callout,
	Up_Arrow_Callout,
	Down_Arrow_Callout,
	Oval_Callout,
	Rounded_Rectangle_Callout,
	Rectangle_Callout,
	Explosion_1,
	Explosion_2,
	Explosion_3,
	Four_Point_Star,
	Five_Point_Star,
	Six_Point_Star,
	Eight_Point_Star,
	Ten_Point_Star,
	Twelve_Point_Star,
	Sixteen_Point_Star,
	Twenty_Four_Point_Star,
	Thirty_Two_Point_Star,
	/**
	 * From here the codes continue from 36 up to 51, with Flowchart_Display at 51, the highest
	 * code getFromID maps.
	 */
	Moon,
	Heart,
	Lightning,
	X_Cross,
	Tick,
	Flowchart_Document,
	Flowchart_Terminator,
	Flowchart_Preperation,
	Flowchart_Manual_Input,
	Flowchart_Manual_Operation,
	Flowchart_Off_Page_Connector,
	Flowchart_Card,
	Flowchart_Merge,
	Flowchart_Stored_Data,
	Flowchart_Delay,
	Flowchart_Display;
	
	/**
	 * Compares shape by identity against each constant in declaration order and returns the first
	 * match's code, taking up to 52 comparisons. A null shape matches nothing and gets 0, the same
	 * code as Rectangle, so saveBubble writes a bubble with no shape as a Rectangle.
	 */
	public static int getID(Shape shape) {
		if (shape == Rectangle) { return 0; }
		if (shape == Circle) { return 1; }
		if (shape == Triangle) { return 2; }
		if (shape == Rounded_Rectangle) { return 3; }
		if (shape == Right_Angled_Triangle) { return 4; }
		if (shape == Parallelogram) { return 5; }
		if (shape == Diamond) { return 6; }
		if (shape == Pentagon) { return 7; }
		if (shape == Hexagon) { return 8; }
		if (shape == Pie) { return 9; }
		if (shape == Cross) { return 10; }
		if (shape == L_Shape) { return 11; }
		if (shape == Trapezoid) { return 12; }
		if (shape == Right_Arrow) { return 13; }
		if (shape == Left_Arrow) { return 14; }
		if (shape == Up_Arrow) { return 15; }
		if (shape == Down_Arrow) { return 16; }
		if (shape == Right_Arrow_Callout) { return 17; }
		if (shape == Left_Arrow_Callout) { return 18; }
		if (shape == Up_Arrow_Callout) { return 19; }
		if (shape == Down_Arrow_Callout) { return 20; }
		if (shape == Oval_Callout) { return 21; }
		if (shape == Rounded_Rectangle_Callout) { return 22; }
		if (shape == Rectangle_Callout) { return 23; }
		if (shape == Explosion_1) { return 24; }
		if (shape == Explosion_2) { return 25; }
		if (shape == Explosion_3) { return 26; }
		if (shape == Four_Point_Star) { return 27; }
		if (shape == Five_Point_Star) { return 28; }
		if (shape == Six_Point_Star) { return 29; }
		if (shape == Eight_Point_Star) { return 30; }
		if (shape == Ten_Point_Star) { return 31; }
		if (shape == Twelve_Point_Star) { return 32; }
		if (shape == Sixteen_Point_Star) { return 33; }
		if (shape == Twenty_Four_Point_Star) { return 34; }
		if (shape == Thirty_Two_Point_Star) { return 35; }
		if (shape == Moon) { return 36; }
		if (shape == Heart) { return 37; }
		if (shape == Lightning) { return 38; }
		if (shape == X_Cross) { return 39; }
		if (shape == Tick) { return 40; }
		if (shape == Flowchart_Document) { return 41; }
		if (shape == Flowchart_Terminator) { return 42; }
		if (shape == Flowchart_Preperation) { return 43; }
		if (shape == Flowchart_Manual_Input) { return 44; }
		if (shape == Flowchart_Manual_Operation) { return 45; }
		if (shape == Flowchart_Off_Page_Connector) { return 46; }
		if (shape == Flowchart_Card) { return 47; }
		if (shape == Flowchart_Merge) { return 48; }
		if (shape == Flowchart_Stored_Data) { return 49; }
		if (shape == Flowchart_Delay) { return 50; }
		if (shape == Flowchart_Display) { return 51; }
		// Reached only when shape is null, since every constant has a line above.
		return 0;
	}
	
	/**
	 * Inverse of getID: each code from 0 to 51 returns the constant that getID maps to it, checked
	 * one by one in the same order. getBubble relies on this, so every value here must agree with
	 * getID, or a bubble saved as one shape reloads as another.
	 */
	public static Shape getFromID(int id) {
		if (id == 0) { return Rectangle; }
		if (id == 1) { return Circle; }
		if (id == 2) { return Triangle; }
		if (id == 3) { return Rounded_Rectangle; }
		if (id == 4) { return Right_Angled_Triangle; }
		if (id == 5) { return Parallelogram; }
		if (id == 6) { return Diamond; }
		if (id == 7) { return Pentagon; }
		if (id == 8) { return Hexagon; }
		if (id == 9) { return Pie; }
		if (id == 10) { return Cross; }
		if (id == 11) { return L_Shape; }
		if (id == 12) { return Trapezoid; }
		if (id == 13) { return Right_Arrow; }
		if (id == 14) { return Left_Arrow; }
		if (id == 15) { return Up_Arrow; }
		if (id == 16) { return Down_Arrow; }
		if (id == 17) { return Right_Arrow_Callout; }
		if (id == 18) { return Left_Arrow_Callout; }
		if (id == 19) { return Up_Arrow_Callout; }
		if (id == 20) { return Down_Arrow_Callout; }
		if (id == 21) { return Oval_Callout; }
		if (id == 22) { return Rounded_Rectangle_Callout; }
		if (id == 23) { return Rectangle_Callout; }
		if (id == 24) { return Explosion_1; }
		if (id == 25) { return Explosion_2; }
		if (id == 26) { return Explosion_3; }
		if (id == 27) { return Four_Point_Star; }
		if (id == 28) { return Five_Point_Star; }
		if (id == 29) { return Six_Point_Star; }
		if (id == 30) { return Eight_Point_Star; }
		if (id == 31) { return Ten_Point_Star; }
		if (id == 32) { return Twelve_Point_Star; }
		if (id == 33) { return Sixteen_Point_Star; }
		if (id == 34) { return Twenty_Four_Point_Star; }
		if (id == 35) { return Thirty_Two_Point_Star; }
		if (id == 36) { return Moon; }
		if (id == 37) { return Heart; }
		if (id == 38) { return Lightning; }
		if (id == 39) { return X_Cross; }
		if (id == 40) { return Tick; }
		if (id == 41) { return Flowchart_Document; }
		if (id == 42) { return Flowchart_Terminator; }
		if (id == 43) { return Flowchart_Preperation; }
		if (id == 44) { return Flowchart_Manual_Input; }
		if (id == 45) { return Flowchart_Manual_Operation; }
		if (id == 46) { return Flowchart_Off_Page_Connector; }
		if (id == 47) { return Flowchart_Card; }
		if (id == 48) { return Flowchart_Merge; }
		if (id == 49) { return Flowchart_Stored_Data; }
		if (id == 50) { return Flowchart_Delay; }
		if (id == 51) { return Flowchart_Display; }
		// Any code outside 0 to 51, such as 52 or -1, becomes Rectangle instead of failing, so
		// loading goes on with a different shape rather than an error.
		return Rectangle;
	}
	
	/**
	 * Compares name with equalsIgnoreCase against each constant's words joined by single spaces.
	 * "five point star" and "FIVE POINT STAR" both give Five_Point_Star, while the underscore form
	 * "Five_Point_Star" matches nothing. A null name throws NullPointerException at the first
	 * comparison.
	 */
	public static Shape getFromName(String name) {
		if (name.equalsIgnoreCase("Rectangle")) { return Rectangle; }
		if (name.equalsIgnoreCase("Circle")) { return Circle; }
		if (name.equalsIgnoreCase("Triangle")) { return Triangle; }
		// Comparisons are whole-string, so "Rounded Rectangle" matches only this line and not the
		// plain Rectangle line above. The order of these lines does not affect which constant is
		// returned.
		if (name.equalsIgnoreCase("Rounded Rectangle")) { return Rounded_Rectangle; }
		if (name.equalsIgnoreCase("Right Angled Triangle")) { return Right_Angled_Triangle; }
		if (name.equalsIgnoreCase("Parallelogram")) { return Parallelogram; }
		if (name.equalsIgnoreCase("Diamond")) { return Diamond; }
		if (name.equalsIgnoreCase("Pentagon")) { return Pentagon; }
		if (name.equalsIgnoreCase("Hexagon")) { return Hexagon; }
		if (name.equalsIgnoreCase("Pie")) { return Pie; }
		if (name.equalsIgnoreCase("Cross")) { return Cross; }
		if (name.equalsIgnoreCase("L Shape")) { return L_Shape; }
		if (name.equalsIgnoreCase("Trapezoid")) { return Trapezoid; }
		if (name.equalsIgnoreCase("Right Arrow")) { return Right_Arrow; }
		if (name.equalsIgnoreCase("Left Arrow")) { return Left_Arrow; }
		if (name.equalsIgnoreCase("Up Arrow")) { return Up_Arrow; }
		if (name.equalsIgnoreCase("Down Arrow")) { return Down_Arrow; }
		if (name.equalsIgnoreCase("Right Arrow Callout")) { return Right_Arrow_Callout; }
		if (name.equalsIgnoreCase("Left Arrow Callout")) { return Left_Arrow_Callout; }
		if (name.equalsIgnoreCase("Up Arrow Callout")) { return Up_Arrow_Callout; }
		if (name.equalsIgnoreCase("Down Arrow Callout")) { return Down_Arrow_Callout; }
		if (name.equalsIgnoreCase("Oval Callout")) { return Oval_Callout; }
		if (name.equalsIgnoreCase("Rounded Rectangle Callout")) { return Rounded_Rectangle_Callout; }
		if (name.equalsIgnoreCase("Rectangle Callout")) { return Rectangle_Callout; }
		// Numbered variants take the digit after a space, so "explosion 2" matches while
		// "Explosion2" falls through to Rectangle.
		if (name.equalsIgnoreCase("Explosion 1")) { return Explosion_1; }
		if (name.equalsIgnoreCase("Explosion 2")) { return Explosion_2; }
		if (name.equalsIgnoreCase("Explosion 3")) { return Explosion_3; }
		if (name.equalsIgnoreCase("Four Point Star")) { return Four_Point_Star; }
		if (name.equalsIgnoreCase("Five Point Star")) { return Five_Point_Star; }
		if (name.equalsIgnoreCase("Six Point Star")) { return Six_Point_Star; }
		if (name.equalsIgnoreCase("Eight Point Star")) { return Eight_Point_Star; }
		if (name.equalsIgnoreCase("Ten Point Star")) { return Ten_Point_Star; }
		if (name.equalsIgnoreCase("Twelve Point Star")) { return Twelve_Point_Star; }
		if (name.equalsIgnoreCase("Sixteen Point Star")) { return Sixteen_Point_Star; }
		if (name.equalsIgnoreCase("Twenty Four Point Star")) { return Twenty_Four_Point_Star; }
		if (name.equalsIgnoreCase("Thirty Two Point Star")) { return Thirty_Two_Point_Star; }
		if (name.equalsIgnoreCase("Moon")) { return Moon; }
		if (name.equalsIgnoreCase("Heart")) { return Heart; }
		if (name.equalsIgnoreCase("Lightning")) { return Lightning; }
		if (name.equalsIgnoreCase("X Cross")) { return X_Cross; }
		if (name.equalsIgnoreCase("Tick")) { return Tick; }
		if (name.equalsIgnoreCase("Flowchart Document")) { return Flowchart_Document; }
		if (name.equalsIgnoreCase("Flowchart Terminator")) { return Flowchart_Terminator; }
		// The name must be spelled exactly as this string is for this constant to be found; only
		// case is ignored.
		if (name.equalsIgnoreCase("Flowchart Preperation")) { return Flowchart_Preperation; }
		if (name.equalsIgnoreCase("Flowchart Manual Input")) { return Flowchart_Manual_Input; }
		if (name.equalsIgnoreCase("Flowchart Manual Operation")) { return Flowchart_Manual_Operation; }
		if (name.equalsIgnoreCase("Flowchart Off Page Connector")) { return Flowchart_Off_Page_Connector; }
		if (name.equalsIgnoreCase("Flowchart Card")) { return Flowchart_Card; }
		if (name.equalsIgnoreCase("Flowchart Merge")) { return Flowchart_Merge; }
		if (name.equalsIgnoreCase("Flowchart Stored Data")) { return Flowchart_Stored_Data; }
		if (name.equalsIgnoreCase("Flowchart Delay")) { return Flowchart_Delay; }
		if (name.equalsIgnoreCase("Flowchart Display")) { return Flowchart_Display; }
		// An empty or unmatched name, including one with doubled spaces such as "Five  Point
		// Star", returns Rectangle, and a caller cannot tell that from a real request for
		// Rectangle.
		return Rectangle;
	}
}
