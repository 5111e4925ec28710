/*
 * Keeps one static list per kind of object and uses it as a stack, handing objects from the code
 * that starts an activity to the activity. All pushes and pops go through the two generic helpers,
 * which lock the class. The caller pushes before starting the activity, and the activity pops in
 * reverse push order; anything never popped stays referenced by the list.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.widget.PopupWindow;

import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;

/**
 * Hands objects from the code that starts an activity to the activity: one last-in first-out
 * stack per kind. Every pop gives null when its stack is empty.
 */
public class ParamStack {
	private static final ArrayList<Activity> activities_ = new ArrayList<Activity>();
	private static final ArrayList<Object> objects_ = new ArrayList<Object>();
	private static final ArrayList<HtmlPage> pages_ = new ArrayList<HtmlPage>();
	private static final ArrayList<AlertPage> alertPages_ = new ArrayList<AlertPage>();
	private static final ArrayList<int[]> points_ = new ArrayList<int[]>();
	/** Popup windows still showing; nothing pushes them at present. */
	private static final ArrayList<PopupWindow> popupWindows_ = new ArrayList<PopupWindow>();

	/**
	 * Removing from the end makes the newest push come out first. static synchronized locks the
	 * class object, so one lock covers all the stacks.
	 */
	private static synchronized <T> T pop(ArrayList<T> stack) {
		return stack.isEmpty() ? null : stack.remove(stack.size() - 1);
	}

	private static synchronized <T> void push(ArrayList<T> stack, T item) {
		stack.add(item);
	}

	public static void push(Activity activity) {
		push(activities_, activity);
	}

	public static Activity pop() {
		return pop(activities_);
	}

	public static void pushObj(Object obj) {
		push(objects_, obj);
	}

	public static Object popObj() {
		return pop(objects_);
	}

	public static void pushPage(HtmlPage page) {
		push(pages_, page);
	}

	public static HtmlPage popPage() {
		return pop(pages_);
	}

	public static void pushAlertPage(AlertPage page) {
		push(alertPages_, page);
	}

	public static AlertPage popAlertPage() {
		return pop(alertPages_);
	}

	public static void pushXy(int x, int y) {
		// Stored as a two-element array {x, y}, as popXy returns it.
		push(points_, new int[] { x, y });
	}

	/** The last pushed point as {x, y}. */
	public static int[] popXy() {
		return pop(points_);
	}

	/**
	 * Returns popup windows newest first.
	 */
	public static PopupWindow popPopUpWindow() {
		return pop(popupWindows_);
	}
}
