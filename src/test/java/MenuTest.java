/*
 * Drives the main and in-game menus, the help and about screens, high-score entry and save
 * handling through key presses and frames. Through Phone it reads YuGame's private state by
 * reflection. All tests share one started MIDlet, so each begins by moving to the state it needs
 * with goTo or newGame.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void mainMenuCyclesBothWaysAndSelectsWithFireFiveOrLeftSoftkey() throws Exception {
    Phone.goTo(8);
    int last = ((byte[]) Phone.field("s_menuItems")).length - 1;
    // Left from the first item wraps to the last, key 6 wraps forward to the first, and key 4
    // wraps back again.
    Phone.press(-3);
    assertEquals(last, Phone.menuSelection());
    Phone.press(54);
    assertEquals(0, Phone.menuSelection());
    Phone.press(52);
    assertEquals(last, Phone.menuSelection());
    // Item 1 opens state 11, item 2 opens state 13 with key 5, and item 3 opens state 12 with the
    // left softkey; the right softkey returns to state 8.
    Phone.choose(1);
    Phone.press(-5);
    Phone.until(11, 2);
    Phone.press(-7);
    Phone.until(8, 2);
    Phone.choose(2);
    Phone.press(53);
    Phone.until(13, 2);
    Phone.press(-7);
    Phone.until(8, 2);
    Phone.choose(3);
    Phone.press(-6);
    Phone.until(12, 2);
  }

  @Test
  public void helpPagesTurnWithLeftAndRightAndStopAtTheEnds() throws Exception {
    Phone.goTo(13);
    Phone.frames(1);
    // Left on the first page stays put, as does right past the last, so the page and sub-page
    // clamp rather than wrap.
    Phone.press(-3);
    assertEquals(0, Phone.field("s_helpPage"));
    assertEquals(0, Phone.field("s_helpSubPage"));
    // Page 0 has two sub-pages, so two presses are needed to reach page 1.
    Phone.press(-4);
    Phone.press(-4);
    assertEquals(1, Phone.field("s_helpPage"));
    assertEquals(0, Phone.field("s_helpSubPage"));
    // Key 4 steps back to the last sub-page of page 0.
    Phone.press(52);
    assertEquals(0, Phone.field("s_helpPage"));
    assertEquals(1, Phone.field("s_helpSubPage"));
    // Fifteen presses exceed the pages, so the position stops at page 4, sub-page 2.
    for (int index = 0; index < 15; index++) {
      Phone.press(-4);
    }
    assertEquals(4, Phone.field("s_helpPage"));
    assertEquals(2, Phone.field("s_helpSubPage"));
    Phone.press(-7);
    Phone.until(8, 2);
  }

  @Test
  public void aboutWaitsThenScrollsWhenTallerThanTheScreen() throws Exception {
    Phone.goTo(12);
    // At the normal screen height the text fits and never scrolls.
    Phone.frames(40);
    assertEquals(0, Phone.field("s_messageOffset"));
    // on a phone with a shorter screen the text is taller than the screen
    Phone.game.setScreenSize(Device.screenWidth, 160);
    Phone.goTo(12);
    // At 60 ms a frame, the text waits between 30 and 40 frames, that is 1800 to 2400 ms, before
    // it scrolls.
    Phone.frames(30);
    assertEquals(0, Phone.field("s_messageOffset"));
    Phone.frames(10);
    assertTrue((Integer) Phone.field("s_messageOffset") < 0);
    // Restores the size for the tests that follow, which share the MIDlet.
    Phone.game.setScreenSize(Device.screenWidth, Device.screenHeight);
  }

  @Test
  public void gameOverWithAHighScoreTakesANameThatTheTableKeepsAfterARestart() throws Exception {
    // A score of 20000 ranks on the table, so game over leads to name entry in state 10.
    YuGame.s_score = 20000;
    Phone.goTo(4);
    Phone.press(-5);
    Phone.until(10, 2);
    // These keys edit the letters, and the last -5 confirms the name BBA.
    Phone.press(50);
    Phone.press(54);
    Phone.press(-1);
    Phone.press(-1);
    Phone.press(-2);
    Phone.press(-5);
    Phone.until(11, 2);
    // The new name takes index 2, and the last default name, ANT, drops off the table.
    assertEquals(2, Phone.field("s_highScoreRank"));
    String[] names = {"ALS", "DAV", "BBA", "FRD", "SAB"};
    assertArrayEquals(names, (String[]) Phone.field("s_highScoreNames"));
    assertEquals(20000, YuGame.s_data[592]);
    assertEquals(5000, YuGame.s_data[594]);
    // Clearing the stored score shows that init restores it from the save, not from memory.
    YuGame.s_data[592] = 0;
    Phone.game.init();
    assertArrayEquals(names, (String[]) Phone.field("s_highScoreNames"));
    assertEquals(20000, YuGame.s_data[592]);
  }

  @Test
  public void aSaveThatEndsEarlyGivesTheDefaultTableAndIsWrittenAnew() throws Exception {
    // A save that stops after five bytes is too short to hold the table.
    GameUtil.writeSave(new byte[] {89, 85, 1, 0, 0});
    Phone.game.init();
    assertArrayEquals(new String[] {"ALS", "DAV", "FRD", "SAB", "ANT"}, (String[]) Phone.field("s_highScoreNames"));
    // init answers with the default table and writes a full save in its place.
    assertTrue(GameUtil.loadSave().length > 5);
    Phone.goTo(11);
  }

  @Test
  public void inGameMenuMovesResumesAndQuitsSavingForContinue() throws Exception {
    Phone.newGame();
    Hero hero = YuGame.s_hero;
    Phone.press(-6);
    Phone.until(9, 2);
    int last = ((byte[]) Phone.field("s_menuItems")).length - 1;
    // Pressing down one more time than there are items ends on the last item, so the in-game menu
    // clamps at its ends instead of wrapping like the main menu.
    for (int index = 0; index <= last; index++) {
      Phone.press(-2);
    }
    assertEquals(last, Phone.menuSelection());
    Phone.press(-1);
    assertEquals(last - 1, Phone.menuSelection());
    for (int index = 0; index <= last; index++) {
      // Key 2 moves up and also clamps, at item 0.
      Phone.press(50);
    }
    assertEquals(0, Phone.menuSelection());
    Phone.press(-5);
    Phone.until(1, 2);
    // Resuming keeps the same Hero object, so play continues rather than restarting.
    assertSame(hero, YuGame.s_hero);
    YuGame.s_score = 1234;
    YuGame.s_heroLives = 2;
    Phone.press(-6);
    Phone.until(9, 2);
    // Item 0 quits to the main menu, which then has item 10 selected.
    Phone.choose(0);
    Phone.press(-5);
    Phone.until(8, 2);
    assertEquals(10, Phone.menuItem());
    // With the live values zeroed and the level set to 5, only the save can give back level 1,
    // score 1234 and lives 2.
    YuGame.s_score = 0;
    YuGame.s_heroLives = 0;
    YuGame.s_level = 5;
    Phone.press(-5);
    Phone.until(1, 20);
    assertEquals(1, YuGame.s_level);
    assertEquals(1234, YuGame.s_score);
    assertEquals(2, YuGame.s_heroLives);
  }

  @Test
  public void wrapTextBreaksAtNewlinesAndBetweenChineseCharacters() throws Exception {
    Device.setClip(0, 0, 100, 100);
    GameUtil.setFont(0);
    // The two newlines give an empty line between the two runs.
    assertArrayEquals(new String[] {"\u5173\u5361", "", "\u5b8c\u6210"}, GameUtil.wrapText("\u5173\u5361\n\n\u5b8c\u6210"));
    // This is a run of CJK characters with no spaces, too wide for the 100-pixel clip.
    String text = "\u73a9\u5bb6\u9700\u8981\u901a\u8fc7\u5404\u79cd\u64cd\u4f5c\u6280\u5de7\u95ef\u5173\u6740\u654c";
    String[] lines = GameUtil.wrapText(text);
    assertTrue(lines.length > 1);
    StringBuffer joined = new StringBuffer();
    for (int index = 0; index < lines.length; index++) {
      assertTrue(GameUtil.stringWidth(lines[index]) <= 100);
      joined.append(lines[index]);
    }
    // Joining the lines gives the text back, so no character is lost or added at a break.
    assertEquals(text, joined.toString());
    // The first line is filled as far as the clip allows: adding the next character would pass
    // 100.
    assertTrue(GameUtil.stringWidth(lines[0] + text.charAt(lines[0].length())) > 100);
  }
}
