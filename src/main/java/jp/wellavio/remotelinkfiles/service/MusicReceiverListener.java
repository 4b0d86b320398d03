/*
 * Callbacks for play-start, play-end and playlist-update events.
 */
package jp.wellavio.remotelinkfiles.service;

public interface MusicReceiverListener {
    void onPlayMusic(String nasPath);

    void onEndMusic();

    void onUpdateMusic();
}
