package com.alnezo.ludome.viewcollection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnezo.ludome.Game;
import com.alnezo.ludome.R;

import java.util.ArrayList;

/**
 * Shows one row per player count, with a spinner whose position is the suitability score. The
 * spinner entries must therefore run in score order, starting at 0.
 */
public class PlayerCountAdapter extends ArrayAdapter<PlayerCountDialogFragment.SuitabilityPairing>{


	public PlayerCountAdapter(Context context, int resource, ArrayList<PlayerCountDialogFragment.SuitabilityPairing> collection) {
		super(context, resource, collection);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// This is effectively creating a variable for the existing view (convertView)
		LinearLayout suitabilitiesView = (LinearLayout) convertView;

		LayoutInflater mInflater = LayoutInflater.from(this.getContext());
		CollectionHandler collectionHandler = CollectionHandler.getInstance(this.getContext());

		// If there's no view, i.e. the convertView was null ...
		if (suitabilitiesView == null){

			// Need to populate suitabilitiesView from the "fragment_playercount_item" XML layout file
			suitabilitiesView = (LinearLayout) mInflater.inflate(R.layout.fragment_playercount_item, null);
		}

		final PlayerCountDialogFragment.SuitabilityPairing suitabilityPairing = this.getItem(position);
		if (suitabilityPairing != null){
			// These are final so the listener below can capture them.
			final int gameId = suitabilityPairing.gameId;
			final int playerCount = suitabilityPairing.playerCount;
			final int suitability = suitabilityPairing.suitability;

			TextView playerCountTV = (TextView) suitabilitiesView.findViewById(R.id.player_count);
			Spinner suitabilitySpinner = (Spinner) suitabilitiesView.findViewById(R.id.suitability_spinner);

			if (playerCountTV != null) {
				playerCountTV.setText(playerCount + " players: ");
			}

			if (suitabilitySpinner != null){
				// This sets the spinner value to the current player number suitability for
				// the game concerned. It is applied at once, not at the next layout, so a selection
				// event still pending from the row this view showed before reports this row's value.
				suitabilitySpinner.setSelection(suitability, false);

				// The listener is replaced on every bind, so a recycled row writes to the game and
				// player count it currently shows. The chosen position is stored directly as the
				// suitability.
				suitabilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

						// Kept in the row's pairing too, so binding this row again shows the choice
						suitabilityPairing.suitability = position;

						// Get boardgame object from array and set the suitability for this player count to the spinner position
						Game game = CollectionHandler.findGameById(gameId);
						if (game != null){
							// The same change is applied to the game found by findGameById and to
							// the full collection. Either lookup may return null, and that copy is
							// then skipped.
							game.setPlayerSuitability(playerCount, position);
						}

						// Do the same on the full collection stored in collectionHandler
						game = collectionHandler.getGameFromFullCollection(gameId);
						if (game != null){
							game.setPlayerSuitability(playerCount, position);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
			}
		}
		return suitabilitiesView;
	}
}
