import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's tools: menu input and softkeys, fonts and text, the three-letter name entry, the
 * save record, two rectangles for overlap tests, the tile map with its collision probes, and
 * small maths.
 */
public final class GameUtil {
  private static final int TILE = 22;
  private static final String SAVE_STORE = "yusave";
  /**
   * This frame's menu action: 0 select, 1 previous, 2 next, 3 the in-play menu, 4 back; -1 none.
   */
  public static int action = -1;
  public static int leftSoftkey = -1;
  public static int rightSoftkey = -1;
  public static String[] softkeyLabels = {"\u83dc\u5355", "\u786e\u5b9a", "\u8fd4\u56de"};
  /**
   * The side each label shows on: 0 left, 1 right.
   */
  public static int[] softkeyAlign = {0, 0, 1};
  public static Font font;
  public static int fontHeight;
  public static int rect1Left;
  public static int rect1Top;
  public static int rect1Right;
  public static int rect1Bottom;
  public static int rect2Left;
  public static int rect2Top;
  public static int rect2Right;
  public static int rect2Bottom;
  /**
   * Bytes per map cell, less one.
   */
  public static int tileMode;
  /**
   * The flags of each tile entry: 0 is the empty cell, then the tileset's tiles, then the
   * animated tiles.
   */
  public static byte[] tileAttributes;
  public static int mapWidth;
  public static int mapHeight;
  private static Image s_tiles;
  private static int s_tileCount;
  private static byte[][] s_animFrames;
  private static int[] s_animDurations;
  private static byte[] s_cells;
  private static short[] s_map;
  private static char[] s_name = new char[3];
  private static int s_nameCursor;
  /**
   * 0 no name entry, 1 taking letters, 2 entered.
   */
  private static int s_nameState;
  private static Random s_random;

  public GameUtil() {
    s_random = new Random();
    setSoftkeys(-1, -1);
    clearKeys();
  }

  /**
   * Turns a key pressed since the last frame into this frame's action, and into the letters
   * while a name is being entered.
   */
  public static void updateKeys() {
    action = -1;
    int key = AALMidlet.s_key;
    if (key == 0 || AALMidlet.s_keyHoldTime != 0) {
      return;
    }
    int gameAction = 0;
    if (key == -6 || key == -7) {
      int side = key == -6 ? 0 : 1;
      int label = leftSoftkey >= 0 && softkeyAlign[leftSoftkey] == side ? leftSoftkey
          : rightSoftkey >= 0 && softkeyAlign[rightSoftkey] == side ? rightSoftkey : -1;
      action = label == 0 ? 3 : label == 1 ? 0 : label == 2 ? 4 : -1;
    } else {
      gameAction = gameAction(key);
      action = gameAction == Canvas.FIRE ? 0
          : gameAction == Canvas.UP || gameAction == Canvas.LEFT ? 1
          : gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT ? 2 : -1;
    }
    if (s_nameState == 1) {
      char letter = s_name[s_nameCursor];
      if (gameAction == Canvas.UP) {
        s_name[s_nameCursor] = letter == 'Z' ? 'A' : (char) (letter + 1);
      } else if (gameAction == Canvas.DOWN) {
        s_name[s_nameCursor] = letter == 'A' ? 'Z' : (char) (letter - 1);
      } else if (gameAction == Canvas.LEFT && s_nameCursor > 0) {
        s_nameCursor--;
      } else if (gameAction == Canvas.RIGHT && s_nameCursor < 2) {
        s_nameCursor++;
      } else if (action == 0) {
        s_nameState = 2;
      }
    }
  }

  /**
   * The keypad's 2, 4, 6, 8 and 5 steer as the arrows and FIRE do.
   */
  private static int gameAction(int key) {
    switch (key) {
      case Canvas.KEY_NUM2:
        return Canvas.UP;
      case Canvas.KEY_NUM4:
        return Canvas.LEFT;
      case Canvas.KEY_NUM6:
        return Canvas.RIGHT;
      case Canvas.KEY_NUM8:
        return Canvas.DOWN;
      case Canvas.KEY_NUM5:
        return Canvas.FIRE;
      default:
        try {
          return Device.canvas.getGameAction(key);
        } catch (Exception e) {
          return 0;
        }
    }
  }

  /**
   * Drops this frame's action and any press that no frame has seen yet.
   */
  public static void clearKeys() {
    action = -1;
    AALMidlet.s_pressedKey = 0;
  }

  public static void setSoftkeys(int left, int right) {
    leftSoftkey = left;
    rightSoftkey = right;
  }

  /**
   * 0 the plain text font, 1 bold, 2 large bold.
   */
  public static void setFont(int size) {
    font = Font.getFont(Font.FACE_SYSTEM, size == 0 ? Font.STYLE_PLAIN : Font.STYLE_BOLD,
        size == 2 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
    fontHeight = font.getHeight();
    Device.graphics.setFont(font);
  }

  public static int stringWidth(String text) {
    return font.stringWidth(text);
  }

  public static int charWidth(char letter) {
    return font.charWidth(letter);
  }

  /**
   * The widest letter that a high score name can hold.
   */
  public static int maxCharWidth() {
    int widest = 0;
    for (char letter = 'A'; letter <= 'Z'; letter++) {
      widest = Math.max(widest, font.charWidth(letter));
    }
    return widest;
  }

  /**
   * MIDP draws no text centred on y, so VCENTER becomes TOP half a line higher.
   */
  public static void drawString(String text, int x, int y, int anchor) {
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= fontHeight >> 1;
      anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
    }
    Device.graphics.drawString(text, x, y, anchor);
  }

  /**
   * Splits at each \n and wraps each part to the view's width, between any two characters.
   */
  public static String[] wrapText(String text) {
    Vector lines = new Vector();
    int start = 0;
    int width = 0;
    for (int index = 0; index <= text.length(); index++) {
      if (index == text.length() || text.charAt(index) == '\n') {
        lines.addElement(text.substring(start, index));
        start = index + 1;
        width = 0;
        continue;
      }
      int letterWidth = font.charWidth(text.charAt(index));
      if (width + letterWidth > Device.viewWidth && index > start) {
        lines.addElement(text.substring(start, index));
        start = index;
        width = 0;
      }
      width += letterWidth;
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /**
   * The anchor places the whole block: its vertical part against the block's height, its
   * horizontal part on every line.
   */
  public static void drawLines(String[] lines, int x, int y, int anchor) {
    int height = lines.length * fontHeight;
    if ((anchor & Graphics.BOTTOM) != 0) {
      y -= height;
    } else if ((anchor & Graphics.VCENTER) != 0) {
      y -= height >> 1;
    }
    int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
    for (int index = 0; index < lines.length; index++, y += fontHeight) {
      Device.graphics.drawString(lines[index], x, y, Graphics.TOP | (horizontal == 0 ? Graphics.LEFT : horizontal));
    }
  }

  public static void drawWrappedText(String text, int x, int y, int anchor) {
    drawLines(wrapText(text), x, y, anchor);
  }

  public static void startNameEntry() {
    s_name[0] = s_name[1] = s_name[2] = 'A';
    s_nameCursor = 0;
    s_nameState = 1;
  }

  public static boolean isNameEntered() {
    return s_nameState == 2;
  }

  public static String getEnteredName() {
    return new String(s_name);
  }

  /**
   * The three letters in cells of the widest letter's width, the one under the cursor in the
   * highlight colour and underlined, the others in colour.
   */
  public static void drawNameEntry(int highlight, int colour, int x, int y, int anchor) {
    int cell = maxCharWidth();
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= cell * 3 >> 1;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      x -= cell * 3;
    }
    if ((anchor & Graphics.BOTTOM) != 0) {
      y -= fontHeight;
    } else if ((anchor & Graphics.VCENTER) != 0) {
      y -= fontHeight >> 1;
    }
    for (int index = 0; index < 3; index++, x += cell) {
      Device.graphics.setColor(index == s_nameCursor ? highlight : colour);
      Device.graphics.drawChar(s_name[index], x + (cell >> 1), y, Graphics.TOP | Graphics.HCENTER);
      if (index == s_nameCursor) {
        Device.graphics.drawLine(x, y + fontHeight - 1, x + cell - 2, y + fontHeight - 1);
      }
    }
  }

  /**
   * The game's saved settings, high scores and progress, or null when there are none.
   */
  public static byte[] loadSave() {
    try {
      RecordStore store = RecordStore.openRecordStore(SAVE_STORE, false);
      byte[] data = store.getRecord(1);
      store.closeRecordStore();
      return data;
    } catch (Exception e) {
      return null;
    }
  }

  public static void writeSave(byte[] data) {
    try {
      RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      System.out.println("Save Error:" + e);
    }
  }

  /**
   * Both rectangles are inclusive.
   */
  public static boolean rectsIntersect() {
    return rect1Left <= rect2Right && rect1Right >= rect2Left && rect1Top <= rect2Bottom && rect1Bottom >= rect2Top;
  }

  /**
   * Clips rect2 to rect1.
   */
  public static void intersectRects() {
    rect2Left = Math.max(rect2Left, rect1Left);
    rect2Top = Math.max(rect2Top, rect1Top);
    rect2Right = Math.min(rect2Right, rect1Right);
    rect2Bottom = Math.min(rect2Bottom, rect1Bottom);
  }

  /**
   * Reads the level file's tileset part: tileMode, the tile count, the length of a PNG with the
   * 22-pixel tiles side by side and its bytes, the animated tiles (frame count, ms per frame and
   * the frames' tile numbers each), then the length of the map cells and the cells.
   */
  public static void loadTileset(DataInputStream stream) throws IOException {
    tileMode = stream.readUnsignedByte();
    s_tileCount = stream.readUnsignedByte();
    byte[] png = new byte[stream.readInt()];
    stream.readFully(png);
    s_tiles = Image.createImage(png, 0, png.length);
    int animCount = stream.readUnsignedByte();
    s_animFrames = new byte[animCount][];
    s_animDurations = new int[animCount];
    for (int anim = 0; anim < animCount; anim++) {
      s_animFrames[anim] = new byte[stream.readUnsignedByte()];
      s_animDurations[anim] = stream.readUnsignedShort();
      stream.readFully(s_animFrames[anim]);
    }
    s_cells = new byte[stream.readInt()];
    stream.readFully(s_cells);
    tileAttributes = new byte[1 + s_tileCount + animCount];
  }

  /**
   * Builds the map, row by row, from the cells that loadTileset read: each cell holds a tile
   * entry in mode + 1 bytes.
   */
  public static void createMap(int width, int height, int mode) {
    mapWidth = width;
    mapHeight = height;
    s_map = new short[width * height];
    for (int cell = 0, offset = 0; cell < s_map.length; cell++) {
      int entry = 0;
      for (int part = 0; part <= mode; part++) {
        entry = entry << 8 | s_cells[offset++] & 0xff;
      }
      s_map[cell] = (short) entry;
    }
    s_cells = null;
  }

  public static void freeMap() {
    s_map = null;
    s_tiles = null;
    s_animFrames = null;
    mapWidth = 0;
    mapHeight = 0;
  }

  /**
   * Draws the map under the area left, top, width, height with the area's corner at 0, 0. An
   * animated tile shows the frame that its time in data[offset + its number] has reached.
   */
  public static void drawMap(int[] data, int offset, int left, int top, int width, int height) {
    int lastColumn = Math.min((left + width - 1) / TILE, mapWidth - 1);
    int lastRow = Math.min((top + height - 1) / TILE, mapHeight - 1);
    for (int row = Math.max(top / TILE, 0); row <= lastRow; row++) {
      for (int column = Math.max(left / TILE, 0); column <= lastColumn; column++) {
        int entry = s_map[row * mapWidth + column];
        if (entry > s_tileCount) {
          int anim = entry - s_tileCount - 1;
          entry = 1 + s_animFrames[anim][data[offset + anim] / s_animDurations[anim]];
        }
        if (entry != 0) {
          Device.graphics.drawRegion(s_tiles, (entry - 1) * TILE, 0, TILE, TILE, 0, column * TILE - left,
              row * TILE - top, Graphics.TOP | Graphics.LEFT);
        }
      }
    }
  }

  /**
   * Advances the time of each animated tile, kept in data from offset, within its cycle.
   */
  public static void updateTiles(int[] data, int offset, int dt) {
    for (int anim = 0; anim < s_animFrames.length; anim++) {
      data[offset + anim] = (data[offset + anim] + dt) % (s_animFrames[anim].length * s_animDurations[anim]);
    }
  }

  /**
   * The flags of the tile under a pixel: 0x100 outside the map at its sides and bottom, 0 above
   * it.
   */
  private static int flagsAt(int x, int y) {
    if (x < 0 || x >= mapWidth * TILE || y >= mapHeight * TILE) {
      return 0x100;
    }
    if (y < 0) {
      return 0;
    }
    return tileAttributes[s_map[y / TILE * mapWidth + x / TILE]] & 0xff;
  }

  /**
   * The flags of the tiles along row y from left to right, OR-ed and masked; 0x100 is never
   * masked out.
   */
  public static int collidesHorizontal(int left, int y, int right, int mask) {
    int flags = 0;
    for (int x = left; x < right + TILE; x += TILE) {
      flags |= flagsAt(Math.min(x, right), y);
    }
    return flags & (mask | 0x100);
  }

  /**
   * The same down column x from top to bottom.
   */
  public static int collidesVertical(int x, int top, int bottom, int mask) {
    int flags = 0;
    for (int y = top; y < bottom + TILE; y += TILE) {
      flags |= flagsAt(x, Math.min(y, bottom));
    }
    return flags & (mask | 0x100);
  }

  /**
   * The flags at the edge that rect1 leads with when moved by dx; no move meets nothing.
   */
  public static int collideHorizontal(int mask, int dx) {
    return dx == 0 ? 0 : collidesVertical((dx > 0 ? rect1Right : rect1Left) + dx, rect1Top, rect1Bottom, mask);
  }

  /**
   * The flags at the edge that rect1 leads with when moved by dy; no move meets nothing.
   */
  public static int collideVertical(int mask, int dy) {
    return dy == 0 ? 0 : collidesHorizontal(rect1Left, (dy > 0 ? rect1Bottom : rect1Top) + dy, rect1Right, mask);
  }

  /**
   * Moves rect1 by dx, but no further than the edge of the tile that it hits.
   */
  public static void resolveHorizontal(int dx) {
    int shift = dx > 0 ? tileStart(rect1Right + dx) - 1 - rect1Right : tileStart(rect1Left + dx) + TILE - rect1Left;
    rect1Left += shift;
    rect1Right += shift;
  }

  public static void resolveVertical(int dy) {
    int shift = dy > 0 ? tileStart(rect1Bottom + dy) - 1 - rect1Bottom : tileStart(rect1Top + dy) + TILE - rect1Top;
    rect1Top += shift;
    rect1Bottom += shift;
  }

  /**
   * The first pixel of the tile that holds pixel p, also left of or above the map.
   */
  private static int tileStart(int p) {
    return (p < 0 ? (p - TILE + 1) / TILE : p / TILE) * TILE;
  }

  /**
   * A whole number from min to max, both included.
   */
  public static int random(int min, int max) {
    return min + s_random.nextInt(max - min + 1);
  }

  public static int isqrt(int n) {
    return (int) Math.sqrt(n);
  }

  /**
   * The value from from to to that t of total reaches.
   */
  public static int lerp(int from, int to, int t, int total) {
    return from + (to - from) * t / total;
  }
}
