package com.evtetor.dictaphone.general.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A scrollbar for {@link ScreenElement} elements.
 * <p/>
 * This scrollbar loads it's images from the {@link ImageCache}.
 */
public final class ScrollBar {
    
	/** The x coordinate of the top left corner of the scrollbar. */
	private int x;
	
	/** The y coordinate of the top left corner of the scrollbar. */
	private int y;
	
	/** The width of the scrollbar. */
	private int width;
	
	/** The height of the scrollbar. */
	private int height;
	
	/** The color of the scrollbar background strip. */
	private int trackColor = 0x00ffffff;
	
	/** The fill color, if used. */
	private int fillColor = 0;
	
	/** The border color, if used. */
	private int borderColor = 0;
	
	/** The top image for the scrollbar element. */
	private static Image topImage;
	
	/** The bottom image for the scrollbar element. */
	private static Image bottomImage;
	
	/** The middle image for the scrollbar element. */
	private static Image middleImage;
	
	/** The size of the thumbnail, in pixels. */
	private int thumbSize;
	
	/** The size of the thumbnail when painted last time. */
	private int lastThumbSize = 0;
	
	/** The number of items represented by this scrollbar. */
	private int itemCount = 1;
	
	/** The current item. */
	private int currentItem = 1;
	
	/** The thumb image to use. */
	private Image thumbImage = null;
	
	/**
	 * Creates a new scrollbar whose right edge is at the specified x coordinate, with the specified height.
	 * <p/>
	 * The width is taken from the middle image of the scrollbar.
	 * 
	 * @param xPos - the x coordinate of the right edge of the scrollbar
	 * @param yPos - the y coordinate of the top-left corner of the scrollbar
	 * @param height - the scrollbar height
	 */
	public ScrollBar(final int xPos, int yPos, int height) {
		y = yPos;
		this.height = height;
		// The images are static and loaded once, by the first scrollbar created. Exceptions while
		// loading are ignored.
		if(topImage == null) {
			try {
				topImage =  ImageCache.getInstance().loadImage("/scrollbar_top.png");
				bottomImage = ImageCache.getInstance().loadImage("/scrollbar_bottom.png");
				middleImage = ImageCache.getInstance().loadImage("/scrollbar_mid_element.png");
			} catch (Exception ex) {
				// do nothing
			}
		}
		// xPos is the right edge, so the bar is placed to its left, one middle-image width wide.
		x = xPos - middleImage.getWidth();
		width = middleImage.getWidth();
	}
	
    /**
     * Gets the x coordinate of the leftmost position occupied by the scrollbar.
     * 
     * @return the x coordinate of the leftmost point occupied by the scrollbar
     */
	public int getX() {
		return x;
	}
	
    /**
     * Gets the width of the scrollbar.
     * <p/>
     * This method can be used to find out how much space the screen element has available for content.
     * 
     * @return the scrollbar width
     */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Paints the scrollbar using a fixed number.
	 * <p/>
	 * The thumb size is derived from the number of elements, and its place from the current element.
	 * <p/>
	 * Use {@link #paintByPosition(Graphics, int, int)} to paint the thumb at an exact position.
	 * <p/>
	 * @param gc
	 *          -the graphics context to draw into
	 * @param crtElement
	 *          - the current element
	 * @param elementCount
	 * 			- the number of elements in the list
	 */
	public void paintByCount(final Graphics gc, int crtElement, int elementCount) {
		// The caller's colour is restored at the end.
		int c = gc.getColor();
		
		/*
		 * The number of elements and the current element are used together to mark
		 * the location of the thumbnail in the scrollbar.
		 */
		if (elementCount < 1 || crtElement < 1 || crtElement > elementCount) {
			// error condition - paint with the last valid parameters
			thumbSize = lastThumbSize;
			// Out-of-range arguments fall back to the last valid count and item.
			elementCount = this.itemCount;
			crtElement = this.currentItem;
		} else {
			// save the parameters
			this.itemCount = elementCount;
			currentItem = crtElement;
		}
		
		// erase the previous scrollbar
		gc.setColor(0x0);
		gc.fillRect(x, y, width, height);
		
		gc.setColor(trackColor);
		// The whole track is refilled on every paint, so the previous thumb disappears.
		gc.fillRect(x, y, width, height);
		
		// compute the thumbnail size
		thumbSize = height / elementCount;
		
		// account for possible rounding errors
		if(((height + y) - y) % elementCount > elementCount * 3 / 4) ++ thumbSize;
		
		// The thumb is never thinner than 1 px.
		if(thumbSize < 1)
			thumbSize = 1;
		
		// The thumb image is rebuilt only when the thumb size changes.
		if(lastThumbSize != thumbSize) {
			lastThumbSize = thumbSize;

			// A thumb taller than both caps is drawn as top cap, tiled middle and bottom cap. For
			// example, caps of 3 px and a 20 px thumb leave a 14 px middle.
			if (lastThumbSize > topImage.getHeight() + bottomImage.getHeight()) {
				thumbImage = Image.createImage(width, lastThumbSize - topImage.getHeight() - bottomImage.getHeight());
			} else {
				thumbImage = Image.createImage(width, lastThumbSize);
			}
			thumbImage = tileInto(middleImage, thumbImage);
		}
		
		// draw the thumb (paint coordinates are from the top)
		if (lastThumbSize > topImage.getHeight() + bottomImage.getHeight()) {		
			// Positions are counted from the bottom. With height 100, 4 items and a 25 px thumb,
			// item 1 sits at y and item 4 at y + 75.
			gc.drawImage(topImage, x, y + height - ((elementCount - crtElement + 1) * lastThumbSize), Graphics.TOP | Graphics.LEFT);
			gc.drawImage(thumbImage, x, topImage.getHeight() + y + height - ((elementCount - crtElement + 1) * lastThumbSize),
					Graphics.TOP | Graphics.LEFT);
			gc.drawImage(bottomImage, x, topImage.getHeight() + thumbImage.getHeight() + y + height - ((elementCount - crtElement + 1) * lastThumbSize),
					Graphics.TOP | Graphics.LEFT);
		} else {
			gc.drawImage(thumbImage, x, y + height - ((elementCount - crtElement + 1) * lastThumbSize), Graphics.TOP | Graphics.LEFT);
		}

		gc.setColor(c);
	}
	
	/**
     * Paints the scrollbar using an exact position.
     * <p/>
     * The thumb size is derived from the maximum position, and its place from the position.
     */
	public void paintByPosition(final Graphics gc, final int position, final int maxPosition) {
		/*
		 * Memorize the initial color, change it while drawing.
		 * At the end, set it back to the initial value.
		 */
		int c = gc.getColor();
		
		// erase the previous scrollbar
		gc.setColor(0x0);
		gc.fillRect(x, y, width, height);
		
		gc.setColor(trackColor);
		gc.fillRect(x, y, width, height);
		
		// compute the thumbnail size
		thumbSize = height * 10 / Math.max(maxPosition * 10 / height, 10);
		// For the thumb size, height 100 and maxPosition 200 give 1000 / (2000 / 100) = 50 px, and
		// position 50 gives an offset of 25. A maxPosition up to the height gives a thumb as tall
		// as the bar.
		int thumbOffset = height * position / Math.max(maxPosition, height);
		
		// The thumb is at least 1 px, and it is kept from running past the bottom of the bar.
		if(thumbSize < 1) {
			thumbSize = 1;
        }
        if (thumbOffset + thumbSize >= height) {
            thumbOffset = height - thumbSize;
        }
		
		// lastThumbSize is shared with paintByCount, so switching between the two modes rebuilds
		// the thumb image.
		if(lastThumbSize != thumbSize) {
			lastThumbSize = thumbSize;
			if (lastThumbSize > topImage.getHeight() + bottomImage.getHeight()) {
				thumbImage = Image.createImage(width, lastThumbSize - topImage.getHeight() - bottomImage.getHeight());
			} else {
				thumbImage = Image.createImage(width, lastThumbSize);
			}
			thumbImage = tileInto(middleImage, thumbImage);
		}
		
		// draw the thumb
		if (lastThumbSize > topImage.getHeight() + bottomImage.getHeight()) {
			gc.drawImage(topImage, x, y + thumbOffset, Graphics.TOP | Graphics.LEFT);
			gc.drawImage(thumbImage, x, topImage.getHeight() + y + thumbOffset, Graphics.TOP | Graphics.LEFT);
			gc.drawImage(bottomImage, x, topImage.getHeight() + thumbImage.getHeight() + y + thumbOffset, Graphics.TOP | Graphics.LEFT);
		} else {
			gc.drawImage(thumbImage, x, y + thumbOffset, Graphics.TOP | Graphics.LEFT);
		}
		
		gc.setColor(c);
	}
	
	
    /** Tiles the source image into the target image.
     * <p/>
     * This method does not modify the supplied <i>source</i> parameter.
     * 
     * @param source - the source image to tile into the buffer
     * @param target - the destination image
     * 
     * @return the resulting image
     */
   private static Image tileInto(Image source, Image target) {
       // A null source or target yields null.
       if (source == null || target == null) {
           return null;
       }
       
       int srcWidth = source.getWidth();
       int srcHeight = source.getHeight();
       
       int dstWidth = target.getWidth();
       int dstHeight = target.getHeight();
       
       // When the target fits inside the source, a new image is returned and the target itself is
       // left unpainted.
       if ((dstWidth <= srcWidth) && (dstHeight <= srcHeight)) {
           // if the target is smaller than the source, we need to crop it
           if (srcWidth == dstWidth && srcHeight == dstHeight) {
               // just reuse the same image, no clipping necessary
               target = source;
           } else {
        	   // crop without any transformation
               int transform = Sprite.TRANS_NONE;
               // The crop is taken from the top-left corner of the source.
               target = Image.createImage(source, 0, 0, dstWidth, dstHeight, transform);
           }
       } else {
           // go ahead and paint inside the target image
           Graphics g = target.getGraphics();
           
           // paint the background
           g.fillRect(0, 0, dstWidth, dstHeight);
           
           // go to each row
           for (int yy = 0; yy * srcHeight < dstHeight; ++yy) {
               // and column of the target image
               for (int xx = 0; xx * srcWidth < dstWidth; ++xx) {
                   // Tiles start at the top-left corner. Partial tiles at the right and bottom
                   // edges are cut off by the target size.
                   g.drawImage(source, xx * srcWidth, yy * srcHeight, 
                		   Graphics.TOP | Graphics.LEFT);
               }
           }
       }
       
       return target;
   }

}
