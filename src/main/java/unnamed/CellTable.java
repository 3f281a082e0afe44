/*
 * Splits a rectangle into a grid of Cell objects sized by per-row and per-column percentage
 * shares, and hands them out by 1-based position. The constructor checks the counts, init stores
 * the geometry and fills in default shares, and buildCells lays the cells out row by row. Only
 * after that are the shares summed and an over-100 total logged. When AppState.drawBorders is set,
 * buildCells also outlines each cell as it is created.
 */
package unnamed;

public class CellTable extends Component {
	private Cell[][] cells;
	private short rowCount;
	private short columnCount;
	private short originX;
	private short originY;
	private short totalWidth;
	private short totalHeight;
	private short cellWidth;
	private short cellHeight;
	private short[] rowPercents;
	private short[] columnPercents;

	public CellTable(short originX, short originY, short totalWidth, short totalHeight, short rowCount, short columnCount, short[] rowPercents,
			short[] columnPercents) {
		// Zero or negative counts skip all setup, so cells stays null and any getCell call throws
		// NullPointerException.
		if (rowCount > 0 && columnCount > 0) {
			this.init(originX, originY, totalWidth, totalHeight, rowCount, columnCount, rowPercents, columnPercents);
			this.buildCells();
			int i = 0;
			int j = 0;

			// Sums are checked only after the cells exist. A total above 100 is logged but still
			// used, so the grid runs past the given size; a total below 100 is not reported and
			// leaves a gap at the right or bottom.
			for (int i2 = 0; i2 < this.rowPercents.length; ++i2) {
				i += this.rowPercents[i2];
			}

			for (int i2 = 0; i2 < this.columnPercents.length; ++i2) {
				j += this.columnPercents[i2];
			}

			if (i > 100) {
				DebugLog.getInstance().log("Warning!!! 行的百分比相加大于100");
			}

			if (j > 100) {
				DebugLog.getInstance().log("Warning!!! 列的百分比相加大于100");
			}

		} else {
			DebugLog.getInstance().log("Error!!! Table的行列不能为0");
		}
	}

	public Cell getCell(int row, int col) {
		// Indexes are 1-based: getCell(1, 1) returns cells[0][0], and 0 or anything above the
		// counts throws ArrayIndexOutOfBoundsException.
		return this.cells[row - 1][col - 1];
	}

	private void init(short originX, short originY, short totalWidth, short totalHeight, short rowCount, short columnCount, short[] rowPercents,
			short[] columnPercents) {
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		this.originX = originX;
		this.originY = originY;
		this.totalWidth = totalWidth;
		this.totalHeight = totalHeight;
		// This is an even split by integer division and does not depend on the percentage arrays
		// that size the real cells.
		this.cellWidth = (short) (this.totalWidth / this.columnCount);
		this.cellHeight = (short) (this.totalHeight / this.rowCount);
		int i;
		// Null arrays are replaced by ones filled with an even percentage share.
		if (rowPercents == null) {
			rowPercents = new short[this.rowCount];

			for (i = 0; i < this.rowCount; ++i) {
				// With 3 rows each share is 100 / 3 = 33, so the default shares add up to 99, not
				// 100.
				rowPercents[i] = (short) (100 / this.rowCount);
			}
		}

		if (columnPercents == null) {
			columnPercents = new short[this.columnCount];

			for (i = 0; i < this.columnCount; ++i) {
				columnPercents[i] = (short) (100 / this.columnCount);
			}
		}

		// The arrays are kept by reference and their length is not checked; buildCells reads one
		// entry per row and per column, so each array must be at least that long.
		this.rowPercents = rowPercents;
		this.columnPercents = columnPercents;
	}

	private void buildCells() {
		this.cells = new Cell[this.rowCount][this.columnCount];
		short x = this.originX;

		for (int i = 0; i < this.rowCount; ++i) {
			// Height is the row's share of totalHeight in int arithmetic: 33 percent of 200 gives
			// 6600 / 100 = 66.
			short height = (short) (this.rowPercents[i] * this.totalHeight / 100);
			short y = this.originY;
			// The originY field itself advances by each row height, so after construction it
			// points just below the last row rather than at the table's top.
			this.originY += height;

			for (int j = 0; j < this.columnCount; ++j) {
				short width = (short) (this.columnPercents[j] * this.totalWidth / 100);
				short x2 = x;
				x += width;
				this.cells[i][j] = new Cell(x2, y, width, height);
				// The colour is set for every cell, but the outline is drawn only when
				// AppState.drawBorders is on, straight onto GameCanvas.currentGraphics.
				GameCanvas.currentGraphics.setColor(65298);
				if (AppState.drawBorders) {
					GameCanvas.currentGraphics.setColor(65298);
					GameCanvas.currentGraphics.drawRect(x2, y, width, height);
				}
			}

			// x is reset after each row so every row starts at the same left edge.
			x = this.originX;
		}

	}
}
