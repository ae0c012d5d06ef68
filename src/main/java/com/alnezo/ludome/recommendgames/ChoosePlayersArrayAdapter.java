/*
 * Builds each row of a player list: the player's name, their play count, and a checkbox that is
 * ticked when the player is in PlayerHandler's selected list. Both ChoosePlayersActivity (all
 * players) and RecommendGamesActivity (selected players only) use this adapter.
 */
package com.alnezo.ludome.recommendgames;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnezo.ludome.Player;
import com.alnezo.ludome.R;
import com.alnezo.ludome.editplayers.PlayerHandler;

import java.util.ArrayList;

/**
 * Class for populating a ListView for entries of a player.
 */
public class ChoosePlayersArrayAdapter extends ArrayAdapter<Player> {

    /**
     * The given list backs the adapter directly, so the activities refresh it with
     * notifyDataSetChanged instead of re-creating it.
     */
    public ChoosePlayersArrayAdapter(Context context, int resource, ArrayList<Player> chosenPlayers) {
        super(context, resource, chosenPlayers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout playerView = (LinearLayout) convertView;

        LayoutInflater mInflater = LayoutInflater.from(getContext());

        PlayerHandler playerHandler = PlayerHandler.getInstance(super.getContext());
        // The selected list is fetched on every call, so ticks follow the latest toggles.
        ArrayList<Player> chosenPlayers = playerHandler.getSelectedPlayers();

        // A row is inflated only when there is no recycled view to reuse.
        if (playerView == null) {
            playerView = (LinearLayout) mInflater.inflate(R.layout.choose_player_item, null);
        }

        // Retrieving a single player
        Player player = super.getItem(position);

        // If a player is found then populate the player item.
        if (player != null) {
            TextView playerName = (TextView) playerView.findViewById(R.id.choose_player_item_name);
            CheckBox isPlaying = (CheckBox) playerView.findViewById(R.id.choose_player_item_isplaying);
            TextView numOfPlays = (TextView)playerView.findViewById(R.id.choose_player_item_num_of_plays);

            if (playerName != null){
                playerName.setText(player.getName());
            }

            if (numOfPlays != null){
                numOfPlays.setText("Plays: " + player.getNumOfPlays());
            }

            // The checkbox is set both ways because a recycled row keeps its old state; a row
            // reused for an unselected player would otherwise stay ticked.
            if (isPlaying != null){
                if (chosenPlayers.contains(player)){
                    isPlaying.setChecked(true);
                } else {
                    isPlaying.setChecked(false);
                }
            }

        }

        return playerView;
    }
}
