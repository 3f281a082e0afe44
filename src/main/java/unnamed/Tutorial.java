// Tutorial state for PacketHandler3: start() sets current; null until then.
package unnamed;

public class Tutorial {
    public static Tutorial current;

    public static void start() {
        current = new Tutorial();
    }
}
