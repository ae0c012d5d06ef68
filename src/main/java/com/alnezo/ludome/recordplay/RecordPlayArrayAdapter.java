/*
 * Builds each row of the record-play list: the player's name, a checkbox set from the player's own
 * selected flag, and a rating bar for the game chosen in CollectionHandler. Ratings are stored as
 * whole numbers on twice the star scale. The bar shows half the stored value and writes back
 * double what the user picks. The bar is visible only for selected players, and
 * RecordPlayActivity.togglePlayer flips its visibility when a box is ticked.
 */
package com.alnezo.ludome.recordplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnezo.ludome.Player;
import com.alnezo.ludome.R;
import com.alnezo.ludome.viewcollection.CollectionHandler;

import java.util.ArrayList;

/**
 * Array adapter used to populate the Record Play Activity.
 * Contains the player name, a checkbox to choose players, and a rating bar to show how
 * well the player liked the game.
 */
public class RecordPlayArrayAdapter extends ArrayAdapter<Player> {


    public RecordPlayArrayAdapter(Context context, int resource, ArrayList<Player> players) {
        super(context, resource, players);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout playerView = (LinearLayout) convertView;

        LayoutInflater mInflater = LayoutInflater.from(getContext());

        CollectionHandler collectionHandler = CollectionHandler.getInstance(super.getContext());

        if (playerView == null) {
            playerView = (LinearLayout) mInflater.inflate(R.layout.record_play_item, null);
        }

        // Retrieving a single player
        Player player = super.getItem(position);
        // The value is cast to float before halving so half stars survive: a stored 7 shows as 3.5
        // stars, where integer division would give 3.
        float playerRating = ((float)player.getRating(collectionHandler.getSelectedGameId())) / 2;

        // If a player is found then populate the player item.
        if (player != null) {
            TextView playerName = (TextView) playerView.findViewById(R.id.choose_player_item_name);
            CheckBox isPlaying = (CheckBox) playerView.findViewById(R.id.choose_player_item_isplaying);
            RatingBar ratingBar = (RatingBar)playerView.findViewById(R.id.record_play_rating_bar);
            ratingBar.setRating(playerRating);

            if (playerName != null){
                playerName.setText(player.getName());
            }

            if (isPlaying != null){
                if (player.isSelected()){
                    isPlaying.setChecked(true);
                } else {
                    isPlaying.setChecked(false);
                }
            }

            if (ratingBar != null){
                // The listener is replaced on every call, so a recycled row writes to the player
                // it now shows rather than to an earlier one.
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // setRating calls made in code also fire this listener, so this check
                        // keeps them from writing the shown value back. A user choosing 4.5 stars
                        // stores 9.
                        if (fromUser){
                            player.setRating(collectionHandler.getSelectedGameId(), (int)(rating*2));
                        }
                    }
                });

                // The rating bar is only shown for selected players.
                if (player.isSelected()){
                    ratingBar.setRating(playerRating);
                    ratingBar.setVisibility(View.VISIBLE);
                } else {
                    ratingBar.setRating(playerRating);
                    ratingBar.setVisibility(View.GONE);
                }
            }
        }

        return playerView;
    }
}
