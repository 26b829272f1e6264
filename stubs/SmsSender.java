import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing SDK, which no registry serves. It answers unpaid: it sends no
 * message, every send fails and the sent count stays 0.
 */
public class SmsSender {
  protected int sentCount;

  protected SmsSender() {
  }

  public static SmsSender create(MIDlet midlet, String gameId) {
    return new SmsSender();
  }

  public void reset() {
    sentCount = 0;
  }

  /**
   * Would send count messages for the offer text and charge code, showing the SDK's own screen
   * over the given one; true when all went out.
   */
  public boolean send(Displayable screen, String text, String code, int count, boolean flag) {
    return false;
  }

  public int getSentCount() {
    return sentCount;
  }
}
