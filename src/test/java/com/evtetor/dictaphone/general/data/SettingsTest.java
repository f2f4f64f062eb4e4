/*
 * Tests DictaphoneSettings and its storage. An XML document with every field is put in the
 * settings store and parsed by SettingsManager, the store is overwritten with an empty document
 * and the settings stored back, and a second manager must read them the same as the first. The
 * other tests build settings by hand to check recording names, folder scans, removal of a card
 * root and the id file on a card. The emulator started before all tests provides the file roots
 * Emulator.c and Emulator.e.
 */
package com.evtetor.dictaphone.general.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.io.file.FileSystemListener;

import org.junit.BeforeClass;
import org.junit.Test;

import app.core.SettingsManager;
import app.util.SettingsStore;

import com.evtetor.dictaphone.general.Emulator;
import com.evtetor.dictaphone.general.Phone;

public class SettingsTest {

	/**
	 * Has every element: two languages, two storage locations, two media files (one with a comment
	 * holding a double space and a card id), and one key mapping.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><settings>"
			+ "<supported_languages><language><name>English</name><loc>en</loc><wrap>latin</wrap></language>"
			+ "<language><name>Chinese</name><loc>zh</loc><wrap>chinese</wrap></language></supported_languages>"
			+ "<current_language>Chinese</current_language><sort_option>FILE_NAME</sort_option>"
			+ "<record_indication_peep>YES</record_indication_peep>"
			+ "<record_indication_peep_source_location>resource:/peep.wav</record_indication_peep_source_location>"
			+ "<working_folder>Clips/</working_folder><default_storage_location>file:///c/</default_storage_location>"
			+ "<supported_storage_locations><storage_location><type>OPT_INTERNAL</type><url>file:///c/</url></storage_location>"
			+ "<storage_location><type>OPT_MEMORY_CARD</type><url>file:///e/</url></storage_location></supported_storage_locations>"
			+ "<current_storage_location>file:///e/</current_storage_location><maximum_card_id>7</maximum_card_id>"
			+ "<ask_before_saving>yes</ask_before_saving><maximum_length_of_recording>600000</maximum_length_of_recording>"
			+ "<media_files><media_file><name>Record_002.wav</name><length>61000</length><last_played>yes</last_played>"
			+ "<last_media_time>1500</last_media_time><creation_date>1262304000000</creation_date>"
			+ "<comment>Call  the bank</comment><storage_location>file:///e/Clips/</storage_location><card_id>3</card_id></media_file>"
			+ "<media_file><name>Record_001.wav</name><length>5000</length><last_played>no</last_played>"
			+ "<last_media_time>0</last_media_time><creation_date>1262390400000</creation_date><comment></comment>"
			+ "<storage_location>file:///c/Clips/</storage_location></media_file></media_files>"
			+ "<keys><key><id>-7</id><operation>END_DICTAPHONE</operation></key></keys></settings>";

	/**
	 * What describe gives for XML: the media files come out as Record_001 then Record_002, yes and
	 * YES read as true, the double space in the comment becomes one, and the missing card id reads
	 * -1.
	 */
	private static final String PARSED = "English/en/latin Chinese/zh/chinese | Chinese FILE_NAME true resource:/peep.wav"
			+ " Clips/ file:///c/ | OPT_INTERNAL/file:///c/ OPT_MEMORY_CARD/file:///e/ | file:///e/ 7 true 600000"
			+ " | Record_001.wav/5000/false/0/1262390400000//file:///c/Clips//-1"
			+ " Record_002.wav/61000/true/1500/1262304000000/Call the bank/file:///e/Clips//3 | {-7=END_DICTAPHONE}";

	@BeforeClass
	public static void device() throws Exception {
		Emulator.start();
	}

	/**
	 * Flattens every getter into one line, joining the fields of an entry with / and the groups
	 * with |. Languages are read as ContactInfo name/address/phone, storage locations as Link
	 * source/target, and media files as Recording, whose getters follow the XML order name,
	 * length, last_played, last_media_time, creation_date, comment, storage_location, card_id.
	 */
	private static String describe(DictaphoneSettings s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.getLanguages().size(); i++) {
			ContactInfo l = (ContactInfo) s.getLanguages().elementAt(i);
			b.append(l.getName() + "/" + l.getAddress() + "/" + l.getPhone() + " ");
		}
		b.append("| " + s.getCurrentLanguage() + " " + s.getSortOption() + " " + s.isRecordIndication() + " "
				+ s.getRecordIndicationPeepLocation() + " " + s.getWorkingFolder() + " " + s.getDefaultStorageLocation() + " |");
		for (int i = 0; i < s.getStorageLocations().size(); i++) {
			Link l = (Link) s.getStorageLocations().elementAt(i);
			b.append(" " + l.getSource() + "/" + l.getTarget());
		}
		b.append(" | " + s.getCurrentStorageLocation() + " " + s.getNextFileId() + " " + s.isAskBeforeSaving() + " "
				+ s.getMaxRecordingLength() + " |");
		for (int i = 0; i < s.getMediaFiles().size(); i++) {
			Recording r = (Recording) s.getMediaFiles().elementAt(i);
			b.append(" " + r.getPath() + "/" + r.getTimestamp() + "/" + r.isSelected() + "/" + r.getDuration() + "/"
					+ r.getSize() + "/" + r.getTitle() + "/" + r.getDescription() + "/" + r.getIndex());
		}
		return b.append(" | " + s.getSettingsMap()).toString();
	}

	/** Every field, media files and a comment included, survives parse, store and parse again. */
	@Test
	public void settingsSurviveStoreAndParse() throws Exception {
		// XML put under XML_SETTINGS in the DICTAPHONE_SETTINGS store is the document the manager
		// reads.
		SettingsStore store = SettingsStore.getInstance(null, "DICTAPHONE_SETTINGS");
		store.putString("XML_SETTINGS", XML);
		SettingsManager manager = SettingsManager.getInstance();
		assertEquals(PARSED, describe(manager.getSettingsData()));
		// The store now holds an empty settings element, so the fresh manager made through the
		// non-public constructor reads PARSED only if storeSettings wrote every field back.
		store.putString("XML_SETTINGS", "<settings/>");
		manager.storeSettings();
		Constructor<SettingsManager> restart = SettingsManager.class.getDeclaredConstructor();
		restart.setAccessible(true);
		assertEquals(PARSED, describe(restart.newInstance().getSettingsData()));
	}

	/** The first Record_nnn.wav free in the working folder of every storage location. */
	@Test
	public void recordingNameSkipsNamesInUse() throws Exception {
		DictaphoneSettings settings = new DictaphoneSettings();
		settings.setWorkingFolder("Names/");
		Vector locations = new Vector();
		for (String[] l : new String[][] { { "OPT_INTERNAL", "file:///c/" }, { "OPT_MEMORY_CARD", "file:///e/" } }) {
			Link link = new Link();
			link.setSource(l[0]);
			link.setTarget(l[1]);
			locations.addElement(link);
		}
		settings.setStorageLocations(locations);
		File c = new File(Emulator.c, "Names"), e = new File(Emulator.e, "Names");
		c.mkdirs();
		e.mkdirs();
		// Record_003, 006 and 009 go to the card folder and the other six to the internal one, so
		// all of 001 to 009 are taken and the first free name is Record_010.wav.
		for (int i = 1; i < 10; i++) {
			new File(i % 3 == 0 ? e : c, "Record_00" + i + ".wav").createNewFile();
		}
		assertEquals("Record_010.wav", settings.generateRecordingName("WAVE"));
		new File(e, "Record_006.wav").delete();
		// Deleting 006 on the card frees that number; WAVE and wave are both accepted, while AMR
		// gives null.
		assertEquals("Record_006.wav", settings.generateRecordingName("wave"));
		assertNull(settings.generateRecordingName("AMR"));
	}

	/** Settings with this working folder and these locations, given as type and url pairs. */
	private static DictaphoneSettings settings(String folder, String... locations) {
		DictaphoneSettings settings = new DictaphoneSettings();
		settings.setWorkingFolder(folder);
		settings.setSortOption(DictaphoneSettings.FILE_NAME_KEY);
		Vector links = new Vector();
		for (int i = 0; i < locations.length; i += 2) {
			Link link = new Link();
			link.setSource(locations[i]);
			link.setTarget(locations[i + 1]);
			links.addElement(link);
		}
		settings.setStorageLocations(links);
		return settings;
	}

	private static String names(DictaphoneSettings settings) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < settings.getSortedMediaFiles().size(); i++) {
			b.append(((Recording) settings.getSortedMediaFiles().elementAt(i)).getPath() + " ");
		}
		return b.toString().trim();
	}

	/** A clip deleted by another tool is no longer listed after the next scan. */
	@Test
	public void scanDropsAClipDeletedSinceTheLastScan() throws Exception {
		DictaphoneSettings settings = settings("Scan/", "OPT_INTERNAL", "file:///c/");
		File dir = new File(Emulator.c, "Scan");
		dir.mkdirs();
		Phone.writeWav(new File(dir, "A.wav"), 1000);
		Phone.writeWav(new File(dir, "B.wav"), 1000);
		settings.scanStorageLocations();
		assertEquals("A.wav B.wav", names(settings));
		new File(dir, "A.wav").delete();
		settings.scanStorageLocations();
		assertEquals("B.wav", names(settings));
		// The entry is gone from getMediaFiles too, not only from the sorted list.
		assertEquals(1, settings.getMediaFiles().size());
	}

	/** Taking out one of two memory cards hides its clips and keeps those of the other card. */
	@Test
	public void removedCardHidesOnlyItsOwnClips() throws Exception {
		// A second card root f is made beside e, under the parent of e.
		File e = new File(Emulator.e, "Cards"), f = new File(Emulator.e.getParentFile(), "f/Cards");
		e.mkdirs();
		f.mkdirs();
		DictaphoneSettings settings = settings("Cards/", "OPT_MEMORY_CARD", "file:///e/", "OPT_MEMORY_CARD", "file:///f/");
		Phone.writeWav(new File(e, "OnE.wav"), 1000);
		Phone.writeWav(new File(f, "OnF.wav"), 1000);
		settings.scanStorageLocations();
		assertEquals("OnE.wav OnF.wav", names(settings));
		settings.rootChanged(FileSystemListener.ROOT_REMOVED, "file:///e/");
		assertEquals("OnF.wav", names(settings));
	}

	/** A card event that comes before the storage locations are set is left to setStorageLocations. */
	@Test
	public void rootEventBeforeTheLocationsAreSetIsLeftToThem() throws Exception {
		// Must return without an exception although no storage locations were set.
		new DictaphoneSettings().rootChanged(FileSystemListener.ROOT_ADDED, "file:///e/");
	}

	/** The id file written to a memory card is closed again. */
	@Test
	public void newIdFileIsClosed() throws Exception {
		// Building settings with a memory card location is enough to create Ids/cardid.txt on that
		// card.
		settings("Ids/", "OPT_MEMORY_CARD", "file:///e/");
		File id = new File(Emulator.e, "Ids/cardid.txt").getCanonicalFile();
		assertTrue(id.exists());
		// On Linux /proc/self/fd holds one symbolic link for each open descriptor of this process;
		// none may point at the id file.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				assertFalse(id.toPath().equals(Files.readSymbolicLink(fd.toPath())));
			} catch (IOException gone) {
				// a descriptor closed while listing
			}
		}
	}
}
