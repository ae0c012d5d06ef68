/*
 * Keeps the app's player list in memory as one shared instance, loaded from the database the first
 * time it is requested, along with a second list of the players marked as selected. Both lists are
 * handed out by reference, so the screens that sort, edit, add or remove entries act on the same
 * objects. A position taken from the list is only valid until the list is sorted again.
 * SavePlayers writes a given list back to the database on a background thread.
 */
package com.alnezo.ludome.editplayers;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnezo.ludome.Player;
import com.alnezo.ludome.R;
import com.alnezo.ludome.ludomedb.DatabaseController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlayerHandler {

	private ArrayList<Player> players;
	private ArrayList<Player> selectedPlayers;

	private static PlayerHandler ourInstance;

	public static PlayerHandler getInstance(Context context) {
		// The context only matters on the first call, which loads the players; later calls return
		// the existing instance and ignore their context.
		if (ourInstance == null) {
			ourInstance = new PlayerHandler(context);
		}
		return ourInstance;
	}

	private PlayerHandler(Context context) {
		players = DatabaseController.getPlayersFromDatabase(context);
		Collections.sort(players, new Comparator<Player>() {
			@Override
			public int compare(Player lhs, Player rhs) {
				// Most plays first: lhs with 3 plays and rhs with 7 gives 4, so rhs sorts ahead.
				return (rhs.getNumOfPlays() - lhs.getNumOfPlays());
			}
		});
		selectedPlayers = new ArrayList<>();
		for(Player player : players){
			if(player.isSelected()){
				selectedPlayers.add(player);
			}
		}
	}

	/**
	 * Comparison is exact and case-sensitive; the first match is returned, or null when no name
	 * matches.
	 */
	public Player getPlayerByName(String playerName) {
		Player player = null;
		for (Player player1 : players) {
			if (player1.getName().equals(playerName)) {
				player = player1;
				break;
			}
		}
		return player;
	}

	public void addPlayerToList(Player player){
		players.add(player);
	}

	public ArrayList<Player> getPlayers() {
		return players;
	}

	public void setPlayers(ArrayList<Player> players) {
		this.players = players;
	}

	public ArrayList<Player> getSelectedPlayers(){
		return selectedPlayers;
	}

	public void removePlayerFromChosenList(Player player){
		if(selectedPlayers.contains(player)){
			selectedPlayers.remove(player);
		}
	}

	/**
	 * The row must hold the checkbox and name views, and its text must be an existing player's
	 * exact name, because the result of the lookup is used directly.
	 */
	public void togglePlayer(LinearLayout playerItem){
		CheckBox checkbox = (CheckBox) playerItem.findViewById(R.id.choose_player_item_isplaying);
		TextView textView = (TextView)playerItem.findViewById(R.id.choose_player_item_name);
		String playerName = String.valueOf(textView.getText());
		Boolean isPlaying = checkbox.isChecked();
		Player player = getPlayerByName(playerName);
		if (isPlaying) {
			player.setIsSelected(true);
			players.set(players.indexOf(player), player);
			selectedPlayers.add(player);
		} else {
			player.setIsSelected(false);
			players.set(players.indexOf(player), player);
			selectedPlayers.remove(player);
		}
	}

	public void sortPlayersAZ() {
		Collections.sort(getPlayers(), new Comparator<Player>() {
			@Override
			public int compare(Player lhs, Player rhs) {
				// Case is ignored, so "bob" sorts before "Carl".
				return (lhs.getName().compareToIgnoreCase(rhs.getName()));
			}
		});
	}

	public void sortPlayersByNumOfPlays() {
		Collections.sort(getPlayers(), new Comparator<Player>() {
			@Override
			public int compare(Player lhs, Player rhs) {
				return (rhs.getNumOfPlays() - lhs.getNumOfPlays());
			}
		});
	}

	public static class SavePlayers extends AsyncTask<ArrayList, Void, Void> {

		private Context context;

		public SavePlayers(Context context){
			this.context = context;
		}

		@Override
		protected Void doInBackground(ArrayList... params) {
			ArrayList<Player> players = params[0];
			DatabaseController.savePlayersToDatabase(context, players);
			return null;
		}
	}
}
