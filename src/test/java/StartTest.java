import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void logoThenSplashWaitsForAKeyThenMainMenu() throws Exception {
    Phone.goTo(17);
    Phone.until(7, 5);
    Phone.frames(50);
    assertEquals(7, YuGame.s_gameState);
    Phone.press(49);
    Phone.until(8, 2);
  }
}
