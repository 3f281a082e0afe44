// Character part slots (GameConfig.partSlots indices) with default (image, anim) ids sent by the server.
package unnamed;

public class PartIds {
    // per gender x class: naked, hair, equip, weapon
    public static final int[] primary = {0, 1, 3, 5};
    // per rank: headwear, equip
    public static final int[] secondary = {2, 3};
}
