/*
 * Channel layout choices for a recording request: stereo or mono.
 */
package ir.evvovik.music.awatar.Game.Recorder.a;

public enum ChannelConfig {
    STEREO, MONO
}
