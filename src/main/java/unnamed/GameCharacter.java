// A pet's profile as shown on the pet info page: age, level, hunger and five text fields.
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameCharacter {
    public String name = "";
    public int x;
    public int level;
    public byte gender;
    public byte statusFlag;
    public int hungerValue;
    public String confirmValue;
    public String ownerValue;
    public String thirdValue;
    public String fourthValue;
    public String fifthValue;
    public byte id;
    public int species;
    public String note = "";
    public int statA;
    public int statB;
    public int statC;
    public int statD;
    public ResourceLoader sprite;

    // the pet's picture, /pet/<species>.png, with its reference point at (x, y)
    public void drawPortrait(Graphics g, int x, int y) {
        if (this.sprite == null) {
            this.sprite = Creature.loadSprite(GameConfig.partSlots[6], this.species + "", this.species + "");
        }
        if (this.sprite != null) {
            this.sprite.draw(g, x, y);
        }
    }

    public static String formatValue(int value) {
        return String.valueOf(value);
    }
}
