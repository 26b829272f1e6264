/*
 * Checks tile collision on level 1. Some tests call GameUtil's horizontal and vertical probes
 * directly against flag masks and the map edges. Others run frames and check how the hero lands,
 * drops through floors and stops at walls. Before each test, stand() puts the hero on the floor at
 * x 150.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Level 1: the floor's top row is 19 (feet at 417), a thin plank (flag 2) lies at row 17 from x 110
 * to 241, a stone ledge (flag 4) at row 13 from x 352 to 417; the map is 100 by 24 tiles.
 */
public class CollisionTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
    Phone.newGame();
  }

  @Before
  public void standOnTheFloor() throws Exception {
    stand(150, 417);
  }

  /**
   * Sets the hero's feet and runs 12 frames so that he settles before the test acts.
   */
  static void stand(int x, int y) throws Exception {
    YuGame.s_hero.posX = x;
    YuGame.s_hero.posY = y;
    Phone.frames(12);
  }

  @Test
  public void flagsOfTheMapAndItsEdges() {
    // Tiles are 22 pixels, so y 418 is the top of row 19 and hits the floor's flag 1; mask 255
    // keeps every flag.
    assertEquals(1, GameUtil.collidesHorizontal(0, 418, 300, 255));
    assertEquals(2, GameUtil.collidesHorizontal(120, 380, 200, 255));
    assertEquals(4, GameUtil.collidesHorizontal(360, 290, 400, 255));
    // Mask 1 filters out the plank's flag 2, so the same span gives 0.
    assertEquals(0, GameUtil.collidesHorizontal(120, 380, 200, 1));
    // The column at x 200 from y 300 to 430 crosses the plank (2) and the floor (1), and their
    // flags OR to 3.
    assertEquals(3, GameUtil.collidesVertical(200, 300, 430, 255));
    // Above the map the probe gives 0, while below, left of or right of it the probe gives 0x100
    // whatever the mask.
    assertEquals(0, GameUtil.collidesHorizontal(0, -40, 300, 255));
    assertEquals(0x100, GameUtil.collidesHorizontal(0, 24 * 22, 300, 0));
    assertEquals(0x100, GameUtil.collidesVertical(-1, 400, 430, 1));
    assertEquals(0x100, GameUtil.collidesVertical(100 * 22, 0, 10, 255));
  }

  @Test
  public void aJumpPassesUpThroughAThinFloorAndLandsOnIt() throws Exception {
    Phone.press(50);
    Phone.frames(20);
    // The plank's top is 17 * 22 = 374, so feet resting on it are at 373.
    assertEquals(373, YuGame.s_hero.posY);
  }

  @Test
  public void eightEightDropsThroughAThinFloorButNotThroughALedge() throws Exception {
    stand(150, 373);
    Phone.press(56);
    Phone.press(56);
    Phone.frames(15);
    assertEquals(417, YuGame.s_hero.posY);
    // The ledge's top is 13 * 22 = 286, so the hero stands at 285.
    stand(385, 285);
    assertEquals(285, YuGame.s_hero.posY);
    Phone.press(56);
    Phone.press(56);
    Phone.frames(15);
    assertEquals(285, YuGame.s_hero.posY);
  }

  @Test
  public void theLeftEdgeOfTheMapStopsTheHero() throws Exception {
    stand(40, 417);
    Phone.hold(52, 20);
    assertEquals(10, YuGame.s_hero.posX);
  }

  @Test
  public void aSolidWallStopsTheHeroAtItsEdge() throws Exception {
    // the ground of columns 80 on rises from row 20 to row 16
    stand(1700, 439);
    Phone.hold(54, 20);
    // Column 80 starts at x 1760, and the hero stops 11 short of it.
    assertEquals(80 * 22 - 11, YuGame.s_hero.posX);
  }
}
