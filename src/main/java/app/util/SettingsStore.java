package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * This file contains access to both the midlet settings and the settings
 * we put in the RMS. All settings are held in memory; they are read from
 * the RecordStore on creation and written back on save.
 */
public final class SettingsStore {

	//_______________________ private static _____________________
	
	private static SettingsStore instance = null;

	/**
	 * The arguments only matter on the first call. Later calls return the existing instance
	 * whatever file name they pass.
	 */
	public synchronized static SettingsStore getInstance(
			MIDlet midlet, String rmsFilename) {
		if (instance == null) {
			instance = new SettingsStore(midlet, rmsFilename);
		}
		return instance;
	}
	
	// _____________________ Instance ____________________________
	
	/** The holder for the volatile data. */
	private Hashtable values = new Hashtable();

	/** The midlet from which some settings are read. */
	private MIDlet midlet = null;

	/** The file name under which we use the RecordStore. */
	private String storeName = null;

	/** Have the settings been changed since loading? */
	private boolean dirty = false;

	private SettingsStore(MIDlet midlet, String rmsFilename) {
		this.midlet = midlet;
		this.storeName = rmsFilename;
		load();
	}

	/** Gets a setting of the given type. If not found this returns null. */
	private synchronized String getSetting(String key) {
		String value = (String) values.get(key);

		// okay - never mind, look into the midlet now
		if (value == null && midlet != null) {
			// A property found here is copied into values, so a later save() writes it to the
			// RecordStore too.
			value = midlet.getAppProperty(key);
			if (value != null) {
				values.put(key, value);
			}
		}
		return value;
	}

	// _____________ Special Getters __________________

	/**
	 * Requests a setting using the supplied key. Returns defaultValue if it is
	 * not found.
	 */
	public final String getString(String key, String defaultValue) {
		String ret = getSetting(key);

		if (ret != null) {
			return ret.toString();
		}
		return defaultValue;
	}

	/** Loads the settings from the RecordStore. */
	private synchronized void load() {
		RecordStore record = null;
		DataInputStream dis = null;
		dirty = false;
		values.clear();

		// read the stored settings
		try {
			record = RecordStore.openRecordStore(storeName, true);

			// A new store gets one empty record so that record 1 exists when save() calls
			// setRecord(1, ...).
			if (record.getNumRecords() == 0) {
				record.addRecord(null, 0, 0);
			} else {
				byte[] data = record.getRecord(1);

				// An empty record comes back as null, which leaves values empty.
				if (data != null) {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					// Layout: an int count, then count pairs of UTF key and value, the same as
					// save() writes.
					int count = dis.readInt();

					while (count-- > 0) {
						// save both arguments
						String key = dis.readUTF();
						String value = dis.readUTF();

						// write into hashtable
						values.put(key, value);
					}
				}
			}
		} catch (Exception e) {
			// ignore all; invalid settings are equal to no settings
			try {
				// Pairs read before the failure stay in values, and the store is deleted.
				record.closeRecordStore();
				RecordStore.deleteRecordStore(storeName);
			} catch (Exception ext) {
				// do nothing at *all*
			}
		} finally {
			// cleanup
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (Exception e) {
				/* ignore */
			}
			try {
				if (record != null) {
					record.closeRecordStore();
				}
			} catch (Exception e) {
				/* ignore */
			}
		}
	}

	/** Saves the settings to the RecordStore again. */
	public final synchronized void save(boolean force) {
		try {
			// save to rms, okay?
			RecordStore record = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			// write all elements
			try {
				// Count first, then the pairs, in the layout load() reads.
				dos.writeInt(values.size());
				Enumeration in = values.keys();

				while (in.hasMoreElements()) {
					final String key = (String) in.nextElement();
					final String value = values.get(key).toString();

					dos.writeUTF(key);
					dos.writeUTF(value);
				}

				byte[] data = bos.toByteArray();
				// Opened without creating, so this relies on load() having created the store and
				// record 1. Otherwise the exception is passed on.
				record = RecordStore.openRecordStore(storeName, false);
				record.setRecord(1, data, 0, data.length);
			} finally {
				try {
					if (dos != null) {
						dos.close();
					}
				} catch (Exception e) {
					/* ignore */
				}
				try {
					if (record != null) {
						record.closeRecordStore();
					}
				} catch (Exception e) {
					/* ignore */
				}
			}
		} catch (Throwable e) {
			// pass any exception on unchanged, without declaring it
			throw SettingsStore.<RuntimeException>rethrow(e);
		}
	}

	/** Sets a string property of the given key and value. */
	public final synchronized boolean putString(String key, String value) {
		// value must not be null here
		if (key == null || value == null) {
			// Hashtable rejects null keys and values, so these are refused with false and nothing
			// changes.
			return false;
		}

		// now really write it in to the slot
		values.put(key, value);
		dirty = true;
		return true;
	}

	/**
	 * T is inferred as RuntimeException, so a checked exception passes through save() without a
	 * throws clause. rethrow never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
