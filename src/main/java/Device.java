import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The phone: the picture that each frame is drawn into and the canvas shows, the area drawn in
 * now (the view), the jar's resources, sound through MMAPI, and vibration.
 */
public final class Device {
  public static FullCanvas canvas;
  /**
   * Draws into the off-screen picture, so what update() draws stays until the canvas shows it.
   */
  public static Graphics graphics;
  static Image buffer;
  public static int screenWidth;
  public static int screenHeight;
  public static int viewX;
  public static int viewY;
  public static int viewWidth;
  public static int viewHeight;
  /**
   * The blinking softkey arrow; null when the picture cannot be read.
   */
  public static Image arrowImage;
  private static Player[] s_sounds = new Player[6];
  private static boolean s_soundOn = true;
  private static boolean s_audioAllowed = true;

  static void setup(int width, int height) {
    screenWidth = width;
    screenHeight = height;
    buffer = Image.createImage(width, height);
    graphics = buffer.getGraphics();
    setClip(0, 0, width, height);
    try {
      arrowImage = Image.createImage("/arrow.png");
    } catch (IOException e) {
      arrowImage = null;
    }
  }

  /**
   * Makes the area x, y, width, height the view: drawing is clipped to it and its top left corner
   * is the origin.
   */
  public static void setClip(int x, int y, int width, int height) {
    graphics.translate(x - graphics.getTranslateX(), y - graphics.getTranslateY());
    graphics.setClip(0, 0, width, height);
    viewX = x;
    viewY = y;
    viewWidth = width;
    viewHeight = height;
  }

  /**
   * The jar resource /name; the jar serves every resource the same way, whatever the flag.
   */
  public static DataInputStream openStream(String name, boolean flag) throws IOException {
    InputStream stream = Device.class.getResourceAsStream("/" + name);
    if (stream == null) {
      throw new IOException("no resource /" + name);
    }
    return new DataInputStream(stream);
  }

  /**
   * Loads /name.mid into the slot; a sound that cannot be loaded leaves the slot silent.
   */
  public static void loadSound(String name, int slot) {
    if (s_sounds[slot] != null) {
      s_sounds[slot].close();
      s_sounds[slot] = null;
    }
    try {
      Player player = Manager.createPlayer(openStream(name + ".mid", true), "audio/midi");
      player.realize();
      s_sounds[slot] = player;
    } catch (Exception e) {
      System.out.println("sound " + name + ": " + e);
    }
  }

  public static void playSound(int slot) {
    Player player = s_sounds[slot];
    if (player == null || !s_soundOn || !s_audioAllowed) {
      return;
    }
    try {
      player.stop();
      player.setMediaTime(0);
      player.start();
    } catch (Exception e) {
      System.out.println("sound " + slot + ": " + e);
    }
  }

  /**
   * 0 stops every sound and holds playback, 1 allows it again.
   */
  public static void setAudioState(int state) {
    s_audioAllowed = state == 1;
    if (!s_audioAllowed) {
      stopSounds();
    }
  }

  private static void stopSounds() {
    for (int slot = 0; slot < s_sounds.length; slot++) {
      try {
        if (s_sounds[slot] != null) {
          s_sounds[slot].stop();
        }
      } catch (Exception e) {
        System.out.println("sound " + slot + ": " + e);
      }
    }
  }

  /**
   * Every phone the game runs on has MMAPI, which plays the MIDI sounds.
   */
  public static boolean hasSound() {
    return true;
  }

  public static boolean isSoundOn() {
    return s_soundOn;
  }

  public static void setSoundOn(boolean on) {
    s_soundOn = on;
    if (!on) {
      stopSounds();
    }
  }

  /**
   * The phone can vibrate: MIDP's vibrate answers false where it cannot.
   */
  public static boolean hasVibration() {
    return Display.getDisplay(AALMidlet.midlet).vibrate(0);
  }

  /**
   * Nothing turns vibration off, so it is on wherever the phone has it.
   */
  public static boolean isVibrationOn() {
    return hasVibration();
  }
}
