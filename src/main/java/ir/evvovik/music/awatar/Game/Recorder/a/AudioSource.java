/*
 * Input choices for a recording request: microphone or camcorder.
 */
package ir.evvovik.music.awatar.Game.Recorder.a;

public enum AudioSource {
    MIC, CAMCORDER
}
