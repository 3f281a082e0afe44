// A pet's profile as shown on the pet info page: age, level, growth values, duel record and five text fields.
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameCharacter {
    public String name = "";
    public int x;
    public int level;
    public byte gender;
    public byte statusFlag;
    public int expValue;
    public int expMax;
    public int nextExpValue;
    public int nextExpMax;
    public int hpValue;
    public int hpMax;
    public int attackValue;
    public int defenseValue;
    public int hpPoints;
    public int speedValue;
    public int spiritValue;
    public int luckValue;
    public int birthMonth;
    public int birthDay;
    public int loyaltyValue;
    public int physicalRage;
    public int moodValue;
    public int hungerValue;
    public int happinessValue;
    public int feedValue;
    public int magicRage;
    public int skillValue;
    public int ratingValue;
    public int bodyValue;
    public int hintValue;
    public int honorValue;
    public int scoreValue;
    public int duelWins;
    public int duelCount;
    public int duelLosses;
    public int duelDraws;
    public int honorPoints;
    public String summary = "";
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

    public byte getId() {
        return this.id;
    }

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
