package com.evtetor.dictaphone.general.ui;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Cache for immutable images.
 *
 */
public final class ImageCache {
	// The image cache
	private final Hashtable images = new Hashtable();
	// save memory for cache. very simple singleton
	private static ImageCache instance = null;
	/**
	 * One shared instance, created on the first call to getInstance.
	 */
	private ImageCache() {
	}

	public static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * Loads an image from the jar file and puts it into the cache. If the
	 * image is already in the cache a pointer to the original is returned.
	 * 
	 * @param imageFile the path and file relative to the jar location.
	 * @return the loaded image, or null if it could not be loaded.
	 */
	public final Image loadImage(String imageFile) {
		// Image variable for storing the loaded image.
		Image im = null;
		// If the image file is in the cache then return that pointer.
		// Assume the filename is unique.
		if (images.containsKey(imageFile)) {
			// The path string is the cache key, so two spellings of one path load the image twice.
			im = (Image) images.get(imageFile);
		} else {
			// Create a new Image element and load the image
			// from the jar file.

			try {
				im = Image.createImage(imageFile);
				// If the image was loaded successfully put into the cache.
				images.put(imageFile, im);
			}
			// If the image failed to load, null is returned.
			catch(IOException ex) {
				// Failed loads are not cached, so the next call retries the load.
				im = null;
			}
		}
		return im;
	}

}
