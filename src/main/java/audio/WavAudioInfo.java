/*
 * Subtypes AudioFormat so that getFileExtension returns the extension "wav", with no leading dot.
 */
package audio;

import audio2.AudioFormat;

public final class WavAudioInfo extends AudioFormat
{
// =========================================================================
// ---------- Public methods
// =========================================================================
    public final String getFileExtension()
    {
        // Returns a fresh String on each call.
        return new String("wav");
    }
}
