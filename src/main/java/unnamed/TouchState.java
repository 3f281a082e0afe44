// Pointer state kept on GameState.
package unnamed;

public class TouchState {
}
