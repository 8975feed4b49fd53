/*
 * Shows the saved songs as two-line rows, title over artist, through an adapter filled from one
 * SongStore.loadSongs call made when the view is created. A long press deletes the pressed song
 * from the store first and then from the adapter, so the list on screen and the stored history
 * stay in step.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.storage.SongStore;

import com.brinelio.musicfinderfree.R;
import com.brinelio.musicfinderfree.models.Song;

/**
 * History view: the saved songs. A long press on a row removes that song.
 */
public class ResultFragment extends Fragment {
    /**
     * AppTest reads listView directly; both fields stay null until onCreateView runs.
     */
    public ListView listView;
    public ArrayAdapter<Song> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        listView = view.findViewById(R.id.list);

        adapter = new ArrayAdapter<Song>(getContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, SongStore.loadSongs(getContext())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super inflates the two-line row and puts the song's toString into text1, so both
                // texts are overwritten here; without this text2 would stay empty.
                View row = super.getView(position, convertView, parent);
                Song song = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(song.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(song.getArtist());
                return row;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                // No header views are added, so the list position is also the adapter position.
                Song song = adapter.getItem(position);
                SongStore.removeSong(getContext(), song);
                // ArrayAdapter.remove drops the first item equal to song and refreshes the list.
                adapter.remove(song);
                // Returning true marks the long press as handled.
                return true;
            }
        });

        return view;
    }
}
