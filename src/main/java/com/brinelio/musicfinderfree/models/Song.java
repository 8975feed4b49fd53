/*
 * Holds one recognised song's title, artist and time. Two entries are treated as one when their
 * title and artist match and their times are less than 5000 apart.
 */
package com.brinelio.musicfinderfree.models;

public class Song {

  public String title;
  public String artist;
  /**
   * Compared against 5000 in equals, which the comment there calls five seconds, so the value is
   * in milliseconds.
   */
  public long time;

  public Song() {
  }

  public Song(String title, String artist, long time) {
    this.title = title;
    this.artist = artist;
    this.time = time;
  }

  public String getArtist() {
    return artist;
  }

  public void setArtist(String artist) {
    this.artist = artist;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || Song.class != o.getClass()) return false;

    Song song = (Song) o;
    // Songs recognised within 5 seconds of each other count as the same entry
    if (Math.abs(time - song.time) < 5000) {
      return (title != null ? title.equals(song.title) : song.title == null) &&
              (artist != null ? artist.equals(song.artist) : song.artist == null);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // time stays out: songs within 5 seconds are equal, so they must hash alike.
    int result = title != null ? title.hashCode() : 0;
    result = 31 * result + (artist != null ? artist.hashCode() : 0);
    return result;
  }
}
