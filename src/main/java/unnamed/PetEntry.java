// A pet row of GameState.entries that PanelManager.selectPet opens: id, name and description.
package unnamed;

public class PetEntry {
    public int id;
    public String petName;
    public String description;
}
