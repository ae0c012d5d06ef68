/*
 * Holds one player's profile. The experience level and play speed are set by converting a
 * Spinner's selected position into a value. Per-game ratings are kept in a SparseIntArray keyed by
 * game ID. Players are compared by name only.
 */
package com.alnezo.ludome;

import android.util.SparseIntArray;
import android.widget.Spinner;

public class Player
{
    private String name;
    private int experienceLevel;
    private double playSpeedModifier;
    private int numOfPlays;
    private boolean isSelected;
    private SparseIntArray ratings;

    /**
     * Speed multipliers that setPlaySpeedModifier picks from by spinner position, from 1.0 for
     * position 0 up to 3 for position 4.
     */
    public final static double VERY_FAST_SPEED = 1.0, FAST_SPEED = 1.25, NORMAL_SPEED = 1.5, SLOW_SPEED = 2, VERY_SLOW_SPEED = 3;

    /**
     * Leaves ratings null, so getRating and setRating need setRatings to be called first.
     */
    public Player(String name)
    {
        this.name = name;
    }

    public Player(String name, int experienceLevel, double playSpeedModifier, int numOfPlays, boolean isSelected, SparseIntArray ratings)
    {
        this.name = name;
        this.experienceLevel = experienceLevel;
        this.playSpeedModifier = playSpeedModifier;
        this.numOfPlays = numOfPlays;
        this.isSelected = isSelected;
        this.ratings = ratings;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getExperienceLevel() {
        return experienceLevel;
    }

    public void setExperienceLevel(Spinner spinner)  //experience level is the spinner position counted down from 5.
    {
        int experienceLevel;

        experienceLevel = spinner.getSelectedItemPosition();
        // Example: position 0 gives level 5 and position 2 gives level 3; a spinner with nothing
        // selected reports -1, which gives 6.
        experienceLevel = 5 - experienceLevel;

        this.experienceLevel = experienceLevel;
    }

    public double getPlaySpeedModifier() {
        return playSpeedModifier;
    }

    public void setPlaySpeedModifier(Spinner spinner)
    {
        int spinnerPosition = spinner.getSelectedItemPosition();
        // Any position outside 0 to 4, including -1 when nothing is selected, keeps this 1.0, the
        // same value as VERY_FAST_SPEED.
        double playSpeedModifier = 1.0;  //value that the switch statement will assign to playSpeedModifier based on the spinner input.

        switch(spinnerPosition)
        {
            case 0:
                playSpeedModifier = Player.VERY_FAST_SPEED;
                break;
            case 1:
                playSpeedModifier = Player.FAST_SPEED;
                break;
            case 2:
                playSpeedModifier = Player.NORMAL_SPEED;
                break;
            case 3:
                playSpeedModifier = Player.SLOW_SPEED;
                break;
            case 4:
                playSpeedModifier = Player.VERY_SLOW_SPEED;
                break;
        }
        this.playSpeedModifier = playSpeedModifier;
    }

    public int getNumOfPlays() {
        return numOfPlays;
    }

    public void setNumOfPlays(int numOfPlays) {
        this.numOfPlays = numOfPlays;
    }

    public int getRating(int gameId) {

        return ratings.get(gameId, -1);  //returns -1 if key is not found.
    }

    public void setRating(int gameId, int rating) {
        // Ratings are keyed by game ID, matching Game.getGameID.
        ratings.put(gameId, rating);    //replaces any existing value in the sparse array with the specified key.
    }

    public SparseIntArray getRatings() {
        return ratings;
    }

    public boolean equalsPlayer(Player obj)
    {
        //players are compared by name only.
        String thisPlayersName = this.name;
        // String.equals is case-sensitive, so "Sam" and "sam" are different players.
        String objectsName = obj.getName();

        boolean equal = (thisPlayersName.equals(objectsName)) ? true : false;

        return equal;
    }

    public void setRatings(SparseIntArray ratings) {
        this.ratings = ratings;
    }
}
