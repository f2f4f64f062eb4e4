package audio2;

/**
 * Describes an audio format; subclasses report its MIME type.
 */
public abstract class AudioFormat {
	public abstract String getMimeType();
}
