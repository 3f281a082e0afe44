// Painter slot kept on GameState.
package unnamed;

public class Painter {
}
