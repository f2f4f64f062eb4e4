package com.evtetor.dictaphone.general.data;

/**
 * A link description between two recordings. This consists of a source and target recording base name.
 *
 */
public final class Link {
	/** Target recording base name. */
	private String target;
	
	/** Source recording base name. */
	private String source;
	
	
	/**
	 * Gets the target recording base name.
	 * 
	 * @return The target recording base name.
	 */
	public final String getTarget() {
		return target;
	}
	
	
	/**
	 * Sets the target recording base name.
	 * 
	 * @param target
	 *            The target recording base name to set.
	 */
	public final void setTarget(String target) {
		// Holds a base name as produced by Recording.getBaseName, the path without its extension;
		// nothing checks this.
		this.target = target;
	}
	
	
	/**
	 * Gets the source recording base name.
	 * 
	 * @return The source recording base name.
	 */
	public final String getSource() {
		return source;
	}
	
	
	/**
	 * Sets the source recording base name.
	 * 
	 * @param source
	 *            The source recording base name to set.
	 */
	public final void setSource(String source) {
		// Same form as the target; nothing stops source and target from being equal.
		this.source = source;
	}
}
