/*
 * Holds the history in a public list that starts empty; the list-taking constructor keeps the
 * caller's list itself, not a copy.
 */
package com.brinelio.musicfinderfree.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored history: the holder that SongStore writes and reads with Gson.
 */
public class SongList {

  public List<Song> list = new ArrayList<>();

  public SongList() {
  }

  public SongList(List<Song> list) {
    this.list = list;
  }

  public List<Song> getList() {
    return list;
  }
}
