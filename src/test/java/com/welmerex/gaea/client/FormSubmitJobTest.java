/*
 * Checks that each kind of form control on a local page is sent to a server page, and that the
 * reply page shows what arrived. The rig writes the home page locally and the reply template on
 * the server side. The home page's onload script changes the page before the checks run. One field
 * is then edited through its Android view, the submit button is clicked, and the launcher settles
 * until the reply's title appears. The template names each field as ${name}, and the assertions
 * expect every slot to hold the value that was sent.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 10: a form's controls, the user's edit and a file go out as FORMSUBMIT; the reply page shows them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormSubmitJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void formFieldsAndFileReachTheReplyPage() throws Exception {
		ServerAppRig rig = new ServerAppRig(tmp.newFolder());
		File up = new File(rig.storage, "notes.txt");
		// Five bytes of text; the reply reports the uploaded file by its name and this size.
		ServerAppRig.write(up, "hello");
		// toggle sets disabled and then clears it again, so the radio and the textarea must still
		// be sent. The onload also rewrites the div's content, which makes the page lay out again
		// before the test reads it.
		rig.page("index.xhtml", "<html><head><title>Home</title>"
				+ "<script>function toggle(id) { var f = document.getElementById(id); f.disabled = true; f.disabled = false; }</script></head>"
				+ "<body onload=\"document.getElementById('d').innerHTML = 'set'; toggle('rr'); toggle('tt')\"><div id=\"d\">none</div>"
				+ "<form action=\"" + rig.base + "reply.xhtml\" method=\"post\" enctype=\"multipart/form-data\">"
				+ "<input type=\"text\" name=\"user\" value=\"alice\"/>"
				+ "<input type=\"password\" name=\"pw\" value=\"secret\"/>"
				+ "<input type=\"hidden\" name=\"h\" value=\"hid\"/>"
				+ "<input type=\"checkbox\" name=\"cb\" value=\"yes\" checked=\"true\"/>"
				+ "<input type=\"radio\" name=\"r\" value=\"r1\"/><input type=\"radio\" id=\"rr\" name=\"r\" value=\"r2\" checked=\"true\"/>"
				+ "<select name=\"sel\"><option value=\"s1\">One</option><option value=\"s2\" selected=\"true\">Two</option></select>"
				+ "<textarea id=\"tt\" name=\"ta\">some text</textarea>"
				+ "<datetime type=\"date\" name=\"d\" value=\"2020-01-02\"/>"
				+ "<datetime type=\"time\" name=\"t\" value=\"10:20:30\"/>"
				+ "<input type=\"file\" name=\"up\" value=\"" + up.getAbsolutePath() + "\"/>"
				+ "<input type=\"submit\" name=\"go\" value=\"Send\"/>"
				+ "</form></body></html>");
		rig.www("reply.xhtml", ("<html><head><title>Reply</title></head><body>"
				+ "<p>user=${user} pw=${pw} h=${h} cb=${cb} r=${r} sel=${sel} ta=${ta} d=${d} t=${t} go=${go}</p>"
				+ "<p>files=${files}</p></body></html>").getBytes(StandardCharsets.UTF_8));

		Launcher l = rig.launch();
		View home = l.top().getWindow().getDecorView();
		// the select's picked item stays whole after the onload script has the page laid out again
		TextView picked = (TextView) Launcher.findIn(home, "Two");
		// No ellipsized characters on the first line means the chosen option's label shows in
		// full.
		assertEquals(0, picked.getLayout().getEllipsisCount(0));
		((TextView) Launcher.find(home, "alice")).setText("bob");
		// The button is found by its label Send, and its name and value also go out with the form.
		l.step("click:Send");
		ServerAppRig.settleUntil(l, () -> Launcher.texts(l.top().getWindow().getDecorView()).contains("Reply"));

		List<String> texts = Launcher.texts(l.top().getWindow().getDecorView());
		assertEquals("Reply", texts.get(0));
		// Only the checked radio and the selected option are sent, so r and sel carry r2 and s2.
		// The edited text field carries its new value, and go=Send shows the clicked submit
		// button.
		assertTrue(texts.toString(), texts.contains(
				"user=bob pw=secret h=hid cb=yes r=r2 sel=s2 ta=some text d=2020-01-02 t=10:20:30 go=Send"));
		// The upload reports the file's base name and 5 bytes, from the five letters written
		// above.
		assertTrue(texts.toString(), texts.contains("files=notes.txt (5 bytes)"));
	}
}
