/*
 * Lays out a scrollable grid of 20-pixel cells on a 22-pixel pitch and draws item or skill icons
 * from a Hashtable keyed by Integer cell index, with a cursor moved by the move methods or by
 * touch and a tooltip popup for the cell under it. setCount fixes the column and row counts from
 * the item count and panel size. The cursor is kept as a row relative to the first visible row
 * (firstRow) plus a column, so the absolute cell is (cursorRow + firstRow) * columns + cursorCol.
 * Moves, touches and setActive call refresh, which rebuilds the popup text through updateTip from
 * the table last stored by paintCells, render or showCellHint. render, showCellHint and
 * handleTouchCursor serve a second, fixed 2-by-6 slot layout driven by the selected item's
 * iconData, and the panel writes shared GameState fields: popup visibility and text, and six
 * comparison values in statValues.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GridPanel {

    /**
     * Left edge of the grid in pixels; the constructor shifts it right by half the spare panel
     * width, so after construction it is the first column's x, not the x passed in.
     */
    public int columnsX;
    public int rowsY;
    public int panelWidth;
    public int panelHeight;
    /**
     * Number of cells; indices run from 0 to count - 1 and paintCells stops each row at count.
     */
    private int count;
    
    /**
     * Starts at the maximum of 8 and is only ever lowered, by setCount, to fit the item count or
     * the panel width.
     */
    private int columns = 8;
    /**
     * Pixel width of all columns, 22 per column less the trailing 2-pixel gap; setCount overwrites
     * it with the overflow past panelWidth when the grid is too wide.
     */
    private int gridWidth;
    /**
     * Rows that fit in panelHeight counted at 20 pixels each, although rows are drawn 22 pixels
     * apart.
     */
    private int visibleRows;
    private int totalRows;
    /**
     * Index of the topmost visible row; moveUp and moveDown scroll by changing it when the cursor
     * is at an edge of the view.
     */
    private byte firstRow;
    /**
     * Cursor row relative to firstRow, from 0 to visibleRows - 1; getAbsoluteRow adds firstRow
     * back.
     */
    private byte cursorRow;
    private byte cursorCol;
    
    private boolean active;
    /**
     * Table last given to paintCells or loaded from GameState by render and showCellHint; refresh
     * builds tips from it, so it is null until one of those runs.
     */
    private Hashtable items;
    private ScrollBar2 scrollBar;
    
    /**
     * Three box loaders on frames 0, 1 and 2: frame 0 is drawn under every cell, 1 under the
     * cursor on a filled cell, 2 under the cursor on an empty cell.
     */
    public ResourceLoader[] cursorSprites;
    /**
     * Star loaders on frames 0 and 1, drawn over the cursor on a filled or an empty cell
     * respectively.
     */
    public ResourceLoader[] selectSprites;
    
    public String starImageKey;
    private String boxImageKey;

    /**
     * Cell index under the cursor just before the latest touch, kept so handleInput can tell
     * whether the same cell was touched twice.
     */
    int lastIndex= 0;
    /**
     * True when a touch lands on the cell that was already selected while the panel was active;
     * read through isSameSelected.
     */
    boolean sameSelected= false;
	boolean hadSelection= false;
	
    /**
     * Scratch list reused by updateTip and showCellHint; cleared before each tip and then copied
     * into tipLines.
     */
    private Vector lines;
    /**
     * Last tip text handed to the popup; paintCells and render show the popup only when this is
     * non-null.
     */
    String[] tipLines;
    
	/**
	 * Static, so shared by every panel; render moves its slot rows up by this many font heights.
	 */
	public static byte scrollOffset;

    /**
     * Stores the panel rectangle, sizes the grid for itemCount, centres the columns horizontally,
     * then loads the cursor sprites and, once for all panels, the four level images kept in
     * GameConfig.images.
     */
    public GridPanel(int col_x, int row_y, int width, int height, int itemCount, boolean isActive) {
        this.starImageKey = "star";
        this.boxImageKey = "box";
        this.lines = new Vector(1, 1);                           
        this.columnsX = col_x;
        this.rowsY = row_y;
        this.panelWidth = width;
        this.panelHeight = height;
        // setCount returns early when the count is unchanged and count starts at 0, so an
        // itemCount of 0 leaves columns at 8 and both row counts at 0.
        this.setCount(itemCount);
        // Uses columns as setCount left them: 8 columns give 22 * 8 - 2 = 174 pixels, and in a
        // 200-pixel panel the next line adds (200 - 174) >> 1 = 13.
        final int totalWidth = 22 * this.columns - 2;
        this.columnsX += (this.panelWidth - totalWidth >> 1);

        // setActive(false) here also zeroes the cursor fields and hides the shared popup;
        // setActive(true) runs refresh while items is still null.
        this.setActive(isActive);
        this.scrollBar = new ScrollBar2();
        if (this.cursorSprites == null) {
            this.cursorSprites = new ResourceLoader[3];
            for (int i = 0; i < 3; ++i) {
                this.cursorSprites[i] = ImageCache.createLoader(1, ImageCache.makeKey(this.boxImageKey, this.boxImageKey), this.boxImageKey, this.boxImageKey, "ui");
                this.cursorSprites[i].setFrame(i);
            }
        }
        if (this.selectSprites == null) {
            this.selectSprites = new ResourceLoader[2];
            for (int i = 0; i < 2; ++i) {
                this.selectSprites[i] = ImageCache.createLoader(1, ImageCache.makeKey(this.starImageKey, this.starImageKey), this.starImageKey, this.starImageKey, "ui");
                this.selectSprites[i].setFrame(i);
            }
        }
        // Static cache shared by every panel; paintCells indexes it with elementType - 2, so
        // element types 2 to 5 map to entries 0 to 3.
        if (GameConfig.images == null) {
            GameConfig.images = new Image[4];
            GameConfig.images[0] = ImageCache.load("level1","ui");
            GameConfig.images[1] = ImageCache.load("level2","ui");
            GameConfig.images[2] = ImageCache.load("level3","ui");
            GameConfig.images[3] = ImageCache.load("level4","ui");
        }
    }

    /**
     * Derives columns, gridWidth, totalRows and visibleRows from the new count and the fixed panel
     * size. With panelWidth 150 and count 30, gridWidth 174 overflows by 24; 24 / 22 removes one
     * column and the remainder 2 removes another, leaving 6 columns and 30 / 6 = 5 rows.
     */
    public void setCount(int newCount) {
        if (this.count == newCount) {
            return;
        }
        this.count = newCount;
        // Fewer items than columns shrink the grid to one row, e.g. count 5 gives 5 columns.
        if (this.count < this.columns) {
            this.columns = this.count;
        }
        this.gridWidth = 22 * this.columns - 2;
        if (this.gridWidth > this.panelWidth) {
            this.gridWidth -= this.panelWidth;
            this.columns -= this.gridWidth / 22;
            // A partial overflow still needs a whole column dropped, so any remainder removes one
            // more.
            if (this.gridWidth % 22 != 0) {
                --this.columns;
            }
        }
        // Ceiling division: 31 items in 6 columns give 5 full rows plus one partial row, 6 in all.
        this.totalRows = this.count / this.columns;
        if (this.count % this.columns != 0) {
            ++this.totalRows;
        }
        // Height only decides how many rows show at once; the rest are reached by scrolling
        // firstRow.
        this.visibleRows = this.panelHeight / 20;
    }
    
    /**
     * Draws the visible rows from cellItems, the cursor highlight and the scroll bar, and advances
     * sprite animation one step. It stores cellItems as items, so later refresh calls build tips
     * from the same table; call it each frame after cursor changes so highlight and popup agree.
     */
    public void paintCells(final Hashtable cellItems) {
        this.items = cellItems;
        // Only rows firstRow to firstRow + visibleRows - 1 are drawn; subtracting firstRow * 22
        // puts the first visible row at rowsY, e.g. firstRow 2 and i 3 draw at rowsY + 22.
        for (int i = this.firstRow; i < this.visibleRows + this.firstRow; ++i) {
            for (int j = 0; j < this.columns; ++j) {
                final int index = this.toIndex(i, j);
                // The break leaves only this row; on the last, partial row the cells past count
                // are simply not drawn.
                if (index >= this.count) {
                    break;
                }
                final int cellWidth = 20;
                final int cellHeight = 20;
                final int cellX = this.columnsX + j * (cellWidth + 2);
                final int cellY = this.rowsY + i * (cellHeight + 2) - this.firstRow * (cellHeight + 2);
                // Sprites are drawn at the cell centre, half the 20-pixel size in from the corner.
                this.cursorSprites[0].draw(GameCanvas.currentGraphics, cellX + (cellWidth >> 1), cellY + (cellHeight >> 1));
                if (cellItems != null) {
                    if (cellItems.containsKey(new Integer(index))) {
                        final int[] rowCol = this.toRowCol(index);
                        final int iconWidth = 16;
                        final int iconHeight = 16;
                        // 16-pixel icons are inset (20 - 16) >> 1 = 2 pixels inside the cell.
                        final int iconX = this.columnsX + rowCol[1] * (cellWidth + 2) + (cellWidth - iconWidth >> 1);
                        final int iconY = this.rowsY + rowCol[0] * (cellHeight + 2) + (cellHeight - iconHeight >> 1) - this.firstRow * (cellHeight + 2);
                        // On screen -81 in mode 0 the table holds SkillUse values; on every other
                        // screen it holds SaveRecord values, so the cast depends on this check.
                        if (PanelManager.getInstance().getState() == -81 && PanelManager.listMode == 0) {
                            final SkillUse itemDef = (SkillUse)cellItems.get(new Integer(index));
                            ImageCache.getInstance().draw(GameCanvas.currentGraphics, itemDef.iconId, (short)0, iconX, iconY);
                        }
                        else {
                            final SaveRecord saveRecord = (SaveRecord)cellItems.get(new Integer(index));
                            // Element types below 2 get no background image; 2 to 5 use
                            // GameConfig.images entries 0 to 3.
                            if (saveRecord.elementType > 1) {
                                ViewFactory.drawImage(GameConfig.images[saveRecord.elementType - 2], cellX - 1, cellY - 1, 20);
                            }
                            // On the cursor cell the highlight frame covers the plain box, the
                            // element image is drawn again over it, then the star, and the icon
                            // drawn last stays on top of all of them.
                            if (this.isActive() && index == this.toIndex(this.getAbsoluteRow(), this.cursorCol)) {
                                this.cursorSprites[1].draw(GameCanvas.currentGraphics, cellX + (cellWidth >> 1), cellY + (cellHeight >> 1));
                                if (saveRecord.elementType > 1) {
                                    ViewFactory.drawImage(GameConfig.images[saveRecord.elementType - 2], cellX - 1, cellY - 1, 20);
                                }
                                this.selectSprites[0].draw(GameCanvas.currentGraphics, cellX + (cellWidth >> 1), cellY + (cellHeight >> 1));
                            }
                            ImageCache.getInstance().draw(GameCanvas.currentGraphics, saveRecord.categoryCode, saveRecord.stackLimit, iconX, iconY);
                        }
                    }
                    else if (this.isActive() && index == this.toIndex(this.getAbsoluteRow(), this.cursorCol)) {
                        final int emptyX = this.columnsX + j * (cellWidth + 2);
                        final int emptyY = this.rowsY + i * (cellHeight + 2) - this.firstRow * (cellHeight + 2);
                        this.cursorSprites[2].draw(GameCanvas.currentGraphics, emptyX + (cellWidth >> 1), emptyY + (cellHeight >> 1));
                        this.selectSprites[1].draw(GameCanvas.currentGraphics, emptyX + (cellWidth >> 1), emptyY + (cellHeight >> 1));
                    }
                }
                else if (this.isActive() && index == this.toIndex(this.getAbsoluteRow(), this.cursorCol)) {
                    this.cursorSprites[2].draw(GameCanvas.currentGraphics, cellX + (cellWidth >> 1), cellY + (cellHeight >> 1));
                    this.selectSprites[1].draw(GameCanvas.currentGraphics, cellX + (cellWidth >> 1), cellY + (cellHeight >> 1));
                }
            }
        }
        final int cellWidth = 20;
        // The popup is shown only while active, with the cursor on a filled cell and a tip already
        // built; an inactive panel leaves the popup as it was.
        if (this.isActive()) {
            if (cellItems != null && cellItems.containsKey(new Integer(this.getCellIndex()))) {
                if (this.tipLines != null) {
                    GameState.popup.setVisible(true);
                }
                else {
                    GameState.popup.setVisible(false);
                }
            }
            else {
                GameState.popup.setVisible(false);
            }
        }
        // The bar sits just right of the last column and receives the absolute cursor row out of
        // totalRows as its position.
        this.scrollBar.draw(GameCanvas.currentGraphics, this.getX() + this.getColumnCount() * (cellWidth + 2) + (ScrollBar.barWidth >> 1), this.rowsY - 4, this.rowsY + this.visibleRows * 20 + 6, this.visibleRows, this.totalRows, this.cursorRow + this.firstRow, false);
        // update runs once per paint, so animation speed follows the frame rate.
        if (this.cursorSprites != null) 
        {
            this.cursorSprites[0].update();
            this.cursorSprites[1].update();
            this.cursorSprites[2].update();
        }
        if (this.selectSprites != null) {
            this.selectSprites[0].update();
            this.selectSprites[1].update();
        }
    }
    
    /**
     * Moves the cursor within the view until it reaches the top row, then scrolls the view; at
     * absolute row 0 nothing changes but the tip is still rebuilt. Does nothing while inactive.
     */
    public void moveUp() {
        if (this.isActive()) {
            if (this.cursorRow > 0) {
                --this.cursorRow;
            }
            else if (this.firstRow != 0) {
                --this.firstRow;
            }
            this.refresh();
        }
    }
    
    /**
     * Mirrors moveUp: the cursor moves down inside the view while rows exist below it, then
     * firstRow grows until the last row is in view; with 5 visible and 8 total rows firstRow stops
     * at 3.
     */
    public void moveDown() {
        if (this.isActive()) {
            if (this.cursorRow < this.visibleRows - 1) {
                // Stops the cursor on short grids where totalRows is below visibleRows.
                if (this.cursorRow < this.totalRows - 1) {
                    ++this.cursorRow;
                }
            }
            else if (this.getAbsoluteRow() < this.totalRows - 1) {
                ++this.firstRow;
            }
            this.refresh();
        }
    }
    
    public void moveLeft() {
        // Moving left from a row's first cell goes on to the previous row's last cell.
        if (this.isActive() && this.getCellIndex() > 0) {
            if (this.cursorCol > 0) {
                --this.cursorCol;
            }
            else {
                // The column is set before moveUp so the wrap lands on the last column of the row
                // above; refresh then runs inside moveUp and again here.
                this.cursorCol = (byte)(this.columns - 1);
                this.moveUp();
            }
            this.refresh();
        }
    }
    
    public void moveRight() {
        // Moving right stops at the last item; from a row's last cell it goes on to the next row.
        if (this.isActive() && this.getCellIndex() < this.count - 1) {
            if (this.cursorCol < this.columns - 1) {
                ++this.cursorCol;
            }
            else {
                // Column resets to 0 before moveDown so the cursor lands on the first column of
                // the next row.
                this.cursorCol = 0;
                this.moveDown();
            }
            this.refresh();
        }
    }
    
    public boolean isSameSelected() {
        return this.sameSelected;
    }
    
    /**
     * Handles one touch for the grid and its scroll bar. A touch inside the grid moves the cursor
     * to that cell and activates the panel; a touch elsewhere deactivates it, and a pressed scroll
     * bar then steps one row up or down.
     */
    public void handleInput() {
        GameCanvas.getInstance().touchActive = true;
        // The cursor index before this touch is remembered so a second touch on the same cell can
        // be recognised.
        if (this.isActive()) {
            this.lastIndex = this.getCellIndex();
            this.hadSelection = true;
        }
        else {
            this.hadSelection = false;
            this.sameSelected = false;
        }
        if (GameCanvas.getInstance().consumeTouchInRect(this.columnsX, this.rowsY, this.getWidth(), this.getHeight())) {
            // Cells are 22 pixels apart, so a touch 50 pixels below rowsY maps to view row 2; like
            // cursorRow, the row is relative to firstRow.
            final byte rowsY = (byte)((GameCanvas.getInstance().touchY - this.rowsY) / 22);
            final byte columnsX = (byte)((GameCanvas.getInstance().touchX - this.columnsX) / 22);
            // Rejects touches in the spare space right of the columns or below the last row.
            if (rowsY < this.visibleRows && columnsX < this.getColumnCount() && rowsY < this.totalRows) {
                this.setActive(true);
                this.cursorRow = rowsY;
                this.cursorCol = columnsX;
                // sameSelected is true only if the panel was already active and the touched cell
                // equals the one recorded above.
                if (this.hadSelection && this.lastIndex == this.getCellIndex()) {
                    this.sameSelected = true;
                }
                else {
                    this.sameSelected = false;
                }
                this.refresh();
                return;
            }
        }
        else {
            this.hadSelection = false;
            this.sameSelected = false;
            // Assigning the field skips setActive, so the popup, statValues, cursor and scroll
            // position are left as they were.
            this.active = false;
        }
        // The track is split into halves, each 3 bar widths wide starting one bar width left of
        // startX and widened by barHeight at its outer end; the upper half scrolls up, the lower
        // half down. Release hits are checked before press hits.
        if (this.scrollBar.pressed) {
            GameCanvas.getInstance().touchActive = true;
            final byte trackWidth = ScrollBar.barWidth;
            final byte trackPadding = ScrollBar.barHeight;
            final short startX = this.scrollBar.startX;
            final short startY = this.scrollBar.startY;
            final int trackHeight = this.scrollBar.endY - this.scrollBar.startY;
            final int hitWidth = trackWidth * 3;
            if (GameCanvas.getInstance().consumeReleaseInRectAlt(startX - trackWidth, startY - trackPadding, hitWidth, (trackHeight >> 1) + trackPadding)) {
                // Activation comes first because moveUp and moveDown do nothing on an inactive
                // panel.
                this.setActive(true);
                this.moveUp();
            }
            else if (GameCanvas.getInstance().consumeReleaseInRectAlt(startX - trackWidth, startY + (trackHeight >> 1) - trackPadding, hitWidth, (trackHeight >> 1) + trackPadding)) {
                this.setActive(true);
                this.moveDown();
            }
            else if (GameCanvas.getInstance().consumeTouchInRect(startX - trackWidth, startY - trackPadding, hitWidth, (trackHeight >> 1) + trackPadding)) {
                this.setActive(true);
                this.moveUp();
            }
            else if (GameCanvas.getInstance().consumeTouchInRect(startX - trackWidth, startY + (trackHeight >> 1) - trackPadding, hitWidth, (trackHeight >> 1) + trackPadding)) {
                this.setActive(true);
                this.moveDown();
            }
        }
    }
    
    public byte getAbsoluteRow() {
        return (byte)(this.cursorRow + this.firstRow);
    }
    
    public byte getColumn() {
        return this.cursorCol;
    }
    
    /**
     * Row-major index of the cursor cell; the byte cast limits it to cell indices up to 127.
     */
    public byte getCellIndex() {
        return (byte)this.toIndex(this.getAbsoluteRow(), this.cursorCol);
    }
    
    /**
     * Row-major order: with 6 columns, row 2 column 2 is 2 * 6 + 2 = 14.
     */
    private int toIndex(final int row, final int col) {
        return row * this.columns + col;
    }
    
    /**
     * Inverse of toIndex: index 14 with 6 columns gives row 2, column 2.
     */
    private int[] toRowCol(final int index) {
        return new int[] { index / this.columns, index % this.columns };
    }
    
    public int getCount() {
        return this.count;
    }
    
    public byte getRowCount() {
        return (byte)this.totalRows;
    }
    
    public byte getColumnCount() {
        return (byte)this.columns;
    }
    
    public int getX() {
        return this.columnsX;
    }
    
    public int getY() {
        return this.rowsY;
    }

    /**
     * Width used for touch hit testing; never less than panelWidth.
     */
    public int getWidth() {
        if (this.gridWidth < this.panelWidth) {
            return this.panelWidth;
        }
        return this.gridWidth;
    }
    
    /**
     * Height of the visible rows at the 22-pixel pitch minus the last gap, e.g. 5 rows give 108.
     */
    public int getHeight() {
        return this.visibleRows * 22 - 2;
    }
    
    /**
     * Turning the panel off sends cursor and scroll back to the first cell, hides the popup and
     * zeroes the six stat values; turning it on rebuilds the tip for the current cursor.
     */
    public void setActive(final boolean active) {
        this.active = active;
        if (!this.active) {
            this.cursorCol = 0;
            this.cursorRow = 0;
            this.firstRow = 0;
        }
        if (active) {
            this.refresh();
        }
        else {
            GameState.popup.setVisible(false);
            if (GameState.statValues != null) {
                GameState.statValues[0] = 0;
                GameState.statValues[1] = 0;
                GameState.statValues[2] = 0;
                GameState.statValues[3] = 0;
                GameState.statValues[4] = 0;
                GameState.statValues[5] = 0;
            }
        }
    }
    
    /**
     * Places the cursor on a cell index without scrolling: cursorRow is relative to firstRow, so
     * the index is reached exactly only when the view is at the top. With 6 columns, index 14
     * gives row 2, column 2; a false flag resets nothing and leaves the popup alone.
     */
    public void setCursor(final byte index, final boolean active) {
        this.active = active;
        this.cursorCol = (byte)(index % this.columns);
        this.cursorRow = (byte)(index / this.columns);
        if (active) {
            this.refresh();
        }
    }
    
    public boolean isActive() {
        return this.active;
    }
    
    /**
     * Uses the full int index, without the byte cast of getCellIndex.
     */
    public boolean hasItemAtCursor(final Hashtable cellItems) {
        boolean found = false;
        final int index = this.toIndex(this.getAbsoluteRow(), this.getColumn());
        if (cellItems != null && cellItems.containsKey(new Integer(index))) {
            found = true;
        }
        return found;
    }
    
    /**
     * Rebuilds the tip from the stored table; before any paint stores one, updateTip receives
     * null.
     */
    public void refresh() {
        this.updateTip(this.items);
    }
    
    /**
     * Hides the popup, then, if the cursor cell holds an entry, fills lines and tipLines and shows
     * the popup at the cell's lower right. A SkillUse entry gives its name and level; a SaveRecord
     * gives description, price, stat changes, required points, materials and level.
     */
    public void updateTip(final Hashtable cellItems) 
    {
        // Hiding first means an empty cell, or a tip with no lines, ends with no popup.
        GameState.popup.setVisible(false);
        if (PanelManager.getInstance().getState() == -81 && PanelManager.listMode == 0) 
        {
            if (cellItems != null && cellItems.containsKey(new Integer(this.getCellIndex()))) {

                SkillUse itemDef = (SkillUse) cellItems.get(new Integer(this.getCellIndex()));
                this.lines.removeAllElements();
                this.lines.addElement(itemDef.name);
                this.lines.addElement("当前等级：" + itemDef.level + "级");
                final int cellWidth = 20;
                final int cellHeight = 20;
                final int cursorX = this.columnsX + this.cursorCol * (cellWidth + 2);
                // Uses the view row, matching paintCells which draws rows relative to firstRow;
                // the popup goes at the cell's bottom-right corner.
                final int cursorY = this.rowsY + this.cursorRow * (cellHeight + 2);
                if (this.lines != null && this.lines.size() != 0) {
                    this.tipLines = new String[this.lines.size()];
                    for (int j = 0; j < this.tipLines.length; ++j) {
                        this.tipLines[j] = this.lines.elementAt(j).toString();
                    }
                    GameState.popup.showLines(this.tipLines, (short)(cursorX + cellWidth), (short)(cursorY + cellHeight));
                    GameState.popup.setVisible(true);
                }
            }
            // Skill entries never reach the item code below.
            return ;
        }
        // 显示物品属性、价格、所需竞技点数、消耗素材及等级需求
        if (cellItems != null && cellItems.containsKey(new Integer(this.getCellIndex()))) {
            final SaveRecord saveRecord = (SaveRecord)cellItems.get(new Integer(this.getCellIndex()));
            int attackMax = 0;
            int attackMin = 0;
            int hp = 0;
            int defense = 0;
            int stat9 = 0;
            int stat11 = 0;
            int stat7 = 0;
            int stat8 = 0;
            int stat10 = 0;
            int stat12 = 0;
            // Deltas are computed only on the listed screens and when equipped items exist;
            // elsewhere all ten values stay 0, so no stat lines are added and statValues is not
            // written.
            if (GameState.getInstance().equippedItems != null && (PanelManager.getInstance().getState() == 39 || PanelManager.getInstance().getState() == 38 || PanelManager.getInstance().getState() == 37 || PanelManager.getInstance().getState() == 36 || PanelManager.getInstance().getState() == 45 || PanelManager.getInstance().getState() == 10 || PanelManager.getInstance().getState() == -127 || PanelManager.getInstance().getState() == -81)) {
                // Equipped items are keyed by the record's ownerType, so the comparison is with
                // whatever is equipped in that slot; the fetched record is used only when
                // containsKey below finds it.
                final SaveRecord saveRecord2 = (SaveRecord)GameState.getInstance().equippedItems.get(new Integer(saveRecord.ownerType));
                if (GameState.getInstance().equippedItems.containsKey(new Integer(saveRecord.ownerType))) {
                    // Each value is this item's stat minus the equipped one, e.g. 30 against 22
                    // gives +8; stat code 25 feeds attackMin and 26 feeds attackMax.
                    attackMin = ActionManager.getInstance().computeStat((byte)25, saveRecord.extraBytes, saveRecord.extraShorts) - ActionManager.getInstance().computeStat((byte)25, saveRecord2.extraBytes, saveRecord2.extraShorts);
                    attackMax = ActionManager.getInstance().computeStat((byte)26, saveRecord.extraBytes, saveRecord.extraShorts) - ActionManager.getInstance().computeStat((byte)26, saveRecord2.extraBytes, saveRecord2.extraShorts);
                    hp = ActionManager.getInstance().computeStat((byte)13, saveRecord.extraBytes, saveRecord.extraShorts) - ActionManager.getInstance().computeStat((byte)13, saveRecord2.extraBytes, saveRecord2.extraShorts);
                    defense = ActionManager.getInstance().computeStat((byte)19, saveRecord.extraBytes, saveRecord.extraShorts) - ActionManager.getInstance().computeStat((byte)19, saveRecord2.extraBytes, saveRecord2.extraShorts);
                    stat9 = ActionManager.getInstance().computeStat((byte)9, saveRecord.extraBytes, saveRecord.extraShorts) - ActionManager.getInstance().computeStat((byte)9, saveRecord2.extraBytes, saveRecord2.extraShorts);
                    stat11 = ActionManager.getInstance().computeStat((byte)11, saveRecord.extraBytes, saveRecord.extraShorts) - ActionManager.getInstance().computeStat((byte)11, saveRecord2.extraBytes, saveRecord2.extraShorts);
                    stat7 = ActionManager.getInstance().computeStat((byte)7, saveRecord.extraBytes, saveRecord.extraShorts) - ActionManager.getInstance().computeStat((byte)7, saveRecord2.extraBytes, saveRecord2.extraShorts);
                    stat8 = ActionManager.getInstance().computeStat((byte)8, saveRecord.extraBytes, saveRecord.extraShorts) - ActionManager.getInstance().computeStat((byte)8, saveRecord2.extraBytes, saveRecord2.extraShorts);
                    stat10 = ActionManager.getInstance().computeStat((byte)10, saveRecord.extraBytes, saveRecord.extraShorts) - ActionManager.getInstance().computeStat((byte)10, saveRecord2.extraBytes, saveRecord2.extraShorts);
                    stat12 = ActionManager.getInstance().computeStat((byte)12, saveRecord.extraBytes, saveRecord.extraShorts) - ActionManager.getInstance().computeStat((byte)12, saveRecord2.extraBytes, saveRecord2.extraShorts);
                }
                else {
                    attackMin = ActionManager.getInstance().computeStat((byte)25, saveRecord.extraBytes, saveRecord.extraShorts);
                    attackMax = ActionManager.getInstance().computeStat((byte)26, saveRecord.extraBytes, saveRecord.extraShorts);
                    hp = ActionManager.getInstance().computeStat((byte)13, saveRecord.extraBytes, saveRecord.extraShorts);
                    defense = ActionManager.getInstance().computeStat((byte)19, saveRecord.extraBytes, saveRecord.extraShorts);
                    stat9 = ActionManager.getInstance().computeStat((byte)9, saveRecord.extraBytes, saveRecord.extraShorts);
                    stat11 = ActionManager.getInstance().computeStat((byte)11, saveRecord.extraBytes, saveRecord.extraShorts);
                    stat7 = ActionManager.getInstance().computeStat((byte)7, saveRecord.extraBytes, saveRecord.extraShorts);
                    stat8 = ActionManager.getInstance().computeStat((byte)8, saveRecord.extraBytes, saveRecord.extraShorts);
                    stat10 = ActionManager.getInstance().computeStat((byte)10, saveRecord.extraBytes, saveRecord.extraShorts);
                    stat12 = ActionManager.getInstance().computeStat((byte)12, saveRecord.extraBytes, saveRecord.extraShorts);
                }
                // These six stats are not put in the tip; they are published through
                // GameState.statValues for other code to read.
                GameState.statValues[0] = stat9;
                GameState.statValues[1] = stat11;
                GameState.statValues[2] = stat7;
                GameState.statValues[3] = stat8;
                GameState.statValues[4] = stat10;
                GameState.statValues[5] = stat12;
            }
            this.lines.removeAllElements();
            this.lines.addElement(saveRecord.description);
            // A non-negative elementType picks the tip colour from panelColors; negative types use
            // the popup's default.
            if (saveRecord.elementType >= 0) {
                GameState.popup.setTextColor(true, GameConfig.panelColors[saveRecord.elementType]);
            }
            else {
                GameState.popup.setTextColor(false, 0);
            }
            // Only one price line is shown, the buy price taking priority.
            if (saveRecord.buyPrice > 0) {
                this.lines.addElement("价格:" + saveRecord.buyPrice);
            }
            else if (saveRecord.sellPrice > 0) {
                this.lines.addElement("价格:" + saveRecord.sellPrice);
            }
            // Zero deltas are skipped; positive values get an explicit plus sign, negative ones
            // already carry a minus.
            if (attackMax != 0) {
                this.lines.addElement("攻击上限 " + ((attackMax > 0) ? ("+" + attackMax) : ("" + attackMax)));
            }
            if (attackMin != 0) {
                this.lines.addElement("攻击下限 " + ((attackMin > 0) ? ("+" + attackMin) : ("" + attackMin)));
            }
            if (hp != 0) {
                this.lines.addElement("生命值 " + ((hp > 0) ? ("+" + hp) : ("" + hp)));
            }
            if (defense != 0) {
                this.lines.addElement("物理防御 " + ((defense > 0) ? ("+" + defense) : ("" + defense)));
            }
            if (saveRecord.extraTotal > 0) {
                // With fewer skill points than required, the number gets the #16711680& prefix,
                // the same tag used for missing materials below.
                if (Avatar.player.skillPoints < saveRecord.extraTotal) {
                    this.lines.addElement("所需竞技点数:#16711680&" + saveRecord.extraTotal);
                }
                else {
                    this.lines.addElement("所需竞技点数:" + saveRecord.extraTotal);
                }
            }
            // subItems is read as a flat list of triples: Integer item id, String name, Integer
            // required count; a trailing incomplete triple is ignored.
            if (saveRecord.subItems != null && saveRecord.subItems.size() > 0) {
                String s = "";
                for (int i = 0; i < saveRecord.subItems.size() / 3; ++i) {
                    final int countOwned = this.countOwned(((Integer)saveRecord.subItems.elementAt(i * 3 + 0)).intValue());
                    final int intValue = ((Integer)saveRecord.subItems.elementAt(i * 3 + 2)).intValue();
                    if (countOwned != 0) {
                        System.out.println();
                    }
                    // None owned tags the whole name and count, some but too few tags only the
                    // count, enough owned is plain; short entries end in ';', met ones in a space.
                    // Requiring 3 with 1 owned gives #NAMEx#16711680&3;.
                    if (countOwned == 0) {
                        s = s + "#" + "16711680" + "&" + (String)saveRecord.subItems.elementAt(i * 3 + 1) + "x" + intValue + ";";
                    }
                    else if (countOwned < intValue) {
                        s = s + "#" + (String)saveRecord.subItems.elementAt(i * 3 + 1) + "x" + "#" + "16711680" + "&" + intValue + ";";
                    }
                    else {
                        s = s + "#" + (String)saveRecord.subItems.elementAt(i * 3 + 1) + "x" + intValue + " ";
                    }
                }
                this.lines.addElement("消耗:" + s);
            }
            // The level line appears only for records with no materials and no point cost.
            if (saveRecord.levelMin > 0 && saveRecord.subItems == null && saveRecord.extraTotal == 0) {
                this.lines.addElement("需要等级：" + saveRecord.levelMin + "级");
            }
            final int cellWidth = 20;
            final int cellHeight = 20;
            final int cursorX = this.columnsX + this.cursorCol * (cellWidth + 2);
            final int cursorY = this.rowsY + this.cursorRow * (cellHeight + 2);
            if (this.lines != null && this.lines.size() != 0) {
                this.tipLines = new String[this.lines.size()];
                for (int j2 = 0; j2 < this.tipLines.length; ++j2) {
                    this.tipLines[j2] = this.lines.elementAt(j2).toString();
                }
                GameState.popup.showLines(this.tipLines, (short)(cursorX + cellWidth), (short)(cursorY + cellHeight));
                GameState.popup.setVisible(true);
            }
        }
        else {
            // Cursor on an empty cell: comparison values are cleared and the popup stays hidden.
            GameState.statValues[0] = 0;
            GameState.statValues[1] = 0;
            GameState.statValues[2] = 0;
            GameState.statValues[3] = 0;
            GameState.statValues[4] = 0;
            GameState.statValues[5] = 0;
            GameState.popup.setVisible(false);
        }
    }

    /**
     * Draws the fixed 2-by-6 slot layout for the item whose id is GameState.selectedId, then the
     * cursor box and optional marker. It loads items from GameState.itemTable, which must be
     * non-null, so later refresh calls work on that table.
     */
    public void render(final Graphics graphics) {
        this.items = GameState.getInstance().itemTable;
        final int cellWidth = 20;
        final int cellHeight = 20;
        int j = 0;
        int n3 = 0;
        final int gridRows = 2;
        final int gridCols = 6;
        if (this.items.containsKey(new Integer(GameState.getInstance().selectedId))) {
            final SaveRecord saveRecord = (SaveRecord)this.items.get(new Integer(GameState.getInstance().selectedId));
            byte[] cellStates;
            if (saveRecord.iconData != null) {
                cellStates = saveRecord.iconData;
            }
            else {
                // A record without iconData is drawn as 12 slots of state 0.
                cellStates = new byte[12];
            }
            for (int k = 0; k < gridRows; ++k) {
                for (int i = 0; i < gridCols; ++i) {
                    final int cellX = this.columnsX + i * (cellWidth + 2);
                    // Rows move up by scrollOffset font heights and sit 12 pixels below rowsY;
                    // columns use the same 22-pixel pitch as paintCells.
                    final int cellY = this.rowsY + k * (cellHeight + 2) - GridPanel.scrollOffset * GameConfig.fontHeight + 12;
                    // States 2, 3 and 4 first draw frame 1 of the first sprite as a base; state 4
                    // then adds the second sprite, while every other state draws the first sprite
                    // at the frame equal to its value.
                    if (cellStates[gridCols * k + i] == 2 || cellStates[gridCols * k + i] == 3 || cellStates[gridCols * k + i] == 4) {
                        PanelManager.getInstance().inlaySprites[0].draw(graphics, 1, 0, cellX, cellY);
                    }
                    if (cellStates[gridCols * k + i] == 4) {
                        PanelManager.getInstance().inlaySprites[1].draw(graphics, cellX, cellY);
                    }
                    else {
                        PanelManager.getInstance().inlaySprites[0].draw(graphics, cellStates[gridCols * k + i], 0, cellX, cellY);
                    }
                }
            }
        }
        // The box is shifted half a cell up and left and 12 pixels down, and it is not moved by
        // scrollOffset.
        final int boxX = this.columnsX + this.cursorCol * (cellWidth + 2) - (cellWidth >> 1);
        final int boxY = this.rowsY + this.cursorRow * (cellHeight + 2) - (cellHeight >> 1) + 12;
        final int iconSize = PanelManager.getInstance().slotSize;
        // The marker is centred on the box using slotSize and drawn only in inlayMode 1 while
        // cursorMarkerShown is set.
        if (PanelManager.inlayMode == 1 && GameState.getInstance().cursorMarkerShown) {
            PanelManager.getInstance().inlaySprites[2].draw(graphics, boxX + (iconSize >> 1), boxY + (iconSize >> 1));
        }
        if (this.isActive()) {
            Dialog.getInstance().drawSelector(graphics, boxX, boxY, cellWidth, cellHeight);
            if (this.tipLines != null) {
                GameState.popup.setVisible(true);
            }
            else {
                GameState.popup.setVisible(false);
            }
        }
    }

	/**
	 * Builds the one-line tip for the slot under the cursor in the render layout, picking
	 * ResourceIds.labels entries 0 to 4 by slot state. The cursor's cell index is used directly as
	 * the index into the 12-byte state array, and a state outside 0 to 4 adds no line, so the
	 * method returns with the popup hidden.
	 */
	public void showCellHint() {
		GameState.popup.setVisible(false);
		this.items= GameState.getInstance().itemTable;
		if (this.items.containsKey(new Integer(GameState.getInstance().selectedId))) {
			final SaveRecord saveRecord= (SaveRecord)this.items.get(new Integer(GameState.getInstance().selectedId));
			final byte[] iconData= (saveRecord.iconData != null) ? saveRecord.iconData : new byte[12];
			this.lines.removeAllElements();
			if (iconData[this.getCellIndex()] == 0) {
                this.lines.addElement(ResourceIds.labels[0]);
            }
            else if (iconData[this.getCellIndex()] == 1) {
                this.lines.addElement(ResourceIds.labels[1]);
            }
            else if (iconData[this.getCellIndex()] == 2) {
                this.lines.addElement(ResourceIds.labels[2]);
            }
            else if (iconData[this.getCellIndex()] == 3) {
                this.lines.addElement(ResourceIds.labels[3]);
            }
            else if (iconData[this.getCellIndex()] == 4) {
                this.lines.addElement(ResourceIds.labels[4]);
            }
			final int cellWidth= 20;
			final int cellHeight= 20;
			// Same half-cell shift as render's box, without render's extra 12 pixels.
			final int cursorX= this.columnsX + this.cursorCol * (cellWidth + 2) - (cellWidth >> 1);
			final int cursorY= this.rowsY + this.cursorRow * (cellHeight + 2) - (cellHeight >> 1);
			if (this.lines == null || this.lines.size() == 0) {
				return;
			}
			this.tipLines= new String[this.lines.size()];
			for (int i= 0; i < this.tipLines.length; ++i) {
				this.tipLines[i]= this.lines.elementAt(i).toString();
			}
			GameState.popup.showLines(this.tipLines, (short)(cursorX + cellWidth), (short)(cursorY + cellHeight));
			GameState.popup.setVisible(true);
		}
	}

    /**
     * Touch handling for the render layout: a touch on a slot moves the cursor there and activates
     * the panel without rebuilding the tip or tracking repeated touches. Otherwise, while active,
     * small areas right of the columns scroll up or down; a touch elsewhere leaves the panel
     * active.
     */
    public void handleTouchCursor() {
        GameCanvas.getInstance().touchActive = true;
        final int iconSize = PanelManager.getInstance().slotSize;
        // The hit area starts half an icon up and left of the origin, matching render's shifted
        // layout. Rows and columns are 22px apart here, with rows 12px lower, as in render.
        if (GameCanvas.getInstance().consumeTouchInRect(this.columnsX - (iconSize >> 1), this.rowsY - (iconSize >> 1), this.panelWidth - 8, this.panelHeight - 3)) {
            // With slotSize 20 and rowsY 100 the origin is 100 + 12 - 10 = 102, so touchY 130
            // gives (130 - 102) / 22 = row 1.
            final byte rowsY = (byte)((GameCanvas.getInstance().touchY - (this.rowsY + 12 - (iconSize >> 1))) / 22);
            final byte columnsX = (byte)((GameCanvas.getInstance().touchX - (this.columnsX - (iconSize >> 1))) / 22);
            if (rowsY < this.visibleRows && columnsX < this.getColumnCount() && rowsY < this.totalRows) {
                this.setActive(true);
                this.cursorRow = rowsY;
                this.cursorCol = columnsX;
                return;
            }
        }
        if (this.isActive()) {
            GameCanvas.getInstance().touchActive = true;
            // The up area is 7 by 11 pixels just right of the last column at the top; the down
            // area is the same size at the panel's bottom edge.
            if (GameCanvas.getInstance().consumeTouchInRect(this.getX() + this.getColumnCount() * 22 + 2, this.rowsY - 2, 7, 11)) {
                this.moveUp();
            }
            else if (GameCanvas.getInstance().consumeTouchInRect(this.getX() + this.getColumnCount() * 22 + 2, this.rowsY - 2 + this.panelHeight - 11, 7, 11)) {
                this.moveDown();
            }
        }
    }
    
	/**
	 * Sums how many of an item are held across every group in GameState.itemGroups, walked through
	 * groupKeys. A record matches when attributeBits equals itemId; a positive stackLimit adds
	 * that many, otherwise it counts as one, so stacks of 5 and 3 plus one unstacked record give
	 * 9. Returns 0 when there are no groups.
	 */
	public int countOwned(final int itemId) {
		int owned= 0;
		if (GameState.getInstance().itemGroups != null) {
			// groupKeys is read for every index below itemGroups.size(), so it must hold at least
			// that many keys; a missing group is skipped.
			for(int i= 0; i < GameState.getInstance().itemGroups.size(); ++i) {
				final Hashtable group= (Hashtable)GameState.getInstance().itemGroups.get(GameState.getInstance().groupKeys[i]);
				if (group != null) {
					final Enumeration elements=
							group.elements();
					while (elements.hasMoreElements()) {
						final SaveRecord record= (SaveRecord)elements.nextElement();
						if (record != null) {
							if (itemId == record.attributeBits) {
								if (record.stackLimit > 0) {
									owned+= record.stackLimit;
								}
								else {
									++owned;
								}
							}
						}
					}
				}
			}
		}
		return owned;
    }
}
