/*
 * Callbacks where a click reports a Tile and a long click an IpInfo.
 */
package app.ui.listener;

import android.view.View;

import app.data.model.IpInfo;
import app.data.model.Tile;

public interface ItemEventListener {

	void onItemClick(View v, Tile item);

	void onItemLongClick(View v, IpInfo item);
}
