package com.alnezo.ludome;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Builds the BGG XML API addresses. The JVM system property ludome.bgg (scheme, host and port,
 * e.g. http://127.0.0.1:8080) points both requests at another server; unset, they go to BGG.
 */
public class UrlGenerator
{
    public static URL getCollectionUrl(String username) throws MalformedURLException
    {
        String ownString = "own";
        byte isOwned = 1;  //value of the "own" query parameter.

        String baseUrl = System.getProperty("ludome.bgg", "http://www.boardgamegeek.com") + "/xmlapi/collection/";
        baseUrl += Uri.encode(username);

        // The name is escaped, and "?own=1" is added to the path. For example, user "a b" gives
        // .../xmlapi/collection/a%20b?own=1.
        Uri builtUri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter(ownString, Byte.toString(isOwned))
                .build();

        URL url = new URL(builtUri.toString());  //might throw the exception.
        return url;
    }

    public static URL getThumbnailUrl(String input) throws MalformedURLException
    {
        // The input is expected to start with "//", so prefixing the scheme yields an absolute
        // URL.
        String urlString = "http:";
        urlString += input;

        Uri builtUri = Uri.parse(urlString);
        URL url = new URL(builtUri.toString());  //might throw the exception.
        return url;
    }

    public static URL getGameDetailsUrl(ArrayList<Game> collection) throws MalformedURLException
    {
        StringBuilder urlStringBuilder = new StringBuilder();
        String urlString = System.getProperty("ludome.bgg", "https://www.boardgamegeek.com") + "/xmlapi/boardgame/";
        urlStringBuilder.append(urlString);

        // IDs are joined with a trailing comma, for example IDs 13 and 822 give "13,822,?stats=1".
        // An empty collection gives just "?stats=1" after the path.
        for(Game game : collection)
        {
            urlStringBuilder.append(String.valueOf(game.getGameID()));
            urlStringBuilder.append(",");
        }

        urlStringBuilder.append("?stats=1");

        Uri builtUri = Uri.parse(urlStringBuilder.toString());
        URL url = new URL(builtUri.toString());  //might throw the exception.
        return url;
    }
}
