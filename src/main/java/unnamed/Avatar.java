// Static holders of the local player, its money and looks.
package unnamed;

public class Avatar {
    public static CharacterEntry player;
    public static int money;
    public static int companionId;
    public static int rank;
    public static ResourceLoader avatarSprite;
}
