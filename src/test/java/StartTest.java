/*
 * Checks the start sequence from logo to main menu, and that play resumes once the MIDlet is
 * started again after a pause.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void logoThenSplashWaitsForAKeyThenMainMenu() throws Exception {
    // After the logo, state 17, the splash comes within five frames and waits 50 frames for a key;
    // key 1 leads to state 8.
    Phone.goTo(17);
    Phone.until(7, 5);
    Phone.frames(50);
    assertEquals(7, YuGame.s_gameState);
    Phone.press(49);
    Phone.until(8, 2);
  }

  @Test
  public void gameResumesAfterAPause() throws Exception {
    Phone.goTo(13);
    YuGame.s_hudDirty = false;
    // startApp marks the HUD for redraw and lets the loop thread run frames by itself.
    MIDletBridge.getMIDletAccess(Phone.game).startApp();
    assertTrue(YuGame.s_hudDirty);
    // the loop thread runs the frames again: the right softkey leaves the help
    Phone.display().keyPressed(-7);
    Phone.display().keyReleased(-7);
    long end = System.currentTimeMillis() + 5000;
    while (YuGame.s_gameState != 8 && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    // Pausing again, with a short sleep so the loop can rest, hands frames back to Phone for later
    // tests.
    MIDletBridge.getMIDletAccess(Phone.game).pauseApp();
    Thread.sleep(200);
    assertEquals(8, YuGame.s_gameState);
  }
}
