// Stand-in for the sound-wave pairing encoder voice.encoder.VoicePlayer (native, not on any
// registry): only what DeviceAPI.startVoicePlayer calls; nothing in the app plays it.
package voice.encoder;

public class VoicePlayer {
    private int[] freqs;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }
}
