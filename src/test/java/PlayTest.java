/*
 * Plays level 1, and level 7 for the boss, through keys and frames. It checks movement, weapons,
 * jars, enemies, checkpoints, deaths, the HUD and the level end. Each test starts a new game.
 * place() moves the hero and camera and runs three frames so that enemies and triggers react, and
 * enemyAt() finds an enemy by its current x. Keys 48 to 57 and 35 are the MIDP number keys and the
 * pound key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play on the shipped levels. Level 1: the hero starts at 40 on the floor (feet at 417), a crate
 * stands at x 836 to 857 and a soldier at 900; a pit lies at x 1100 to 1165; past it the floor is
 * lower (feet at 439), with a checkpoint at x 1180 to 1223 and an archer at 1600; the end zone is at
 * x 2120 on the raised ground (feet at 351).
 */
public class PlayTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Before
  public void levelOne() throws Exception {
    Phone.newGame();
  }

  static Hero hero() {
    return YuGame.s_hero;
  }

  /**
   * Puts the hero there with the camera on him, as a respawn does.
   */
  static void place(int x, int y) throws Exception {
    hero().posX = x;
    hero().posY = y;
    YuGame.s_cameraX = x;
    // The camera sits 22 above the feet.
    YuGame.s_cameraY = y - 22;
    Phone.frames(3);
  }

  static EnemySprite enemyAt(int x) {
    for (int index = 0; index < YuGame.s_enemies.length; index++) {
      if (YuGame.s_enemies[index].x == x) {
        return YuGame.s_enemies[index];
      }
    }
    throw new AssertionError("no enemy at " + x);
  }

  @Test
  public void newGameShowsTheIntroThenLoadsLevelOneWithItsHints() throws Exception {
    Phone.goTo(8);
    Phone.choose(9);
    Phone.press(53);
    Phone.until(14, 2);
    // The intro waits for a key: ten frames later the state is still 14.
    Phone.frames(10);
    assertEquals(14, YuGame.s_gameState);
    Phone.press(-5);
    Phone.until(0, 2);
    Phone.frames(3);
    // Loading runs over frames; three frames in, it has reached step 3.
    assertEquals(3, Phone.field("s_loadStep"));
    Phone.until(1, 10);
    assertEquals(1, YuGame.s_level);
    assertEquals(40, hero().posX);
    assertEquals(4, YuGame.s_enemies.length);
    assertEquals(1, YuGame.g_showHints);
    assertNotNull(hero().digitImages[9]);
  }

  @Test
  public void theHeroWalksJumpsRollsAndCrouches() throws Exception {
    Phone.hold(54, 10);
    // Ten frames of holding key 6 move him at least 30 pixels right of his start at 40.
    assertTrue(hero().posX >= 70);
    assertEquals(96, hero().facing);
    int x = hero().posX;
    Phone.hold(52, 5);
    // facing is 96 after moving right and 64 after moving left.
    assertEquals(64, hero().facing);
    assertTrue(hero().posX < x);
    Phone.frames(5);
    Phone.press(50);
    Phone.frames(3);
    // Three frames after key 2, the feet are more than 40 above the floor at 417.
    assertTrue(hero().posY < 417 - 40);
    Phone.frames(20);
    assertEquals(417, hero().posY);
    x = hero().posX;
    // Key 3 jumps forward: six frames later he is both up and ahead.
    Phone.press(51);
    Phone.frames(6);
    assertTrue(hero().posY < 417 && hero().posX > x);
    Phone.frames(20);
    x = hero().posX;
    // Key 9 rolls, on action row 4, covering more than 6 pixels in four frames.
    Phone.press(57);
    Phone.frames(2);
    assertEquals(4, hero().actionRow);
    Phone.frames(2);
    assertTrue(hero().posX > x + 6);
    Phone.frames(10);
    // Key 8 crouches, on action row 5, with the height at 20.
    Phone.press(56);
    Phone.frames(2);
    assertEquals(5, hero().actionRow);
    assertEquals(20, hero().getHeight());
  }

  @Test
  public void holdingEightLooksDownAndEightThenTwoJumpsHigher() throws Exception {
    int top = YuGame.s_cameraTop;
    // Holding key 8 for 35 frames turns on look-down and lowers the camera's top.
    Phone.hold(56, 35);
    assertTrue(YuGame.s_lookDown);
    assertTrue(YuGame.s_cameraTop > top);
    Phone.press(50);
    Phone.frames(10);
    assertEquals(0, hero().actionRow);
    int lowest = 417;
    // Key 8 then key 2 rises more than 80 pixels, measured as the lowest y over 12 frames.
    Phone.press(56);
    Phone.press(50);
    for (int frame = 0; frame < 12; frame++) {
      lowest = Math.min(lowest, hero().posY);
      Phone.frames(1);
    }
    assertTrue(417 - lowest > 80);
  }

  @Test
  public void daggerBombSuperPowerAndSlash() throws Exception {
    // Key 5 throws a dagger, key 0 drops a bomb (bombs go from 3 to 2), and # uses the one super
    // power, entering state 4.
    Phone.press(53);
    Phone.frames(2);
    assertEquals(2, YuGame.s_data[272]);
    Phone.frames(20);
    Phone.press(48);
    Phone.frames(3);
    assertEquals(2, YuGame.s_heroBombs);
    assertEquals(1, YuGame.s_data[272]);
    Phone.frames(30);
    Phone.press(35);
    Phone.frames(2);
    assertEquals(4, hero().state);
    assertEquals(0, YuGame.s_heroSuperPowers);
    Phone.frames(90);
    Phone.frames(40);
    // Key 6 twice in a row gives the slash, on action row 9.
    Phone.press(54);
    Phone.press(54);
    assertEquals(9, hero().actionRow);
  }

  @Test
  public void jarsCrackThenBreakAndDropAnItemThatTheHeroPicksUp() throws Exception {
    // the jar at 260 holds a bomb
    place(200, 417);
    // The first dagger cracks the jar, and the second breaks it and drops its item.
    Phone.press(53);
    Phone.frames(8);
    assertEquals(2, YuGame.s_data[372]);
    Phone.frames(5);
    Phone.press(53);
    Phone.frames(8);
    assertEquals(3, YuGame.s_data[372]);
    assertEquals(1, YuGame.s_data[462]);
    // Walking right over the item takes it: bombs go from 3 to 4.
    Phone.hold(54, 15);
    assertEquals(0, YuGame.s_data[462]);
    assertEquals(4, YuGame.s_heroBombs);
  }

  @Test
  public void soldiersWalkTowardTheHeroTurnAtWallsAndDaggersKillThemForPoints() throws Exception {
    EnemySprite soldier = enemyAt(900);
    // From 760 the soldier wakes and walks left at 4 a frame; 15 frames later it has turned and
    // walks right, past the crate's right edge at 857.
    place(760, 417);
    Phone.frames(1);
    assertEquals(1, soldier.state);
    assertEquals(-4, soldier.vx);
    Phone.frames(15);
    assertEquals(4, soldier.vx);
    assertTrue(soldier.x > 857);
    place(880, 417);
    // Up to six daggers are thrown; state 3 or more means the soldier is dead, and the score is
    // then 40.
    for (int throwCount = 0; throwCount < 6 && soldier.state < 3; throwCount++) {
      Phone.press(53);
      Phone.frames(10);
    }
    assertTrue(soldier.state >= 3);
    assertEquals(20 * 2, YuGame.s_score);
  }

  @Test
  public void archersTurnToTheHeroAndShoot() throws Exception {
    EnemySprite archer = enemyAt(1600);
    // it wakes while just outside the camera
    place(1440, 439);
    assertEquals(1, archer.state);
    // With the hero right of 1600 the archer's facing is 1, and with him left of it, 0.
    place(1660, 439);
    Phone.frames(2);
    assertEquals(1, archer.facing);
    place(1540, 439);
    Phone.frames(2);
    assertEquals(0, archer.facing);
    // Ten frames on, its variant is 1, and twenty frames later the hero's health is below its full
    // 4.
    Phone.frames(10);
    assertEquals(1, archer.variant);
    Phone.frames(20);
    assertTrue(YuGame.s_heroHealth < 4);
  }

  @Test
  public void aCheckpointMovesTheRespawnAndLosingAllHealthCostsALife() throws Exception {
    // Passing x 1200 sets checkpoint 1.
    place(1200, 439);
    assertEquals(1, YuGame.s_checkpoint);
    YuGame.s_heroHealth = 1;
    // With one health point, the hero goes through the archer's wake spot into its range and waits
    // up to 100 frames to lose a life.
    place(1440, 439);
    place(1540, 439);
    for (int frame = 0; frame < 100 && YuGame.s_heroLives == 3; frame++) {
      Phone.frames(1);
    }
    assertEquals(2, YuGame.s_heroLives);
    // 55 frames later he is back in state 0 at the checkpoint, x 1201, with health 4.
    Phone.frames(55);
    assertEquals(0, hero().state);
    assertEquals(1201, hero().posX);
    assertEquals(4, YuGame.s_heroHealth);
  }

  @Test
  public void fallingOffTheMapKills() throws Exception {
    // Ten pixels short of the pit at 1100, walking right drops him off the map into state 3,
    // costing a life.
    place(1090, 417);
    Phone.hold(54, 15);
    Phone.frames(10);
    assertEquals(3, hero().state);
    assertEquals(2, YuGame.s_heroLives);
  }

  @Test
  public void theHudShowsHealthLivesBombsPowersAndScore() throws Exception {
    int hudY = (Integer) Phone.field("s_hudY");
    // the last pip, and the digits of lives, bombs, powers and the score's ten thousands
    int[] spots = {32 + 7 + 18 + 2, 32 + 63 + 2, 32 + 88 + 2, 32 + 114 + 2, 32 + 163 - 24 + 2};
    int[] spotY = {9 + 2, 25 + 2, 25 + 2, 25 + 2, 10 + 2};
    int[] before = new int[spots.length];
    for (int index = 0; index < spots.length; index++) {
      // Samples each spot before the values change; every sample must differ afterwards, so each
      // field is redrawn.
      before[index] = pixel(spots[index], hudY + spotY[index]);
    }
    YuGame.s_heroHealth = 3;
    YuGame.s_heroLives = 4;
    YuGame.s_heroBombs = 5;
    YuGame.s_heroSuperPowers = 2;
    // 20000 sets the score's ten-thousands digit, the fifth spot.
    YuGame.addScore(20000, false);
    Phone.frames(1);
    for (int index = 0; index < spots.length; index++) {
      assertNotEquals("spot " + index, before[index], pixel(spots[index], hudY + spotY[index]));
    }
  }

  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    Device.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0];
  }

  @Test
  public void theEndZoneFinishesTheLevelWithABonusAndLevelTwoLoadsWithoutHints() throws Exception {
    // Walks right from 2080 into the end zone at 2120 and waits for state 15.
    place(2080, 351);
    Phone.hold(54, 15);
    Phone.until(15, 20);
    assertEquals(1000 + 200, YuGame.s_score);
    Phone.press(-5);
    Phone.until(1, 20);
    assertEquals(2, YuGame.s_level);
    assertEquals(0, YuGame.g_showHints);
    // Without hints, the hero's digit images are null.
    assertNull(hero().digitImages);
  }

  /**
   * Loads level 7 and waits, the hero before the boss, until the boss is in its firing state.
   */
  static EnemySprite bossFiring() throws Exception {
    YuGame.s_level = 7;
    Phone.goTo(0);
    Phone.until(1, 20);
    Phone.frames(20);
    EnemySprite boss = enemyAt(600);
    place(560, 285);
    // Waits up to 40 frames for the boss to reach state 1.
    for (int frame = 0; frame < 40 && boss.state != 1; frame++) {
      Phone.frames(1);
    }
    return boss;
  }

  @Test
  public void theBossFiresAtAHeroOnItsAimPoint() throws Exception {
    EnemySprite boss = bossFiring();
    int shots = (Integer) Phone.field("s_projectileCount");
    // the aim point is 42 above the boss's feet; its shot goes at 2500 ms
    hero().posX = boss.x;
    hero().posY = boss.y - 42;
    // One update of 60 ms brings stateTime to 2500 and fires exactly one shot.
    boss.stateTime = 2500 - Phone.FRAME;
    boss.update(Phone.FRAME);
    assertEquals(shots + 1, Phone.field("s_projectileCount"));
  }

  @Test
  public void theBossOfLevelSevenEndsTheGameWithTheCongratulations() throws Exception {
    EnemySprite boss = bossFiring();
    // At one hit point, two key 6 presses slash the boss into state 3. The level end, state 15,
    // follows within 120 frames, and -5 leads to state 6.
    boss.hp = 1;
    Phone.press(54);
    Phone.press(54);
    Phone.frames(2);
    assertEquals(3, boss.state);
    Phone.until(15, 120);
    Phone.press(-5);
    Phone.until(6, 2);
  }
}
