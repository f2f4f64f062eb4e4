package com.evtetor.dictaphone.general.data;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

import app.core.DebugLog;
import app.core.RecordSorter;
import audio.WaveEditor;
import audio2.AudioFormat;
import audio2.CodecFactory;
import callback.ChangeNotifier;
import fileio.FileUtil;

/**
 * This class provides data holders and convenience methods for the setting
 * data of this application.
 */
public final class DictaphoneSettings implements FileSystemListener {

	/**
	 * The international identification string of the wave recorder.
	 */
	public static final String		FORMAT_WAVE					= new String("WAVE");

	/**
	 * Parts of generated names, e.g. Record_007.wav.
	 */
	private static String			RECORD_PREFIX				= new String("Record");
	private static String			FILE_EXTENSION				= new String("wav");

	public static final String		FILE_NAME_KEY				= new String("FILE_NAME");
	public static final String		FILE_LENGTH_KEY				= new String("FILE_LENGTH");
	public static final String		FILE_DATE_KEY				= new String("FILE_DATE");

	private Vector					languages;
	private String					currentLanguage;
	private String					sortOption;
	private Vector					storageLocations;
	private Vector					activeStorageLocations;
	private String					currentStorageLocation;
	private String					defaultStorageLocation;
	/**
	 * Starts empty, so paths are only the storage location until a folder is set.
	 */
	private String					workingFolder				= "";

	/**
	 * Kept at the highest id read from any id file, so a new id file gets a value at least that
	 * high.
	 */
	private int						nextFileId;
	/**
	 * Id read by the most recent loadStoredFileNumber call; scans tag files with it.
	 */
	private int						storedFileId;

	private boolean					recordIndication;
	private String					recordIndicationPeepLocation;
	private boolean					askBeforeSaving;

	private int						maxRecordingLength;
	private int						mediaIndex;

	private Vector					mediaFiles					= new Vector();
	private Vector					sortedMediaFiles			= new Vector();

	private Hashtable				settingsMap;
	private Recording				currentMedia;

	private Vector					changeListeners;

	/**
	 * Construct an empty settings object. To use it, setters have to be used.
	 * The object registers itself as file system listener.
	 */
	public DictaphoneSettings() {
		// Registers in the constructor, so root events can arrive before any setter has run.
		FileSystemRegistry.addFileSystemListener(this);
	}

	/**
	 * Retrieve the list of language data objects.
	 * @return the languages
	 */
	public final Vector getLanguages() {
		return languages;
	}

	/**
	 * Set the list of language data objects.
	 * @param languages the languages to set
	 */
	public final void setLanguages(Vector languages) {
		this.languages = languages;
	}

	/**
	 * Get the current selected language.
	 * @return the currentLanguage
	 */
	public final String getCurrentLanguage() {
		return currentLanguage;
	}

	/**
	 * Set the current language.
	 * @param currentLanguage the currentLanguage to set
	 */
	public final void setCurrentLanguage(String currentLanguage) {
		this.currentLanguage = currentLanguage;
	}

	/**
	 * @return the sortOption
	 */
	public final String getSortOption() {
		return this.sortOption;
	}

	/**
	 * Set the sorting option used to sort the media files.
	 * @param sortOption the sortOption to set
	 */
	public final void setSortOption(String sortOption) {
		this.sortOption = sortOption;
	}

	/**
	 * Retrieve the storage locations that existed when the locations were set or that
	 * have been added by the file system registry since.
	 * @return all valid storage locations
	 * @see {@link #getStorageLocations()}
	 */
	public final Vector getActiveStorageLocations() {
		return activeStorageLocations;
	}

	/**
	 * Retrieve the list of storage locations that have been configured. This can be a superset
	 * of all active storage locations.
	 * @return the storageLocations
	 * @see {@link #getActiveStorageLocations()}
	 */
	public final Vector getStorageLocations() {
		return storageLocations;
	}

	/**
	 * Set the list of storage locations available. Only existing locations become active.
	 * The file id of every non-internal storage location is loaded in here.
	 * @param storageLocations the storageLocations to set
	 * @see {@link #getStorageLocations()}
	 */
	public final void setStorageLocations(Vector storageLocations) {
		this.storageLocations = storageLocations;
		this.activeStorageLocations = new Vector();
		// The working folder must be set before this call, because the id file path is built from
		// it.
		for (int i = 0; i < this.storageLocations.size(); i++) {
			Link link = (Link) this.storageLocations.elementAt(i);
			if (FileUtil.exists(link.getTarget())) {
				this.activeStorageLocations.addElement(link);
			}
			// The id file is loaded for every non-internal location, even one that does not exist
			// now.
			if (!link.getSource().equals("OPT_INTERNAL")) {
				loadStoredFileNumber(link.getTarget() + workingFolder);
			}
		}
	}

	/**
	 * Set the next number for the next generated recording. The highest of the values stored
	 * on the storage locations is used as a starting point.
	 * @param nextFileId the fileId to set
	 */
	public final void setNextFileId(int nextFileId) {
		this.nextFileId = nextFileId;
	}

	/**
	 * Retrieve the next available unique fileId.
	 * @return the next fileId to use inside the registry
	 */
	public final int getNextFileId() {
		return nextFileId;
	}

	/**
	 * Load the next file id of one storage location and set it immediatly.
	 * If the id file does not exist, it is created with the next file id
	 * and marked hidden.
	 * @param path parent path where to lookup the file id file
	 */
	private void loadStoredFileNumber(String path) {
		// A missing or empty id file gets nextFileId written to it, and nextFileId is then
		// advanced. E.g. with nextFileId 5 and no file, "5" is written, storedFileId is 5 and
		// nextFileId becomes 6. If the file holds 9 and nextFileId is 6, both become 9.
		String fileId = FileUtil.readFile(path + "cardid.txt");
		if (fileId == null || fileId.length() == 0) {
			fileId = String.valueOf(nextFileId);
			String idFile = path + "cardid.txt";
			byte[] data = fileId.getBytes();
			// The parent directory is created first, because the file cannot be created without
			// it.
			if (idFile.indexOf('/') != -1 && !FileUtil.exists(idFile.substring(0, idFile.lastIndexOf('/')))) {
				FileUtil.createDirectory(idFile.substring(0, idFile.lastIndexOf('/')));
			}
			FileConnection connection = null;
			// Errors while writing and hiding are ignored; the id is still used in memory.
			try {
				connection = FileUtil.openConnection(idFile, true, Connector.READ_WRITE);
				OutputStream out = connection.openOutputStream();
				out.write(data);
				out.flush();
				out.close();
			} catch (Exception ignore) {
			} finally {
				FileUtil.closeQuietly(connection);
			}
			FileConnection hideConnection = null;
			try {
				hideConnection = FileUtil.openConnection(path + "cardid.txt", false, Connector.READ_WRITE);
				hideConnection.setHidden(true);
			} catch (Exception ignore) {
			} finally {
				FileUtil.closeQuietly(hideConnection);
			}
			//Advance the id so that the next new id file gets another value.
			nextFileId++;
		}
		// Content that is not a number makes parseInt throw, and this method does not catch it.
		storedFileId = Integer.parseInt(fileId);
		//Now make sure that we use only the highest value everywhere.
		nextFileId = Math.max(storedFileId, nextFileId);
	}

	/**
	 * Retrieve a full-qualified file url for data manipulation. The working folder will be appended to
	 * the current set storage location.
	 * @return a fully qualified file url
	 */
	public final String getWorkingFilePath() {
		// Plain concatenation, so the location and the working folder must each end with '/'.
		return currentStorageLocation + workingFolder;
	}

	/**
	 * Retrieve the current storage location.
	 * @return the current storage location
	 * @see {@link #getCurrentStorageLocationIndex()}
	 */
	public final String getCurrentStorageLocation() {
		return currentStorageLocation;
	}

	/**
	 * Sets the storage location for the application. If the location does not exist and is not
	 * the default storage location, the default storage location is used instead.
	 * Setting this value will create the working directory if the destination is not
	 * existing yet.
	 * @param currentStorageLocation the storage Location to set
	 * @see {@link #selectStorageLocation(int)}
	 */
	public final void setCurrentStorageLocation(String currentStorageLocation) {
		// A missing location that is not the default falls back to the default. The default is
		// always accepted, even when missing, and its working folder is created.
		if (!FileUtil.exists(currentStorageLocation)
				&& !currentStorageLocation.equals(defaultStorageLocation)) {
			setCurrentStorageLocation(defaultStorageLocation);
		} else {
			this.currentStorageLocation = currentStorageLocation;
			if (!FileUtil.exists(currentStorageLocation + workingFolder)) {
				FileUtil.createDirectory(currentStorageLocation + workingFolder);
			}
		}
	}

	/**
	 * Sets the current storage location to the configured storage location at the given index.
	 * @param selectedIndex
	 * @see {@link #getCurrentStorageLocationIndex()}
	 */
	public final void selectStorageLocation(int selectedIndex) {
		setCurrentStorageLocation(((Link) storageLocations.elementAt(selectedIndex)).getTarget());
	}

	/**
	 * Retrieve the default storage location of this device.
	 * @return the defaultStorageLocation
	 */
	public final String getDefaultStorageLocation() {
		return defaultStorageLocation;
	}

	/**
	 * Set the default storage location.
	 * @param defaultStorageLocation the defaultStorageLocation to set
	 */
	public final void setDefaultStorageLocation(String defaultStorageLocation) {
		this.defaultStorageLocation = defaultStorageLocation;
	}

	/**
	 * Retrieve the index value of the current selected storage location
	 * @return 0 if no choice is present or a valid index in the list of storage locations.
	 * @see {@link #getCurrentStorageLocation()}
	 * @see {@link #getStorageLocations()}
	 */
	public final int getCurrentStorageLocationIndex() {
		int index = 0;
		// Returns 0 when nothing matches, which looks the same as a match on the first entry.
		for (int i = 0; i < storageLocations.size(); i++) {
			if (currentStorageLocation.equalsIgnoreCase(((Link) storageLocations.elementAt(i)).getTarget())) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Retrieve the folder inside each storage location that holds the data of the
	 * application.
	 * @return the working folder
	 * @see {@link #setCurrentStorageLocation(String)}
	 */
	public final String getWorkingFolder() {
		return workingFolder;
	}

	/**
	 * Set the folder inside each storage location that holds the data of the application.
	 * @param workingFolder the storage location inside storage location folder
	 * @see {@link #getWorkingFolder()}
	 */
	public final void setWorkingFolder(String workingFolder) {
		this.workingFolder = workingFolder;
	}

	/**
	 * @return the recordIndication
	 */
	public final boolean isRecordIndication() {
		return recordIndication;
	}

	/**
	 * Set the status of the indication control of the record.
	 * @param recordIndication the recordIndication to set
	 */
	public final void setRecordIndication(boolean recordIndication) {
		this.recordIndication = recordIndication;
	}

	/**
	 * Retrieve the path of the selected peep.
	 * @return the recordIndicationPeepLocation
	 */
	public final String getRecordIndicationPeepLocation() {
		return recordIndicationPeepLocation;
	}

	/**
	 * Stores the file name of the peep file.
	 * @param recordIndicationPeepLocation the recordIndicationPeepLocation to set
	 */
	public final void setRecordIndicationPeepLocation(String recordIndicationPeepLocation) {
		this.recordIndicationPeepLocation = recordIndicationPeepLocation;
	}

	/**
	 * @return the askBeforeSaving
	 */
	public final boolean isAskBeforeSaving() {
		return askBeforeSaving;
	}

	/**
	 * Set the status of the user interaction with asking for save decision.
	 * @param askBeforeSaving the askBeforeSaving to set
	 */
	public final void setAskBeforeSaving(boolean askBeforeSaving) {
		this.askBeforeSaving = askBeforeSaving;
	}

	/**
	 * Retrieve the maximum length of a recording.
	 * @return the maxRecordingLength
	 */
	public final int getMaxRecordingLength() {
		return maxRecordingLength;
	}

	/**
	 * Set the maximum length of a recording.
	 * @param maxRecordingLength the maxRecordingLength to set
	 */
	public final void setMaxRecordingLength(int maxRecordingLength) {
		this.maxRecordingLength = maxRecordingLength;
	}

	/**
	 * @return the mediaFiles
	 */
	public final Vector getMediaFiles() {
		return mediaFiles;
	}

	/**
	 * @return the sortedMediaFiles
	 */
	public final Vector getSortedMediaFiles() {
		return sortedMediaFiles;
	}

	/**
	 * The played flag doubles as visibility: only entries with isPlayed true reach the sorted
	 * list.
	 */
	private Vector getVisibleMediaFiles() {
		Vector result = new Vector();
		for (int i = 0; i < mediaFiles.size(); i++) {
			if (((Recording) mediaFiles.elementAt(i)).isPlayed()) {
				result.addElement(mediaFiles.elementAt(i));
			}
		}
		return result;
	}

	/**
	 * Add a media file to the list of media files. A selected media file becomes the current media.
	 * @param mediaFile the media file to add
	 * @param isVisible whether the media file is visible
	 */
	public final void addMediaFile(Recording mediaFile, boolean isVisible) {
		// A selected file replaces the current media; the previous one is deselected and its
		// duration reset to 0.
		if (mediaFile.isSelected()) {
			if (currentMedia != null) {
				currentMedia.setSelected(false);
				currentMedia.setDuration(0L);
			}
			currentMedia = mediaFile;
		}
		// A new clip, saved in the working folder, is tagged as the scan tags the files of the
		// current storage location, so that the next start finds it again with its comment.
		if (isVisible) {
			mediaFile.setIndex(((Link) storageLocations.elementAt(getCurrentStorageLocationIndex())).getSource()
					.equals("OPT_INTERNAL") ? -1 : storedFileId);
		}
		mediaFile.setPlayed(isVisible);
		mediaFiles.addElement(mediaFile);
		// Both lists are re-sorted, but the visible list is rebuilt only for a visible file, so an
		// invisible one never shows up in it.
		sortMediaFiles(sortOption);
		if (isVisible) {
			sortedMediaFiles = getVisibleMediaFiles();
		}
	}

	/**
	 * Retrieve the hashtable holding the settings as loaded from the settings file
	 * @return the settingsMap
	 */
	public final Hashtable getSettingsMap() {
		return settingsMap;
	}

	/**
	 * Directly read a value from the loaded settings file.
	 * @param idx of the value
	 * @see {@link #setSettingsMap(Hashtable)}
	 */
	public final String getSettingsValue(int idx) {
		// Keys are decimal strings, e.g. index 3 looks up "3".
		return (String) settingsMap.get(Integer.toString(idx));
	}

	/**
	 * Set the settings hashtable after loading the settings file. The implementation does no
	 * defensive copy.
	 * @param settingsMap the settingsMap to set
	 */
	public final void setSettingsMap(Hashtable settingsMap) {
		this.settingsMap = settingsMap;
	}

	/**
	 * Set the current media which is used for playing. A different previous
	 * media is set to unselected.
	 * @param mediaFile
	 */
	public final void setCurrentMedia(Recording mediaFile) {
		// Only a different previous media is reset; setting the same one again keeps its duration.
		if (currentMedia != null && !currentMedia.equals(mediaFile)) {
			currentMedia.setSelected(false);
			currentMedia.setDuration(0L);
		}
		currentMedia = mediaFile;
	}

	/**
	 * Multi-line dump for logging. Size is printed as the creation date and description as the
	 * storage location. Any exception, including from a list that is still null, returns
	 * "Error..." instead.
	 */
	public final String toString() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write("Dictaphone settings ((Start))".getBytes());

			out.write("\nSupported languages: ".getBytes());
			for (int i = 0; i < languages.size(); i++) {
				out.write(("\nName: " + ((ContactInfo) languages.elementAt(i)).getName()).getBytes());
				out.write(("\nLoc: " + ((ContactInfo) languages.elementAt(i)).getAddress()).getBytes());
			}

			out.write(("\nCurrent languages: " + currentLanguage).getBytes());
			out.write(("\nSort option: " + sortOption).getBytes());
			out.write(("\nRecord indication status: " + recordIndication).getBytes());
			out.write(("\nRecord indication peep location: " + recordIndicationPeepLocation).getBytes());
			out.write(("\nWorking folder: " + workingFolder).getBytes());
			out.write(("\nDefault storage location: " + defaultStorageLocation).getBytes());

			out.write("\nSupported storage locations: ".getBytes());
			for (int i = 0; i < storageLocations.size(); i++) {
				out.write(("\nType: " + ((Link) storageLocations.elementAt(i)).getSource()).getBytes());
				out.write(("\nUrl: " + ((Link) storageLocations.elementAt(i)).getTarget()).getBytes());
			}

			out.write(("\nCurrent storage location: " + currentStorageLocation).getBytes());
			out.write(("\nAsk before saving status: " + askBeforeSaving).getBytes());
			out.write(("\nMaximum lenght of recoding: " + maxRecordingLength).getBytes());
			out.write(("\nMedia files size: " + mediaFiles.size()).getBytes());
			for (int i = 0; i < mediaFiles.size(); i++) {
				out.write(("\nName= " + ((Recording) mediaFiles.elementAt(i)).getPath()).getBytes());
				out.write(("\nLength[ms]= " + ((Recording) mediaFiles.elementAt(i)).getTimestamp()).getBytes());
				out.write(("\nLast media time[ms]= " + ((Recording) mediaFiles.elementAt(i)).getDuration()).getBytes());
				out.write(("\nCreation date= " + new Date(((Recording) mediaFiles.elementAt(i)).getSize()).toString()).getBytes());
				out.write(("\nComment= " + ((Recording) mediaFiles.elementAt(i)).getTitle()).getBytes());
				out.write(("\nStorage Location= " + ((Recording) mediaFiles.elementAt(i)).getDescription()).getBytes());
			}

			out.write("\nCurrent keys: ".getBytes());
			Enumeration keys = settingsMap.keys();
			String key;
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				out.write(("Key=" + key + ", value=" + (String) settingsMap.get(key) + "\n").getBytes());
			}

			out.write("Dictaphone settings ((End))".getBytes());
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			DebugLog.getInstance().log(getClass().getName(), "Exception in toString(): " + e);
			return "Error...";
		} finally {
			try {
				out.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Sorts the media files in memory based on the given filter.
	 * @param filter to sort the file
	 */
	public final void sortMediaFiles(String filter) {
		// Bounds are index ranges ending at the last element, so an empty list passes 0 and -1.
		RecordSorter.sortRecords(mediaFiles, 0, mediaFiles.size() - 1, filter);
		RecordSorter.sortRecords(sortedMediaFiles, 0, sortedMediaFiles.size() - 1, filter);
	}

	/**
	 * Scans the active storage locations and synchronizes the media file lists
	 * with the content found. This allows that the file system can be written
	 * by other tools and that media files copied to the media dir will be taken.
	 */
	public final void scanStorageLocations() {
		for (int i = 0; i < activeStorageLocations.size(); i++) {
			scanStorageLocation((Link) activeStorageLocations.elementAt(i));
		}
	}

	private void scanStorageLocation(Link storageLocation) {

		AudioFormat format = CodecFactory.createFormat("WAVE");
		WaveEditor editor = CodecFactory.createEncoder("WAVE");

		// The internal storage gets the id -1, every other location the id of its id file.
		int index = storageLocation.getSource().equals("OPT_INTERNAL") ? -1 : storedFileId;
		String tmpDir = storageLocation.getTarget() + workingFolder;
		Enumeration audio;
		String nextAudio;
		Recording current;
		try {
			audio = FileUtil.listFiles(tmpDir, "*." + format.getFileExtension(), false);
			// The entries of this folder are hidden first, so that those whose file is gone are
			// dropped below.
			for (int i = 0; i < mediaFiles.size(); i++) {
				current = (Recording) mediaFiles.elementAt(i);
				if (tmpDir.equals(current.getDescription())) {
					current.setPlayed(false);
				}
			}
			while (audio.hasMoreElements()) {
				nextAudio = (String) audio.nextElement();
				current = new Recording();
				current.setPath(nextAudio);
				current.setTimestamp(editor.getDuration(tmpDir + nextAudio));
				current.setDescription(tmpDir);
				current.setIndex(index);
				current.setSize(FileUtil.lastModified(tmpDir + nextAudio));
				// Known files are found through Recording.equals and marked visible again instead
				// of being added twice.
				if (mediaFiles.contains(current)) {
					((Recording) mediaFiles.elementAt(mediaFiles.indexOf(current))).setPlayed(true);
				} else {
					mediaFiles.addElement(current);
					current.setPlayed(true);
				}
			}
			//Drop the entries of this location that are no longer visible.
			removeStaleMediaFiles(index);

			sortMediaFiles(sortOption);
			sortedMediaFiles = getVisibleMediaFiles();
		} catch (Exception e) {
			DebugLog.getInstance().log("DictaphoneSttings.syncDir: " + e.toString());
		}
	}

	/**
	 * Remove all elements with the given location index that are inside the list of all media files
	 * but are not visible.
	 * @param index of the location to search
	 */
	private void removeStaleMediaFiles(int index) {
		Recording current;
		// The scan hides the entries of its folder first, so those not found again are dropped.
		for (int i = 0; i < mediaFiles.size(); i++) {
			current = (Recording) mediaFiles.elementAt(i);
			if (current.getIndex() == index && !current.isPlayed()) {
				mediaFiles.removeElement(current);
				// Step back, because removal shifts the next element into this slot.
				i--;
			}
		}
	}

	/**
	 * Creates a file name from the prefix, the first number for which no file exists
	 * in any storage location and the extension. Only WAVE files are supported.
	 * @return media file name or null if no file naming is possible
	 */
	public final String generateRecordingName(String format) {
		// Names are padded to three digits: 7 gives Record_007.wav, 42 gives Record_042.wav and
		// 123 gives Record_123.wav. Every configured location is checked, not only the active
		// ones. The result is null when 1 to 998 are all taken or the format is not WAVE.
		if (format.equalsIgnoreCase(DictaphoneSettings.FORMAT_WAVE)) {
			//check for up to 998 clips
			String result;
			boolean isPossible;
			for (int i = 1; i < 999; i++) {
				isPossible = true;
				if (i < 10) {
					result = RECORD_PREFIX + "_00" + i + "." + FILE_EXTENSION;
				} else if (i < 100) {
					result = RECORD_PREFIX + "_0" + i + "." + FILE_EXTENSION;
				} else {
					result = RECORD_PREFIX + "_" + i + "." + FILE_EXTENSION;
				}
				//Check if that file exists in all stored locations
				for (int j = 0; j < storageLocations.size(); j++) {
					String sl = ((Link) storageLocations.elementAt(j)).getTarget();
					if (FileUtil.exists(sl + workingFolder + result)) {
						isPossible = false;
						break;
					}
				}
				if (isPossible) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Remove a file from the current list of active files. If the file
	 * is the current taken media file it will also be removed reference wise.
	 * @param mediaFile file to remove
	 */
	public final void removeMediaFile(Recording mediaFile) {
		// Drops the current media reference when that file is removed.
		if (currentMedia != null && mediaFile.equals(currentMedia)) {
			currentMedia = null;
		}
		mediaFiles.removeElement(mediaFile);
		sortedMediaFiles.removeElement(mediaFile);
	}

	/**
	 * Identifies the index of the current language.
	 * @return current language index or 0 if it is not found.
	 */
	public final int getCurrentLanguageIndex() {
		// Returns 0 when no name matches, which looks the same as the first entry.
		int index = 0;
		for (int i = 0; i < languages.size(); i++) {
			if (currentLanguage.equalsIgnoreCase(((ContactInfo) languages.elementAt(i)).getName())) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * @return the mediaIndex
	 */
	public final int getMediaIndex() {
		return mediaIndex;
	}

	/**
	 * @param mediaIndex the mediaIndex to set
	 */
	public final void setMediaIndex(int mediaIndex) {
		this.mediaIndex = mediaIndex;
	}

	/**
	 * Check if a language with the given id has been loaded.
	 * @param id value to check
	 * @return true if a language with that id exists
	 */
	public final boolean hasLanguage(String id) {
		boolean result = false;
		for (int i = 0; i < languages.size(); i++) {
			// Matches on the address, while getCurrentLanguageIndex matches on the name.
			if (((ContactInfo) languages.elementAt(i)).getAddress().equals(id)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Reacts on FS status changes. A removed root hides its media files, any other
	 * event triggers a rescan of the root.
	 * @param filesystemEventType
	 * @param rootPath
	 */
	public final void rootChanged(int filesystemEventType, String rootPath) {
		// An event before setStorageLocations is left to it: it takes every location present then.
		if (storageLocations == null) {
			return;
		}
		if (!rootPath.endsWith("/")) {
			rootPath = rootPath + "/";
		}
		if (!rootPath.startsWith("file:///")) {
			rootPath = "file:///" + rootPath + "music/";
		}
		Link link = null;
		//Lookup the storage location:
		for (int i = 0; i < storageLocations.size(); i++) {
			if (((Link) storageLocations.elementAt(i)).getTarget().equals(rootPath)) {
				link = (Link) storageLocations.elementAt(i);
				break;
			}
		}

		// A removal hides every file kept under the removed location and takes it out of the
		// visible list. mediaFiles keeps these entries until a later scan drops them.
		if (filesystemEventType == FileSystemListener.ROOT_REMOVED) {
			if (link != null) {
				activeStorageLocations.removeElement(link);
				Recording current;
				for (int i = 0; i < mediaFiles.size(); i++) {
					current = (Recording) mediaFiles.elementAt(i);
					if (current.getDescription().startsWith(link.getTarget())) {
						current.setPlayed(false);
						sortedMediaFiles.removeElement(current);
					}
				}
			}
			//Set current storage location to the first active one
			if (activeStorageLocations != null && activeStorageLocations.size() > 0) {
				setCurrentStorageLocation(((Link) activeStorageLocations.elementAt(0)).getTarget());
			}
		} else {
			if (link != null) {
				activeStorageLocations.addElement(link);
			}

			// The id file is loaded before the scan, so the new files get its id. This also
			// happens for roots that are not configured.
			loadStoredFileNumber(rootPath + workingFolder);
			if (link != null) {
				scanStorageLocation(link);
			}
		}
		// Listeners are notified on every event, including for roots that are not configured.
		notifyChangeListeners();
	}

	private void notifyChangeListeners() {
		if (changeListeners != null) {
			for (int i = 0; i < changeListeners.size(); i++) {
				((ChangeNotifier) changeListeners.elementAt(i)).onChange();
			}
		}

	}

	public final void addChangeListener(ChangeNotifier notifier) {
		if (changeListeners == null) {
			changeListeners = new Vector();
		}
		changeListeners.addElement(notifier);
	}

	public final void removeChangeListener(ChangeNotifier notifier) {
		if (changeListeners != null) {
			changeListeners.removeElement(notifier);
		}
	}

}
