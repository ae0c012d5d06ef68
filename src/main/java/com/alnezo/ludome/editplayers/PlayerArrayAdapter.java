/*
 * Draws each Player of the list it was built with as a row holding the player's name and a "Plays:
 * n" count. Rows passed back for reuse are refilled with the new player's data rather than
 * inflated again.
 */
package com.alnezo.ludome.editplayers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnezo.ludome.Player;
import com.alnezo.ludome.R;

import java.util.ArrayList;

public class PlayerArrayAdapter extends ArrayAdapter<Player> {
	public PlayerArrayAdapter(Context context, int resource, ArrayList <Player> chosenPlayersList) {
		super(context, resource, chosenPlayersList);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row arrives as convertView and is assumed to be the LinearLayout inflated
		// below.
		LinearLayout layout = (LinearLayout) convertView;

		LayoutInflater mInflater = LayoutInflater.from(getContext());

		if (layout == null) {
			layout = (LinearLayout) mInflater.inflate(R.layout.player_list_item_view, null);
		}

		Player player = super.getItem(position);
		// A null item leaves the row as it was inflated or as it was last drawn.
		if (player != null) {
			TextView playerName = (TextView) layout.findViewById(R.id.player_item_name);
			TextView numOfPlays = (TextView) layout.findViewById(R.id.player_item_plays);

			if (playerName != null) {
				playerName.setText(player.getName());
			}
			if (numOfPlays != null) {
				// A player with 4 plays shows "Plays: 4".
				numOfPlays.setText("Plays: " + String.valueOf(player.getNumOfPlays()));
			}
		}
		return layout;
	}
}
