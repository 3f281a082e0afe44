/*
 * Shows a modal, scrollable text box in one of three layouts: plain wrapped lines, rich-text
 * lines, or rows of coloured segments taken from ActionManager's lists. The constructor registers
 * the box as the static instance and sets its soft-key labels, then a setText, setWrappedText or
 * countEntries call fills the content and sets the shared wrapMode flag that paint uses to pick a
 * layout. onKeyEvent turns key and touch input into scrolling, handleAction or dismiss. The box's
 * kind decides what confirming or dismissing does, and reset clears the instance and the shared
 * flags once the box is done.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public class MessageBox {

	/**
	 * Returns the most recently constructed box, or null after reset.
	 */
	public static MessageBox getInstance() {
		return instance;
	}
	private String[] lines;
	private int iconIndex;
	private String title;
	/**
	 * Stored as a byte, so a text with more than 127 lines wraps to a negative count.
	 */
	private byte lineCount;
	/**
	 * Index of the first visible line, kept between 0 and lineCount minus GameConfig.mapWidth by
	 * the scroll methods.
	 */
	private byte scrollOffset;
	public byte kind;
	private String[] wrappedLines;
	private RichText textLayout;
	/**
	 * Soft-key values passed to drawSoftKeys, with a second value of 100 meaning handleAction does
	 * nothing.
	 */
	private byte[] params;
	private static MessageBox instance = null;

	public MessageBox(String title, int iconIndex, byte kind) {
		GameCanvas.getInstance().barVisible = false;
		instance = this;
		this.kind = kind;
		this.scrollOffset = (byte) 0;
		this.title = title;
		this.iconIndex = iconIndex;
		params = new byte[3];
		// Kind -36 gets second value 100, so its confirm key is inert and its work happens in
		// dismiss.
		if (this.kind == -36) {
			this.setParams(1, 100, 2);
		} else {
			this.setParams(1, 0, 2);
		}
	}

	public void reset() {
		instance = null;
		params = null;
		// Shared scroll and inlay flags are cleared here because other panels read them after the
		// box closes.
		GridPanel.scrollOffset = 0;
		GameState.getInstance().pendingPaint = false;
		GameState.getInstance().confirmed = false;
		textLayout = null;
	}

	public void setText(String text) {
		// Clearing wrapMode makes paint use paintPlain for these lines.
		GameState.getInstance().wrapMode = false;
		this.lines = AppContext.wrapText(AppContext.normalizeText(text),
				AppContext.getWidth() - ScrollBar.barWidth);
		this.lineCount = (byte) lines.length;
	}

	public void setWrappedText(String text) {
		GameState.getInstance().wrapMode = true;
		// The RichText is built once and reused until reset drops it.
		if (this.textLayout == null) {
			this.textLayout = new RichText();
		}
		String translated = AppContext.normalizeText(text);
		this.textLayout.layout(translated, 5030371,
				AppContext.getWidth() - ScrollBar.barWidth);
		this.wrappedLines = this.textLayout.getLines();
		this.lineCount = (byte) this.wrappedLines.length;
	}

	/**
	 * Sets lineCount to its current value plus one for each segment in every ActionManager list,
	 * without first clearing it.
	 */
	public void countEntries() {
		GameState.getInstance().wrapMode = true;

		for (byte i = 0; i < ActionManager.getInstance().lists.length; i++) {
			for (byte j = 0; j < ActionManager.getInstance().lists[i]
					.size(); j++) {
				byte type = ((TextSegment) ActionManager.getInstance().lists[i]
						.elementAt(j)).type;
				this.lineCount++;
			}
		}
	}

	public void setParams(int first, int second, int third) {
		// Button images are loaded lazily here so that drawSoftKeys always finds them.
		if (GameCanvas.getInstance().buttonImages == null) {
			GameCanvas.getInstance().loadButtonImages();
		}

		this.params[0] = (byte) first;
		this.params[1] = (byte) second;
		this.params[2] = (byte) third;
	}

	public void paint(Graphics g) {
		// wrapMode false uses plain lines; wrapMode true uses the segment list, except for kinds
		// -53 and -55, which use the rich-text layout.
		if (!GameState.getInstance().wrapMode) {
			this.paintPlain(g);
		} else if (this.kind != -53 && this.kind != -55) {
			this.paintList(g);
		} else {
			this.paintWrapped(g);
		}

		GameCanvas.getInstance().drawSoftKeys(g, this.params[0],
				this.params[1], this.params[2], true);
	}

	public void paintWrapped(Graphics g) {

		GameCanvas.getInstance().drawTitledPanelAlt(g, this.title,
				iconIndex, this.lineCount, scrollOffset,
				GameConfig.mapWidth);
		GameCanvas.getInstance().drawMenuFrame();
		// For example, with a font height of 16, top is 46 and the first line is drawn at (27,
		// 53).
		int top = 38 + GameConfig.fontHeight / 2;
		int gap = 7;
		if (this.textLayout != null) {
			this.textLayout.drawLinesFrom(g, 20 + gap, top + gap,
					(short) this.scrollOffset, GameConfig.mapWidth);
		}
	}

	public void paintPlain(Graphics g) {

		GameCanvas.getInstance().drawTitledPanelAlt(g, this.title,
				iconIndex, this.lineCount, scrollOffset,
				GameConfig.mapWidth);
		int top = 38 + GameConfig.fontHeight / 2;
		GameCanvas.getInstance().drawMenuFrame();
		int gap = 7;
		GameCanvas.getInstance().drawLines(g, this.lines,
				20 + gap, top + gap, (short) this.scrollOffset,
				GameConfig.mapWidth, (byte) 20);

	}

	public void paintList(Graphics g) {

		GameCanvas.getInstance().drawTitledPanelAlt(g, this.title,
				iconIndex, this.lineCount, scrollOffset,
				GameConfig.mapWidth);
		GameCanvas.getInstance().drawMenuFrame();

		int gap = 7;
		g.setColor(0);
		// The clip limits drawing to mapWidth rows plus a margin below the title bar.
		g.setClip(0, GameConfig.fontHeight + 25,
				GameConfig.hp - 20, GameConfig.mapWidth
						* GameConfig.fontHeight + 20);
		// When there are more lines than visible rows, rows are read from lists starting at
		// scrollOffset. Otherwise every list is drawn from the top.
		if (this.lineCount > GameConfig.mapWidth) {
			for (byte i = 0; i < GameConfig.mapWidth; i++) {
				if ((i + this.scrollOffset) < ActionManager.getInstance().lists.length) {
					int x = gap + 20 + 2;
					int y = GameConfig.fontHeight + 25 + (gap + i * GameConfig.fontHeight);
					for (byte j = 0; j < ActionManager.getInstance().lists[i
							+ this.scrollOffset].size(); j++) {
						int color = ((TextSegment) ActionManager.getInstance().lists[i
								+ this.scrollOffset].elementAt(j)).color;
						String text = ((TextSegment) ActionManager.getInstance().lists[i
								+ this.scrollOffset].elementAt(j)).text;
						byte style = ((TextSegment) ActionManager.getInstance().lists[i
								+ this.scrollOffset].elementAt(j)).type;
						g.setColor(color);
						g.drawString(text, x, y, 20);
						// Style 2 marks an inlay slot. Once confirmed, the inlay panel is placed
						// at this row's y. Before that, only its label is drawn and pendingPaint
						// is set.
						if (style == 2) {
							if (GameState.getInstance().confirmed) {
								PanelManager.getInstance().setupInlayPanel(y, false);
							}

							if (!GameState.getInstance().confirmed) {
								GameState.getInstance().pendingPaint = true;

								PanelManager.getInstance().drawInlayLabel(g);
							}
						}

						// Style 1 ends a visual line: y moves down one font height and x returns
						// to the left margin of 27. Other styles continue to the right by the
						// text's width.
						if (style == 1) {
							y = y + GameConfig.fontHeight;
							x = 20 + gap;
						} else {
							x += GameConfig.menuFont.stringWidth(text);
						}
					}
				}
			}
		} else {
			for (byte i = 0; i < this.lineCount; i++) {
				if (i < ActionManager.getInstance().lists.length) {
					int x = 40;
					int y = GameConfig.fontHeight + 27
							+ gap + (i * GameConfig.fontHeight);
					for (byte j = 0; j < ActionManager.getInstance().lists[i].size(); j++) {
						int color = ((TextSegment) ActionManager.getInstance().lists[i]
								.elementAt(j)).color;
						byte style = ((TextSegment) ActionManager.getInstance().lists[i]
								.elementAt(j)).type;
						String text = ((TextSegment) ActionManager.getInstance().lists[i]
								.elementAt(j)).text;

						// Inlay handling is skipped while the panel manager reports state -127.
						if (style == 2
								&& PanelManager.getInstance().getState() != -127) {
							if (GameState.getInstance().confirmed) {
								// In inlay mode 1 the sprite table comes from the bag grid's
								// selected cell. Otherwise it comes from the equipped list at the
								// dialog's index, if a dialog exists.
								if (PanelManager.inlayMode == 1) {
									PanelManager.getInstance().setSpriteTable(
											GameState.getInstance().bagList,
											GameState.getInstance().bagGrid.getCellIndex());
								} else   if (PanelManager.getInstance().dialog != null) {
									PanelManager.getInstance().setSpriteTable(
											GameState.getInstance().equipped,
											PanelManager.getInstance().dialog
													.getIndex());
								}

								PanelManager.getInstance().setupInlayPanel(y, false);
							}

							if (!GameState.getInstance().confirmed) {
								GameState.getInstance().pendingPaint = true;

								PanelManager.getInstance().drawInlayLabel(g);
							}
						}

						g.setColor(color);
						g.drawString(text, x, y, 20);
						x += GameConfig.menuFont.stringWidth(text);
					}
				}
			}
		}
		GameCanvas.getInstance().clearScreen();
	}

	public void onKeyEvent(int keyCode) {

		// Only the first matching key check runs per call. A key press only highlights the soft
		// key (side or tab = 1), and the action fires on release.
		if (GameCanvas.getInstance().isReleasedThisFrame(
				131072)) {
			dismiss();
			GameCanvas.getInstance().selectedSide = 0;
		} else if (GameCanvas.getInstance().isPressedThisFrame(
				131072)) {
			GameCanvas.getInstance().selectedSide = 1;
		} else if (GameCanvas.getInstance().isReleasedThisFrame(
				65536)
				|| GameCanvas.getInstance().isReleasedThisFrame(
						262144)) {
			handleAction();
			GameCanvas.getInstance().selectedTab = 0;
		} else if (GameCanvas.getInstance().isPressedThisFrame(
				65536)
				|| GameCanvas.getInstance().isPressedThisFrame(
						262144)) {
			GameCanvas.getInstance().selectedTab = 1;
		} else if (GameCanvas.getInstance().isPressedThisFrame(
				4096)) {
			this.scrollUp();
		} else if (GameCanvas.getInstance().isPressedThisFrame(
				8192)) {
			this.scrollDown();
		}
		if (GameCanvas.getInstance().hasPointer) {
			if (GameCanvas.getInstance().isPointerDown) {
				if (GameCanvas.getInstance().isLeftButtonTouched()) {
					handleAction();
				} else if (GameCanvas.getInstance().isRightButtonTouched()) {
					dismiss();
				} else if (GameCanvas.getInstance().barVisible) {
					// touches on the upper or lower half of the scroll bar scroll the list
					byte margin = ScrollBar.barWidth;
					byte padding = ScrollBar.barHeight;
					short barX = GameCanvas.getInstance().barX;
					short barTop = GameCanvas.getInstance().barTop;
					int barHeight = GameCanvas.getInstance().barBottom
							- GameCanvas.getInstance().barTop;
					// The hit area starts one bar width left of the bar and is three bar widths
					// wide, making it easier to touch.
					int touchWidth = margin * 3;
					if (GameCanvas.getInstance()
							.consumeReleaseInRectAlt(
									barX - margin,
									barTop - padding,
									touchWidth,
									(barHeight >> 1) + padding)) {
						this.scrollUp();
						return;
					}
					if (GameCanvas.getInstance()
							.consumeReleaseInRectAlt(
									barX - margin,
									barTop + (barHeight >> 1) - padding,
									touchWidth,
									(barHeight >> 1) + padding)) {
						this.scrollDown();
						return;
					}
					// Release hits are tested before touches, and each scrolls once and returns,
					// so one event never scrolls twice.
					if (GameCanvas.getInstance()
							.consumeTouchInRect(
									barX - margin,
									barTop - padding,
									touchWidth,
									(barHeight >> 1) + padding)) {
						this.scrollUp();
						return;
					}
					if (GameCanvas.getInstance()
							.consumeTouchInRect(
									barX - margin,
									barTop + (barHeight >> 1) - padding,
									touchWidth,
									(barHeight >> 1) + padding)) {
						this.scrollDown();
						return;
					}
				}
			}
		}
	}

	public void handleAction() {
		if (this.params[1] == 100)
			return;
		switch (kind) {
		case -90:
		case -53:
			break;

		// Shows the title of the shop entry at the panel's selected index and closes the box.
		case -55: {
			ShopEntry shopEntry = (ShopEntry) GameState.getInstance().shopSlots
					.elementAt(PanelManager.getInstance().getSelectedIndex());
			GameCanvas.getInstance().setMenuActive(true);
			HudController.getInstance().showMessage(shopEntry.title, 1);
			reset();
		}
			break;
		// Rebuilds the panels, loads the icon for each inventory record's category, and opens view
		// 8. It returns before the default reset.
		case 8: {
			reset();

			PanelManager.getInstance().initPanels();
			GameState2.getInstance().setState(3);
			SaveRecord saveRecord = null;

			for (Enumeration e = GameState.getInstance().inventory.elements(); e.hasMoreElements();) {

				saveRecord = new SaveRecord();
				saveRecord = (SaveRecord) e.nextElement();
				ActionManager.getInstance().loadIcon(saveRecord.categoryCode,
						GameState2.getImageBase());
			}

			GameState2.getInstance().setState((byte) 7);
			ActionManager.getInstance().openView((byte) 8);

			return;
		}

		// The box stays open after refreshing the list.
		case 61: {
			PanelManager.getInstance().refreshList();

		}
			break;

		default:
			reset();
			break;
		}
	}

	public void dismiss() {
		// The kind-specific work runs only when GameConfig.state is 1, but reset at the end always
		// runs.
		if (GameConfig.state == 1) {
			if (ActionManager.getInstance().lists != null) {
				ActionManager.getInstance().lists = null;
			}

			GameState.getInstance().wrapMode = false;
			switch (kind) {

			case -91:
			case -90:
			case -8:
				PanelManager.getInstance().initPanels();
				break;

			case -53:
				PanelManager.getInstance().initPanels();
				// The state is stepped through 3, 4 and 7 in order before the activity list is
				// shown again.
				GameState2.getInstance().setState(3);
				GameState2.getInstance().setState(4);
				GameState2.getInstance().setState((byte) 7);
				DialogManager.getInstance().showList((byte) -53, "活动",
						GameState.getInstance().activityList, (byte) 3, true);
				break;

			case -36:

				// Marking the entry claimed after showing its reward means a later dismiss on the
				// same entry shows nothing.
				if (!((EventEntry) GameState.getInstance().listItems
						.elementAt(PanelManager.getInstance().getSelectedIndex())).claimed) {
					int rewardId = ((EventEntry) GameState.getInstance().listItems
							.elementAt(PanelManager.getInstance().getSelectedIndex())).id;
					HudController.getInstance().showStat((byte) 0, rewardId);
					((EventEntry) GameState.getInstance().listItems
							.elementAt(PanelManager.getInstance().getSelectedIndex())).claimed = true;
					PanelManager.getInstance().setCursorRow(
							PanelManager.getInstance().getSelectedIndex());

				}
				break;
			case 8: {
				reset();

				PanelManager.getInstance().initPanels();
				GameState2.getInstance().setState(3);
				SaveRecord saveRecord = null;

				for (Enumeration e = GameState.getInstance().inventory.elements(); e.hasMoreElements();) {

					saveRecord = new SaveRecord();
					saveRecord = (SaveRecord) e.nextElement();
					ActionManager.getInstance().loadIcon(saveRecord.categoryCode,
							GameState2.getImageBase());
				}

				GameState2.getInstance().setState((byte) 7);
				ActionManager.getInstance().openView((byte) 8);
			}

				break;

			case 61:

				if (PanelManager.getInstance().needsRefresh) {
					PanelManager.getInstance().needsRefresh = false;
				}
				break;

			default:
				break;
			}
		}

		reset();
	}

	public void scrollUp() {
		GameCanvas.getInstance().dialogState = 1;

		// Nothing scrolls while all lines fit. With equal counts the offset still moves, but it is
		// clamped back to 0.
		if (GameConfig.mapWidth > this.lineCount) {
			return;
		}

		// GridPanel.scrollOffset mirrors this box's offset so that other drawing code stays in
		// step.
		GridPanel.scrollOffset--;
		this.scrollOffset--;
		if (this.scrollOffset <= 0) {
			this.scrollOffset = 0;
			GridPanel.scrollOffset = 0;
		}
		return;
	}

	public void scrollDown() {
		GameCanvas.getInstance().dialogState = 2;

		if (GameConfig.mapWidth > this.lineCount) {
			return;
		}

		// For example, 12 lines and 8 visible rows allow offsets 0 to 4.
		if (this.scrollOffset < (this.lineCount - GameConfig.mapWidth)) {
			this.scrollOffset++;
			GridPanel.scrollOffset++;
		}

		return;
	}
}
