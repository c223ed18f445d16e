/*
 * Reports a single play of a song or an album to the server at the given host. Each method builds
 * a query URL, attaches a listener that only logs the server's "succeed" flag or the error, and
 * hands the request to the shared queue in AppController. Nothing is returned to the caller.
 */
package com.dravilio.app.utils;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravilio.app.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category: report a play of a song or album to the server;
 * @see {@link AppController};
 */
public class PlayCounter {

    public static void playSong(String songID, String host) {
        String url = String.format("%s/song/playSong?songID=%s", host, songID);
        // Passing a null body makes Volley send this as a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getBoolean throws JSONException when "succeed" is missing or not a
                            // boolean, and that exception is only printed.
                            boolean result = response.getBoolean("succeed");
                            Log.d("PlaySong", "Count play song succeed: " + result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("PlaySong", "Error request play song." + error.getMessage());
            }
        });
        // The request runs asynchronously, so playSong returns before the server answers.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public static void playAlbum(String albumID, String host) {
        // Built the same way as the song URL, but under the album path with an albumID parameter.
        String url = String.format("%s/album/playAlbum?albumID=%s", host, albumID);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean result = response.getBoolean("succeed");
                            Log.d("playAlbum", "Count play album succeed: " + result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("playAlbum", "Error request play album." + error.getMessage());
            }
        }
        );
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
