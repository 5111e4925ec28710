/*
 * Collects to, cc, subject and body from script properties. On send it builds an Android SENDTO
 * intent from them and starts it with the page's context. The constructor must find the page
 * first, so the object works only when created in a window scope. All four fields start as "", so
 * send works even if a script sets none of them.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Intent;
import android.net.Uri;

import com.welmerex.gaea.client.html.HtmlPage;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script "MailObject" object: fills a mail and hands it to the phone's mail app. Defined in the
 * page scope, so its parent scope is the page's window object.
 */
public class JSMailObjectValue extends ScriptableObject {
	private static final long serialVersionUID = 8210964365472350371L;

	private HtmlPage htmlPage;
	private String to_ = "";
	private String cc_ = "";
	private String subject_ = "";
	private String body_ = "";

	public void jsConstructor() {
		// Throws ClassCastException when the parent scope is not a JSWindowValue.
		JSWindowValue window = (JSWindowValue) getParentScope();
		htmlPage = window.getWindow();
	}

	public String jsGet_to() {
		return to_;
	}

	public void jsSet_to(String to) {
		to_ = to;
	}

	public String jsGet_cc() {
		return cc_;
	}

	public void jsSet_cc(String cc) {
		cc_ = cc;
	}

	public String jsGet_subject() {
		return subject_;
	}

	public void jsSet_subject(String subject) {
		subject_ = subject;
	}

	public String jsGet_body() {
		return body_;
	}

	public void jsSet_body(String body) {
		body_ = body;
	}

	/**
	 * Opens the mail app with the mail filled in; the user sends it there.
	 */
	public void jsFunction_send() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to_));
		if (cc_.length() > 0) {
			intent.putExtra(Intent.EXTRA_CC, cc_.split("[,;]"));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject_);
		intent.putExtra(Intent.EXTRA_TEXT, body_);
		// startActivity throws ActivityNotFoundException when no installed app handles mailto.
		htmlPage.context.startActivity(intent);
	}

	@Override
	public String getClassName() {
		return "MailObject";
	}

	public String jsGet_objName() {
		return "mailobject";
	}
}
