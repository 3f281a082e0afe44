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
     * The private constructor allows creation only from within this class.
     */
    private TipData(GameCanvas owner) {
        this.owner= owner;
    }
}
