package com.alnezo.ludome.viewcollection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnezo.ludome.Game;
import com.alnezo.ludome.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/*
 * Adapter showing a list of games, each with its title, plays (or reason) and thumbnail.
 */
public class GameCollectionAdapter extends ArrayAdapter<Game>{

	private static final String TAG = "GameCollectionAdapter";

	public GameCollectionAdapter(Context context, int resource, ArrayList<Game> collection) {
		super(context, resource, collection);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// This is effectively creating a variable for the existing view (convertView)
		LinearLayout gameView = (LinearLayout) convertView;

		LayoutInflater mInflater = LayoutInflater.from(this.getContext());

		// If there's no view, i.e. the convertView was null ...
		if (gameView == null){

			// Need to populate gameView from the "collection_item_view" XML layout file
			gameView = (LinearLayout) mInflater.inflate(R.layout.collection_item_view, null);
		}

		// Rows are bound only when the item is non-null; otherwise the view is returned as it was
		// inflated or recycled.
		Game game = super.getItem(position);
		Context context = this.getContext();

		if (game != null){
			TextView collectionItemTitleTV = (TextView) gameView.findViewById(R.id.collection_item_name);
			TextView collectionItemPlaysTV = (TextView) gameView.findViewById(R.id.collection_item_plays);
			ImageView collectionItemIV = (ImageView) gameView.findViewById(R.id.collection_item_image);

			if (collectionItemTitleTV != null) {
				collectionItemTitleTV.setText(game.getTitle());
			}

			if (collectionItemPlaysTV != null){
				// A non-null reason replaces the plays line entirely.
				if (game.getReason() == null){
					collectionItemPlaysTV.setText("Plays: " + String.valueOf(game.getNumOfPlays()));
				} else{
					collectionItemPlaysTV.setText(game.getReason());
				}
			}

			if (collectionItemIV != null){
				// parseGameDetailsXml gives every game it returns a thumbnail URL, falling back to
				// a default when none was read.
				Picasso.with(context).load(game.getThumbnailUrl().toString()).into(collectionItemIV);
			}
		}
		return gameView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row stays clickable, including separators or disabled items.
		return true;
	}
}
