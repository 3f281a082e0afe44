package unnamed;

class TipData {
    private final GameCanvas owner;

    String title;

    String[] descLines;

    byte tier;

    short power;

    int cost;

    int requiredLevel;

    int sellPrice;

    int buyPrice;

    /**
     * Created by GameCanvas for its toast queue.
     */
    TipData(GameCanvas owner) {
        this.owner= owner;
    }
}
