package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.welmerex.gaea.client.html.activity.AlertActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AppServer;

/** Job 11: a page's scripts and event attributes run, and what they change shows on the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageScriptsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String CONFIG = "<app scope=\"1\"><appid>demo</appid><appname>Demo</appname><version>1.0</version>"
			+ "<homepage src=\"res:index.xhtml\"/><icon main=\"\" logo=\"\" selectedlogo=\"\"/><access network=\"true\"/></app>";

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A storage folder holding app "demo" with the pages given as name, text pairs, its settings
	 * pointed at a stand-in app server that knows the app and serves p.xhtml. The settings go to
	 * the root's sys/setting.xml: a start with no saved version (each start under Robolectric)
	 * copies them from there over data/sys/setting.xml.
	 */
	static File storage(TemporaryFolder tmp, String... pages) throws Exception {
		File srv = tmp.newFolder();
		write(new File(srv, "apps/demo/config.xml"), CONFIG);
		write(new File(srv, "www/p.xhtml"), "<html><body><font>from the server</font></body></html>");
		AppServer server = new AppServer(0, srv).start();
		File storage = tmp.newFolder();
		String setting = new String(Files.readAllBytes(new File("src/main/assets/sys/setting.xml").toPath()), StandardCharsets.UTF_8);
		write(new File(storage, "gaea/sys/setting.xml"), setting.replace("8686", String.valueOf(server.getPort())));
		write(new File(storage, "gaea/apps/demo/config.xml"), CONFIG);
		for (int i = 0; i < pages.length; i += 2) {
			write(new File(storage, "gaea/apps/demo/" + pages[i]), pages[i + 1]);
		}
		return storage;
	}

	static List<String> texts(Launcher l) {
		return Launcher.texts(l.top().getWindow().getDecorView());
	}

	@Test
	public void pageScriptsRunAndChangeThePage() throws Exception {
		String index = "<html><head><title>Demo</title><script><![CDATA[\n"
				+ "function put(id, v){ document.getElementById(id).value = '' + v; }\n"
				+ "function run(){\n"
				+ " var x = new XMLDocument(); x.parseXmlText('<r><i id=\"k\">X1</i></r>');\n"
				+ " var j = new Json(); j.parse('{\"a\":\"J1\"}');\n"
				+ " Util.writeFile('t.txt', 'F1'); var al = document.getElementById('al'); new File('d1', true).mkdir(); Util.writeFile('d1/x.txt', 'X');\n"
				+ " var db = Util.getAppDb('demo'); db.executeUpdate('create table t(a)'); db.executeUpdate(\"insert into t values('D1')\");\n"
				+ " document.cache.setCache('k', 'C1');\n"
				+ " setStringSession('s', 'S1');\n"
				+ " put('out', [Util.base64Encode('abc'), j.get('a'), x.getElementById('k').text, Util.readFile('t.txt'), new File('t.txt', false).exists(),\n"
				+ "  db.executeQuery('select a from t')[1][0], document.cache.getCache('k'), getStringSession('s'),\n"
				+ "  new File('no/sub', true).mkdir(), al.addPhoto(al.getPhoto('p1'), 0), new File('d1', true).copyTo('t.txt')].join(','));\n"
				+ " document.getElementById('lbl').innerHTML = '<font>hello</font>';\n"
				+ " document.getElementById('gone').style.display = 'none';\n"
				+ " var o = document.createElement('option'); o.text = 'O2'; o.value = 'o2';\n"
				+ " var s = document.getElementById('sel'); s.add(o); s.selectedIndex = 1;\n"
				+ " var r = new TableRow(); var c = new TableCell(); c.innerHTML = 'R2'; r.insertCell(c); document.getElementById('tb').insertRow(r);\n"
				+ " setTimeout(function(){ put('tm', 'T1'); }, 200);\n"
				+ "}\n"
				+ "]]></script><script><!--\n"
				+ "function bump(){ var n = (parseInt(getStringSession('n')) || 0) + 1; setStringSession('n', '' + n);\n"
				+ " document.getElementById('grow').innerHTML = 'Loads ' + n + ' and more'; }\n"
				+ "--></script></head><body onload=\"put('ld', 'loaded'); bump()\">\n"
				+ "<div id=\"grow\">x</div><a href=\"script:refresh\">Again</a>\n"
				+ "<div id=\"lbl\"><font>start</font></div><div id=\"gone\"><font>hide me</font></div>\n"
				+ "<form action=\"x\"><input type=\"text\" id=\"ld\" name=\"ld\" value=\"-\"/><input type=\"text\" id=\"out\" name=\"out\" value=\"-\"/>\n"
				+ "<input type=\"text\" id=\"tm\" name=\"tm\" value=\"-\"/><input type=\"text\" id=\"cf\" name=\"cf\" value=\"-\"/>\n"
				+ "<select id=\"sel\" name=\"sel\"><option value=\"o1\">O1</option></select></form>\n"
				+ "<table id=\"tb\"><tr><td>R1</td></tr></table><album id=\"al\"><photo id=\"p1\" icon=\"\" src=\"\" caption=\"P1\"/></album>\n"
				+ "<input type=\"button\" value=\"Run\" onclick=\"run()\"/><input type=\"button\" value=\"Cap\" onclick=\"document.getElementById('al').getPhoto('p1').caption = 'P9'\"/>\n"
				+ "<input type=\"button\" value=\"Ask\" onclick=\"confirm('Sure?', function(){ alert('Yes it is', function(){ put('cf', 'yes'); }); }, function(){ put('cf', 'no'); })\"/>\n"
				+ "<input type=\"button\" value=\"Open\" onclick=\"open('b.xhtml')\"/>\n"
				+ "<input type=\"button\" value=\"Web\" onclick=\"open('http://127.0.0.1/p.xhtml')\"/>\n"
				+ "</body></html>";
		String b = "<html><head><title>B</title></head><body onload=\"document.getElementById('s').value = getStringSession('s')\">"
				+ "<input type=\"text\" id=\"s\" name=\"s\" value=\"-\"/><input type=\"button\" value=\"Close\" onclick=\"close()\"/></body></html>";
		Launcher l = new Launcher();
		l.launch(storage(tmp, "index.xhtml", index, "b.xhtml", b), "demo");
		assertTrue(texts(l).toString(), texts(l).containsAll(List.of("loaded", "Loads 1 and more")));
		// a refresh builds the page again and runs its scripts (one written in a comment) again
		l.step("click:Again");
		assertTrue(texts(l).toString(), texts(l).contains("Loads 2 and more"));
		// the div grows with its new text, which is not cut to the old one's width
		TextView grown = (TextView) Launcher.findIn(l.top().getWindow().getDecorView(), "Loads 2 and more");
		int shown = ((View) grown.getParent()).getWidth();
		assertTrue(shown + " px", shown >= grown.getPaint().measureText("Loads 2 and more"));

		l.step("click:Run");
		List<String> after = texts(l);
		assertTrue(after.toString(), after.contains("YWJj,J1,X1,F1,true,D1,C1,S1,false,true,false"));
		assertTrue(after.toString(), after.containsAll(List.of("hello", "O2", "R1", "R2", "T1")));
		assertFalse(after.toString(), after.contains("start") || after.contains("hide me"));
		// a photo taken from the album by id shows a new caption at once
		l.step("click:Cap");
		assertTrue(texts(l).toString(), texts(l).contains("P9"));

		l.step("click:Ask");
		assertEquals(List.of("Sure?", "OK", "Cancel"), texts(l).subList(1, 4));
		l.step("click:Cancel");
		assertTrue(texts(l).contains("no"));

		l.step("click:Open");
		assertEquals(List.of("B", "S1", "Close"), texts(l));
		l.step("click:Close");
		assertTrue(texts(l).contains("Run"));

		l.step("click:Ask");
		l.step("click:OK");
		assertTrue(l.top() instanceof AlertActivity && texts(l).contains("Yes it is"));
		l.step("click:OK");
		assertTrue(texts(l).contains("yes"));

		l.step("click:Web");
		assertEquals(List.of("from the server"), texts(l));
	}
}
