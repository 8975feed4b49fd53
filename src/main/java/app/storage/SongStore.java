/*
 * Keeps the recognized-song history as one JSON string under the key "songs" in the app's private
 * "<package>.data" preferences file, using Gson and a SongList wrapper. Each add or remove reads
 * the whole list, changes it, and writes all of it back.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.brinelio.musicfinderfree.models.Song;
import com.brinelio.musicfinderfree.models.SongList;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage operations for {@link Song} objects.
 */
public class SongStore {

    public static void addSong(Context context, Song song) {
        List<Song> list = loadSongs(context);
        // List.contains compares by Song.equals, so a song already in the list by that test is not
        // added a second time.
        if (!list.contains(song)) {
            list.add(song);
        }
        saveSongs(context, list);
    }

    public static void removeSong(Context context, Song song) {
        List<Song> list = loadSongs(context);
        list.remove(song);
        saveSongs(context, list);
    }

    public static List<Song> loadSongs(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + ".data", Context.MODE_PRIVATE);

        String json = preferences.getString("songs", null);

        List<Song> list = new ArrayList<>();
        // An absent key gives an empty list. A parse failure in the try below also leaves the
        // empty list, so callers never see an exception from bad stored JSON.
        if (json == null) {
            return list;
        }

        try {
            SongList songList = new Gson().fromJson(json, SongList.class);
            list = songList.getList();
        } catch (Exception e) {
        }

        return list;
    }

    public static void saveSongs(Context context, List<Song> list) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + ".data", Context.MODE_PRIVATE);
        // apply() writes to disk in the background. A loadSongs call made right after this one
        // still sees the new value, because the preferences object holds it in memory.
        preferences.edit().putString("songs", new Gson().toJson(new SongList(list))).apply();
    }
}
