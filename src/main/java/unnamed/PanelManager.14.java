package unnamed;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PanelManager implements Screen {
	final LocalizedText dictionary = new LocalizedText("MenuUIDict.bin");
	public boolean active = false;
	public boolean active2;
	private final String pathLabel = dictionary.get(2);
	public final String backText2 = dictionary.get(9);
	private final String hintText = dictionary.get(42);
	private final String buyText = dictionary.get(44);

	public static ResourceLoader selectedPet = null;
	public final String durationTitle = "道具时效";
	public final String actionLabelP = dictionary.get(58);
	public final String actionLabelS = dictionary.get(61);
	public final String renameLabel = "宠物更名";
	public final String actionLabelF = dictionary.get(66);
	public final String actionLabelG = dictionary.get(67);
	public final String actionLabelH2 = dictionary.get(68);
	public final String yesText = dictionary.get(69);
	public final String actionLabelJ = dictionary.get(70);
	public final String actionLabelAz = dictionary.get(112);
	public final String actionLabelAA = dictionary.get(113);
	public final String actionLabelAB = dictionary.get(114);
	public final String actionLabelAC = dictionary.get(115);
	public final String actionLabelAD = dictionary.get(116);
	public final String actionLabelAE = dictionary.get(117);
	public final String actionLabelAF = dictionary.get(118);
	public final String pathSeparator = "/";
	public final String helpText = dictionary.get(136);

	public byte visibleRows;
	public byte menuMode;
	public int scrollOffset2;
	private byte[] cursorPositions;
	private byte flagSound;
	private byte flagVibrate;
	private byte equipIndex;
	private byte feedIndex;
	private byte bathIndex;
	private byte flagShowHint;
	private byte levelIndex;
	private byte dressIndex;
	private byte gridRow;
	public byte langIndex;
	public byte subMode;
	private String infoText;
	public Cursor listPanel = new Cursor();
	public StatPanel dialog;
	private int listX;
	private int listY;
	private int listWidth;
	private int listHeight;
	private ResourceLoader[] loadingTabs;
	private boolean scrollNeeded;
	private short scrollPos;
	private short textWidth;
	private short clipWidth;
	public byte recordCount;
	private int petIconId;
	private int panelY2;
	public String[] labelList;
	public byte[] menuFlags;
	public Hashtable listEntries;
	private Hashtable petEntries;
	private byte[] petPrices;
	private int listCapacity;
	private int listCount;
	public static byte listMode;
	public GridPanel actionAnim;
	public int selectedSlot;

	private void drawEntryRow(Graphics g, NoticeEntry item, short width, short rightWidth, byte style, short selectedRow,
			short row) {
		int rightMargin = 16;
		// With the bar visible, rows narrow by half the display width here. drawStatusRow narrows
		// by the full width.
		this.scrollOffset2 = GameCanvas.getInstance().barVisible ? Clock.displayWidth >> 1 : 0;
		if (item == null) {
			return;
		}
		if (item.iconShown && GameState.getInstance().bgImage != null) {
			ActionManager.getInstance().drawIcon(g, GameState.getInstance().bgImage, (short) (width + rightMargin),
					rightWidth, (byte) 24);
		}
		int labelWidth = GameConfig.menuFont.stringWidth(item.label);
		GameConfig.menuFont.stringWidth(item.content);
		int achievementWidth = GameConfig.menuFont.stringWidth(item.tag);
		int achievementX = GameConfig.hp - 20 - achievementWidth;
		byte padding = 3;
		ViewFactory.setClip(0, rightWidth, (GameConfig.hp - 20 - this.scrollOffset2), GameConfig.fontHeight);
		int labelX = padding + (item.iconShown ? width + rightMargin : width);
		AppContext.drawWrapped(item.label + ":", padding + (item.iconShown ? width + rightMargin : width), rightWidth,
				GameConfig.hp - 20 - this.scrollOffset2 - labelX, item.labelColor, 1, row == selectedRow);
		ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
		// When the label plus 14 pixels does not fit within hp - 40, the content never shares the
		// label's line.
		if (labelWidth + 14 > GameConfig.hp - 40) {
			// Label too wide: the content goes on the second line only
			String[] lines = AppContext.wrapText(item.content, GameConfig.hp - 40 - this.scrollOffset2);
			int lineX = 4 + width;
			ViewFactory.setClip(labelX, rightWidth + GameConfig.fontHeight,
					GameConfig.hp - 20 - this.scrollOffset2 - labelX - achievementWidth, GameConfig.fontHeight);
			for (int i = 0; i < lines.length; ++i) {
				ViewFactory.drawText(lines[i], lineX, rightWidth + GameConfig.fontHeight, item.contentColor, 20);
				// Pieces are laid out side by side on the second line. Once the next one would
				// pass the tag's x, dictionary entry 225 is drawn at the current x and the
				// remaining pieces are dropped.
				if (lineX + GameConfig.menuFont.stringWidth(lines[i]) <= achievementX) {
					lineX += GameConfig.menuFont.stringWidth(lines[i]);
				} else {
					ViewFactory.drawText(dictionary.get(225), lineX, rightWidth + GameConfig.fontHeight,
							item.contentColor, 20);
					break;
				}
			}
			ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
		} else {
			int available = GameConfig.hp - (width + labelWidth) - padding - 20 - 4 - this.scrollOffset2;
			// The content starts on the label's own line only if more than twice titleWidth is
			// left. Otherwise all of it goes to the line below.
			if (available > 2 * GameConfig.titleWidth) {
				// First wrapped piece continues the label line, the rest goes below
				String[] lines = AppContext.wrapText(item.content, available);
				GameConfig.menuFont.stringWidth(lines[0]);
				ViewFactory.drawText(lines[0], width + labelWidth + padding + 2, rightWidth, item.contentColor, 20);
				int lineX = 4 + width;
				ViewFactory.setClip(lineX, rightWidth + GameConfig.fontHeight, achievementX - 60 - this.scrollOffset2,
						GameConfig.fontHeight);
				for (int i = 1; i < lines.length; ++i) {
					ViewFactory.drawText(lines[i], lineX, rightWidth + GameConfig.fontHeight, item.contentColor, 20);
					if (lineX + GameConfig.menuFont.stringWidth(lines[i]) <= achievementX) {
						lineX += GameConfig.menuFont.stringWidth(lines[i]);
					} else {
						ViewFactory.drawText(dictionary.get(225), lineX, rightWidth + GameConfig.fontHeight,
								item.contentColor, 20);
						break;
					}
				}
				ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
			} else {
				String[] lines = AppContext.wrapText(item.content, GameConfig.hp - 60);
				int lineX = 4 + width;
				ViewFactory.setClip(lineX, rightWidth + GameConfig.fontHeight, achievementX - 60 - this.scrollOffset2,
						GameConfig.fontHeight);
				for (int i = 0; i < lines.length; ++i) {
					ViewFactory.drawText(lines[i], lineX, rightWidth + GameConfig.fontHeight, item.contentColor, 20);
					if (lineX + GameConfig.menuFont.stringWidth(lines[i]) <= achievementX) {
						lineX += GameConfig.menuFont.stringWidth(lines[i]);
					} else {
						ViewFactory.drawText(dictionary.get(225), lineX, rightWidth + GameConfig.fontHeight,
								item.contentColor, 20);
						break;
					}
				}
				ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
			}
		}
		// Drawn with TOP|LEFT at achievementX, so the tag ends 20 pixels short of hp, less
		// scrollOffset2.
		ViewFactory.drawText(item.tag, achievementX - this.scrollOffset2, rightWidth + GameConfig.fontHeight,
				item.tagColor, 20);
	}

	private void drawStatusRow(Graphics g, EventEntry item, short width, short rightWidth, byte style,
			short selectedRow, short row) {
		int rightMargin = 16;
		this.scrollOffset2 = GameCanvas.getInstance().barVisible ? (int) Clock.displayWidth : 0;
		int color = item.kind == 0 ? (item.highlighted ? 10841710 : 16711680)
				: (item.highlighted ? GameConfig.panelColors[0] : 0);
		int labelWidth = (GameConfig.hp >> 1) - 20;
		if (item.kind == 0 && GameState.getInstance().iconImage != null) {
			ActionManager.getInstance().drawIcon(g, GameState.getInstance().iconImage, (short) (width + rightMargin),
					rightWidth, (byte) 24);
		}
		AppContext.drawWrapped(dictionary.get(175) + item.value, item.kind == 0 ? width + rightMargin : width,
				rightWidth, labelWidth, color, 1, row == selectedRow);
		// 10 + (hp - 20) - 10 is hp - 20. Anchor 24 is TOP|RIGHT, so the tag's right edge sits at
		// hp - 20 - scrollOffset2.
		ViewFactory.drawText(item.tag,
				10 + (GameConfig.hp - 20) - 10 - this.scrollOffset2, rightWidth, color, 24);
	}

	// Colour for a value relative to the current avatar's position
	public int colorForOffset(short offset) {
		// Ranges relative to the avatar position: below -5 uses panelColors[0], -5..3 uses 623372,
		// above 3 uses 16711680. For example, position 10 and offset 12 gives 2, which falls in
		// the middle band. The short cast wraps differences outside the short range.
		offset = (short) (offset - Avatar.current.position);
		if (offset < -5) {
			return GameConfig.panelColors[0];
		} else {
			return offset <= 3 ? 623372 : 16711680;
		}
	}

	private void setScrollText(String text, short width) {
		this.textWidth = (short) GameConfig.menuFont.stringWidth(text);
		this.clipWidth = width;
		// Scrolling is only needed when the text is wider than the clip. Every new text restarts
		// at offset 0.
		if (this.textWidth > this.clipWidth) {
			this.scrollNeeded = true;
		} else {
			this.scrollNeeded = false;
		}
		this.scrollPos = 0;
	}

	private void drawScrollLine(Graphics g, short index, String rightText, short iconIndex, String text, int color, short x,
			short y, boolean highlight) {
		short startX = (short) (x + 1);
		short w = 0;
		// An icon is looked up only for iconIndex > 0. The text moves right by 10 only if the
		// image actually loaded.
		if (iconIndex > 0) {
			Image icon = ActionManager.getInstance().loadImage(iconIndex);
			if (icon != null) {
				ActionManager.getInstance().drawIcon(g, icon, (short) (startX - icon.getWidth()), y, (byte) 20);
				w = 10;
			}
		}
		startX += w;
		g.setClip(startX, 0, this.clipWidth - 6, GameConfig.mp);
		g.setColor(color);
		// Only the row matching the selected index is shifted by scrollPos; every other row is
		// drawn from its start.
		g.drawString(text, startX + (index == this.getSelectedIndex() ? this.scrollPos : 0), y, 20);
		GameCanvas.getInstance().clearScreen();
		if (highlight && rightText != null) {
			g.drawString(rightText, GameConfig.hp - GameConfig.menuFont.stringWidth(rightText) - 15, y,
					20);
		}
	}

	private void stepScroll() {
		short overflow = (short) (this.textWidth - this.clipWidth);
		this.scrollPos -= 2;
		// The wrap point is overflow + clipWidth, which equals textWidth, so the text restarts at
		// clipWidth (the right edge) only after it has fully left on the left. For example, with
		// textWidth 150 and clipWidth 100 it moves 2 per call down to -150, then jumps to 100.
		if (this.scrollPos <= -(overflow + this.clipWidth)) {
			this.scrollPos = this.clipWidth;
		}
	}

	public void drawMessageBox(Graphics g, String text, int xOffset, int yOffset, int fontColor) {
		GameCanvas.getInstance().drawSlotPanel(g, xOffset, GameConfig.fontHeight, yOffset, fontColor);
		int boxWidth = 70;
		int extraWidth = 0;
		if (boxWidth < GameConfig.menuFont.stringWidth(text)) {
			GameConfig.menuFont.stringWidth(text);
		}
		BackdropRenderer.getInstance().drawBox(g, text, 14676129, ResourceIds.messageBoxFrame, 0, 106, 31);
	}

	public void addPet(SaveRecord record, byte slotId) {
		int found = -1;
		// A slot id is appended only if it is not already present, so ownedSlots holds no
		// duplicates.
		if (GameState.getInstance().ownedSlots != null) {
			for (byte i = 0; i < GameState.getInstance().ownedSlots.length; ++i) {
				if (GameState.getInstance().ownedSlots[i] == slotId) {
					found = 1;
					break;
				}
			}
			if (found == -1) {
				byte[] oldSlots = GameState.getInstance().ownedSlots;
				GameState.getInstance().ownedSlots = new byte[oldSlots.length + 1];
				System.arraycopy(oldSlots, 0, GameState.getInstance().ownedSlots, 0, oldSlots.length);
				GameState.getInstance().ownedSlots[oldSlots.length] = slotId;
			}
		} else {
			GameState.getInstance().ownedSlots = new byte[1];
			GameState.getInstance().ownedSlots[0] = slotId;
		}
		if (GameState.getInstance().records == null) {
			GameState.getInstance().records = new Hashtable();
			// recordCount restarts at 0 only when the records table is first created.
			this.recordCount = 0;
		}
		++this.recordCount;
		// Store the record under the first free key
		for (byte i = 0; i < GameState.getInstance().slotLimit; ++i) {
			if (!GameState.getInstance().records.containsKey(new Integer(i))) {
				record.index = i;
				GameState.getInstance().records.put(new Integer(i), record);
				break;
			}
		}
	}

	public void sendPetRename() {
		// A record must exist under the list cursor's id. Hashtable.get returns null for a missing
		// key, and the field access then throws.
		String petName = ((SaveRecord) GameState.getInstance().records
				.get(new Integer(getInstance().listCursor.getId()))).description;
		int gold = ((SaveRecord) GameState.getInstance().records.get(new Integer(getInstance().listCursor.getId())))
				.goldPrice;
		int price = ((SaveRecord) GameState.getInstance().records.get(new Integer(getInstance().listCursor.getId())))
				.parentId;
		short stackLimit = ((SaveRecord) GameState.getInstance().records.get(new Integer(getInstance().listCursor.getId())))
				.stackLimit;
		StringBuffer sb = new StringBuffer();
		sb.append(dictionary.get(226));
		sb.append(price);
		sb.append(dictionary.get(227));
		if (stackLimit > 0) {
			sb.append(stackLimit);
			sb.append(dictionary.get(228));
		}
		sb.append(petName);
		sb.append(dictionary.get(229));
		GameState2.getInstance().setState((byte) 7);
		DialogManager.getInstance().send((byte) 121, sb.toString(), (byte) 2);
	}

	public void sendItemConfirm() {
		SaveRecord saveRecord = (SaveRecord) ((Hashtable) GameState.getInstance().pageMap
				.get(new Integer(this.listPanel.getSelected())))
				.get(new Integer(GameState.getInstance().cursor.getId()));
		String descrip = saveRecord.description;
		int costPrice = saveRecord.goldPrice;
		int costGold = saveRecord.parentId;
		short stackLimit = saveRecord.stackLimit;
		StringBuffer sb = new StringBuffer();
		sb.append(dictionary.get(226));
		// The amount shown is parentId times the multiplier. For example, 5 at multiplier 3 shows
		// 15.
		sb.append(costGold * GameState.getInstance().multiplier);
		sb.append(dictionary.get(230));
		if (stackLimit > 0) {
			sb.append(GameState.getInstance().multiplier);
			sb.append(dictionary.get(228));
		}
		sb.append(descrip);
		sb.append("吗？");
		GameState2.getInstance().setState((byte) 7);
		DialogManager.getInstance().send((byte) 109, sb.toString(), (byte) 2);
	}

	public void sendSelectedPetInfo() {
		Object cachedTab = null;
		Object cachedItem = null;
		int cacheIndex = 0;
		// Only modes 2 and 3 send anything. In both, a missing group or a slot absent from it
		// sends nothing.
		switch (GameConfig.mode) {
			case 2:
				byte groupId = GameState.getInstance().tabSelector.getSelected();
				Hashtable group = (Hashtable) GameState.getInstance().groupMap.get(new Integer(groupId));
				if (GameState.getInstance().selectedEntry != null) {
					byte slotId = GameState.getInstance().selectedEntry.getId();
					if (group != null && group.containsKey(new Integer(slotId))) {
						SaveRecord saveRecord = (SaveRecord) group.get(new Integer(slotId));
						String speciesName = saveRecord.description;
						int level = saveRecord.goldPrice;
						int favor = saveRecord.timestamp;
						short price = saveRecord.stackLimit;
						StringBuffer msg = new StringBuffer();
						msg.append(dictionary.get(226));
						msg.append(favor * GameState.getInstance().multiplier);
						msg.append(dictionary.get(227));
						msg.append(GameState.getInstance().multiplier);
						msg.append(dictionary.get(228));
						msg.append(speciesName);
						msg.append(dictionary.get(229));
						GameState2.getInstance().setState((byte) 7);
						DialogManager.getInstance().send((byte) 114, msg.toString(), (byte) 2);
					}
				}
				break;
			case 3:
				String categoryName = GameState.getInstance().tabNames[getInstance().listPanel.getSelected()];
				Hashtable filtered = (Hashtable) GameState.getInstance().typeMap.get(categoryName);
				byte slotId = GameState.getInstance().cursor.getId();
				int count = 0;
				if (filtered != null && filtered.containsKey(new Integer(slotId))) {
					SaveRecord saveRecord = (SaveRecord) filtered.get(new Integer(slotId));
					String itemName = saveRecord.description;
					int quantity = saveRecord.goldPrice;
					int level = saveRecord.timestamp;
					short price = saveRecord.stackLimit;
					StringBuffer msg = new StringBuffer();
					msg.append(dictionary.get(231));
					if (price > 0) {
						msg.append(price);
						msg.append(dictionary.get(228));
					}
					msg.append(level);
					msg.append(dictionary.get(48) + dictionary.get(232));
					msg.append(itemName);
					msg.append(dictionary.get(229));
					GameState2.getInstance().setState((byte) 7);
					DialogManager.getInstance().send((byte) 114, msg.toString(), (byte) 2);
				}
				break;
		}
	}

	private void loadButtonStates() {
		// The two loaders are built only once and reused on later calls. cursorPositions and the
		// index fields are rebuilt on every call.
		if (this.loadingTabs == null) {
			this.loadingTabs = new ResourceLoader[2];
			for (int i = 0; i < this.loadingTabs.length; ++i) {
				String resId = dictionary.get(233);
				this.loadingTabs[i] = ImageCache.createLoader(1,
						ImageCache.resourcePath(resId, i + ""), resId, resId, "loading");
			}
			this.loadingTabs[0].setState(1);
			this.loadingTabs[1].setState(3);
		}
		// Menu positions are 1-based: a set flag maps to 1, a cleared one to 2 (hasExtra the other way round)
		this.cursorPositions = new byte[10];
		this.cursorPositions[0] = (byte) (SettingsStore.soundEnabled ? 1 : 2);
		this.cursorPositions[1] = (byte) (SettingsStore.musicEnabled ? 1 : 2);
		this.cursorPositions[2] = (byte) (SettingsStore.vibrateEnabled ? 1 : 2);
		this.cursorPositions[3] = (byte) (SettingsStore.effectsEnabled ? 1 : 2);
		this.cursorPositions[4] = (byte) (SettingsStore.hintEnabled ? 1 : 2);
		this.cursorPositions[5] = (byte) (SettingsStore.hasExtra ? 2 : 1);
		this.cursorPositions[6] = (byte) (SettingsStore.levelSetting + 1);
		this.cursorPositions[7] = (byte) (SettingsStore.dressSetting + 1);
		this.cursorPositions[8] = (byte) (SettingsStore.difficulty + 1);
		this.cursorPositions[9] = (byte) (SettingsStore.autoPlay ? 1 : 2);
		// Each index field is its 1-based position minus one. A set flag therefore gives 0, and
		// the level, dress and difficulty settings come back unchanged.
		this.flagSound = (byte) (this.cursorPositions[0] - 1);
		this.feedIndex = (byte) (this.cursorPositions[1] - 1);
		this.bathIndex = (byte) (this.cursorPositions[2] - 1);
		this.flagShowHint = (byte) (this.cursorPositions[3] - 1);
		this.flagVibrate = (byte) (this.cursorPositions[4] - 1);
		this.equipIndex = (byte) (this.cursorPositions[5] - 1);
		this.levelIndex = (byte) (this.cursorPositions[6] - 1);
		this.dressIndex = (byte) (this.cursorPositions[7] - 1);
		this.gridRow = (byte) (this.cursorPositions[8] - 1);
		this.langIndex = (byte) (this.cursorPositions[9] - 1);
	}

	private void initListView() {
		this.petIconId = ActionManager.getInstance().petCount;
		this.resetState2();
		int rowGap = GameConfig.fontHeight + 2;
		// tabY = 48 + 23 + fontHeight + 4 + fontHeight + 2 = 77 + 2 * fontHeight. For example,
		// fontHeight 12 gives 101, then listY = 101 + 32 = 133.
		short tabY = (short) (48 + (23 + GameConfig.fontHeight + 4) + rowGap);
		short width = (short) (GameConfig.hp - 20);
		this.listPanel.setup((short) 10, tabY, width, (short) 22, ResourceIds.listTitle, listMode);
		this.listPanel.enabled = true;
		// Skill entries are keyed by a running counter over level > 0 skills only, so keys stay
		// dense. listCount is still the full skills size. Mode 3, and mode 2 without menuFlags,
		// leave listCount as it was before.
		if (listMode == 0) {
			if (GameState.getInstance().skills != null) {
				this.listEntries = new Hashtable();
				int counter = 0;
				for (int i = 0; i < GameState.getInstance().skills.size(); ++i) {
					SkillUse skillUse = (SkillUse) GameState.getInstance().skills.elementAt(i);
					if (skillUse.level > 0) {
						this.listEntries.put(new Integer(counter++), skillUse);
						ActionManager.getInstance().registerIcon(skillUse.iconId, GameState2.defaultIcon());
					}
				}
				this.listCount = GameState.getInstance().skills.size();
			} else {
				this.listCount = 24;
			}
		} else {
			if (listMode != 3) {
				if (listMode == 1 || listMode == 4) {
					this.listCount = GameState.getInstance().slotCount;
				} else if (this.menuFlags != null) {
					this.petEntries = new Hashtable();
					for (int i = 0; i < this.menuFlags.length; ++i) {
						SaveRecord petEntry = new SaveRecord();
						petEntry.index = i;
						// labelList and petPrices must be at least as long as menuFlags, which
						// loadPetData guarantees.
						petEntry.description = this.labelList[i];
						petEntry.categoryCode = this.petPrices[i];
						ActionManager.getInstance().registerIcon(petEntry.categoryCode,
								GameState2.defaultSound());
						this.petEntries.put(new Integer(petEntry.index), petEntry);
					}
					this.listCount = this.menuFlags.length;
				}
			}
		}
		// Capacity rounded up to whole rows of 8, at least 24
		this.listCapacity = this.listCount <= 24 ? 24 : this.listCount + (8 - this.listCount % 8);
		this.listX = 20;
		this.listY = tabY + 22 + 10;
		this.listWidth = GameConfig.hp - 40;
		// The grid height is what remains below listY after 34 pixels and one footer line. A small
		// screen or large font can make it zero or negative.
		this.listHeight = GameConfig.mp - this.listY - 34 - GameConfig.fontHeight;
		this.actionAnim = new GridPanel(this.listX, this.listY, this.listWidth, this.listHeight, this.listCapacity,
				false);
		this.layoutRows(1, 0, 2);
	}

	public void loadPetData() {
		// menuFlags holds the AppState array itself, while labels and prices are copied into new
		// arrays.
		this.menuFlags = AppState.menuRows;
		this.petPrices = new byte[this.menuFlags.length];
		this.labelList = new String[this.menuFlags.length];
		for (byte i = 0; i < this.menuFlags.length; ++i) {
			this.labelList[i] = AppState.labelNames[i];
			this.petPrices[i] = AppState.flags[i];
		}
	}

	private void resetState() {
		GameState.getInstance().cache = null;
		listMode = 0;
		this.listEntries = null;
		this.petEntries = null;
		this.actionAnim = null;
		this.labelList = null;
		GameState.getInstance().listCache = null;
		GameState.getInstance().cache = null;
	}

	private void drawPanel(Graphics g) {
		GameCanvas.getInstance().drawDialogFrame(g, ResourceIds.frameTitle);
		int panelX = 15;
		int panelW = GameConfig.hp - 40 + 10;
		int panelTop = 48;
		int panelH = 23 + GameConfig.fontHeight + GameConfig.fontHeight;
		this.panelY2 = panelTop + 2;
		this.panelY2 = 59;
		GameCanvas.getInstance().fillPanel(panelX, panelTop, panelW, panelH);
		// Anchor 17 is TOP|HCENTER, centring the text on half the screen width.
		ViewFactory.drawText(GameCanvas.getInstance().hasPointer ? "" : ResourceIds.noItemsText, GameConfig.hp >> 1,
				this.panelY2 + 23 + 1, 14676129, 17);
		ActionManager.getInstance().drawPetIcon(g, this.petIconId, this.panelY2 + 23);
		ActionManager.getInstance().drawPetStatus(g, this.petIconId, this.panelY2 + 23,
				ActionManager.getInstance().iconIndex);
		this.listPanel.render(g);
		GameCanvas.getInstance().fillPanel(panelX, panelTop + panelH + 22 + 8, panelW,
				this.actionAnim.panelHeight + GameConfig.fontHeight);
		// Each mode paints from its own source. Any other mode leaves the grid unpainted.
		if (listMode == 0) {
			this.actionAnim.paintCells(this.listEntries);
		} else if (listMode == 3) {
			this.actionAnim.paintCells(Avatar.current.list);
		} else if (listMode == 1 || listMode == 4) {
			this.actionAnim.paintCells(GameState.getInstance().itemList);
		} else if (listMode == 2) {
			this.actionAnim.paintCells(this.petEntries);
		}
		AppContext.drawWrapped(
				GameCanvas.getInstance().hasPointer ? ResourceIds.footerTextOn : ResourceIds.footerTextOff,
				this.listX, GameConfig.mp - 34 - (GameConfig.fontHeight << 1), GameConfig.hp - 40, 14676129, 0,
				true);
	}

	private void onModeChanged() {
		byte mode = this.listPanel.getSelected();
		// The view is rebuilt only when the tab actually changes. Modes 1 and 4 open the HUD panel
		// before the rebuild.
		if (listMode != mode) {
			listMode = mode;
			switch (listMode) {
				case 1:
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().openPanel((byte) 1, (byte) 0, 0);
					break;
				case 4:
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().openPanel((byte) 1, (byte) 0, 0, -1, (byte) 0);
			}
			this.initListView();
		}
	}

	private void handleKeyInput() {
		// Bits 2 through 256 map to slots 0..7 in order, and only the first pressed key per frame
		// is handled. Bit 512 closes the menu instead.
		if (GameCanvas.getInstance().isPressedThisFrame(2)) {
			this.selectedSlot = 0;
			this.handleSlotAction(this.selectedSlot);
		} else if (GameCanvas.getInstance().isPressedThisFrame(4)) {
			this.selectedSlot = 1;
			this.handleSlotAction(this.selectedSlot);
		} else if (GameCanvas.getInstance().isPressedThisFrame(8)) {
			this.selectedSlot = 2;
			this.handleSlotAction(this.selectedSlot);
		} else if (GameCanvas.getInstance().isPressedThisFrame(16)) {
			this.selectedSlot = 3;
			this.handleSlotAction(this.selectedSlot);
		} else if (GameCanvas.getInstance().isPressedThisFrame(32)) {
			this.selectedSlot = 4;
			this.handleSlotAction(this.selectedSlot);
		} else if (GameCanvas.getInstance().isPressedThisFrame(64)) {
			this.selectedSlot = 5;
			this.handleSlotAction(this.selectedSlot);
		} else if (GameCanvas.getInstance().isPressedThisFrame(128)) {
			this.selectedSlot = 6;
			this.handleSlotAction(this.selectedSlot);
		} else if (GameCanvas.getInstance().isPressedThisFrame(256)) {
			this.selectedSlot = 7;
			this.handleSlotAction(this.selectedSlot);
		} else if (GameCanvas.getInstance().isPressedThisFrame(512)) {
			ActionManager.getInstance()
					.closeMenu();
		}
	}

	private void handleSlotAction(int slot) {
		int index = slot;
		// Slot actions do nothing unless the popup is showing.
		if (GameState.popup.isShowing()) {
			// The key combines the pressed slot with the current icon page at 13 per page. For
			// example, slotMap value 2 with iconIndex 1 gives 15. The byte cast wraps once the sum
			// passes 127.
			byte slotKey = (byte) (GameCanvas.getInstance().slotMap[index]
					+ ActionManager.getInstance().iconIndex * 13);
			switch (listMode) {
				case 0:
					byte actionId = this.actionAnim.getCellIndex();
					SkillUse skill = (SkillUse) this.listEntries.get(new Integer(actionId));
					if (skill != null) {
						int itemIndex = this.indexOfId(GameState.getInstance().skills, skill.skillId);
						if (itemIndex != -1) {
							ActionManager.getInstance().moveItem(itemIndex, slotKey);
						}
					}
					break;
				case 1:
				case 4:
					ActionManager.getInstance().sendItem(new Integer(this.actionAnim.getCellIndex()), slotKey);
					break;
				case 2:
					byte petEntry = this.actionAnim.getCellIndex();
					// Mode 2 sends the menuFlags value at the cell, then reloads pet data from
					// AppState.
					byte petId = this.menuFlags[petEntry];
					ActionManager.getInstance().sendSlot(slotKey, petId);
					this.loadPetData();
			}
		}
	}

	private void clearPetList() {
		this.labelList = null;
		GameState.getInstance().listCache = null;
		GameState.getInstance().cache = null;
	}

	public String buildLabel(TradeItem item) {
		String text = "";
		// Menu mode 34 labels by kind and 35 by amount. Any other mode, an unknown kind, or a zero
		// amount yields an empty string.
		if (this.menuMode == 34) {
			switch (item.kind) {
				case 1:
					text = dictionary.get(234);
					break;
				case 2:
					text = dictionary.get(235) + dictionary.get(236);
					break;
				case 3:
					text = dictionary.get(236);
					break;
			}
		} else if (this.menuMode == 35 && item.amount != 0) {
			text = item.amount + dictionary.get(237);
		}
		return text;
	}

	public void setHighlight(int mode) {
		switch (mode) {
			case 0:
				// Mode 0 is ignored while the state is locked, leaving menuMode and subMode
				// unchanged.
				if (!GameState.getInstance().locked) {
					this.dialog.setVisible(true);
					GameState.getInstance().cursor.setActive(false);
					this.listPanel.enabled = false;
					this.subMode = 0;
					this.menuMode = 10;
				}
				break;
			case 1:
				this.dialog.setVisible(false);
				GameState.getInstance().cursor.setActive(true);
				if (GameState.getInstance().tipPanel != null) {
					GameState.getInstance().tipPanel.setActive(false);
				}
				this.listPanel.enabled = false;
				this.subMode = 1;
				// Menu modes -35 and -72 filter the records table; all others filter the item
				// list.
				this.applyFilter(
						this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().itemList
								: GameState.getInstance().records,
						GameState.getInstance().cursor.getId());
				break;
			case 2:
				this.dialog.setVisible(false);
				GameState.getInstance().cursor.setActive(false);
				this.listPanel.enabled = true;
				this.subMode = 2;
				break;
			case 3:
				this.dialog.setVisible(false);
				GameState.getInstance().cursor.setActive(false);
				this.listPanel.enabled = false;
				this.subMode = 3;
		}
	}

}
