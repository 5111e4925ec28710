/*
 * Plain holder with three public fields that its creator fills. Nothing here calls the functions,
 * and any field may stay null.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

/**
 * The script functions an alert or confirm box calls when it is closed, with the script engine of
 * the page that opened it.
 */
public class JsCallBack {
	public Function okCallBackFun_;
	public Function cancelCallBackFun_;
	public JScript jsScript_;

	public JsCallBack() {
	}
}
