/*
 * Keeps an ordered list of arbitrary items for a list view and calls onChanged on registered
 * DataSetObserver instances after each change. Observers are held through weak references, so they
 * need no unregister call, and any that have been garbage-collected are dropped during the next
 * notification.
 */
package com.welmerex.gaea.client.html.view.listview;

import android.database.DataSetObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ListDataManager {

	private ArrayList<Object> mItemss = null;
	private ArrayList<WeakReference<DataSetObserver>> mObservers = null;

	public ListDataManager() {

		mItemss = new ArrayList<Object>();
		mObservers = new ArrayList<WeakReference<DataSetObserver>>();
	}

	public void clear() {

		mItemss.clear();
		notifyObservers();
	}

	public void add(Object item) {

		mItemss.add(item);
		notifyObservers();
	}

	public void remove(int positon) {

		// A position at or past the end is ignored and sends no notification.
		if (positon < mItemss.size()) {
			mItemss.remove(positon);
			notifyObservers();
		}
	}

	public void remove(Object item) {
		// Observers are notified even when the item was not in the list.
		mItemss.remove(item);
		notifyObservers();
	}

	public int size() {

		return mItemss.size();
	}

	public Object get(int position) {

		// Positions at or past the end give null instead of throwing.
		return position >= mItemss.size() ? null : mItemss.get(position);
	}

	public void addObserver(DataSetObserver observer) {

		WeakReference<DataSetObserver> obs = new WeakReference<DataSetObserver>(
				observer);
		mObservers.add(obs);
	}

	// //////////////////////
	// private 方法
	// //////////////////////

	private void notifyObservers() {

		final ArrayList<WeakReference<DataSetObserver>> observers = mObservers;
		// Walks backwards so that removing a cleared reference at i does not shift the entries
		// still to be visited.
		for (int i = observers.size() - 1; i >= 0; i--) {
			final WeakReference<DataSetObserver> weak = observers.get(i);
			final DataSetObserver obs = weak.get();
			if (obs != null) {
				obs.onChanged();
			} else {
				// 清除无效的监听器
				observers.remove(i);
			}
		}
	}
}
