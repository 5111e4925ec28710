package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Contacts;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.welmerex.gaea.client.html.activity.PageActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 16, the phone's data through page scripts, from the program's start: contacts (Vcard list,
 * get, add, set, remove) and call records through the phone's providers, the APN list and choice,
 * the cell id, and the settings and register info saved to the settings file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneDataTest {

	@Test
	public void contactsCallRecordsApnCellAndSettings() throws Exception {
		PhoneProviders.install();
		PhoneProviders.contacts.add(new String[] { "1", "Ann", "111", "2", "ann@example.com", "Elm St" });
		PhoneProviders.contacts.add(new String[] { "2", "Bob", "222", "1", null, null });
		// The page's call types follow from these rows, as the expected output shows: 10013
		// (missed) becomes type 4 and 10012 (in) type 3. 10011 (out, 65 s) becomes type 2, while
		// 10010 (out, 0 s) becomes type 1.
		PhoneProviders.calls.add(new String[] { "10013", "", "4000", "3", "0" }); // newest first
		PhoneProviders.calls.add(new String[] { "10012", "", "3000", "1", "5" });
		PhoneProviders.calls.add(new String[] { "10011", "Bob", "2000", "2", "65" });
		PhoneProviders.calls.add(new String[] { "10010", "Ann", "1000", "2", "0" });
		PhoneProviders.apns.add(new String[] { "1", "cmnet", "default" });
		PhoneProviders.apns.add(new String[] { "2", "cmwap", "default" });
		// Makes cmnet, id 1, the preferred APN before the script reads it.
		PhoneProviders.preferredApn = "1";
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_GPRS);
		// Operator 46000 splits into mcc 460 and mnc 00 in the cell info the script reads later.
		shadowOf(tm).setNetworkOperator("46000");
		GsmCellLocation cell = new GsmCellLocation();
		// lac 4660 and cid 9876 come back to the script as lac and cellId.
		cell.setLacAndCid(4660, 9876);
		shadowOf(tm).setCellLocation(cell);

		File root = Files.createTempDirectory("phonedata").toFile();
		// The head script defines out(s), which appends s and a semicolon to the out field, the
		// only record of what the steps return.
		TestApp.install(root, "demo", "<script>function out(s){var o=document.getElementById('out');o.value=o.value+s+';';}</script>",
				"<input type=\"text\" id=\"out\" name=\"out\" value=\"\"/>");
		Launcher l = new Launcher();
		// Launching the demo app returns its home page activity, whose page holds the out field
		// read at the end.
		PageActivity home = (PageActivity) l.launch(root, "demo");

		// Lists both contacts; Bob has no email or address, and the script prints those as null.
		l.step("link:javascript:var vs=Util.getVcards();for(var i=0;i<vs.length;i++)out(vs[i].name+'/'+vs[i].mobile+'/'+vs[i].email+'/'+vs[i].address)");
		l.step("link:javascript:var v=new Vcard();v.name='Cy';v.mobile='333';v.email='cy@example.com';out('add='+Util.addVcard(v))");
		// addVcard adds no row itself: it hands an insert-or-edit intent to another app, which
		// l.otherApps records in order.
		Intent insert = l.otherApps.get(0);
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
		assertEquals("Cy", insert.getStringExtra(Contacts.Intents.Insert.NAME));
		assertEquals("333", insert.getStringExtra(Contacts.Intents.Insert.PHONE));
		assertEquals("cy@example.com", insert.getStringExtra(Contacts.Intents.Insert.EMAIL));
		// setVcard deletes the contact's rows and adds it again with the new values
		l.step("link:javascript:var v=new Vcard();v.mobile='444';out('set='+Util.setVcard('Bob',v))");
		// The edit is the second intent handed out and carries the old name with only the new
		// mobile.
		assertEquals("Bob", l.otherApps.get(1).getStringExtra(Contacts.Intents.Insert.NAME));
		assertEquals("444", l.otherApps.get(1).getStringExtra(Contacts.Intents.Insert.PHONE));
		l.step("link:javascript:out('rm='+Util.removeVcard('Ann'))");
		// Zero rows remain because setVcard already deleted Bob's row and re-added him only
		// through the intent. removeVcard then drops Ann through the old contacts table's name=?
		// delete.
		assertEquals(0, PhoneProviders.contacts.size());

		// call types: 1 outgoing not answered, 2 outgoing answered (ends after its duration), 3 in, 4 missed
		l.step("link:javascript:for(var t=0;t<5;t++){var c=Util.getCallRecords(t);out(t+':'+c.length+':'+c[0].phoneNumber+':'+c[0].callType)}");
		// Bob's call starts at 2000 ms and lasts 65 s, so the times from character 17 on read 02
		// and 2+65 = 67 s, shown as 07.
		l.step("link:javascript:var c=Util.getCallRecords(2)[0];out(c.name+' '+c.startTime.substring(17)+'-'+c.endTime.substring(17))");

		l.step("link:javascript:out(Util.getApns()+'/'+Util.getSelectApn());Util.setSelectApn('cmwap');out(Util.getSelectApn())");
		l.step("link:javascript:var c=Util.getCellIdInfo();out(c.cellId+'/'+c.lac+'/'+c.mcc+'/'+c.mnc)");

		// These two steps print nothing; their results are checked only in the settings file.
		l.step("link:javascript:var s=Util.getSetting();s.port='8787';Util.saveSetting(s)");
		l.step("link:javascript:var r=Util.getRegister();r.username='bob';r.phonenum='10086';Util.setRegister(r)");

		// Each segment is one out() call in step order; the add, set and rm results are all true.
		assertEquals("Ann/111/ann@example.com/Elm St;Bob/222/null/null;add=true;set=true;rm=true;"
				+ "0:4:10013:4;1:1:10010:1;2:1:10011:2;3:1:10012:3;4:1:10013:4;Bob 02-07;"
				+ "cmnet,cmwap/cmnet;cmwap;9876/4660/460/00;", home.page.getElementById("out").getValue());
		// The port set through saveSetting lands in normalport, and the register's username and
		// phonenum land in name and phone.
		String setting = new String(Files.readAllBytes(new File(root, "gaea/data/sys/setting.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(setting, setting.contains("<normalport>8787</normalport>") && setting.contains("<name>bob</name>")
				&& setting.contains("<phone>10086</phone>"));
	}
}
