/*
 * Callback with no arguments, fired when a load has finished.
 */
package com.veltalor.ringrussian.d;

public interface LoadCallback {

	public void onLoadFinished();

}
