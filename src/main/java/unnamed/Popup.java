/*
 * Draws a rounded text box with a tail pointing to an anchor point. showLines sizes the box to its
 * widest line and places it beside the anchor, while showText wraps a string into a box of a given
 * size. Both build the CellTable that paint reads, so one of them must run before paint. lines,
 * highlightFirstLine and the anchor are static, so every Popup object shares them. drawDialog and
 * splitString are static helpers that use no instance state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Popup {
	private CellTable table;

	private short width = 60;

	private short height = 60;

	private short colCount = 3;

	private short rowCount = 3;

	public static String lines[];

	private static boolean highlightFirstLine;

	private int firstLineColor = 14676129;

	private boolean visible;

	/**
	 * Computed once from the initial 60 px size, giving 16, 66 and 16. Later changes to width or
	 * height do not update these weights.
	 */
	private short[] colWeights = { (short) (1000 / width), (short) ((width - 20) * 100 / width),
			(short) (1000 / width) };

	private short[] rowWeights = { (short) (1000 / height), (short) ((height - 20) * 100 / height),
			(short) (1000 / height) };

	public static short anchorX = 0;
	public static short anchorY = 0;

	/**
	 * Hiding the popup also clears the shared lines, so showing it again needs new text from
	 * showLines or showText.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!this.visible) {
			lines = null;
		}

	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setTextColor(boolean enabled, int color) {
		if (enabled) {
			this.firstLineColor = color;
		} else {
			this.firstLineColor = 14676129;
		}
	}

	/**
	 * Draws nothing unless the popup is visible and has lines. The outline and the tail are drawn
	 * before the inner fill, so the fill covers the part of the tail inside the box.
	 */
	public void paint(Graphics graphics) {
		if ((lines == null) || (lines.length == 0) || (!this.visible))
			return;
		ViewFactory.drawRoundRectMulti(this.table.getCell(2, 2).getX(), this.table.getCell(2, 2).getY(),
				width, height, 17, 17, new int[] { 10259051, 338230 });
		// tail pointing from the anchor point to the popup body
		short tailX = anchorX;
		short tailY = anchorY;
		// The tail's base runs from a quarter of the width left of the cell center to half the
		// width right of the cell's x.
		int leftX = this.table.getCell(2, 2).getCenterX() - (width >> 2);
		int leftY = this.table.getCell(2, 2).getCenterY() + 1;
		int rightX = this.table.getCell(2, 2).getX() + (width >> 1);
		int rightY = this.table.getCell(2, 2).getCenterY() + 1;
		ViewFactory.fillTriangle(tailX, tailY, leftX, leftY, rightX, rightY, 18782);
		ViewFactory.drawLine(tailX - 1, tailY, rightX - 1, rightY - 1, 338230);
		ViewFactory.drawLine(tailX + 1, tailY, leftX + 1, leftY - 1, 338230);
		ViewFactory.drawLine(tailX, tailY, rightX, rightY - 1, 10259051);
		ViewFactory.drawLine(tailX, tailY, leftX, leftY - 1, 10259051);
		ViewFactory.fillRoundRect(this.table.getCell(2, 2).getX() + 2,
				this.table.getCell(2, 2).getY() + 2, width - 3, height - 3, 16, 16, 18782);
		if (lines != null) {
			for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
				int color;
				// Only the first line takes firstLineColor, and only when showLines set
				// highlightFirstLine. Every other line uses the default text color.
				if ((lineIndex == 0) && (highlightFirstLine)) {
					color = this.firstLineColor;
				} else {
					color = 5030371;
				}
				
				if (lines[lineIndex] != null) {
					int textX = this.table.getCell(2, 2).getX() + 6;
					int textY = this.table.getCell(2, 2).getY() + 6
							+ GameConfig.fontHeight * lineIndex;

					// segments are separated by '#', a segment "color&text" carries its own color
					String[] segments = splitString(lines[lineIndex], "#");
					for (String segment : segments) {
						String[] pieces = splitString(segment, "&");
						// A segment with no '&' is drawn in the line's color, and x advances by
						// its width so the next segment follows on directly.
						if (pieces.length == 1) {
							AppContext.drawString(graphics,0,color,
									pieces[0], textX, textY, 20);
							textX += GameConfig.menuFont.stringWidth(pieces[0]);
						} else if (pieces.length > 1) {
							// The text before '&' is parsed as a decimal color, so a non-numeric
							// prefix throws NumberFormatException. For example, the segment
							// "16711680&120" draws "120" in color 16711680.
							AppContext.drawString(graphics,0,Integer.parseInt(pieces[0]), pieces[1], textX, textY, 20);
							textX += GameConfig.menuFont.stringWidth(pieces[1]);
							Integer.toHexString(lineIndex);
						}
						 

					}

				}
			}
		}

	}

	/**
	 * Draws a filled rounded box. When withArrow is set, it adds a tail 10 px left of x at a
	 * quarter of the height. A null message falls back to a built-in string wrapped to
	 * GameConfig.sizeW - 12.
	 */
	public static void drawDialog(Graphics graphics,String[] strMessage,
			int textColor,int x, int y, int w,
			int h, boolean withArrow) {
		ViewFactory.drawRoundRect(x, y, w, h, 17, 17, 10259051);
		if (withArrow) {
			int tipX = x - 10;
			int tipY = y + (h >> 2);
			int topX = x;
			int topY = tipY - 5;
			int bottomX = x;
			int bottomY = tipY + 5;
			ViewFactory.fillTriangle(tipX, tipY, topX + 1, topY, bottomX + 1, bottomY, 18782);

			ViewFactory.drawLine(tipX, tipY, bottomX, bottomY - 1, 10259051);
			ViewFactory.drawLine(tipX, tipY, topX, topY - 1, 10259051);
		}
		ViewFactory.fillRoundRect(x + 1, y + 1, w - 1,
				h - 1, 17, 17, 18782);
		String str[];

		if (strMessage != null) {
			str = strMessage;
		} else {
			str = AppContext.wrapText("\u4eca\u5929\u5929\u6c14\u771f\u597d\uff0c\u90fd\u51fa\u6765\u8d70\u8d70\uff01", GameConfig.sizeW
					- 12);

		}
		AppContext.drawLines(graphics, str, x + 6, y + 3, h - 6, textColor, 20);
	}

	/**
	 * Sizes the box to the widest line plus 12 px, with a height of 12 px plus one font height per
	 * line. It then places the box relative to (x, y) and keeps it inside GameConfig.hp and
	 * GameConfig.mp. A null array leaves the previous state untouched.
	 */
	public void showLines(String[] newLines, short x,
			short y) {
		if (newLines != null) {
			highlightFirstLine = true;
			int yOffset = 0;
			anchorX = x;
			anchorY = y;
			int xOffset = 0;
			if (newLines != null) {
				int maxWidth = 0;
				for (int lineIndex = 0; lineIndex < newLines.length; lineIndex++) {
					if (newLines[lineIndex] != null) {
						if (lineIndex == 0) {
							maxWidth = GameConfig.menuFont
									.stringWidth(newLines[lineIndex]);
						}
								
						// color markers are not drawn, so their width is taken off
						String marker = "#16711680&";
						int count = splitString(newLines[lineIndex], marker).length;
						int lineWidth = GameConfig.menuFont
								.stringWidth(newLines[lineIndex]);
						// For example, a line with two markers splits into 3 parts, so the width
						// of 2 markers is subtracted.
						if (count > 1) {
							lineWidth = lineWidth
									- ((count - 1) * GameConfig.menuFont
											.stringWidth(marker));
						}
						if (lineIndex == 0 || maxWidth < lineWidth) {
							maxWidth = lineWidth;
						}

					}
				}
				lines = newLines;
				width = (short) (maxWidth + 6 * 2);
				height = (short) (6 * 2 + GameConfig.fontHeight
						* newLines.length);
			}

			// If the box would cross the right edge, it shifts left by its full width plus 17, and
			// the anchor moves 20 px left.
			if (anchorX + width + 17 > GameConfig.hp) {
				xOffset = -(width + 17);
				anchorX -= 20;
			} else {
				xOffset = -4;
			}
			
			// If the box would cross the bottom, it goes above the anchor. Otherwise this branch
			// sets xOffset again and overrides the choice above. For example, with anchorX = 200,
			// width = 60 and hp = 240, the anchor moves to 180, and if the box fits vertically,
			// xOffset becomes -60.
			if (anchorY + height + 17 > GameConfig.mp) {
				yOffset = -(height + 8) - 17;
			} else {
				if (anchorX + width + 17 > GameConfig.hp) {
					xOffset = -width;
				} else {
					xOffset = -(width >> 2);
				}
			}
			// Pins the left edge to 0 whenever it would land at x = 6 or less.
			if (anchorX + xOffset <= 6) {
				xOffset = -anchorX;
			}
			table = new CellTable((short) (anchorX + xOffset),
					(short) (anchorY + yOffset), width, height, rowCount, colCount, rowWeights, colWeights);
		}
	}

	/**
	 * Wraps the text to width - 6 and raises the height to fit the wrapped lines if h is too
	 * small. A null text keeps the previous lines.
	 */
	public void showText(String text, int x,
			int y, int w, int h) {
		highlightFirstLine = false;
		anchorX = (short) x;
		anchorY = (short) y;
		width = (short) w;
		height = (short) h;
		if (text != null) {
			lines = AppContext.wrapText(text, width - 6);
			width = (short) w;
			short minHeight = (short) (6 * 2 + GameConfig.fontHeight * lines.length);
			height = (short) (h > minHeight ? h : minHeight);
		}
		table = new CellTable(anchorX, anchorY, width, height, rowCount, colCount, rowWeights, colWeights);
		// Moves the anchor to the bottom edge of the box after the table is built, so paint starts
		// the tail from there.
		anchorY += height;
	}

	/**
	 * Splits on every occurrence of separator and always keeps the final remainder. For example,
	 * "a#b#" gives ["a", "b", ""], and a string without the separator gives a single element.
	 */
	public static String[] splitString(String source, String separator) {
		Vector parts = new Vector();

		
		String rest = source;
		String part = "";
		while (rest.indexOf(separator) != -1) {
			part = rest.substring(0, rest.indexOf(separator));
			rest = rest.substring(rest.indexOf(separator)
					+ separator.length());
			parts.addElement(part);
			part = "";
		}

		parts.addElement(rest);
		String[] result = new String[parts.size()];
		for (int index = 0; index < parts.size(); index++) {
			result[index] = (String) parts.elementAt(index);
		}

		return result;
	}
}
