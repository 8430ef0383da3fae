/*
 * Single-method callback that TaskObserver invokes whenever observed provider content changes.
 */
package com.telrovik.db;

public interface ChangeListener {
	void onDataChanged();
}
