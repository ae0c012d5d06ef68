package com.alnezo.ludome.viewcollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.Xml;

import com.alnezo.ludome.Game;
import com.alnezo.ludome.PollResult;
import com.alnezo.ludome.UrlGenerator;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads two BGG XML formats: a collection listing, turned into new Game objects, and a details
 * document whose boardgame elements are applied, by position, to an existing list. The collection
 * parse keeps its state in the fields game, collection and parser between the read* helpers, so
 * two collection parses on one instance must not overlap.
 */
public class BggXmlParser {

    private Context context;

    private Game game;
    private ArrayList<Game> collection;
    private XmlPullParser parser;
    private final String className = getClass().getSimpleName();
    /**
     * Passed as the namespace to every getAttributeValue call, so attributes are matched by name
     * without a namespace.
     */
    private final String ns = null;
    /**
     * This has no scheme. It goes through UrlGenerator.getThumbnailUrl, the same call
     * readThumbnailUrl uses for collection thumbnails.
     */
    private final String defaultThumbnailUrl = "//cf.geekdo-images.com/ZKxV_BckGWDF9h185zs9X-9n3iU=/fit-in/246x300/pic1657689.jpg";

    public BggXmlParser(Context context){
        this.context = context;
    }

    /*
     * This takes an ArrayList of Games and a String which must contain only the XML document
     * from a BGG "game details" query, and reads it as an XML document.
     * It iterates through each game in order and reads the details downloaded from BGG to add them to
     * the corresponding Game object. Each game whose details have been read is added to a new
     * ArrayList, which is returned.
     * Details read:
     * Element: boardgamecategory - "Expansion for Base-game" marks the game as an expansion
     * Element: boardgameexpansion - an "inbound" value of "true" marks the game as an expansion
     * Element: poll (name "suggested_numplayers") - The value ("Best/Recommended/Not rec") is used to
     * calculate the suitability of each player count.
     * Element: averageweight
     */
    public ArrayList<Game> parseGameDetailsXml(ArrayList<Game> startingArray, String xmlString) throws XmlPullParserException, IOException {

        ArrayList<Game> returnedArray = new ArrayList<>();

        StringReader stringReader = new StringReader(xmlString);
        // This local parser hides the field, so a details parse never disturbs the state used by
        // parseCollectionXml.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stringReader);

        Game game;

        int eventType = parser.getEventType();
        // i ties the n-th boardgame element to startingArray.get(n), so the details must come in
        // the same order as the list. get(0) needs a non-empty list.
        int i = 0;
        game = startingArray.get(i);

        Log.d(className, "Parsing details for " + game.getTitle());

        // This loops through the entire XML document, reading the details of each
        // game in turn.
        while (eventType != XmlPullParser.END_DOCUMENT){

            // After every game in startingArray has had its boardgame element, the remaining
            // events are read and ignored until END_DOCUMENT.
            if (i < startingArray.size()){

                // Check to see if the game being parsed matches the game at the current index
                // in the given collection ArrayList. If not, then we know we've crossed over
                // to the details for a new game so we update it.
                if (!game.equalsGame(startingArray.get(i))){
                    game = startingArray.get(i);
                    Log.d(className, "Parsing details for " + game.getTitle());
                }

                // Skip forward to the next start or end tag
                while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_TAG){
                    eventType = parser.next();
                }

                // If we reached a START_TAG ...
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();

                    // Read value of boardgamecategory / boardgameexpansion elements to determine
                    // if game is an expansion
                    switch (name) {
                        case "boardgamecategory":
                            Log.d(className, "Checking board game category for " + game.getTitle());
                            // nextText moves the parser to this element's end tag, but eventType
                            // still holds START_TAG, so the END_TAG check below does not fire
                            // here.
                            String boardGameCategory = parser.nextText();
                            // This is an exact, case-sensitive match. Other category text leaves
                            // the flag unchanged, and this method never sets it back to false.
                            if (boardGameCategory.equals("Expansion for Base-game")) {
                                game.setIsExpansion(true);
                                Log.d(className, "Setting category to expansion.");
                            }
                            break;
                        case "boardgameexpansion":
                            String expansionInbound = parser.getAttributeValue(ns, "inbound");
                            Log.d(className, "Expansion status detected for " + game.getTitle());
                            // Only the literal "true" counts. A missing attribute or any other
                            // value leaves the flag unchanged.
                            if (expansionInbound != null && expansionInbound.equals("true")) {
                                game.setIsExpansion(true);
                                Log.d(className, "Expansion status set for " + game.getTitle());
                            }
                            break;
                        case "poll":
                            String type = parser.getAttributeValue(ns, "name");
                            if (type.equals("suggested_numplayers")) {
                                Log.d(className, "Getting poll results for " + game.getTitle());
                                // readGamePollResults moves the parser past the end of this poll.
                                // Suitability is computed only after that, and it relies on
                                // min/max players already being on the Game from the collection
                                // parse.
                                game = readGamePollResults(game, parser);
                                game = calculatePlayerNumberSuitability(game);
                                Log.d(className, "Successfully parsed poll results for " + game.getTitle());
                            }
                            break;
                        case "averageweight":
                            Log.d(className, "Getting weight for " + game.getTitle());
                            // Non-numeric text throws NumberFormatException, which ends the whole
                            // details parse.
                            double weight = Double.parseDouble(parser.nextText());
                            game.setWeight(weight);
                            Log.d(className, "Successfully parsed weight for " + game.getTitle());
                            break;
                    }
                }
                // Now we move on to the next game if we've reached the end of a boardgame
                // element.
                if (eventType == XmlPullParser.END_TAG){
                    // Only the end of a boardgame element advances i. End tags of nested elements
                    // do not.
                    if(parser.getName().equals("boardgame")){
                        if (game.getThumbnailUrl() == null){
                            URL defaultImageUrl = UrlGenerator.getThumbnailUrl(defaultThumbnailUrl);
                            game.setThumbnailUrl(defaultImageUrl);
                        }
                        // These flags overwrite earlier values on the same object, so a previously
                        // hidden game becomes visible again after a details parse.
                        game.setHasBeenDeleted(false);
                        game.setIsInCollection(true);
                        // The same Game instances taken from startingArray are modified and
                        // returned. Games past the last boardgame element in the document are left
                        // out.
                        returnedArray.add(game);
                        i++;
                    }
                }
            }
            eventType = parser.next();
        }

        return returnedArray;
    }

    /*
     * Algorithm to establish a suitability score for each suitable player number option
     * in a game.
     */
    private Game calculatePlayerNumberSuitability(Game game){

        // Scores each player count in the poll: 0 is the single count with the highest Best share,
        // 1 means Best is the plurality, 2 means well recommended, 3 is the default, and 4 means
        // Not Recommended is the plurality. Example: 6 Best, 3 Recommended and 1 Not Recommended
        // give Best 0.6, so the score is 1, or 0 if that is the top Best share.
        ArrayList<PollResult> results = game.getPollResults();
        ArrayList<PollResult> filteredResults = new ArrayList<>();
        int minPlayers = game.getMinPlayers();
        int maxPlayers = game.getMaxPlayers();

        // Filter out any results outside the minimum/maximum number of players
        // for the game.
        for (PollResult result: results){
            // The range is inclusive. If min and max players are both 0 (stats missing), nothing
            // passes and the result array stays empty.
            if (result.getNumOfPlayers() >= minPlayers
                        && result.getNumOfPlayers() <= maxPlayers){
                filteredResults.add(result);
            }
        }

        // This holds the result of the suitability algorithm, keyed by player number,
        // with lower values meaning more suitable.
        SparseIntArray playerNumberSuitabilities = new SparseIntArray();

        // Iterates through each player number suitability result
        double highestPercentageBest = 0;
        // This is used only when highestPercentageBest ends above 0, so its starting value of 0 is
        // never written.
        int playerOptionRatedHighest = 0;
        for (PollResult result:filteredResults){

            /*
             * These are all the ratings for the player number being iterated over.
             */
            int playerNumberOptions = result.getNumOfPlayers();
            double votesBest = result.getNumVotesBest();
            double votesRecommended = result.getNumVotesRecommended();
            double votesNotRecommended = result.getNumVotesNotRecommended();

            double percentVotesBest = 0;
            double percentVotesRecommended = 0;
            double percentVotesNotRecommended = 0;

            // With zero votes, all shares stay 0. No strict comparison below succeeds, so that
            // count keeps the default score of 3.
            if (votesBest + votesRecommended + votesNotRecommended != 0) {
                percentVotesBest = votesBest / (votesBest + votesRecommended + votesNotRecommended);
                percentVotesRecommended = votesRecommended / (votesBest + votesRecommended + votesNotRecommended);
                percentVotesNotRecommended = votesNotRecommended / (votesBest + votesRecommended + votesNotRecommended);
            }

            // Recommended must be strictly above two thirds, e.g. 8 of 10 votes. A tie for the
            // plurality, such as 4 Best, 4 Recommended and 2 Not Recommended, matches no branch
            // and keeps the default 3.
            double acceptableRecommendationScore = 2.0 / 3;

            // Low integer means more suitable
            playerNumberSuitabilities.append(playerNumberOptions, Game.OK);

            // Decision making algorithm
            if (percentVotesBest > percentVotesRecommended
                    && percentVotesBest > percentVotesNotRecommended) {
                // Best must strictly exceed both other shares.
                playerNumberSuitabilities.put(playerNumberOptions, Game.GREAT);
                // Because of >=, when Best shares are equal the later result in poll order becomes
                // the top count.
                if (percentVotesBest >= highestPercentageBest) {
                    highestPercentageBest = percentVotesBest;
                    playerOptionRatedHighest = playerNumberOptions;
                }
            } else if (percentVotesRecommended > acceptableRecommendationScore) {
                // This scores 2 even when Best leads Not Recommended by nothing, e.g. 1 Best, 8
                // Recommended, 1 Not Recommended.
                playerNumberSuitabilities.put(playerNumberOptions, Game.GOOD);
            } else if (percentVotesRecommended > percentVotesBest
                    && percentVotesRecommended > percentVotesNotRecommended) {
                if ((percentVotesBest > percentVotesNotRecommended)) {
                    // Example: 3 Best, 5 Recommended, 2 Not Recommended scores 2; 2 Best, 5
                    // Recommended, 3 Not Recommended scores 3.
                    playerNumberSuitabilities.put(playerNumberOptions, Game.GOOD);
                } else {
                    playerNumberSuitabilities.put(playerNumberOptions, Game.OK);
                }
            } else if (percentVotesNotRecommended > percentVotesBest
                    && percentVotesNotRecommended > percentVotesRecommended) {
                playerNumberSuitabilities.put(playerNumberOptions, Game.BAD);
            }
        }

	    // If a player number suitability has been calculated, set the most
	    // suitable score to '0', overriding anything which may have been set
	    // during the loop
        if (highestPercentageBest > 0){
            // highestPercentageBest is raised only in the Best branch, so the 0 always replaces a
            // 1.
            playerNumberSuitabilities.put(playerOptionRatedHighest, Game.PERFECT);
        }

	    // Write the player number suitabilities and return the game
        game.setPlayerNumberSuitabilities(playerNumberSuitabilities);

        return game;
    }

    /*
     * This loops through the XML and populates the Game.pollResults ArrayList with
     * each result read from the poll queried. It hands off work to a readPollResult()
     * function, to actually read the contents of each result.
     */
    private Game readGamePollResults(Game game, XmlPullParser parser) throws XmlPullParserException, IOException {

        // Entered with the parser on the poll start tag. That tag is not "results", so the first
        // pass simply steps past it.
        int eventType = parser.getEventType();
        String name = "";

        ArrayList<PollResult> pollResults = new ArrayList<>();

        // This loops through the XML document until it reaches the end tag
        // of 'poll'
        while (!name.equals("poll")) {
            // Move down until the next START_TAG or END_TAG
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_TAG) {
                eventType = parser.next();
            }

            if (eventType == XmlPullParser.START_TAG) {
                // parser.getName() returns the name of the tag
                // e.g. 'poll', 'results', etc
                String tagName = parser.getName();

                if (tagName.equals("results")) {
                    // If tag name is "results", try to read the data from the tag, skipping it
                    // if the player number can't be read
                    try {
                        PollResult pollResult = new PollResult();

                        // The "numplayers" attribute indicates how many players this result
                        // is referencing, so need to set that in PollResult object
                        String numOfPlayersString = parser.getAttributeValue(ns, "numplayers");
                        // A missing or non-integer numplayers throws NumberFormatException. That
                        // is caught below, and this results element is dropped without calling
                        // readPollResult.
                        int numOfPlayers = Integer.parseInt(numOfPlayersString);
                        pollResult.setNumOfPlayers(numOfPlayers);

                        // Read the actual scores from inside the XML and add them to pollResult
                        pollResult = readPollResult(pollResult, parser);

                        // As long as the player number is valid, add it to the
                        // pollResults array
                        pollResults.add(pollResult);

                    } catch (NumberFormatException ex) {}
                }
            }

            if (eventType == XmlPullParser.END_TAG) {
                // name changes only on end tags, so the loop stops at the first poll end tag. The
                // nested elements have other names.
                name = parser.getName();
            }
            eventType = parser.next();
        }
	    // Once done, set game.pollResults to the pollResults array
        game.setPollResults(pollResults);
        return game;
    }

	/*
	 * This method is called from readGamePollResults. It is handed the current state
	 * of a pollResult object, then loops through the elements inside a results tag,
	 * reading the number of votes in each of the categories (Best, Recommended, Not
	 * Recommended) and recording them in the pollResult.
	 */
    private PollResult readPollResult(PollResult pollResult, XmlPullParser parser) throws XmlPullParserException, IOException {

        // Entered on the results start tag. Any category without a result element keeps 0 votes.
        int eventType = parser.getEventType();
        String name = "";

        int numResultsBest = 0;
        int numResultsRecommended = 0;
        int numResultsNotRecommended = 0;

        // This loops through the XML document until it reaches the end tag
        // of 'results'
        while (!name.equals("results")){
            // Move down until the next START_TAG or END_TAG
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_TAG){
                eventType = parser.next();
            }

            if (eventType == XmlPullParser.START_TAG){
                String tagName = parser.getName();

                if (tagName.equals("result")){

                    // The "value" attribute tells us what type of score this is
                    // (e.g. "Best", "Recommended" or "Not Recommended")
                    String resultValue = parser.getAttributeValue(ns, "value");

                    // The "numvotes" attribute holds the number of votes for that type of score
                    switch (resultValue){
                        // Matching is exact and case-sensitive; other value strings are ignored. A
                        // missing or non-integer numvotes throws NumberFormatException, which
                        // readGamePollResults catches, dropping this player count.
                        case "Best":
                            numResultsBest = Integer.parseInt(parser.getAttributeValue(ns, "numvotes"));
                            break;
                        case "Recommended":
                            numResultsRecommended = Integer.parseInt(parser.getAttributeValue(ns, "numvotes"));
                            break;
                        case "Not Recommended":
                            numResultsNotRecommended = Integer.parseInt(parser.getAttributeValue(ns, "numvotes"));
                            break;
                    }
                }
            }

            if (eventType == XmlPullParser.END_TAG){
                // The loop stops at the first results end tag. The next() below then steps past it
                // before returning.
                name = parser.getName();
            }

            eventType = parser.next();
        }

	    // Once the entire results element has been read, write the values to pollResult
        pollResult.setNumVotesBest(numResultsBest);
        pollResult.setNumVotesRecommended(numResultsRecommended);
        pollResult.setNumVotesNotRecommended(numResultsNotRecommended);

        return pollResult;
    }

    /**
     * Each item start tag creates a new Game. The name, thumbnail, stats, rating and numplays tags
     * that follow are written to that latest Game.
     */
    public ArrayList<Game> parseCollectionXml(String xmlString) throws XmlPullParserException, IOException {
        StringReader stringReader = new StringReader(xmlString);

        // A new list is made on each call, so earlier results are not added to.
        collection = new ArrayList<>();

        parser = Xml.newPullParser();
        parser.setInput(stringReader);

        int eventType = parser.getEventType();

        // This loops through the XML document until it reaches the end
        // of the document
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if(eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                switch (name){
                    case "item":
                        readItem();
                        break;
                    case "name":
                        readTitle();
                        break;
                    case "thumbnail":
                        readThumbnailUrl();
                        break;
                    case "stats":
                        readStats();
                        break;
                    case "rating":
                        readRating();
                        break;
                    case "numplays":
                        readNumPlays();
                        break;
                }
            }
            eventType = parser.next();
        }
        return collection;
    }

    private void readItem() throws IOException, XmlPullParserException {
        game = new Game();
        // objectid must be an integer; otherwise parseInt throws and the whole collection parse
        // ends.
        int id = Integer.parseInt(parser.getAttributeValue(ns, "objectid"));
        game.setGameID(id);
    }

    private void readTitle() throws IOException, XmlPullParserException {
        String title = parser.nextText();
        game.setTitle(title);
    }

    private void readThumbnailUrl() throws IOException, XmlPullParserException {
        String thumbnailUrlString = parser.nextText();
        URL thumbnailUrl = UrlGenerator.getThumbnailUrl(thumbnailUrlString);
        game.setThumbnailUrl(thumbnailUrl);
    }

    /**
     * A missing attribute stores 0. A present but non-integer value throws NumberFormatException.
     */
    private void readStats() throws IOException, XmlPullParserException {

        int minPlayers = 0;
        int maxPlayers = 0;
        int minPlayTime = 0;
        int maxPlayTime = 0;

        String minPlayersString = parser.getAttributeValue(ns, "minplayers");
        String maxPlayersString = parser.getAttributeValue(ns, "maxplayers");
        String minPlayTimeString = parser.getAttributeValue(ns, "minplaytime");
        String maxPlayTimeString = parser.getAttributeValue(ns, "maxplaytime");

        if (minPlayersString != null){
            minPlayers = Integer.parseInt(minPlayersString);
        }

        if (maxPlayersString != null){
            maxPlayers = Integer.parseInt(maxPlayersString);
        }

        if (minPlayTimeString != null){
            minPlayTime = Integer.parseInt(minPlayTimeString);
        }

        if (maxPlayTimeString != null){
            maxPlayTime = Integer.parseInt(maxPlayTimeString);
        }

        game.setMinPlayers(minPlayers);
        game.setMaxPlayers(maxPlayers);
        game.setMinPlayTime(minPlayTime);
        game.setMaxPlayTime(maxPlayTime);
    }

    private void readRating() throws IOException, XmlPullParserException {
        // -1.0 is stored when the value text is not a number.
        double rating = -1.0;
        try {
            rating = Double.parseDouble(parser.getAttributeValue(ns, "value"));
        } catch (NumberFormatException ignored) {}

        game.setRating(rating);

    }
    private void readNumPlays() throws IOException, XmlPullParserException {
        int numPlays = Integer.parseInt(parser.nextText());

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Plays are kept only when the "syncPlays" preference is true; if it was never set, it
        // reads as false and 0 is stored.
        boolean syncPlaysStatus = sp.getBoolean("syncPlays", false);

        if (syncPlaysStatus){
            game.setNumOfPlays(numPlays);
        } else{
            game.setNumOfPlays(0);
        }

        // The game joins the collection only here, so an item without a numplays element is never
        // returned.
        collection.add(game);
    }
}
