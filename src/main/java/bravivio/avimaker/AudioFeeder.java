/*
 * Declares the source of PCM audio for each video frame, with its sample rate and channel count.
 */
package bravivio.avimaker;

public interface AudioFeeder {
    public byte[] getAudioBytes(int frameNum );
    public int getSampleRate();
    public int getNumberChannel();
}
