/*
 * Callback receiving the clicked view and its Tile item.
 */
package app.ui.listener;

import android.view.View;

import app.data.model.Tile;

public interface ItemClickListener {

	void onItemClick(View v, Tile item);
}
