/*
 * Turns the app server's JSON lists into model objects and caches two of them. Every fetch method
 * funnels into fetch, which either delivers a stored JSON array at once or asks the iptv ApiClient
 * with a mode parameter, takes the array under the mode's key, and hands it to deliver. deliver
 * parses every element through parse, chosen by mode, and reports success only when all elements
 * parse. Packages and channels are kept in LocalStore only after a fetch parses fully; category
 * lists and most-watched lists are always fetched and never stored.
 */
package com.s9h.nasa4kplus.data;

import com.nasa4kplus.iptv.Application;
import com.network.error.ApiError;
import com.s9h.nasa4kplus.data.model.Channel;
import com.s9h.nasa4kplus.data.model.ChannelDto;
import com.s9h.nasa4kplus.data.model.Movie;
import com.s9h.nasa4kplus.data.model.Package;
import com.s9h.nasa4kplus.data.model.Series;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of the app server as models. Packages and channels come from LocalStore unless a
 * refresh is asked or nothing is stored, and are stored after each fetch.
 */
public class ApiClient {

    /**
     * One list per call, either as items or as an error; from the network this runs on the main
     * thread.
     */
    public interface Listener<T> {
        void onSuccess(List<T> items);

        void onError(Exception error);
    }

    public interface PackagesListener extends Listener<Package> {
    }

    public interface ChannelsCallback extends Listener<Channel> {
    }

    public interface ChannelDtosCallback extends Listener<ChannelDto> {
    }

    public interface MoviesListener extends Listener<Movie> {
    }

    public interface SeriesListener extends Listener<Series> {
    }

    private static ApiClient instance;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * refresh false serves the stored packages when there are any.
     */
    public void fetchPackages(PackagesListener listener, boolean refresh) {
        fetch("packages", null, 0, LocalStore.PACKAGES, refresh, listener);
    }

    public void fetchChannels(ChannelsCallback callback, boolean refresh) {
        fetch("channels", null, 0, LocalStore.CHANNELS, refresh, callback);
    }

    /**
     * A category list always goes to the server and is not stored, so it never replaces the full
     * list.
     */
    public void fetchChannels(int categoryId, ChannelsCallback callback) {
        fetch("channels", "category", categoryId, null, true, callback);
    }

    /** type 1 channels, 2 movies, 3 series: the most watched first. */
    public void fetchChannelDtos(int type, ChannelDtosCallback callback) {
        fetch("most_watched", "type", type, null, true, callback);
    }

    public void fetchMovies(int categoryId, MoviesListener listener) {
        fetch("movies", "category", categoryId, null, true, listener);
    }

    public void fetchSeries(int categoryId, SeriesListener listener) {
        fetch("series", "category", categoryId, null, true, listener);
    }

    /**
     * A stored value is used only when storeKey is non-null and refresh is false; then the
     * listener runs before fetch returns.
     */
    private <T> void fetch(final String mode, String param, int value, final String storeKey, boolean refresh,
                           final Listener<T> listener) {
        final LocalStore store = new LocalStore(Application.context);
        String stored = storeKey == null || refresh ? null : store.load(storeKey);
        if (stored != null) {
            deliver(mode, stored, listener);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("mode", mode);
            // e.g. fetchMovies(5, …) sends {"mode":"movies","category":5} plus the saved code,
            // user and pass.
            if (param != null) params.put(param, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.nasa4kplus.iptv.ApiClient.getInstance().request(params, new com.nasa4kplus.iptv.ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The array sits under the mode's own name, except most_watched, which uses
                // "items"; a missing key gives "" and so a parse error.
                String items = response.optString(mode.equals("most_watched") ? "items" : mode);
                // Stores only what parsed fully, so a bad reply never replaces good stored data.
                if (deliver(mode, items, listener) && storeKey != null) {
                    store.save(storeKey, items);
                }
            }

            @Override
            public void onError(ApiError error) {
                listener.onError(error);
            }
        });
    }

    /**
     * The cast is unchecked: the mode must match the listener's element type, which each public
     * fetch method pairs up.
     */
    @SuppressWarnings("unchecked")
    private <T> boolean deliver(String mode, String json, Listener<T> listener) {
        List<T> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                items.add((T) parse(mode, array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // One element missing a required field fails the whole list, and nothing is delivered.
            listener.onError(e);
            return false;
        }
        listener.onSuccess(items);
        return true;
    }

    /**
     * id and name or title are required and throw when absent; the other fields fall back to "" or
     * 0.
     */
    private static Object parse(String mode, JSONObject o) throws JSONException {
        int id = o.getInt("id");
        switch (mode) {
            case "packages":
                return new Package(id, o.getString("name"), o.getInt("type"));
            case "channels":
                return new Channel(id, o.getString("name"), o.optString("logo"), o.optInt("category"), o.optString("url"), 0, false);
            case "movies":
                return new Movie(id, o.getString("title"), o.optString("image"));
            case "series":
                return new Series(id, o.getString("title"), o.optString("image"));
            // Reached by most_watched, whose entries share one shape for channels, movies and
            // series.
            default:
                return new ChannelDto(id, o.getString("title"), o.optString("image"), o.optString("url"));
        }
    }
}
