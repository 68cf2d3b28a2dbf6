package com.bitmovin.player.samples.playback.basic;

import android.app.Activity;
import android.os.Bundle;

import com.bitmovin.player.PlayerView;
import com.bitmovin.player.api.Player;
import com.bitmovin.player.api.PlayerConfig;
import com.bitmovin.player.api.source.SourceConfig;

/**
 * Plays the stream whose URL ListViewActivity hands over in the extra "url", in a PlayerView that
 * fills the screen.
 */
public class MainActivity extends Activity {

    private PlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PlayerConfig playerConfig = new PlayerConfig();
        playerConfig.getPlaybackConfig().setAutoplayEnabled(true);
        Player player = Player.create(this, playerConfig);

        playerView = new PlayerView(this, player);
        setContentView(playerView);

        // The source type (DASH, HLS, progressive) follows from the URL.
        player.load(SourceConfig.fromUrl(getIntent().getStringExtra("url")));
    }

    @Override
    protected void onStart() {
        super.onStart();
        playerView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerView.onResume();
    }

    @Override
    protected void onPause() {
        playerView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        playerView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Destroys the player too.
        playerView.onDestroy();
        super.onDestroy();
    }
}
