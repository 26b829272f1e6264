import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture and its frames, read from a .ts resource: a byte with the file's frame count, four
 * shorts per frame (x, y, width and height of its rectangle in the picture), then an int with the
 * length of a PNG and its bytes.
 */
public final class Sprite {
  /**
   * Frames held; with the mirrored half, frame i + imageCount / 2 is frame i mirrored.
   */
  public int imageCount;
  private Image image;
  private short[] rects;
  private boolean[] mirrored;

  /**
   * Frame i is the file's frame frames[i] (every frame in order when frames is null), mirrored
   * where flags[i] has 4. With mirror set a mirrored copy of every frame follows. The fourth
   * argument is false at every caller and changes nothing.
   */
  public static Sprite load(DataInputStream stream, byte[] frames, byte[] flags, boolean flag, boolean mirror)
      throws IOException {
    int fileFrames = stream.readUnsignedByte();
    short[] fileRects = new short[fileFrames * 4];
    for (int index = 0; index < fileRects.length; index++) {
      fileRects[index] = stream.readShort();
    }
    byte[] png = new byte[stream.readInt()];
    stream.readFully(png);
    Sprite sprite = new Sprite();
    sprite.image = Image.createImage(png, 0, png.length);
    int count = frames == null ? fileFrames : frames.length;
    sprite.imageCount = mirror ? count * 2 : count;
    sprite.rects = new short[sprite.imageCount * 4];
    sprite.mirrored = new boolean[sprite.imageCount];
    for (int index = 0; index < sprite.imageCount; index++) {
      int frame = index % count;
      int source = frames == null ? frame : frames[frame] & 0xff;
      System.arraycopy(fileRects, source * 4, sprite.rects, index * 4, 4);
      sprite.mirrored[index] = (flags != null && (flags[frame] & 4) != 0) != (index >= count);
    }
    return sprite;
  }

  public int getFrameWidth(int frame) {
    return rects[frame * 4 + 2];
  }

  public int getFrameHeight(int frame) {
    return rects[frame * 4 + 3];
  }

  /**
   * Draws the frame with its top left corner at x, y.
   */
  public void drawFrame(int frame, int x, int y) {
    int offset = frame * 4;
    Device.graphics.drawRegion(image, rects[offset], rects[offset + 1], rects[offset + 2], rects[offset + 3],
        mirrored[frame] ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE,
        x, y, Graphics.TOP | Graphics.LEFT);
  }
}
