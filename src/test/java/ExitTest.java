import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
  @Test
  public void exitEndsTheMidletAndTheSoundChoiceSurvivesARestart() throws Exception {
    Phone.start();
    Phone.goTo(8);
    Phone.choose(4);
    Phone.press(-5);
    assertFalse(Device.isSoundOn());
    Phone.choose(7);
    // the frame runs without show(): the loop thread's notifyDestroyed would strand its repaint
    Phone.key(-6);
    Phone.game.frame(Phone.FRAME);
    long end = System.currentTimeMillis() + 5000;
    while (MIDletBridge.getCurrentMIDlet() == Phone.game && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    assertNotSame(Phone.game, MIDletBridge.getCurrentMIDlet());
    // a restart reads the settings back from RMS
    Device.setSoundOn(true);
    Phone.game.init();
    assertFalse(Device.isSoundOn());
  }
}
