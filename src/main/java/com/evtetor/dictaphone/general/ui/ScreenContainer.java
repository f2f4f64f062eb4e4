package com.evtetor.dictaphone.general.ui;

import com.evtetor.dictaphone.general.beans.ScreenSaverControl;
import com.evtetor.dictaphone.general.beans.UiBean;
import com.evtetor.dictaphone.general.data.Bean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a container which encompasses multiple screen elements.
 * It specifies the position and size where the different elements
 * are placed. This behaviour is not only used to position the
 * elements correctly in relation to the top, left corner  
 * of the screen but also to position them correctly relative
 * to the container itself.
 * 
 */

public class ScreenContainer extends UiBean implements Bean {
	
	/** The X position to place the container relative to the screen bounds. */
	private int left;
	
	/** The Y position to place the container relative to the screen bounds. */
	private int top;
	
	/** The width of the container. */
	private int width;
	
	/** The height of the container. */
	private int height;
	
	/** The background color of the container, -1 for none. */
	private int backgroundColor;
	
	/** The background image. */
	private Image backgroundImage;
	
	/** The font to be used by all elements not specifying a custom font. */
	private FontWrapper font;
	
	/** The text color to be used by all elements not specifying a custom color. */
	private int textColor;
	
	/** Contains the keys to the elements which can be taken as a ordered list for access. */
	private Vector elementNames;
	
	/** Caches all screen elements of the container to provide fast access. */
	private Hashtable elements;
	
	/** Flags wether <code>load</code> has been run already. */
	private boolean laidOut = false;

	
	/**
	 * Creates a new screen container with
	 * empty settings
	 */
	public ScreenContainer() {
		backgroundColor = -1;
		elementNames = new Vector();
		elements = new Hashtable();
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evtetor.dictaphone.general.data.Bean#onSetting(java.lang.String, java.lang.Object)
	 */
	public final void onSetting(String key, Object value) {
		/*
		 * Handle all elements added to the container
		 */
		if (value instanceof ScreenElement) {
			// Elements are keyed by id. A repeated id replaces the earlier element in the table
			// and keeps its place in the list, so load and paint visit each element once.
			String id = ((ScreenElement) value).getId();
			// The Vector keeps insertion order, which the Hashtable does not. Load and paint
			// follow this order.
			if (!elements.containsKey(id)) {
				elementNames.addElement(id);
			}
			elements.put(id, value);
			/*
			 * Handle all standard screen container settings
			 */
		} else {
			if ("x".equals(key)) {
				// Values for these keys must be Strings, or the cast throws. Unknown keys are
				// ignored.
				left = parseDecimalValue(key, (String) value);
				/*
				 * Process setting/specification 
				 * of the container's Y position
				 */
			} else if ("y".equals(key)) {
				top = parseDecimalValue(key, (String) value);
				/*
				 * Process setting/specification 
				 * of the container's width
				 */
			} else if ("width".equals(key)) {
				width = parseDecimalValue(key, (String) value);
				/*
				 * Process setting/specification 
				 * of the container's height
				 */
			} else if ("height".equals(key)) {
				height = parseDecimalValue(key, (String) value);
				/*
				 * Process setting/specification 
				 * of the container's text color
				 */
			} else if ("textcolor".equals(key)) {
				// Colours are parsed in base 16.
				textColor = parseHexValue(key, (String) value, 16);
				/*
				 * Process setting/specification 
				 * of the container's background color
				 */
			} else if ("bgcolor".equals(key)) {
				backgroundColor = parseHexValue(key, (String) value, 16);
				/*
				 * Process setting/specification
				 * of the container's background image
				 */
			} else if ("bgimage".equals(key)) {
				backgroundImage = ImageCache.getInstance().loadImage((String) value);
				/*
				 * Process setting/specification 
				 * of the container's font
				 */
			} else if ("font".equals(key)) {
				/*
				 * Check whether instance as an font is given
				 */
				if (value instanceof FontWrapper) {
					font = (FontWrapper) value;
				} else {
					throw new IllegalArgumentException("The value is no valid FontWrapper");
				}
			}
		}
	}
	
	
	/**
	 * Looks up direct children by id; a nested container is searched with the same name. "font"
	 * yields the container font only when no element has that id.
	 */
	public final Object findElement(String name) {
		if (this.elements.containsKey(name)) {
			if (this.elements.get(name) instanceof ScreenElement) {
				return this.elements.get(name);
			} else if (this.elements.get(name) instanceof ScreenContainer) {
				return ((ScreenContainer) this.elements.get(name)).findElement(name);
			}
		} else if ("font".equals(name)) {
			return this.font;
		}
		return null;
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evtetor.dictaphone.general.beans.UiBean#load()
	 */
	public final void load() {
		ScreenElement element = null;
		/*
		 * Iterate over all children of the 
		 * current container
		 */
		for (int i = 0; i < elementNames.size(); i++) {
			// Every entry is cast to ScreenElement, so any other value type stored here throws
			// ClassCastException.
			if ((element = (ScreenElement) elements.get(elementNames.elementAt(i))) != null) {
				/*
				 * Inherit the container's font and text
				 * colour where the element has none
				 */
				if (element.getFont() == null) {
					element.setFont(font);
				}
				// -1 marks an element without its own text colour.
				if (element.getTextColor() == -1) {
					element.setTextColor(textColor);
				}
				/*
				 * Inherit the container's width
				 * where the element has none
				 */
				if (element.getWidth() == 0) {
					element.setWidth(width);
				}
				/*
				 * The element's X and Y position is
				 * relative to the container's position.
				 */
				element.setXPos(left + element.getXPos());
				element.setYPos(top + element.getYPos());
				// The ticker is initialised only after the element's width and position are final.
				if (element instanceof TickerScreenElement) {
					((TickerScreenElement) element).initTicker();
				}
			}
		}
		laidOut = true;
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evtetor.dictaphone.general.beans.UiBean#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics graphics) {
		Object element = null;
		if (!laidOut) {
			load();
		}
		/*
		 * Fill the container area if a
		 * background colour is set.
		 */
		if (backgroundColor != -1) {
			// -1 means no background fill.
			graphics.setColor(backgroundColor);
			graphics.fillRect(left, top, width, height);
		}
		/*
		 * Draw the background image, if there
		 * is any, anchored at its centre.
		 */
		if (backgroundImage != null) {
			// The anchor is the middle of the container. A 240x320 container at (0, 0) anchors the
			// image at (120, 160).
			graphics.drawImage(backgroundImage, left + (width >> 1), top + (height >> 1), Graphics.VCENTER | Graphics.HCENTER);
		}
		/*
		 * Paint all children of this container
		 */
		for (int i = 0; i < elementNames.size(); i++) {
			// Later elements paint over earlier ones. Elements get a scroll offset of 0.
			if ((element = elements.get(elementNames.elementAt(i))) instanceof ScreenContainer) {
				((ScreenContainer) element).paint(graphics);
			} else if (element instanceof ScreenElement) {
				((ScreenElement) element).paint(graphics, 0);
			}
		}
	}
	
	
	/**
	 * Gets the height of this container.
	 * 
	 * @return The container height.
	 */
	public final int getHeight() {
		return height;
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evtetor.dictaphone.general.beans.UiBean#onCommand(int, int)
	 */
	public final boolean onCommand(int command, int keyAction) {
		// Commands are never consumed by a container.
		return false;
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evtetor.dictaphone.general.beans.UiBean#onKey(int)
	 */
	public final boolean onKey(int key) {
		// Keys are never consumed by a container.
		return false;
	}
	
	
	/*
	 *  (non-Javadoc)
	 * @see com.evtetor.dictaphone.general.beans.UiBean#releaseResources()
	 */
	public final void releaseResources() {
		Object element = null;
		// Hashtable order is unspecified, so children are released in no fixed order. Nested
		// containers are released recursively.
		for (Enumeration keys = elements.keys(); keys.hasMoreElements();) {
			if ((element = elements.get(keys.nextElement())) instanceof ScreenContainer) {
				((ScreenContainer) element).releaseResources();
			} else if (element instanceof ScreenSaverControl) {
				((ScreenSaverControl) element).cancelTask();
			}
		}
	}
}
