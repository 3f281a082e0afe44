// Base of the layout widgets (CellTable).
package unnamed;

public class Component {
}
