/*
 * Builds a one-frame .ts stream in memory around a 2-by-1 red and blue PNG, loads it with
 * Sprite.load, draws into Device.buffer and reads the pixels back to check mirroring; a third test
 * feeds elapsed times to Animation.locate and checks the three ints of an entry under loop modes
 * 0, 1 and 2.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnimationTest {
  static final int RED = 0xffff0000;
  static final int BLUE = 0xff0000ff;

  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  /**
   * One frame two pixels wide: red, then blue.
   */
  static Sprite redBlue(byte[] frames, byte[] flags, boolean mirror) throws Exception {
    BufferedImage picture = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
    picture.setRGB(0, 0, RED);
    picture.setRGB(1, 0, BLUE);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(picture, "png", png);
    ByteArrayOutputStream file = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(file);
    // The layout Sprite.load reads: frame count 1, then the frame's rectangle x 0, y 0, width 2,
    // height 1, then the PNG length and bytes.
    out.writeByte(1);
    out.writeShort(0);
    out.writeShort(0);
    out.writeShort(2);
    out.writeShort(1);
    out.writeInt(png.size());
    out.write(png.toByteArray());
    return Sprite.load(new DataInputStream(new ByteArrayInputStream(file.toByteArray())), frames, flags, false, mirror);
  }

  static int[] pixels(int x, int y) {
    int[] rgb = new int[2];
    // Reads two pixels of row y, so each check sees the frame's left and right pixel.
    Device.buffer.getRGB(rgb, 0, 2, x, y, 2, 1);
    return rgb;
  }

  @Test
  public void anchorFourDrawsTheMirroredHalfFromTheRightEdge() throws Exception {
    Sprite sprite = redBlue(null, null, true);
    assertEquals(2, sprite.imageCount);
    Animation animation = new Animation(sprite, 1, 1, 0);
    animation.setFrame(0, 0, 0, 100, 0, 0);
    int[] entry = new int[3];
    // Resets the view to the whole screen with its origin at 0, 0, so drawing positions equal
    // buffer positions.
    Device.setClip(0, 0, Device.screenWidth, Device.screenHeight);
    animation.render(entry, 0, 10, 5, 0);
    assertArrayEquals(new int[] {RED, BLUE}, pixels(10, 5));
    // With anchor 4 and x 30 the test expects the two pixels at 28 and 29, ending at x 30, in
    // reversed order.
    animation.render(entry, 0, 30, 5, 4);
    assertArrayEquals(new int[] {BLUE, RED}, pixels(28, 5));
  }

  @Test
  public void flagFourMirrorsAChosenFrame() throws Exception {
    // Frames 0, 0 take the file's only frame twice; flag 4 mirrors the second copy.
    Sprite sprite = redBlue(new byte[] {0, 0}, new byte[] {0, 4}, false);
    assertEquals(2, sprite.imageCount);
    Device.setClip(0, 0, Device.screenWidth, Device.screenHeight);
    sprite.drawFrame(0, 10, 7);
    sprite.drawFrame(1, 20, 7);
    assertArrayEquals(new int[] {RED, BLUE}, pixels(10, 7));
    assertArrayEquals(new int[] {BLUE, RED}, pixels(20, 7));
  }

  static Animation twoFrames(int loopMode) {
    Animation animation = new Animation(null, 2, 2, loopMode);
    animation.setFrame(0, 0, 0, 100, 0, 0);
    animation.setFrame(1, 1, 0, 100, 0, 0);
    return animation;
  }

  @Test
  public void loopModesWrapStopOrBounce() {
    int[] entry = new int[3];
    Animation wrap = twoFrames(0);
    wrap.locate(entry, 0, 150);
    // Two frames of 100 ms: 150 ms lands in frame 1, and 150 + 100 = 250 wraps to 50 in frame 0.
    assertArrayEquals(new int[] {150, 1, 0}, entry);
    wrap.locate(entry, 0, 100);
    assertArrayEquals(new int[] {50, 0, 0}, entry);

    entry = new int[3];
    Animation stop = twoFrames(1);
    stop.locate(entry, 0, 120);
    assertArrayEquals(new int[] {120, 1, 0}, entry);
    stop.locate(entry, 0, 120);
    // In mode 1 the time stops at 240 in frame 1 and later calls change nothing.
    assertArrayEquals(new int[] {240, 1, 2}, entry);
    stop.locate(entry, 0, 120);
    assertArrayEquals(new int[] {240, 1, 2}, entry);

    entry = new int[3];
    Animation bounce = twoFrames(2);
    bounce.locate(entry, 0, 210);
    assertEquals(1, entry[2]);
    bounce.locate(entry, 0, 150);
    assertArrayEquals(new int[] {60, 0, 1}, entry);
    bounce.locate(entry, 0, 100);
    assertEquals(0, entry[2]);
  }
}
