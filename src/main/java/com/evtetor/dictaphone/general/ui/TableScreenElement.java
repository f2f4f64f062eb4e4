/*
 * Draws a paged table of string cells with a centred header row and an optional detail line under
 * each row, and moves a row selection with the up and down keys. Cell texts come from flat vectors
 * that the caller sets, and the length of columnTitles sets the column count used for drawing and
 * indexing. updateLayout derives rows per page and page count from the element height, header
 * height and row height. paint and selectRow call updateLayout first, while handleKey uses the
 * values from the last such call. handleKey and selectRow keep currentPage in step with
 * selectedRow and ask UIController to redraw, and paint then draws only the current page's rows.
 */
package com.evtetor.dictaphone.general.ui;

import i18n.LanguageList;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TableScreenElement extends ScreenElement {
	private int columnCount;
	private int rowCount;
	
	/**
	 * Cell strings stored row by row, one entry per column title, so row r, column c is at c + r *
	 * columnTitles.length; with 3 columns, row 2 column 1 is index 7.
	 */
	private Vector rowData;
	
	private String[] columnTitles;
	
	private int[] columnWidths;
	
	private int headerHeight;

	private int rowHeight;
	
	private FontWrapper headerFont;
	
	private int cellTextColor = -1;
	
	private FontWrapper cellFont;
	
	private Image selectionImage;
	
	private int selectedRow;
	
	private int borderColor = -1; 
	
	private int borderWidth = 0;
	
	/**
	 * When true, columnWidths holds percentages that paint turns into pixels once, overwriting the
	 * array in place.
	 */
	private boolean relativeWidths;
	
	private boolean widthsApplied;
	
	private boolean wrapAround = true;
	
	private int rowsPerPage = 1;
	
	/**
	 * Pages count from 1, and page p starts at row (p-1) * rowsPerPage.
	 */
	private int currentPage = 1;	
	
	private int pageCount = 1;
	
	private ScrollBar scrollBar;
	
	/**
	 * Vertical space of a row's main line; the detail line is drawn below it, centred in
	 * detailHeight.
	 */
	private int cellOffsetY;

	private FontWrapper detailFont;
	
	private int detailGap;

	private int detailHeight;
	
	private int detailColumnCount;
	
	/**
	 * Detail strings stored row by row, detailColumnCount entries per row, indexed like rowData.
	 */
	private Vector detailValues;
	
	public TableScreenElement() {
		selectedRow = 0;
		currentPage = 1;
		rowsPerPage = 1;
		pageCount = 1;
		this.setFocused(true);
	} 

	/**
	 * Other game actions return false, so the caller can handle them.
	 */
	public final boolean handleKey(int keyCode, int gameAction) {
		boolean handled = false;
		
		switch(gameAction) {
		case Canvas.UP:
			if (selectedRow > 0) {
				selectedRow--;
				// Moving above the first row of the current page turns back one page; with 6 rows
				// per page, going from row 6 to 5 moves from page 2 to page 1.
				if (selectedRow < ((currentPage-1) * rowsPerPage)) {
					currentPage--;
				}
				UIController.getInstance().redrawCanvas();
				handled = true;
			} else if (!wrapAround) {
				selectRow(rowCount - 1);
				handled = true;
			}
			break;
		case Canvas.DOWN:
			if (selectedRow < rowCount -1) {
				selectedRow++;
				if (selectedRow > ((currentPage-1) * rowsPerPage + rowsPerPage -1)) {
					currentPage++;
				}
				UIController.getInstance().redrawCanvas();
				handled = true;
			} else if (!wrapAround) {
				selectRow(0);
				handled = true;
			}
			break;
		}
		
		return handled;
	}

	/**
	 * draws the table header with optional border and
	 * cycles through the table's values rendering the rows
	 */ 
	public final void paint(Graphics g, int screenOffset) {
		int offsetX = xPos + 4;
		int yPainted = yPos - screenOffset;

		// Refreshes rowsPerPage and pageCount before use; rowHeight must be non-zero or the
		// integer division throws.
		updateLayout();
		
		// Built on the first paint only, so its position comes from the geometry and screenOffset
		// at that time.
		if (scrollBar == null) {
			scrollBar = new ScrollBar(xPos + width - 1, yPainted + headerHeight - 2, height - headerHeight - 2);
		}
			
		if (borderWidth > 0) {
			g.setColor(borderColor);
			g.drawRoundRect(xPos, yPainted, width, height, 12, 12);
			g.drawLine(scrollBar.getX() - 1 , yPainted, scrollBar.getX() -1, yPainted + height);
			g.drawLine(xPos, yPainted  + headerHeight, scrollBar.getX() - 1, yPainted  + headerHeight);
		}	

		if (!widthsApplied) {
			// The usable width is the width minus 9 pixels (width - 1 - 8); with width 209 a
			// column of 25 percent becomes 50 pixels.
			int sumWidth = scrollBar.getX() - xPos - 8;
			widthsApplied = true;
			if (relativeWidths) {
				for (int i = 0; i < columnWidths.length; i++) {
					columnWidths[i] = (sumWidth * columnWidths[i]) / 100;
				}
			}
		}
		
		/* set the text color once before drawing all header titles */
		g.setColor(cellTextColor);
		for (int cell = 0; cell < columnTitles.length; cell++) {
			// Each title is centred horizontally in its column and vertically in the header band.
			headerFont.drawString(g, columnTitles[cell], offsetX + (columnWidths[cell] - headerFont.getStringWidth(columnTitles[cell]))/2, yPainted + (headerHeight - headerFont.getHeight())/2, 0);
			offsetX += columnWidths[cell];
		}
	
		int row = 0;
		boolean bRun = true;
		row =  (currentPage-1) * rowsPerPage;
		boolean bChange = true;
		yPainted += headerHeight + 1;
		while (bRun) {
			// Checked once per paint: if the selected row lies more than one row past the current
			// page's last row, drawing starts from that page's last row.
			if (((currentPage-1) * rowsPerPage) + rowsPerPage -1 + 1 < selectedRow && bChange) {
				row = ((currentPage-1) * rowsPerPage) + rowsPerPage -1;
				bChange = false;
			}
			// Drawing stops when the next row would cross the element's bottom edge or the data
			// runs out.
			if (yPainted + rowHeight > yPos + height - screenOffset ) {
				bRun = false;
			} else if(row >= rowCount ) {
				bRun = false;
			} else {	
				try {
					if (row < 0 )
						row = 0;
					int rowTop = row;
					int yLine = yPainted;
					int rowLeft = 2 * xPos;			
					// The selection image is drawn before the row text so the text stays on top.
					if (row == selectedRow && selectionImage != null) {
						g.drawImage(selectionImage, xPos, yLine, 0);
					}
					for (int i = 0; i < columnTitles.length; ++i) {
						cellFont.drawString(g, (String) rowData.elementAt(i + rowTop *  columnTitles.length), rowLeft, yLine + (cellOffsetY - cellFont.getHeight())/2, 0);
						rowLeft += columnWidths[i];
					}

					rowLeft = 2 * xPos;			
					for (int i = 0; i < detailColumnCount; ++i) {
						// Detail values are placed left to right, each after the previous one's
						// text width plus detailGap.
						detailFont.drawString(g, (String) detailValues.elementAt(i + rowTop * detailColumnCount), rowLeft, yLine + cellOffsetY + (detailHeight - detailFont.getHeight())/2, 0);
						rowLeft += detailFont.getStringWidth((String) detailValues.elementAt(i + rowTop * detailColumnCount)) + detailGap;
					}
					yPainted += rowHeight;
					row++;
				} catch (Exception e) {
					bRun = false;
				}
			}
		} ;
		
		if (pageCount > 1) {
			scrollBar.paintByCount(g, currentPage, pageCount);
		}
	}

	private void updateLayout() {
		// With height 200, headerHeight 20 and rowHeight 30 this gives 6 rows per page, and 14
		// rows then need 3 pages.
		rowsPerPage = (height - headerHeight) / rowHeight;
		pageCount = (int) Math.ceil((double)rowCount / (double) rowsPerPage);
	}
	
	public final void setRowData(Vector values) {
		this.rowData = values;
	}

	public final int getRowCount() {
		return rowCount;
	}

	public final void setRowCount(int rows) {
		this.rowCount = rows;
	}

	public final int getColumnCount() {
		return this.columnCount;
	}

	public final void setColumnCount(int cols) {
		this.columnCount = cols;
	}

	public final void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}

	public final void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public final void setHeaderFont(FontWrapper headerFont) {
		this.headerFont = headerFont;
	}

	public final void setColumnTitles(String[] columnTitles) {
		this.columnTitles = new String[columnTitles.length];
		for (int i = 0; i < columnTitles.length; i++) {
			// Titles are translated once here, so later changes of the current language do not
			// reach them.
			this.columnTitles[i] = LanguageList.translate(columnTitles[i]);
		}
	}

	public final void setCellTextColor(int cellTextColor) {
		this.cellTextColor = cellTextColor;
	}

	public final void setSelectionImage(Image selectionImage) {
		this.selectionImage = selectionImage;
	}

	public final void setCellFont(FontWrapper cellFont) {
		this.cellFont = cellFont;
	}

	public final void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public final void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	/**
	 * returns the currently selected row
	 * @return
	 */
	public final int getSelectedRow() {
		return selectedRow;
	}
	
	/**
	 * sets the currently selected row to the passed line
	 * @param row
	 */
	public final void selectRow(int row) {
		// Layout is refreshed first, and the loops then step currentPage until the row is on it;
		// with 6 rows per page, selecting row 13 from page 1 ends on page 3. A rowsPerPage of 0
		// would keep the forward loop from ending.
		updateLayout();
		if (row > selectedRow) {
			selectedRow = row;
			while (row > ((currentPage-1) * rowsPerPage + rowsPerPage -1)) {
				currentPage++;
			}
		} else {
			selectedRow = row;
			while (row < ((currentPage-1) * rowsPerPage)){
				currentPage--;
			}
		}
		UIController.getInstance().redrawCanvas();
	}

	/**
	 * sets the column widths, either absolute or relative 
	 * depending on <code>relativeWidths</code> attribute
	 */
	public final void setColumnWidths(int[] columnWidths) {
		this.columnWidths = columnWidths;
	}

	/**
	 * sets the relative-widths attribute. If it's set to true
	 * the width of each column is set to it's specified 
	 * percentage of the table's overall width after padding
	 * for the left and right border)
	 */
	public final void setRelativeWidths(boolean relativeWidths) {
		this.relativeWidths = relativeWidths;
	}

	public final void setWrapAround(boolean wrapAround) {
		this.wrapAround = wrapAround;
	}

	/**
	 * @param detailFont The detailFont to set.
	 */
	public final void setDetailFont(FontWrapper detailFont) {
		this.detailFont = detailFont;
	}

	/**
	 * @param detailGap The detailGap to set.
	 */
	public final void setDetailGap(int detailGap) {
		this.detailGap = detailGap;
	}

	/**
	 * @param detailHeight The detailHeight to set.
	 */
	public final void setDetailHeight(int detailHeight) {
		this.detailHeight = detailHeight;
	}

	/**
	 * @param detailColumnCount The detailColumnCount to set.
	 */
	public final void setDetailColumnCount(int detailColumnCount) {
		this.detailColumnCount = detailColumnCount;
	}

	/**
	 * @param cellOffset The cellOffsetY to set.
	 */
	public final void setCellOffsetY(int cellOffset) {
		this.cellOffsetY = cellOffset;
	}

	/**
	 * @param detailValues The detailValues to set.
	 */
	public final void setDetailValues(Vector detailValues) {
		this.detailValues = detailValues;
	}

}
