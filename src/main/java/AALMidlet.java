import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Runs the game. The first startApp shows a full-screen canvas and starts the loop thread, which
 * sets up Device, calls setScreenSize and init, and then, every FRAME_PERIOD ms, one frame:
 * update(dt) and draw() into Device.graphics, and the picture to the screen. Keys reach
 * keyPressed at once and the key fields at the start of the next frame.
 */
public abstract class AALMidlet extends MIDlet implements Runnable {
  private static final int FRAME_PERIOD = 60;
  public static AALMidlet midlet;
  public static boolean quit;
  /**
   * Milliseconds of the last frame.
   */
  public static int frameTime;
  /**
   * Keys held now; a key pressed since the last frame counts as held for one frame.
   */
  public static int keyState;
  /**
   * The latest key pressed while it is held, 0 when none.
   */
  public static int s_key;
  /**
   * Milliseconds since the latest press: 0 on the first frame after it.
   */
  public static int s_keyHoldTime;
  /**
   * Milliseconds between the latest press and the one before it.
   */
  public static int s_keyRepeatTime;
  /**
   * The previous frame has reached the screen.
   */
  public static boolean s_painted;
  /**
   * A press that no frame has seen yet, 0 when none.
   */
  static int s_pressedKey;
  private static int s_heldKey;
  private static int s_keysDown;
  private static long s_pressTime;
  private static long s_lastPressTime;
  private static long s_frameStart;
  private boolean started;
  private boolean paused;

  public abstract void init();

  public abstract void onResume();

  public abstract void update(int dt) throws Exception;

  public abstract void draw();

  public abstract void setScreenSize(int width, int height);

  public abstract void keyPressed(int keyCode);

  protected void startApp() {
    if (started) {
      synchronized (this) {
        paused = false;
        resetTimer();
        onResume();
      }
      Display.getDisplay(this).setCurrent(Device.canvas);
      return;
    }
    started = true;
    midlet = this;
    Device.canvas = new FullCanvas() {
      protected void paint(Graphics g) {
        if (Device.buffer != null) {
          g.drawImage(Device.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
          s_painted = true;
        }
      }

      protected void keyPressed(int keyCode) {
        pressKey(keyCode);
      }

      protected void keyReleased(int keyCode) {
        releaseKey(keyCode);
      }
    };
    Display.getDisplay(this).setCurrent(Device.canvas);
    new Thread(this).start();
  }

  protected void pauseApp() {
    synchronized (this) {
      paused = true;
    }
  }

  public void run() {
    synchronized (this) {
      Device.setup(Device.canvas.getWidth(), Device.canvas.getHeight());
      setScreenSize(Device.screenWidth, Device.screenHeight);
      init();
      resetTimer();
    }
    while (!quit) {
      long start = System.currentTimeMillis();
      try {
        boolean ran;
        synchronized (this) {
          ran = !paused;
          if (ran) {
            frame((int) (start - s_frameStart));
          }
        }
        if (ran) {
          show();
        }
        long wait = FRAME_PERIOD - (System.currentTimeMillis() - start);
        Thread.sleep(wait > 1 ? wait : 1);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    try {
      destroyApp(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    notifyDestroyed();
  }

  /**
   * One frame of dt ms: the keys since the last frame, update(dt) and draw().
   */
  public final synchronized void frame(int dt) throws Exception {
    frameTime = dt;
    s_frameStart += dt;
    if (s_pressedKey != 0) {
      s_key = s_pressedKey;
      s_pressedKey = 0;
      s_keyRepeatTime = (int) (s_pressTime - s_lastPressTime);
      s_lastPressTime = s_pressTime;
      s_keyHoldTime = 0;
      keyState = s_keysDown > 0 ? s_keysDown : 1;
    } else {
      s_key = s_heldKey;
      s_keyHoldTime += dt;
      keyState = s_keysDown;
    }
    update(dt);
    draw();
  }

  /**
   * Puts the picture on the screen and waits until it is there.
   */
  static void show() {
    s_painted = false;
    Device.canvas.repaint();
    Device.canvas.serviceRepaints();
  }

  /**
   * The next frame counts its time from now.
   */
  public static void resetTimer() {
    s_frameStart = System.currentTimeMillis();
  }

  /**
   * The shop shows 确定 at the left softkey and 返回 at the right one; in play the right softkey
   * opens the shop's list.
   */
  private synchronized void pressKey(int keyCode) {
    s_pressedKey = keyCode;
    s_heldKey = keyCode;
    s_keysDown++;
    s_pressTime = System.currentTimeMillis();
    if (YuGame.s_gameState == -100) {
      if (keyCode == -6) {
        YuGame.s_confirmPressed = true;
      } else if (keyCode == -7) {
        YuGame.s_backPressed = true;
      }
    } else if (YuGame.s_gameState == 1 && keyCode == -7) {
      YuGame.g_lastState = 1;
      YuGame.s_shopDialog = 0;
      YuGame.s_gameState = -100;
    }
    keyPressed(keyCode);
  }

  private synchronized void releaseKey(int keyCode) {
    if (keyCode == s_heldKey) {
      s_heldKey = 0;
    }
    if (s_keysDown > 0) {
      s_keysDown--;
    }
  }
}
