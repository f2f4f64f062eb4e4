/*
 * Singleton holder of the dictaphone settings, kept as XML. Construction loads the XML saved under
 * the XML_SETTINGS key of a SettingsStore or, when nothing is saved, the bundled
 * /dictaphone_settings.xml resource. parseSettings then maps its elements onto a
 * DictaphoneSettings object. storeSettings rebuilds the same element layout from that object and
 * saves it back under the same key, so later runs read the saved copy instead of the resource.
 * Both directions log failures through DebugLog instead of throwing.
 */
package app.core;

import app.util.SettingsStore;
import app.xml.XmlElement;
import app.xml.XmlFormatException;
import app.xml.XmlMissingChildException;
import app.xml.XmlParser;
import com.evtetor.dictaphone.general.data.ContactInfo;
import com.evtetor.dictaphone.general.data.DictaphoneSettings;
import com.evtetor.dictaphone.general.data.Link;
import com.evtetor.dictaphone.general.data.Recording;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class SettingsManager {
	private final String settingsStoreName;
	/**
	 * Backing store opened with a null MIDlet under the DICTAPHONE_SETTINGS name; it holds the
	 * whole settings document as one string.
	 */
	private final SettingsStore settingsStore;
	private DictaphoneSettings settingsData;
	private final String settingsFileName;
	private final String xmlSettingsKey;
	private static SettingsManager instance;

	private SettingsManager() {
		settingsStoreName = new String("DICTAPHONE_SETTINGS");
		settingsFileName = new String("dictaphone_settings.xml");
		xmlSettingsKey = new String("XML_SETTINGS");

		settingsStore = SettingsStore.getInstance((MIDlet) null,
				settingsStoreName);
		// The null default makes an empty store show up as null here.
		String str = settingsStore.getString(xmlSettingsKey, null);
		InputStream is = null;

		try {
			// A stored string wins over the bundled resource, which serves only when nothing has
			// been saved.
			if (str == null) {

				is = getClass().getResourceAsStream(
						new StringBuffer().append("/").append(settingsFileName)
								.toString());
			} else {
				is = new ByteArrayInputStream(str.getBytes());
			}

			// settingsData exists before parsing starts, so a failure partway leaves it with the
			// fields set up to that point and the rest as its constructor left them.
			settingsData = new DictaphoneSettings();
			parseSettings(is);
		} catch (Exception exception) {

			// Any read or parse failure ends up here; the manager is still created and the
			// exception is only logged.
			DebugLog.getInstance().log(
					getClass().getName(),
					new StringBuffer().append("SettingsManager: ex=")
							.append(exception).toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception exception) {
				}
			}
		}
	}

	public final DictaphoneSettings getSettingsData() {
		return settingsData;
	}

	/**
	 * Reads the document in a fixed order; the first missing or malformed required element throws
	 * and stops the walk, leaving later sections such as media files and keys unread. The parser
	 * is closed whether parsing succeeds or not.
	 */
	private void parseSettings(InputStream inputStream)
			throws XmlMissingChildException, XmlFormatException, IOException {
		XmlParser xmlParser = null;
		try {
			xmlParser = new XmlParser(inputStream);
			XmlElement root = xmlParser.parse();
			XmlElement languagesElement = root.getChild("supported_languages");
			Vector languageNodes = languagesElement.getChildrenByName("language");
			Vector languages = new Vector();
			// Each language entry is stored in a ContactInfo: name goes to the name, loc to the
			// address and wrap to the phone field.
			for (int i = 0; i < languageNodes.size(); i++) {
				ContactInfo contactInfo = new ContactInfo();
				XmlElement languageElement = (XmlElement) languageNodes.elementAt(i);
				contactInfo
						.setName(languageElement.getChild("name").getText());
				contactInfo.setAddress(languageElement.getChild("loc").getText());
				contactInfo.setPhone(languageElement.getChild("wrap").getText());
				languages.addElement(contactInfo);
			}

			settingsData.setLanguages(languages);
			XmlElement currentLanguageElement = root
					.getChild("current_language");
			settingsData.setCurrentLanguage(currentLanguageElement.getText());
			XmlElement sortOptionElement = root.getChild("sort_option");
			settingsData.setSortOption(sortOptionElement.getText());
			XmlElement xmlElementRecInd = root.getChild("record_indication_peep");
			// Yes/no flags compare case-insensitively; any text other than yes reads as false.
			if(xmlElementRecInd.getText().equalsIgnoreCase("yes")){
				settingsData.setRecordIndication(true);
			}
			else {
				settingsData.setRecordIndication(false);
			}
			XmlElement xmlElementRecIndLoc = root
					.getChild("record_indication_peep_source_location");
			settingsData.setRecordIndicationPeepLocation(xmlElementRecIndLoc.getText());
			XmlElement xmlElementWorkingFolder = root
			.getChild("working_folder");
			settingsData.setWorkingFolder(xmlElementWorkingFolder.getText());
			XmlElement xmlElementDefaultSL = root
			.getChild("default_storage_location");
			settingsData.setDefaultStorageLocation(xmlElementDefaultSL.getText());
			XmlElement storageLocationsElement = root
					.getChild("supported_storage_locations");
			Vector storageNodes = storageLocationsElement.getChildrenByName("storage_location");
			Vector storageLocations = new Vector();
			// Each storage_location becomes a Link with type as source and url as target.
			for (int j = 0; j < storageNodes.size(); j++) {
				Link link = new Link();
				XmlElement storageElement = (XmlElement) storageNodes.elementAt(j);
				link.setSource(storageElement.getChild("type")
						.getText());
				link.setTarget(storageElement.getChild("url").getText());
				storageLocations.addElement(link);
			}

			settingsData.setStorageLocations(storageLocations);
			XmlElement currentStorageElement = root
					.getChild("current_storage_location");
			settingsData.setCurrentStorageLocation(currentStorageElement.getText());
			XmlElement nxtFileId = root
					.getChild("maximum_card_id");
			// A null element or empty text gives 0, but non-numeric text makes parseInt throw and
			// ends parsing.
			if ((nxtFileId != null) && (nxtFileId.getText() != null)
					&& (nxtFileId.getText().length() > 0)) {
				settingsData.setNextFileId(Integer.parseInt(nxtFileId
						.getText()));
			} else {
				settingsData.setNextFileId(0);
			}
			XmlElement xmlElementAskBeforeSaving = root
			.getChild("ask_before_saving");
			if(xmlElementAskBeforeSaving.getText().equalsIgnoreCase("yes")){
				settingsData.setAskBeforeSaving(true);
			}
			else {
				settingsData.setAskBeforeSaving(false);
			}
			XmlElement xmlElementMaxLengthOfRecording = root
			.getChild("maximum_length_of_recording");
			// An unparseable maximum length falls back to 0 instead of aborting the parse.
			try{
				settingsData.setMaxRecordingLength(Integer.parseInt(xmlElementMaxLengthOfRecording.getText()));
			} catch(Exception ex){
				settingsData.setMaxRecordingLength(0);
			}
			XmlElement mediaFilesElement = root
					.getChild("media_files");
			Vector mediaNodes = mediaFilesElement.getChildrenByName("media_file");
			// Each media_file maps onto a Recording: name to path, length to timestamp,
			// last_played to selected, creation_date to size, comment to title and
			// storage_location to description.
			for (int k = 0; k < mediaNodes.size(); k++) {
				Recording recording = new Recording();
				XmlElement mediaElement = (XmlElement) mediaNodes.elementAt(k);
				recording.setPath(mediaElement.getChild("name")
						.getText());
				try{			
					recording.setTimestamp(Long.parseLong(mediaElement.getChild(
						"length").getText()));
				} catch(Exception ex){
					recording.setTimestamp(0);
				}
				// last_media_time is read only for a recording marked last played; every other one
				// gets duration 0 whatever the element holds.
				if (((mediaElement.getChild("last_played").getText()))
						.equalsIgnoreCase("yes")) {
					recording.setSelected(true);
					try
					{
						recording.setDuration(Long.parseLong(mediaElement
							.getChild("last_media_time").getText()));
					} catch(Exception ex){
						recording.setDuration(0);
					}
				} else {
					recording.setSelected(false);
					recording.setDuration(0);
				}
				try
				{
					recording.setSize(Long.parseLong(mediaElement.getChild("creation_date").getText()));
				} catch(Exception ex){
					recording.setSize(0);
				}
				recording.setTitle(mediaElement.getChild("comment")
						.getText());
				recording.setDescription(mediaElement.getChild("storage_location")
						.getText());
				
				// card_id is optional: a thrown lookup, a null element or empty text all leave the
				// index unset, while non-numeric text throws from parseInt.
				XmlElement cardId = null;
				try{
					cardId = mediaElement.getChild("card_id");
				} catch(Exception ex){
				}
				if ((cardId != null) && (cardId.getText() != null)
						&& (cardId.getText().length() > 0)) {
					recording.setIndex(Integer.parseInt(cardId
							.getText()));
				}	
				settingsData.addMediaFile(recording, false);
			}

			XmlElement keysElement = root.getChild("keys");
			Vector keyNodes = keysElement.getChildrenByName("key");
			Hashtable hashtable = new Hashtable();
			// Key bindings map id to operation; a repeated id keeps the later operation because
			// put replaces the earlier value.
			for (int l = 0; l < keyNodes.size(); l++) {
				XmlElement keyElement = (XmlElement) keyNodes.elementAt(l);
				hashtable.put(keyElement
						.getChild("id").getText(), keyElement.getChild(
						"operation").getText());
			}

			settingsData.setSettingsMap(hashtable);
		} finally {
			if (xmlParser != null) {
				xmlParser.close();
			}
		}
	}

	/**
	 * The first call builds the manager, which loads and parses the settings at once.
	 */
	public static SettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}

	/**
	 * Writes every field back in the layout parseSettings reads. The whole tree is built before
	 * the store is touched, so a failure while building leaves the saved copy unchanged.
	 */
	public final void storeSettings() {
		try {
			XmlElement section = null;
			XmlElement entry = null;
			XmlElement field = null;
			Recording recording = null;

			XmlElement root = new XmlElement(null, "settings", null);
			section = new XmlElement(root,
					"supported_languages", null);
			Vector languages = settingsData.getLanguages();
			for (int i = 0; i < languages.size(); i++) {
				ContactInfo contactInfo = (ContactInfo) languages.elementAt(i);
				entry = new XmlElement(section, "language",
						null);
				field = new XmlElement(entry, "name", null);
				field.setText(contactInfo.getName());
				field = new XmlElement(entry, "loc", null);
				field.setText(contactInfo.getAddress());
				field = new XmlElement(entry, "wrap", null);
				field.setText(contactInfo.getPhone());
			}

			section = new XmlElement(root,
					"current_language", null);
			section.setText(settingsData.getCurrentLanguage());
			section = new XmlElement(root, "sort_option", null);
			section.setText(settingsData.getSortOption());
			section = new XmlElement(root, "record_indication_peep", null);
			section.setText(settingsData.isRecordIndication() ? "yes" : "no");
			section = new XmlElement(root, "record_indication_peep_source_location", null);
			section.setText(settingsData.getRecordIndicationPeepLocation());
			section = new XmlElement(root, "working_folder", null);
			section.setText(settingsData.getWorkingFolder());
			section = new XmlElement(root, "default_storage_location", null);
			section.setText(settingsData.getDefaultStorageLocation());
			section = new XmlElement(root,
					"supported_storage_locations", null);
			Vector storageLocations = settingsData.getStorageLocations();
			for (int j = 0; j < storageLocations.size(); j++) {
				Link link = (Link) storageLocations.elementAt(j);
				entry = new XmlElement(section,
						"storage_location", null);
				field = new XmlElement(entry, "type", null);
				field.setText(link.getSource());
				field = new XmlElement(entry, "url", null);
				field.setText(link.getTarget());
			}
			section = new XmlElement(root,
					"current_storage_location", null);
			section.setText(settingsData.getCurrentStorageLocation());
			section = new XmlElement(root,
					"maximum_card_id", null);
			// Saved under the maximum_card_id name that parseSettings reads back into the next
			// file id.
			section.setText(String.valueOf(settingsData.getNextFileId()));
			section = new XmlElement(root,
			"ask_before_saving", null);
			section.setText(settingsData.isAskBeforeSaving() ? "yes" : "no");
			section = new XmlElement(root,
			"maximum_length_of_recording", null);
			section.setText(Integer.toString(settingsData.getMaxRecordingLength()));
			section = new XmlElement(root, "media_files", null);
			Vector mediaFiles = settingsData.getMediaFiles();
			for (int k = 0; k < mediaFiles.size(); k++) {
				recording = (Recording) mediaFiles.elementAt(k);
				entry = new XmlElement(section, "media_file",
						null);
				field = new XmlElement(entry, "name", null);
				field.setText(recording.getPath());
				field = new XmlElement(entry, "length", null);
				field.setText(Long.toString(recording.getTimestamp()));
				field = new XmlElement(entry, "last_played",
						null);
				field.setText(recording.isSelected() ? "yes" : "no");
				field = new XmlElement(entry,
						"last_media_time", null);
				// Written for every recording, though parseSettings reads it back only when
				// last_played is yes.
				field.setText(Long.toString(recording.getDuration()));
				field = new XmlElement(entry,
						"creation_date", null);
				field.setText(Long.toString(recording.getSize()));
				field = new XmlElement(entry, "comment", null);
				field.setText(recording.getTitle());
				field = new XmlElement(entry, "storage_location", null);
				field.setText(recording.getDescription());
				// -1 marks a recording with no card id; the element is left out, so reading it
				// back leaves the index unset as well.
				if (recording.getIndex() != -1) {
					field = new XmlElement(entry,
							"card_id", null);
					field.setText(String.valueOf(recording.getIndex()));
				}
			}

			section = new XmlElement(root, "keys", null);
			Hashtable hashtable = settingsData.getSettingsMap();
			// Hashtable enumeration order is unspecified, so key entries may be saved in any
			// order.
			Enumeration enumeration = hashtable.keys();
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				entry = new XmlElement(section, "key", null);
				field = new XmlElement(entry, "id", null);
				field.setText(key);
				field = new XmlElement(entry, "operation",
						null);
				field.setText((String) hashtable.get(key));
			}

			// The serialized tree replaces the previously saved string, and save(true) persists
			// the store; the next construction reads this copy.
			settingsStore.putString(xmlSettingsKey, root
					.toString());
			settingsStore.save(true);
		} catch (Exception exception) {
			DebugLog.getInstance().log(
					getClass().getName(),
					(new StringBuffer())
							.append("storeDictaphoneSettings: ex=").append(
									exception).toString());
		}
	}

}
