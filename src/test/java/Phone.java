import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts YuGame in MicroEmulator headless, then pauses the MIDlet so that its loop thread rests,
 * and runs frames through AALMidlet.frame, that is YuGame's own update() and draw(). Keys go
 * through the canvas as the emulator delivers them.
 */
final class Phone {
  static final int FRAME = 60;
  static YuGame game;

  static YuGame start() throws Exception {
    if (game == null) {
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "YuGame"});
      long end = System.currentTimeMillis() + 20000;
      while (YuGame.instance == null || Device.graphics == null || YuGame.s_gameState != 17 && YuGame.s_gameState != 7) {
        if (System.currentTimeMillis() > end) {
          throw new AssertionError("the MIDlet did not start");
        }
        Thread.sleep(20);
      }
      game = YuGame.instance;
      MIDletBridge.getMIDletAccess(game).pauseApp();
    }
    return game;
  }

  static void frames(int count) throws Exception {
    for (int index = 0; index < count; index++) {
      game.frame(FRAME);
      AALMidlet.show();
    }
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
  }

  /**
   * Waits until the emulator's event thread has delivered the keys sent so far.
   */
  static void deliver() throws Exception {
    final Object done = new Object();
    synchronized (done) {
      Display.getDisplay(game).callSerially(new Runnable() {
        public void run() {
          synchronized (done) {
            done.notify();
          }
        }
      });
      done.wait(5000);
    }
  }

  /**
   * Presses and releases the key; no frame runs.
   */
  static void key(int key) throws Exception {
    display().keyPressed(key);
    display().keyReleased(key);
    deliver();
  }

  /**
   * Presses and releases the key, then runs one frame.
   */
  static void press(int key) throws Exception {
    display().keyPressed(key);
    display().keyReleased(key);
    deliver();
    frames(1);
  }

  static void hold(int key, int count) throws Exception {
    display().keyPressed(key);
    deliver();
    frames(count);
    display().keyReleased(key);
    deliver();
  }

  /**
   * Runs frames until the game is in the state, at most count of them.
   */
  static void until(int state, int count) throws Exception {
    for (int index = 0; index < count && YuGame.s_gameState != state; index++) {
      frames(1);
    }
    if (YuGame.s_gameState != state) {
      throw new AssertionError("state " + YuGame.s_gameState + ", not " + state);
    }
  }

  static void goTo(int state) throws Exception {
    YuGame.s_gameNextState = state;
    frames(1);
  }

  /**
   * A private static field of YuGame, for what only the screen shows.
   */
  static Object field(String name) throws Exception {
    java.lang.reflect.Field field = YuGame.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(null);
  }

  static int menuSelection() throws Exception {
    return (Integer) field("s_menuSelection");
  }

  static int menuItem() throws Exception {
    return ((byte[]) field("s_menuItems"))[menuSelection()];
  }

  /**
   * Moves the menu's selection right until it is on the item.
   */
  static void choose(int item) throws Exception {
    for (int index = 0; index < 20 && menuItem() != item; index++) {
      press(-4);
    }
  }

  /**
   * Starts a new game from the main menu and plays from the level's start.
   */
  static void newGame() throws Exception {
    goTo(8);
    choose(9);
    press(53);
    until(14, 5);
    press(53);
    until(1, 20);
    frames(20);
  }
}
