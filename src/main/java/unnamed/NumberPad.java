/*
 * Draws a 12-button numeric pad as 3 rows by 4 columns of image frames, with at most one button
 * drawn pressed per paint. getInstance returns a lazily created singleton. init must run before
 * paint, because it builds the image loader, the frame tables and the CellTable that paint reads.
 * release clears those fields and drops the singleton, so the next getInstance returns a pad that
 * needs init again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class NumberPad {
	public static NumberPad ins = null;

	public short padX;

	public short padY;

	public short buttonWidth;

	public short buttonHeight;

	public CellTable table;

	public int buttonCount = 12;

	public int pressedIndex;

	private String imageName;

	private short rowCount = 3;

	private short colCount = 4;

	private short rowWeights[];

	private short colWeights[];

	private ResourceLoader buttonLoader;

	private short normalFrames[];

	private short pressedFrames[];

	/**
	 * Each entry is a 1-based (row, column) pair for a button index, in row-major order. For
	 * example, index 0 maps to row 1, column 1, and index 7 maps to row 2, column 4.
	 */
	public short cells[][] = { { 1, 1 }, { 1, 2 }, { 1, 3 }, { 1, 4 }, { 2, 1 },
			{ 2, 2 }, { 2, 3 }, { 2, 4 }, { 3, 1 }, { 3, 2 }, { 3, 3 },
			{ 3, 4 } };

	public static NumberPad getInstance() {
		if (ins == null) {
			new NumberPad();
		}
		return ins;
	}

	public NumberPad() {
		ins = this;
	}

	public void release() {
		clearFields();
		ins = null;
	}

	public void init(short anchorY) {
		this.buttonWidth = 30;
		this.buttonHeight = 23;
		this.imageName = "numbutton";
		this.buttonLoader = ImageCache.createLoader(1, ImageCache.makeKey(this.imageName, this.imageName), this.imageName, this.imageName, "ui");
		this.padY = (short) (anchorY + 2);
		// Centers four buttons plus 8 px within GameConfig.hp. For example, with hp = 240 the
		// result is (240 - 120 - 8) / 2 = 56.
		this.padX = (short) ((GameConfig.hp - 4 * this.buttonWidth - 8) / 2);

		// If less than 75 px remains below the anchor after 24 px are reserved, the pad moves
		// above the anchor. For example, with mp = 320 and anchorY = 240, the space is 56, so padY
		// becomes 240 - 96 = 144.
		if ((short) (GameConfig.mp - anchorY - 24) < 75) {
			this.padY = (short) (anchorY - 18 - 75 - 3);
		}
		// These hold one frame per button index. Each pressed frame is one greater than its normal
		// frame, so 2 pairs with 3 and 0 pairs with 1.
		this.normalFrames = new short[] { 2, 4, 6, 20, 8, 10, 12, 0, 14, 16, 18, 22 };
		this.pressedFrames = new short[] { 3, 5, 7, 21, 9, 11, 13, 1, 15, 17, 19, 23 };

		this.rowWeights = new short[] { 33, 33, 33 };
		this.colWeights = new short[] { 25, 25, 25, 25 };
		// When GameConfig.state is 1, rows get a 2 px gap, giving a table (23+2)*3 = 75 px high.
		// Otherwise the gap is 4 px, giving (23+4)*3 = 81 px.
		if(GameConfig.state == 1){
			this.table = new CellTable(this.padX, this.padY, (short) ((this.buttonWidth + 2) * this.colCount), (short) ((this.buttonHeight + 2) * this.rowCount), this.rowCount, this.colCount, this.rowWeights, this.colWeights);
		}else{
			this.table = new CellTable(this.padX, this.padY, (short) ((this.buttonWidth + 2) * this.colCount), (short) ((this.buttonHeight + 4) * this.rowCount), this.rowCount, this.colCount, this.rowWeights, this.colWeights);
		}

		this.pressedIndex = -1;
	}

	public void paint(Graphics graphics) {
		int drawn = 0;
		byte total = 12;
		for (int index = 0; index < total; index++) {
			drawn++;

			 // Frame 24 is drawn at each cell center first, and the button's own frame is drawn on
			 // top of it. drawn - 1 always equals index.
			 this.buttonLoader.draw(graphics, (short) 24, (short) 0, this.table.getCell(this.cells[index][0],
			 this.cells[index][1]).getCenterX(), this.table.getCell(this.cells[index][0],
			 this.cells[index][1]).getCenterY());
			 this.buttonLoader.draw(graphics, (short) this.normalFrames[drawn - 1], (short) 0,
			 this.table.getCell(this.cells[index][0], this.cells[index][1]).getCenterX(),
			 this.table.getCell(this.cells[index][0], this.cells[index][1]).getCenterY());
		}

		if (this.pressedIndex > -1) {
			this.buttonLoader.draw(graphics, this.pressedFrames[this.pressedIndex], (short) 0, table.getCell(
					cells[this.pressedIndex][0], cells[this.pressedIndex][1]).getCenterX(), table.getCell(cells[this.pressedIndex][0],
					cells[this.pressedIndex][1]).getCenterY());
		}
		// Reset after every paint, so a press shows for only one frame unless something sets
		// pressedIndex again before the next paint.
		this.pressedIndex = -1;
	}

	private void clearFields() {
		this.table = null;
		this.buttonLoader = null;
		this.cells = (short[][]) null;
		this.normalFrames = null;
		this.pressedFrames = null;
		this.rowWeights = null;
		this.colWeights = null;
	}
}
