package audio2;

/**
 * Describes an audio format; subclasses report its file extension.
 */
public abstract class AudioFormat {
	public abstract String getFileExtension();
}
