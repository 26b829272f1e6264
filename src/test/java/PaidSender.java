import javax.microedition.lcdui.Displayable;

/**
 * A billing SDK that pays: every send goes out in full. Only the tests use it.
 */
final class PaidSender extends SmsSender {
  static void install() {
    YuGame.instance.smsSender = new PaidSender();
  }

  public boolean send(Displayable screen, String text, String code, int count, boolean flag) {
    sentCount = count;
    return true;
  }
}
