package com.ralnonix.nailstar;

import android.net.Uri;

import com.ralnonix.nailstar.requests.RequestConstants;

import org.robolectric.shadows.ShadowMediaPlayer;

import gameserver.GameServer;

/**
 * The Android host's part that a device would do: media for MediaPlayer, and the game's server
 * (the stand-in in stubs/) that RequestConstants.BASE_URL points at.
 */
public class Host {

    public static GameServer server;
    private static String baseUrl;

    public static void prepare() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (server == null) {
            server = new GameServer();
            baseUrl = server.start();
        }
        RequestConstants.BASE_URL = baseUrl;
    }
}
