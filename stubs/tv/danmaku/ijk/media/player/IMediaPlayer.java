/*
 * Stand-in for ijkplayer's IMediaPlayer: only its completion listener type is used. Written from
 * the project's caller (ReadPageActivity).
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
