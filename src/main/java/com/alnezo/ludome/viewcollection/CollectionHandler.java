/*
 * Keeps one shared, in-memory board-game collection, filters it into a displayed list shown by a
 * list adapter, downloads the user's collection from BGG, and scores games for a chosen group of
 * players. getInstance builds the single instance once, from shared preferences and the database.
 * A sync runs CollectionSynchroniser on a background thread, which fetches the collection XML,
 * reconciles it with fullCollection and fetches details for new games; updateCollection then
 * merges the result on the main thread. displayedCollection is the adapter's own list, so every
 * populate and sort method rewrites it in place and then notifies the adapter. Database writes run
 * as small AsyncTasks, and saveLastSortedData writes the filter and sort state back to
 * preferences.
 */
package com.alnezo.ludome.viewcollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.alnezo.ludome.Game;
import com.alnezo.ludome.Player;
import com.alnezo.ludome.R;
import com.alnezo.ludome.UrlGenerator;
import com.alnezo.ludome.editplayers.PlayerHandler;
import com.alnezo.ludome.ludomedb.DatabaseController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParserException;

public class CollectionHandler {
    /**
     * Every known game, including expansions, games flagged deleted and games no longer owned; the
     * populate methods build displayedCollection from it. The constructor replaces it with the
     * list loaded from the database.
     */
    private ArrayList<Game> fullCollection = new ArrayList<>();
    /**
     * The constructor hands this exact list object to the adapter, so it is only ever cleared and
     * refilled. Reassigning it would leave the adapter showing the old list.
     */
    private ArrayList<Game> displayedCollection = new ArrayList<>();
    private final String TAG = getClass().getSimpleName();
    private static CollectionHandler collectionHandler;
    /**
     * Set true by synchroniseCollection when a download starts and cleared in updateCollection, so
     * a second sync cannot start while one is running.
     */
    private boolean isSynchronising;
    /**
     * Written by the background task and read in updateCollection on the main thread. Codes: 1
     * means a response too short to be a collection, 2 a connection or read failure, 3 a parse
     * failure; 0 means no error yet.
     */
    private boolean errorSynchronising;
    private int syncErrorCode;
    private int selectedGameId;
    /**
     * The scoring inputs: the time limit in minutes, the wanted weight bracket and the player
     * count. The constructor restores them from preferences and saveLastSortedData stores them.
     */
    private double timeLimit;
    private int requestedWeightBracket;
    private int numberOfPlayers;
    private GameCollectionAdapter collectionAdapter;
    private OnCollectionSynchronisedCallback onSyncCallback;
    private String dateLastSynchronised = "Never";
    private Context context;
    /**
     * One direction flag shared by every sort method, and each method flips it. After sortAz sorts
     * ascending, a following sortByWeight therefore sorts descending.
     */
    private boolean isSortedAscending = false;
    /**
     * Sort codes as set below: 1 recommendation, 2 title, 3 weight, 4 play time, 5 player count.
     */
    private int lastSortedBy;
    /**
     * sortGames recomputes the range of play counts over displayedCollection before scoring, and
     * createRecommendation reads it to scale the plays score.
     */
    private int lowestNumOfPlays;
    private int highestNumOfPlays;
    /**
     * In createRecommendation a value of 1 penalises only play times over the limit; any other
     * value penalises both over and under.
     */
    private int timeMode;
    /**
     * Set in sortGames to the lowest experience level among the selected players, starting from 5.
     */
    private int groupExperienceLevel;


    /**
     * doInBackground does the network and parse work off the main thread. On failure it returns
     * null and reports the cause through errorSynchronising and syncErrorCode. onPostExecute then
     * runs on the main thread.
     */
    class CollectionSynchroniser extends AsyncTask<URL, Void, ArrayList<Game>> {
        private Context context;
        /**
         * A response of this many characters or fewer is taken as a BGG error message and not as a
         * collection.
         */
        private static final int BGG_XML_ERROR_MESSAGE_LENGTH = 190;

        private CollectionSynchroniser(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<Game> doInBackground(URL... params) {
            ArrayList<Game> workingCollection = new ArrayList<>();
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            String XML = null;
            try {
                Log.d(TAG, params.toString());
                URL collectionUrl = params[0];
                urlConnection = (HttpURLConnection) collectionUrl.openConnection();
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();

                String line;
                // readLine drops the line terminators, so the lines are joined into one string
                // before parsing.
                while((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                XML = sb.toString();

                reader.close();
                inputStreamReader.close();
                inputStream.close();
                if (XML == null) {
                    Log.i(TAG, "No XML was received.");
                    errorSynchronising = true;
                    syncErrorCode = 3;
                    return null;
                } else if (XML.length() <= BGG_XML_ERROR_MESSAGE_LENGTH) {
                    Log.i(TAG, "XML error message received");
                    errorSynchronising = true;
                    syncErrorCode = 1;
                    return null;
                } else {
                    try {
                        Log.d(TAG, "Starting to parse collection XML");
                        workingCollection = new BggXmlParser(context).parseCollectionXml(XML);
                        Log.d(TAG, "Finished parsing collection XML");
                        // Reconciliation runs only when games are already held.
                        // updateOwnershipStatus must run first, because it needs every downloaded
                        // ID. removeGamesAlreadyInCollection then cuts the list down to new games,
                        // so details are fetched only for those. On a first sync the whole
                        // download is kept.
                        if (getFullCollectionSize() != 0) {
                            Log.d(TAG, "Starting to remove lost games");
                            // These calls are synchronized on the outer handler, so they hold its
                            // lock while running on the background thread.
                            updateOwnershipStatus(workingCollection);
                            Log.d(TAG, "Lost games removed; starting to remove duplicates from working list");
                            removeGamesAlreadyInCollection(workingCollection);
                            Log.d(TAG, "Duplicate games removed");
                        }
                        // Keeps one entry per game ID in the list that goes on to the details
                        // request.
                        removeDuplicates(workingCollection);
                    } catch (XmlPullParserException e) {
                        Log.e(TAG, "Problem parsing XML");
                        e.printStackTrace();
                        errorSynchronising = true;
                        syncErrorCode = 3;
                        return null;
                    } catch (IOException e) {
                        Log.e(TAG, "IO Exception while parsing XML");
                        e.printStackTrace();
                        errorSynchronising = true;
                        syncErrorCode = 2;
                        return null;
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not form connection");
                e.printStackTrace();
                errorSynchronising = true;
                syncErrorCode = 2;
                return null;
            } finally {
                // Releases the connection whether the read succeeds or fails part-way
                if (urlConnection != null) urlConnection.disconnect();
            }
            // Stays empty when there are no new games. updateCollection then adds nothing, but it
            // still saves and reports completion.
            ArrayList<Game> fullyPopulatedCollection = new ArrayList<>();
            if (workingCollection.size() > 0 ) {
                try {
                    Log.d(TAG, "Retrieving detailed information");
                    // One details request covers every new game, through a URL that UrlGenerator
                    // builds from the whole working list.
                    URL gameDetailUrl = UrlGenerator.getGameDetailsUrl(workingCollection);
                    Log.d(TAG, gameDetailUrl.toString());
                    // Reuses urlConnection, so the finally block below disconnects this second
                    // connection.
                    urlConnection = (HttpURLConnection) gameDetailUrl.openConnection();
                    urlConnection.connect();
                    inputStream = urlConnection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    XML = sb.toString();
                    Log.d(TAG, "Received game details");

                    reader.close();
                    inputStreamReader.close();
                    inputStream.close();
                    // The parser fills in details for the games in workingCollection from this
                    // response, and its result becomes the task's return value.
                    fullyPopulatedCollection = new BggXmlParser(context).parseGameDetailsXml(workingCollection, XML);

                } catch (IOException e) {
                    Log.e(TAG, "Could not download information");
                    e.printStackTrace();
                    errorSynchronising = true;
                    syncErrorCode = 2;
                    return null;
                } catch (XmlPullParserException e) {
                    Log.e(TAG, "Could not parse XML data");
                    e.printStackTrace();
                    errorSynchronising = true;
                    syncErrorCode = 3;
                    return null;
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }
            return fullyPopulatedCollection;
        }

        @Override
        protected void onPostExecute(ArrayList<Game> populatedCollection) {
            // Each path that returns null has set errorSynchronising first, so updateCollection
            // takes its error branch and never iterates a null list.
            updateCollection(populatedCollection);
        }
    }

    /**
     * Saves the full collection off the main thread. It works on a copy of the list taken under
     * the handler's lock, although the Game objects inside the copy are shared.
     */
    public class SaveCollectionToDatabase extends AsyncTask<Void, Void, Void> {
        private Context context;

        public SaveCollectionToDatabase(Context context) {
            this.context = context;
        }
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<Game> collection = getCopyOfFullCollection();
            DatabaseController.saveCollectionToDatabase(context, collection);
            return null;
        }
    }

    /**
     * Deletes the single game passed as the first parameter; any further parameters are ignored.
     */
    public class DeleteGameFromDatabase extends AsyncTask<Game, Void, Void>{
        private Context context;

        public DeleteGameFromDatabase(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Game... params) {
            Game game = params[0];
            DatabaseController.deleteGameFromDatabaseCollection(context, game);
            return null;
        }
    }

    /**
     * Resets the single game passed as the first parameter in the database; any further parameters
     * are ignored.
     */
    public class ResetGameInDatabase extends AsyncTask<Game, Void, Void> {
        private Context context;

        public ResetGameInDatabase(Context context) {
            this.context = context;
        }
        @Override
        protected Void doInBackground(Game... params) {
            Game game = params[0];
            DatabaseController.resetGameInDatabaseCollection(context, game);
            return null;
        }
    }

    /**
     * Restores the filters from preferences and loads fullCollection from the database. It then
     * builds the displayed list, which leaves it title-sorted with weight brackets set, re-sorts
     * it by score, and finally wraps it in the adapter.
     */
    private CollectionHandler(Context context) {
        this.context = context;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        timeMode = sharedPreferences.getInt("timeMode", 0);
        // Preferences keep the limit as a float, which is widened here; saveLastSortedData narrows
        // it back.
        timeLimit = sharedPreferences.getFloat("timeLimit", 0);
        numberOfPlayers = sharedPreferences.getInt("numberOfPlayers", 0);
        requestedWeightBracket = sharedPreferences.getInt("requestedWeightBracket", 0);
        fullCollection = DatabaseController.getFullCollectionFromDatabase(context, fullCollection);
        populateDisplayedCollection();
        // Highest score first. For example, a game scoring 7.2 comes before one scoring 5.1, and
        // equal scores compare as 0.
        Collections.sort(displayedCollection, new Comparator<Game>() {
            @Override
            public int compare(Game lhs, Game rhs) {
                double difference = lhs.getScore() - rhs.getScore();
                if (difference > 0) {
                    return -1;
                } else if (difference < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        collectionAdapter = new GameCollectionAdapter(context, R.layout.collection_item_view, displayedCollection);
    }

    /**
     * Builds the instance only once. Later calls swap in the caller's context, so toasts,
     * preferences and database tasks use the most recent one.
     */
    public static CollectionHandler getInstance(Context context) {
        if (collectionHandler == null) {
            collectionHandler = new CollectionHandler(context);
        } else {
            collectionHandler.context = context;
        }

        return collectionHandler;
    }

    /**
     * Returns the existing instance and leaves its context unchanged. It builds a new one with a
     * null context only if none exists yet.
     */
    public static CollectionHandler getInstance() {
        if (collectionHandler == null) {
            collectionHandler = new CollectionHandler(null);
        }
        return collectionHandler;
    }

    public void saveCollectionToDatabase() {
        new SaveCollectionToDatabase(context).execute();
    }

    public boolean isSynchronising() {
        return isSynchronising;
    }

    /**
     * Clears the deleted flag on every game, rebuilds and redraws the displayed list, then saves
     * the whole collection.
     */
    public void undeleteAllGames() {
        for (Game g : fullCollection) {
            g.setHasBeenDeleted(false);
        }
        populateDisplayedCollection();
        collectionAdapter.notifyDataSetChanged();
        saveCollectionToDatabase();
    }

    /**
     * Leaves the adapter un-notified; callers such as undeleteAllGames and updateCollection notify
     * it themselves. The weight brackets are recomputed against this list and it ends sorted by
     * title.
     */
    public void populateDisplayedCollection() {
        //Uses games from the full collection flagged as in the collection
        displayedCollection.clear();
        for (Game g : fullCollection) {
            if (!g.isExpansion() && g.isInCollection() && !g.hasBeenDeleted()) {
                displayedCollection.add(g);
            }
        }
        updateGameWeightBrackets();
    }

    /**
     * Unlike the main list, this one includes expansions, as long as they are owned and flagged
     * deleted.
     */
    public void populateHiddenCollection() {
        //Uses games from the full collection flagged as deleted
        displayedCollection.clear();
        for (Game g : fullCollection) {
            if (g.hasBeenDeleted() && g.isInCollection()) {
                displayedCollection.add(g);
            }
        }
        notifyAdapterOfChange();
    }

    public void populateExpansions() {
        //Uses games from the full collection flagged as an expansion
        displayedCollection.clear();
        for (Game g : fullCollection) {
            if (g.isInCollection() && g.isExpansion() && !g.hasBeenDeleted()) {
                displayedCollection.add(g);
            }
        }

        notifyAdapterOfChange();
    }

    public void notifyAdapterOfChange() {
        collectionAdapter.notifyDataSetChanged();
    }

    /**
     * Re-sorts by the scores stored by the last sortGames run, without recomputing them. Only the
     * reason text is rebuilt, against the current player count; for example, a score of 7.345
     * shows "73.45% match".
     */
    public void sortByLastRecommendation () {
        sortByScore(displayedCollection);

        for (Game g : displayedCollection) {
            if (numberOfPlayers >= g.getMinPlayers() && numberOfPlayers <= g.getMaxPlayers()) {
                g.setReason(String.format("%.2f", g.getScore() * 10) + "% match");
            } else {
                g.setReason("Cannot accommodate players");
            }
        }
        collectionAdapter.notifyDataSetChanged();
        lastSortedBy = 1;
    }

    public void deleteGameFromDatabase(Context context, Game g) {
        new DeleteGameFromDatabase(context).execute(g);
    }

    public void setTimeMode(int timeMode) {
        this.timeMode = timeMode;
    }

    public void resetGameInDatabase(Context context, Game g) {
        new ResetGameInDatabase(context).execute(g);
    }
    
    /**
     * Saves the sort and filter state under the keys the constructor reads back. apply() writes
     * asynchronously.
     */
    public void saveLastSortedData() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isSortedAscending", isSortedAscending);
        editor.putInt("lastSortedBy", lastSortedBy);
        editor.putFloat("timeLimit", (float) timeLimit);
        editor.putInt("requestedWeightBracket", requestedWeightBracket);
        editor.putInt("numberOfPlayers", numberOfPlayers);
        editor.putInt("timeMode", timeMode);
        editor.apply();
    }

    public void setIsSortedAscending(boolean isSortedAscending) {
        this.isSortedAscending = isSortedAscending;
    }

    public void setOnCollectionSynchronisedListener(OnCollectionSynchronisedCallback callback) {
        onSyncCallback = callback;
    }

    public void removeOnCollectionSynchronisedListener() {
        onSyncCallback = null;
    }

    /**
     * The user-facing entry point. It shows a toast when a sync is already running, where
     * synchroniseCollection would return silently.
     */
    public void synchroniseCollectionByUser() {
        if (isSynchronising) {
            Toast toast = Toast.makeText(context, "Synchronisation already in progress", Toast.LENGTH_LONG);
            toast.show();
            return;
        } else {
            synchroniseCollection();
        }
    }

    /**
     * Synchronized so that checking and setting isSynchronising happen together for concurrent
     * callers. Each path that does not start the task clears the flag again; otherwise it stays
     * set until updateCollection runs.
     */
    public synchronized void synchroniseCollection() {
        if (isSynchronising) return;
        isSynchronising = true;
        errorSynchronising = false;
        syncErrorCode = 0;
        Log.d(TAG, "Starting to sync collection");
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String username = sharedPreferences.getString("username", "");
            // An empty username ends the sync here, with no network request.
            if (username.equals("")) {
                Toast toast = Toast.makeText(context, "No BGG username provided", Toast.LENGTH_LONG);
                toast.show();
                isSynchronising = false;
            } else {
                URL collectionUrl = UrlGenerator.getCollectionUrl(username);
                Log.d(TAG, collectionUrl.toString());
                Toast toast = Toast.makeText(context, "Requesting collection information from BGG - this may take a while...", Toast.LENGTH_LONG);
                toast.show();
                new CollectionSynchroniser(context).execute(collectionUrl);
            }

        } catch (MalformedURLException e) {
            Log.e(TAG, "Error with URL");
            Toast toast = Toast.makeText(context, "Problem fetching collection - check your username in settings", Toast.LENGTH_LONG);
            toast.show();
            e.printStackTrace();
            isSynchronising = false;
        }
    }

    public synchronized int getDisplayedCollectionSize() {
        return displayedCollection.size();
    }

    public synchronized int getFullCollectionSize() {
        return fullCollection.size();
    }

    /**
     * Collects the first game seen for each ID, then uses retainAll to filter the working list
     * against those games by Game.equals. The nested scan takes time proportional to the square of
     * the list length.
     */
    private synchronized void removeDuplicates(ArrayList<Game> workingCollection) {
        ArrayList<Game> uniquesList = new ArrayList<>();
        boolean duplicateFound;

        for (Game workingCollectionGame : workingCollection) {
            duplicateFound = false;
            for (Game uniqueCollectionGame : uniquesList) {
                if (workingCollectionGame.getGameID() == uniqueCollectionGame.getGameID()) {
                    duplicateFound = true;
                    break;
                }
            }
            if (!duplicateFound) {
                uniquesList.add(workingCollectionGame);
            }
        }

        workingCollection.retainAll(uniquesList);
    }

    /**
     * On success the new games are appended to fullCollection, the displayed list is rebuilt, the
     * collection is saved, and then the listener, adapter and user are told. On failure,
     * syncErrorCode chooses the message. isSynchronising is cleared on both paths so that a later
     * sync can start.
     */
    public synchronized void updateCollection(ArrayList<Game> populatedCollection) {
        if (!errorSynchronising) {
            for (Game g : populatedCollection) {
                fullCollection.add(g);
            }
            populateDisplayedCollection();
            updateGameWeightBrackets();
            new SaveCollectionToDatabase(context).execute();
            if (onSyncCallback != null) onSyncCallback.onCollectionSynchronised();
            collectionAdapter.notifyDataSetChanged();
            Toast.makeText(context, "Synchronisation complete", Toast.LENGTH_LONG).show();
        } else {
            String errorMessage;
            switch(syncErrorCode) {
                case 1:
                    errorMessage = "BGG not responding - check your username or try again later";
                    break;
                case 2:
                    errorMessage = "Problem fetching collection - check your internet connection";
                    break;
                case 3:
                    errorMessage = "Problem reading collection - check your username in settings";
                    break;
                default:
                    errorMessage = "Problem while synchronising - please try again";
                    break;
            }
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
        isSynchronising = false;
    }

    /**
     * Removes from the working list each game whose ID is already in fullCollection. removeAll is
     * given objects taken from the working list itself, so it finds them there.
     */
    private synchronized void removeGamesAlreadyInCollection(ArrayList<Game> workingCollection) {
        ArrayList<Game> duplicatesList = new ArrayList<>();
        for (Game workingCollectionGame : workingCollection) {
            for (Game fullCollectionGame : fullCollection) {
                if (workingCollectionGame.getGameID() == fullCollectionGame.getGameID()) {
                    duplicatesList.add(workingCollectionGame);
                    break;
                }
            }
        }
        workingCollection.removeAll(duplicatesList);
    }

    /**
     * Flags each held game as owned exactly when its ID appears in the download. Games missing
     * from the download stay in fullCollection, keeping their plays and deleted flag, but drop out
     * of every populate method, since all of them require isInCollection.
     */
    private synchronized void updateOwnershipStatus(ArrayList<Game> workingCollection) {
        for (Game g : fullCollection) {
            boolean gameFound = false;
            int gameId = g.getGameID();
            for (Game workingGame : workingCollection) {
                if(gameId == workingGame.getGameID()) {
                    gameFound = true;
                    break;
                }
            }
            if (gameFound) {
                //The game has been found within the new collection download
                g.setIsInCollection(true);
            } else {
                g.setIsInCollection(false);
            }
        }
    }

    public int getSelectedGameId() {
        return selectedGameId;
    }

    /**
     * A new list holding the same Game objects, so callers can iterate it while fullCollection
     * changes.
     */
    public synchronized ArrayList<Game> getCopyOfFullCollection() {
        ArrayList<Game> collection = new ArrayList<>();
        collection.addAll(fullCollection);
        return collection;
    }

    public void setSelectedGameId(int selectedGameId) {
        this.selectedGameId = selectedGameId;
        Log.i(TAG, "Selected game set to " + selectedGameId);
    }

    public void setTimeLimit(double timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setRequestedWeightBracket(int requestedWeightBracket) {
        this.requestedWeightBracket = requestedWeightBracket;
    }

    public void setNumberOfPlayers(int numberOfPlayers) {
        this.numberOfPlayers = numberOfPlayers;
    }

    public GameCollectionAdapter getCollectionAdapter() {
        return collectionAdapter;
    }

    public void setDateLastSynchronised(String dateLastSynchronised) {
        this.dateLastSynchronised = dateLastSynchronised;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public interface OnCollectionSynchronisedCallback {
        void onCollectionSynchronised();
    }


    /**
     * Changes only the displayed list; fullCollection and the database keep the game.
     */
    public void removeGameFromDisplayedCollection(Game g) {
        displayedCollection.remove(g);
    }

    public synchronized void removeGameFromFullCollection(Game g) {
        fullCollection.remove(g);
    }

    /**
     * Sets the group experience level and the range of play counts, scores each displayed game,
     * sorts by score, refills displayedCollection in place, redraws and saves.
     * createRecommendation changes and returns the same Game object, so the list ends up holding
     * the same games. lastSortedBy is not set here.
     */
    public void sortGames(Context context) {
        PlayerHandler playerHandler = PlayerHandler.getInstance(context);
        ArrayList<Player> players = playerHandler.getSelectedPlayers();
        ArrayList<Game> workingCollection = new ArrayList<>();

        //The group's experience level is that of its least experienced player
         groupExperienceLevel = 5; //default max
        // With no selected players the level stays at 5.
        for (Player p : players) {
            if (p.getExperienceLevel() < groupExperienceLevel) {
                groupExperienceLevel = p.getExperienceLevel();
            }
        }

        // Starts from the extremes so that the first game sets both bounds. On an empty list they
        // stay at these values, but no game is scored.
        lowestNumOfPlays = Integer.MAX_VALUE; //default min
        highestNumOfPlays = 0; //default max

        for (Game g: displayedCollection) {
            if (g.getNumOfPlays() > highestNumOfPlays) {
                highestNumOfPlays = g.getNumOfPlays();

            }
            if (g.getNumOfPlays() < lowestNumOfPlays) {
                lowestNumOfPlays = g.getNumOfPlays();
            }
        }

        for (Game g : displayedCollection) {
            workingCollection.add(createRecommendation(players, g));
        }
        sortByScore(workingCollection);
        displayedCollection.clear();
        displayedCollection.addAll(workingCollection);
        workingCollection.clear();

        collectionAdapter.notifyDataSetChanged();
        new SaveCollectionToDatabase(context).execute();
    }

    /**
     * Sorts in place, highest score first.
     */
    private void sortByScore(ArrayList<Game> collection) {
        Collections.sort(collection, new Comparator<Game>() {
            @Override
            public int compare(Game lhs, Game rhs) {
                double difference = lhs.getScore() - rhs.getScore();
                if (difference > 0) return -1;
                else if (difference < 0) return 1;
                else return 0;
            }
        });
    }

    /**
     * Scores one game on six parts, each on a 0 to 10 scale and multiplied by a weight. The
     * weights are the six preference values divided by their total, so they add up to 1; with
     * every preference at its 1.0 default, each weight is 1/6. The weighted sum is stored as the
     * score, together with a percentage reason.
     */
    private Game createRecommendation(ArrayList<Player> players, Game g) {
        double experienceScore;
        double requestedWeightScore;
        double numOfPlaysScore;
        double numOfPlayersScore;
        double ratingsScore;
        double playTimeScore;

        double gameComplexity;
        double expectedPlayTime = 0;

        int minPlayersGame = g.getMinPlayers();
        int maxPlayersGame = g.getMaxPlayers();

        // A game that cannot seat the chosen player count scores 0 and returns before any
        // preference is read.
        if(!(numberOfPlayers >= minPlayersGame && numberOfPlayers <= maxPlayersGame)) {
            g.setScore(0);
            g.setReason("Cannot accommodate players");
            return g;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        double prefsPlayTime = Double.parseDouble(sharedPreferences.getString("gamePlayTime", "1.0"));
        double prefsNumOfPlayers = Double.parseDouble(sharedPreferences.getString("playerCountSuitability", "1.0"));
        double prefsRatings = Double.parseDouble(sharedPreferences.getString("playerRatings", "1.0"));
        double prefsExperience = Double.parseDouble(sharedPreferences.getString("playerExperience", "1.0"));
        double prefsRequestedWeight = Double.parseDouble(sharedPreferences.getString("requestedGameWeight", "1.0"));
        double prefsNumOfPlays = Double.parseDouble(sharedPreferences.getString("numberOfPlays", "1.0"));

        double totalWeight = prefsPlayTime + prefsNumOfPlayers + prefsRatings + prefsExperience + prefsRequestedWeight + prefsNumOfPlays;

        double playTimeWeight = prefsPlayTime / totalWeight;
        double numOfPlayersWeight = prefsNumOfPlayers / totalWeight;
        double ratingsWeight = prefsRatings / totalWeight;
        double experienceWeight = prefsExperience / totalWeight;
        double requestedWeightWeight = prefsRequestedWeight / totalWeight;
        double numOfPlaysWeight = prefsNumOfPlays / totalWeight;

        //Get expected playtime
        int playTimeRange = g.getMaxPlayTime() - g.getMinPlayTime();
        // Models play time as linear in the player count. The per-player step is the play-time
        // range divided by the player range, in integer division. For a 30–90 minute game for 2–5
        // players the step is 60/3 = 20, and the starting time is 90 − 5×20 = −10. A game with a
        // fixed player count gets a step of 0 and a starting time equal to its maximum time.
        int playerRange = g.getMaxPlayers() - g.getMinPlayers();
        int adjustedPlayTimePerPlayer = 0;
        if (playerRange != 0) {
            adjustedPlayTimePerPlayer = playTimeRange / playerRange;
        }
        int startingTime = g.getMaxPlayTime() - (g.getMaxPlayers() * adjustedPlayTimePerPlayer);

        double speedModifiedStartingTime;

        // Each of the numberOfPlayers seats adds its share of the starting time plus one step,
        // scaled by a selected player's speed modifier while selected players remain. startingTime
        // / numberOfPlayers is integer division. For the example above with 3 players and
        // modifiers of 1.0, each seat adds −3 + 20 = 17, for an expected 51 minutes.
        for (int n = 0; n < numberOfPlayers; n++) {
            if (n < players.size()) {
                double playerSpeedModifier = players.get(n).getPlaySpeedModifier();
                speedModifiedStartingTime = startingTime / numberOfPlayers * playerSpeedModifier;
                expectedPlayTime += speedModifiedStartingTime + (adjustedPlayTimePerPlayer * playerSpeedModifier);
            } else {
                expectedPlayTime += startingTime / numberOfPlayers + adjustedPlayTimePerPlayer;
            }

        }
        // Costs 0.1 points per minute over the limit, with a floor of 0. An expected 51 minutes
        // against a 45-minute limit gives 10 − 0.6 = 9.4 before weighting.
        if (timeMode == 1) {
            double timeOvershoot = expectedPlayTime - timeLimit;
            if (timeOvershoot < 0) timeOvershoot = 0;
            playTimeScore = 10 - (0.1 * timeOvershoot);
            if (playTimeScore < 0) playTimeScore = 0;
            playTimeScore = playTimeScore * playTimeWeight;

        } else {
            // Only one of overshoot and undershoot can be non-zero, so the minimum works out to 10
            // − 0.1 × the gap in either direction. A game 30 minutes short of the limit scores 7.
            double timeOvershoot = expectedPlayTime - timeLimit;
            if (timeOvershoot < 0) timeOvershoot = 0;
            double overshootScore = 10 - (0.1 * timeOvershoot);
            if (overshootScore < 0) overshootScore = 0;

            double timeUndershoot = timeLimit - expectedPlayTime;
            if (timeUndershoot < 0) timeUndershoot = 0;
            double undershootScore = 10 - (0.1 * timeUndershoot);
            if (undershootScore < 0) undershootScore = 0;

            playTimeScore = Math.min(overshootScore * playTimeWeight, undershootScore * playTimeWeight);
        }

        // The group is judged by its lowest rating. Each selected player's own rating is used, or
        // the public rating when the player has none (−1); a negative public rating is skipped.
        // With no selected players, or no rating below 10, the score stays at 10.
        double lowestRating = 10;
        for (Player p : players) {
            if (p.getRating(g.getGameID()) == -1) {
                //The game is not rated by this player, so use the public rating
                if (g.getRating() < lowestRating && g.getRating() >= 0) {
                    lowestRating = g.getRating();
                }
            } else {
                if (p.getRating(g.getGameID()) < lowestRating) {
                    lowestRating = p.getRating(g.getGameID());
                }
            }
        }
        ratingsScore = lowestRating;
        ratingsScore = ratingsScore * ratingsWeight;

        // Maps the player-count suitability for this count to 10, 7.5, 5, 2.5 or 0; any other
        // value also gives 0.
        switch (g.getPlayerNumberSuitability(numberOfPlayers)) {
            case Game.PERFECT:
                numOfPlayersScore = 10.0;
                break;
            case Game.GREAT:
                numOfPlayersScore = 7.5;
                break;
            case Game.GOOD:
                numOfPlayersScore = 5.0;
                break;
            case Game.OK:
                numOfPlayersScore = 2.5;
                break;
            case Game.BAD:
                numOfPlayersScore = 0.0;
                break;
            default:
                numOfPlayersScore = 0.0;
                break;
        }
        numOfPlayersScore = numOfPlayersScore * numOfPlayersWeight;

        // Falls linearly from 10 for the least-played game to 0 for the most-played one. With
        // plays ranging from 0 to 20, a game played 5 times scores 10 − 5 × 0.5 = 7.5. When every
        // game has the same play count, each scores 10.
        if (highestNumOfPlays - lowestNumOfPlays != 0) {
            double scoreRange = 10.0;
            double scorePerUnit = scoreRange / (highestNumOfPlays - lowestNumOfPlays);

            int gamePlays = g.getNumOfPlays();
            int difference = gamePlays - lowestNumOfPlays;

            numOfPlaysScore = 10 - (difference * scorePerUnit);
        } else {
            numOfPlaysScore = 10;
        }


        numOfPlaysScore = numOfPlaysScore * numOfPlaysWeight;

        gameComplexity = g.getWeightBracket();
        // Each case gives a 0-to-1 match for the game's bracket. 0 accepts any bracket. 1 declines
        // linearly: bracket 1 gives 1, 2 gives 0.75 and 5 gives 0. 2 accepts only brackets below
        // 3, 3 only brackets 2 to 4, and 4 only brackets 4 and up.
        switch (requestedWeightBracket) {
            case 0:
                requestedWeightScore = 1;
                break;
            case 1:
                requestedWeightScore = 1 - ((g.getWeightBracket() - 1) * 0.25);
                break;
            case 2:
                switch (g.getWeightBracket()) {
                    case 3:
                        requestedWeightScore = 0;
                        break;
                    case 4:
                        requestedWeightScore = 0;
                        break;
                    case 5:
                        requestedWeightScore = 0;
                        break;
                    default:
                        requestedWeightScore = 1;
                }
                break;
            case 3:
                switch (g.getWeightBracket()) {
                    case 1:
                        requestedWeightScore = 0;
                        break;
                    case 5:
                        requestedWeightScore = 0;
                        break;
                    default:
                        requestedWeightScore = 1;
                }
                break;
            case 4:
                switch (g.getWeightBracket()) {
                    case 3:
                        requestedWeightScore = 0;
                        break;
                    case 2:
                        requestedWeightScore = 0;
                        break;
                    case 1:
                        requestedWeightScore = 0;
                        break;
                    default:
                        requestedWeightScore = 1;
                }
                break;
            default:
                requestedWeightScore = 10;
                break;
        }
        // Scales the 0-to-1 match up to the 0-to-10 range before weighting.
        requestedWeightScore = requestedWeightScore * 10 * requestedWeightWeight;

        // Each bracket above the group's experience level costs 2.5 points. A bracket-5 game for a
        // level-2 group is 3 over and scores 10 − 7.5 = 2.5; games at or below the level score the
        // full 10.
        int experienceDifference = (int) Math.max(gameComplexity - groupExperienceLevel, 0);
        experienceScore = 10 - (2.5 * experienceDifference);
        experienceScore = experienceScore * experienceWeight;

        // The sum of the six weighted parts. The reason shows it times ten as a percentage, so
        // 8.123 shows "81.23% match".
        double score = requestedWeightScore + experienceScore + numOfPlayersScore + numOfPlaysScore + ratingsScore + playTimeScore;

        g.setScore(score);
        g.setReason(String.format("%.2f", score * 10) + "% match");
        Log.i(TAG, g.getTitle() + " experience level: " + experienceScore);
        Log.i(TAG, g.getTitle() + " requested weight: " + requestedWeightScore);
        Log.i(TAG, g.getTitle() + " num of plays: " + numOfPlaysScore);
        Log.i(TAG, g.getTitle() + " num of players: " + numOfPlayersScore);
        Log.i(TAG, g.getTitle() + " ratings: " + ratingsScore);
        Log.i(TAG, g.getTitle() + " play time: " + playTimeScore);

        return g;
    }

    public Game getGameFromFullCollection(int id) {
        return findGameById(id);
    }

    /**
     * Scans the singleton's full collection and returns the first game with this ID, or null when
     * none matches.
     */
    public static Game findGameById(int id) {
        CollectionHandler collectionHandler = CollectionHandler.getInstance();
        ArrayList<Game> collection = collectionHandler.fullCollection;
        Game g = null;
        for (Game game : collection) {
            if (game.getGameID() == id) {
                g = game;
                break;
            }
        }
        return g;
    }

    /**
     * Splits the displayed list into five weight brackets that are relative to the list itself. It
     * sorts heaviest first, gives the top fifth bracket 5 and the next fifth bracket 4, gives the
     * middle bracket 3 plus any remainder, gives the next fifths brackets 2 and 1, then re-sorts
     * by title. With 12 games: indices 0–1 get 5, 2–3 get 4, 4–7 get 3, 8–9 get 2 and 10–11 get 1.
     * With fewer than 5 games every game gets 3.
     */
    public void updateGameWeightBrackets() {
        int numOfGames = displayedCollection.size();

        int bracketSize = numOfGames / 5;
        int mediumBracketSize = numOfGames - (bracketSize * 4);

        Collections.sort(displayedCollection, new Comparator<Game>() {
            @Override
            public int compare(Game lhs, Game rhs) {
                if (lhs.getWeight() < rhs.getWeight()) {
                    return 1;
                } else if (lhs.getWeight() > rhs.getWeight()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        for (int n = 0; n < bracketSize; n++) {
            displayedCollection.get(n).setWeightBracket(5);
        }

        for (int n = bracketSize; n < bracketSize * 2; n++) {
            displayedCollection.get(n).setWeightBracket(4);
        }

        for (int n = bracketSize * 2; n < (bracketSize * 2) + mediumBracketSize; n++) {
            displayedCollection.get(n).setWeightBracket(3);
        }

        for (int n = (bracketSize * 2) + mediumBracketSize; n < (bracketSize * 3) + mediumBracketSize; n++) {
            displayedCollection.get(n).setWeightBracket(2);
        }
        for (int n = (bracketSize * 3) + mediumBracketSize; n < (bracketSize * 4) + mediumBracketSize; n++) {
            displayedCollection.get(n).setWeightBracket(1);
        }

        Collections.sort(displayedCollection, new Comparator<Game>() {
            @Override
            public int compare(Game lhs, Game rhs) {
                return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
            }
        });
    }

    /**
     * Like the other sort methods, it reverses direction on each call through the shared
     * isSortedAscending flag, rewrites each game's reason text to match the sort, and records its
     * code in lastSortedBy.
     */
    public void sortAz() {
        if (!isSortedAscending) {
            Collections.sort(displayedCollection, new Comparator<Game>() {
                @Override
                public int compare(Game lhs, Game rhs) {
                    return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                }
            });
            isSortedAscending = true;
        } else {
            Collections.sort(displayedCollection, new Comparator<Game>() {
                @Override
                public int compare(Game lhs, Game rhs) {
                    return rhs.getTitle().compareToIgnoreCase(lhs.getTitle());
                }
            });
            isSortedAscending = false;
        }
        setSortViewsToNumberOfPlays();
        collectionAdapter.notifyDataSetChanged();
        lastSortedBy = 2;
    }

    public void sortByWeight() {
        if (!isSortedAscending) {
            Collections.sort(displayedCollection, new Comparator<Game>() {
                @Override
                public int compare(Game lhs, Game rhs) {
                    if (lhs.getWeight() > rhs.getWeight()) {
                        return 1;
                    } else if (rhs.getWeight() > lhs.getWeight()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            isSortedAscending = true;
        } else {
            Collections.sort(displayedCollection, new Comparator<Game>() {
                @Override
                public int compare(Game lhs, Game rhs) {
                    if (lhs.getWeight() > rhs.getWeight()) {
                        return -1;
                    } else if (rhs.getWeight() > lhs.getWeight()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            isSortedAscending = false;
        }
        setSortViewsToGameWeight();
        collectionAdapter.notifyDataSetChanged();
        lastSortedBy = 3;
    }

    public void sortByPlayTime() {
        if (!isSortedAscending) {
            Collections.sort(displayedCollection, new Comparator<Game>() {
                @Override
                public int compare(Game lhs, Game rhs) {
                    // Ascending by maximum play time only; games with equal maxima keep their
                    // relative order, since Collections.sort is stable.
                    return lhs.getMaxPlayTime() - rhs.getMaxPlayTime();
                }
            });
            isSortedAscending = true;
        } else {
            Collections.sort(displayedCollection, new Comparator<Game>() {
                @Override
                public int compare(Game lhs, Game rhs) {
                    return rhs.getMaxPlayTime() - lhs.getMaxPlayTime();
                }
            });
            isSortedAscending = false;
        }
        setSortViewsToPlayTime();
        collectionAdapter.notifyDataSetChanged();
        lastSortedBy = 4;
    }

    public void sortByNumOfPlayers() {
        if (!isSortedAscending) {
            Collections.sort(displayedCollection, new Comparator<Game>() {
                @Override
                public int compare(Game lhs, Game rhs) {
                    // Ascending by maximum player count only, with equal maxima keeping their
                    // current order.
                    return lhs.getMaxPlayers() - rhs.getMaxPlayers();
                }
            });
            isSortedAscending = true;
        } else {
            Collections.sort(displayedCollection, new Comparator<Game>() {
                @Override
                public int compare(Game lhs, Game rhs) {
                    return rhs.getMaxPlayers() - lhs.getMaxPlayers();
                }
            });
            isSortedAscending = false;
        }
        setSortViewsToNumberOfPlayers();
        collectionAdapter.notifyDataSetChanged();
        lastSortedBy = 5;
    }

    /**
     * The title sort shows play counts as each game's reason text.
     */
    public void setSortViewsToNumberOfPlays() {
        for (Game g : displayedCollection) {
            g.setReason("Plays: " + g.getNumOfPlays());
        }
    }

    /**
     * Turns the bracket set by updateGameWeightBrackets into a label shown under the raw weight; a
     * bracket outside 1 to 5 shows "Unknown".
     */
    public void setSortViewsToGameWeight() {
        String weightBracketString;
        for (Game g : displayedCollection) {
            switch (g.getWeightBracket()) {
                case 1:
                    weightBracketString = "Light";
                    break;
                case 2:
                    weightBracketString = "Medium-Light";
                    break;
                case 3:
                    weightBracketString = "Medium";
                    break;
                case 4:
                    weightBracketString = "Medium-Heavy";
                    break;
                case 5:
                    weightBracketString = "Heavy";
                    break;
                default:
                    weightBracketString = "Unknown";
                    break;
            }
            g.setReason("Weight: " + g.getWeight() + "\n" + weightBracketString);
        }
    }

    public void setSortViewsToPlayTime() {
        for (Game g : displayedCollection) {
            g.setReason("Min: " + g.getMinPlayTime() + " mins\nMax: " + g.getMaxPlayTime() + " mins");
        }
    }

    public void setSortViewsToNumberOfPlayers() {
        for (Game g : displayedCollection) {
            g.setReason(g.getMinPlayers() + " - " + g.getMaxPlayers() + "\n" + "players");
        }
    }

    /**
     * Accepts any code without checking it; the sort methods use the codes 1 to 5.
     */
    public void setLastSortedBy(int sortCode) {
        lastSortedBy = sortCode;
    }
}
