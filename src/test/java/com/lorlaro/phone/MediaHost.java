package com.lorlaro.phone;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of media under Robolectric: every data source a MediaPlayer is given (raw sounds,
 * a book's narration and music) plays for ten minutes, since a short looping track floods the
 * looper. Set before the application starts, as BookApplication prepares its sounds in onCreate.
 */
public class MediaHost implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // The 600000 ms is the ten minutes; the second MediaInfo argument, 0, is the preparation
        // delay, so prepare finishes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }
}
