/*
 * Tools-menu actions. The spelling check passes the whole bubble manager to the app's spell
 * checker, while the chart, list and search actions each build a new dialog for the app and show
 * it.
 */
package mivaza.event;

import mivaza.Main;
import mivaza.charts.ChartMaker;
import mivaza.dialogs.ListDialog;
import mivaza.dialogs.SearchDialog;

public class ToolsMenuListener
{

	/***************************************************************************
	 * Spelling and grammar check
	 */
	public static void spellingAndGrammar(Main app)
	{
		app.spellChecker.spellCheckDocument(app.manager);
	}

	public static void chartMaker(Main app)
	{
		ChartMaker m = new ChartMaker(app);
		m.setVisible(true);
	}

	// list maker event listener
	public static void listMaker(Main app)
	{
		ListDialog d = new ListDialog(app);
		d.setVisible(true);
	}

	// search event listener
	public static void search(Main app)
	{
		SearchDialog d = new SearchDialog(app);
		d.setVisible(true);
	}
}
