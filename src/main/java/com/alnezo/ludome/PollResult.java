/*
 * Stores the vote counts for one player count from a game's poll: votes for best, recommended and
 * not recommended. Game keeps a list of these. The class only stores the values and does no
 * calculation.
 */
package com.alnezo.ludome;

public class PollResult
{
    private int numOfPlayers;
    private int numVotesBest;
    private int numVotesRecommended;
    private int numVotesNotRecommended;

    /**
     * Every count starts at zero until set.
     */
    public PollResult()
    {

    }

    public PollResult(int numOfPlayers, int numVotesBest, int numVotesRecommended, int numVotesNotRecommended)
    {
        this.numOfPlayers = numOfPlayers;
        this.numVotesBest = numVotesBest;
        this.numVotesRecommended = numVotesRecommended;
        this.numVotesNotRecommended = numVotesNotRecommended;
    }

    /**
     * Sets only the player count; all three vote counts stay at zero until their setters are
     * called.
     */
    public PollResult(int numOfPlayers)
    {
        this.numOfPlayers = numOfPlayers;
    }

    public int getNumOfPlayers() {
        return numOfPlayers;
    }

    public void setNumOfPlayers(int numOfPlayers) {
        this.numOfPlayers = numOfPlayers;
    }

    public int getNumVotesBest() {
        return numVotesBest;
    }

    public void setNumVotesBest(int numVotesBest) {
        this.numVotesBest = numVotesBest;
    }

    public int getNumVotesRecommended() {
        return numVotesRecommended;
    }

    public void setNumVotesRecommended(int numVotesRecommended) {
        this.numVotesRecommended = numVotesRecommended;
    }

    public int getNumVotesNotRecommended() {
        return numVotesNotRecommended;
    }

    public void setNumVotesNotRecommended(int numVotesNotRecommended) {
        this.numVotesNotRecommended = numVotesNotRecommended;
    }
}
