package com.evtetor.dictaphone.general.data;

/**
 * Describes a recording part of a recording session. 
 * 
 */

public final class Recording {
	/** The relative path to the recording file. */
	private String path;
	
	/** The title to describe the recording. */
	private String title;
	
	/** The longer description to describe the recording. */
	private String description;
	
	/** The consecutive index, relative to last created Recording in a given queue. */
	private int index = -1;
	
	/** The time stamp when the recording has been created. */
	private long timestamp;
	
	/** The duration of the recording. */
	private long duration;
	
	/** The size of the recording. */
	private long size;
	
	/** Flags wether the recording part is selected for an operation. */
	private boolean selected;
	
	/** Flags wether the recording has been played back yet. Used for calculating a recordings status. */
	private boolean played = false;
	
	/** 
	 * Returns a substring of the recording path  
	 * minus the file extension
	 * 
	 * @return the substring as a baseName
	 */
	
	public final String getBaseName() {
		// Cuts at the first dot, so "a.b.amr" gives "a". The path must be set and contain a dot,
		// or substring throws.
		return path.substring(0, path.indexOf('.'));
	}
	
	/**
	 * Returns the relative path to the recording file.
	 * 
	 * @return The relative path.
	 */
	public final String getPath() {
		return path;
	}
	
	
	/**
	 * Sets the relative path to the recording file.
	 * 
	 * @param path
	 *            The relative path to set.
	 */
	public final void setPath(String path) {
		// getBaseName and equals both read the path, so it must be set before either is called.
		this.path = path;
	}
	
	
	/**
	 * Returns the title to describe the recording.
	 * 
	 * @return The title.
	 */
	public final String getTitle() {
		return title;
	}
	
	
	/**
	 * Sets the title to describe the recording.
	 * 
	 * @param title
	 *            The title to set.
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
	
	
	/**
	 * Returns the time stamp when the recording has been created.
	 * 
	 * @return The timestamp.
	 */
	public final long getTimestamp() {
		return timestamp;
	}
	
	
	/**
	 * Sets the time stamp when the recording has been created.
	 * 
	 * @param timestamp
	 *            The timestamp to set.
	 */
	public final void setTimestamp(long timestamp) {
		// The timestamp alone feeds hashCode, so changing it on a recording used as a Hashtable
		// key makes that entry unreachable.
		this.timestamp = timestamp;
	}
	
	
	/**
	 * Returns the duration of the recording.
	 * 
	 * @return Duration of the recording.
	 */
	public final long getDuration() {
		return duration;
	}
	
	
	/**
	 * Sets the duration of the recording.
	 * 
	 * @param duration
	 *            The duration to set.
	 */
	public final void setDuration(long duration) {
		this.duration = duration;
	}
	
	
	/**
	 * Returns wether the recording part is selected for an operation.
	 * 
	 * @return Wether selected.
	 */
	public final boolean isSelected() {
		return selected;
	}
	
	
	/**
	 * Sets wether the recording part is selected for an operation.
	 * 
	 * @param selected
	 *            The selection state to set.
	 */
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	
	/**
	 * Returns the size of the recording.
	 * 
	 * @return The size of the recording.
	 */
	public final long getSize() {
		return size;
	}
	
	
	/**
	 * Sets the size of the recording.
	 * 
	 * @param size
	 *            The size to set.
	 */
	public final void setSize(long size) {
		this.size = size;
	}
	
	
	/**
	 * Returns the longer description to describe the recording.
	 * 
	 * @return The description.
	 */
	public final String getDescription() {
		return description;
	}
	
	
	/**
	 * Sets the longer description to describe the recording.
	 * 
	 * @param description
	 *            The description to set.
	 */
	public final void setDescription(String description) {
		this.description = description;
	}
	
	
	/**
	 * Set the consecutive index, relative to last created Recording in a given queue.
	 * 
	 * @param index
	 *            The index.
	 */
	public final void setIndex(int index) {
		this.index = index;
	}
	
	
	/**
	 * Get the consecutive index, relative to last created Recording in a given queue.
	 * 
	 * @return The index.
	 */
	public final int getIndex() {
		return index;
	}
	
	
	/**
	 * Set whether the recording has been played back yet. Used for calculating a recordings status.
	 * 
	 * @param played
	 *            The flag to set.
	 */
	public final void setPlayed(boolean played) {
		this.played = played;
	}
	
	
	/**
	 * Gets whether the recording has been played back yet. Used for calculating a recordings status.
	 * 
	 * @return The flag.
	 */
	public final boolean isPlayed() {
		return played;
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public final boolean equals(Object object) {
		Recording remoteRecording;
		if (!(object instanceof Recording)) {
			return false;
		}
		remoteRecording = (Recording) object;
		// Only index, path and timestamp decide equality; title, description, duration, size and
		// the selected and played flags are ignored. This instance's path must not be null.
		if (index == remoteRecording.index && path.equals(remoteRecording.path) && timestamp == remoteRecording.timestamp) {
			return true;
		}
		return false;
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public final int hashCode() {
		// Keeps the low 32 bits of the timestamp. Equal recordings always share a timestamp, so
		// this stays consistent with equals.
		return (int) this.timestamp;
	}
}
