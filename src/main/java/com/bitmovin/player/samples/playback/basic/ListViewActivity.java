/*
 * Shows a list of stream titles and, when one is tapped, opens MainActivity with the matching
 * stream address in the "url" extra. Titles and addresses sit in two parallel arrays, so a row's
 * position indexes straight into the address array.
 */
package com.bitmovin.player.samples.playback.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ListViewActivity extends Activity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_chooser_activity);

        // This lookup must come after setContentView, since the list view lives in that layout.
        listView = findViewById(R.id.listView);

        setAdapter();
    }

    private void setAdapter() {
        String[] data = new String[] {
            "DASH VoD",
            "HLS VoD",
            "HLS Live"
		};

        // Keep the same length and order as data: tapping position 1 sends the second address, and
        // a shorter array would throw on tap.
        final String[] url = new String[] {
            "http://dash.edgesuite.net/envivio/EnvivioDash3/manifest.mpd",
            "http://qthttp.apple.com.edgesuite.net/1010qwoeiuryfg/sl.m3u8",
            "http://cdn3.viblast.com/streams/hls/airshow/playlist.m3u8"
		};

        // Each row inflates list_item and writes its title into the tv_title view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.tv_title, data);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent intent = new Intent(getApplication(), MainActivity.class);
                intent.putExtra("url", url[position]);
                startActivity(intent);
            }
        });
    }
}
