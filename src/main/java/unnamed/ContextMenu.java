/*
 * Shows a pop-up list of numbered command labels centred on screen and turns the chosen label into
 * a game action. The caller runs init, then open; open hands the labels to setItems, which fixes
 * layout and panelRect, then loads the images and sets the soft-key arguments. paint redraws the
 * panel, rows and soft keys from that state on every frame. update moves selectedRow and
 * scrollOffset over a window of visibleRows rows and either calls executeAction with the absolute
 * index or returns to returnState. executeAction picks a branch by menuType, finds the command by
 * searching the label text, calls the shared game singletons and, unless the branch reopens the
 * menu, finally sets the state to returnState.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pop-up list of text commands shared through one static instance. open fills it with labels and
 * paint draws a centred panel. update turns key or touch input into either executeAction or a
 * return to returnState. menuType picks which branch of executeAction interprets the labels.
 */
public class ContextMenu implements Screen {
	/**
	 * Set through setActive and passed on to drawSoftKeys in paint; nothing else in this class
	 * reads it.
	 */
	public boolean focused = false;
	/**
	 * These final message strings hold the same text that executeAction writes out as literals.
	 * Changing a field here therefore leaves the toasts shown by executeAction unchanged.
	 */
	private final String farMessage = "距离太远了";
	private final String sentMessage = "已发出";
	private final String inviteLabel = "邀请";
	private final String giveUpLabel = "放弃";
	private final String cannotEquipMessage = "无法装备";
	private final String levelTooLowMessage = "你的等级不够";
	private final String wrongStateMessage = "当前状态不能施法";
	private final String bagFullMessage = "你的背包满了";
	private final String materialShortMessage = "材料不足";
	private final String exchangeLabel = "兑　　换";
	/**
	 * Chooses the branch of executeAction. It is also handed to MessageBox and DialogManager.show
	 * as their id in many branches. When a branch reopens the menu it passes the same value back
	 * to open, so the new list is read by the same branch.
	 */
	public byte menuType;
	/**
	 * Position inside the drawn window, not an index into items; the absolute index is selectedRow
	 * + scrollOffset, and with a list that fits the offset stays 0 so both are equal.
	 */
	public byte selectedRow;
	/**
	 * Index of the label drawn in the first row. paintItems applies it only when items is longer
	 * than visibleRows.
	 */
	private byte scrollOffset;
	/**
	 * Number of rows drawn at once. It is copied once from GameConfig.mapWidth in the constructor
	 * and nothing in this class changes it later.
	 */
	private byte visibleRows;
	/**
	 * After setItems: [0] list height, [1] widest label width, [2] top y of the first row, [3]
	 * left x of the labels. init allocates only three entries, so setItems must run before
	 * anything reads [3].
	 */
	public short[] layout;
	/**
	 * Panel bounds as x, y, width, height, rebuilt by setItems from layout; update treats a touch
	 * outside this box as a cancel.
	 */
	public short[] panelRect;
	/**
	 * Each entry carries a 1-based "n." prefix added by setItems. executeAction searches entries
	 * with indexOf, so the prefix does not stop a label from matching.
	 */
	public String[] items;
	/**
	 * Three bytes passed unchanged to drawSoftKeys on every paint; open fills them by menu type.
	 */
	private byte[] actionArgs;
	/**
	 * State that cancel and the tail of executeAction hand to GameState2.setState, so it decides
	 * where the menu goes after it closes.
	 */
	private byte returnState;
	private final byte rowGap = 5;
	/**
	 * The row stride used throughout is rowHeight + 5, which is 27 pixels with this default, in
	 * setItems, paintItems and handlePointer alike.
	 */
	private byte rowHeight = 22;
	/**
	 * Written by the constructor and cleared by release; getInstance builds a new menu only while
	 * it is null.
	 */
	public static ContextMenu instance = null;
	/**
	 * Index 0 is drawn behind the selected row and index 1 behind the others; open fills both, and
	 * paint needs them, so open must run before the first paint.
	 */
	private Image[] boxImages;
	/**
	 * Drawn by paintPanel at the panel's bottom-right corner.
	 */
	private Image handImage;

	/**
	 * Returns the shared menu, creating one on first use. A menu created here has had no init, so
	 * its arrays are still null.
	 */
	public static ContextMenu getInstance() {
		if (instance == null) {
			// The result is not stored here because the constructor itself writes instance.
			new ContextMenu();
		}
		return instance;
	}

	/**
	 * Creating a menu replaces any shared instance. actionArgs, layout and panelRect stay null
	 * until init runs.
	 */
	public ContextMenu() {
		instance = this;
		// Read only once, so a later change to GameConfig.mapWidth does not reach a menu that
		// already exists.
		visibleRows = GameConfig.mapWidth;
	}

	/**
	 * Clears selection and scroll and allocates fresh soft-key, layout and panel arrays.
	 * executeAction calls it just before open when it replaces the list, so the new list starts on
	 * its first row.
	 */
	public void init() {
		this.selectedRow = 0;
		this.scrollOffset = 0;
		this.actionArgs = new byte[3];
		this.layout = new short[3];
		this.panelRect = new short[4];
	}

	/**
	 * Drops images, labels and the shared reference. The next getInstance makes a new menu, which
	 * needs init again before open.
	 */
	public void release() {
		this.boxImages = null;
		this.handImage = null;
		instance = null;
		this.actionArgs = null;
		this.layout = null;
		this.items = null;
	}

	/**
	 * Narrows each int to a byte before storing it; the values open passes (0, 1, 2 and 100) all
	 * fit without changing. When GameCanvas reports no currentMenu, the screen is cleared first.
	 */
	private void setActionArgs(int i, int j, int k) {
		if (GameCanvas.getInstance().currentMenu == null) {
			GameCanvas.getInstance().clearScreen();
		}
		this.actionArgs[0] = (byte) i;
		this.actionArgs[1] = (byte) j;
		this.actionArgs[2] = (byte) k;
	}

	/**
	 * Needs init to have run first on a new or released menu, since setActionArgs writes into
	 * actionArgs. setItems builds layout and panelRect before the images load and the soft keys
	 * are set. Types -3 and -4 get (0, 0, 2), type -1 gets (1, 100, 100), and every other type
	 * gets (1, 0, 2).
	 */
	public void open(byte returnState, byte type, String[] commands) {
		this.returnState = returnState;
		// setItems rebuilds items, layout and panelRect from the raw commands, so anything open
		// reads later sees the new list sizes.
		setItems(commands);
		this.menuType = type;
		// Images are loaded again on every open, replacing any earlier references.
		loadImages();
		if (type == -3 || type == -4) {
			setActionArgs(0, 0, 2);
		} else if (type == -1) {
			setActionArgs(1, 100, 100);
		} else {
			setActionArgs(1, 0, 2);
		}
	}

	/**
	 * Fetches all three images from ImageCache under the "ui" group; paintItems picks between the
	 * two box images by comparing each row with selectedRow.
	 */
	private void loadImages() {
		this.boxImages = new Image[2];
		this.boxImages[0] = ImageCache.load("boxSelect", "ui");
		this.boxImages[1] = ImageCache.load("boxNoSelect", "ui");
		this.handImage = ImageCache.load("handuiright", "ui");
	}

	/**
	 * Draws the panel, then the rows, then the soft keys, so later drawing lands on top of earlier
	 * drawing.
	 */
	public void paint(Graphics g) {
		paintPanel(g);
		paintItems(g);
		GameCanvas.getInstance().drawSoftKeys(g, this.actionArgs[0], this.actionArgs[1], this.actionArgs[2], this.focused);
	}

	public void setActive(boolean focused) {
		this.focused = focused;
	}

	/**
	 * Input comes from GameCanvas per-frame press and release checks. The first chain allows at
	 * most one of confirm, cancel, down, up or slot pick per call. The pointer block after it runs
	 * on its own, whichever branch of the chain was taken.
	 */
	public void update(int keyCode) {
		// A release of either confirm code runs the action for the absolute index; the matching
		// press only sets selectedTab to 1, and the release sets it back to 0.
		if (GameCanvas.getInstance().isReleasedThisFrame(65536) || GameCanvas.getInstance().isReleasedThisFrame(262144)) {
			executeAction((byte) (this.selectedRow + this.scrollOffset));
			GameCanvas.getInstance().selectedTab = 0;
		} else if (GameCanvas.getInstance().isPressedThisFrame(65536) || GameCanvas.getInstance().isPressedThisFrame(262144)) {
			GameCanvas.getInstance().selectedTab = 1;
		} else if (GameCanvas.getInstance().isReleasedThisFrame(131072)) {
			GameState2.getInstance().setState((int) this.returnState);
			GameCanvas.getInstance().selectedSide = 0;
		} else if (GameCanvas.getInstance().isPressedThisFrame(131072)) {
			GameCanvas.getInstance().selectedSide = 1;
		} else if (GameCanvas.getInstance().isPressedThisFrame(8192)) {
			// limit is the number of rows drawn at once. For a list that fits, the bound below
			// works out to total - 1; for a longer one, to limit - 1.
			byte limit = this.visibleRows;
			// The byte cast holds the count correctly only for fewer than 128 labels.
			byte total = (byte) this.items.length;
			// Moves down one row until the last drawn row, then scrolls. Past the last entry the
			// selection wraps to the top: with 4 items, this key on row 3 ends at row 0 with
			// scrollOffset 0.
			if (this.selectedRow < (limit < total ? limit - 1 : total - 1)) {
				++this.selectedRow;
			} else {
				// For a long list, with visibleRows 4 and 6 items, the row stays at 3 while the
				// offset climbs to 1 and then 2; the next press makes it 3, which reaches 6 - 4 +
				// 1 and wraps. For a list that fits, the first increment already reaches total -
				// limit + 1, so the reset always follows.
				this.selectedRow = (byte) (limit - 1);
				++this.scrollOffset;
				// Once the offset passes the last page, the row and offset set just above are
				// reset to the top.
				if (this.scrollOffset >= total - limit + 1) {
					this.scrollOffset = 0;
					this.selectedRow = 0;
				}
			}
		} else if (GameCanvas.getInstance().isPressedThisFrame(4096)) {
			byte limit = this.visibleRows;
			byte total = (byte) this.items.length;
			// Moves up inside the window until row 0, then scrolls back. Below offset 0 it jumps
			// to the end: with 4 rows shown and 6 items the result is offset 2 and row 3, and with
			// 3 items in a 5-row window it is offset 0 and row 2.
			if (this.selectedRow <= 0) {
				this.selectedRow = 0;
				--this.scrollOffset;
				if (this.scrollOffset < 0) {
					this.scrollOffset = (byte) (limit < total ? total - limit : 0);
					this.selectedRow = (byte) (limit < total ? limit - 1 : total - 1);
				}
			} else {
				--this.selectedRow;
			}
		} else {
			// A negative or too-large slot from pickSlotIndex is ignored. A slot in range selects
			// that entry and runs its action at once, with no second confirmation.
			byte slot = GameCanvas.getInstance().pickSlotIndex(false);
			if (slot >= 0 && slot < this.items.length) {
				GameCanvas.getInstance().selectedTab = 0;
				// Brings the picked entry into the last drawn row. With visibleRows 4 and slot 5
				// the result is row 3 and offset 2, and 3 + 2 gives back 5, so the stored
				// selection matches the index passed to executeAction.
				if (slot >= this.visibleRows) {
					this.selectedRow = (byte) (this.visibleRows - 1);
					this.scrollOffset = (byte) (slot - this.visibleRows + 1);
				} else {
					this.selectedRow = slot;
					this.scrollOffset = 0;
				}
				executeAction(slot);
			}
		}

		// Runs only on devices with a pointer while it is held down.
		if (GameCanvas.getInstance().hasPointer && GameCanvas.getInstance().isPointerDown) {
			if (this.menuType == -1) {
				// For player menus two 54 by 24 areas sit at the bottom edge, one at the left and
				// one at the right, each 53 pixels plus the default font size above GameConfig.mp.
				// The left one confirms the current entry and the right one cancels. This class
				// uses hp as the horizontal extent and mp as the vertical one.
				if (GameCanvas.getInstance().consumeTouchInRect(0, GameConfig.mp - GameConfig.defaultFontSize - 27 - 26, 54, 24)) {
					GameCanvas.getInstance().selectedTab = 0;
					executeAction((byte) (this.selectedRow + this.scrollOffset));
				} else if (GameCanvas.getInstance().consumeTouchInRect(GameConfig.hp - 54, GameConfig.mp - GameConfig.defaultFontSize - 27 - 26, 54, 24)) {
					GameCanvas.getInstance().selectedSide = 0;
					GameState2.getInstance().setState((int) this.returnState);
				}
			}

			// Soft-button touches confirm or cancel. A touch outside panelRect also cancels; any
			// other touch goes to handlePointer for row hits.
			if (GameCanvas.getInstance().isLeftButtonTouched()) {
				GameCanvas.getInstance().selectedTab = 0;
				executeAction((byte) (this.selectedRow + this.scrollOffset));
			} else if (GameCanvas.getInstance().isRightButtonTouched() || GameCanvas.getInstance().isTouchOutsideRect(this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3])) {
				GameCanvas.getInstance().selectedSide = 0;
				GameState2.getInstance().setState((int) this.returnState);
			} else {
				this.handlePointer();
			}
		}

	}

	// the socket-opening question for the selected bag item, by the rules the server sent
	public void askSocket() {
		// Counts the non-zero bytes in the selected bag item's iconData as sockets already opened;
		// the next socket number is that count plus one.
		byte[] sockets = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).iconData;
		int opened = 0;

		for (int i = 0; i < sockets.length; ++i) {
			if (sockets[i] != 0) {
				++opened;
			}
		}

		byte gemCount = GameState.getInstance().socketItemCount;
		// socketCosts is indexed by the opened count, so it must have more entries than the number
		// of sockets already opened.
		int cost = GameState.getInstance().socketCosts[opened];
		// State 7 is set before the dialog opens, the same order as the other confirmation dialogs
		// in executeAction.
		GameState2.getInstance().setState((byte) 7);
		// Picks between two question texts by the next socket number. Up to the ninth socket the
		// plain text is shown; from the tenth on, the text with the #S3…#E marked part is used.
		// For example, 8 opened gives socket 9 and the plain text, while 9 opened gives socket 10
		// and the marked text.
		if (opened + 1 < 10) {
			DialogManager.getInstance().show((byte) 103, "当前可开窍位为第" + (opened + 1) + "窍，需要开窍符1个，需要金钱" + cost + ",开窍成功率100%，确定继续吗？", (byte) 2);
		} else {
			DialogManager.getInstance().show((byte) 103, "当前可开窍位为第" + (opened + 1) + "窍，需要开窍符1个，需要金钱" + cost + ",#S3开窍有失败几率，如失败会失去当前装备#E，确定继续吗？", (byte) 2);
		}
	}

	/**
	 * Runs the command at absolute index, which must be within items, and first records that index
	 * in GameState.selectedIndex. Each branch tests its labels with indexOf in order, so the
	 * earlier test wins when one label contains another. Reading the table entry for a cell
	 * assumes an item is stored there unless the branch checks first.
	 */
	private void executeAction(byte index) {
		// Only the branches that rebuild the list through init and open clear this flag; every
		// other path ends by returning to returnState.
		boolean needCloseMenu = true;
		String cmd = this.items[index];
		GameState.getInstance().selectedIndex = index;
		switch (this.menuType) {
			case -127:
				// When matched, the state is set to 3, but the closing setState(returnState) after
				// the switch still runs later and decides the final state.
				if (cmd.indexOf(PanelManager.getInstance().label112) != -1) {
					PanelManager.getInstance().removeEntry((byte) 0, (byte) 0);
					GameState2.getInstance().setState(3);
				}
				break;

			case -85: {
				NoticeEntry notice = null;
				// notice stays null when listItems is null; the label65 and label67 branches read
				// notice.id, so they need a list to be present.
				if (GameState.getInstance().listItems != null) {
					notice = (NoticeEntry) GameState.getInstance().listItems.elementAt(PanelManager.getInstance().getSelectedIndex());
				}

				if (cmd.indexOf(PanelManager.getInstance().label65) != -1) {
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().openNotice(notice.id);
				} else if (cmd.indexOf(PanelManager.getInstance().label66) != -1) {
					EffectManager.getInstance().openCreate();
				} else if (cmd.indexOf(PanelManager.getInstance().label67) != -1) {
					EffectManager.getInstance().openKeyed("" + notice.id, notice.body, notice.title);
				} else if (cmd.indexOf(PanelManager.getInstance().ignoreLabel) != -1 || cmd.indexOf(PanelManager.getInstance().deleteNoticeLabel) == -1) {
				}
				break;
			}

			case -72:
			case -35: {
				// A separate if rather than part of the chain below, so a label matching
				// refreshStallLabel is still tested against the other stall labels.
				if (cmd.indexOf(PanelManager.getInstance().refreshStallLabel) != -1) {
					PanelManager.getInstance().refreshStall();
				}

				// Holds at most one toast text for the branches below, shown once after the chain
				// ends.
				String msg = null;
				if (cmd.indexOf(PanelManager.getInstance().openStallLabel) != -1) {
					// Opening needs a non-empty shopList and a stall that is not yet open;
					// otherwise one of two toasts is queued in msg.
					if (GameState.getInstance().shopList != null && !GameState.getInstance().shopList.isEmpty()) {
						if (Avatar.player.stallOpen) {
							msg = "您的商店已开启";
						} else {
							GameCanvas.getInstance().setMenuActive(true);
							HudController.getInstance().openStall();
						}
					} else {
						msg = "您的摊位没有商品";
					}
				} else if (cmd.indexOf(PanelManager.getInstance().closeStallLabel) != -1) {
					if (Avatar.player.stallOpen) {
						ActionManager.getInstance().openView((byte) 17);
					} else {
						msg = "您的商店未开启";
					}
				} else if (cmd.indexOf(PanelManager.getInstance().stallNameLabel) != -1) {
					EffectManager.getInstance().buildForm((byte) -101);
				} else if (cmd.indexOf(PanelManager.getInstance().petKeyLabel) != -1) {
					// Tab 0 reads the stall table at listCursor's cell and tab 2 reads the bag at
					// bagGrid's cell; other tabs do nothing. An empty description asks the server
					// for it and opens the box waiting for entries, while a stored one is shown at
					// once.
					if (PanelManager.getInstance().tabIndex == 0) {
						String description = ((SaveRecord) GameState.getInstance().shopList.get(new Integer(PanelManager.getInstance().listCursor.getCellIndex()))).description;
						String name = ((SaveRecord) GameState.getInstance().shopList.get(new Integer(PanelManager.getInstance().listCursor.getCellIndex()))).name;
						int color = ((SaveRecord) GameState.getInstance().shopList.get(new Integer(PanelManager.getInstance().listCursor.getCellIndex()))).goldPrice;
						if (description.equals("")) {
							ActionManager.getInstance().requestDescription(GameState.getInstance().shopList, PanelManager.getInstance().listCursor.getCellIndex());
							new MessageBox(name, color, this.menuType);
							MessageBox.getInstance().countEntries();
						} else {
							new MessageBox(name, color, this.menuType);
							MessageBox.getInstance().setText(description);
						}
					} else if (PanelManager.getInstance().tabIndex == 2) {
						String description = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).description;
						String name = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).name;
						int color = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).goldPrice;
						if (description.equals("")) {
							ActionManager.getInstance().requestDescription(GameState.getInstance().bagList, GameState.getInstance().bagGrid.getCellIndex());
							new MessageBox(name, color, this.menuType);
							MessageBox.getInstance().countEntries();
						} else {
							new MessageBox(name, color, this.menuType);
							MessageBox.getInstance().setText(description);
						}
					}
				} else if (cmd.indexOf(PanelManager.getInstance().changePriceLabel) != -1) {
					String name = ((SaveRecord) GameState.getInstance().shopList.get(new Integer(PanelManager.getInstance().listCursor.getCellIndex()))).name;
					StringBuffer sb = new StringBuffer();
					sb.append("请输入");
					sb.append(name);
					sb.append("的变更价格：");
					// tradeState 3 comes before showList, which gets a cap of 999999999 and this
					// menu's index as its last argument.
					GameState.getInstance().tradeState = 3;
					PanelManager.getInstance().showList(sb.toString(), 999999999, -1, index);
				} else if (cmd.indexOf(PanelManager.getInstance().removeItemLabel) != -1) {
					SaveRecord item = (SaveRecord) GameState.getInstance().shopList.get(new Integer(PanelManager.getInstance().listCursor.getCellIndex()));
					// A tradable entry is removed only locally and stallItemCount goes down by
					// one; other entries go through removeStallItem with their attributeBits.
					if (item.tradable) {
						GameState.getInstance().shopList.remove(new Integer(PanelManager.getInstance().listCursor.getCellIndex()));
						PanelManager.getInstance().stallItemCount--;
						if (GameState.getInstance().shopList.isEmpty()) {
							// When the stall empties, one chained assignment sets records,
							// ownedPets, upperData, cursorTable and shopList all to null, so
							// setSelectedEntry just below receives a null table.
							GameState.getInstance().records = GameState.getInstance().ownedPets = GameState.getInstance().upperData = GameState.getInstance().cursorTable = GameState.getInstance().shopList = null;
						}

						PanelManager.getInstance().setSelectedEntry(GameState.getInstance().shopList, PanelManager.getInstance().listCursor.getCellIndex());
					} else {
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().removeStallItem(PanelManager.getInstance().listCursor.getCellIndex(), item.attributeBits);
					}

					// Both removal paths clear the selected cell and refresh the grid.
					PanelManager.getInstance().selectedCell = -1;
					PanelManager.getInstance().refreshGrid();
				} else if (cmd.indexOf(PanelManager.getInstance().addItemLabel) != -1) {
					// The capacity test uses PanelManager's stallItemCount against
					// GameState.stallCapacity before looking at the bag item.
					if (PanelManager.getInstance().stallItemCount >= GameState.getInstance().stallCapacity) {
						GameCanvas.getInstance().showToastMessage("无法再添加物品");
					} else {
						SaveRecord item = (SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()));
						// Only items with visibility 0 may be added. A stack asks for a count up
						// to stackLimit with tradeState 0 and addingToStall set; a single item
						// goes straight to a total-price prompt with tradeState 2.
						if (item.visibility == 0) {
							short count = item.stackLimit;
							if (count > 1) {
								GameState.getInstance().addingToStall = true;
								GameState.getInstance().tradeState = 0;
								PanelManager.getInstance().showList("输入添加数量：", count, -1, (byte) 0);
							} else {
								GameState.getInstance().tradeState = 2;
								PanelManager.getInstance().showList("输入出售物品总价：", 999999999, -1, (byte) -1);
							}
						} else {
							GameCanvas.getInstance().showToastMessage("该物品无法交易");
						}
					}
				}

				if (msg != null) {
					GameCanvas.getInstance().showToastMessage(msg);
				}
				break;
			}

			case -51:
				if (GameState.getInstance().nearbyPlayers != null && GameState.getInstance().extraRows != null) {
					// The two levels alternate. With inSubMenu true, the row is read from
					// extraRows. Option kind 1 clears the flag and reopens the menu, so the next
					// pick is read from subSubRows in the else branch, which sets the flag
					// back.
					if (PanelManager.getInstance().inSubMenu) {
						// Each row is a String array whose entries 0, 2 and 3 are parsed with
						// Byte.parseByte, so non-numeric text there throws NumberFormatException.
						byte requestType = Byte.parseByte(((String[]) GameState.getInstance().extraRows.elementAt(index))[2]);
						byte category = Byte.parseByte(((String[]) GameState.getInstance().extraRows.elementAt(index))[0]);
						PanelManager.getInstance().menuCategory = category;
						byte optionKind = Byte.parseByte(((String[]) GameState.getInstance().extraRows.elementAt(index))[3]);
						// Option kind 0 with category 1 sends a friend request for the selected
						// nearby player, except when the name equals the player's own name.
						if (optionKind == 0 && category == 1) {
							PartyMember member = (PartyMember) GameState.getInstance().nearbyPlayers.elementAt(PanelManager.getInstance().getSelectedIndex());
							if (member.name.equals(Avatar.player.name)) {
								GameCanvas.getInstance().showToastMessage("不能加自己为好友");
							} else {
								HudController.getInstance().sendRelationRequest((byte) 2, (byte) 1, member.name);
							}
						} else if (optionKind == 0 && category != 1) {
							GameCanvas.getInstance().setMenuActive(true);
							HudController.getInstance().openTeam((byte) 1, requestType, PanelManager.getInstance().menuTargetId, category, (byte) 0);
						} else if (optionKind == 1) {
							PanelManager.getInstance().inSubMenu = false;
							Object option = null;
							if (GameState.getInstance().subSubRows != null) {
								// Labels come from the subMap entry for this category, but
								// the array is sized by subSubRows. The entry must hold at
								// least that many rows.
								Vector entries = (Vector) GameState.getInstance().subMap.get(new Integer(category));
								String[] labels = new String[GameState.getInstance().subSubRows.size()];

								for (int i = 0; i < labels.length; ++i) {
									labels[i] = ((String[]) entries.elementAt(i))[1];
								}

								// Keeps the menu open instead of closing it. init clears
								// selection and scroll, then open shows the new labels under the
								// same menuType and returns to state 5 when closed.
								needCloseMenu = false;
								this.init();
								this.open((byte) 5, this.menuType, labels);
							}
						}
					} else {
						// Reading subSubRows here assumes it was filled when the sub-list opened;
						// the option comes from entry 0 and the category stored on the earlier
						// pick.
						PanelManager.getInstance().inSubMenu = true;
						byte requestType = Byte.parseByte(((String[]) GameState.getInstance().subSubRows.elementAt(index))[2]);
						byte option = Byte.parseByte(((String[]) GameState.getInstance().subSubRows.elementAt(index))[0]);

						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().openTeam((byte) 1, requestType, PanelManager.getInstance().menuTargetId, PanelManager.getInstance().menuCategory, option);
					}
				}
				break;

			case -50:
				if (cmd.indexOf(PanelManager.getInstance().label74) != -1) {
					// The hint text is set before buildForm, so the form opens with
					// PanelManager.label93.
					EffectManager.getInstance().hintText = PanelManager.getInstance().label93;
					EffectManager.getInstance().buildForm((byte) 20);
				} else if (cmd.indexOf(PanelManager.getInstance().label75) != -1) {
					new MessageBox(ResourceIds.partnerTitle, 0, this.menuType);
					MessageBox.getInstance().setText(ResourceIds.partnerText);
				} else if (cmd.indexOf(PanelManager.getInstance().label71) != -1) {
					EffectManager.getInstance().openAdd(GameState.getInstance().partner.name);
				} else if (cmd.indexOf(PanelManager.getInstance().label76) != -1) {
					// Sets state 7, then shows a confirmation whose id is this menuType, the same
					// pattern the other confirmations in executeAction use.
					GameState2.getInstance().setState((byte) 7);
					DialogManager.getInstance().show(this.menuType, "你确定于" + GameState.getInstance().partner.name + "分手吗？", (byte) 2);
				} else if (cmd.indexOf(PanelManager.getInstance().label72) != -1) {
					HudController.getInstance().requestProfile(GameState.getInstance().partner.name);
				} else if (cmd.indexOf(PanelManager.getInstance().label78) != -1) {
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().sendPartnerRequest((byte) 4);
				} else if (cmd.indexOf(PanelManager.getInstance().label77) != -1) {
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().sendPartnerRequest((byte) 3);
				}
				break;

			case -48: {
				Object option = null;
				if (PanelManager.getInstance().itemList != null) {
					// The member comes from itemList at the row that findRowIndex reports for the
					// current sub-tab.
					PartyMember member = (PartyMember) PanelManager.getInstance().itemList.elementAt(PanelManager.getInstance().findRowIndex((byte) PanelManager.getInstance().currentSubTab, PanelManager.getInstance().itemList));
					if (cmd.indexOf(PanelManager.getInstance().label52) != -1) {
						new MessageBox(PanelManager.getInstance().infoTitle, 0, this.menuType);
						GameCanvas.getInstance().setMenuActive(true);
						// The info box opens first; online members are looked up by id and offline
						// ones by name.
						if (member.online) {
							HudController.getInstance().requestPlayerDetail((byte) 1, member.id, "");
						} else {
							HudController.getInstance().requestPlayerDetailByName(member.name);
						}
					} else if (cmd.indexOf(PanelManager.getInstance().label71) != -1) {
						EffectManager.getInstance().openAdd(member.name);
					} else if (cmd.indexOf(PanelManager.getInstance().label72) != -1) {
						HudController.getInstance().requestProfile(member.name);
					} else if (cmd.indexOf(PanelManager.getInstance().label90) != -1) {
						GameState2.getInstance().setState((byte) 7);
						DialogManager.getInstance().show(this.menuType, "是否要与" + member.name + "脱离师徒关系？", (byte) 2);
					} else if (cmd.indexOf(PanelManager.getInstance().label89) != -1) {
						new StringBuffer();
						GameState2.getInstance().setState((byte) 7);
						DialogManager.getInstance().show(this.menuType, "是否要与" + member.name + "脱离师徒关系？", (byte) 2);
					}
				}
				break;
			}

			case -45:
				// Every label in this menu type sends the same request for the targeted NPC.
				HudController.getInstance().sendTargetRequest(GameState.getInstance().targetNpc.id);
				break;

			case -44:
				if (cmd.indexOf(PanelManager.getInstance().label52) != -1) {
					// The title, colour and description come from the selected ListEntry, and the
					// MessageBox shows the stored description directly.
					String title = ((ListEntry) GameState.getInstance().listItems.elementAt(PanelManager.getInstance().getSelectedIndex())).title;
					int color = ((ListEntry) GameState.getInstance().listItems.elementAt(PanelManager.getInstance().getSelectedIndex())).color;
					String description = ((ListEntry) GameState.getInstance().listItems.elementAt(PanelManager.getInstance().getSelectedIndex())).description;
					new MessageBox(title, color, this.menuType);
					MessageBox.getInstance().setText(description);
				} else if (cmd.indexOf("兑　　换") != -1) {
					// With no materials this shows a toast and leaves the switch through break;
					// needCloseMenu is still true, so the menu closes as usual.
					if (((ListEntry) GameState.getInstance().listItems.elementAt(PanelManager.getInstance().getSelectedIndex())).materialCount <= 0) {
						GameCanvas.getInstance().showToastMessage("材料不足");
						break;
					}

					// The grid action carries the exchange row (panel row plus scroll).
					HudController.getInstance().sendGridAction(PanelManager.getInstance().getSelectedIndex(), (short) 0, 0);
				} else {
					// Every other label sends the window row and the offset as two separate values
					// instead of their sum.
					HudController.getInstance().sendGridAction((short) this.selectedRow, (short) this.scrollOffset, 0);
				}
				break;

			case -43: {
				Hashtable table = null;
				SaveRecord item = null;
				byte cell = 0;
				// Only modes 10 and 21 to 25 pick a table and cell; in any other mode table and
				// item stay null.
				switch (GameConfig.mode) {
					case 10:
						table = GameState.getInstance().storageItems;
						cell = GameState.getInstance().storageGrid.getCellIndex();
						if (table != null && table.containsKey(new Integer(cell))) {
							item = (SaveRecord) table.get(new Integer(cell));
						}
						break;

					case 21:
					case 22:
					case 23:
					case 24:
					case 25: {
						String key = GameState.getInstance().groupKeys[PanelManager.getInstance().listPanel.getIndex()];
						table = (Hashtable) GameState.getInstance().itemGroups.get(key);
						cell = GameState.getInstance().bagGrid.getCellIndex();
						if (table != null && table.containsKey(new Integer(cell))) {
							item = (SaveRecord) table.get(new Integer(cell));
						}
						break;
					}

					default:
						break;
				}

				if (cmd.indexOf(PanelManager.getInstance().label119) != -1) {
					if (item != null) {
						String name = item.name;
						int color = 0;
						// Quality 0 uses the fixed colour 6579300 and any other quality uses
						// goldPrice. When the description must be fetched, a tier above 0 is added
						// to the title, so tier 3 gives "name +3"; with a stored description the
						// plain name is used. Later detail views use the same rule.
						if (item.quality == 0) {
							color = 6579300;
						} else {
							color = item.goldPrice;
						}

						String description = item.description;
						byte level = item.tier;
						if (description.equals("")) {
							ActionManager.getInstance().requestDescription(table, cell);
							new MessageBox(name + (level > 0 ? " +" + level : ""), color, this.menuType);
							MessageBox.getInstance().countEntries();
						} else {
							new MessageBox(name, color, this.menuType);
							MessageBox.getInstance().setText(description);
						}
					}
				} else if (cmd.indexOf(PanelManager.getInstance().label125) != -1) {
					// Withdraw and deposit read item.stackLimit, so they need an item in the chosen
					// cell. A stack asks for a quantity up to level (the stack); a single item is
					// moved at once; the server is told the cell and the grid (GameConfig.mode).
					if (item.stackLimit > 1) {
						// The quantity prompt is capped at PanelManager.level and is given the
						// cell, not the menu index.
						PanelManager.getInstance().showList("输入数量", PanelManager.getInstance().level, 0, cell);
					} else {
						HudController.getInstance().sendGridAction((short) cell, (short) GameConfig.mode, 1);
					}
				} else if (cmd.indexOf(PanelManager.getInstance().label124) != -1) {
					if (item.stackLimit > 1) {
						PanelManager.getInstance().showList("输入数量", PanelManager.getInstance().level, 0, cell);
					} else {
						HudController.getInstance().sendGridAction((short) cell, (short) GameConfig.mode, 1);
					}
				}
				break;
			}

			case -42: {
				// With hasMaterials set, only the label117 command is handled: it tells the server
				// to clear slot tabState and removes it locally, then break skips the placing code
				// below.
				if (PanelManager.getInstance().hasMaterials) {
					if (cmd.indexOf(PanelManager.getInstance().label117) != -1 && GameState.getInstance().materialSlots != null && GameState.getInstance().materialSlots.containsKey(new Integer(PanelManager.getInstance().tabState))) {
						HudController.getInstance().updateMaterialSlot((byte) 2, PanelManager.getInstance().tabState, PanelManager.getInstance().materialFlags, 0);
						GameState.getInstance().materialSlots.remove(new Integer(PanelManager.getInstance().tabState));
					}
					break;
				}

				// The bag table comes from the group key of the current listPanel tab, and the
				// cell from bagGrid; nothing happens unless that cell holds an item.
				byte tab = PanelManager.getInstance().listPanel.getIndex();
				String key = GameState.getInstance().groupKeys[tab];
				Hashtable table = (Hashtable) GameState.getInstance().itemGroups.get(key);
				byte cell = GameState.getInstance().bagGrid.getCellIndex();
				if (table != null && table.containsKey(new Integer(cell))) {
					SaveRecord item = (SaveRecord) table.get(new Integer(cell));
					if (cmd.indexOf("放入主材料") != -1) {
						// Needs materialSlots to be non-null. The main material uses slot key 1
						// and must be empty; otherwise a toast asks for the slot to be emptied
						// first.
						if (!GameState.getInstance().materialSlots.containsKey(new Integer(1))) {
							// A stack records its target in pendingMaterialSlot and asks for a
							// count up to item.stackLimit. A single item is placed at once, then its
							// icon is loaded, its flag set and the server updated with the current
							// tab.
							if (item.stackLimit > 1) {
								PanelManager.getInstance().pendingMaterialSlot = 1;
								PanelManager.getInstance().showList("输入添加数量", item.stackLimit, 0, index);
							} else {
								GameState.getInstance().materialSlots.put(new Integer(1), item);
								short iconId = item.categoryCode;
								ActionManager.getInstance().loadIcon(iconId, "prop");
								PanelManager.getInstance().materialFlags[1] = 1;
								HudController.getInstance().updateMaterialSlot((byte) 1, 1, PanelManager.getInstance().materialFlags, tab);
							}
						} else {
							GameCanvas.getInstance().showToastMessage("对不起，主材料框已满，若需要进行替换，请先将主材料框内的物品卸下");
						}
					} else if (cmd.indexOf("放入副材料") != -1) {
						// Secondary materials fill slot keys 0, 3 and 4 in that order, taking the
						// first free one; when all three are taken the full-slot toast is shown.
						if (!GameState.getInstance().materialSlots.containsKey(new Integer(0))) {
							if (item.stackLimit > 1) {
								PanelManager.getInstance().pendingMaterialSlot = 0;
								PanelManager.getInstance().showList("输入添加数量", item.stackLimit, 0, index);
							} else {
								GameState.getInstance().materialSlots.put(new Integer(0), item);
								short iconId = item.categoryCode;
								ActionManager.getInstance().loadIcon(iconId, "prop");
								PanelManager.getInstance().materialFlags[0] = 1;
								HudController.getInstance().updateMaterialSlot((byte) 1, 0, PanelManager.getInstance().materialFlags, tab);
							}
						} else if (!GameState.getInstance().materialSlots.containsKey(new Integer(3))) {
							if (item.stackLimit > 1) {
								PanelManager.getInstance().pendingMaterialSlot = 3;
								PanelManager.getInstance().showList("输入添加数量", item.stackLimit, 0, index);
							} else {
								GameState.getInstance().materialSlots.put(new Integer(3), item);
								short iconId = item.categoryCode;
								ActionManager.getInstance().loadIcon(iconId, "prop");
								PanelManager.getInstance().materialFlags[3] = 1;
								HudController.getInstance().updateMaterialSlot((byte) 1, 3, PanelManager.getInstance().materialFlags, tab);
							}
						} else if (!GameState.getInstance().materialSlots.containsKey(new Integer(4))) {
							if (item.stackLimit > 1) {
								PanelManager.getInstance().pendingMaterialSlot = 4;
								PanelManager.getInstance().showList("输入添加数量", item.stackLimit, 0, index);
							} else {
								GameState.getInstance().materialSlots.put(new Integer(4), item);
								short iconId = item.categoryCode;
								ActionManager.getInstance().loadIcon(iconId, "prop");
								PanelManager.getInstance().materialFlags[4] = 1;
								HudController.getInstance().updateMaterialSlot((byte) 1, 4, PanelManager.getInstance().materialFlags, tab);
							}
						} else {
							GameCanvas.getInstance().showToastMessage("对不起，副材料框已满，若需要进行替换，请先将副材料框内的物品卸下");
						}
					} else if (cmd.indexOf("放入强化剂") != -1) {
						// The reinforcer uses slot key 2 and follows the same stack-or-single rule
						// as the other slots.
						if (!GameState.getInstance().materialSlots.containsKey(new Integer(2))) {
							if (item.stackLimit > 1) {
								PanelManager.getInstance().pendingMaterialSlot = 2;
								PanelManager.getInstance().showList("输入添加数量", item.stackLimit, 0, index);
							} else {
								GameState.getInstance().materialSlots.put(new Integer(2), item);
								short iconId = item.categoryCode;
								ActionManager.getInstance().loadIcon(iconId, "prop");
								PanelManager.getInstance().materialFlags[2] = 1;
								HudController.getInstance().updateMaterialSlot((byte) 1, 2, PanelManager.getInstance().materialFlags, tab);
							}
						} else {
							GameCanvas.getInstance().showToastMessage("对不起，强化剂框已满，若需要进行替换，请先将强化剂框内的物品卸下");
						}
					} else if (cmd.indexOf(PanelManager.getInstance().label119) != -1) {
						PanelManager.getInstance().listPanel.getIndex();
						// Reads the same group table and bag cell as above and shows details by
						// the quality and tier rule used elsewhere in this method.
						String detailKey = GameState.getInstance().groupKeys[tab];
						Hashtable detailTable = (Hashtable) GameState.getInstance().itemGroups.get(detailKey);
						byte detailCell = GameState.getInstance().bagGrid.getCellIndex();
						SaveRecord detail = (SaveRecord) detailTable.get(new Integer(detailCell));
						if (detail != null) {
							String name = detail.name;
							int color = 0;
							if (detail.quality == 0) {
								color = 6579300;
							} else {
								color = detail.goldPrice;
							}

							String description = detail.description;
							byte level = detail.tier;
							if (description.equals("")) {
								ActionManager.getInstance().requestDescription(detailTable, detailCell);
								new MessageBox(name + (level > 0 ? " +" + level : ""), color, this.menuType);
								MessageBox.getInstance().countEntries();
							} else {
								new MessageBox(name, color, this.menuType);
								MessageBox.getInstance().setText(description);
							}
						}
					}
				}
				break;
			}

			case -39:
				if (cmd.indexOf(PanelManager.getInstance().label119) != -1) {
					Hashtable table = null;
					SaveRecord item = null;
					byte cell = 0;
					switch (GameConfig.mode) {
						// Mode 2 reads the storage page chosen by storageTabs and the storage
						// cell; mode 3 reads the bag group chosen by listPanel and the bag cell.
						case 2: {
							byte tab = GameState.getInstance().storageTabs.getIndex();
							table = (Hashtable) GameState.getInstance().storagePages.get(new Integer(tab));
							cell = GameState.getInstance().storageGrid.getCellIndex();
							if (table != null && table.containsKey(new Integer(cell))) {
								item = (SaveRecord) table.get(new Integer(cell));
							}
							break;
						}

						case 3: {
							String key = GameState.getInstance().groupKeys[PanelManager.getInstance().listPanel.getIndex()];
							table = (Hashtable) GameState.getInstance().itemGroups.get(key);
							cell = GameState.getInstance().bagGrid.getCellIndex();
							if (table != null && table.containsKey(new Integer(cell))) {
								item = (SaveRecord) table.get(new Integer(cell));
							}
							break;
						}

						default:
							break;
					}

					if (item != null) {
						String name = item.name;
						int color = 0;
						if (item.quality == 0) {
							color = 6579300;
						} else {
							color = item.goldPrice;
						}

						String description = item.description;
						byte level = item.tier;
						if (description.equals("")) {
							ActionManager.getInstance().requestDescription(table, cell);
							new MessageBox(name + (level > 0 ? " +" + level : ""), color, this.menuType);
							MessageBox.getInstance().countEntries();
						} else {
							new MessageBox(name, color, this.menuType);
							MessageBox.getInstance().setText(description);
						}
					}
				} else if (cmd.indexOf(PanelManager.getInstance().label120) != -1) {
					// Single buy and single sell both go through confirmSingleTrade; the bulk
					// versions ask for a quantity up to level.
					GameState.getInstance().quantity = 1;
					PanelManager.getInstance().sendSelectedPetInfo();
				} else if (cmd.indexOf(PanelManager.getInstance().label121) != -1) {
					// The bulk buy prompt passes the pet grid cell, while the bulk sell prompt
					// below passes 0.
					PanelManager.getInstance().showList("输入数量", PanelManager.getInstance().level, 0, GameState.getInstance().petGrid.getCellIndex());
				} else if (cmd.indexOf(PanelManager.getInstance().label122) != -1) {
					GameState.getInstance().quantity = 1;
					PanelManager.getInstance().sendSelectedPetInfo();
				} else if (cmd.indexOf(PanelManager.getInstance().sellManyLabel) != -1) {
					PanelManager.getInstance().showList("输入数量", PanelManager.getInstance().level, 0, (byte) 0);
				}
				// Runs after whichever label matched, including when none did.
				GameCanvas.getInstance().setMenuActive(false);
				break;

			case -36:
				if (cmd.indexOf(PanelManager.getInstance().label52) != -1) {
					// The detail view is opened through setVisibleRows with the selected row, and
					// mailDirty is cleared.
					PanelManager.getInstance().setVisibleRows(PanelManager.getInstance().getSelectedIndex());
					ActionManager.getInstance().mailDirty = false;
				} else if (cmd.indexOf(PanelManager.getInstance().label63) != -1) {
					EffectManager.getInstance().openEdit("", "");
				} else if (cmd.indexOf(PanelManager.getInstance().label91) != -1) {
					GameState2.getInstance().setState((byte) 7);
					DialogManager.getInstance().show(this.menuType, "你确定删除这封邮件吗？", (byte) 2);
				} else if (cmd.indexOf(PanelManager.getInstance().label126) != -1) {
					String sender = ((EventEntry) GameState.getInstance().listItems.elementAt(PanelManager.getInstance().getSelectedIndex())).name;
					StringBuffer subject = new StringBuffer();
					subject.append(Avatar.player.name);
					// The subject keeps the label's first character and everything from index 3
					// on, dropping the characters at positions 1 and 2; a label "ABCDE" would add
					// "A" and "DE" after the player's name.
					subject.append(PanelManager.getInstance().label126.substring(0, 1));
					subject.append(PanelManager.getInstance().label126.substring(3));
					EffectManager.getInstance().openEdit(sender, subject.toString());
				}
				break;

			case -33:
			case -32:
			case -31: {
				// Turns the page and row into a list index with 20 entries per page: page 3, row 4
				// gives 2 * 20 + 4 = 44. The byte cast holds the index only up to 127.
				byte slot = (byte) ((GameState.getInstance().friendPage - 1) * 20 + PanelManager.getInstance().getSelectedIndex());
				if (cmd.indexOf(PanelManager.getInstance().label52) != -1) {
					new MessageBox(PanelManager.getInstance().infoTitle, 0, this.menuType);
					GameCanvas.getInstance().setMenuActive(true);
					// Online friends are looked up by id and offline ones by name, after the info
					// box is opened.
					if (((PartyMember) GameState.getInstance().listItems.elementAt(slot)).online) {
						HudController.getInstance().requestPlayerDetail((byte) 1, ((PartyMember) GameState.getInstance().listItems.elementAt(slot)).id, "");
					} else {
						HudController.getInstance().requestPlayerDetailByName(((PartyMember) GameState.getInstance().listItems.elementAt(slot)).name);
					}
				} else if (cmd.indexOf(PanelManager.getInstance().label71) != -1) {
					EffectManager.getInstance().openAdd(((PartyMember) GameState.getInstance().listItems.elementAt(slot)).name);
				} else if (cmd.indexOf(PanelManager.getInstance().label64) != -1) {
					String name = ((PartyMember) GameState.getInstance().listItems.elementAt(slot)).name;
					EffectManager.getInstance().openEdit(name, "");
				} else if (cmd.indexOf(PanelManager.getInstance().label95) != -1 || cmd.indexOf(PanelManager.getInstance().label97) != -1 || cmd.indexOf(PanelManager.getInstance().label96) != -1) {
					EffectManager.getInstance().hintText = PanelManager.getInstance().label93;
					EffectManager.getInstance().buildForm((byte) 20);
				} else if (cmd.indexOf(PanelManager.getInstance().label91) != -1) {
					String name = ((PartyMember) GameState.getInstance().listItems.elementAt(slot)).name;
					StringBuffer question = new StringBuffer();
					question.append("是否将" + name + "删除？");
					GameState2.getInstance().setState((byte) 7);
					DialogManager.getInstance().show(this.menuType, question.toString(), (byte) 2);
				} else if (cmd.indexOf(PanelManager.getInstance().label72) != -1) {
					HudController.getInstance().requestProfile(((PartyMember) GameState.getInstance().listItems.elementAt(slot)).name);
				} else if (cmd.indexOf("添加昵称") != -1) {
					String name = ((PartyMember) GameState.getInstance().listItems.elementAt(slot)).name;
					// With recordStack present, the nickname window opens and the friend list is
					// refreshed. Otherwise a mail to that friend opens.
					if (GameState.getInstance().recordStack != null) {
						EffectManager.getInstance().openSend(name);
						PanelManager.getInstance().refreshFriendList();
					} else {
						EffectManager.getInstance().openEdit(name, "");
					}
				}
				break;
			}

			case -29: {
				// The detail and add commands need a non-empty bag, bagGrid and exchangeSlots; the
				// unbind, remove and exchange checks below sit outside this guard.
				if (GameState.getInstance().bagList != null && !GameState.getInstance().bagList.isEmpty() && GameState.getInstance().bagGrid != null && GameState.getInstance().exchangeSlots != null) {
					SaveRecord item = (SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()));
					if (cmd.indexOf(PanelManager.getInstance().label119) != -1) {
						String name = item.name;
						int color = 0;
						if (((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).quality == 0) {
							color = 6579300;
						} else {
							color = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).goldPrice;
						}

						String description = item.description;
						byte level = item.tier;
						if (description.equals("")) {
							ActionManager.getInstance().requestDescription(GameState.getInstance().bagList, GameState.getInstance().bagGrid.getCellIndex());
							new MessageBox(name + (level > 0 ? " +" + level : ""), color, this.menuType);
							MessageBox.getInstance().countEntries();
						} else {
							new MessageBox(name, color, this.menuType);
							MessageBox.getInstance().setText(description);
						}
					} else if (cmd.indexOf("添加装备") != -1) {
						// Slot key 0 holds one item at a time: an item already there goes back
						// into the bag under its formatVersion key before the new one replaces it,
						// and the new one is then taken out of the bag.
						if (!GameState.getInstance().exchangeSlots.isEmpty()) {
							SaveRecord previous = (SaveRecord) GameState.getInstance().exchangeSlots.get(new Integer(0));
							GameState.getInstance().bagList.put(new Integer(previous.formatVersion), previous);
							GameState.getInstance().exchangeSlots.remove(new Integer(0));
						}

						GameState.getInstance().exchangeSlots.put(new Integer(0), item);
						GameState.getInstance().bagList.remove(new Integer(GameState.getInstance().bagGrid.getCellIndex()));
						PanelManager.getInstance().setSelectedEntry(GameState.getInstance().bagList, GameState.getInstance().bagGrid.getCellIndex());
					}
				}

				if (cmd.indexOf("解绑装备") != -1) {
					GameCanvas.getInstance().setMenuActive(true);
					int npcId = GameState.getInstance().targetNpc.id;
					byte recordCount = (byte) GameState.getInstance().recordStack.size();
					// recordStack must hold at least one entry here.
					DataRecord lastRecord = (DataRecord) GameState.getInstance().recordStack.elementAt(recordCount - 1);
					SaveRecord item = (SaveRecord) GameState.getInstance().exchangeSlots.get(new Integer(GameState.getInstance().exchangeGrid.getCellIndex()));
					// After the request the item moves locally from the exchange slot back into
					// the bag, keyed by its formatVersion.
					HudController.getInstance().requestUnbindEquip(npcId, (byte) 2, (byte) item.formatVersion, item.attributeBits);
					GameState.getInstance().exchangeSlots.remove(new Integer(GameState.getInstance().exchangeGrid.getCellIndex()));
					GameState.getInstance().bagList.put(new Integer(item.formatVersion), item);
				} else if (cmd.indexOf(PanelManager.getInstance().label117) != -1) {
					SaveRecord item = (SaveRecord) GameState.getInstance().exchangeSlots.get(new Integer(GameState.getInstance().exchangeGrid.getCellIndex()));
					GameState.getInstance().bagList.put(new Integer(item.formatVersion), item);
					GameState.getInstance().exchangeSlots.remove(new Integer(GameState.getInstance().exchangeGrid.getCellIndex()));
					PanelManager.getInstance().setSelectedEntry(GameState.getInstance().exchangeSlots, GameState.getInstance().exchangeGrid.getCellIndex());
				} else if (cmd.indexOf("兑          换") != -1) {
					GameState2.getInstance().setState((byte) 7);
					// This confirmation uses the fixed id 77 rather than menuType.
					DialogManager.getInstance().show((byte) 77, "你确定要兑换该装备么？#S3此操作会造成装备损毁，不可恢复#E。", (byte) 2);
				}
				break;
			}

			case -11: {
				// The category table comes from mallCategories under the current listPanel tab;
				// the item comes from it at bagGrid's cell.
				Hashtable table = (Hashtable) GameState.getInstance().mallCategories.get(new Integer(PanelManager.getInstance().listPanel.getIndex()));
				if (cmd.indexOf("购买单个") != -1) {
					GameState.getInstance().quantity = 1;
					int price = ((SaveRecord) table.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).costValue;
					// A single buy goes ahead only when GameConfig.selectedIndex is at least the
					// item's costValue; otherwise a toast is shown.
					if (GameConfig.selectedIndex >= price) {
						PanelManager.getInstance().sendItemConfirm();
					} else {
						GameCanvas.getInstance().showToastMessage("点数不足，请到商城充值，可享更多优惠");
					}
				} else if (cmd.indexOf("购买多个") != -1) {
					// Bulk buy caps the quantity prompt at the item's buyLevel and passes this
					// menu's index.
					byte maxCount = ((SaveRecord) table.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).buyLevel;
					PanelManager.getInstance().showList("输入购买数量", maxCount, 0, index);
				}
				break;
			}

			case -6:
				if (cmd.indexOf(PanelManager.getInstance().petKeyLabel) != -1 && GameState.getInstance().viewedEquipment != null && GameState.getInstance().selectedPlayer != null) {
					SaveRecord item = (SaveRecord) GameState.getInstance().viewedEquipment.get(new Integer(PanelManager.getInstance().dialog.getIndex()));
					// Items with formatVersion below 8 are shown from local data; others send
					// operation 6 with the viewed player's id.
					if (item.formatVersion < 8) {
						if (item.description.equals("")) {
							ActionManager.getInstance().requestDescription(GameState.getInstance().viewedEquipment, PanelManager.getInstance().dialog.getIndex());
							new MessageBox(item.name + (item.tier > 0 ? " +" + item.tier : ""), item.goldPrice, this.menuType);
							MessageBox.getInstance().countEntries();
						} else {
							new MessageBox(item.name, item.goldPrice, this.menuType);
							MessageBox.getInstance().setText(item.description);
						}
					} else {
						int playerId = GameState.getInstance().selectedPlayer.id;
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().sendItemOperation((byte) 6, (byte) item.formatVersion, item.attributeBits, playerId, "");
					}
				}
				break;

			case -4:
				if (cmd.indexOf(ResourceIds.enterSceneLabel) != -1) {
					GameCanvas.getInstance().setMenuActive(true);
					// Entering sends request type 1, sets state 3 and switches the panel to -90
					// with the scene title.
					HudController.getInstance().sendSceneRequest((byte) 1, ActionManager.getInstance().selectedScene, MapInfo.getInstance().mapId, 0);
					GameState2.getInstance().setState((byte) 3);
					PanelManager.getInstance().changeState((byte) -90, ResourceIds.scenePanelTitle);
				} else if (cmd.indexOf(ResourceIds.switchSceneLabel) != -1) {
					// Switching is sent only when the chosen scene differs from the current
					// sceneId, and the choice is kept in pendingScene.
					if (ActionManager.getInstance().selectedScene != MapInfo.getInstance().sceneId) {
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().sendSceneRequest((byte) 2, ActionManager.getInstance().selectedScene, MapInfo.getInstance().mapId, 0);
						ActionManager.getInstance().pendingScene = ActionManager.getInstance().selectedScene;
					} else {
						GameCanvas.getInstance().showToastMessage("已处于当前场景");
					}
				} else if (cmd.indexOf(ResourceIds.leaveSceneLabel) != -1) {
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().sendSceneRequest((byte) 3, ActionManager.getInstance().selectedScene, MapInfo.getInstance().mapId, 0);
					GameState2.getInstance().setState((byte) 3);
					PanelManager.getInstance().changeState((byte) -91, ResourceIds.scenePanelTitle);
				} else if (cmd.indexOf(ResourceIds.backLabel) != -1) {
					// The state set here is replaced by the closing setState(returnState) after
					// the switch.
					GameState2.getInstance().setState(5);
				} else if (cmd.indexOf(ResourceIds.transferLabel) != -1) {
					ActionManager.getInstance().transferMode = 2;
					// With transferMode 2 set, a missing pending entry sends request type 4 and
					// opens view 4; an existing one starts the transfer at once.
					if (!ActionManager.getInstance().hasPending((byte) 2, MapInfo.getInstance().mapId)) {
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().sendSceneRequest((byte) 4, ActionManager.getInstance().selectedScene, MapInfo.getInstance().mapId, 0);
						ActionManager.getInstance().openView((byte) 4);
					} else {
						ActionManager.getInstance().startTransfer();
					}
				}
				break;

			case -3: {
				int choice = 0;
				// The choice is 1 only when the label contains the first dialog option; a match on
				// the second option, or on neither, sends 0.
				if (cmd.indexOf(DialogManager.getInstance().options[0]) != -1) {
					choice = 1;
					GameCanvas.getInstance().setMenuActive(true);
				} else if (cmd.indexOf(DialogManager.getInstance().options[1]) != -1) {
					choice = 0;
				}

				// Sends the selected request's attributeBits cut to a short together with the
				// choice, then removes that request from DialogManager.
				HudController.getInstance().sendChoice((short) ((SaveRecord) GameState.getInstance().requestItems.elementAt(DialogManager.getInstance().getSelectedOption())).attributeBits, (byte) choice);
				DialogManager.getInstance().removeRequest((short) DialogManager.getInstance().getSelectedOption());
				break;
			}

			case -1:
				if (cmd.indexOf("打开商店") != -1) {
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().requestShop();
					HudController.getInstance().openShopPage((byte) 1);
				} else if (cmd.indexOf(ActionManager.getInstance().viewEquipLabel) != -1) {
					GameState2.getInstance().setState((byte) 3);
					PanelManager.getInstance().changeState((byte) -6, GameState.getInstance().selectedPlayer.name);
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().requestViewEquipment(GameState.getInstance().selectedPlayer.id);
				} else if (cmd.indexOf(ActionManager.getInstance().whisperLabel) != -1) {
					EffectManager.getInstance().openAdd(GameState.getInstance().selectedPlayer.name);
				} else if (cmd.indexOf(ActionManager.getInstance().teamInviteLabel) != -1) {
					// A team invite needs the player within range 6 of the selected player's
					// coordinates. The confirmation toast uses the invite label with its
					// characters at positions 1 and 2 removed.
					if (Avatar.player.isWithinRange(GameState.getInstance().selectedPlayer.x, GameState.getInstance().selectedPlayer.y, (byte) 6, GameState.getInstance().selectedPlayer.z)) {
						StringBuffer text = new StringBuffer();
						text.append("已发出");
						text.append(ActionManager.getInstance().teamInviteLabel.substring(0, 1));
						text.append(ActionManager.getInstance().teamInviteLabel.substring(3));
						text.append("邀请");
						GameCanvas.getInstance().showToastMessage(text.toString());
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().sendPlayerOperation((byte) 1, GameState.getInstance().selectedPlayer.id);
					} else {
						GameCanvas.getInstance().showToastMessage("距离太远了");
					}
				} else if (cmd.indexOf(ActionManager.getInstance().duelLabel) != -1) {
					// A duel is refused unless mapType is 1 or 3, and it also needs range 6.
					// Unlike the invite, it does not call setMenuActive before sending.
					if (MapInfo.getInstance().mapType != 1 && MapInfo.getInstance().mapType != 3) {
						GameCanvas.getInstance().showToastMessage("该地图不可决斗");
					} else if (Avatar.player.isWithinRange(GameState.getInstance().selectedPlayer.x, GameState.getInstance().selectedPlayer.y, (byte) 6, GameState.getInstance().selectedPlayer.z)) {
						StringBuffer text = new StringBuffer();
						text.append("已发出");
						text.append(ActionManager.getInstance().duelLabel.substring(0, 1));
						text.append(ActionManager.getInstance().duelLabel.substring(3));
						text.append("邀请");
						GameCanvas.getInstance().showToastMessage(text.toString());
						HudController.getInstance().sendDuelRequest(GameState.getInstance().selectedPlayer.id, (byte) 1);
					} else {
						GameCanvas.getInstance().showToastMessage("距离太远了");
					}
				} else if (cmd.indexOf(ActionManager.getInstance().addFriendLabel) != -1) {
					HudController.getInstance().sendRelationRequest((byte) 2, (byte) 1, GameState.getInstance().selectedPlayer.name);
				} else if (cmd.indexOf(ActionManager.getInstance().profileLabel) != -1) {
					HudController.getInstance().requestProfile(GameState.getInstance().selectedPlayer.name);
				} else if (cmd.indexOf("拜　　师") != -1) {
					GameCanvas.getInstance().showToastMessage("暂未开放拜师功能，敬请期待！");
				} else if (cmd.indexOf("收　　徒") != -1) {
					GameCanvas.getInstance().showToastMessage("暂未开放收徒功能，敬请期待！");
				} else if (cmd.indexOf(PanelManager.getInstance().guildInviteLabel) != -1) {
					HudController.getInstance().sendGuildInvite(GameState.getInstance().selectedPlayer.name);
				} else if (cmd.indexOf(PanelManager.getInstance().blockLabel) != -1) {
					HudController.getInstance().sendRelationRequest((byte) 2, (byte) 2, GameState.getInstance().selectedPlayer.name);
				}
				break;

			case 9:
				if (cmd.indexOf("查看属性") != -1) {
					// Trade tab 0 reads own trade items, tab 1 the partner's items and tab 4 the
					// bag, each at its own grid cell; other tabs do nothing.
					if (DialogManager.getInstance().tradeTab == 0) {
						String description = ((SaveRecord) GameState.getInstance().myTradeItems.get(new Integer(DialogManager.getInstance().myGrid.getCellIndex()))).description;
						String name = ((SaveRecord) GameState.getInstance().myTradeItems.get(new Integer(DialogManager.getInstance().myGrid.getCellIndex()))).name;
						int color = ((SaveRecord) GameState.getInstance().myTradeItems.get(new Integer(DialogManager.getInstance().myGrid.getCellIndex()))).goldPrice;
						if (description.equals("")) {
							ActionManager.getInstance().requestDescription(GameState.getInstance().myTradeItems, DialogManager.getInstance().myGrid.getCellIndex());
							new MessageBox(name, color, this.menuType);
							MessageBox.getInstance().countEntries();
						} else {
							new MessageBox(name, color, this.menuType);
							MessageBox.getInstance().setText(description);
						}
					} else if (DialogManager.getInstance().tradeTab == 1) {
						String description = ((SaveRecord) GameState.getInstance().otherTradeItems.get(new Integer(DialogManager.getInstance().otherGrid.getCellIndex()))).description;
						String name = ((SaveRecord) GameState.getInstance().otherTradeItems.get(new Integer(DialogManager.getInstance().otherGrid.getCellIndex()))).name;
						int color = ((SaveRecord) GameState.getInstance().otherTradeItems.get(new Integer(DialogManager.getInstance().otherGrid.getCellIndex()))).goldPrice;
						if (description.equals("")) {
							ActionManager.getInstance().requestDescription(GameState.getInstance().otherTradeItems, DialogManager.getInstance().otherGrid.getCellIndex());
							new MessageBox(name, color, this.menuType);
							MessageBox.getInstance().countEntries();
						} else {
							new MessageBox(name, color, this.menuType);
							MessageBox.getInstance().setText(description);
						}
					} else if (DialogManager.getInstance().tradeTab == 4) {
						String description = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).description;
						String name = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).name;
						int color = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).goldPrice;
						if (description.equals("")) {
							ActionManager.getInstance().requestDescription(GameState.getInstance().bagList, GameState.getInstance().bagGrid.getCellIndex());
							new MessageBox(name, color, this.menuType);
							MessageBox.getInstance().countEntries();
						} else {
							new MessageBox(name, color, this.menuType);
							MessageBox.getInstance().setText(description);
						}
					}
				} else if (cmd.indexOf("添加物品") != -1) {
					SaveRecord item = (SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()));
					boolean tradable = true;
					// In trade mode 0 an item must have visibility 0; in any other mode it must
					// have ownerType 1.
					if (GameState.getInstance().tradeMode == 0) {
						if (item.visibility != 0) {
							tradable = false;
						}
					} else if (item.ownerType != 1) {
						tradable = false;
					}

					if (tradable) {
						// A stack asks for a count up to stackLimit; a single item is added
						// directly. The table is created when first needed.
						if (item.stackLimit > 1) {
							DialogManager.getInstance().showNumberInput(PanelManager.getInstance().tradeCountPrompt, item.stackLimit, 1, (byte) 0);
						} else {
							if (GameState.getInstance().myTradeItems == null) {
								GameState.getInstance().myTradeItems = new Hashtable();
							}

							// At most six items can be offered: sizes 0 to 5 accept a new item and
							// a full table shows a toast.
							if (GameState.getInstance().myTradeItems.size() < 6) {
								HudController.getInstance().addTradeItem(GameState.getInstance().tradeMode, item.attributeBits, (short) item.formatVersion, (short) 1);
								DialogManager.getInstance().addItem(GameState.getInstance().myTradeItems, item, (short) 1);
								DialogManager.getInstance().selectedCell = -1;
								DialogManager.getInstance().refresh();
							} else {
								GameCanvas.getInstance().showToastMessage("无法再添加物品");
							}
						}
					} else {
						GameCanvas.getInstance().showToastMessage(PanelManager.getInstance().cannotTradeText);
					}
				} else if (cmd.indexOf("撤销物品") != -1) {
					if (GameState.getInstance().myTradeItems != null && GameState.getInstance().myTradeItems.containsKey(new Integer(DialogManager.getInstance().myGrid.getCellIndex()))) {
						SaveRecord item = (SaveRecord) GameState.getInstance().myTradeItems.get(new Integer(DialogManager.getInstance().myGrid.getCellIndex()));
						HudController.getInstance().removeTradeItem(item.attributeBits, (short) DialogManager.getInstance().myGrid.getCellIndex());
						GameState.getInstance().myTradeItems.remove(new Integer(DialogManager.getInstance().myGrid.getCellIndex()));
						// The table is set back to null once its last item is removed, matching
						// the null check used when adding.
						if (GameState.getInstance().myTradeItems.isEmpty()) {
							GameState.getInstance().myTradeItems = null;
						}

						DialogManager.getInstance().selectedCell = -1;
						DialogManager.getInstance().refresh();
					}
				} else if (cmd.indexOf("输入金币") != -1) {
					// No gold prompt opens with zero money; otherwise the prompt is capped at
					// Avatar.money.
					if (Avatar.money == 0) {
						GameCanvas.getInstance().showToastMessage("金钱为0");
					} else {
						DialogManager.getInstance().showNumberInput("输入交易金额", Avatar.money, 1, (byte) 0);
					}
				} else if (cmd.indexOf("锁定交易") != -1) {
					DialogManager.getInstance().locked = true;
					HudController.getInstance().lockTrade();
				} else if (cmd.indexOf("确定交易") != -1) {
					// Confirming needs both own lock and the partner's lock, checked in that order
					// with a separate toast for each.
					if (!DialogManager.getInstance().locked) {
						GameCanvas.getInstance().showToastMessage("请先锁定交易");
					} else if (!DialogManager.getInstance().otherLocked) {
						GameCanvas.getInstance().showToastMessage("对方未锁定交易，请等待");
					} else {
						HudController.getInstance().sendPlayerOperation((byte) 5, GameState.getInstance().tradePartnerId);
					}
				}
				break;

			case 10:
				// subMode 1 works on the selected bag item; any other subMode works on the
				// equipped item at the dialog index.
				if (PanelManager.getInstance().subMode == 1) {
					// Labels containing neither label119 nor label58 are commands; a label with
					// either one shows item details.
					if (cmd.indexOf(PanelManager.getInstance().label119) == -1 && cmd.indexOf(PanelManager.getInstance().label58) == -1) {
						if (cmd.indexOf(PanelManager.getInstance().label116) != -1) {
							SaveRecord item = (SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()));
							// A sealed item, extraFlag 1, is refused before any class check.
							if (item.extraFlag == 1) {
								GameCanvas.getInstance().showToastMessage("无法装备封印物品");
							} else {
								DebugLog.getInstance().log("byteEquipType:" + item.equipSlot);
								boolean canEquip = false;
								// canEquip starts false. A positive classMask sets it from
								// canEquipClass, and an equipSlot of 10 or more then replaces it
								// with canEquipType. An item with classMask 0 and equipSlot below
								// 10 keeps it false and gets the refusal toast.
								if (item.classMask > 0) {
									canEquip = CharacterEntry.canEquipClass(Avatar.player.classIndex, item.classMask);
								}

								if (item.equipSlot >= 10) {
									canEquip = CharacterEntry.canEquipType(Avatar.player.classIndex, item.equipSlot);
								}

								if (canEquip) {
									// The level check runs first. A bind-on-equip item, ownerType
									// 2 with visibility 0, then needs dialog 127; anything else is
									// sent to openBag with code 4.
									if (item.levelMin > Avatar.player.level) {
										GameCanvas.getInstance().showToastMessage("你的等级不够");
									} else if (item.ownerType == 2 && item.visibility == 0) {
										GameState2.getInstance().setState((byte) 7);
										DialogManager.getInstance().show((byte) 127, "装备后绑定，确定装备吗？", (byte) 2);
									} else {
										GameCanvas.getInstance().setMenuActive(true);
										HudController.getInstance().openBag((byte) 4, GameState.getInstance().bagGrid.getCellIndex(), item.attributeBits);
									}
								} else {
									StringBuffer text = new StringBuffer();
									text.append("无法装备");
									// classMask is tested before equipSlot, so an item with
									// classMask 2 and equipSlot 3 gets mageText; values outside
									// these ranges add nothing to the toast.
									if (item.classMask == 1) {
										text.append(PanelManager.getInstance().warriorText);
									} else if (item.classMask == 2) {
										text.append(PanelManager.getInstance().mageText);
									} else if (item.classMask == 3) {
										text.append(PanelManager.getInstance().priestText);
									} else if (item.equipSlot == 1) {
										text.append(PanelManager.getInstance().bladeText);
									} else if (item.equipSlot == 2) {
										text.append(PanelManager.getInstance().spearText);
									} else if (item.equipSlot == 3) {
										text.append(PanelManager.getInstance().bowText);
									} else if (item.equipSlot == 4) {
										text.append(PanelManager.getInstance().staffText);
									} else if (item.equipSlot == 5) {
										text.append(PanelManager.getInstance().fanText);
									}

									GameCanvas.getInstance().showToastMessage(text.toString());
								}
							}
						} else if (cmd.indexOf(PanelManager.getInstance().useItemLabel) != -1) {
							StringBuffer question = new StringBuffer();
							// The question is the use label minus its characters at positions 1
							// and 2, then the item name and the question mark. This bag case uses
							// dialog id 122; cases 36 to 39 use 123 to 126.
							question.append(PanelManager.getInstance().useItemLabel.substring(0, 1));
							question.append(PanelManager.getInstance().useItemLabel.substring(3));
							question.append(" ");
							question.append(((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).name);
							question.append(" ");
							question.append("？");
							GameState2.getInstance().setState((byte) 7);
							DialogManager.getInstance().show((byte) 122, question.toString(), (byte) 2);
						} else if (cmd.indexOf(PanelManager.getInstance().label93) == -1 && cmd.indexOf(PanelManager.getInstance().label94) == -1) {
							if (cmd.indexOf(PanelManager.getInstance().label113) != -1) {
								// With socketEnabled the question is built locally by askSocket;
								// otherwise the server is asked to open a slot.
								if (GameState.socketEnabled) {
									this.askSocket();
								} else {
									GameCanvas.getInstance().setMenuActive(true);
									HudController.getInstance().requestOpenSlot();
								}
							} else if (cmd.indexOf(PanelManager.getInstance().label114) != -1) {
								GameState.getInstance().selectedBagSlot = GameState.getInstance().bagGrid.getCellIndex();
								// Both inlay commands record the bag cell first; label114 sets
								// inlayMode 1 and label115 sets 2 before switching the panel to
								// state 11.
								PanelManager.inlayMode = 1;
								PanelManager.getInstance().changeState((byte) 11, ResourceIds.socketTitle);
							} else if (cmd.indexOf(PanelManager.getInstance().label115) != -1) {
								GameState.getInstance().selectedBagSlot = GameState.getInstance().bagGrid.getCellIndex();
								PanelManager.getInstance();
								PanelManager.inlayMode = 2;
								PanelManager.getInstance().changeState((byte) 11, ResourceIds.socketTitle);
							} else if (cmd.indexOf("道具时效") != -1) {
								int itemId = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).attributeBits;
								HudController.getInstance().openBag((byte) 7, GameState.getInstance().bagGrid.getCellIndex(), itemId);
							}
						} else {
							EffectManager.getInstance().insertTag(PanelManager.getInstance().subMode, GameState.getInstance().bagGrid.getCellIndex());
						}
					} else {
						String name = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).name;
						int color = 0;
						if (((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).quality == 0) {
							color = 6579300;
						} else {
							color = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).goldPrice;
						}

						String description = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).description;
						byte level = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).tier;
						if (description.equals("")) {
							ActionManager.getInstance().requestDescription(GameState.getInstance().bagList, GameState.getInstance().bagGrid.getCellIndex());
							new MessageBox(name + (level > 0 ? " +" + level : ""), color, this.menuType);
							MessageBox.getInstance().countEntries();
						} else {
							new MessageBox(name, color, this.menuType);
							MessageBox.getInstance().setText(description);
						}
					}
				} else {
					SaveRecord item = (SaveRecord) GameState.getInstance().equippedItems.get(new Integer(PanelManager.getInstance().dialog.getIndex()));
					if (cmd.indexOf(PanelManager.getInstance().label119) != -1) {
						if (item.formatVersion < 8) {
							if (item.description.equals("")) {
								ActionManager.getInstance().requestDescription(GameState.getInstance().equippedItems, PanelManager.getInstance().dialog.getIndex());
								new MessageBox(item.name + (item.tier > 0 ? " +" + item.tier : ""), item.goldPrice, this.menuType);
								MessageBox.getInstance().countEntries();
							} else {
								new MessageBox(item.name, item.goldPrice, this.menuType);
								MessageBox.getInstance().setText(item.description);
							}
						} else {
							GameCanvas.getInstance().setMenuActive(true);
							HudController.getInstance().sendItemOperation((byte) 5, (byte) item.formatVersion, item.attributeBits, 0, "");
						}
					} else if (cmd.indexOf(PanelManager.getInstance().label117) != -1) {
						// The bag counts as full only when it is non-null, non-empty and holds at
						// least subState items, so an empty bag always passes.
						if (GameState.getInstance().bagList != null && !GameState.getInstance().bagList.isEmpty() && GameState.getInstance().bagList.size() >= GameState.getInstance().subState) {
							GameCanvas.getInstance().showToastMessage("你的背包满了");
						} else {
							GameCanvas.getInstance().setMenuActive(true);
							// Items with formatVersion below 8 go through openBag with code 2;
							// others send operation 4.
							if (item.formatVersion < 8) {
								HudController.getInstance().openBag((byte) 2, PanelManager.getInstance().dialog.getIndex(), item.attributeBits);
							} else {
								HudController.getInstance().sendItemOperation((byte) 4, (byte) item.formatVersion, item.attributeBits, 0, "");
							}
						}
					} else if (cmd.indexOf(PanelManager.getInstance().label93) != -1 || cmd.indexOf(PanelManager.getInstance().label94) != -1) {
						EffectManager.getInstance().insertTag(PanelManager.getInstance().subMode, PanelManager.getInstance().dialog.getIndex());
					}
				}
				break;

			case 34:
				if (GameState.getInstance().listItems != null) {
					// The member's name, id, online flag and rank come from GameState fields set
					// outside this menu, not from the selected row.
					String memberName = GameState.getInstance().memberName;
					int memberId = GameState.getInstance().memberId;
					boolean memberOnline = GameState.getInstance().memberOnline;
					byte memberRank = GameState.getInstance().memberRank;
					if (cmd.indexOf(PanelManager.getInstance().label52) != -1) {
						new MessageBox(PanelManager.getInstance().infoTitle, 0, this.menuType);
						if (memberOnline) {
							HudController.getInstance().requestPlayerDetail((byte) 1, memberId, "");
						} else {
							HudController.getInstance().requestPlayerDetailByName(memberName);
						}
					} else if (cmd.indexOf(PanelManager.getInstance().label80) != -1) {
						EffectManager.getInstance().hintText = PanelManager.getInstance().label80;
						EffectManager.getInstance().buildForm((byte) 20);
					} else if (cmd.indexOf(PanelManager.getInstance().label71) != -1) {
						EffectManager.getInstance().openAdd(memberName);
					} else if (cmd.indexOf(PanelManager.getInstance().label72) != -1) {
						HudController.getInstance().requestProfile(memberName);
					} else if (cmd.indexOf(PanelManager.getInstance().label79) != -1) {
						HudController.getInstance().sendRelationRequest((byte) 2, (byte) 1, memberName);
					} else if (cmd.indexOf(PanelManager.getInstance().label98) != -1) {
						HudController.getInstance().sendRelationRequest((byte) 2, (byte) 2, memberName);
					} else if (cmd.indexOf(PanelManager.getInstance().label84) != -1) {
						// Rank 1 gets a permission toast. Rank 3 gets promote for a rank-1 member,
						// demote for a rank-2 member, kick for anyone but the player, and upgrade
						// in every case. Rank 2 gets kick only.
						if (Avatar.player.guildRank != 1) {
							Object option = null;
							Vector options = new Vector();
							if (Avatar.player.guildRank == 3) {
								if (!memberName.equals(Avatar.player.name)) {
									if (memberRank == 1) {
										options.addElement(PanelManager.getInstance().promoteViceLabel);
									}

									if (memberRank == 2) {
										options.addElement(PanelManager.getInstance().demoteLabel);
									}

									options.addElement(PanelManager.getInstance().kickMemberLabel);
								}

								options.addElement(PanelManager.getInstance().upgradeGuildLabel);
							} else if (Avatar.player.guildRank == 2) {
								options.addElement(PanelManager.getInstance().kickMemberLabel);
							}

							String[] labels = new String[options.size()];

							for (short i = 0; i < options.size(); ++i) {
								labels[i] = (String) options.elementAt(i);
							}

							// The guild options replace the list in place under the same menuType,
							// so the next pick comes back to this case.
							needCloseMenu = false;
							this.init();
							this.open((byte) 5, this.menuType, labels);
						} else {
							GameCanvas.getInstance().showToastMessage("你没有权限");
						}
					} else if (cmd.indexOf(PanelManager.getInstance().label82) != -1) {
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().sendGuildOperation((byte) 8, (byte) 0, 0);
					} else if (cmd.indexOf(PanelManager.getInstance().label83) != -1) {
						GameState2.getInstance().setState((byte) 7);
						DialogManager.getInstance().show(this.menuType, "你确定要退出" + Avatar.player.guildName + "吗？", (byte) 2);
						// guildAction is set after show, with 0 to 4 for quit, promote, demote,
						// kick and upgrade.
						GameState.getInstance().guildAction = 0;
					} else if (cmd.indexOf(PanelManager.getInstance().promoteViceLabel) != -1) {
						GameState2.getInstance().setState((byte) 7);
						DialogManager.getInstance().show(this.menuType, "你确定要把" + memberName + "设为副帮主吗？", (byte) 2);
						GameState.getInstance().guildAction = 1;
					} else if (cmd.indexOf(PanelManager.getInstance().demoteLabel) != -1) {
						GameState2.getInstance().setState((byte) 7);
						DialogManager.getInstance().show(this.menuType, "你确定要把" + memberName + "设为帮众吗？", (byte) 2);
						GameState.getInstance().guildAction = 2;
					} else if (cmd.indexOf(PanelManager.getInstance().kickMemberLabel) != -1) {
						GameState2.getInstance().setState((byte) 7);
						DialogManager.getInstance().show(this.menuType, "你确定要把" + memberName + "踢出帮派吗？", (byte) 2);
						GameState.getInstance().guildAction = 3;
					} else if (cmd.indexOf(PanelManager.getInstance().upgradeGuildLabel) != -1) {
						// Level 3 is the top level. Below it the text reads both arrays at
						// guildLevel - 1, so level 1 shows index 0 with target level 2.
						if (Avatar.player.guildLevel >= 3) {
							GameCanvas.getInstance().showToastMessage("已到达帮派最高等级");
						} else {
							GameState2.getInstance().setState((byte) 7);
							DialogManager.getInstance().show(this.menuType, "你确定要升级帮派为" + (Avatar.player.guildLevel + 1) + "级（" + Avatar.player.guildMemberLimits[Avatar.player.guildLevel - 1] + "人）" + "花费" + Avatar.player.guildUpgradeCosts[Avatar.player.guildLevel - 1] + "金币吗？", (byte) 2);
							GameState.getInstance().guildAction = 4;
						}
					}
				}
				break;

			case 35: {
				PartyMember member = null;
				if (GameState.getInstance().teamMembers != null) {
					// member stays null without teamMembers; every command below except the
					// label80 and label100 branches reads its fields.
					member = (PartyMember) GameState.getInstance().teamMembers.elementAt(PanelManager.getInstance().findRowIndex(PanelManager.getInstance().leftColumnMode, GameState.getInstance().teamMembers));
				}

				if (cmd.indexOf(PanelManager.getInstance().label52) != -1) {
					new MessageBox(PanelManager.getInstance().infoTitle, 0, this.menuType);
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().requestPlayerDetail((byte) 1, member.id, "");
				} else if (cmd.indexOf(PanelManager.getInstance().label80) != -1) {
					EffectManager.getInstance().hintText = PanelManager.getInstance().label80;
					EffectManager.getInstance().buildForm((byte) 20);
				} else if (cmd.indexOf(PanelManager.getInstance().label101) != -1) {
					GameCanvas.getInstance().setMenuActive(true);
					// The team commands differ only in the operation code sent with the member id:
					// 5, 7, 3 and 4.
					HudController.getInstance().sendTeamOperation((byte) 5, member.id);
				} else if (cmd.indexOf(PanelManager.getInstance().label102) != -1) {
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().sendTeamOperation((byte) 7, member.id);
				} else if (cmd.indexOf(PanelManager.getInstance().label100) != -1) {
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().leaveTeam();
				} else if (cmd.indexOf(PanelManager.getInstance().label105) != -1) {
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().sendTeamOperation((byte) 3, member.id);
				} else if (cmd.indexOf(PanelManager.getInstance().label104) != -1) {
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().sendTeamOperation((byte) 4, member.id);
				} else if (cmd.indexOf(PanelManager.getInstance().label103) != -1) {
					StringBuffer question = new StringBuffer();
					question.append("变更当前玩家小队？");
					GameState2.getInstance().setState((byte) 7);
					DialogManager.getInstance().show(this.menuType, question.toString(), (byte) 2);
				} else if (cmd.indexOf(PanelManager.getInstance().label79) != -1) {
					HudController.getInstance().sendRelationRequest((byte) 2, (byte) 1, member.name);
				} else if (cmd.indexOf(PanelManager.getInstance().label71) != -1) {
					EffectManager.getInstance().openAdd(member.name);
				}
				break;
			}

			case 36:
				if (cmd.indexOf(PanelManager.getInstance().label119) == -1 && cmd.indexOf(PanelManager.getInstance().label58) == -1) {
					if (cmd.indexOf(PanelManager.getInstance().label61) != -1) {
						GameCanvas.getInstance().setMenuActive(true);
						// Each command reads the selected bag item again for its attributeBits,
						// name, categoryCode or goldPrice.
						HudController.getInstance().openStatus((byte) 2, GameState.getInstance().bagGrid.getCellIndex(), ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).attributeBits);
					} else if (cmd.indexOf(PanelManager.getInstance().label60) != -1) {
						PanelManager.getInstance().showScroll(((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).name, ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).categoryCode, ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).goldPrice);
					} else if (cmd.indexOf(PanelManager.getInstance().useItemLabel) != -1) {
						StringBuffer question = new StringBuffer();
						question.append(PanelManager.getInstance().useItemLabel.substring(0, 1));
						question.append(PanelManager.getInstance().useItemLabel.substring(3));
						question.append(" ");
						question.append(((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).name);
						question.append(" ");
						question.append("？");
						GameState2.getInstance().setState((byte) 7);
						DialogManager.getInstance().show((byte) 123, question.toString(), (byte) 2);
					} else if (cmd.indexOf(PanelManager.getInstance().label94) != -1) {
						EffectManager.getInstance().insertStyleTag(this.menuType, GameState.getInstance().bagGrid.getCellIndex());
					} else if (cmd.indexOf("喂养宠物") != -1) {
						int itemId = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).attributeBits;
						int slot = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).formatVersion;
						// Feeding needs a selected pet id above 0. The item's formatVersion is
						// sent as the slot and attributeBits as the item id.
						if (GameState.getInstance().selectedPetId > 0) {
							GameCanvas.getInstance().setMenuActive(true);
							HudController.getInstance().sendItemOperation((byte) 11, (byte) slot, GameState.getInstance().selectedPetId, itemId, "");
						} else {
							GameCanvas.getInstance().showToastMessage("请先选择喂养的宠物");
						}
					}
				} else {
					String name = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).name;
					int color = 0;
					if (((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).quality == 0) {
						color = 6579300;
					} else {
						color = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).goldPrice;
					}

					String description = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).description;
					byte level = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).tier;
					if (description.equals("")) {
						ActionManager.getInstance().requestDescription(GameState.getInstance().bagList, GameState.getInstance().bagGrid.getCellIndex());
						new MessageBox(name + (level > 0 ? " +" + level : ""), color, this.menuType);
						MessageBox.getInstance().countEntries();
					} else {
						new MessageBox(name, color, this.menuType);
						MessageBox.getInstance().setText(description);
					}
				}
				break;

			case 37:
				if (cmd.indexOf(PanelManager.getInstance().label119) == -1 && cmd.indexOf(PanelManager.getInstance().label58) == -1) {
					// This variant offers only use and the label94 tag besides item details, and
					// its confirmation id is 124.
					if (cmd.indexOf(PanelManager.getInstance().useItemLabel) != -1) {
						StringBuffer question = new StringBuffer();
						question.append(PanelManager.getInstance().useItemLabel.substring(0, 1));
						question.append(PanelManager.getInstance().useItemLabel.substring(3));
						question.append(" ");
						question.append(((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).name);
						question.append(" ");
						question.append("？");
						GameState2.getInstance().setState((byte) 7);
						DialogManager.getInstance().show((byte) 124, question.toString(), (byte) 2);
					} else if (cmd.indexOf(PanelManager.getInstance().label94) != -1) {
						EffectManager.getInstance().insertStyleTag(this.menuType, GameState.getInstance().bagGrid.getCellIndex());
					}
				} else {
					String name = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).name;
					int color = 0;
					if (((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).quality == 0) {
						color = 6579300;
					} else {
						color = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).goldPrice;
					}

					String description = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).description;
					byte level = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).tier;
					if (description.equals("")) {
						ActionManager.getInstance().requestDescription(GameState.getInstance().bagList, GameState.getInstance().bagGrid.getCellIndex());
						new MessageBox(name + (level > 0 ? " +" + level : ""), color, this.menuType);
						MessageBox.getInstance().countEntries();
					} else {
						new MessageBox(name, color, this.menuType);
						MessageBox.getInstance().setText(description);
					}
				}
				break;

			case 38: {
				SaveRecord item = (SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()));
				if (cmd.indexOf(PanelManager.getInstance().label119) == -1 && cmd.indexOf(PanelManager.getInstance().label58) == -1) {
					if (cmd.indexOf(PanelManager.getInstance().label61) != -1) {
						GameCanvas.getInstance().setMenuActive(true);
						// Differs from case 36 by sending openSkills and by using confirmation id
						// 125.
						HudController.getInstance().openSkills((byte) 2, GameState.getInstance().bagGrid.getCellIndex(), item.attributeBits);
					} else if (cmd.indexOf(PanelManager.getInstance().label60) != -1) {
						PanelManager.getInstance().showScroll(item.name, item.categoryCode, item.goldPrice);
					} else if (cmd.indexOf(PanelManager.getInstance().useItemLabel) != -1) {
						StringBuffer question = new StringBuffer();
						question.append(PanelManager.getInstance().useItemLabel.substring(0, 1));
						question.append(PanelManager.getInstance().useItemLabel.substring(3));
						question.append(" ");
						question.append(item.name);
						question.append(" ");
						question.append("？");
						GameState2.getInstance().setState((byte) 7);
						DialogManager.getInstance().show((byte) 125, question.toString(), (byte) 2);
					} else if (cmd.indexOf(PanelManager.getInstance().label94) != -1) {
						EffectManager.getInstance().insertStyleTag(this.menuType, GameState.getInstance().bagGrid.getCellIndex());
					}
				} else {
					String name = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).name;
					int color = 0;
					if (((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).quality == 0) {
						color = 6579300;
					} else {
						color = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).goldPrice;
					}

					String description = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).description;
					byte level = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).tier;
					if (description.equals("")) {
						ActionManager.getInstance().requestDescription(GameState.getInstance().bagList, GameState.getInstance().bagGrid.getCellIndex());
						new MessageBox(name + (level > 0 ? " +" + level : ""), color, this.menuType);
						MessageBox.getInstance().countEntries();
					} else {
						new MessageBox(name, color, this.menuType);
						MessageBox.getInstance().setText(description);
					}
				}
				break;
			}

			case 39:
				if (cmd.indexOf(PanelManager.getInstance().label119) == -1 && cmd.indexOf(PanelManager.getInstance().label58) == -1) {
					if (cmd.indexOf(PanelManager.getInstance().label61) != -1) {
						GameCanvas.getInstance().setMenuActive(true);
						HudController hud = HudController.getInstance();
						byte cell = GameState.getInstance().bagGrid.getCellIndex();
						int itemId = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).attributeBits;
						// Sends openTeam with code 2, the bag cell, the item id and
						// Avatar.companionId; the use confirmation here has id 126.
						hud.openTeam((byte) 2, cell, itemId, Avatar.companionId, (byte) 3);
					} else if (cmd.indexOf(PanelManager.getInstance().label60) != -1) {
						PanelManager.getInstance().showScroll(((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).name, ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).categoryCode, ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).goldPrice);
					} else if (cmd.indexOf(PanelManager.getInstance().useItemLabel) != -1) {
						StringBuffer question = new StringBuffer();
						question.append(PanelManager.getInstance().useItemLabel.substring(0, 1));
						question.append(PanelManager.getInstance().useItemLabel.substring(3));
						question.append(" ");
						question.append(((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).name);
						question.append(" ");
						question.append("？");
						GameState2.getInstance().setState((byte) 7);
						DialogManager.getInstance().show((byte) 126, question.toString(), (byte) 2);
					} else if (cmd.indexOf(PanelManager.getInstance().label94) != -1) {
						EffectManager.getInstance().insertStyleTag(this.menuType, GameState.getInstance().bagGrid.getCellIndex());
					} else if (cmd.indexOf("道具时效") != -1) {
						int itemId = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).attributeBits;
						GameCanvas.getInstance().setMenuActive(true);
						// The time-limit command sends openTeam with code 6 and -1 in the
						// companion position.
						HudController.getInstance().openTeam((byte) 6, GameState.getInstance().bagGrid.getCellIndex(), itemId, -1, (byte) 0);
					}
				} else {
					String name = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).name;
					int color = 0;
					if (((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).quality == 0) {
						color = 6579300;
					} else {
						color = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).goldPrice;
					}

					String description = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).description;
					byte level = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).tier;
					if (description.equals("")) {
						ActionManager.getInstance().requestDescription(GameState.getInstance().bagList, GameState.getInstance().bagGrid.getCellIndex());
						new MessageBox(name + (level > 0 ? " +" + level : ""), color, this.menuType);
						MessageBox.getInstance().countEntries();
					} else {
						new MessageBox(name, color, this.menuType);
						MessageBox.getInstance().setText(description);
					}
				}
				break;

			case 42:
				if (cmd.indexOf(PanelManager.getInstance().label111) != -1) {
					EffectManager.getInstance().buildForm((byte) 40);
				} else {
					String target = "";
					if (cmd.indexOf(PanelManager.getInstance().label71) != -1) {
						// Every command that names a target picks selectedOwner when it is
						// non-null and non-empty, and selectedPetName otherwise.
						if (PanelManager.getInstance().selectedOwner != null && !PanelManager.getInstance().selectedOwner.equals("")) {
							target = PanelManager.getInstance().selectedOwner;
						} else {
							target = PanelManager.getInstance().selectedPetName;
						}

						EffectManager.getInstance().openAdd(target);
					} else if (cmd.indexOf(PanelManager.getInstance().label108) != -1) {
						// Maps categoryIndex to a filter value: 6 gives 0, 4 gives 4, 2 gives 10,
						// 5 gives 3, 3 gives 2, 1 gives 1, and any other index gives 0. The value
						// is stored in optionIndex before the form opens.
						int filter = 0;
						if (GameState.getInstance().categoryIndex == 6) {
							filter = 0;
						} else if (GameState.getInstance().categoryIndex == 4) {
							filter = 4;
						} else if (GameState.getInstance().categoryIndex == 2) {
							filter = 10;
						} else if (GameState.getInstance().categoryIndex == 5) {
							filter = 3;
						} else if (GameState.getInstance().categoryIndex == 3) {
							filter = 2;
						} else if (GameState.getInstance().categoryIndex == 1) {
							filter = 1;
						}

						GameState.getInstance().optionIndex = (byte) filter;
						EffectManager.getInstance().buildForm((byte) 40);
					} else if (cmd.indexOf(ActionManager.getInstance().addFriendLabel) != -1) {
						if (PanelManager.getInstance().selectedOwner != null && !PanelManager.getInstance().selectedOwner.equals("")) {
							target = PanelManager.getInstance().selectedOwner;
						} else {
							target = PanelManager.getInstance().selectedPetName;
						}

						HudController.getInstance().sendRelationRequest((byte) 2, (byte) 1, target);
					} else if (cmd.indexOf(PanelManager.getInstance().label98) != -1) {
						if (PanelManager.getInstance().selectedOwner != null && !PanelManager.getInstance().selectedOwner.equals("")) {
							target = PanelManager.getInstance().selectedOwner;
						} else {
							target = PanelManager.getInstance().selectedPetName;
						}

						HudController.getInstance().sendRelationRequest((byte) 2, (byte) 2, target);
					} else if (cmd.indexOf(PanelManager.getInstance().label99) != -1) {
						if (PanelManager.getInstance().selectedOwner != null && !PanelManager.getInstance().selectedOwner.equals("")) {
							target = PanelManager.getInstance().selectedOwner;
						} else {
							target = PanelManager.getInstance().selectedPetName;
						}

						HudController.getInstance().sendRelationRequest((byte) 2, (byte) 3, target);
					} else if (cmd.indexOf(PanelManager.getInstance().label72) != -1) {
						if (PanelManager.getInstance().selectedOwner != null && !PanelManager.getInstance().selectedOwner.equals("")) {
							target = PanelManager.getInstance().selectedOwner;
						} else {
							target = PanelManager.getInstance().selectedPetName;
						}

						HudController.getInstance().requestProfile(target);
					} else if (cmd.indexOf(PanelManager.getInstance().label80) != -1) {
						if (PanelManager.getInstance().selectedOwner != null && !PanelManager.getInstance().selectedOwner.equals("")) {
							target = PanelManager.getInstance().selectedOwner;
						} else {
							target = PanelManager.getInstance().selectedPetName;
						}

						HudController.getInstance().sendGuildInvite(target);
					} else if (cmd.indexOf(PanelManager.getInstance().label110) != -1) {
						String link = "";
						if (PanelManager.getInstance().selectedPetTag != null && !PanelManager.getInstance().selectedPetTag.equals("")) {
							link = PanelManager.getInstance().selectedPetTag;
						}

						// The first character of the tag is parsed as a number. A value of 1 or
						// less requests the record whose number lies between the first "F" and the
						// first "["; for a tag "1F25[" that is record 25. Larger values go to
						// showLink.
						if (Integer.parseInt(link.substring(0, 1)) <= 1) {
							GameCanvas.getInstance().setMenuActive(true);
							int recordId = Integer.parseInt(link.substring(link.indexOf("F") + 1, link.indexOf("[")));
							HudController.getInstance().requestRecord(recordId);
						} else {
							PanelManager.getInstance().showLink(link);
						}
					} else if (cmd.indexOf(PanelManager.getInstance().label64) != -1) {
						if (PanelManager.getInstance().selectedOwner != null && !PanelManager.getInstance().selectedOwner.equals("")) {
							target = PanelManager.getInstance().selectedOwner;
						} else {
							target = PanelManager.getInstance().selectedPetName;
						}

						EffectManager.getInstance().openEdit(target, "");
					} else if (cmd.indexOf(PanelManager.getInstance().label1) != -1) {
						if (PanelManager.getInstance().selectedOwner != null && !PanelManager.getInstance().selectedOwner.equals("")) {
							target = PanelManager.getInstance().selectedOwner;
						} else {
							target = PanelManager.getInstance().selectedPetName;
						}

						EffectManager.getInstance().openSend(target);
					} else if (cmd.indexOf(PanelManager.getInstance().label52) != -1) {
						if (PanelManager.getInstance().selectedOwner != null && !PanelManager.getInstance().selectedOwner.equals("")) {
							target = PanelManager.getInstance().selectedOwner;
						} else {
							target = PanelManager.getInstance().selectedPetName;
						}

						new MessageBox(PanelManager.getInstance().infoTitle, 0, this.menuType);
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().requestPlayerDetail((byte) 2, 0, target);
					} else if (cmd.indexOf(PanelManager.getInstance().label109) != -1) {
						EffectManager.getInstance().buildForm((byte) 40);
					} else if (cmd.indexOf(PanelManager.getInstance().label106) != -1) {
						// Clears the cached list for the current category: 0 members, 1 ranking, 2
						// friends, 3 nearby, 4 alliance, 5 team, 6 career, 7 block.
						if (GameState.getInstance().categoryIndex == 0) {
							if (GameState.getInstance().memberList != null) {
								GameState.getInstance().memberList = null;
							}
						} else if (GameState.getInstance().categoryIndex == 2) {
							if (GameState.getInstance().friendList != null) {
								GameState.getInstance().friendList = null;
							}
						} else if (GameState.getInstance().categoryIndex == 6) {
							if (GameState.getInstance().careerList != null) {
								GameState.getInstance().careerList = null;
							}
						} else if (GameState.getInstance().categoryIndex == 5) {
							if (GameState.getInstance().teamList != null) {
								GameState.getInstance().teamList = null;
							}
						} else if (GameState.getInstance().categoryIndex == 4) {
							if (GameState.getInstance().allianceList != null) {
								GameState.getInstance().allianceList = null;
							}
						} else if (GameState.getInstance().categoryIndex == 1) {
							if (GameState.getInstance().rankingList != null) {
								GameState.getInstance().rankingList = null;
							}
						} else if (GameState.getInstance().categoryIndex == 3) {
							if (GameState.getInstance().nearbyList != null) {
								GameState.getInstance().nearbyList = null;
							}
						} else if (GameState.getInstance().categoryIndex == 7 && GameState.getInstance().blockList != null) {
							GameState.getInstance().blockList = null;
						}
					}
				}
				break;

			case 45:
				// In pet mode with panel type 1, only the two pet commands are handled and break
				// leaves the switch; other panel types fall through to the bag commands below.
				if (GameState.getInstance().petMode) {
					byte panelType = GameState.getInstance().petPanelType;
					if (panelType == 1) {
						if (GameState.getInstance().pets != null && !GameState.getInstance().pets.isEmpty()) {
							SaveRecord pet = (SaveRecord) GameState.getInstance().pets.get(new Integer(GameState.getInstance().petGrid.getCellIndex()));
							if (cmd.indexOf("宠物合成") != -1) {
								GameCanvas.getInstance().setMenuActive(true);
								HudController.getInstance().sendItemOperation((byte) 8, (byte) 0, 0, 0, "");
							} else if (cmd.indexOf("换选宠物") != -1) {
								GameCanvas.getInstance().setMenuActive(true);
								HudController.getInstance().sendItemOperation((byte) 10, (byte) 0, pet.attributeBits, 0, "");
							}
						}
						break;
					}
				}

				if (GameState.getInstance().bagList != null && !GameState.getInstance().bagList.isEmpty()) {
					SaveRecord item = (SaveRecord) GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()));
					if (cmd.indexOf(PanelManager.getInstance().label116) != -1) {
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().sendItemOperation((byte) 2, (byte) item.formatVersion, item.attributeBits, 0, "");
					} else if (cmd.indexOf(PanelManager.getInstance().label119) != -1) {
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().sendItemOperation((byte) 5, (byte) item.formatVersion, item.attributeBits, 0, "");
					} else if (cmd.indexOf(PanelManager.getInstance().useItemLabel) != -1) {
						// Using an item sends operation 3 and removes the bag entry keyed by its
						// formatVersion without waiting for the server.
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().sendItemOperation((byte) 3, (byte) item.formatVersion, item.attributeBits, 0, "");
						GameState.getInstance().bagList.remove(new Integer(item.formatVersion));
					} else if (cmd.indexOf("熔炼宝盒") != -1) {
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().sendItemOperation((byte) 7, (byte) item.formatVersion, item.attributeBits, 0, "");
					} else if (cmd.indexOf("喂养宠物") != -1) {
						// Feeding resets the list panel, sends operation 9, drops the pet table,
						// grid and mode, then sends operation 13 for the item.
						PanelManager.getInstance().listPanel.reset();
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().sendItemOperation((byte) 9, (byte) 0, 0, 0, "");
						GameState.getInstance().pets = null;
						GameState.getInstance().petGrid = null;
						GameState.getInstance().petMode = false;
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().sendItemOperation((byte) 13, (byte) item.formatVersion, item.attributeBits, 0, "");
					} else if (cmd.indexOf("宠物更名") != -1) {
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().sendItemOperation((byte) 12, (byte) 0, item.attributeBits, 0, "");
					} else if (cmd.indexOf("道具时效") != -1) {
						GameCanvas.getInstance().setMenuActive(true);
						HudController.getInstance().sendItemOperation((byte) 14, (byte) item.formatVersion, item.attributeBits, 0, "");
					}
				}
				break;

			case 61:
				// Any tip box left open from an earlier pick is dismissed first, whichever command
				// follows.
				if (PanelManager.getInstance().skillTipShown) {
					PanelManager.getInstance().skillTipShown = false;
					if (MessageBox.getInstance() != null) // closed by its own key already
						MessageBox.getInstance().dismiss();
				}

				if (cmd.indexOf(PanelManager.getInstance().label52) != -1) {
					// Feed tabs 0 and 1 show the selected skill with params (1, 4, 2) and mark the
					// tip as shown. Tab 2 shows the skill book only when the selected row is
					// within skillBooks.
					if (PanelManager.getInstance().feedTab == 0) {
						new MessageBox(((SkillUse) GameState.getInstance().categoryOneItems.elementAt(PanelManager.getInstance().getSelectedIndex())).name, 0, this.menuType);
						MessageBox.getInstance().setText(((SkillUse) GameState.getInstance().categoryOneItems.elementAt(PanelManager.getInstance().getSelectedIndex())).description);
						MessageBox.getInstance().setParams(1, 4, 2);
						PanelManager.getInstance().skillTipShown = true;
					} else if (PanelManager.getInstance().feedTab == 1) {
						new MessageBox(((SkillUse) GameState.getInstance().categoryTwoItems.elementAt(PanelManager.getInstance().getSelectedIndex())).name, 0, this.menuType);
						MessageBox.getInstance().setText(((SkillUse) GameState.getInstance().categoryTwoItems.elementAt(PanelManager.getInstance().getSelectedIndex())).description);
						MessageBox.getInstance().setParams(1, 4, 2);
						PanelManager.getInstance().skillTipShown = true;
					} else if (PanelManager.getInstance().feedTab == 2) {
						new MessageBox(ResourceIds.skillBookTitle, 0, this.menuType);
						MessageBox.getInstance().setParams(1, 100, 2);
						short row = PanelManager.getInstance().getSelectedIndex();
						if (GameState.getInstance().skillBooks != null && GameState.getInstance().skillBooks.size() > row) {
							SaveRecord book = (SaveRecord) GameState.getInstance().skillBooks.elementAt(row);
							MessageBox.getInstance().setText(book.description);
						}
					}
				} else if (cmd.indexOf(PanelManager.getInstance().label60) != -1) {
					if (PanelManager.getInstance().feedTab == 0) {
						PanelManager.getInstance().showScroll(((SkillUse) GameState.getInstance().categoryOneItems.elementAt(PanelManager.getInstance().getSelectedIndex())).name, ((SkillUse) GameState.getInstance().categoryOneItems.elementAt(PanelManager.getInstance().getSelectedIndex())).iconId, 0);
					} else {
						PanelManager.getInstance().showScroll(((SkillUse) GameState.getInstance().categoryTwoItems.elementAt(PanelManager.getInstance().getSelectedIndex())).name, ((SkillUse) GameState.getInstance().categoryTwoItems.elementAt(PanelManager.getInstance().getSelectedIndex())).iconId, 0);
					}
				} else if (cmd.indexOf(PanelManager.getInstance().label61) != -1) {
					// Casting is refused while a stall is open. When canUseSkill allows it, the
					// state goes to PanelManager.returnState, but the closing
					// setState(returnState) after the switch still runs after it.
					if (!Avatar.player.stallOpen) {
						if (Avatar.player.canUseSkill(PanelManager.getInstance().getSelectedIndex())) {
							GameState2.getInstance().setState((int) PanelManager.getInstance().returnState);
						}
					} else {
						GameCanvas.getInstance().showToastMessage("当前状态不能施法");
					}
				} else if (cmd.indexOf(PanelManager.getInstance().assignLabel) != -1) {
					PanelManager.getInstance().assigning = true;
					AppContext.reset();
					PanelManager.getInstance().layoutRows(1, 0, 2);
				} else if (cmd.indexOf(PanelManager.getInstance().label118) != -1) {
					GameState2.getInstance().setState((byte) 7);
					DialogManager.getInstance().show(this.menuType, "确定要使用吗？", (byte) 2);
				} else if (cmd.indexOf(PanelManager.getInstance().label59) != -1) {
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().sendChoice(0, (byte) PanelManager.getInstance().getSelectedIndex());
				}
				break;

			case 63:
				if (cmd.indexOf(PanelManager.getInstance().label52) != -1) {
					// Clears the tracked path and stores the selected index and scrollOffset3 in
					// hungerLevel and moodLevel. It then sends quest operations 1 and 2 for the
					// quest and switches the panel to -127 titled with the quest.
					GameState.getInstance().trackedPath = null;
					PanelManager.getInstance().hungerLevel = (byte) PanelManager.getInstance().selectedIndex;
					PanelManager.getInstance().moodLevel = (byte) PanelManager.getInstance().scrollOffset3;
					GameState.getInstance().returnPending = true;
					GameCanvas.getInstance().setMenuActive(true);
					HudController.getInstance().sendQuestOperation((byte) 1, ((Quest) GameState.getInstance().questList.elementAt(PanelManager.getInstance().getSelectedIndex())).id);
					HudController.getInstance().sendQuestOperation((byte) 2, ((Quest) GameState.getInstance().questList.elementAt(PanelManager.getInstance().getSelectedIndex())).id);
					PanelManager.getInstance().changeState((byte) -127, ((Quest) GameState.getInstance().questList.elementAt(PanelManager.getInstance().getSelectedIndex())).title);
				} else if (cmd.indexOf(PanelManager.getInstance().label70) != -1) {
					StringBuffer question = new StringBuffer();
					question.append("放弃");
					question.append(" ");
					question.append(((Quest) GameState.getInstance().questList.elementAt(PanelManager.getInstance().getSelectedIndex())).title);
					question.append(" ");
					question.append("？");
					// The abandon question gets the colour for the quest's status and this menu's
					// index as a short.
					PanelManager.getInstance().showText(question.toString(), PanelManager.getInstance().colorForOffset(((Quest) GameState.getInstance().questList.elementAt(PanelManager.getInstance().getSelectedIndex())).status), (short) index, (byte) 1, -1);
				} else if (cmd.indexOf("传　　送") != -1) {
					if (ActionManager.getInstance().inBattle) {
						GameCanvas.getInstance().showToastMessage("战斗中无法传送");
					} else {
						GameCanvas.getInstance().setMenuActive(true);
						// The teleport request is sent between ItemManager pause and resume; it is
						// refused in battle.
						ItemManager.getInstance().pause();
						HudController.getInstance().requestTeleport((byte) 1, ((Quest) GameState.getInstance().questList.elementAt(PanelManager.getInstance().getSelectedIndex())).id);
						ItemManager.getInstance().resume();
					}
				} else if (cmd.indexOf("寻　　路") != -1) {
					// Sets state 3 and then 4 before starting pathfinding to routeTarget, which
					// must be non-null and is cleared afterwards.
					GameState2.getInstance().setState(3);
					GameState2.getInstance().setState(4);
					ActionManager.getInstance().findPath(GameState.getInstance().routeTarget.x, GameState.getInstance().routeTarget.y);
					GameState.getInstance().routeTarget = null;
				}
				break;

			default:
				break;
		}

		// After this the state is returnState, even when a branch had set another state, unless a
		// branch reopened the menu.
		if (needCloseMenu) {
			GameState2.getInstance().setState((int) this.returnState);
		}

	}

	/**
	 * Stores the labels with a 1-based prefix, so entry 0 "Use" becomes "1.Use", and measures the
	 * widest one with menuFont. The byte counter works only for fewer than 128 entries. It then
	 * derives the four layout values and the matching panelRect.
	 */
	public void setItems(String[] entries) {
		this.items = new String[entries.length];
		int maxWidth = 0;

		for (byte j = 0; j < this.items.length; ++j) {
			this.items[j] = (j + 1) + "." + entries[j];
			int width = GameConfig.menuFont.stringWidth(this.items[j]);
			if (maxWidth < width) {
				maxWidth = width;
			}
		}

		short[] bounds = new short[4];
		// Height covers one more row than there are items, plus half the font height less 8. With
		// 4 items, rowHeight 22 and fontHeight 16, that is 5 * 27 + 0 = 135.
		bounds[0] = (short) ((this.items.length + 1) * (this.rowHeight + 5) + ((GameConfig.fontHeight >> 1) - 8));
		bounds[1] = (short) maxWidth;
		// Centres the rows in mp, moves them down 5, then up by a quarter of the font height and
		// down 3. With mp 320, 4 items and fontHeight 16: (320 - 108) / 2 + 5 = 111, then 111 - 4
		// + 3 = 110.
		bounds[2] = (short) ((GameConfig.mp - (short) (this.items.length * (this.rowHeight + 5))) / 2 + 5);
		// Centres the widest label in hp, so with hp 240 and width 100 the labels start at x 70.
		bounds[3] = (short) ((GameConfig.hp - bounds[1]) / 2);
		bounds[2] = (short) (bounds[2] - (GameConfig.fontHeight >> 2) + 3);
		this.layout = bounds;
		// Rebuilt here so update's outside-touch test matches the new list size.
		this.panelRect = computePanelRect();
	}

	public void paintPanel(Graphics g) {
		// Takes its bounds from computePanelRect on every paint instead of reading panelRect, so
		// the result matches whenever layout is unchanged.
		short[] panelBounds = computePanelRect();
		short panelW = panelBounds[2];
		short panelH = panelBounds[3];
		short panelX = panelBounds[0];
		short panelY = panelBounds[1];
		int[] colors = new int[]{925481, 7625024, 996158, 996158, 539466};
		ViewFactory.drawPanel(panelX, panelY, panelW, panelH, colors, true);
		// Draws a line along the top edge covering the middle third of the panel: a 150-wide panel
		// gets it from x + 50 to x + 100.
		ViewFactory.drawLine(panelX + (panelW >> 1) - panelW / 6, panelY + 1, panelX + (panelW >> 1) + panelW / 6, panelY + 1, 10259050);
		// Anchor 40 equals MIDP's BOTTOM | RIGHT, placing the image's corner on the panel's
		// bottom-right corner.
		ViewFactory.drawImage(this.handImage, panelX + panelW - 1, panelY + panelH, 40);
	}

	public short[] computePanelRect() {
		// The panel is 1.5 times the widest label and centred in hp and mp. A width of 100 gives a
		// 150-wide panel at x 45 when hp is 240, and a 135-high panel at y 92 when mp is 320.
		short panelW = (short) (this.layout[1] * 3 / 2);
		short panelH = this.layout[0];
		short panelX = (short) ((GameConfig.hp - panelW) / 2);
		short panelY = (short) ((GameConfig.mp - panelH) / 2);
		return new short[]{panelX, panelY, panelW, panelH};
	}

	/**
	 * Long lists draw exactly visibleRows rows starting at scrollOffset. Lists that fit draw every
	 * row and ignore the offset. The screen is cleared before and after the rows.
	 */
	public void paintItems(Graphics g) {
		GameCanvas.getInstance().clearScreen();
		if (this.items != null) {
			byte row;
			int itemW;
			if (this.items.length > this.visibleRows) {
				for (row = 0; row < this.visibleRows; ++row) {
					itemW = this.layout[1] - (GameConfig.titleWidth << 1) - 12;
					// Each row's box is 20 high, starts 5 pixels left of and 3 above its text, and
					// is narrowed by twice titleWidth plus 12. Rows are 27 apart, so row 2 sits 54
					// below layout[2].
					ViewFactory.drawCapsule(row == this.selectedRow ? this.boxImages[0] : this.boxImages[1], null, this.layout[3] - 5, this.layout[2] + row * (this.rowHeight + 5) - 3, itemW, 20);
					ViewFactory.drawString(this.items[row + this.scrollOffset], this.layout[3], this.layout[2] + row * (this.rowHeight + 5), row == this.selectedRow ? 15259332 : 10474624, 0, 20);
				}
			} else {
				for (row = 0; row < this.items.length; ++row) {
					itemW = this.layout[1] - (GameConfig.titleWidth << 1) - 12;
					ViewFactory.drawCapsule(row == this.selectedRow ? this.boxImages[0] : this.boxImages[1], null, this.layout[3] - 5, this.layout[2] + row * (this.rowHeight + 5) - 3, itemW, 20);
					ViewFactory.drawString(this.items[row], this.layout[3], this.layout[2] + row * (this.rowHeight + 5), row == this.selectedRow ? 15259332 : 10474624, 0, 20);
				}
			}
		}

		GameCanvas.getInstance().clearScreen();
	}

	public void handlePointer() {
		if (this.items != null) {
			// Only the rows currently drawn are hit-tested, as many as visibleRows at most.
			byte count = (byte) (this.items.length > this.visibleRows ? this.visibleRows : this.items.length);

			for (int i = 0; i < count; ++i) {
				int itemH = GameConfig.titleWidth + 6 + 2;
				// The hit box for a row is 10 wider than the widest label and titleWidth + 8 high.
				// A tap on a row that is not selected only selects it; a tap on the selected row
				// runs its action and ends the loop.
				if (GameCanvas.getInstance().consumeTouchInRect(this.layout[3] - 5, this.layout[2] + i * (this.rowHeight + 5) - 3, this.layout[1] + 10, itemH)) {
					if (this.selectedRow == i) {
						this.executeAction((byte) i);
						break;
					}

					this.selectedRow = (byte) i;
				}
			}

		}
	}
}
