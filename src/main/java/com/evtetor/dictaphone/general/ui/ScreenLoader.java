package com.evtetor.dictaphone.general.ui;

import app.core.DebugLog;
import app.xml.XmlElement;
import app.xml.XmlMissingChildException;
import app.xml.XmlMissingValueException;
import app.xml.XmlParser;
import com.evtetor.dictaphone.general.beans.BeanFactory;
import com.evtetor.dictaphone.general.beans.UiBean;
import com.evtetor.dictaphone.general.data.Bean;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class provides functionality for parsing
 * XML-files from a custom format, turning these into 
 * screen configurations. 
 */
public final class ScreenLoader {

    private XmlParser parser;
    private ImageCache imgLoader;

    /**
     * Create a new instance of the ScreenLoader, and prepares the parser.
     */
    public ScreenLoader(ImageCache imgLoader) {
        this.imgLoader = imgLoader;
        // Instantiate the XML-parser
        parser = new XmlParser();
    }

    /**
     * Builds screen configurations from XML data in the 
     * application.jar.
     * 
     * @param name
     * The name of the resource.
     * 
     * @param definedScreen
     * A pre-defined screen config, that supplies default config data.
     * 
     * @return
     * A complete screen configuration.
     */
    public final ElementStyle buildScreen(String name, ElementStyle definedScreen) {
        XmlElement xmlData = null;

        // Class.getResourceAsStream on this class resolves a name without a leading '/'
        // relative to its own package, so the name needs that slash to be found from the jar
        // root. Any failure, including a missing resource, is only logged and leaves xmlData null.
        try {
            // Parse XML-file   	
            parser.setInput(getClass().getResourceAsStream(name));
            xmlData = parser.parse();
        } catch (Exception e) {
        	DebugLog.getInstance().log("ScreenBuilder.buildScreenConfig: " + e.toString());
        }
        
        // Pass the parsed xml data to the configureScreen() method.
        // This method will return a screen configuration, that 
        // incorporates both the pre-defined values, and the 
        // values fetched from the XML data.
        return configureScreen(xmlData, definedScreen);
    }
    
    /**
     * This method configures a pre-defined screen by fetching data from
     * the supplied XmlElement object.
     * 
     * @param xmlData
     * The XmlElement object containing the parsed XML data.
     * 
     * @param definedScreen
     * The pre-defined screen config, that supplies default values.
     * 
     * @return
     * A complete screen configuration.
     */
    private ElementStyle configureScreen(XmlElement xmlData, ElementStyle definedScreen) {

        // Without parsed XML the defined screen is returned untouched, and it can be null. With
        // XML, a non-null defined screen is changed in place rather than copied.
        ElementStyle config = definedScreen;

        if (xmlData != null) {

            if (definedScreen == null) {
                config = new ElementStyle();
            }

            // Extract the logo image.
            try {
                config.setLogo(imgLoader.loadImage(xmlData.getAttribute("logoimage")));
            } catch (XmlMissingValueException e) {
            }
            
            // Extract the id (key) of the bean.
            try {
				config.setTitle(xmlData.getChild("bean").getAttribute("name"));
            } catch (Exception e) {
            }
            
            // Extract the header
            // This is a Screen instance
            try {
				// A missing header child, or a bean of another type, leaves the header unchanged.
				// A failed createBean returns null, and that sets a null header.
				config.setHeader((ScreenContainer)createBean(xmlData.getChild("header")));
            } catch (Exception e) {
            }
            
            // Extract the footer
            // This is a Screen instance
            try {
				config.setFooter((ScreenContainer)createBean(xmlData.getChild("footer")));
            } catch (Exception e) {
            }
            
            // Extract the body of the screen; without a body the default font is used.
            try {
                XmlElement body = xmlData.getChild("body");
                
                // Extract the background image.
                try {
                    config.setBackgroundImage(imgLoader.loadImage(body.getAttribute("bgimage")));
                } catch (XmlMissingValueException e) {
                }
                
                // The body text color is parsed but not stored.
                try {
                	Integer.parseInt(body.getAttribute("textcolor"), 16);
                } catch (XmlMissingValueException e) {
                }
                
                // Extract the background color.
                try {
                    // A missing bgcolor is skipped, but a value that is not hex throws
                    // NumberFormatException out of configureScreen. The same holds for the other
                    // numeric attributes of the body.
                    config.setBgColor(Integer.parseInt(body.getAttribute("bgcolor"), 16));
                } catch (XmlMissingValueException e) {
                }
                
                // extract the scroll bar
                try {
                    // parseScrollBar returns null when xpos, ypos or height is missing or not a
                    // number, and the scroll bar is then set to null.
                    config.setScrollBar(parseScrollBar(body.getChild("scrollbar")));
                } catch (XmlMissingChildException e) {
                }
                
                // extract the font for the body
                config.setFont((FontWrapper)createBean(body.getChild("font")));

            } catch (XmlMissingChildException e) {
            	// Also reached when the body exists but has no font child, because that lookup has
            	// no catch of its own. Attributes already read from the body stay applied.
            	config.setFont(new FontWrapper(Font.getDefaultFont()));
            }
            
            try {
                // Content screens get their elements from the bean named in the config.
                if ("content".equals(xmlData.getAttribute("type"))) {
                    
                    // The title must already be set above, since it is the key of the UiBean that
                    // supplies the row counts. Any exception while building the items, such as a
                    // failed table, ends in the catch below and leaves the items not replaced.
                    config.setItems(this.buildElements(xmlData, config.getTitle()));
                    
                }
            } catch (Exception e) {
            	DebugLog.getInstance().log( this.getClass().getName(), "Exception while parsing: " + e);
            }

        }

        return config;
    }
    
    /**
     * Fetch the menu elements
     * 
     * @param xmlData
     * 		XmlElement representing a single menu element
     * 
     * @param bean
     * 		The name of the bean that holds the row counts
     * 
     * @return Vector containing all elements that must be shown on the screen
     */
    private Vector buildElements(XmlElement xmlData, String bean)
    {
    	// Elements built from one child share all attributes; between its rows only the id and a
    	// relative ypos differ.
    	Vector 		thisVector 	= new Vector();
    	Vector 		children = xmlData.getChildren();
    	ScreenElement 	element = null;
    	int yDisplacement = 0;
    	int i;
    	UiBean	uiBean;
    	
    	try
    	{    		
    		// Any exception from the lookup, including a bean that is not a UiBean, yields an
    		// empty list. A null result is not caught here and fails at the first row lookup.
    		uiBean= (UiBean) BeanFactory.getInstance().getBean(bean);
    	}
    	catch(Exception ex)
    	{
    		return thisVector;
    	}
    	
    	// deal with the children
        for (i = 0;i < children.size(); i++) {
            
            // Get the current child
            XmlElement child = (XmlElement)children.elementAt(i);
            
            // These are screen-level sections read in configureScreen. Every other child, matched
            // without regard to letter case, becomes one or more screen elements.
            if (!child.getName().equalsIgnoreCase("body") && !child.getName().equalsIgnoreCase("bean") && !child.getName().equalsIgnoreCase("footer") && !child.getName().equalsIgnoreCase("header") && !child.getName().equalsIgnoreCase("font"))
            {
	            int rows;
	            int j = 0;
	            String id = "";
	            
	            try
	            {
	            	id=child.getAttribute("id");
	            }
	            catch (XmlMissingValueException ex) {}
	                        
	            // A row count of 0 skips the child and -1 builds one element under the bare id. A
	            // positive n builds n elements with suffixed ids, e.g. "msg" with 3 gives msg_1,
	            // msg_2 and msg_3. Any other negative value builds one element named id_1. A child
	            // without an id is looked up under "".
	            rows =uiBean.getRowCount(id);
	            
	            if (rows == 0)
	            	continue;
	            
	            // At least one element is built, also for a negative row count
	            do
	            {
		            // create the type of item
		            element = null;
		            
		            if (child.getName().equalsIgnoreCase("table"))
		            {
		            	TableScreenElement tableElement = new TableScreenElement();
		            	String[] headers;
		            	int[] 	 columnWidth;
		            	
		            	try
		            	{
		            		tableElement.setBorderColor(Integer.parseInt(child.getAttribute("bordercolor"),16));
		            	}
		            	catch (XmlMissingValueException ex) {}            
		            	
		            	// Extract the enable wrap around.
		            	 try {
		                     // Only "false", in any letter case, disables wrap-around; any other
		                     // value keeps the default.
		                     if (child.getAttribute("traverse_out").equalsIgnoreCase("false")) {
		                         tableElement.setWrapAround(false);
		                     }
		                 } catch (XmlMissingValueException e) {
		                 }
                
		                 // Extract the border width.
		                 try {
		                     tableElement.setBorderWidth(Integer.parseInt(child.getAttribute("bordersize")));
		                 } catch (XmlMissingValueException e) {
		                 }
		                 
		                 // Number of columns
		                 try {
		                     tableElement.setColumnCount(Integer.parseInt(child.getAttribute("column")));
		                 } catch (XmlMissingValueException e) {
		                 }

		                 // Height of header
		                 try {
		                     tableElement.setHeaderHeight(Integer.parseInt(child.getAttribute("header_height")));
		                 } catch (XmlMissingValueException e) {
		                 }
		                 
		                 // Height of Row
		                 try {
		                     tableElement.setRowHeight(Integer.parseInt(child.getAttribute("row_height")));
		                 } catch (XmlMissingValueException e) {
		                 }

		                 // font of table header extract it
		                 try {
		                     tableElement.setHeaderFont((FontWrapper)createBean(child.getChild("font")));
		                 } catch (XmlMissingChildException e) {
		                 }

		                 // Both arrays are sized by the column count read above, so "column" must
		                 // be read before this point. More tableheader entries than columns throw,
		                 // and every item of the screen is then dropped.
		                 headers = new String[tableElement.getColumnCount()];
		                 columnWidth = new int[tableElement.getColumnCount()];
		                 
		                 // extract all elements that represent the header
		                 Vector tableHeaders = child.getChildrenByName("tableheader");
		                 for (int x=0;x<tableHeaders.size();x++)
		                 {
		                 	headers[x] = new String(((XmlElement)tableHeaders.elementAt(x)).getText());
		                 	
		                 	String width = null;
		                 	try {
		                		width =((XmlElement)tableHeaders.elementAt(x)).getAttribute("width");
		                		
		                		// Relative widths are decided by the first header alone. A '%' on
		                		// a later header does not switch the mode, but its number is read
		                		// the same way.
		                		if (x == 0 &&  (width.indexOf('%') != -1))
		                		{
		                			tableElement.setRelativeWidths(true);
		                		}
		                	} catch (XmlMissingValueException e){}
		                	
		                	if (width != null)
		                	{
		                		width = width.trim();
		                		if (width.indexOf('%') != -1)
		                		{
		                			// Drops the last character on the assumption that '%' ends the
		                			// value, so "40%" gives 40. A width that then fails to parse
		                			// leaves 0 for that column.
		                			width = width.substring(0, width.length()-1); 
		                		}
	                		
		                		try
		                		{
		                			columnWidth[x] = Integer.parseInt(width);
		                		}
		                		catch (NumberFormatException ex) 
		                		{ }
		                	}
		                 }
		                 
		                 tableElement.setColumnTitles(headers);
		                 tableElement.setColumnWidths(columnWidth);
		                 
		                 XmlElement tableChild;
		                 
		                 try
		                 {
		                	 tableChild = child.getChild("element");
		                	 try
		                	 {
		                		 tableElement.setCellTextColor(Integer.parseInt(tableChild.getAttribute("textcolor"),16));
		                	 }
		                	 catch ( XmlMissingValueException e){}
		                	 
		                	 try
		                	 {
		                		 tableElement.setCellOffsetY(Integer.parseInt(tableChild.getAttribute("height")));
		                	 }
		                	 catch ( XmlMissingValueException e){}
		                	 
	                		// The cell text alignment is read but not applied.
	                		try
	                     	{
	                        	String textAlign = tableChild.getAttribute("textalign").toUpperCase();
	                        	if ("CENTER".equals(textAlign))
	                        	{
	                       		}
	                        	else if ("RIGHT".equals(textAlign))
	                        	{
	                        		
	                        	}
	                     	}
	                     	catch (XmlMissingValueException ex) {}
	                     
	                     	try
	                     	{
	                        	tableElement.setSelectionImage(imgLoader.loadImage(tableChild.getAttribute("selectedimage")));
	                     	}
	                     	catch (XmlMissingValueException ex) {}
	                     
	                     	// extract the font for the cells
	                     	try
	                     	{
	                     		tableElement.setCellFont((FontWrapper)createBean(tableChild.getChild("font")));
	                     	}
	                     	catch (XmlMissingChildException ex) {}
		                     
		                     try
		                     {
		                         XmlElement detail;
		                    	 		                         
		                         detail = tableChild.getChild("label");
		                         
		                         try
		                         {
		                        	 tableElement.setDetailColumnCount(Integer.parseInt(detail.getAttribute("number")));
		                         }
		                         catch (XmlMissingValueException ex) {}
		                         
		                         try
		                     	 {
		                        	 tableElement.setDetailHeight(Integer.parseInt(detail.getAttribute("height")));
		                     	 }
		                    	 catch (XmlMissingValueException ex) {}
		                    	 
		                    	 try
		                     	 {
		                        	 tableElement.setDetailGap(Integer.parseInt(detail.getAttribute("space")));
		                     	 }
		                    	 catch (XmlMissingValueException ex) {}
		                    	 
		                    	 // extract the font for the label
		                    	 try
		                    	 {
		                    		 tableElement.setDetailFont((FontWrapper)createBean(detail.getChild("font")));
		                    	 }
		                    	 catch (XmlMissingChildException ex) {}
		                     }
		                     catch (XmlMissingChildException ex) {}
		                 }
		                 catch (XmlMissingChildException ex) {}
		                 
		                 element = tableElement;
		             }
		             else if (child.getName().equalsIgnoreCase("textfield"))
	                 {
	                	        
	                	  TextFieldScreenElement textFieldElement = new TextFieldScreenElement();
	                      
	                	  // Extract the border color.
	                      try {
	                          textFieldElement.setOutlineColor(Integer.parseInt(child.getAttribute("bordercolor"),16));
	                      } catch (XmlMissingValueException e) {
	                      }
	                      
	                      // Extract the input constraints.
	                      try {
	                    	  textFieldElement.setInputConstraints(child.getAttribute("constraints"));
	                      } catch (XmlMissingValueException e) {
	                      }
		                         
					        try { 
					        	textFieldElement.setImagePrefix(child.getAttribute("iconprefix"));
					        } catch (XmlMissingValueException e) { }          
					        
					        // Label settings start here
					        try
					        {
					        	XmlElement label= child.getChild("label");
					        	try 
					        	{
					        		textFieldElement.setLabelPrefix(label.getAttribute("text"));
					        	} catch (XmlMissingValueException e)  { }
					        	
					        	try 
					        	{
					        		textFieldElement.setAlignment(label.getAttribute("position"));
					        	} catch (XmlMissingValueException e) { }
					        	
					        	try 
					        	{
					        		// The label color is read from the textfield's own textcolor
					        		// attribute, which also sets the element text color below. It
					        		// is applied only when a label child exists.
					        		textFieldElement.setLabelTextColor(Integer.parseInt(child.getAttribute("textcolor"),16));
					        	} catch (XmlMissingValueException e) { }
					        	
					        	// extract the font for the label
					        	try
					        	{
					        		textFieldElement.setLabelFont((FontWrapper)createBean(label.getChild("font")));
					        	}
					        	catch (XmlMissingChildException ex) {}
					        }
					        catch (XmlMissingChildException ex) {}
					        
					        element = textFieldElement;
			             }
		             else if (child.getName().equalsIgnoreCase("tickerElement") || child.getName().equalsIgnoreCase("toogleelement"))
		             {
		            	 // createBean may return null, and that null is added to the list as it
		            	 // is.
		            	 thisVector.addElement((ScreenElement) createBean(child));
		            	 j++;
		            	 rows--;
		            	 // In a do-while loop this continue jumps to the rows > 0 test, so ticker
		            	 // and toggle children are also repeated once per row. j and rows are
		            	 // advanced by hand because the shared code below is skipped, and with it
		            	 // the id suffix and all common attributes.
		            	 continue;
		             }
		             else if (child.getName().equalsIgnoreCase("progressbar"))
		             {
		            	 ProgressBarScreenElement progressBarElement = new ProgressBarScreenElement();
		            	 
		            	 
		            	// Extract the image.
		                 try {
		                     progressBarElement.setBackgroundImageName(child.getAttribute("barimage"));
		                 } catch (XmlMissingValueException e) {
		                 }

	                 	// Extract the image.
	                 	try {
	                 		progressBarElement.setFillImageName(child.getAttribute("leftpartimage"));
	                 	} catch (XmlMissingValueException e) {
	                 	}
	                 	
                 	// Extract the image.
                 	try {
                 		progressBarElement.setSecondaryFillImageName(child.getAttribute("rightpartimage"));
                 	} catch (XmlMissingValueException e) {
                 	}
	                 	
                 	// Extract border color
                 	try {
                 		progressBarElement.setBorderColor(Integer.parseInt(child.getAttribute("bordercolor"),16));
                 	} catch (XmlMissingValueException e) {
                 	}
                
                 	// Extract border gap
                 	try {
                 		progressBarElement.setBorderGap(Integer.parseInt(child.getAttribute("bordersize")));
                 	} catch (XmlMissingValueException e) {
                 	}

                 	// Extract bar color
                 	try {
                 		progressBarElement.setTrackColor(Integer.parseInt(child.getAttribute("barcolor"),16));
                 	} catch (XmlMissingValueException e) {
                 	}
                	 
                 	// Extract left part color
                 	try {
                 		progressBarElement.setProgressColor(Integer.parseInt(child.getAttribute("leftPartcolor"),16));
                 	} catch (XmlMissingValueException e) {
                 	}
	
                 	// Extract right part color
                 	try {
                 		progressBarElement.setSecondaryProgressColor(Integer.parseInt(child.getAttribute("rightPartcolor"),16));
                 	} catch (XmlMissingValueException e) {
                 	}
	
		            	 element = progressBarElement;
		             }
		             else if (child.getName().equalsIgnoreCase("textbox"))
		             {
		                 TextBoxScreenElement textBoxElement = new TextBoxScreenElement();
		                         
		                 // The traverse_out attribute is read but not applied.
		                 try {
		                     if (child.getAttribute("traverse_out").equalsIgnoreCase("false")) {
		                     }
		                 } catch (XmlMissingValueException e) {
		                 }
		            	 
		            	 element = textBoxElement;
		             }
		             else
		             {
		           	  element = new ScreenElement();
		             }   
		             
		             // rows can be -1 only on the first pass, because a positive count stops at 0.
		             if (rows==-1)
		             {
		             	element.setId(id);
		             }
		             else
		             {
		             	element.setId(id + "_" + Integer.toString(j+1));
		             }
		            // Extract the element text.
		            try {
		                element.setText(child.getAttribute("text"));
		            } catch (XmlMissingValueException e) {
		            }
		            
		            // Extract image.
		            try {
		                element.setImage(imgLoader.loadImage(child.getAttribute("image")));
		            } catch (XmlMissingValueException e) {
		            }
		            
		            // Extract the text color.
		            try {
		                element.setTextColor(Integer.parseInt(child.getAttribute("textcolor"),16));
		            } catch (XmlMissingValueException e) {
		            }
		            
		            // Extract the element background color.
		            try {
		                element.setBgColor(Integer.parseInt(child.getAttribute("bgcolor"),16));
		            } catch (XmlMissingValueException e) {
		            }
		            
		            // Extract the selected text color.
		            try {
		                element.setSelectedTextColor(Integer.parseInt(child.getAttribute("selectedtextcolor"),16));
		            } catch (XmlMissingValueException e) {
		            }
		            
		            // Extract the selected background color.
		            try {
		                element.setSelectedBgColor(Integer.parseInt(child.getAttribute("selectedbgcolor"),16));
		            } catch (XmlMissingValueException e) {
		            }
		            
		            // Extract the selected background image.
		            try {
		                element.setSelectedImage(imgLoader.loadImage(child.getAttribute("selectedimage")));
		            } catch (XmlMissingValueException e) {
		            }
		            
		            // Extract the X-position of the element.
		            try {
		                element.setXPos(Integer.parseInt(child.getAttribute("xpos")));
		            } catch (XmlMissingValueException e) {
		            }
		            
		            // Extract the Y-position of the element.
		            try {
		            	String yPos =  child.getAttribute("ypos");
		            	
		            	// A '+' makes the value an offset from the previous position
		            	if (yPos.indexOf('+') == -1)
		            	{
		            		yDisplacement = Integer.parseInt(yPos);
		            	}
		            	else
		            	{
		            		// yDisplacement carries over between children and between rows. "10"
		            		// sets 10 and a following "+20" gives 30; a child with ypos "+20" and
		            		// three rows after that places them at 30, 50 and 70. Only the text
		            		// after the '+' is parsed.
		            		yDisplacement += Integer.parseInt(yPos.substring(yPos.indexOf('+')+1,yPos.length()));
		            	}	            	
		            	// A child without ypos leaves its position unset but keeps yDisplacement,
		            	// so a later "+" value counts from the last position that was given.
		            	element.setYPos(yDisplacement);
		            } catch (XmlMissingValueException e) {
		            }
		
		            // Extract the width of the element.
		            try {
		                element.setWidth(Integer.parseInt(child.getAttribute("width")));
		            } catch (XmlMissingValueException e) {
		            }
		            
		            // Extract the height of the element.
		            try {
		                element.setHeight(Integer.parseInt(child.getAttribute("height")));
		            } catch (XmlMissingValueException e) {
		            }
		            
		            // Extract the ID of the left event target.
		            try {
		                element.setLeftTarget(child.getAttribute("left"));
		            } catch (XmlMissingValueException e) {
		            }
		
		            // Extract the ID of the right event target.
		            try {
		                element.setRightTarget(child.getAttribute("right"));
		            } catch (XmlMissingValueException e) {
		            }
		            
		            // Extract the ID of the up event target.
		            try {
		                element.setUpTarget(child.getAttribute("up"));
		            } catch (XmlMissingValueException e) {
		            }
		            
		            // Extract the ID of the down event target.
		            try {
		                element.setDownTarget(child.getAttribute("down"));
		            } catch (XmlMissingValueException e) {
		            }
		                        
		            // Extract the horizontal text-alignment.
		            // Anything other than CENTER or RIGHT means left alignment.
		            try {
		            	String textAlign = child.getAttribute("textalign").toUpperCase();
		            	if ("CENTER".equals(textAlign))
		            	{
		                    element.setTextAlign(Graphics.HCENTER);
		            	}
		            	else if ("RIGHT".equals(textAlign))
		            	{
		                    element.setTextAlign(Graphics.RIGHT);
		            	}
		            	else
		            	{
		                    element.setTextAlign(Graphics.LEFT);
		            	}
		            } catch (XmlMissingValueException e) {
		            }

                    try {
                        element.setTextHIndent(Integer.parseInt(child.getAttribute("text_hindent")));
                    } catch (XmlMissingValueException e) {
                    }

                    // Extract the vertical text-alignment.
		            // Anything other than MIDDLE or BOTTOM means top alignment.
		            try {
		            	String textAlign = child.getAttribute("verticalalign").toUpperCase();
		            	
		            	if ("MIDDLE".equals(textAlign))
		            	{
		                    element.setVerticalAlign(Graphics.VCENTER);
		            	}
		            	else if ("BOTTOM".equals(textAlign))
		            	{
		                    element.setVerticalAlign(Graphics.BOTTOM);
		            	}
		            	else
		            	{
		                    element.setVerticalAlign(Graphics.TOP);
		            	}
		            } catch (XmlMissingValueException e) {
		            }
		            
                    try {
                        element.setTextVIndent(Integer.parseInt(child.getAttribute("text_vindent")));
                    } catch (XmlMissingValueException e) {
                    }
                    
		            // extract the font for the child
		            try
		            {
		            	element.setFont((FontWrapper)createBean(child.getChild("font")));
		            }
		            catch (XmlMissingChildException ex) {}
		            
		            thisVector.addElement(element);
		            
		            j++;
		            rows--;
	            } while (rows > 0);
            }
        }
        
        return thisVector;        
    }
    
    /**
     * create a bean
     * 
     * @param xmlData
     * 		The xmldata
     * 
     * @return 
     * 		The bean 
     */
    private Bean createBean(XmlElement xmlData)
    {
    	Bean bean=null;
    	
		try
		{
			// The bean type is chosen by the element name, and every attribute is passed as a
			// property under its own name. Nested children are passed under their element names,
			// so two children with the same name share one property key.
			bean = BeanFactory.getInstance().getBean(xmlData.getName());
			
			if (xmlData.getAttributes() != null)
			{
				Enumeration attributes = xmlData.getAttributes().keys();
				String 		field = null;
				
				while (attributes.hasMoreElements())
				{
					field = (String) attributes.nextElement();
					
					bean.onSetting(field, xmlData.getAttributes().get(field));
				}
			}
			
			// deal with the children
			if (!xmlData.getChildren().isEmpty())
			{
				Enumeration children = xmlData.getChildren().elements();
				XmlElement	child = null;
				
				while (children.hasMoreElements())
				{
					child = (XmlElement) children.nextElement();
					
					// A child that fails to build comes back as null from the recursive call and
					// is stored as null, while the parent bean is still returned; only a failure
					// at this level makes the method return null.
					bean.onSetting(child.getName(), createBean(child));
				}
			}
		}
    	catch (Exception ex)
		{
    		DebugLog.getInstance().log("ScreenBuilder.parseXmlElement caught: " + ex.toString());
    		bean = null;
		}
    	
    	return bean;
    }
    
    /**
     * Builds a ScrollBar from the decimal xpos, ypos and height attributes. Any missing or malformed
     * one gives null rather than an exception.
     */
    private static ScrollBar parseScrollBar(XmlElement element)
    {
    	ScrollBar scrollBar = null;
    	
    	try
    	{
	    	int xPos 	= Integer.parseInt(element.getAttribute("xpos"));
			int yPos 	= Integer.parseInt(element.getAttribute("ypos"));
			int height	= Integer.parseInt(element.getAttribute("height"));
			
			scrollBar = new ScrollBar(xPos,yPos,height);
    	}
    	catch (Exception ex) {}
    	
    	return scrollBar;
    }
}
