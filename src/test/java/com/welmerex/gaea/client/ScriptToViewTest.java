/*
 * Renders one page with a div, a canvas, a form with text fields and a select, and two tables,
 * then clicks Run. run writes several script-side readings, joined with "|", into field out, then
 * builds a row with cell A3 and inserts it into table ta. The test checks the joined string,
 * checks that A3 landed in ta's rows and not tb's, and then picks the second option through the
 * select's dialog to see its onchange run.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A control's script object reads and changes its own view: innerHTML reads the markup the page
 * holds, each table object acts on its own table, a text's right icon target is its own, a canvas
 * has its object, and a choice the user makes in a select runs its onchange.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptToViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void controlObjectsReadAndChangeTheirOwnViews() throws Exception {
		// The values read, in order: dv's innerHTML, tb's first cell, ta's row count, tb's row
		// count, tx's ricontarget after it is set, tx's untouched licontarget, and the canvas's
		// objName.
		String page = "<html><head><title>V</title><script><![CDATA[\n"
				+ "function put(id, v){ document.getElementById(id).value = '' + v; }\n"
				+ "function run(){\n"
				+ " var a = document.getElementById('ta'), b = document.getElementById('tb'), t = document.getElementById('tx');\n"
				+ " t.ricontarget = '_self';\n"
				+ " put('out', [document.getElementById('dv').innerHTML, b.rows[0].cells[0].innerHTML, a.rows.length, b.rows.length, t.ricontarget, t.licontarget, document.getElementById('cv').objName].join('|'));\n"
				+ " var r = new TableRow(); var c = new TableCell(); c.innerHTML = 'A3'; r.insertCell(c); a.insertRow(r);\n"
				+ "}\n"
				+ "]]></script></head><body>\n"
				+ "<div id=\"dv\"><font>old</font></div><canvas id=\"cv\"/>\n"
				+ "<form action=\"x\"><input type=\"text\" id=\"out\" name=\"out\" value=\"-\"/><input type=\"text\" id=\"tx\" name=\"tx\" value=\"-\"/>\n"
				+ "<select id=\"sel\" name=\"sel\" onchange=\"var s = document.getElementById('sel'); put('out', 'picked ' + s.options[s.selectedIndex].value)\"><option value=\"o1\">O1</option><option value=\"o2\">O2</option></select></form>\n"
				+ "<table id=\"ta\"><tr><td>A1</td></tr><tr><td>A2</td></tr></table>\n"
				+ "<table id=\"tb\"><tr><td>B1</td></tr></table>\n"
				+ "<input type=\"button\" value=\"Run\" onclick=\"run()\"/></body></html>";
		Launcher l = new Launcher();
		l.launch(PageScriptsTest.storage(tmp, "index.xhtml", page), "demo");
		l.step("click:Run");
		List<String> texts = PageScriptsTest.texts(l);
		// Traced: "<font>old</font>", then "B1", then 2 rows in ta and 1 in tb, so each table
		// object counts its own rows. Then "_self" as set, "_blank" for the icon target that was
		// not set, and "canvas".
		assertTrue(texts.toString(), texts.contains("<font>old</font>|B1|2|1|_self|_blank|canvas"));
		// A3 sits after A2 and before B1, so insertRow changed only table ta.
		assertEquals(List.of("A1", "A2", "A3", "B1"), texts.subList(texts.indexOf("A1"), texts.indexOf("B1") + 1));

		// The select shows its current option's text, O1, and clicking it opens a dialog listing
		// the choices.
		l.step("click:O1");
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Position 1 in the list is option o2.
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		// The onchange runs only once the click has been processed, so the page is settled before
		// reading out.
		l.settle();
		assertTrue(PageScriptsTest.texts(l).toString(), PageScriptsTest.texts(l).contains("picked o2"));
	}
}
