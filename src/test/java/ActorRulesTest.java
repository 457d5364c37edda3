/*
 * Starts level 1 and, over ten rounds 300 ms apart, checks that actors of types 0 to 9 stand on a
 * row from their own slice of laneRows, that type 11 shares the type 6 actor's row near a screen
 * edge and that type 15 keeps to aimX. After the rounds it checks that type 4 bobs, a type 2 actor
 * moves, and types 13 and 14 start off screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ActorRulesTest {

	/**
	 * True when y equals any of lanes[from] to lanes[to], both ends included.
	 */
	private static boolean inLanes(int y, int from, int to, int[] lanes) {
		for (int i = from; i <= to; i++) {
			if (lanes[i] == y) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void eachTypeKeepsToItsLanesAndMoves() {
		Emu.toLevel1Play(false);
		Object lead = Emu.get("Actor", "leadActor");
		assertEquals("the lead at the centre", 122, Emu.num(lead, "posX"));
		assertEquals("and on the floor", 266, Emu.num(lead, "posY"));
		java.util.Set<Integer> bobs = new java.util.HashSet<>();
		for (int round = 0; round < 10; round++) {
			for (int type = 0; type <= 9; type++) {
				for (Object a : Emu.actors(type)) {
					int[] lanes = (int[]) Emu.get(a, "laneRows");
					int y = Emu.num(a, "posY");
					// Type 4 is checked by anchorY, and its posY values are gathered to show it
					// bobs.
					if (type == 4) {
						bobs.add(y);
						y = Emu.num(a, "anchorY");
					}
					// Slices: type 7 uses lanes 0 to 3, type 8 lanes 4 to 5, type 9 only lane 6,
					// and every other type lanes 0 to 5.
					int from = type == 8 ? 4 : 0, to = type == 9 ? 6 : type == 7 ? 3 : 5;
					assertTrue("type " + type + " in its lanes: " + y, inLanes(y, type == 9 ? 6 : from, to, lanes));
				}
			}
			Object chaser = Emu.actors(6).get(0), marker = Emu.actors(11).get(0);
			assertEquals("the marker rides the chaser's row", Emu.num(chaser, "posY"), Emu.num(marker, "posY"));
			int x = Emu.num(marker, "posX");
			assertTrue("30 pixels inside an edge", x == 30 || x == 210);
			Object roller = Emu.actors(15).get(0);
			assertEquals("the roller sits at the aim point", Emu.actor("aimX"), Emu.num(roller, "posX"));
			Emu.sleep(300);
		}
		assertTrue("type 4 bobs about its row", bobs.size() > 2);
		Object fish = Emu.actors(2).get(0);
		int x = Emu.num(fish, "posX");
		Emu.sleep(400);
		assertNotEquals("creatures swim", x, Emu.num(fish, "posX"));
		int shooterX = Emu.num(Emu.actors(13).get(0), "posX");
		int itemX = Emu.num(Emu.actors(14).get(0), "posX");
		assertTrue("the shooter and the item wait off screen first", (shooterX < 0 || shooterX > 240) && (itemX < 0 || itemX > 240));
	}
}
