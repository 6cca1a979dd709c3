/*
 * Callback for a row action: requestPlay true asks to play that row, false asks to stop it.
 */
package com.veltalor.ringrussian.d;

public interface ItemActionListener {

	public void onItemAction(int position, boolean requestPlay);

}
