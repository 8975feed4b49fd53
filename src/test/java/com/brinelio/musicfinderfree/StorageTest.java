/*
 * Tests, under Robolectric's in-process application, four things: songs with the same title and
 * artist match when their times differ by under five seconds; SongStore drops such duplicates and
 * removes songs by that match; SongStore reads unreadable stored data as empty; and IconicTextView
 * uses the typeface loadIconTypeface gives, not the default.
 */
package com.brinelio.musicfinderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;

import app.storage.SongStore;

import com.brinelio.musicfinderfree.helpers.IconicTextView;
import com.brinelio.musicfinderfree.models.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The history's storage rules, and the icon font.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void songsMatchWithinFiveSecondsOnTitleAndArtist() {
        Song song = new Song("A", "B", 10000);
        // Against 10000, both 14999 and 5001 are 4999 apart, so they match; 15000 is 5000 apart,
        // so it does not.
        assertEquals(song, new Song("A", "B", 14999));
        assertEquals(song.hashCode(), new Song("A", "B", 12000).hashCode());
        assertEquals(song, new Song("A", "B", 5001));
        assertNotEquals(song, new Song("A", "B", 15000));
        assertNotEquals(song, new Song("A", "C", 10000));
        assertNotEquals(song, new Song(null, "B", 10000));
        assertEquals(new Song(null, null, 1), new Song(null, null, 2));
    }

    @Test
    public void storeAddsNoDuplicateRemovesAndReadsUnreadableAsEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        SongStore.addSong(app, new Song("A", "B", 10000));
        // 12000 is 2000 after the first A/B song, so it counts as a duplicate: two songs are
        // stored, not three.
        SongStore.addSong(app, new Song("A", "B", 12000));
        SongStore.addSong(app, new Song("C", "D", 12000));
        assertEquals(2, SongStore.loadSongs(app).size());

        SongStore.removeSong(app, new Song("A", "B", 10000));
        assertEquals("C", SongStore.loadSongs(app).get(0).title);
        assertEquals(1, SongStore.loadSongs(app).size());

        // Malformed JSON under the songs key must load as an empty list, and a later add starts
        // from that empty list.
        AppTest.data(app).edit().putString("songs", "{not json").commit();
        assertTrue(SongStore.loadSongs(app).isEmpty());
        SongStore.addSong(app, new Song("E", "F", 1));
        assertEquals(1, SongStore.loadSongs(app).size());
    }

    @Test
    public void iconicTextViewUsesTheAssetFont() {
        Application app = RuntimeEnvironment.getApplication();
        Typeface typeface = new IconicTextView(app).getTypeface();
        assertNotNull(typeface);
        // Same instance: loadIconTypeface hands back one shared typeface rather than a new one per
        // call.
        assertSame(IconicTextView.loadIconTypeface(app), typeface);
        assertNotEquals(Typeface.DEFAULT, typeface);
    }
}
