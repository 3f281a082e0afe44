// Pet route: last known positions of the player's pets and the route from the owner to a pet.
package unnamed;

public class RouteCalculator {
    public static int mapX;
    public static int mapY;
    public static int targetX;
    public static int targetY;
    public static int routeX;
    public static int routeY;
    public int petId;
    public int ownerId;
    public short x;
    public short y;
    // directions from the owner's cell to (x, y), or null when there is no route
    public byte[] path;

    public static RouteCalculator calculate(int petId, int ownerId, short x, short y) {
        RouteCalculator route = new RouteCalculator();
        route.petId = petId;
        route.ownerId = ownerId;
        route.x = x;
        route.y = y;
        Creature owner = Avatar.player != null && Avatar.player.id == ownerId ? Avatar.player
                : GameState.getInstance().characters != null ? (Creature) GameState.getInstance().characters.get(new Integer(ownerId)) : null;
        if (owner != null && MapInfo.getInstance().tiles != null) {
            route.path = new PathFinder((byte) owner.x, (byte) owner.y, (byte) x, (byte) y, (byte) 0, (byte) 0).getPath();
        }
        return route;
    }
}
