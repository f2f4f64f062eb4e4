package com.evtetor.dictaphone.general.ui;

import com.evtetor.dictaphone.general.beans.BeanFactory;
import com.evtetor.dictaphone.general.beans.ScreenSaverControl;
import com.evtetor.dictaphone.general.beans.UiBean;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen that lays out, paints and scrolls the elements described by an
 * ElementStyle and moves the focus between them.
 */
public final class ScreenView implements ui.input.Screen{
  /**
   * The canvas that shows this screen; its size is the size of the screen.
   */
  private ui.input.ScreenCanvas host;  
  private int currentFocus = 0; // The index of the element with the focus.
  private int scrollOffset = 0; // Amount of the canvas with hidden
  // because of scroll in pixels.
  private int headerHeight;       // Height of the header region.
  private int bodyHeight;         // Height of the body region.
  private int bodyWidth;
  private int scrollStep; // Number of pixels to scroll at a time.
  private int contentHeight;
  private int logicalOrder;
  private ElementStyle styleSpec;    
  private UiBean controller;                    
  /**
   * Creates screen instance depending on a given style configuration.
   * @param spec the style specifications for that screen
   */
  public ScreenView(ui.input.ScreenCanvas host, int logicalOrder,ElementStyle spec) throws Exception {  
    this.host = host;    
    this.logicalOrder = logicalOrder;
    this.styleSpec = spec;
    // Body starts as the whole canvas and is shrunk by the scroll bar width and by each region
    // height below.
    this.bodyHeight = this.host.getHeight();
    this.bodyWidth = this.host.getWidth();
    if (spec.getScrollBar() != null) {
      bodyWidth -= spec.getScrollBar().getWidth();
    }
    // The logo height takes the place of the footer height as the top offset of the
    // body; the footer height counts only when there is no logo.
    if (spec.getLogo() != null) {
      headerHeight += spec.getLogo().getHeight();
      bodyHeight -= spec.getLogo().getHeight();
    }
    else {
      if (spec.getFooter() != null) {
        headerHeight += spec.getFooter().getHeight();
        bodyHeight -= spec.getFooter().getHeight();
      }
    }
    // The header height shrinks the body but does not move its top, so the header takes space at
    // the bottom of the canvas.
    if (spec.getHeader() != null) {
      bodyHeight -= spec.getHeader().getHeight();
    }
    // One scroll step is a third of the body, e.g. a 240 pixel body scrolls 80 pixels per key
    // press.
    scrollStep = bodyHeight / 3;
    
    // The title names the UiBean that drives this screen; it is fetched from the factory and
    // loaded before the first layout.
    if (spec.getTitle() != null) {
      try {
        controller = (UiBean)
        BeanFactory.getInstance().getBean(spec.getTitle());
        controller.setScreen(this);
        controller.load();
      }
      catch (Exception ex) {
        BeanFactory.getInstance().
        releaseBean(spec.getTitle());
        throw ex;
      }
    } 
    // Layout needs the final body size and the loaded bean, so it runs last.
    layout();
  }
  /**
   * Finds a screen element for a given id.
   * @param targetId the id of the element to retrieve
   * @return a ScreenElement which id is targetId
   */
  public final ScreenElement findElement(String targetId) {
    ScreenElement element = null;
    Vector items = styleSpec.getItems();
    for (int count = 0; count < items.size(); count++) {
      if (((ScreenElement)items.elementAt(count)).getId().
          equalsIgnoreCase(targetId)) {
        element = (ScreenElement)items.elementAt(count);
        break;
      }
    }
    return element;
  }
  
  /**
   * Recalculates the height of the content for the scroll bar region.
   */
  private void layout() {
    if (styleSpec.getItems() != null) {
      boolean foundFocus = false;
      this.contentHeight = 0;
      
      for (int count = 0; count < styleSpec.getItems().size(); count++) {
        ScreenElement currentItem = (ScreenElement)styleSpec.getItems().
        elementAt(count);
        if (currentItem != null) {
          if (currentItem.getFont() == null) {
            currentItem.setFont(styleSpec.getFont());            
          }
          if (currentItem.getWidth() == 0) {
            currentItem.setWidth(bodyWidth);
          }
          // The first focusable item takes the focus, but a later item already marked selected
          // overrides it.
          if (!foundFocus && currentItem.isFocused()) {
            this.currentFocus = count;
            foundFocus = true;
          }
          else {
            if (currentItem.isSelected()) {
              this.currentFocus = count;
            }
          }
          if (currentItem instanceof TickerScreenElement) {
            ((TickerScreenElement)currentItem).initTicker();
          }
          // Content height is the lowest bottom edge of any item, not the sum of item heights.
          contentHeight = Math.max(currentItem.getYPos() +
              currentItem.getHeight(),contentHeight);
        }
      }
      
      // Scrolling content gets a margin of a third of a step, e.g. 26 pixels for an 80 pixel step,
      // so the last item is not flush with the bottom edge.
      if (contentHeight > bodyHeight) {        
        contentHeight = contentHeight + scrollStep / 3;
        // If the content height has changed since the last time checked
        // then adjust the scroll offset so that the view of the content is
        // kept as fixed as possible.
        if (scrollOffset > 0) {
          // Keeps the view from running past the end when the content got shorter, e.g. content
          // 500 and body 240 clamp an offset of 300 to 260.
          if ((scrollOffset + bodyHeight) > contentHeight) {
            scrollOffset = contentHeight - bodyHeight;
          }
        }
      }
      else {
        // Content that fits needs no scrolling, so any old offset is dropped.
        scrollOffset =  0;
      }
    }
  }
  
  /**
   * Paints the screen utlizing the input graphics object.
   * This method will paint the logo image and then proceed to
   * the paint the background image if it exists. After painting the 
   * logo and background images the method will swirl through all
   * of the items for this screen and paint each one onto the graphics input.
   * @param g the graphics object utilized by the method to paint on.
   */
  public final void paint(Graphics g) {
    
    // Paint order sets the stacking: footer and logo first, then the body fill and
    // background image, then the items, then the scroll bar, and the header on top.
    if (this.styleSpec.getFooter() != null) {
      (this.styleSpec.getFooter()).paint(g);
    }
    
    if (this.styleSpec.getLogo() != null) {
      g.drawImage(this.styleSpec.getLogo(), 0, 
          0, Graphics.TOP | Graphics.LEFT);
    }
    
    // Clear the drawing region.
    int yReference = scrollOffset - headerHeight;
    // Fills the body with the background color so items from the previous frame do not show through.
    g.setColor(styleSpec.getBgColor());
    g.fillRect(0, headerHeight, this.host.getWidth(), bodyHeight);
    
    if (this.styleSpec.getBackgroundImage() != null) {
      g.drawImage(this.styleSpec.getBackgroundImage(), 
          this.host.getWidth() / 2,
          headerHeight + bodyHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    
    // Clip to the body region of the screen
    g.setClip(0, headerHeight + 1, bodyWidth, bodyHeight - 3);
    
    if (this.styleSpec.getItems() != null) {
      for (int count = 0; count < this.styleSpec.getItems().size(); count++) {
        ScreenElement currentItem = (ScreenElement)this.styleSpec.getItems().
        elementAt(count);
        // Only items that overlap the visible window are painted; yReference shifts item
        // coordinates by the scroll offset and the top of the body.
        if (currentItem.hitTest(scrollOffset, bodyHeight)) {
          currentItem.paint(g, yReference);
        }
      }
    }
    
    // The clip is restored to the full canvas so the scroll bar and header can paint outside the
    // body.
    g.setClip(0, 0, this.host.getWidth(), 
        this.host.getHeight());
    
    if (this.styleSpec.getScrollBar() != null) {
      // Content that fits is drawn as a fixed bar; otherwise the bar reflects the offset within
      // the content height.
      if (contentHeight <= this.bodyHeight) {
        styleSpec.getScrollBar().paintByCount(g, 1, 1);
      }
      else {
        styleSpec.getScrollBar().paintByPosition(g, scrollOffset, contentHeight);
      }
    }
    if (styleSpec.getHeader() != null) {
      styleSpec.getHeader().paint(g);
    }
  }
  
  /**
   * Processes the KEY_RELEASE events for this UI by passing the key code
   * to the associated UiBean.
   * @param keyCode See javax.microedition.lcdui.Canvas.
   * @param gameAction See javax.microedition.lcdui.Canvas.
   */
  public final void onKeyReleased(int keyCode, int gameAction) {  
    ScreenElement currentElement = null;
    
    if (this.styleSpec.getItems() != null && 
        this.currentFocus < this.styleSpec.getItems().size() && 
        this.currentFocus >= 0) {      
      currentElement = (ScreenElement)this.styleSpec.getItems().
      elementAt(this.currentFocus);

    }

    // Key releases go only to the bean; the focused element does not see them.
    if (this.controller != null) {
      if (this.controller.onKey(gameAction)) {
        return;
      }      
    }     
  }
  
  /**
   * Processes the KEY_PRESSED events of interest for this UI.
   * This method will process scrolling by page for the axes (Up, Left, Right, Down).
   * @param keyCode See javax.microedition.lcdui.Canvas.
   * @param gameAction See javax.microedition.lcdui.Canvas.
   */
  public final void onKeyPressed(int keyCode, int gameAction) {
    ScreenElement currentElement = null;
    
    if (this.styleSpec.getItems() != null && 
        this.currentFocus < this.styleSpec.getItems().size() && 
        this.currentFocus >= 0) {
      
      currentElement = (ScreenElement)this.styleSpec.getItems().
      elementAt(this.currentFocus);
      if (currentElement.handleKey(keyCode, gameAction)) {
        return; // Key handled by current element
      }
    }

    if (this.controller != null) {
      if (this.controller.onCommand(keyCode, gameAction)) {
        return; // Key handled by current bean
      }      
    }
    
    // Key was not processed by current element or bean, so
    // we try to use it for navigation.
    switch (gameAction) {
    case Canvas.UP:
      
      // Focus moves only when scrollPage reports that the neighbour is visible enough; otherwise
      // the key just scrolls.
      if (scrollPage(gameAction)) {
        focusPrevious(gameAction);
      }
      this.host.refresh();
      break;
    case Canvas.DOWN:
      
      // If the focus should change then set it.
      if (scrollPage(gameAction)) {
        focusNext(gameAction);
      }
      this.host.refresh();
      break;
    case Canvas.LEFT:
      
      if (scrollPage(gameAction)) {
        focusPrevious(gameAction);
      }
      this.host.refresh();
      break;
    case Canvas.RIGHT:
      
      //If the focus should change then set it.
      if (scrollPage(gameAction)) {
        focusNext(gameAction);
      }
      this.host.refresh();
      break;
    }
  }
  
  /**
   * Process the onShow event. This method selects the current element if it
   * can take the focus and notifies the associated UiBean.
   */
  public final void onShow() {
    // The current item is only marked selected if it can take the focus.
    if (this.styleSpec.getItems() != null && 
        this.currentFocus < this.styleSpec.getItems().size() && 
        this.currentFocus >= 0) {
      
      if(((ScreenElement)this.styleSpec.getItems().elementAt(this.currentFocus)).isFocused()) {
        ((ScreenElement)this.styleSpec.getItems().elementAt(this.currentFocus)).setSelected(true);
      }
    }
    
    if (this.controller != null) {
      this.controller.onHide();
    }
  }
  
  /** 
   * Process the onHide event. This method deselects the current element
   * and notifies the associated UiBean.
   */
  public final void onHide() {
    if (this.styleSpec.getItems() != null && 
        this.currentFocus < this.styleSpec.getItems().size() && 
        this.currentFocus >= 0) {
      ((ScreenElement)this.styleSpec.getItems().elementAt(this.currentFocus)).setSelected(false);
    }
    
    if (this.controller != null) {
      this.controller.onShow();
    }
  }
  
  /**
   * Moves the vertical scroll by a scroll step of pixels.
   * The direction of the scroll is determined by the value of the integer parameter.
   * The page is scrolled only if there is more content to scroll to.
   * @param keyCode the code of the direction for the scroll to be processed.
   * @return true if the focus should move to the neighbor element.
   */
  private boolean scrollPage(final int keyCode) {
    boolean atEnd = false;
    ScreenElement neighbor = null;
    int tempOffset;
    switch (keyCode) {
    case Canvas.UP:
    case Canvas.LEFT:
      
      neighbor = findNeighbor(keyCode);
      tempOffset = this.scrollOffset;
      
      // Scroll to end (cyclic)
      if (this.scrollOffset == 0 && neighbor != null &&
          getCurrentElement() != null) {
        if (neighbor.getYPos() > getCurrentElement().getYPos()) {
          if (contentHeight > bodyHeight) {
            // Scroll to end of page
            this.scrollOffset = contentHeight - bodyHeight;
          } else {
            // Stay there
            this.scrollOffset = 0;
          }
          atEnd = true;
          break;
        }
      }
      
      if (neighbor != null && getCurrentElement() != null &&
          neighbor.getYPos() < getCurrentElement().getYPos()) {
        if (true) {
          final int height = neighbor.getHeight();
          final int neighborTopPos = neighbor.getYPos();
          final int neighborBottomPos = neighborTopPos + height;
          // A topDelta of zero or less means the neighbour's top is already in view, so the focus
          // moves without scrolling.
          final int topDelta = this.scrollOffset - neighborTopPos;
          if (topDelta <= 0) {
            atEnd = true;
            break;
          }
          final int bottomDelta =
            this.scrollOffset - neighborBottomPos;
          atEnd = false;
          // Focus moves with this scroll only if the neighbour's bottom is less than a step above
          // the view, e.g. offset 200, step 80 and a neighbour from 100 to 160 scroll to 120 with
          // the neighbour in view.
          if (bottomDelta < scrollStep) {
            if (tempOffset > scrollStep) {
              this.scrollOffset -= scrollStep;
            }
            else {
              this.scrollOffset -= tempOffset;
            }
            atEnd = true;
          }
          else {
            if (tempOffset > scrollStep) {
              this.scrollOffset -= scrollStep;
            }
            else {
              this.scrollOffset -= tempOffset;
            }
            atEnd = false;
          }
          break;
        }
      }
      
      // Scroll a page (preferred full)
      if (tempOffset > scrollStep) {
        this.scrollOffset -= scrollStep;
      }
      // Scroll partial page
      else {
        this.scrollOffset -= tempOffset;
      }
      atEnd = false;
      break;
    case Canvas.RIGHT:
    case Canvas.DOWN:
      
      neighbor = findNeighbor(keyCode);
      // At the end of the content with a neighbour above the current item, navigation wraps back
      // to the top.
      if (neighbor != null && getCurrentElement() != null &&
          contentHeight - (this.scrollOffset + this.bodyHeight) <= 0 && 
          this.scrollOffset >= contentHeight - this.bodyHeight &&
          neighbor.getYPos() < getCurrentElement().getYPos()) {
        atEnd = true;
        this.scrollOffset = 0;
        break;
      }
      
      if (neighbor != null && getCurrentElement() != null &&
          neighbor.getYPos() > getCurrentElement().getYPos()) {
        if (true) {
          final int height = neighbor.getHeight();
          final int contentRemaining =
            contentHeight - (this.scrollOffset + this.bodyHeight);
          final int firstPartHiddenPixels =
            neighbor.getYPos() - (this.bodyHeight + this.scrollOffset);
          final int lastPartHiddenPixels =
            neighbor.getYPos() + height - 
            (this.bodyHeight + this.scrollOffset);
          
          // Component is in view, no scrolling
          if (lastPartHiddenPixels <= 0) {
            atEnd = true;
            break;
          }
          
          atEnd = false;
          // First part of the component is not in view.
          if (firstPartHiddenPixels < 0) {
            if (contentRemaining > scrollStep) {
              this.scrollOffset += scrollStep;
            }
            else {
              if (contentRemaining > 0) {
                this.scrollOffset += contentRemaining;
              }
            }
            if ((firstPartHiddenPixels + 
                (height - this.scrollStep)) < 0) {
              atEnd = true;
            }
            break;
          }
          else {
            // The neighbour is entirely below the view, so this key only scrolls toward it.
            if (contentRemaining > scrollStep) {
              this.scrollOffset += scrollStep;
            }
            else {
              if (contentRemaining > 0) {
                this.scrollOffset += contentRemaining;
              }
            }
          }
          break;
        }
      }
      
      // With no neighbour below, the view scrolls down by a step, or by whatever content is left.
      final int contRemaining =
        contentHeight - (this.scrollOffset + this.bodyHeight);
      if (contRemaining > scrollStep) {
        this.scrollOffset += scrollStep;
      }
      else {
        if (contRemaining > 0) {
          this.scrollOffset += contRemaining;
        }
      }
      atEnd = false;
      break;
    }
    return atEnd;
  }
  
  /**
   * Searches for the neighbor element of an item that has the currentFocus
   * based on the direction. The direction is Left, Right, Up or Down.
   * @param direction an integer representing the direction (Left, Right, Up or Down).
   * @return a ScreenElement which is the neighbor specified for the current
   * element in the given direction.
   */
  private ScreenElement findNeighbor(int direction) {
    ScreenElement neighbor = null;
    ScreenElement current = null;
    if (this.styleSpec.getItems() == null) {
      return neighbor;
    }
    
    // Try to determine the current element
    current = getCurrentElement();
    switch (direction) {
    case Canvas.UP: {
      if (current != null && current.getUpTarget() != null && 
          current.getUpTarget().equals("")) {
        break;
      }
      if (current != null &&
          current.getUpTarget() != null &&
          !current.getUpTarget().equals("")) {
        neighbor = findElement(current.getUpTarget());
        break;
      }
      for (int counter = this.currentFocus - 1; counter >= 0; counter--) {
        ScreenElement currentElement =
          (ScreenElement)this.styleSpec.getItems().elementAt(counter);
        if (currentElement != null && currentElement.isFocused()) {
          if (currentElement.isVisible()) {
            neighbor = currentElement;
            break;
          }
        }
      }
      break;
    }
    case Canvas.DOWN: {
      if (current != null &&
          current.getDownTarget() != null &&
          current.getDownTarget().equals("")) {
        break;
      }
      if (current != null &&
          current.getDownTarget() != null &&
          !current.getDownTarget().equals("")) {
        neighbor = findElement(current.getDownTarget());
        break;
      }
      for (int counter = this.currentFocus + 1; 
      counter < this.styleSpec.getItems().size(); counter++) {
        ScreenElement currentElement =
          (ScreenElement)this.styleSpec.getItems().elementAt(counter);
        if (currentElement != null && currentElement.isFocused()) {
          if (currentElement.isVisible()) {
            neighbor = currentElement;
            break;
          }
        }
      }
      break;
    }
    case Canvas.LEFT: {
      if (current != null && current.getLeftTarget() != null && 
          current.getLeftTarget().equals("")) {
        break;
      }
      if (current != null && current.getLeftTarget() != null && 
          !current.getLeftTarget().equals("")) {
        neighbor = findElement(current.getLeftTarget());
        break;
      }
      for (int counter = this.currentFocus - 1; counter >= 0; counter--) {
        ScreenElement currentElement =
          (ScreenElement)this.styleSpec.getItems().elementAt(counter);
        if (currentElement != null && currentElement.isFocused()) {
          if (currentElement.isVisible()) {
            neighbor = currentElement;
            break;
          }
        }
      }
      break;
    }
    case Canvas.RIGHT: {
      if (current != null && current.getRightTarget() != null && 
          current.getRightTarget().equals("")) {
        break;
      }
      if (current != null && current.getRightTarget() != null && 
          !current.getRightTarget().equals("")) {
        neighbor = findElement(current.getRightTarget());
        break;
      }
      
      for (int counter = this.currentFocus + 1; 
      counter < this.styleSpec.getItems().size(); counter++) {
        ScreenElement currentElement =
          (ScreenElement)this.styleSpec.getItems().elementAt(counter);
        if (currentElement != null && currentElement.isFocused()) {
          if (currentElement.isVisible()) {
            neighbor = currentElement;
            break;
          }
        }
      }
      break;
    }
    }
    return neighbor;
  }
  
  /**
   * Returns -1 when no item has the id; ids are compared ignoring case.
   */
  private int indexOf(String id) {
    int returnIndex = -1;
    if (this.styleSpec.getItems() == null) {
      return returnIndex;
    }
    
    for (int count = 0; count < styleSpec.getItems().size(); count++) {
      if (((ScreenElement)this.styleSpec.getItems().elementAt(count)).
          getId().equalsIgnoreCase(id)) {
        returnIndex = count;
        break;
      }
    }
    return returnIndex;
  }
  
  /**
   * Moves the currentFocus index to the element in the form which is next
   * to the current element and has the focused property set to true.
   */
  private void focusNext(int keyCode) {
    if (this.styleSpec.getItems() == null) {
      return;
    }
    ScreenElement current = getCurrentElement();
    switch (keyCode) {
    case Canvas.RIGHT:
      if (current != null && current.getRightTarget() != null &&
          !current.getRightTarget().equals("")) {
        getCurrentElement().setSelected(false);
        findElement(current.getRightTarget()).setSelected(true);
        this.currentFocus = indexOf(current.getRightTarget());
        return;
      }
      break;
    case Canvas.DOWN:
      if (current != null && current.getDownTarget() != null &&
          !current.getDownTarget().equals("")) {
        getCurrentElement().setSelected(false);
        findElement(current.getDownTarget()).setSelected(true);
        this.currentFocus = indexOf(current.getDownTarget());
        return;
      }
      break;
    }
    for (int count = this.currentFocus + 1; 
    count < styleSpec.getItems().size(); count++) {
      ScreenElement currentElement =
        (ScreenElement)this.styleSpec.getItems().
        elementAt(count);
      if (currentElement != null) {
        if (currentElement.isFocused()) {
          if (this.currentFocus != -1) {
            ((ScreenElement)this.styleSpec.getItems().
                elementAt(this.currentFocus)).setSelected(false);
          }
          this.currentFocus = count;
          currentElement.setSelected(true);
          break;
        }
      }
    }
  }
  /**
   * Moves the currentFocus index to the item in the screen
   * which is previous to the current element and has the focused property
   * set to true.
   */
  private void focusPrevious(int keyCode) {
    if (this.styleSpec.getItems() == null) {
      return;
    }
    ScreenElement current = getCurrentElement();
    switch (keyCode) {
    case Canvas.UP:
      if (current != null && current.getUpTarget() != null &&
          !current.getUpTarget().equals("")) {
        getCurrentElement().setSelected(false);
        findElement(current.getUpTarget()).setSelected(true);
        this.currentFocus = indexOf(current.getUpTarget());
        return;
      }
      break;
    case Canvas.LEFT:
      if (current != null && current.getLeftTarget() != null &&
          !current.getLeftTarget().equals("")) {
        getCurrentElement().setSelected(false);
        findElement(current.getLeftTarget()).setSelected(true);
        this.currentFocus = indexOf(current.getLeftTarget());
        return;
      }
      break;
    }
    for (int count = this.currentFocus - 1; count >= 0; count--) {
      ScreenElement currentElement =
        (ScreenElement)this.styleSpec.getItems().elementAt(count);
      if (currentElement != null) {
        if (currentElement.isFocused()) {
          if (this.currentFocus != -1) {
            ((ScreenElement)this.styleSpec.getItems().
                elementAt(this.currentFocus)).setSelected(false);
          }
          this.currentFocus = count;
          currentElement.setSelected(true);
          break;
        }
      }
    }
  }
  /**
   * Returns the text of the footer label at the given position, or null
   * if there is no such label.
   */
  public final String getFooterText(final String position) {
    
    // The footer labels are looked up in the header region by the fixed ids leftFooter,
    // centerFooter and rightFooter; position must match exactly.
    if (this.styleSpec.getHeader() != null) {
      if ("left".equals(position) &&
          this.styleSpec.getHeader().findElement("leftFooter") != null) {
        return ((ScreenElement)this.styleSpec.getHeader().
            findElement("leftFooter")).getText();
        
      }
      
      if ("center".equals(position) && 
          this.styleSpec.getHeader().findElement("centerFooter") != null) {
        return ((ScreenElement)this.styleSpec.getHeader().
            findElement("centerFooter")).getText();
      }
      
      if ("right".equals(position) && 
          this.styleSpec.getHeader().findElement("rightFooter") != null) {
        return ((ScreenElement)this.styleSpec.getHeader().
            findElement("rightFooter")).getText();
      }
    }
    return null;
  }
  
  /**
   * Looks for a specific label element in this screen and in doing so replaces
   * the existing text with the input parameter. If the target element is not
   * found than this method does nothing.
   */
  public final void setFooterText(final String position, 
      final String text) {
    
    if (this.styleSpec.getHeader() != null) {
      if ("left".equals(position) && 
          this.styleSpec.getHeader().findElement("leftFooter") != null) {
        ((ScreenElement)this.styleSpec.getHeader().
            findElement("leftFooter")).setText(text);
        return;
      }
      
      if ("center".equals(position) &&
          this.styleSpec.getHeader().findElement("centerFooter") != null) {
        ((ScreenElement)this.styleSpec.getHeader().
            findElement("centerFooter")).setText(text);
        return;
      }
      
      if ("right".equals(position) &&
          this.styleSpec.getHeader().findElement("rightFooter") != null) {
        ((ScreenElement)this.styleSpec.getHeader().
            findElement("rightFooter")).setText(text);
      }
    }
  }
  
  /**
   * Sets the screen title.
   * @param title a String that the screen title should be set to.
   */
  public final void setTitle(String title) {
    // The title label lives in the footer region under the id screenTitle; without it the call
    // does nothing.
    if (this.styleSpec.getFooter() != null) {
      if (this.styleSpec.getFooter().findElement("screenTitle") != null) {
        ((ScreenElement)this.styleSpec.getFooter().
            findElement("screenTitle")).setText(title);
      }
    }
  }
  
  /**
   * Sets the number of pixels representing a scroll page (vertical scroll).
   * @param step The number of pixels in the screen's scroll step.
   */
  public final void setScrollStep(int step) {
    // The layout margin uses the step only when layout next runs.
    this.scrollStep = step;
  }
  
  public final int getOrder() {
    return this.logicalOrder;
  }
  
  /**
   * Screens are equal when their logical order matches, whatever their content.
   */
  public final boolean equals(Object obj) {
    if (obj instanceof ui.input.Screen) {
      return (((ui.input.Screen)obj).getOrder() == this.logicalOrder);
    }
    return false;
  }
  
  /**
   * Releases the resources held by the title region, the items and the
   * associated UiBean.
   */
  public final void refresh() {
    // Item containers release their resources and screen saver controls are disposed. Any
    // exception from releasing the bean is logged, not passed on.
    if (this.styleSpec != null) {
      if (this.styleSpec.getFooter() != null) {
        this.styleSpec.getFooter().releaseResources();
      }
      
      if (this.styleSpec != null) {
        if (this.styleSpec.getItems() != null) {
          Object currentItem = null;
          Enumeration formItems = this.styleSpec.getItems().elements();
          while(formItems.hasMoreElements()) {
            currentItem = formItems.nextElement();            
            if (currentItem instanceof ScreenContainer) {
              ((ScreenContainer) currentItem).releaseResources();
            } else {
              if (currentItem instanceof ScreenSaverControl) {
                ((ScreenSaverControl)currentItem).cancelTask();
              }
            }
          }
        }      
        
        try {
          this.controller.releaseResources();
          BeanFactory.getInstance().
          releaseBean(this.styleSpec.getTitle());
        }
        catch (Exception ex) {
          app.core.DebugLog.getInstance().log(this.getClass().getName(),
              "Exception in cleanup:" + ex);
        }
      }
    }
  }
  
  /**
   * Gets the current element selected.
   * @return the current element selected.
   */
  public final ScreenElement getCurrentElement() {
    ScreenElement element = null;
    
    // An empty item list has no current element.
    if (this.styleSpec.getItems() == null ||
        this.currentFocus >= this.styleSpec.getItems().size()) {
      return element;
    }    
    element = (ScreenElement)this.styleSpec.getItems().elementAt(this.currentFocus);
    
    return element;
  }
  
  /**
   * Moves the focus to the element with the given id and repaints.
   * @param id the id of the element to focus
   */
  public void setFocus(String id) {
    getCurrentElement().setSelected(false);
    findElement(id).setSelected(true);
    this.currentFocus = indexOf(id);
    this.host.refresh();
  }
  
  /**
   * Reloads the screen content for a new activation.
   */
  public final void release() {   
    // A failed reload is logged; layout still recomputes content height and focus from the items.
    if (this.controller != null) {
      try {
        this.controller.load();
      } catch (Exception ex) {
        app.core.DebugLog.getInstance().log(this.getClass().getName(),
            "Exception in reload:" + ex);
      }
    }
    
    layout();
  }
  
}
