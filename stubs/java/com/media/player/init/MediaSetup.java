// Stand-in for com.media.player.init.MediaSetup of the media player SDK, which no registry serves.
// It sets up no player: it only remembers, for the process, that setup was asked for.
package com.media.player.init;

public class MediaSetup {

    private static boolean initialized;

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize() {
        initialized = true;
    }
}
