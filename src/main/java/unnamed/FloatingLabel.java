/*
 * Animates a short-lived label that is either an icon with an optional mark or a piece of outlined
 * text. A constructor fixes its sideways speed and its starting vertical speed. The caller then
 * calls update once per frame to move it and to learn whether it is still alive. draw renders it
 * at a caller-supplied origin plus its offset and accumulated movement.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FloatingLabel {
	public byte overlayType;
	public int layer;
	private byte kind;
	private byte sprite;
	private int imageId;
	private int offsetX;
	private int offsetY;
	private int driftX;
	private int posY;
	private int limitY;
	private int speedX;
	private int fallSpeed;
	private byte state;
	private String text;
	private int extraOffset;

	/**
	 * Shared by all labels and read only in the constructors, so a change affects only labels
	 * created afterwards.
	 */
	public static int baseSpeed = 8;
	public static int baseLife = 15;

	private int initialLife = 12;
	private int decay = -5;
	private int lifeDecay = -2;

	public FloatingLabel(byte kind, byte state, byte overlayType, int imageId, int x, int y) {
		this.kind = kind;
		this.imageId = imageId;
		this.offsetX = x;
		this.offsetY = y;
		this.overlayType = overlayType;
		this.state = state;
		// Overlay type 3 forces state 13, which leaves speedX at 0, so the label moves only
		// vertically.
		if (this.overlayType == 3) {
			this.state = 13;
		}
		byte spriteType = (byte) (this.state == 13 ? 13 : this.classify(state));

		if (spriteType != 13) {
			if (overlayType == 2) {
				// classify gives 2 for state 3 (rightward) and 1 otherwise (leftward). Overlay 2
				// moves at exactly baseSpeed; other overlays take a random speed from
				// MathUtil.randomInt, with extraOffset (starting at 0) and baseSpeed + 1 as
				// bounds.
				this.speedX = (spriteType == 1 ? -baseSpeed : baseSpeed);
			} else {
				this.speedX = spriteType == 1 ? -MathUtil.randomInt(this.extraOffset, baseSpeed + 1)
						: MathUtil.randomInt(this.extraOffset, baseSpeed + 1);
			}
		}

		this.fallSpeed = baseLife;
		// posY is still 0 here, so the label is removed once it falls back below its starting
		// height.
		this.limitY = this.posY;
		if (this.overlayType != 3) {
			// Kinds other than 2, 3, 11 and 21, and every label with overlay 3, keep sprite 0,
			// which draws no icon.
			if (this.kind == 2) {
				this.sprite = 2;
			} else if (this.kind == 3) {
				this.sprite = 1;
			} else if (this.kind == 11) {
				this.sprite = 3;
			} else if (this.kind == 21) {
				this.sprite = 4;
			}
		}

	}

	public FloatingLabel(byte kind, byte state, String text, int x, int y) {
		this.kind = kind;
		this.state = state;
		this.offsetX = x;
		this.offsetY = y;
		this.fallSpeed = this.initialLife;
		this.text = text;
	}

	private byte classify(byte value) {
		byte i = 1;
		if (value == 3) {
			i = 2;
		}
		return i;
	}

	public boolean update() {
		this.driftX += this.speedX;
		// With the default start of 15 and decay -5, posY goes -15, -25, -30, -30, -25, -15, 0,
		// 20. The label rises 30 pixels, and update returns false on the eighth call.
		this.posY -= this.fallSpeed;
		this.fallSpeed += this.kind == 5 && this.state == 13 ? this.lifeDecay : this.decay;
		// Kind 5 labels in state 13 instead slow by 2 per frame and end when their speed reaches
		// 0. Starting from 12, that is the sixth call, 42 pixels up.
		if (this.kind == 5 && this.state == 13 && this.fallSpeed <= 0) {
			return false;
		}
		if (this.posY > this.limitY) {
			return false;
		}
		return true;
	}

	public void draw(Graphics g, int x, int y, int anchor) {
		if (this.kind == 5) {
			// Kind 5 draws its text outlined in two colours; every branch uses the same origin +
			// offset + movement position.
			AppContext.drawOutlined(g, this.text, x + this.offsetX + this.driftX, y + this.offsetY + this.posY, 16719432, 6029586, anchor);
		} else {
			switch (sprite) {
				case 1:
					ActionManager.getInstance().drawIcon(g, this.imageId, x + this.offsetX + this.driftX, y + this.offsetY + this.posY, (byte) 1, GameState.getInstance().iconFrameA);
					break;
				case 2:
					ActionManager.getInstance().drawIcon(g, this.imageId, x + this.offsetX + this.driftX, y + this.offsetY + this.posY, (byte) 2, GameState.getInstance().iconFrameB);
					break;
				case 3:
					ActionManager.getInstance().drawIcon(g, this.imageId, x + this.offsetX + this.driftX, y + this.offsetY + this.posY, (byte) 3, GameState.getInstance().iconFrameC);
					break;
				case 4:
					ActionManager.getInstance().drawIcon(g, this.imageId, x + this.offsetX + this.driftX, y + this.offsetY + this.posY, (byte) 4, GameState.getInstance().iconFrameD);
					break;
			}

			if (this.overlayType == 2) {
				ActionManager.getInstance().drawMark(g, 1, x + this.offsetX + this.driftX, y + this.offsetY + this.posY, GameState.getInstance().markImage);
			} else if (this.overlayType == 3) {
				ActionManager.getInstance().drawMark(g, 0, x + this.offsetX + this.driftX, y + this.offsetY + this.posY, GameState.getInstance().markImage);
			}

		}
	}

}
