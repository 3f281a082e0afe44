// Transitional: the sprite object is the Pawn (PanelManager's getItemById returns it as a Pawn); callers are renaming to Pawn.
package unnamed;

public class SpriteObject extends Pawn {
}
