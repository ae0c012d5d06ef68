/*
 * Holds one board game's data, including its player-count suitabilities and a score and reason
 * that can be set on it. Suitabilities live in a SparseIntArray that maps a player count to one of
 * the five codes declared below. updatePlayerNumberSuitabilities keeps that map's keys matching
 * the minPlayers to maxPlayers range. getSuitabilityString reads the map to list every player
 * count that has a given code. Three suitability methods need the map to be set first, through a
 * constructor or setPlayerNumberSuitabilities; getSuitabilityString copes with it being null.
 */
package com.alnezo.ludome;

import android.content.Context;
import android.util.SparseIntArray;

import java.net.URL;
import java.util.ArrayList;

public class Game
{
    private int gameID;
    private String title;
    private URL thumbnailUrl;

    private double weight;
    private int weightBracket;

    private int minPlayers;
    private int maxPlayers;

    private int minPlayTime;
    private int maxPlayTime;

    private double rating;
    private int numOfPlays;

    private boolean isExpansion;
    private boolean isInCollection;
    private boolean hasBeenDeleted;  //flag used to indicate that a game is locally registered as deleted, even if XML collection file hasn't been refreshed.
    /**
     * Poll rows for this game, one per player count; this class only stores and returns them.
     */
    private ArrayList<PollResult> pollResults;

    private String reason;
    private double score;

    /**
     * Maps a player count to a suitability code, for example {2: GREAT, 3: PERFECT, 4: OK}; keys
     * stay in ascending order, which getSuitabilityString relies on for its output order.
     */
    private SparseIntArray playerNumberSuitabilities;

    /**
     * The five suitability codes run from 0 (PERFECT) to 4 (BAD); OK is the value
     * updatePlayerNumberSuitabilities gives to player counts that have no entry yet.
     */
    public final static int PERFECT = 0;
    public final static int GREAT = 1;
    public final static int GOOD = 2;
    public final static int OK = 3;
    public final static int BAD = 4;

    /**
     * Leaves playerNumberSuitabilities null, so setPlayerSuitability, getPlayerNumberSuitability
     * and updatePlayerNumberSuitabilities throw a NullPointerException until
     * setPlayerNumberSuitabilities is called.
     */
    public Game() {

    }



    /**
     * The suitability array is stored as the same object the caller passed, so later calls to
     * updatePlayerNumberSuitabilities or setPlayerSuitability change the caller's array too.
     */
    public Game(int gameID, String title, URL thumbnailUrl, double weight, int weightBracket, int minPlayers, int maxPlayers, int minPlayTime, int maxPlayTime, double rating, int numOfPlays, boolean isExpansion, boolean isInCollection, boolean hasBeenDeleted, String reason, double score, SparseIntArray playerNumberSuitabilities)
    {
        this.gameID = gameID;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.weight = weight;
        this.weightBracket = weightBracket;
        this.minPlayers = minPlayers;
        this.maxPlayers = maxPlayers;
        this.minPlayTime = minPlayTime;
        this.maxPlayTime = maxPlayTime;
        this.rating = rating;
        this.numOfPlays = numOfPlays;
        this.isExpansion = isExpansion;
        this.isInCollection = isInCollection;
        this.hasBeenDeleted = hasBeenDeleted;
        this.reason = reason;
        this.score = score;
        this.playerNumberSuitabilities = playerNumberSuitabilities;
    }

    public boolean hasBeenDeleted() {
        return hasBeenDeleted;
    }

    public void setHasBeenDeleted(boolean hasBeenDeleted) {
        this.hasBeenDeleted = hasBeenDeleted;
    }

    public ArrayList<PollResult> getPollResults() {
        return pollResults;
    }

    public void setPollResults(ArrayList<PollResult> pollResults) {
        this.pollResults = pollResults;
    }

    public SparseIntArray getPlayerNumberSuitabilities() {
        return playerNumberSuitabilities;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /**
     * The map must be non-null here; -1 never clashes with a real code, because the codes run from
     * 0 to 4.
     */
    public int getPlayerNumberSuitability(int numOfPlayers)
    {
        return playerNumberSuitabilities.get(numOfPlayers, -1); //return a 'suitability' of -1 if it's not in this array.
    }

    public String getSuitabilityString(Context context, int suitability)  //should give something like "2, 3, 4 players".
    {
        int[] playerNumbersArray;
        int numOfElements = 0, i;

        // A null map leaves the count at zero, so the method returns the "none" string instead of
        // failing.
        if(playerNumberSuitabilities != null) {
            for (i = 0; i < playerNumberSuitabilities.size(); i++) {
                if (playerNumberSuitabilities.valueAt(i) == suitability)  //check if the player-number's suitability is the same as the one passed in to this method.
                    numOfElements++;
            }
        }

        // With no matches the result comes from a string resource, which is why a Context is
        // needed.
        if(numOfElements == 0)  //there are no player numbers with this suitability
        {
            String suitabilityString = context.getString(R.string.none);
            return suitabilityString;
        }
        else {
            // The first pass only counted matches so that this array could be sized exactly; the
            // second pass fills it with the matching keys in ascending order.
            playerNumbersArray = new int[numOfElements];
            int currentIndex = 0;

            for (i = 0; i < playerNumberSuitabilities.size(); i++) {
                if (playerNumberSuitabilities.valueAt(i) == suitability) {
                    playerNumbersArray[currentIndex] = playerNumberSuitabilities.keyAt(i);
                    currentIndex++;
                }
            }

            String numOfPlayersString = "";

            // Example: with {2: GREAT, 3: GREAT, 4: GOOD} and suitability GREAT, the array is [2,
            // 3] and the result is "2, 3 players"; a single match such as [5] gives "5 players".
            for (i = 0; i < playerNumbersArray.length; i++) {
                numOfPlayersString += playerNumbersArray[i];

                if (i < playerNumbersArray.length - 1)
                    numOfPlayersString += ", ";  //add a comma and a space for all but the final item.
            }

            numOfPlayersString += " players";

            return numOfPlayersString;
        }
    }

    public void setPlayerNumberSuitabilities(SparseIntArray playerNumberSuitabilities) {
        this.playerNumberSuitabilities = playerNumberSuitabilities;
    }

    /**
     * Builds a game that holds only its ID, enough for equalsGame, which compares IDs alone.
     */
    public Game(int gameID)
    {
        this.gameID = gameID;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getWeightBracket() {
        return weightBracket;
    }

    public void setWeightBracket(int weightBracket) {
        this.weightBracket = weightBracket;
    }

    public boolean isExpansion() {
        return isExpansion;
    }

    public void setIsExpansion(boolean isExpansion) {
        this.isExpansion = isExpansion;
    }

    public int getGameID() {
        return gameID;
    }

    public void setGameID(int gameID) {
        this.gameID = gameID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public URL getThumbnailUrl() {
        return thumbnailUrl;
    }
    
    public void setThumbnailUrl(URL url) {
        this.thumbnailUrl = url;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getMinPlayers() {
        return minPlayers;
    }

    public void setMinPlayers(int minPlayers) {
        this.minPlayers = minPlayers;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public int getMinPlayTime() {
        return minPlayTime;
    }

    public void setMinPlayTime(int minPlayDuration) {
        this.minPlayTime = minPlayDuration;
    }

    public int getMaxPlayTime() {
        return maxPlayTime;
    }

    public void setMaxPlayTime(int maxPlayDuration) {
        this.maxPlayTime = maxPlayDuration;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getNumOfPlays() {
        return numOfPlays;
    }

    public void setNumOfPlays(int numOfPlays) {
        this.numOfPlays = numOfPlays;
    }

    public boolean isInCollection() {
        return isInCollection;
    }

    public void setIsInCollection(boolean isInCollection) {
        this.isInCollection = isInCollection;
    }

    /**
     * The text starts with a newline, and the thumbnail URL must be set because toString is called
     * on it.
     */
    public String toString()
    {
        String toStringText = "";  //all the pieces of text to append to this string.
        toStringText += "\nGame ID: " + String.valueOf(this.getGameID());
        toStringText += "\nTitle: " + this.getTitle();
        toStringText += "\nMin Players: " + String.valueOf(this.getMinPlayers());
        toStringText += "\nMax Players: " + String.valueOf(this.getMaxPlayers());
        toStringText += "\nMin Play Time: " + String.valueOf(this.getMinPlayTime());
        toStringText += "\nMax Play Time: " + String.valueOf(this.getMaxPlayTime());
        toStringText += "\nRating: " + String.valueOf(this.getRating());
        toStringText += "\nNumber of plays: " + String.valueOf(this.getNumOfPlays());
        toStringText += "\nThumbnail URL: " + this.getThumbnailUrl().toString();
        toStringText += "\nIs expansion: " + String.valueOf(this.isExpansion);

        return toStringText;
    }

    /**
     * Two games count as equal when their IDs match; title and every other field are ignored.
     */
    public boolean equalsGame(Game obj)
    {
        int thisGamesId = this.gameID;
        int objectsGameId = obj.getGameID();

        return (thisGamesId == objectsGameId) ? true : false;
    }

    /**
     * Adds the entry, or replaces any entry already stored for that player count.
     */
    public void setPlayerSuitability(int playerNumber, int playerSuitability)
    {
        playerNumberSuitabilities.put(playerNumber, playerSuitability);
    }

    /**
     * Makes the map's keys exactly match the range minPlayers to maxPlayers. It adds OK for
     * missing counts, keeps existing codes and drops keys outside the range. Example: min 2, max
     * 4, map {1: GOOD, 3: PERFECT} becomes {2: OK, 3: PERFECT, 4: OK}. If minPlayers is greater
     * than maxPlayers, nothing is added and every key falls outside the range, so the map ends up
     * empty.
     */
    public void updatePlayerNumberSuitabilities()
    {
        int i;
        for(i = minPlayers; i <= maxPlayers; i++)  //add any elements to the sparse array so all player numbers have a suitability assigned.
        {
            // -1 marks an absent key, because stored codes are always 0 to 4.
            if(playerNumberSuitabilities.get(i, -1) == -1)  //if the current player number isn't already in the array.
                setPlayerSuitability(i, OK);
        }

        // Keys are gathered before any are deleted, because deleting while stepping through
        // keyAt(i) shifts later entries down and the loop would skip one after each removal.
        int numOfElementsToRemove = 0;

        for(i = 0; i < playerNumberSuitabilities.size(); i++) //count how many elements to remove.
        {
            if(playerNumberSuitabilities.keyAt(i) < minPlayers || playerNumberSuitabilities.keyAt(i) > maxPlayers)
                numOfElementsToRemove++;
        }

        if(numOfElementsToRemove != 0)
        {
            // Sized from the count above, so the second pass fills it exactly.
            int entriesToRemove[] = new int[numOfElementsToRemove];
            int currentEntry = 0;
            for(i = 0; i < playerNumberSuitabilities.size(); i++)  //list all the elements to be removed (ie, with a key lower than minPlayers or higher than maxPlayers).
            {
                if(playerNumberSuitabilities.keyAt(i) < minPlayers || playerNumberSuitabilities.keyAt(i) > maxPlayers)
                {
                    entriesToRemove[currentEntry] = playerNumberSuitabilities.keyAt(i);
                    currentEntry++;
                }
            }

            // Deletes by key rather than by index, so the shifting caused by earlier removals does
            // not matter here.
            for(i = 0; i < entriesToRemove.length; i++)
            {
                playerNumberSuitabilities.delete(entriesToRemove[i]);
            }
        }
    }
}
