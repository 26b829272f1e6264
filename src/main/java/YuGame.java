/*
 * Runs a side-scrolling action game as a state machine: update() applies the state queued in
 * s_gameNextState and runs the branch for s_gameState, and draw() paints that state, overlays the
 * fade and, while a transition is still queued, releases what the leaving state held. A level
 * loads over eight update calls; each in-game frame then moves hero, camera, enemies, projectiles,
 * items and jars, which trade hits through hitbox tables in the shared s_data array. writeSettings
 * and loadSettings keep progress, settings and high scores in one byte record. Shop states -100 to
 * -102 use keyPressed and processPurchase to call smsSender.send and count sends in
 * PurchaseRecord.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class YuGame extends AALMidlet {
  /**
   * Shop dialog code: 0 is the option list, and negative values are prompts awaiting confirmation
   * (-1 level unlock, -2 credits, -4 bombs, -5 super powers, -7 lives; confirming -3 does
   * nothing). processPurchase turns a prompt into its positive result code with Math.abs after
   * sending. 6, 44, 55 and 77 are notices; 44, 55 and 77 appear when the chosen counter is already
   * 9.
   */
  public static byte s_shopDialog = 0;
  /**
   * Outcome of the last purchase: set from the send result in processPurchase, or set true
   * directly when keyPressed makes a free grant. drawShop picks result texts and softkey labels
   * from it.
   */
  public static boolean s_purchaseOk = false;
  /**
   * Highlighted shop option, 1 to 3 in keyPressed's order (bombs, super powers, lives); stepping
   * past either end wraps.
   */
  public byte shopSelection = 1;
  /**
   * State to return to when backing out of shop dialog 0 or 6; keyPressed writes it straight into
   * s_gameState, skipping the transition step in update().
   */
  public static int g_lastState = 0;
  /**
   * Counts draw() calls in state -102; on the 21st the result screen gives way to the shop (-100)
   * and the counter restarts.
   */
  public static int g_timeGo = 0;
  /**
   * Scroll position for a shop message longer than four lines, kept by keyPressed between 0 and
   * the line count minus 4.
   */
  public byte messageScroll = 0;
  public String[] messageLines = null;
  /**
   * Read by keyPressed as an alternative to key codes -5 and 53 for confirming in the shop, and
   * cleared once the confirm path runs.
   */
  public static boolean s_confirmPressed = false;
  /**
   * When set, the next keyPressed call handles a back action for the current shop dialog and
   * clears the flag.
   */
  public static boolean s_backPressed = false;
  public SmsSender smsSender;
  public String gameId = "000000";
  /**
   * Set by keyPressed when a prompt is confirmed; the next update() runs the send in
   * processPurchase, which clears it again.
   */
  public boolean purchasePending = false;
  /**
   * Equals modeWaiting while a send is queued, which makes drawShop and processPurchase show only
   * the wait text; processPurchase returns it to modeIdle.
   */
  public byte dialogMode = 0;
  public byte modeIdle = 0;
  public byte modeWaiting = 1;
  public static YuGame instance;
  /**
   * Drawn on both sides of the HUD strip in state 1; stays null if /lion.png fails to load.
   */
  public Image lionImage;
  /**
   * Current state; play is 1 and the shop uses -100 to -102. Besides update() applying
   * s_gameNextState, keyPressed and draw() assign it directly for shop returns.
   */
  public static int s_gameState;
  /**
   * Milliseconds in the current state, summed from the dt passed to update(); zeroed on each
   * transition.
   */
  private static int s_stateTime;
  /**
   * Like s_stateTime but summed from AALMidlet.frameTime; the continue countdown and most timed
   * waits read this one.
   */
  private static int s_stateFrameTime;
  /**
   * -1 means no change is queued; any other value becomes s_gameState at the start of the next
   * update(), and draw() reads the pending value to decide what to release.
   */
  public static int s_gameNextState;
  /**
   * True only during the first update() after a transition, so state branches use it for one-time
   * setup; draw() also sees it for that frame.
   */
  private static boolean s_stateEntered;
  /**
   * Keeps the fade overlay drawn for one more frame after s_fading turns false, so the final wedge
   * is painted before the overlay stops.
   */
  private static boolean s_fadeWasActive;
  public static boolean s_fading;
  /**
   * Fade progress in 256ths of a full turn; draw() turns it into the arc angle amount * 360 >> 8,
   * so 128 gives 180 degrees.
   */
  public static int s_fadeAmount;
  /**
   * Amount the fade advances per update; state 2 sets it to 16.
   */
  public static int s_fadeSpeed;
  /**
   * Chooses whether the fade covers the whole screen area or only the play view above the HUD.
   */
  public static boolean s_fadeFullScreen;
  public static boolean s_debug = false;
  /**
   * Level number 1 to 7; it picks the lvlNN.area file and the level-name entry, and after level 7
   * comes the congratulations state.
   */
  public static int s_level;
  /**
   * Next load step, 0 to 8; state 0 calls loadLevelStep once per update until it reaches 8.
   */
  private static int s_loadStep;
  private static int s_enemyCount;
  private static int s_objectCount;
  /**
   * Object positions read in load step 1 as x,y pairs at index*2 and index*2+1, dropped after step
   * 2 builds the objects.
   */
  private static short[] s_objectPositions;
  /**
   * Object type bytes: the low four bits pick the kind (0 jar, 1 and 2 the regular enemy kinds, 3
   * boss, 15 hero start), the high four bits a parameter.
   */
  private static byte[] s_objectTypes;
  private static int s_heroStartX;
  private static int s_heroStartY;
  public static Sprite s_archerSprite;
  public static Sprite s_soldierSprite;
  public static Sprite s_bossSprite;
  public static Sprite s_heroSprite;
  private static Sprite s_interfaceSprite;
  private static Sprite s_splashSprite;
  private static Sprite s_itemsSprite;
  public static Sprite s_weaponSprite;
  private static Image[] s_logos;
  private static int s_logoIndex;
  /**
   * Number of background rectangles stored from s_data[0], five ints each.
   */
  private static int s_bgRectCount;
  /**
   * The HUD counters are redrawn only while this is set; draw() clears it after painting, and
   * score changes, resume and shop returns set it.
   */
  public static boolean s_hudDirty;
  /**
   * Screen area: the device screen capped at 240 by 323 and centered, with its height later
   * reduced by one font row for the softkey bar.
   */
  private static int s_screenX;
  private static int s_screenY;
  private static int s_screenWidth;
  private static int s_screenHeight;
  /**
   * Softkey bar: the strip one font row high under the reduced screen area.
   */
  private static int s_softkeyBarX;
  private static int s_softkeyBarY;
  private static int s_softkeyBarWidth;
  private static int s_softkeyBarHeight;
  /**
   * HUD strip: the bottom 35 pixels of the capped screen, under the play view.
   */
  private static int s_hudX;
  private static int s_hudY;
  private static int s_hudWidth;
  private static int s_hudHeight;
  /**
   * Play view: the capped screen minus the 35-pixel HUD; the camera takes the same size.
   */
  public static int s_viewX;
  public static int s_viewY;
  public static int s_viewWidth;
  public static int s_viewHeight;
  /**
   * Camera edges widened by 44 pixels, two 22-pixel tiles, on each side; updateCamera recomputes
   * them whenever it moves the camera.
   */
  public static int s_activeLeft;
  public static int s_activeTop;
  public static int s_activeRight;
  public static int s_activeBottom;
  /**
   * Camera rectangle in map pixels with inclusive edges, so right = left + width - 1.
   */
  public static int s_cameraLeft;
  public static int s_cameraTop;
  public static int s_cameraWidth;
  public static int s_cameraHeight;
  public static int s_cameraRight;
  public static int s_cameraBottom;
  /**
   * Camera center in map pixels; updateCamera eases it toward a target and derives the edges from
   * it.
   */
  public static int s_cameraX;
  public static int s_cameraY;
  /**
   * -1 when unset; holds the camera Y from the moment look-down starts and returns to -1 once the
   * camera comes back to exactly that Y.
   */
  public static int s_cameraLockY = -1;
  /**
   * While set, updateCamera aims below the hero instead of using its vertical dead zone.
   */
  public static boolean s_lookDown = false;
  /**
   * Entries used in the hero table (s_data 100) and enemy table (s_data 164), at most 8 each; both
   * are reset to 0 at the start of each play frame.
   */
  private static int s_heroHitboxCount;
  private static int s_enemyHitboxCount;
  /**
   * Checkpoints stored from s_data[228], up to 10; s_endZoneCount counts the single end zone at
   * s_data[268].
   */
  public static int s_checkpointCount;
  public static int s_endZoneCount;
  public static Animation s_explosionEffect;
  public static Animation s_bombEffect;
  public static Animation s_hitEffect;
  /**
   * Live projectile slots out of 10; the play frame skips projectile work while it is 0.
   */
  private static int s_projectileCount;
  private static int s_jarCount;
  /**
   * Counted when a broken jar disappears, 2 seconds after breaking, not at the moment it breaks;
   * the level-end bonus reads it.
   */
  private static int s_jarsBroken;
  /**
   * Live item slots out of 5; item work is skipped while it is 0.
   */
  private static int s_itemCount;
  /**
   * Codes of the open menu's entries in display order; menuItemText gives each label and
   * selectMenuItem its action.
   */
  private static byte[] s_menuItems;
  private static int s_menuSelection;
  /**
   * Title position computed while drawing the splash state and reused by the main menu, which
   * relies on the splash having been drawn first.
   */
  private static int s_titleX;
  private static int s_titleY;
  /**
   * Set when a load of level 7 begins and kept in the save; while set, the difficulty cycle in
   * selectMenuItem includes 2.
   */
  private static boolean s_gameCompleted;
  /**
   * 0 to 2; picks the column in DIFFICULTY_VALUES and scales kill points and level-end bonuses by
   * difficulty + 1.
   */
  private static int s_difficulty = 1;
  /**
   * Snapshot for Continue, copied by saveProgress(0) and persisted; s_savedLevel 0 means nothing
   * to continue and hides that menu entry.
   */
  private static int s_savedLevel;
  private static int s_savedDifficulty;
  private static int s_savedCheckpoint;
  private static int s_savedScore;
  private static int s_savedNextLifeScore;
  private static int s_savedNextCreditScore;
  private static int s_savedLives;
  private static int s_savedHealth;
  private static int s_savedBombs;
  private static int s_savedSuperPowers;
  private static int s_savedCredits;
  /**
   * Row of the entry just added by insertHighScore, or -1; the high-score screen blinks that row,
   * and leaving it goes to the splash rather than the menu when it is set.
   */
  private static int s_highScoreRank;
  private static String[] s_highScoreNames;
  /**
   * Enemies of the current level, one per object of kind 1, 2 or 3; sized in load step 1 and
   * filled in step 2.
   */
  public static EnemySprite[] s_enemies;
  // three values per table row, indexed by difficulty
  private static final int[] DIFFICULTY_VALUES = {6, 4, 4, 1, 2, 3, 1, 2, 3, 10, 18, 25};
  public static Hero s_hero;
  /**
   * Bombs, lives and super powers are each shown as one digit in the HUD, and the code here that
   * raises them stops at 9.
   */
  public static int s_heroBombs;
  public static int s_heroLives;
  public static int s_heroSuperPowers;
  /**
   * Capped by addScore at 9999990 so it fits the HUD's seven digits.
   */
  public static int s_score;
  /**
   * Continues left; resetGame(2) spends one and the continue screens show the count.
   */
  public static int s_heroCredits;
  /**
   * Score at which the next extra life is given; starts at 10000 and doubles each time it is
   * passed. s_nextCreditScore does the same for credits from 15000.
   */
  private static int s_nextLifeScore;
  private static int s_nextCreditScore;
  /**
   * Checkpoint index, -1 for none; resetGame modes 0 and 1 clear it.
   */
  public static int s_checkpoint;
  /**
   * Full health is getDifficultyValue(0); the HUD shows one pip fewer than that maximum.
   */
  public static int s_heroHealth;
  /**
   * Wrapped lines of the intro or thanks text, drawn from s_scrollY, which moves up one pixel per
   * frame.
   */
  private static String[] s_scrollLines;
  private static int s_scrollY;
  private static String[] s_messageTitle;
  private static String[] s_messageBody;
  /**
   * 0 while paused at an end, otherwise pixels moved per call (-1 up, +1 down); s_messageNextSpeed
   * is the direction taken after the 2-second pause.
   */
  private static int s_messageScrollSpeed;
  private static int s_messageNextSpeed;
  private static int s_messageWait;
  private static int s_messageOffset;
  /**
   * Help position: page index into s_helpTitles and sub-page index into that page's texts.
   */
  private static int s_helpPage;
  private static int s_helpSubPage;
  private static String[] s_helpTitles;
  private static String[][] s_helpTexts;
  // shared data: 0 background rects (5 each), 100 hero hitboxes and 164 enemy hitboxes (8 each),
  // 228 zones (4 each), 272 projectiles (10 each), 372 jars (6 each), 462 items (7 each),
  // 575 tile animation, 590 high scores
  public static int[] s_data = new int[595];
  /**
   * The arrow image drawn in state 1 alternates between shown and hidden about every 10 draw
   * calls, timed by s_arrowTimer in drawSoftkeyArrows.
   */
  public static boolean s_arrowVisible = false;
  /**
   * 1 shows the key hints, which fit level 1.
   */
  public static int g_showHints;
  public static int s_arrowTimer = 0;

  /**
   * Loads the HUD image and creates the sender with gameId; an image load failure is only printed
   * and leaves lionImage null.
   */
  public YuGame() {
    try {
      lionImage = Image.createImage("/lion.png");
    } catch (IOException e) {
      e.printStackTrace();
    }
    smsSender = SmsSender.create(this, gameId);
  }

  /**
   * Runs once at start: publishes the instance, constructs PurchaseRecord and GameUtil (the
   * instances are not kept), reads the save before difficulty or the high-score table are used,
   * and queues the logo state 17. A failing sound load is swallowed so start-up carries on.
   */
  public final void init() {
    instance = this;
    new PurchaseRecord();
    new GameUtil();
    loadSettings();
    try {
      // Loads are bracketed by setAudioState(0) and setAudioState(1), as the other sound and
      // sprite loads in this class are.
      Device.setAudioState(0);
      Device.loadSound("select", 0);
      Device.setAudioState(1);
    } catch (Exception e) {}
    s_gameNextState = 17;
  }

  /**
   * Saves settings before the base class is told to quit.
   */
  public final void destroyApp(boolean unconditional) {
    writeSettings();
    AALMidlet.quit = true;
  }

  /**
   * Forces the HUD counters to repaint, since they are otherwise drawn only after a change.
   */
  public final void onResume() {
    s_hudDirty = true;
  }

  /**
   * Advances one frame: a queued purchase send runs first, then timers, the state change, the fade
   * and key input are updated before the branch for the current state. A branch changes state only
   * by setting s_gameNextState, which takes effect at the start of the next call, so the new
   * state's setup runs one frame later and draw() gets a frame to release the old state.
   */
  public final void update(int dt) throws Exception {
    processPurchase();
    // Cleared every frame so it is true for exactly the frame that applies a transition.
    s_stateEntered = false;
    s_stateTime += dt;
    s_stateFrameTime += AALMidlet.frameTime;
    // Applying the queued state zeroes both timers and flags the frame for one-time setup.
    if (s_gameNextState != -1) {
      s_gameState = s_gameNextState;
      s_gameNextState = -1;
      s_stateTime = 0;
      s_stateFrameTime = 0;
      s_stateEntered = true;
    }
    // Adds twice the speed, tests the end, then takes one speed back, so the test looks one step
    // ahead: at speed 16 the amount runs 16, 32 ... 224, and the step from 224 tests 256, stops
    // the fade and leaves 240.
    if (s_fading) {
      s_fadeWasActive = true;
      s_fadeAmount += s_fadeSpeed * 2;
      if (s_fadeAmount <= 0 || s_fadeAmount >= 256) {
        s_fading = false;
      }
      s_fadeAmount -= s_fadeSpeed;
    }
    GameUtil.updateKeys();
    switch (s_gameState) {
      case 0:
        // On entry the current run becomes the Continue snapshot and is written, audio is switched
        // off for loading, and the first load step waits for the next frame.
        if (s_stateEntered) {
          // Starting the load of level 7 counts as completing the game for the difficulty menu.
          if (s_level == 7) {
            s_gameCompleted = true;
          }
          saveProgress(0);
          writeSettings();
          s_loadStep = 0;
          Device.setAudioState(0);
          return;
        }
        // One load step per frame lets the progress bar in draw() advance between steps.
        if (s_loadStep < 8) {
          loadLevelStep();
          return;
        }
        // After step 7 the level is ready: audio resumes, the hero enters state 6 and the level
        // sound in slot 5, loaded in step 7, starts.
        Device.setAudioState(1);
        s_hero.setState(6);
        s_gameNextState = 1;
        Device.playSound(5);
        return;
      case 1:
        if (s_stateEntered) {
          GameUtil.setSoftkeys(0, -1);
        }
        // Action 3 opens the in-game menu, but not during a fade.
        if (!s_fading && 3 == GameUtil.action) {
          s_gameNextState = 9;
        }
        GameUtil.updateTiles(s_data, 575, dt);
        // Both hitbox tables are refilled through addHitbox by this frame's updates, so they are
        // emptied before the hero and enemies run.
        s_heroHitboxCount = 0;
        s_enemyHitboxCount = 0;
        s_hero.update(dt);
        updateCamera();
        // Enemies in state 4 are skipped here and are not drawn either.
        for (int index = 0; index < s_enemies.length; index++) {
          EnemySprite enemy = s_enemies[index];
          if (enemy.state != 4) {
            enemy.update(dt);
          }
        }
        // Projectile boxes are added after the hero and enemies and after projectiles have moved,
        // so the checks below use this frame's positions.
        if (s_projectileCount > 0) {
          updateProjectiles(dt);
          addProjectileHitboxes();
        }
        if (s_itemCount > 0) {
          updateItems(dt);
        }
        // Jars test themselves against the hero boxes inside updateJars, before the enemy checks
        // below.
        updateJars(dt);
        // Hero boxes are tested against enemies, then enemy boxes against the hero, the latter
        // only while the hero is in state 0.
        if (s_heroHitboxCount > 0) {
          checkEnemyHits();
        }
        if (s_enemyHitboxCount > 0 && s_hero.state == 0) {
          checkHeroHits();
          return;
        }
        break;
      case 2:
        // Starts a full-screen fade at speed 16; about 15 updates later it ends and the
        // level-complete state 15 follows.
        if (s_stateEntered) {
          s_fading = true;
          s_fadeAmount = 0;
          s_fadeSpeed = 16;
          s_fadeFullScreen = true;
        }
        if (!s_fading) {
          s_gameNextState = 15;
          return;
        }
        break;
      case 3:
        if (s_stateEntered) {
          GameUtil.setSoftkeys(1, -1);
        }
        // Continue screen: after 10 seconds with no choice it becomes game over; action 0 spends a
        // credit through resetGame(2) and shows the get-ready screen.
        if (s_stateFrameTime > 10000) {
          s_gameNextState = 4;
          return;
        }
        if (GameUtil.action == 0) {
          resetGame(2);
          s_gameNextState = 5;
          return;
        }
        break;
      case 4:
        // Game over: the Continue snapshot is cleared and the dead sound plays on entry. It waits
        // for action 0 or 4 seconds, then goes to name entry if the score reaches the lowest table
        // score in s_data[594], otherwise to the splash.
        if (s_stateEntered) {
          GameUtil.setSoftkeys(1, -1);
          saveProgress(1);
          writeSettings();
          Device.setAudioState(0);
          Device.loadSound("dead", 2);
          Device.setAudioState(1);
          Device.playSound(2);
        }
        if (GameUtil.action != 0 && s_stateFrameTime <= 4000) {
          break;
        }
        if (s_score < s_data[594]) {
          s_gameNextState = 7;
          return;
        }
        s_gameNextState = 10;
        return;
      case 5:
        if (s_stateEntered) {
          GameUtil.setSoftkeys(1, -1);
        }
        // Get ready: waits for action 0 or 4 seconds, refills health with resetGame(1) and reloads
        // the level.
        if (GameUtil.action != 0 && s_stateFrameTime <= 4000) {
          break;
        }
        resetGame(1);
        s_gameNextState = 0;
        return;
      case 6:
        // Congratulations: clears the Continue snapshot and plays the intro sound; after 10
        // seconds of dt time it goes to name entry or the splash by the same lowest-score test as
        // game over.
        if (s_stateEntered) {
          saveProgress(1);
          writeSettings();
          Device.setAudioState(0);
          Device.loadSound("intro", 1);
          Device.setAudioState(1);
          Device.playSound(1);
        }
        if (s_stateTime >= 10000) {
          if (s_score < s_data[594]) {
            s_gameNextState = 7;
            return;
          }
          s_gameNextState = 10;
          return;
        }
        break;
      case 7:
        // Splash: loads the splash sprite with no frame remapping and starts the intro sound; key
        // checks begin on the next frame.
        if (s_stateEntered) {
          Device.setAudioState(0);
          DataInputStream stream = Device.openStream("bsplash.tsplash.ts", true);
          s_splashSprite = Sprite.load(stream, null, null, false, false);
          stream.close();
          Device.loadSound("intro", 1);
          Device.setAudioState(1);
          Device.playSound(1);
          return;
        }
        // Moves on once a key reads as held.
        if (AALMidlet.keyState != 0) {
          s_gameNextState = 8;
          return;
        }
        break;
      case 8:
        // Main menu setup reloads the splash sprite with a four-entry frame map in which entry 3
        // reuses frame 2 with flag 4.
        if (s_stateEntered) {
          GameUtil.setSoftkeys(1, -1);
          Device.setAudioState(0);
          DataInputStream stream = Device.openStream("bsplash.tsplash.ts", true);
          byte[] frames = new byte[4];
          frames[1] = 1;
          frames[2] = 2;
          frames[3] = 2;
          byte[] flags = new byte[4];
          flags[3] = 4;
          s_splashSprite = Sprite.load(stream, frames, flags, false, false);
          stream.close();
          Device.setAudioState(1);
          s_menuSelection = 0;
          // Always six entries, plus Continue when a snapshot exists and sound and vibration
          // toggles when the device has them; the array is then filled by the same conditions in
          // order, so size and fill must change together. With everything present it holds nine
          // codes.
          s_menuItems = new byte[6 + (s_savedLevel == 0 ? 0 : 1) + (Device.hasSound() ? 1 : 0)
              + (Device.hasVibration() ? 1 : 0)];
          int count = 0;
          if (s_savedLevel > 0) {
            s_menuItems[count++] = 10;
          }
          s_menuItems[count++] = 9;
          s_menuItems[count++] = 1;
          s_menuItems[count++] = 2;
          if (Device.hasSound()) {
            s_menuItems[count++] = 4;
          }
          if (Device.hasVibration()) {
            s_menuItems[count++] = 5;
          }
          s_menuItems[count++] = 3;
          s_menuItems[count++] = 11;
          s_menuItems[count] = 7;
          Device.playSound(0);
        }
        // Moves wrap around here: action 1 from entry 0 goes to the last entry, and action 2 past
        // the last returns to 0.
        switch (GameUtil.action) {
          case 0:
            selectMenuItem();
            Device.playSound(0);
            return;
          case 1:
            s_menuSelection--;
            if (s_menuSelection < 0) {
              s_menuSelection = s_menuItems.length - 1;
            }
            Device.playSound(0);
            return;
          case 2:
            s_menuSelection++;
            s_menuSelection %= s_menuItems.length;
            Device.playSound(0);
            break;
          default:
            break;
        }
        return;
      case 9:
        if (s_stateEntered) {
          GameUtil.setSoftkeys(1, -1);
          s_menuSelection = 0;
          // In-game menu: resume (6) first, optional sound and vibration toggles, and leave to the
          // main menu (0) last.
          s_menuItems = new byte[2 + (Device.hasSound() ? 1 : 0) + (Device.hasVibration() ? 1 : 0)];
          int count = 0;
          s_menuItems[count++] = 6;
          if (Device.hasSound()) {
            s_menuItems[count++] = 4;
          }
          if (Device.hasVibration()) {
            s_menuItems[count++] = 5;
          }
          s_menuItems[count] = 0;
          Device.playSound(0);
        }
        switch (GameUtil.action) {
          case 0:
            selectMenuItem();
            Device.playSound(0);
            return;
          case 1:
            // Unlike the main menu, this list stops at both ends.
            if (s_menuSelection > 0) {
              s_menuSelection--;
            }
            Device.playSound(0);
            return;
          case 2:
            if (s_menuSelection < s_menuItems.length - 1) {
              s_menuSelection++;
            }
            Device.playSound(0);
            break;
          default:
            break;
        }
        return;
      case 10:
        if (s_stateEntered) {
          GameUtil.setSoftkeys(1, -1);
          GameUtil.startNameEntry();
          return;
        }
        // Name entry: once a name is entered it goes into the table, the save is written, and the
        // table is shown.
        if (GameUtil.isNameEntered()) {
          insertHighScore(GameUtil.getEnteredName(), s_score);
          writeSettings();
          s_gameNextState = 11;
          return;
        }
        break;
      case 11:
        if (s_stateEntered) {
          GameUtil.setSoftkeys(2, -1);
        }
        // Action 4 leaves; after a new entry it goes to the splash, and when opened from the menu
        // (rank -1) back to the menu.
        if (4 == GameUtil.action) {
          if (s_highScoreRank >= 0) {
            s_gameNextState = 7;
            System.out.println("s_gameNextState = GAMESTATE_SPLASH;");
            return;
          }
          s_gameNextState = 8;
          return;
        }
        break;
      case 12:
        GameUtil.setFont(0);
        Device.setClip(s_screenX, s_screenY, s_screenWidth, s_screenHeight);
        // About screen: the text is set once on entry; action 4 returns to the main menu and any
        // other frame advances the auto-scroll.
        if (s_stateEntered) {
          GameUtil.setSoftkeys(2, -1);
          setMessage("\u5173\u4e8e",
              "\u638c\u63a7\u5929\u4e0b \u7edd\u5bf9\u7cbe\u54c1\nwww.studio.example\n\u624b\u673a\u8bbf\u95ee:\nhttp://wap.studio.example\n\u5c06\u6709\u66f4\u591a\u7cbe\u5f69\uff01\n\u5168\u56fd\u5ba2\u670d\u70ed\u7ebf\uff1a\n010-00000000\n\u5ba2\u6237\u652f\u6301\u90ae\u7bb1\uff1a\nsupport\n@studio.example\n\n");
        }
        switch (GameUtil.action) {
          case 4:
            s_gameNextState = 8;
            return;
          default:
            updateMessageScroll();
            return;
        }
      case 13:
        GameUtil.setFont(0);
        Device.setClip(s_screenX, s_screenY, s_screenWidth, s_screenHeight);
        if (s_stateEntered) {
          GameUtil.setSoftkeys(2, -1);
          // Help pages are built on entry as five titled pages with one to three sub-pages each;
          // key digits are appended as chars beside their labels.
          s_helpTitles = new String[5];
          s_helpTitles[0] = "\u6e38\u620f\u4ecb\u7ecd\n";
          s_helpTitles[1] = "\u79fb\u52a8";
          s_helpTitles[2] = "\u653b\u51fb";
          s_helpTitles[3] = "\u5267\u60c5";
          s_helpTitles[4] = "\u6df7\u5408";
          s_helpTexts = new String[5][];
          s_helpTexts[0] = new String[2];
          StringBuffer intro = new StringBuffer();
          intro.append("\u300a\u733f\u4eba\u6b66\u58eb\u300b\u662f\u4e00\u6b3e2D\n");
          intro.append("\u6a2a\u7248\u8fc7\u5173\u7684\u624b\u673a\u6e38\u620f\u3002\n");
          intro.append("\u73a9\u5bb6\u9700\u8981\u901a\u8fc7\u5404\u79cd\u64cd\u4f5c\n");
          intro.append("\u6280\u5de7\u95ef\u5173\u6740\u654c\u3002\n");
          s_helpTexts[0][0] = intro.toString();
          StringBuffer keysIntro = new StringBuffer();
          keysIntro.append("\u300a\u733f\u4eba\u6b66\u58eb\u300b\u5145\u5206\u5229\u7528\n");
          keysIntro.append("\u4e86\u624b\u673a\u7684\u5404\u4e2a\u529f\u80fd\u952e\u3002\n");
          keysIntro.append("\u5c06\u6bcf\u4e2a\u6309\u94ae\u90fd\u8fd0\u7528\u7684\u6dcb\n");
          keysIntro.append("\u6f13\u5c3d\u81f4\u3002\u5728\u6e38\u620f\u8fc7\u7a0b\u4e2d\uff0c\n");
          keysIntro.append("\u73a9\u5bb6\u4f1a\u4f53\u9a8c\u5230\u524d\u6240\u672a\u6709\n");
          keysIntro.append("\u7684\u523a\u6fc0\u611f\u3002\n");
          s_helpTexts[0][1] = keysIntro.toString();
          s_helpTexts[1] = new String[3];
          StringBuffer moveKeys = new StringBuffer();
          moveKeys.append('2').append(":\u8df3\u8dc3\n");
          moveKeys.append('8').append(":\u4e0b\u8e72\n");
          moveKeys.append('4').append(":\u5de6\u79fb\n");
          moveKeys.append('6').append(":\u53f3\u79fb");
          s_helpTexts[1][0] = moveKeys.toString();
          StringBuffer jumpKeys = new StringBuffer();
          jumpKeys.append('1').append(":\u5de6\u8df3\n");
          jumpKeys.append('3').append(":\u53f3\u8df3\n");
          jumpKeys.append('7').append(":\u5de6\u7ffb\u6eda\n");
          jumpKeys.append('9').append(":\u53f3\u7ffb\u6eda");
          s_helpTexts[1][1] = jumpKeys.toString();
          StringBuffer comboJumps = new StringBuffer();
          comboJumps.append('8').append('+').append('2').append(":\u5927\u8df3\n");
          comboJumps.append('8').append('+').append('8').append(":\u5411\u4e0b\u8df3");
          s_helpTexts[1][2] = comboJumps.toString();
          s_helpTexts[2] = new String[3];
          StringBuffer weaponKeys = new StringBuffer();
          weaponKeys.append('5').append(":\u6254\u5315\u9996\n");
          weaponKeys.append('0').append(":\u6254\u70b8\u836f\n");
          weaponKeys.append('#').append(":\u8d85\u7ea7\u80fd\u91cf");
          s_helpTexts[2][0] = weaponKeys.toString();
          StringBuffer attackKeys = new StringBuffer();
          attackKeys.append('4').append('+').append('4').append(":\u653b\u51fb\u5de6\u65b9\n");
          attackKeys.append('6').append('+').append('6').append(":\u653b\u51fb\u53f3\u65b9\n");
          attackKeys.append('2').append('+').append('2').append(":\u8fde\u7eed\u51fb");
          s_helpTexts[2][1] = attackKeys.toString();
          StringBuffer comboAttacks = new StringBuffer();
          comboAttacks.append('1').append('+').append('1').append(":\u8fde\u7eed\u5de6\u51fb\n");
          comboAttacks.append('3').append('+').append('3').append(":\u8fde\u7eed\u53f3\u51fb");
          s_helpTexts[2][2] = comboAttacks.toString();
          s_helpTexts[3] = new String[1];
          s_helpTexts[3][0] = "\u7279\u6280\u53ef\u4ee5\u8ba9\u82f1\u96c4\u8df3\u5f97\u66f4\u9ad8\n\u4ece\u800c\u907f\u514d\u4e00\u4e9b\u8fdc\u7a0b\u7684\u4f24\u5bb3\u3002";
          s_helpTexts[4] = new String[3];
          StringBuffer otherKeys = new StringBuffer();
          otherKeys.append('8')
              .append("+\u7b49\u5f85:\u955c\u5934\u5411\u4e0b\n\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a\u3001\u8fdb\u5165\u83dc\u5355\n\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\u3001\u8fdb\u5165\u5546\u5e97");
          s_helpTexts[4][0] = otherKeys.toString();
          s_helpTexts[4][1] = "\u8001\u864e\u53ef\u4ee5\u7528\u6765\u50a8\u5b58\u5173\u5361";
          s_helpTexts[4][2] = "\u5f97\u5206\u5230\u8fbe\u4e00\u5b9a\u6570\u989d\uff0c\n\u5c31\u53ef\u4ee5\u5f97\u5230\u5956\u52b1\u7684\u751f\u547d\u3002";
          s_helpPage = 0;
          s_helpSubPage = 0;
          setMessage(s_helpTitles[0], s_helpTexts[0][0]);
        }
        // Action 1 steps back and action 2 forward across sub-pages, rolling into the previous or
        // next page; at the very first or last sub-page the key is ignored. Example: page 1,
        // sub-page 0, back gives page 0 and its last sub-page, 1.
        switch (GameUtil.action) {
          case 1:
            if (s_helpPage == 0 && s_helpSubPage == 0) {
              return;
            }
            s_helpSubPage--;
            if (s_helpSubPage < 0) {
              s_helpPage--;
              s_helpSubPage = s_helpTexts[s_helpPage].length - 1;
            }
            setMessage(s_helpTitles[s_helpPage], s_helpTexts[s_helpPage][s_helpSubPage]);
            return;
          case 2:
            if (s_helpPage == s_helpTitles.length - 1 && s_helpSubPage == s_helpTexts[s_helpPage].length - 1) {
              return;
            }
            s_helpSubPage++;
            if (s_helpSubPage == s_helpTexts[s_helpPage].length) {
              s_helpSubPage = 0;
              s_helpPage++;
            }
            setMessage(s_helpTitles[s_helpPage], s_helpTexts[s_helpPage][s_helpSubPage]);
            return;
          case 4:
            s_gameNextState = 8;
            return;
          default:
            updateMessageScroll();
            return;
        }
      case 14:
      case 16: {
        GameUtil.setFont(0);
        if (s_stateEntered) {
          GameUtil.setSoftkeys(1, -1);
          // The clip leaves out the top font row of the screen, so scrolling lines vanish below
          // it.
          Device.setClip(s_screenX, s_screenY + GameUtil.fontHeight, s_screenWidth,
              s_screenHeight - GameUtil.fontHeight);
          s_scrollLines = GameUtil.wrapText(s_gameState == 14
              ? "\u5728\u53e4\u4ee3,\n\u9b54\u5e7b\u5927\u9646\u6b63\u5728\u7b49\u5019\n\u5b83\u7684\u7edf\u6cbb\u8005,\n\u53ea\u6709\u975e\u5e38\u52c7\u6562,\n\u6709\u8d85\u5f3a\u7684\u6bc5\u529b\u7684\u4eba,\n\u624d\u80fd\u591f\u62c5\u6b64\u91cd\u4efb\u3002\n\n\u73b0\u5728\u4f1f\u5927\u7684\u7ee7\u627f\u4eba\n\u5df2\u7ecf\u8bde\u751f\u4e86\uff0c\n\u4ed6\u5fc5\u987b\u51fb\u8d25\u90aa\u6076\u519b\u56e2\n\u624d\u80fd\u6210\u5c31\u81ea\u5df1\u7684\u547d\u8fd0\u3002\n\n\u795d\u4f60\u6210\u529f\uff01"
              : "\u733f\u4eba\u6b66\u58eb\n ");
          // Text starts one font row above the bottom of the reduced screen.
          s_scrollY = s_screenHeight - GameUtil.fontHeight;
        }
        int textHeight = 0;
        if (s_scrollLines != null) {
          textHeight = s_scrollLines.length * GameUtil.fontHeight;
        }
        // Scrolling goes on until the last line has passed the top (s_scrollY + text height <= 0);
        // action 0 skips. Ten lines of 16 pixels starting at y 288 take 448 frames.
        if (s_scrollY + textHeight > 0 && GameUtil.action != 0) {
          s_scrollY--;
          return;
        }
        // The intro leads into loading the first level; the thanks text leads back to the splash.
        s_gameNextState = s_gameState == 14 ? 0 : 7;
        return;
      }
      case 15:
        if (s_stateEntered) {
          GameUtil.setSoftkeys(1, -1);
        }
        // Level complete: waits for action 0 or 3 seconds. Before level 7 it advances the level
        // and reloads; from level 3 on that needs PurchaseRecord entry 0 or 5 unlocked, otherwise
        // the shop opens on prompt -1 with this state remembered. After level 7 comes the
        // congratulations state.
        if (GameUtil.action != 0 && s_stateFrameTime < 3000) {
          break;
        }
        if (s_level < 7) {
          s_level++;
          // Example: finishing level 2 makes s_level 3, which takes the unlock check; s_level is
          // already raised when the shop opens.
          if (s_level > 2) {
            if (!PurchaseRecord.isUnlocked(0) && !PurchaseRecord.isUnlocked(5)) {
              g_lastState = s_gameState;
              s_shopDialog = -1;
              s_gameNextState = -100;
              return;
            }
            resetGame(1);
            s_gameNextState = 0;
            return;
          }
          resetGame(1);
          s_gameNextState = 0;
          return;
        }
        s_gameNextState = 6;
        return;
      case 17: {
        // Loads /logo0.png and /logo1.png in order, stops at the first failure, and keeps only the
        // images that loaded.
        if (s_stateEntered) {
          Image[] images = new Image[2];
          int loaded = 0;
          while (loaded < 2) {
            try {
              images[loaded] = Image.createImage(new StringBuffer("/logo").append(loaded).append(".png")
                  .toString());
            } catch (Exception e) {
              break;
            }
            loaded++;
          }
          s_logos = new Image[loaded];
          for (int index = 0; index < loaded; index++) {
            s_logos[index] = images[index];
          }
          return;
        }
        // Each logo shows for 3000 ms: with two logos s_logoIndex becomes 1 at 3000 and the splash
        // follows after 6000. With none loaded the splash follows as soon as any frame time has
        // passed.
        if (s_stateFrameTime > 3000 * s_logos.length) {
          s_gameNextState = 7;
          return;
        }
        int logoEnd = (s_logoIndex + 1) * 3000;
        if (s_stateFrameTime >= logoEnd) {
          s_logoIndex++;
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Paints the current state, then the fade wedge, and while a state change is queued releases the
   * resources of the state being left; that release needs draw() to run between the update that
   * queues a change and the one that applies it. Only the -102 branch changes state from here.
   */
  public final void draw() {
    System.out.println(new StringBuffer("gamestate=").append(s_gameState).toString());
    switch (s_gameState) {
      // Send-result screen: after 21 draws it returns to the shop and, if the purchase succeeded
      // while the code is still -4, -5 or -7, grants that item capped at 9; on success any nonzero
      // code is then made positive.
      case -102:
        drawSendResult(Device.graphics);
        g_timeGo++;
        System.out.println(new StringBuffer("g_timeGo ").append(g_timeGo).toString());
        if (g_timeGo > 20) {
          g_timeGo = 0;
          messageScroll = 0;
          // Assigned directly, so no transition setup or cleanup runs for this return to the shop.
          s_gameState = -100;
          if (s_purchaseOk && s_shopDialog != 0) {
            if (s_shopDialog == -4) {
              s_heroBombs += 6;
              if (s_heroBombs >= 9) {
                s_heroBombs = 9;
              }
              System.out.println("s_heroBombs+ ");
            } else if (s_shopDialog == -5) {
              s_heroSuperPowers += 3;
              if (s_heroSuperPowers >= 9) {
                s_heroSuperPowers = 9;
              }
              System.out.println("s_heroSuperPowers+ ");
            } else if (s_shopDialog == -7) {
              s_heroLives += 3;
              if (s_heroLives >= 9) {
                s_heroLives = 9;
              }
              System.out.println("s_heroLives+ ");
            }
            s_shopDialog = (byte) Math.abs(s_shopDialog);
          }
        }
        break;
      case -101:
        drawSending(Device.graphics);
        break;
      case -100:
        drawShop(Device.graphics);
        break;
      case 0: {
        if (s_debug) {
          System.out.println("GAMESTATE_LOAD_LEVEL");
        }
        drawBackground();
        // The progress bar grows in eighths of the width less 2: at 240 pixels each step adds 29,
        // reaching 232 after step 8.
        int barWidth = (s_screenWidth - 2) / 8 * s_loadStep;
        Device.graphics.setColor(-3472128);
        Device.graphics.fillRect(1, 1, barWidth, 4);
        int centerX = s_screenWidth >> 1;
        int centerY = s_screenHeight >> 1;
        Device.graphics.setColor(-8960);
        GameUtil.setFont(1);
        GameUtil.drawWrappedText(new StringBuffer("\u5173\u5361 ").append(s_level).toString(), centerX, centerY, 33);
        Device.graphics.setColor(-1);
        GameUtil.setFont(0);
        String[] levelNames = {"\u8584\u96fe\u68ee\u6797", "\u9ed1\u6697", "\u8fdc\u53e4\u6751\u843d",
            "\u9ed1\u6697\u68ee\u6797", "\u7011\u5e03", "\u57ce\u9547", "\u5730\u72f1"};
        // Level names are indexed from level 1, so s_level must be 1 to 7 here.
        GameUtil.drawWrappedText(levelNames[s_level - 1], centerX, centerY, 17);
        Device.graphics.setColor(-9594509);
        GameUtil.drawWrappedText("\u8bf7\u7a0d\u5019", centerX, s_screenHeight - 2, 33);
        break;
      }
      case 1: {
        if (s_debug) {
          System.out.println("GAMESTATE_INGAME");
        }
        // World layers are drawn in camera-relative coordinates inside the play view: background
        // rectangles, tile map, jars, enemies, items, hero, projectiles, then the softkey markers
        // and the HUD strip.
        Device.setClip(s_viewX, s_viewY, s_viewWidth, s_viewHeight);
        GameUtil.rect1Left = s_cameraLeft;
        GameUtil.rect1Top = s_cameraTop;
        GameUtil.rect1Right = s_cameraRight;
        GameUtil.rect1Bottom = s_cameraBottom;
        int offset = 0;
        // Each background rectangle is trimmed to the camera before filling; width and height add
        // 1 because the stored edges are inclusive.
        for (int index = 0; index < s_bgRectCount; index++, offset += 5) {
          GameUtil.rect2Left = s_data[offset + 0];
          GameUtil.rect2Top = s_data[offset + 1];
          GameUtil.rect2Right = s_data[offset + 2];
          GameUtil.rect2Bottom = s_data[offset + 3];
          if (GameUtil.rectsIntersect()) {
            GameUtil.intersectRects();
            Device.graphics.setColor(s_data[offset + 4]);
            Device.graphics.fillRect(GameUtil.rect2Left - s_cameraLeft, GameUtil.rect2Top - s_cameraTop,
                GameUtil.rect2Right - GameUtil.rect2Left + 1, GameUtil.rect2Bottom - GameUtil.rect2Top + 1);
          }
        }
        GameUtil.drawMap(s_data, 575, s_cameraLeft, s_cameraTop, s_cameraWidth, s_cameraHeight);
        drawJars();
        for (int index = 0; index < s_enemies.length; index++) {
          EnemySprite enemy = s_enemies[index];
          // Enemies in state 0 or 4, or flagged not visible, are not drawn.
          if (enemy.state != 4 && enemy.visible && enemy.state != 0) {
            enemy.draw();
          }
        }
        if (s_itemCount > 0) {
          drawItems();
        }
        s_hero.render();
        if (s_projectileCount > 0) {
          drawProjectiles();
        }
        GameUtil.setFont(0);
        Device.graphics.setColor(-1);
        drawSoftkeyArrows(4, true, true);
        Device.setClip(s_hudX, s_hudY, s_hudWidth, s_hudHeight);
        Device.graphics.setColor(-16777216);
        Device.graphics.drawLine(0, 0, s_hudWidth, 0);
        // The two HUD images sit at the strip's bottom-left and bottom-right (anchors 36 and 40
        // are BOTTOM|LEFT and BOTTOM|RIGHT); the counters between them are redrawn only when
        // s_hudDirty is set, shifted 32 pixels right.
        Device.graphics.drawImage(lionImage, 2, 33, 36);
        if (s_hudDirty) {
          Device.graphics.translate(32, 0);
          drawHud();
          Device.graphics.translate(-32, 0);
          s_hudDirty = false;
        }
        Device.graphics.drawImage(lionImage, 238, 33, 40);
        break;
      }
      case 2:
        if (s_debug) {
          System.out.println("GAMESTATE_INGAME_LEVEL_END");
        }
        break;
      case 3:
      case 4:
      case 5: {
        drawBackground();
        if (s_debug) {
          switch (s_gameState) {
            case 3:
              System.out.println("GAMESTATE_CONTINUE");
              break;
            case 4:
              System.out.println("GAMESTATE_CONTINUE_GAME_OVER");
              break;
            case 5:
              System.out.println("GAMESTATE_CONTINUE_GET_READY");
              break;
            default:
              break;
          }
        }
        System.out.println("GAMESTATE_INGAME_LEVEL_END");
        int centerX = s_screenWidth >> 1;
        int centerY = s_screenHeight >> 1;
        String text;
        int anchor;
        if (s_gameState == 3) {
          GameUtil.setFont(1);
          GameUtil.drawWrappedText("\u7ee7\u7eed", centerX, centerY, 33);
          Device.graphics.setColor(-8960);
          // Countdown from 9 by frame time: 2500 ms shows 7, and from 9000 ms until the state ends
          // after 10000 it shows 0.
          int secondsLeft = 9 - s_stateFrameTime / 1000;
          if (secondsLeft < 0) {
            secondsLeft = 0;
          }
          text = Integer.toString(secondsLeft);
          anchor = 17;
        } else {
          if (s_gameState == 4) {
            GameUtil.setFont(2);
            Device.graphics.setColor(-8960);
            text = "\u6e38\u620f\u7ed3\u675f";
          } else {
            GameUtil.setFont(1);
            Device.graphics.setColor(-8960);
            text = "\u51c6\u5907\uff01";
          }
          anchor = 3;
        }
        GameUtil.drawWrappedText(text, centerX, centerY, anchor);
        GameUtil.setFont(0);
        Device.graphics.setColor(-3472128);
        GameUtil.drawWrappedText(new StringBuffer("\u5269\u4f59\u6b21\u6570 ").append(s_heroCredits).toString(),
            centerX, s_screenHeight - 2, 33);
        break;
      }
      case 6:
        if (s_debug) {
          System.out.println("GAMESTATE_CONGRATULATIONS");
        }
        drawBackground();
        GameUtil.drawWrappedText(
            "\u795d\u8d3a\u4f60\uff01\n\u4f60\u51fb\u8d25\u4e86\u90aa\u6076\u519b\u56e2\uff0c\n\u5b8c\u6210\u4e86\u4f60\u7684\u4f7f\u547d\u3002",
            s_screenWidth >> 1, s_screenHeight >> 1, 3);
        break;
      case 7: {
        drawBackground();
        if (s_debug) {
          System.out.println("GAMESTATE_SPLASH");
        }
        // Title frame 0 goes one font row below the top and footer frame 1 one font row above the
        // bottom, both centered horizontally, then both move if they would overlap.
        int titleWidth = s_splashSprite.getFrameWidth(0);
        int titleHeight = s_splashSprite.getFrameHeight(0);
        s_titleX = s_screenWidth - titleWidth >> 1;
        s_titleY = GameUtil.fontHeight;
        int titleBottom = s_titleY + titleHeight;
        int footerWidth = s_splashSprite.getFrameWidth(1);
        int footerHeight = s_splashSprite.getFrameHeight(1);
        int footerX = s_screenWidth - footerWidth >> 1;
        int footerY = s_screenHeight - GameUtil.fontHeight - footerHeight;
        // On overlap each moves away by half of it, or by one font row if it exceeds two rows:
        // with a 16-pixel font, title bottom 150 and footer top 140 give 11, so each shifts 5.
        int overlap = titleBottom + 1 - footerY;
        if (overlap > 0) {
          int shift = overlap > 2 * GameUtil.fontHeight ? GameUtil.fontHeight : overlap >> 1;
          s_titleY -= shift;
          titleBottom -= shift;
          footerY += shift;
        }
        s_splashSprite.drawFrame(0, s_titleX, s_titleY);
        s_splashSprite.drawFrame(1, footerX, footerY);
        // The prompt blinks 200 ms on and 200 ms off, centered between title and footer.
        if (s_stateTime / 200 % 2 == 0) {
          GameUtil.drawWrappedText("\u6309\u4efb\u610f\u952e", s_screenWidth >> 1,
              titleBottom + (footerY - titleBottom >> 1), 3);
        }
        break;
      }
      case 8: {
        drawBackground();
        if (s_debug) {
          System.out.println("GAMESTATE_MAIN_MENU");
        }
        s_splashSprite.drawFrame(0, s_titleX, s_titleY);
        Device.graphics.setColor(-8960);
        String[] lines = GameUtil.wrapText(menuItemText(s_menuItems[s_menuSelection]));
        // The arrows bracket the last line of the selected label, widened by five widths of splash
        // frame 2, and step 2 pixels inward every 300 ms.
        int textWidth = GameUtil.stringWidth(lines[lines.length - 1]) + 5 * s_splashSprite.getFrameWidth(2);
        int arrowShift = s_stateTime / 300 % 2 == 0 ? 0 : 2;
        int arrowY = Device.viewHeight - 1 - (GameUtil.fontHeight + s_splashSprite.getFrameHeight(2) >> 1) - 4;
        int centerX = s_screenWidth >> 1;
        Device.graphics.setColor(-8960);
        Device.graphics.drawString("< ", centerX - (textWidth >> 1) + arrowShift, arrowY, 24);
        Device.graphics.drawString(" >",
            centerX + 2 + (textWidth >> 1) - s_splashSprite.getFrameWidth(2) - arrowShift, arrowY, 0);
        GameUtil.drawLines(lines, centerX, s_screenHeight, 33);
        break;
      }
      case 9: {
        if (s_debug) {
          System.out.println("GAMESTATE_INGAME_MENU");
        }
        Device.setClip(s_viewX, s_viewY, s_viewWidth, s_viewHeight);
        GameUtil.setFont(0);
        // A black box, one font row per entry plus 4 pixels, is centered vertically in the view.
        int boxHeight = s_menuItems.length * GameUtil.fontHeight + 4;
        int y = s_viewHeight - boxHeight >> 1;
        Device.graphics.setColor(-16777216);
        Device.graphics.fillRect(0, y, s_viewWidth, boxHeight);
        int centerX = s_viewWidth >> 1;
        y += 2;
        for (int index = 0; index < s_menuItems.length; index++, y += GameUtil.fontHeight) {
          Device.graphics.setColor(index == s_menuSelection ? -8960 : -1);
          GameUtil.drawString(menuItemText(s_menuItems[index]), centerX, y, 17);
        }
        break;
      }
      case 10: {
        if (s_debug) {
          System.out.println("GAMESTATE_ENTER_HIGHSCORES");
        }
        drawBackground();
        int centerY = s_screenHeight >> 1;
        int centerX = s_screenWidth >> 1;
        GameUtil.drawWrappedText("\u8f93\u5165\u540d\u79f0", centerX, centerY, 33);
        GameUtil.setFont(2);
        GameUtil.drawNameEntry(-1, -8960, centerX, centerY, 17);
        break;
      }
      case 11: {
        if (s_debug) {
          System.out.println("GAMESTATE_HIGHSCORES");
        }
        drawBackground();
        Device.graphics.setColor(-8960);
        String[] title = GameUtil.wrapText("\u540d\u4eba\u5802");
        int titleHeight = 0;
        if (title != null) {
          titleHeight = title.length * GameUtil.fontHeight;
          GameUtil.drawLines(title, s_screenWidth >> 1, 0, 17);
        }
        // Five rows are centered in the space below the title; each is three letters at
        // widest-character spacing then the score right-aligned, so a row spans 4 widest
        // characters plus 7 digits.
        int tableHeight = 5 * GameUtil.fontHeight;
        int y = titleHeight + (s_screenHeight - tableHeight - titleHeight >> 1);
        int rowWidth = 4 * GameUtil.maxCharWidth() + 7 * GameUtil.charWidth('0');
        Device.graphics.setColor(-1);
        for (int rank = 0; rank < 5; rank++, y += GameUtil.fontHeight) {
          // the new entry blinks
          if (s_highScoreRank != rank || s_stateTime / 100 % 2 != 0) {
            int x = s_screenWidth - rowWidth >> 1;
            for (int letter = 0; letter < 3; letter++) {
              Device.graphics.drawSubstring(s_highScoreNames[rank], letter, 1, x, y, 20);
              x += GameUtil.maxCharWidth();
            }
            int scoreRight = s_screenWidth - (s_screenWidth - rowWidth >> 1);
            GameUtil.drawString(String.valueOf(s_data[590 + rank]), scoreRight, y, 24);
          }
        }
        break;
      }
      case 12:
      case 13:
        drawBackground();
        drawMessage();
        if (s_gameState == 13) {
          Device.graphics.setColor(-3472128);
          // The first page's first sub-page hints only forward, the last page's last sub-page only
          // back, and every other position both ways.
          String pageHint = s_helpPage < s_helpTitles.length - 1
              ? s_helpSubPage == 0 && s_helpPage == 0 ? "\u7ffb\u9875->" : "<-\u7ffb\u9875->"
              : s_helpSubPage < s_helpTexts[s_helpPage].length - 1 ? "<-\u7ffb\u9875->" : "<-\u7ffb\u9875";
          Device.graphics.drawString(pageHint, Device.viewWidth / 2, Device.viewHeight - 1, 33);
        }
        break;
      case 14:
      case 16:
        drawBackground();
        if (s_debug) {
          switch (s_gameState) {
            case 14:
              System.out.println("GAMESTATE_INTRO");
              break;
            case 16:
              System.out.println("GAMESTATE_THANKS");
              break;
            default:
              break;
          }
        }
        Device.setClip(s_screenX, s_screenY + GameUtil.fontHeight, s_screenWidth,
            s_screenHeight - GameUtil.fontHeight);
        GameUtil.drawLines(s_scrollLines, s_screenWidth >> 1, s_scrollY, 17);
        break;
      case 15: {
        // Paints only on the frame the state is entered, so with one draw per update the bonus
        // below is added to the score once; later frames leave the painted screen as it is.
        if (!s_stateEntered) {
          break;
        }
        if (s_debug) {
          System.out.println("GAMESTATE_LEVEL_END");
        }
        drawBackground();
        Device.graphics.setColor(-8960);
        int centerX = s_screenWidth >> 1;
        StringBuffer title = new StringBuffer();
        title.append("\u5173\u5361").append(' ').append(s_level).append(' ').append("\u5b8c\u6210");
        GameUtil.drawWrappedText(title.toString(), centerX, 2, 17);
        Device.graphics.setColor(-1);
        int y = s_screenHeight - 4 * GameUtil.fontHeight >> 1;
        GameUtil.drawWrappedText("\u7ea7\u522b\u5956\u52b1", 2, y, 20);
        // Bonuses scale by difficulty + 1. Example at level 2, difficulty 1, 5 of 5 jars counted
        // and 1 super power: 2000 + 1000 + 200 = 3200, doubled to 6400 by the perfect line.
        int levelBonus = s_level * 500 * (s_difficulty + 1);
        int total = levelBonus;
        GameUtil.drawString(String.valueOf(levelBonus), s_screenWidth - 2, y, 24);
        y += GameUtil.fontHeight;
        GameUtil.drawWrappedText(new StringBuffer().append("\u7f50\u5b50").append(' ').append(s_jarsBroken)
            .append('/').append(s_jarCount).toString(), 2, y, 20);
        int jarBonus = 100 * s_jarsBroken * (s_difficulty + 1);
        total += jarBonus;
        GameUtil.drawString(String.valueOf(jarBonus), s_screenWidth - 2, y, 24);
        y += GameUtil.fontHeight;
        GameUtil.drawString("\u80fd\u91cf", 2, y, 20);
        int powerBonus = s_heroSuperPowers > 0 ? 100 * (s_difficulty + 1) : 0;
        total += powerBonus;
        GameUtil.drawString(String.valueOf(powerBonus), s_screenWidth - 2, y, 24);
        y += GameUtil.fontHeight;
        int perfectX = s_screenWidth >> 1;
        Device.graphics.setColor(-8960);
        // Perfect needs every jar counted as broken and exactly one super power left.
        if (s_jarCount == s_jarsBroken && s_heroSuperPowers == 1) {
          GameUtil.drawString("\u5b8c\u7f8e", perfectX, y, 17);
          total *= 2;
        }
        int bottom = s_screenHeight - 2;
        GameUtil.drawString("\u5408\u8ba1", 2, bottom, 36);
        GameUtil.drawString(String.valueOf(total), s_screenWidth - 2, bottom, 40);
        // Added unscaled, since each part already carries the difficulty factor.
        addScore(total, false);
        break;
      }
      case 17:
        if (s_debug) {
          System.out.println("GAMESTATE_PROVIDER_LOGO");
        }
        Device.setClip(0, 0, Device.screenWidth, Device.screenHeight);
        Device.graphics.setColor(16777215);
        Device.graphics.fillRect(0, 0, Device.screenWidth, Device.screenHeight);
        // The logo is centered on a white screen; an index past the loaded logos draws nothing.
        if (s_logos != null && s_logoIndex < s_logos.length) {
          Image logo = s_logos[s_logoIndex];
          Device.graphics.drawImage(logo, Device.viewWidth - logo.getWidth() >> 1,
              Device.viewHeight - logo.getHeight() >> 1, 20);
        }
        break;
      default:
        break;
    }
    // The wedge is still drawn on the frame the fade ends, then s_fadeWasActive drops to false.
    if (s_fading || s_fadeWasActive) {
      s_fadeWasActive = s_fading;
      int width;
      int height;
      if (s_fadeFullScreen) {
        Device.setClip(s_screenX, s_screenY, s_screenWidth, s_screenHeight);
        width = s_screenWidth;
        height = s_screenHeight;
      } else {
        Device.setClip(s_viewX, s_viewY, s_viewWidth, s_viewHeight);
        width = s_viewWidth;
        height = s_viewHeight;
      }
      Device.graphics.setColor(-16777216);
      // A pie wedge of an ellipse twice the area's size and centered on it, so it reaches the
      // corners; the sweep starts at 0 degrees and grows counterclockwise with s_fadeAmount.
      Device.graphics.fillArc(-width >> 1, -height >> 1, width << 1, height << 1, 0, s_fadeAmount * 360 >> 8);
    }
    // Cleanup runs here because s_gameState is still the leaving state; the next update() applies
    // the change.
    if (s_gameNextState != -1) {
      // release what the leaving state used
      switch (s_gameState) {
        case 1:
          // The level stays loaded between play and the in-game menu in either direction; leaving
          // either to anything else unloads it.
          if (s_gameNextState != 9) {
            unloadLevel();
          }
          break;
        case 7:
          s_splashSprite = null;
          break;
        case 8:
          s_splashSprite = null;
          break;
        case 9:
          if (s_gameNextState != 1) {
            unloadLevel();
          }
          break;
        case 12:
        case 13:
          s_helpTitles = null;
          s_helpTexts = null;
          clearMessage();
          break;
        case 14:
        case 16:
          s_scrollLines = null;
          break;
        default:
          break;
      }
      // Input and the frame timer are reset so no key or long frame carries into the new state.
      GameUtil.clearKeys();
      AALMidlet.resetTimer();
    }
  }

  /**
   * Clears the device screen to black, draws the softkey labels in the bar, then leaves the clip
   * on the screen area with font 0 and white set for the caller.
   */
  private static void drawBackground() {
    Device.setClip(0, 0, Device.screenWidth, Device.screenHeight);
    Device.graphics.setColor(-16777216);
    Device.graphics.fillRect(0, 0, Device.screenWidth, Device.screenHeight);
    Device.setClip(s_softkeyBarX, s_softkeyBarY, s_softkeyBarWidth, s_softkeyBarHeight);
    GameUtil.setFont(0);
    Device.graphics.setColor(-8960);
    drawSoftkeys();
    Device.setClip(s_screenX, s_screenY, s_screenWidth, s_screenHeight);
    GameUtil.setFont(0);
    Device.graphics.setColor(-1);
  }

  private static void drawSoftkeys() {
    drawSoftkey(GameUtil.leftSoftkey);
    drawSoftkey(GameUtil.rightSoftkey);
  }

  /**
   * A negative softkey means none. Softkey 0 is drawn as interface frame 17 bobbing 1 pixel every
   * 300 ms when the interface sprite is loaded; otherwise the label goes to the bottom corner its
   * alignment picks, right when softkeyAlign is 1.
   */
  private static void drawSoftkey(int softkey) {
    if (softkey < 0) {
      return;
    }
    int align = GameUtil.softkeyAlign[softkey];
    if (softkey == 0 && s_interfaceSprite != null) {
      int x = 1;
      if (align == 1) {
        x = Device.viewWidth - 1 - s_interfaceSprite.getFrameWidth(17);
      }
      int y = Device.viewHeight - 1 - s_interfaceSprite.getFrameHeight(17) - s_stateTime / 300 % 2;
      s_interfaceSprite.drawFrame(17, x, y);
      return;
    }
    int x = 1;
    int anchor;
    if (align == 1) {
      anchor = 40;
      x = Device.viewWidth - 1;
    } else {
      anchor = 36;
    }
    int y = Device.viewHeight - 1;
    GameUtil.drawString(GameUtil.softkeyLabels[softkey], x, y, anchor);
  }

  /**
   * Performs load step s_loadStep and then advances it. Order matters: step 2 reads the objects
   * parsed in step 1, step 3 places the hero at the start found in step 2, and projectile types 4
   * and 5 need the effects from step 6. Step 4 only advances.
   */
  private static void loadLevelStep() throws Exception {
    switch (s_loadStep) {
      case 0: {
        DataInputStream heroStream = Device.openStream("byu.tyu.ts", true);
        s_heroSprite = Sprite.load(heroStream, null, null, false, true);
        heroStream.close();
        DataInputStream archerStream = Device.openStream("barcher.tarcher.ts", true);
        s_archerSprite = Sprite.load(archerStream, null, null, false, true);
        archerStream.close();
        DataInputStream soldierStream = Device.openStream("bsoldier.tsoldier.ts", true);
        s_soldierSprite = Sprite.load(soldierStream, null, null, false, true);
        soldierStream.close();
        DataInputStream itemsStream = Device.openStream("bitems.titems.ts", true);
        s_itemsSprite = Sprite.load(itemsStream, null, null, false, false);
        itemsStream.close();
        break;
      }
      case 1: {
        // Two-digit file name from the level: level 3 reads lvl03.area.
        String fileName = new StringBuffer().append("lvl").append(s_level / 10 % 10).append(s_level % 10)
            .append(".area").toString();
        DataInputStream stream = Device.openStream(fileName, false);
        int mapWidth = stream.readUnsignedShort();
        int mapHeight = stream.readUnsignedShort();
        // Two header bytes are read and ignored.
        stream.readUnsignedByte();
        stream.readUnsignedByte();
        GameUtil.loadTileset(stream);
        GameUtil.createMap(mapWidth, mapHeight, GameUtil.tileMode);
        // One attribute byte per tile follows the tileset; the table length comes from loading the
        // tileset.
        for (int index = 0; index < GameUtil.tileAttributes.length; index++) {
          GameUtil.tileAttributes[index] = (byte) stream.readUnsignedByte();
        }
        s_bgRectCount = stream.readUnsignedByte();
        if (s_bgRectCount > 0) {
          int offset = 0;
          // Rectangles are stored as x, y, width, height and converted to inclusive edges: x 10
          // with width 20 gives right 29.
          for (int index = 0; index < s_bgRectCount; index++, offset += 5) {
            s_data[offset + 0] = stream.readShort();
            s_data[offset + 1] = stream.readShort();
            s_data[offset + 2] = s_data[offset + 0] + stream.readShort() - 1;
            s_data[offset + 3] = s_data[offset + 1] + stream.readShort() - 1;
            s_data[offset + 4] = stream.readInt();
          }
        }
        // Objects are buffered so the enemy array can be sized before any enemy is created.
        s_objectCount = stream.readUnsignedByte();
        s_objectPositions = new short[s_objectCount << 1];
        s_objectTypes = new byte[s_objectCount];
        s_enemyCount = 0;
        for (int index = 0; index < s_objectCount; index++) {
          s_objectPositions[index << 1] = stream.readShort();
          s_objectPositions[(index << 1) + 1] = stream.readShort();
          s_objectTypes[index] = (byte) stream.readUnsignedByte();
          switch (s_objectTypes[index] & 0xf) {
            case 1:
            case 2:
            case 3:
              s_enemyCount++;
              break;
            default:
              break;
          }
        }
        // Zone records are x, y, width, height and type; Java evaluates the arguments left to
        // right, so the reads follow the record order.
        int zoneCount = stream.readUnsignedByte();
        s_checkpointCount = 0;
        s_endZoneCount = 0;
        for (int index = 0; index < zoneCount; index++) {
          addZone(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(),
              stream.readUnsignedByte());
        }
        stream.close();
        break;
      }
      case 2: {
        s_heroStartX = 0;
        s_heroStartY = 0;
        s_jarCount = 0;
        s_jarsBroken = 0;
        s_enemies = new EnemySprite[s_enemyCount];
        int enemyIndex = 0;
        EnemySprite firstArcher = null;
        EnemySprite firstSoldier = null;
        for (int index = 0; index < s_objectCount; index++) {
          short x = s_objectPositions[index << 1];
          short y = s_objectPositions[(index << 1) + 1];
          // The high nibble is the object parameter, with 0 read as 7; for jars it is the item
          // code, and 7 makes dropItem pick a random item.
          int param = (s_objectTypes[index] & 0xf0) >> 4;
          if (param == 0) {
            param = 7;
          }
          switch (s_objectTypes[index] & 0xf) {
            case 0:
              addJar(x, y, param);
              break;
            case 1:
              // later enemies of a type share the first one's data
              if (firstArcher == null) {
                firstArcher = new EnemySprite(1, enemyIndex, param, x, y);
                s_enemies[enemyIndex] = firstArcher;
              } else {
                s_enemies[enemyIndex] = new EnemySprite(firstArcher, enemyIndex, param, x, y);
              }
              enemyIndex++;
              break;
            case 2:
              if (firstSoldier == null) {
                firstSoldier = new EnemySprite(2, enemyIndex, param, x, y);
                s_enemies[enemyIndex] = firstSoldier;
              } else {
                s_enemies[enemyIndex] = new EnemySprite(firstSoldier, enemyIndex, param, x, y);
              }
              enemyIndex++;
              break;
            case 3: {
              // The boss sprite is loaded only when the level contains a boss object.
              DataInputStream bossStream = Device.openStream("bboss.tboss.ts", true);
              s_bossSprite = Sprite.load(bossStream, null, null, false, true);
              bossStream.close();
              s_enemies[enemyIndex] = new EnemySprite(3, enemyIndex, param, x, y);
              enemyIndex++;
              break;
            }
            // Kind 15 marks the hero start; without one the hero starts at 0,0.
            case 15:
              s_heroStartX = x;
              s_heroStartY = y;
              break;
            default:
              break;
          }
        }
        s_objectPositions = null;
        s_objectTypes = null;
        break;
      }
      case 3:
        // Key hints are on for level 1 only.
        g_showHints = s_level == 1 ? 1 : 0;
        s_hero = new Hero();
        s_hero.posX = s_heroStartX;
        s_hero.posY = s_heroStartY;
        break;
      case 5: {
        DataInputStream stream = Device.openStream("binterface.tinterface.ts", true);
        s_interfaceSprite = Sprite.load(stream, null, null, false, false);
        stream.close();
        break;
      }
      // Weapon frame map: entries 0 to 20 map to themselves, and entries 21 and 22 reuse frames 19
      // and 20 with flag 4.
      case 6: {
        byte[] frames = new byte[23];
        byte[] flags = new byte[23];
        for (int index = 0; index < 21; index++) {
          frames[index] = (byte) index;
        }
        frames[21] = 19;
        flags[21] = 4;
        frames[22] = 20;
        flags[22] = 4;
        DataInputStream stream = Device.openStream("bweap.tweap.ts", true);
        s_weaponSprite = Sprite.load(stream, frames, flags, false, false);
        stream.close();
        // The three effects animate frames of the weapon sprite, so it must be loaded first.
        s_explosionEffect = Animation.load("wexplo", s_weaponSprite, 1);
        s_bombEffect = Animation.load("wbomb", s_weaponSprite, 0);
        s_hitEffect = Animation.load("whit", s_weaponSprite, 1);
        break;
      }
      // Slots 5, 2, 3 and 4 hold the level, dead, impact and bonus sounds; update() plays slot 5
      // when loading ends.
      case 7:
        Device.loadSound("level", 5);
        Device.loadSound("dead", 2);
        Device.loadSound("impact", 3);
        Device.loadSound("bonus", 4);
        break;
      default:
        break;
    }
    s_loadStep++;
  }

  /**
   * Drops the level's resources so state 0 can load the next one; it expects a loaded level, since
   * it calls release on the enemies, hero and effects directly.
   */
  private static void unloadLevel() {
    for (int index = 0; index < s_enemies.length; index++) {
      s_enemies[index].release();
      s_enemies[index] = null;
    }
    s_enemies = null;
    s_hero.release();
    s_hero = null;
    s_heroSprite = null;
    s_archerSprite = null;
    s_soldierSprite = null;
    s_itemsSprite = null;
    s_bossSprite = null;
    s_interfaceSprite = null;
    s_weaponSprite = null;
    GameUtil.freeMap();
    GameUtil.tileAttributes = null;
    s_explosionEffect.release();
    s_explosionEffect = null;
    s_hitEffect.release();
    s_hitEffect = null;
    s_bombEffect.release();
    s_bombEffect = null;
  }

  /**
   * Paints the HUD counters from the translated origin: health pips, then lives, bombs and super
   * powers as one digit frame each, then a seven-digit score.
   */
  private static void drawHud() {
    Device.graphics.setColor(-16777216);
    Device.graphics.fillRect(0, 0, Device.viewWidth, Device.viewHeight);
    s_interfaceSprite.drawFrame(0, 0, 3);
    int x = 7;
    // Pips stand for health above 1: with a maximum of 4 three pips are drawn, and health 3 fills
    // the first two.
    int maxHealth = getDifficultyValue(0);
    int health = s_heroHealth;
    maxHealth--;
    health--;
    for (int pip = 1; pip <= maxHealth; pip++, x += 9) {
      s_interfaceSprite.drawFrame(health >= pip ? 5 : 6, x, 9);
    }
    s_interfaceSprite.drawFrame(2, 51, 0);
    // Frame 7 + n draws digit n, so these counters must stay between 0 and 9.
    s_interfaceSprite.drawFrame(7 + s_heroLives, 63, 25);
    s_interfaceSprite.drawFrame(2, 76, 0);
    s_interfaceSprite.drawFrame(3, 81, 5);
    s_interfaceSprite.drawFrame(7 + s_heroBombs, 88, 25);
    s_interfaceSprite.drawFrame(2, 101, 0);
    s_interfaceSprite.drawFrame(4, 106, 5);
    s_interfaceSprite.drawFrame(7 + s_heroSuperPowers, 114, 25);
    s_interfaceSprite.drawFrame(1, 126, 3);
    // Digits are drawn right to left from x 163, 6 pixels apart, with leading zeros: 1234 shows as
    // 0001234.
    int score = s_score;
    int digitX = 163;
    for (int digit = 0; digit < 7; digit++, digitX -= 6) {
      s_interfaceSprite.drawFrame(7 + score % 10, digitX, 10);
      score /= 10;
    }
  }

  /**
   * Centers a play area of at most 240 by 323 in the device screen and splits it into the play
   * view and a 35-pixel HUD below, then takes one font row off the screen area's bottom for the
   * softkey bar. Example 240 by 320 with a 16-pixel font: view height 285, HUD at y 285, screen
   * height 304, bar at 304.
   */
  public final void setScreenSize(int width, int height) {
    s_screenX = width > 240 ? width - 240 >> 1 : 0;
    s_screenY = height > 323 ? height - 323 >> 1 : 0;
    s_screenWidth = width < 240 ? width : 240;
    s_screenHeight = height < 323 ? height : 323;
    s_viewX = s_screenX;
    s_viewY = s_screenY;
    s_viewWidth = s_screenWidth;
    s_viewHeight = s_screenHeight - 35;
    s_hudX = s_screenX;
    s_hudY = s_screenY + s_viewHeight;
    s_hudWidth = s_screenWidth;
    s_hudHeight = 35;
    s_cameraWidth = s_viewWidth;
    s_cameraHeight = s_viewHeight;
    GameUtil.setFont(0);
    // This reduction comes after the view and HUD are sized, so the bar overlaps the HUD area
    // rather than shrinking the view.
    s_screenHeight -= GameUtil.fontHeight;
    s_softkeyBarX = s_screenX;
    s_softkeyBarY = s_screenY + s_screenHeight;
    s_softkeyBarWidth = s_screenWidth;
    s_softkeyBarHeight = GameUtil.fontHeight;
  }

  /**
   * Moves the camera center toward a target near the hero, keeps it inside the map of 22-pixel
   * tiles, and recomputes the edges and the active rectangle; nothing moves while the hero is in
   * state 3.
   */
  private static void updateCamera() {
    if (s_hero.state == 3) {
      return;
    }
    int heroX = s_hero.posX;
    // The tracked point is 22 pixels above the hero's feet.
    int heroY = s_hero.posY - 22;
    int halfWidth = s_cameraWidth >> 1;
    int halfHeight = s_cameraHeight >> 1;
    int mapWidth = GameUtil.mapWidth * 22;
    int mapHeight = GameUtil.mapHeight * 22;
    int thirdWidth = s_cameraWidth / 3;
    int thirdHeight = s_cameraHeight / 3;
    // Horizontal lead: the target is a sixth of the width beside the hero, on the side chosen by
    // facing 64, or on the hero for action row 12. Width 240: third 80, half 120, so the target is
    // heroX - 40 or heroX + 40.
    int targetX = s_hero.actionRow == 12 ? heroX
        : s_hero.facing == 64 ? heroX + thirdWidth - halfWidth : heroX - thirdWidth + halfWidth;
    int dx = targetX - s_cameraX;
    int roundX = 7;
    if (dx < 0) {
      roundX = -7;
    }
    // Eases an eighth of the gap per call, rounding away from zero so any gap moves at least 1
    // pixel: gap 20 moves 3, gap -1 moves -1.
    s_cameraX += (roundX + dx) / 8;
    // Entering look-down records the current Y once.
    if (s_lookDown && s_cameraLockY == -1) {
      s_cameraLockY = s_cameraY;
    }
    int targetY = s_cameraY;
    // Outside look-down the camera moves vertically only when the hero leaves the middle third,
    // then puts the hero a third from that edge. Height 285: third 95, so a hero above top + 95
    // targets heroY + 47.
    if (!s_lookDown) {
      if (heroY < s_cameraTop + thirdHeight) {
        targetY = heroY - thirdHeight + halfHeight;
      } else if (heroY > s_cameraBottom - thirdHeight) {
        targetY = heroY + thirdHeight - halfHeight;
      }
    } else {
      // Look-down aims a third of the height below the hero, or on the hero for action row 12,
      // held so the view does not pass the map bottom.
      targetY = heroY + thirdHeight;
      if (s_hero.actionRow == 12) {
        targetY = heroY;
      }
      if (targetY + halfHeight >= mapHeight) {
        targetY = mapHeight - halfHeight;
      }
    }
    int dy = targetY - s_cameraY;
    int roundY = 3;
    if (dy < 0) {
      roundY = -3;
    }
    // Vertical easing uses quarters with the same rounding: gap 10 moves 3.
    s_cameraY += (roundY + dy) / 4;
    if (s_cameraY == s_cameraLockY) {
      s_cameraLockY = -1;
    }
    // Clamps to the map; the odd-size bit keeps the last column or row inside when width or height
    // is odd.
    int oddWidth = s_cameraWidth & 1;
    int oddHeight = s_cameraHeight & 1;
    if (s_cameraX - halfWidth < 0) {
      s_cameraX = halfWidth;
    } else if (s_cameraX + halfWidth + oddWidth > mapWidth) {
      s_cameraX = mapWidth - halfWidth - oddWidth;
    }
    if (s_cameraY - halfHeight < 0) {
      s_cameraY = halfHeight;
    } else if (s_cameraY + halfHeight + oddHeight > mapHeight) {
      s_cameraY = mapHeight - halfHeight - oddHeight;
    }
    s_cameraLeft = s_cameraX - halfWidth;
    s_cameraTop = s_cameraY - halfHeight;
    s_cameraRight = s_cameraLeft + s_cameraWidth - 1;
    s_cameraBottom = s_cameraTop + s_cameraHeight - 1;
    // Active rectangle: the camera grown by 44 pixels on each side.
    s_activeLeft = s_cameraLeft - 44;
    s_activeTop = s_cameraTop - 44;
    s_activeRight = s_cameraRight + 44;
    s_activeBottom = s_cameraBottom + 44;
  }

  /**
   * Tests GameUtil's rect1 against the camera with inclusive edges.
   */
  private static boolean isRectOnScreen() {
    if (GameUtil.rect1Left <= s_cameraRight && GameUtil.rect1Right >= s_cameraLeft
        && GameUtil.rect1Top <= s_cameraBottom && GameUtil.rect1Bottom >= s_cameraTop) {
      return true;
    }
    return false;
  }

  /**
   * Appends a box to the hero table (owner 0) or the enemy table (any other owner) with inclusive
   * edges: x 10 with width 11 gives right 20. A ninth box in a frame is dropped. Direction 0 tells
   * the checks to push away from originX; a non-negative projectileSlot makes a hit also trigger
   * that projectile's impact.
   */
  public static void addHitbox(int x, int y, int width, int height, int owner, int damage, int originX,
      int direction, int projectileSlot) {
    int offset;
    if (owner == 0) {
      if (s_heroHitboxCount >= 8) {
        return;
      }
      offset = 100 + 8 * s_heroHitboxCount++;
    } else {
      if (s_enemyHitboxCount >= 8) {
        return;
      }
      offset = 164 + 8 * s_enemyHitboxCount++;
    }
    s_data[offset + 0] = x;
    s_data[offset + 1] = y;
    s_data[offset + 2] = x + width - 1;
    s_data[offset + 3] = y + height - 1;
    s_data[offset + 4] = damage;
    s_data[offset + 5] = originX;
    s_data[offset + 6] = direction;
    s_data[offset + 7] = projectileSlot;
  }

  /**
   * Tests each eligible enemy against every hero box. Damage goes through takeDamage; an enemy
   * left with hp 0 or less enters state 3, drops its item unless it is the boss, and scores 30, 20
   * or 1000 points for kinds 1, 2 and 3, scaled by difficulty; a struck survivor enters state 2.
   */
  private static void checkEnemyHits() {
    int points = 0;
    for (int index = 0; index < s_enemies.length; index++) {
      EnemySprite enemy = s_enemies[index];
      // Eligible: state 1, or state 2 after 200 ms in it, which gives a struck enemy a short grace
      // period; a boss only in state 1.
      if ((enemy.state == 1 || enemy.state == 2 && enemy.stateTime >= 200) && (enemy.kind != 3 || enemy.state == 1)) {
        int width = enemy.getWidth();
        // Enemy box centered on x with its feet at y: width 15 spans x-7 to x+7, width 16 spans
        // x-7 to x+8.
        GameUtil.rect1Left = enemy.x - (width - 1) / 2;
        GameUtil.rect1Right = enemy.x + width / 2;
        GameUtil.rect1Top = enemy.y - enemy.getHeight() + 1;
        GameUtil.rect1Bottom = enemy.y;
        boolean hit = false;
        int offset = 100;
        for (int box = 0; box < s_heroHitboxCount; box++, offset += 8) {
          GameUtil.rect2Left = s_data[offset + 0];
          GameUtil.rect2Right = s_data[offset + 2];
          GameUtil.rect2Top = s_data[offset + 1];
          GameUtil.rect2Bottom = s_data[offset + 3];
          if (GameUtil.rectsIntersect()) {
            // Projectile slot behind this box, negative when the box is not a projectile.
            int projectile = s_data[offset + 7];
            int projectileOffset = 272 + 10 * projectile;
            boolean canImpact = true;
            switch (enemy.kind) {
              case 2:
                System.out.println("ACTOR_TYPE_WARRIOR");
                break;
              case 3:
                // A boss takes no damage from projectile type 2, though the projectile still turns
                // into its impact effect.
                if (projectile >= 0 && s_data[projectileOffset] == 2) {
                  canImpact = false;
                  System.out.println("canImpact = false;");
                }
                break;
              default:
                break;
            }
            int damage = s_data[offset + 4];
            if (canImpact && damage > 0) {
              int direction = s_data[offset + 6];
              // Direction 0 pushes the enemy away from the box's origin x.
              if (direction == 0) {
                direction = enemy.x - s_data[offset + 5];
              }
              enemy.takeDamage(damage, direction);
              hit = true;
            }
            // The effect is placed on the projectile's own box, which is rect2 here.
            if (projectile >= 0) {
              impactProjectile(projectile, 2);
            }
          }
        }
        if (hit) {
          if (enemy.hp <= 0) {
            enemy.setState(3);
            if (enemy.kind != 3) {
              dropItem(enemy.dropItem, enemy.x, enemy.y);
            }
            switch (enemy.kind) {
              case 1:
                points = 30;
                break;
              case 2:
                points = 20;
                break;
              case 3:
                points = 1000;
                break;
              default:
                break;
            }
            addScore(points, true);
            // continue keeps a dead enemy from being put into state 2.
            continue;
          }
          enemy.setState(2);
        }
      }
    }
  }

  /**
   * Runs only while the hero is in state 0. Each overlapping box calls knockBack(), but the hurt
   * state is set once.
   */
  private static void checkHeroHits() {
    // Hero box 21 pixels wide around posX, from the feet up by the hero's height; enemy boxes go
    // in rect1, so rect set 1 places an impact on the projectile's own box.
    GameUtil.rect2Left = s_hero.posX - 10;
    GameUtil.rect2Right = s_hero.posX + 10;
    GameUtil.rect2Top = s_hero.posY - s_hero.getHeight() + 1;
    GameUtil.rect2Bottom = s_hero.posY;
    int offset = 164;
    boolean hit = false;
    for (int box = 0; box < s_enemyHitboxCount; box++, offset += 8) {
      GameUtil.rect1Left = s_data[offset + 0];
      GameUtil.rect1Right = s_data[offset + 2];
      GameUtil.rect1Top = s_data[offset + 1];
      GameUtil.rect1Bottom = s_data[offset + 3];
      if (GameUtil.rectsIntersect()) {
        int damage = s_data[offset + 4];
        if (damage > 0) {
          int direction = s_data[offset + 6];
          if (direction == 0) {
            direction = s_hero.posX - s_data[offset + 5];
          }
          s_hero.knockBack(damage, direction);
          hit = true;
        }
        int projectile = s_data[offset + 7];
        if (projectile >= 0) {
          impactProjectile(projectile, 1);
        }
      }
    }
    if (hit) {
      s_hero.setState(1);
    }
  }

  /**
   * Stores a zone with inclusive edges: type 0 into the 10 checkpoint entries from s_data[228],
   * type 1 into the single end-zone entry at 268; zones past those counts are ignored.
   */
  private static void addZone(int x, int y, int width, int height, int type) {
    int offset = 0;
    switch (type) {
      case 0:
        if (s_checkpointCount >= 10) {
          return;
        }
        offset = 228 + 4 * s_checkpointCount++;
        break;
      case 1:
        if (s_endZoneCount >= 1) {
          return;
        }
        offset = 268 + 4 * s_endZoneCount++;
        break;
      default:
        break;
    }
    s_data[offset++] = x;
    s_data[offset++] = y;
    s_data[offset++] = x + width - 1;
    s_data[offset] = y + height - 1;
  }

  /**
   * Writes a projectile into the given slot, or into the first free slot (type 0) when slot is
   * negative; only the search raises s_projectileCount, so a given slot is overwritten in place.
   * With all 10 slots busy the spawn is dropped.
   */
  public static void spawnProjectile(int type, int owner, int x, int y, int dx, int dy, int slot) {
    int offset = 272 + slot * 10;
    if (slot < 0) {
      // look for a free slot
      offset = 272;
      int index = 0;
      while (index < 10) {
        if (s_data[offset] == 0) {
          s_projectileCount++;
          break;
        }
        index++;
        offset += 10;
      }
      if (index == 10) {
        return;
      }
    }
    // Lifetime in ms: 2000 for types 1 to 3, the effect's full length for explosion 4 and hit 5,
    // 4000 for type 6.
    switch (type) {
      case 1:
        s_data[offset + 2] = 2000;
        break;
      case 2:
      case 3:
        s_data[offset + 2] = 2000;
        break;
      case 4:
        s_data[offset + 2] = s_explosionEffect.totalDuration;
        break;
      case 5:
        s_data[offset + 2] = s_hitEffect.totalDuration;
        break;
      case 6:
        s_data[offset + 2] = 4000;
        break;
      default:
        break;
    }
    s_data[offset + 0] = type;
    s_data[offset + 1] = owner;
    s_data[offset + 3] = dx;
    s_data[offset + 4] = dy;
    s_data[offset + 5] = x;
    s_data[offset + 6] = y;
    // The three animation ints start at 0 so a reused slot begins its effect from the start.
    s_data[offset + 7] = 0;
    s_data[offset + 7 + 1] = 0;
    s_data[offset + 7 + 2] = 0;
  }

  /**
   * Frees all 10 slots and zeroes the count.
   */
  public static void clearProjectiles() {
    int offset = 272;
    for (int index = 0; index < 10; index++, offset += 10) {
      s_data[offset] = 0;
    }
    s_projectileCount = 0;
  }

  // turns the projectile in the slot into its impact effect, placed on the given rectangle
  private static void impactProjectile(int slot, int rectSet) {
    int left;
    int right;
    int bottom;
    // Rect set 1 reads rect1, any other value rect2; callers pass whichever holds the projectile's
    // own box.
    switch (rectSet) {
      case 1:
        left = GameUtil.rect1Left;
        right = GameUtil.rect1Right;
        bottom = GameUtil.rect1Bottom;
        break;
      default:
        left = GameUtil.rect2Left;
        right = GameUtil.rect2Right;
        bottom = GameUtil.rect2Bottom;
        break;
    }
    int offset = 272 + slot * 10;
    int x = 0;
    int y = 0;
    int effectType = 0;
    // Type 1 becomes explosion 4 at its x and box bottom (box x-5 to x+5, so right - 5 is x);
    // types 2 and 3 become hit 5 at the leading edge chosen by the sign of dx; type 6 becomes
    // explosion 4 at its x. The owner is kept, so the effect's boxes land in the same hitbox
    // table.
    switch (s_data[offset]) {
      case 1:
        x = right - 5;
        y = bottom;
        effectType = 4;
        break;
      case 2:
        x = s_data[offset + 3] > 0 ? right : left;
        y = bottom - 2;
        effectType = 5;
        break;
      case 3:
        x = s_data[offset + 3] > 0 ? right : left;
        y = bottom - 1;
        effectType = 5;
        break;
      case 6:
        x = right - 8;
        y = bottom;
        effectType = 4;
        break;
      default:
        break;
    }
    // Any other type yields effect type 0, which frees the slot.
    spawnProjectile(effectType, s_data[offset + 1], x, y, 0, 0, slot);
  }

  /**
   * Registers a hitbox for each live projectile except hit effects (5). Bombs (1) and type 6 carry
   * damage 0 and only trigger their impact; types 2 and 3 deal 1 and the explosion 2. dx is the
   * direction, so the explosion's dx of 0 pushes targets away from its center.
   */
  private static void addProjectileHitboxes() {
    int offset = 272;
    for (int slot = 0; slot < 10; slot++, offset += 10) {
      int type = s_data[offset];
      if (type != 0 && type != 5) {
        int owner = s_data[offset + 1];
        int x = s_data[offset + 5];
        int y = s_data[offset + 6];
        int dx = s_data[offset + 3];
        switch (type) {
          case 1:
            addHitbox(x - 5, y - 5, 11, 11, owner, 0, x, dx, slot);
            break;
          case 2:
            addHitbox(x, y, 15, 4, owner, 1, x, dx, slot);
            break;
          case 3:
            addHitbox(x, y, 28, 2, owner, 1, x, dx, slot);
            break;
          case 4:
            addHitbox(x - 20, y - 45 + 1, 42, 45, owner, 2, x, dx, slot);
            break;
          case 6:
            addHitbox(x - 8, y - 8, 17, 17, owner, 0, x, dx, slot);
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Moves each live projectile: expired or off-camera slots are freed, bombs gain gravity, types 1
   * to 3 turn into their impact on hitting the map, and effects advance their animation.
   */
  private static void updateProjectiles(int dt) {
    int offset = 272;
    for (int slot = 0; slot < 10; slot++, offset += 10) {
      int type = s_data[offset];
      if (type == 0) {
        continue;
      }
      // The shortened lifetime is stored back only if the projectile survives this frame.
      int lifetime = s_data[offset + 2] - dt;
      if (lifetime <= 0) {
        s_data[offset] = 0;
        s_projectileCount--;
        continue;
      }
      int x = s_data[offset + 5];
      int y = s_data[offset + 6];
      // rect1 becomes the projectile's current box, used for the on-screen test and for map
      // collision.
      switch (type) {
        case 1:
          GameUtil.rect1Left = x - 5;
          GameUtil.rect1Right = x + 5;
          GameUtil.rect1Top = y - 5;
          GameUtil.rect1Bottom = y + 5;
          break;
        case 2:
          GameUtil.rect1Left = x;
          GameUtil.rect1Right = x + 15 - 1;
          GameUtil.rect1Top = y;
          GameUtil.rect1Bottom = y + 4 - 1;
          break;
        case 3:
          GameUtil.rect1Left = x;
          GameUtil.rect1Right = x + 28 - 1;
          GameUtil.rect1Top = y;
          GameUtil.rect1Bottom = y + 2 - 1;
          break;
        case 4:
          GameUtil.rect1Left = x - 20;
          GameUtil.rect1Right = x + 21;
          GameUtil.rect1Top = y - 45 - 1;
          GameUtil.rect1Bottom = y;
          break;
        case 5:
          GameUtil.rect1Left = x - 6;
          GameUtil.rect1Right = x + 7;
          GameUtil.rect1Top = y - 6;
          GameUtil.rect1Bottom = y + 7;
          break;
        case 6:
          GameUtil.rect1Left = x - 8;
          GameUtil.rect1Right = x + 8;
          GameUtil.rect1Top = y - 8;
          GameUtil.rect1Bottom = y + 8;
          break;
        default:
          break;
      }
      // Anything outside the camera rectangle is removed at once, before its lifetime ends.
      if (!isRectOnScreen()) {
        s_data[offset] = 0;
        s_projectileCount--;
        continue;
      }
      int dx = s_data[offset + 3];
      int dy = s_data[offset + 4];
      boolean collides;
      switch (type) {
        case 1:
          s_bombEffect.locate(s_data, offset + 7, dt);
          // Bomb gravity: dy grows by 3 per frame up to 14, so -10 runs -7, -4, -1, 2 and on to
          // 14.
          dy += 3;
          if (dy > 14) {
            dy = 14;
          }
          collides = true;
          break;
        case 2:
        case 3:
          collides = true;
          break;
        case 4:
          s_explosionEffect.locate(s_data, offset + 7, dt);
          collides = false;
          break;
        case 5:
          s_hitEffect.locate(s_data, offset + 7, dt);
          collides = false;
          break;
        default:
          collides = false;
          break;
      }
      // The horizontal move is tested first; on a hit the box is resolved against the map and the
      // impact placed there. Otherwise the box shifts by dx and the vertical move is tested.
      if (collides) {
        if (GameUtil.collideHorizontal(1, dx) > 0) {
          GameUtil.resolveHorizontal(dx);
          impactProjectile(slot, 1);
          continue;
        }
        GameUtil.rect1Left += dx;
        GameUtil.rect1Right += dx;
        boolean blocked = true;
        int flags = GameUtil.collideVertical(7, dy);
        // Vertical flags of 0 mean free; a hit whose flags include bit 2 or 4 (mask 6) is also
        // passed while moving up.
        if (flags == 0 || (flags & 6) != 0 && dy < 0) {
          blocked = false;
        }
        if (blocked) {
          GameUtil.resolveVertical(dy);
          impactProjectile(slot, 1);
          continue;
        }
      }
      // Survivors store the new velocity, lifetime and position; effects were spawned with dx and
      // dy 0 and stay put.
      s_data[offset + 3] = dx;
      s_data[offset + 4] = dy;
      s_data[offset + 2] = lifetime;
      s_data[offset + 5] = x + dx;
      s_data[offset + 6] = y + dy;
    }
  }

  /**
   * Draws live projectiles in camera coordinates; type 6 uses boss frame 7 and so needs the boss
   * sprite loaded.
   */
  private static void drawProjectiles() {
    int offset = 272;
    for (int slot = 0; slot < 10; slot++, offset += 10) {
      int type = s_data[offset];
      if (type != 0) {
        int x = s_data[offset + 5] - s_cameraLeft;
        int y = s_data[offset + 6] - s_cameraTop;
        switch (type) {
          case 1:
            s_bombEffect.render(s_data, offset + 7, x, y, 0);
            break;
          case 2:
            // Thrown weapons pick the left or right frame by the sign of dx.
            s_weaponSprite.drawFrame(s_data[offset + 3] < 0 ? 6 : 5, x, y);
            break;
          case 3:
            s_weaponSprite.drawFrame(s_data[offset + 3] < 0 ? 18 : 17, x, y);
            break;
          case 4:
            // The explosion animation is drawn 11 pixels below the stored y.
            s_explosionEffect.render(s_data, offset + 7, x, y + 11, 0);
            break;
          case 5:
            s_hitEffect.render(s_data, offset + 7, x, y, 0);
            break;
          case 6:
            s_bossSprite.drawFrame(7, x - 8, y - 8);
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Adds a jar in state 1, up to 15 per level; extra jars are ignored.
   */
  private static void addJar(int x, int y, int item) {
    if (s_jarCount >= 15) {
      return;
    }
    int offset = 372 + 6 * s_jarCount++;
    s_data[offset + 0] = 1;
    s_data[offset + 1] = item;
    s_data[offset + 2] = x;
    s_data[offset + 3] = y;
    s_data[offset + 4] = 0;
  }

  /**
   * Advances each jar's timer and tests it against the hero boxes. A broken jar (state 3) is
   * removed after 2000 ms and only then counted in s_jarsBroken.
   */
  private static void updateJars(int dt) {
    int offset = 372;
    for (int jar = 0; jar < s_jarCount; jar++, offset += 6) {
      int state = s_data[offset];
      if (state != 0) {
        int time = s_data[offset + 4] + dt;
        if (state == 3 && time > 2000) {
          s_data[offset] = 0;
          s_jarsBroken++;
        } else {
          s_data[offset + 4] = time;
          int x = s_data[offset + 2];
          int y = s_data[offset + 3];
          GameUtil.rect1Left = x - 9;
          GameUtil.rect1Right = x + 9;
          GameUtil.rect1Bottom = y;
          GameUtil.rect1Top = y - 28 + 1;
          // The visible flag is kept for drawJars; off-screen jars cannot be hit.
          boolean visible = isRectOnScreen();
          s_data[offset + 5] = visible ? 1 : 0;
          // A jar ignores hits for 200 ms after placement or after its last hit.
          if (s_heroHitboxCount != 0 && visible && state != 3 && time >= 200) {
            int boxOffset = 100;
            for (int box = 0; box < s_heroHitboxCount; box++, boxOffset += 8) {
              GameUtil.rect2Left = s_data[boxOffset + 0];
              GameUtil.rect2Top = s_data[boxOffset + 1];
              GameUtil.rect2Right = s_data[boxOffset + 2];
              GameUtil.rect2Bottom = s_data[boxOffset + 3];
              if (GameUtil.rectsIntersect()) {
                s_data[offset + 4] = 0;
                // Damage adds to the state: a damage-1 hit takes state 1 to 2 and a second to 3,
                // while the explosion's 2 breaks a state-1 jar at once. Reaching 3 drops the jar's
                // item. A bomb's damage 0 changes nothing but still resets the timer and sets off
                // the bomb.
                state += s_data[boxOffset + 4];
                if (state >= 3) {
                  state = 3;
                  dropItem(s_data[offset + 1], x, y);
                }
                s_data[offset + 0] = state;
                int projectile = s_data[boxOffset + 7];
                if (projectile >= 0) {
                  impactProjectile(projectile, 2);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Draws visible jars from the items sprite: frame 0 in state 1, frame 3 for the first 200 ms
   * after a hit, then 1 or 2 for states 2 and 3, centered on x with the bottom at y + 11.
   */
  private static void drawJars() {
    int frame = 0;
    int offset = 372;
    for (int jar = 0; jar < s_jarCount; jar++, offset += 6) {
      int state = s_data[offset];
      if (state != 0 && s_data[offset + 5] != 0) {
        int time = s_data[offset + 4];
        // After 1000 ms a broken jar blinks, shown on odd tenths of a second, until removal at
        // 2000 ms.
        if (state != 3 || time < 1000 || s_data[offset + 4] / 100 % 2 != 0) {
          switch (state) {
            case 1:
              frame = 0;
              break;
            case 2:
              frame = time <= 200 ? 3 : 1;
              break;
            case 3:
              frame = time <= 200 ? 3 : 2;
              break;
            default:
              break;
          }
          s_itemsSprite.drawFrame(frame, s_data[offset + 2] - (s_itemsSprite.getFrameWidth(frame) >> 1) - s_cameraLeft,
              s_data[offset + 3] - s_itemsSprite.getFrameHeight(frame) + 11 - s_cameraTop);
        }
      }
    }
  }

  /**
   * Spawns the item at x,y in the first free one of 5 slots and lets it fall to the ground below;
   * item 0 or no free slot spawns nothing.
   */
  private static void dropItem(int item, int x, int y) {
    if (item == 0) {
      return;
    }
    int offset = 462;
    int slot;
    for (slot = 0; slot < 5 && s_data[offset] != 0; slot++, offset += 7) {}
    if (slot == 5) {
      return;
    }
    if (item == 7) {
      // random drop
      int roll = GameUtil.random(1, 100);
      // Roll mapping: 96 to 100 gives item 2, 91 to 95 item 5, 76 to 90 item 1, 51 to 75 item 4,
      // 21 to 50 item 6, and 20 or less no item.
      if (roll > 95) {
        item = 2;
      } else if (roll > 90) {
        item = 5;
      } else if (roll > 75) {
        item = 1;
      } else if (roll > 50) {
        item = 4;
      } else {
        if (roll <= 20) {
          return;
        }
        item = 6;
      }
    }
    s_data[offset + 0] = item;
    s_data[offset + 1] = x;
    s_data[offset + 2] = y;
    // An item lasts 8000 ms.
    s_data[offset + 3] = 8000;
    int left = x - 7;
    int right = x + 7;
    y -= 22;
    int mapBottom = GameUtil.mapHeight * 22;
    // Scans down one 22-pixel tile at a time, from one tile above the drop point, until the map
    // reports a collision or the map ends.
    for (; y < mapBottom && GameUtil.collidesHorizontal(left, y, right, 7) <= 0; y += 22) {}
    // Ground is one pixel above the found tile row: stopping at y 122 gives 110 - 1 = 109.
    int groundY = y / 22 * 22;
    groundY--;
    s_data[offset + 6] = groundY;
    // Starts with upward speed 11, so the item hops before it falls.
    s_data[offset + 5] = -11;
    s_itemCount++;
  }

  /**
   * Frees all 5 item slots and zeroes the count.
   */
  public static void clearItems() {
    int offset = 462;
    for (int index = 0; index < 5; index++, offset += 7) {
      s_data[offset] = 0;
    }
    s_itemCount = 0;
  }

  /**
   * Counts down each item's life, drops it toward its ground line, and gives it to the hero on
   * overlap; expired items are freed.
   */
  private static void updateItems(int dt) {
    int offset = 462;
    // The hero can pick up only in states 0 and 5; the hero box is loaded into rect2 once for all
    // items.
    boolean canPickUp = s_hero.state == 0 || s_hero.state == 5;
    if (canPickUp) {
      GameUtil.rect2Left = s_hero.posX - 10;
      GameUtil.rect2Right = s_hero.posX + 10;
      GameUtil.rect2Bottom = s_hero.posY;
      GameUtil.rect2Top = s_hero.posY - s_hero.getHeight() + 1;
    }
    for (int slot = 0; slot < 5; slot++, offset += 7) {
      if (s_data[offset] != 0) {
        int time = s_data[offset + 3] - dt;
        if (time >= 0) {
          s_data[offset + 3] = time;
          int x = s_data[offset + 1];
          int y = s_data[offset + 2];
          int groundY = s_data[offset + 6];
          // Speed grows by 3 per frame: from -11 the item moves -8, -5, -2, 1, 4 and on until it
          // rests at the ground line.
          int speed = s_data[offset + 5] + 3;
          int newY = y + speed;
          if (newY > groundY) {
            newY = groundY;
          }
          s_data[offset + 2] = newY;
          s_data[offset + 5] = speed;
          GameUtil.rect1Left = x - 7;
          GameUtil.rect1Right = x + 7;
          GameUtil.rect1Top = newY - 14 + 1;
          GameUtil.rect1Bottom = newY;
          boolean visible = isRectOnScreen();
          s_data[offset + 4] = visible ? 1 : 0;
          // Pickup also needs the item on screen; applyPowerUp receives the item type.
          if (canPickUp && visible && GameUtil.rectsIntersect()) {
            s_hero.applyPowerUp(s_data[offset]);
            s_data[offset] = 0;
            s_itemCount--;
          }
        } else {
          s_data[offset] = 0;
          s_itemCount--;
        }
      }
    }
  }

  /**
   * Draws visible items in camera coordinates, one items-sprite frame per item type, centered on x
   * with the bottom at y + 11.
   */
  private static void drawItems() {
    int frame = 0;
    int offset = 462;
    for (int slot = 0; slot < 5; slot++, offset += 7) {
      if (s_data[offset] != 0 && s_data[offset + 4] != 0) {
        switch (s_data[offset]) {
          case 1:
            frame = 8;
            break;
          case 2:
            frame = 6;
            break;
          case 3:
            frame = 4;
            break;
          case 4:
            frame = 7;
            break;
          case 5:
            frame = 5;
            break;
          case 6:
            frame = 9;
            break;
          default:
            break;
        }
        s_itemsSprite.drawFrame(frame, s_data[offset + 1] - (s_itemsSprite.getFrameWidth(frame) >> 1) - s_cameraLeft,
            s_data[offset + 2] - s_itemsSprite.getFrameHeight(frame) + 11 - s_cameraTop);
      }
    }
  }

  /**
   * Carries out the selected menu code; codes that change screen set s_gameNextState, toggles act
   * at once.
   */
  private static void selectMenuItem() {
    switch (s_menuItems[s_menuSelection]) {
      case 0:
        // Leaving to the main menu saves the Continue snapshot unless the hero is in state 2 or 3.
        if (s_hero.state != 2 && s_hero.state != 3) {
          saveProgress(0);
        }
        writeSettings();
        s_gameNextState = 8;
        return;
      case 1:
        s_highScoreRank = -1;
        s_gameNextState = 11;
        return;
      case 2:
        s_gameNextState = 13;
        return;
      case 3:
        s_gameNextState = 12;
        return;
      case 4:
        Device.setSoundOn(!Device.isSoundOn());
        return;
      case 5:
        return;
      case 6:
        s_gameNextState = 1;
        return;
      case 7:
        AALMidlet.quit = true;
        return;
      case 8:
        // Difficulty cycles 1, 2, 1 once the game is completed and stays at 1 before that; 0 is
        // never reached this way.
        s_difficulty++;
        s_difficulty = s_difficulty % (s_gameCompleted ? 3 : 2);
        if (s_difficulty == 0) {
          s_difficulty = 1;
        }
        return;
      case 9:
        resetGame(0);
        // A new game starts with the intro, which leads into loading level 1.
        s_gameNextState = 14;
        return;
      case 10:
        // The save is read again so the snapshot is current; if it cannot be read, the defaults
        // leave s_savedLevel at 0 and a new game starts instead.
        loadSettings();
        resetGame(s_savedLevel == 0 ? 0 : 3);
        s_gameNextState = 0;
        return;
      case 11:
        try {
          // Opens the URL application property after a one-second pause; failures are only
          // printed.
          String url = AALMidlet.midlet.getAppProperty("URL");
          Thread.sleep(1000L);
          AALMidlet.midlet.platformRequest(url);
        } catch (Exception e) {
          e.printStackTrace();
        }
        return;
      default:
        return;
    }
  }

  /**
   * Label for a menu code; sound and vibration labels carry their current state and the difficulty
   * label its current level.
   */
  private static String menuItemText(int item) {
    StringBuffer buffer = new StringBuffer();
    switch (item) {
      case 0:
        buffer.append("\u83dc\u5355");
        break;
      case 1:
        buffer.append("\u5f97\u5206");
        break;
      case 2:
        buffer.append("\u5e2e\u52a9");
        break;
      case 3:
        buffer.append("\u5173\u4e8e");
        break;
      case 4:
        buffer.append("\u58f0\u97f3:").append(' ');
        if (Device.isSoundOn()) {
          buffer.append("\u5f00");
          break;
        }
        buffer.append("\u5173");
        break;
      case 5:
        buffer.append("\u632f\u52a8:").append(' ');
        if (Device.isVibrationOn()) {
          buffer.append("\u5f00");
          break;
        }
        buffer.append("\u5173");
        break;
      case 6:
        buffer.append("\u8fd4\u56de");
        break;
      case 7:
        buffer.append("\u9000\u51fa");
        break;
      case 8:
        buffer.append("\u96be\u5ea6:").append(' ');
        switch (s_difficulty) {
          case 0:
            buffer.append("\u7b80\u5355");
            return buffer.toString();
          case 1:
            buffer.append("\u666e\u901a");
            return buffer.toString();
          case 2:
            buffer.append("\u56f0\u96be");
            return buffer.toString();
          default:
            return buffer.toString();
        }
      case 9:
        buffer.append("\u65b0\u6e38\u620f");
        break;
      case 10:
        buffer.append("\u7ee7\u7eed");
        break;
      case 11:
        buffer.append("\u66f4\u591a\u7cbe\u5f69");
        break;
      default:
        break;
    }
    return buffer.toString();
  }

  /**
   * Mode 0 copies the current run into the Continue snapshot; any other mode sets s_savedLevel to
   * 0, which hides Continue. Callers write the save afterwards.
   */
  private static void saveProgress(int mode) {
    if (mode == 0) {
      s_savedLevel = s_level;
      s_savedDifficulty = s_difficulty;
      s_savedCheckpoint = s_checkpoint;
      s_savedScore = s_score;
      s_savedNextLifeScore = s_nextLifeScore;
      s_savedNextCreditScore = s_nextCreditScore;
      s_savedLives = s_heroLives;
      s_savedHealth = s_heroHealth;
      s_savedBombs = s_heroBombs;
      s_savedSuperPowers = s_heroSuperPowers;
      s_savedCredits = s_heroCredits;
      return;
    }
    s_savedLevel = 0;
  }

  /**
   * Reads the record written by writeSettings; both methods must keep the same field order.
   */
  private static void loadSettings() {
    byte[] saved = GameUtil.loadSave();
    // saved data starts with the bytes 'Y' 'U'
    if (saved != null && saved[0] == 89 && saved[1] == 85) {
      s_highScoreNames = new String[5];
      DataInputStream input = new DataInputStream(new ByteArrayInputStream(saved));
      try {
        // Skips the two header bytes already checked.
        input.readByte();
        input.readByte();
        Device.setSoundOn(input.readBoolean());
        // The vibration flag is read and discarded to keep the stream aligned.
        input.readBoolean();
        s_gameCompleted = input.readBoolean();
        s_difficulty = input.readInt();
        for (int rank = 0; rank < 5; rank++) {
          s_highScoreNames[rank] = input.readUTF();
          s_data[590 + rank] = input.readInt();
        }
        s_savedLevel = input.readInt();
        s_savedDifficulty = input.readInt();
        s_savedCheckpoint = input.readInt();
        s_savedScore = input.readInt();
        s_savedNextLifeScore = input.readInt();
        s_savedNextCreditScore = input.readInt();
        s_savedLives = input.readInt();
        s_savedHealth = input.readInt();
        s_savedBombs = input.readInt();
        s_savedSuperPowers = input.readInt();
        s_savedCredits = input.readInt();
        return;
      } catch (Exception e) {
        // A save that ends early or is malformed: the settings already read stay, and the table
        // and continue take the defaults below.
      }
    }
    // No save, a wrong header or a read error: default table, no continue, and the defaults are
    // written at once.
    s_data[590] = 50000;
    // The default table is descending, which insertHighScore and the lowest-score tests on
    // s_data[594] rely on.
    s_data[591] = 30000;
    s_data[592] = 10000;
    s_data[593] = 5000;
    s_data[594] = 1000;
    s_highScoreNames = new String[]{"ALS", "DAV", "FRD", "SAB", "ANT"};
    saveProgress(1);
    writeSettings();
  }

  /**
   * Serializes the header, sound and vibration flags, completion, difficulty, five names with
   * scores and the eleven snapshot ints, then stores the bytes through GameUtil.writeSave; an
   * exception returns before anything is stored.
   */
  private static void writeSettings() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(bytes);
    try {
      output.writeByte(89);
      output.writeByte(85);
      output.writeBoolean(Device.isSoundOn());
      output.writeBoolean(Device.isVibrationOn());
      output.writeBoolean(s_gameCompleted);
      output.writeInt(s_difficulty);
      for (int rank = 0; rank < 5; rank++) {
        output.writeUTF(s_highScoreNames[rank]);
        output.writeInt(s_data[590 + rank]);
      }
      output.writeInt(s_savedLevel);
      output.writeInt(s_savedDifficulty);
      output.writeInt(s_savedCheckpoint);
      output.writeInt(s_savedScore);
      output.writeInt(s_savedNextLifeScore);
      output.writeInt(s_savedNextCreditScore);
      output.writeInt(s_savedLives);
      output.writeInt(s_savedHealth);
      output.writeInt(s_savedBombs);
      output.writeInt(s_savedSuperPowers);
      output.writeInt(s_savedCredits);
    } catch (Exception e) {
      return;
    }
    GameUtil.writeSave(bytes.toByteArray());
  }

  /**
   * Places the score in the descending table and records its row in s_highScoreRank, or -1 below
   * the lowest score; an equal score goes above the existing one. Example: table 50000, 30000,
   * 10000, 5000, 1000 and score 12000 give rank 2; 10000 and 5000 move down and 1000 drops off.
   */
  private static void insertHighScore(String name, int score) {
    s_highScoreRank = -1;
    if (score < s_data[594]) {
      return;
    }
    s_highScoreRank = 0;
    // Stops at the first row the score is not below; a qualifying score cannot pass row 4.
    for (int rank = 0; rank < 5 && score < s_data[590 + rank]; rank++) {
      s_highScoreRank++;
    }
    // Rows from the rank down shift one place, carrying name and score together; the old last row
    // is lost.
    int movedScore = s_data[590 + s_highScoreRank];
    String movedName = s_highScoreNames[s_highScoreRank];
    for (int rank = s_highScoreRank + 1; rank < 5; rank++) {
      int nextScore = s_data[590 + rank];
      s_data[590 + rank] = movedScore;
      movedScore = nextScore;
      String nextName = s_highScoreNames[rank];
      s_highScoreNames[rank] = movedName;
      movedName = nextName;
    }
    s_data[590 + s_highScoreRank] = score;
    s_highScoreNames[s_highScoreRank] = name;
  }

  /**
   * Looks up the row for the current difficulty at index row * 3 + s_difficulty: row 0 with
   * difficulty 1 gives 4, the value resetGame uses as full health.
   */
  public static int getDifficultyValue(int row) {
    System.out.println(new StringBuffer("s_difficulty ").append(s_difficulty).toString());
    int value = DIFFICULTY_VALUES[row * 3 + s_difficulty];
    System.out.println(new StringBuffer("hero heal=").append(value).toString());
    return value;
  }

  /**
   * Mode 0 starts a new run; 1 refills health for a level start with at least one super power; 2
   * spends a continue credit and tops lives and bombs up to 3; 3 restores the Continue snapshot.
   */
  private static void resetGame(int mode) {
    switch (mode) {
      case 0:
        s_heroHealth = getDifficultyValue(0);
        s_level = 1;
        s_heroBombs = 3;
        s_heroLives = 3;
        s_heroSuperPowers = 1;
        s_score = 0;
        s_heroCredits = 2;
        s_nextLifeScore = 10000;
        s_nextCreditScore = 15000;
        s_checkpoint = -1;
        return;
      case 1:
        s_heroHealth = getDifficultyValue(0);
        if (s_heroSuperPowers < 1) {
          s_heroSuperPowers = 1;
        }
        s_checkpoint = -1;
        return;
      case 2:
        s_heroHealth = getDifficultyValue(0);
        if (s_heroLives < 3) {
          s_heroLives = 3;
        }
        if (s_heroBombs < 3) {
          s_heroBombs = 3;
        }
        s_heroCredits--;
        System.out.println(" s_heroCredits--");
        return;
      case 3:
        s_level = s_savedLevel;
        s_difficulty = s_savedDifficulty;
        s_checkpoint = s_savedCheckpoint;
        s_score = s_savedScore;
        s_nextLifeScore = s_savedNextLifeScore;
        s_nextCreditScore = s_savedNextCreditScore;
        // In mode 3 lives and bombs come from the snapshot only when the current value is below 3;
        // higher current values are kept.
        if (s_heroLives < 3) {
          s_heroLives = s_savedLives;
        }
        if (s_heroBombs < 3) {
          s_heroBombs = s_savedBombs;
        }
        s_heroHealth = s_savedHealth;
        s_heroSuperPowers = s_savedSuperPowers;
        s_heroCredits = s_savedCredits;
        break;
      default:
        break;
    }
  }

  /**
   * Adds points, multiplied by difficulty + 1 when asked, caps the score at 9999990, gives an
   * extra life or credit (up to 9) when the score crosses the next threshold, doubles that
   * threshold and flags the HUD. Example: 9500 + 600 crosses 10000, adds a life and moves the next
   * life to 20000.
   */
  public static void addScore(int points, boolean scaleByDifficulty) {
    if (scaleByDifficulty) {
      points *= s_difficulty + 1;
    }
    int oldScore = s_score;
    s_score += points;
    // At the cap it returns before the threshold checks.
    if (s_score > 9999990) {
      s_score = 9999990;
      return;
    }
    if (oldScore < s_nextLifeScore && s_score >= s_nextLifeScore) {
      if (s_heroLives < 9) {
        s_heroLives++;
        System.out.println("s_heroLives++");
      }
      s_nextLifeScore *= 2;
    }
    if (oldScore < s_nextCreditScore && s_score >= s_nextCreditScore) {
      if (s_heroCredits < 9) {
        s_heroCredits++;
      }
      s_nextCreditScore *= 2;
    }
    s_hudDirty = true;
  }

  /**
   * Wraps title and body and restarts the scroll paused at the top, set to move up first.
   */
  private static void setMessage(String title, String body) {
    s_messageTitle = GameUtil.wrapText(title);
    s_messageBody = GameUtil.wrapText(body);
    s_messageScrollSpeed = 0;
    s_messageNextSpeed = -1;
    s_messageWait = 0;
    s_messageOffset = 0;
  }

  // scrolls a message that is taller than the screen back and forth, pausing at each end
  private static void updateMessageScroll() {
    // Only text taller than the view scrolls; shorter text is drawn centered by drawMessage.
    int titleHeight = s_messageTitle.length * GameUtil.fontHeight;
    int bodyHeight = s_messageBody.length * GameUtil.fontHeight;
    if (titleHeight + bodyHeight > Device.viewHeight) {
      // While paused it waits 2000 ms of frame time, then moves in the queued direction.
      if (s_messageScrollSpeed == 0) {
        s_messageWait += AALMidlet.frameTime;
        if (s_messageWait > 2000) {
          s_messageWait = 0;
          s_messageScrollSpeed = s_messageNextSpeed;
          return;
        }
      } else {
        s_messageOffset += s_messageScrollSpeed;
        int bodyAreaHeight = Device.viewHeight - titleHeight;
        int nextSpeed;
        // Moving up stops once the body's bottom rises above the body area, then waits and turns
        // down; moving down stops when the offset reaches 0, then waits and turns up. With a
        // 200-pixel area and a 260-pixel body the offset runs 0 to -61 and back.
        if (s_messageScrollSpeed < 0 && s_messageOffset + bodyHeight < bodyAreaHeight) {
          s_messageScrollSpeed = 0;
          nextSpeed = 1;
        } else {
          if (s_messageScrollSpeed <= 0 || s_messageOffset < 0) {
            return;
          }
          s_messageScrollSpeed = 0;
          nextSpeed = -1;
        }
        s_messageNextSpeed = nextSpeed;
      }
    }
  }

  /**
   * Title lines go at the top, centered; the body is clipped to the area under the title and
   * either scrolled by s_messageOffset or centered vertically when it fits.
   */
  private static void drawMessage() {
    Device.graphics.setColor(-8960);
    int centerX = Device.viewWidth >>> 1;
    GameUtil.drawLines(s_messageTitle, centerX, 0, 17);
    Device.graphics.setColor(-1);
    int titleHeight = s_messageTitle.length * GameUtil.fontHeight;
    int bodyHeight = s_messageBody.length * GameUtil.fontHeight;
    Device.setClip(Device.viewX, Device.viewY + titleHeight, Device.viewWidth, Device.viewHeight - titleHeight);
    if (titleHeight + bodyHeight > Device.viewHeight) {
      GameUtil.drawLines(s_messageBody, centerX, s_messageOffset, 17);
    } else {
      GameUtil.drawLines(s_messageBody, centerX, Device.viewHeight >>> 1, 3);
    }
  }

  private static void clearMessage() {
    s_messageTitle = null;
    s_messageBody = null;
  }

  /**
   * Paints the shop: a wait notice while a send is queued, the three-option list for dialog 0, or
   * the text for the current prompt or result, then the softkey labels.
   */
  private void drawShop(Graphics graphics) {
    Device.setClip(0, 0, Device.screenWidth, Device.screenHeight);
    graphics.setFont(GameUtil.font);
    graphics.setColor(0);
    graphics.fillRect(0, 0, Device.screenWidth, Device.screenHeight);
    if (dialogMode == modeWaiting) {
      Device.graphics.setColor(16777215);
      Device.graphics.drawString("\u8bf7\u7a0d\u540e...", Device.screenWidth / 2, Device.screenHeight / 2, 17);
      return;
    }
    String[] lines = null;
    // With PurchaseRecord entry 5 unlocked two notice lines are drawn above the list.
    if (s_shopDialog == 0) {
      String[] options = {"\u8d2d\u4e70\u70b8\u5f39", "\u8d2d\u4e70\u5fc5\u6740\u6280", "\u8d2d\u4e70\u751f\u547d\u6570"};
      if (s_shopDialog == 0 && PurchaseRecord.isUnlocked(5)) {
        graphics.setColor(16776960);
        graphics.drawString("\u60a8\u5df2\u7ecf\u6d88\u8d39\u4e8610\u5143\uff0c", Device.screenWidth / 2, 10, 17);
        graphics.drawString("\u5c06\u514d\u8d39\u4f7f\u7528\u6240\u6709\u529f\u80fd\u3002", Device.screenWidth / 2,
            10 + GameUtil.fontHeight, 17);
      }
      for (int index = 0; index < options.length; index++) {
        // Rows are centered on the screen middle: with three options they sit one font row above
        // the middle, at the middle, and one row below.
        int y = Device.screenHeight / 2 - GameUtil.fontHeight * (options.length / 2 - index);
        if (shopSelection == index + 1) {
          // selected option gets arrow marks on both sides
          graphics.setColor(65280);
          graphics.drawString(options[index], Device.screenWidth / 2, y, 17);
          int halfWidth = GameUtil.font.stringWidth(options[index]) / 2;
          int left = Device.screenWidth / 2 - halfWidth;
          int right = Device.screenWidth / 2 + halfWidth;
          // Two outlined triangles on each side of the selected text, 8 to 17 pixels from its
          // edges, in two colors.
          graphics.drawLine(left - 15, y + 4, left - 15, y + 9);
          graphics.drawLine(left - 15, y + 4, left - 10, y + 9);
          graphics.drawLine(left - 15, y + 9, left - 10, y + 7);
          graphics.drawLine(right + 15, y + 4, right + 15, y + 9);
          graphics.drawLine(right + 15, y + 4, right + 10, y + 9);
          graphics.drawLine(right + 15, y + 9, right + 10, y + 7);
          graphics.setColor(16777215);
          graphics.drawLine(left - 17, y + 2, left - 17, y + 11);
          graphics.drawLine(left - 17, y + 2, left - 8, y + 8);
          graphics.drawLine(left - 17, y + 11, left - 8, y + 8);
          graphics.drawLine(right + 17, y + 2, right + 17, y + 11);
          graphics.drawLine(right + 17, y + 2, right + 8, y + 8);
          graphics.drawLine(right + 17, y + 11, right + 8, y + 8);
        } else {
          graphics.setColor(16777215);
          graphics.drawString(options[index], Device.screenWidth / 2, y, 17);
        }
      }
    } else {
      // Result codes 1, 2, 4, 5 and 7 pick success or failure text by s_purchaseOk; 3 and 6 have
      // one text each; 44, 55 and 77 are the at-limit notices.
      switch (s_shopDialog) {
        case -7:
          lines = new String[]{"\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u8d2d\u4e703\u4e2a",
              "\u751f\u547d\u6570(\u6700\u591a\u53ea\u80fd\u540c", "\u65f6\u62e5\u67099\u4e2a)\uff0c\u9700\u652f\u4ed8",
              "\u4fe1\u606f\u8d392\u5143\uff081\u5143/\u6761", "\uff0c\u9700\u53d1\u90012\u6761\uff09\uff0c\u4e0d\u542b",
              "\u901a\u4fe1\u8d39\u3002"};
          break;
        case -5:
          lines = new String[]{"\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u8d2d\u4e703\u4e2a",
              "\u5fc5\u6740\u6280(\u6700\u591a\u53ea\u80fd\u540c", "\u65f6\u62e5\u67099\u4e2a)\uff0c\u9700\u652f\u4ed8",
              "\u4fe1\u606f\u8d392\u5143\uff081\u5143/\u6761", "\uff0c\u9700\u53d1\u90012\u6761\uff09\uff0c\u4e0d\u542b",
              "\u901a\u4fe1\u8d39\u3002"};
          break;
        case -4:
          lines = new String[]{"\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u8d2d\u4e706\u679a",
              "\u70b8\u5f39(\u6700\u591a\u53ea\u80fd\u540c\u65f6", "\u62e5\u67099\u679a)\uff0c\u9700\u652f\u4ed8",
              "\u4fe1\u606f\u8d392\u5143\uff082\u5143/\u6761", "\uff0c\u9700\u53d1\u90011\u6761\uff09\uff0c\u4e0d\u542b",
              "\u901a\u4fe1\u8d39\u3002"};
          break;
        case -3:
          lines = new String[]{"\u4f7f\u7528\u540e\u89d2\u8272\u539f\u5730\u590d\u6d3b",
              "\u3002\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c", "\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c",
              "2\u5143/\u6761\uff08\u4e0d\u542b\u901a", "\u4fe1\u8d39\uff09\uff01"};
          break;
        case -2:
          lines = new String[]{"\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u8d2d\u4e70\uff0c",
              "\u7eed\u5173\u6570\u589e\u52a03\u6b21\uff0c\u9700\u652f", "\u4ed8\u4fe1\u606f\u8d392\u5143\uff081\u5143/",
              "\u6761\uff0c\u9700\u53d1\u90012\u6761\uff09\uff0c", "\u4e0d\u542b\u901a\u4fe1\u8d39\u3002"};
          break;
        case -1:
          lines = new String[]{"\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u8d2d\u4e70\uff0c",
              "\u5f00\u542f\u6240\u6709\u5173\u5361\uff0c\u9700\u652f", "\u4ed8\u4fe1\u606f\u8d392\u5143\uff081\u5143/",
              "\u6761\uff0c\u9700\u53d1\u90012\u6761\uff09\uff0c", "\u4e0d\u542b\u901a\u4fe1\u8d39\u3002"};
          break;
        case 1:
          if (s_purchaseOk) {
            lines = new String[]{"\u606d\u559c\u60a8\uff01",
                "\u6240\u6709\u540e\u7eed\u5173\u5361\u5df2\u7ecf\u5f00\u901a\u3002"};
            break;
          }
          lines = new String[]{"\u5bf9\u4e0d\u8d77\uff01", "\u6a21\u5f0f\u672a\u5f00\u901a\uff0c",
              "\u60a8\u4e0d\u80fd\u7ee7\u7eed\u6e38\u620f\u3002"};
          break;
        case 2:
          if (s_purchaseOk) {
            lines = new String[]{"\u606d\u559c\u60a8\uff01", "\u7eed\u5173\u6570\u589e\u52a0\uff01"};
            break;
          }
          lines = new String[]{"\u53d1\u9001\u5931\u8d25\uff01", "\u60a8\u4e0d\u80fd\u7ee7\u7eed\u6e38\u620f\u3002"};
          break;
        case 3:
          lines = new String[]{"\u606d\u559c\u60a8\uff01", "\u539f\u5730\u590d\u6d3b\u6210\u529f\uff01"};
          break;
        case 4:
          if (s_purchaseOk) {
            lines = new String[]{"\u606d\u559c\u60a8\uff01", "\u70b8\u5f39\u6570\u589e\u52a0\uff01"};
            break;
          }
          lines = new String[]{"\u5bf9\u4e0d\u8d77", "\u53d1\u9001\u5931\u8d25\uff01",
              "\u60a8\u4e0d\u80fd\u83b7\u53d6\u70b8\u5f39\u3002"};
          break;
        case 5:
          if (s_purchaseOk) {
            lines = new String[]{"\u606d\u559c\u60a8\uff01", "\u5fc5\u6740\u6280\u589e\u52a0\uff01"};
            break;
          }
          lines = new String[]{"\u5bf9\u4e0d\u8d77", "\u53d1\u9001\u5931\u8d25\uff01",
              "\u60a8\u4e0d\u80fd\u83b7\u53d6\u5fc5\u6740\u6280\u3002"};
          break;
        case 6:
          lines = new String[]{"\u60a8\u5df2\u7ecf\u6d88\u8d39\u4e864\u5143\u4ee5\u4e0a\uff0c",
              "\u6574\u4e2a\u6e38\u620f\u6d88\u8d39\u91d1\u989d", "\u5c01\u9876\u4e3a10\u5143\uff0c10\u5143\u4ee5\u540e",
              "\u5c06\u514d\u8d39\u4f7f\u7528\u6240\u6709\u529f\u80fd\u3002"};
          break;
        case 7:
          if (s_purchaseOk) {
            lines = new String[]{"\u606d\u559c\u60a8\uff01", "\u751f\u547d\u6570\u589e\u52a0\uff01"};
            break;
          }
          lines = new String[]{"\u5bf9\u4e0d\u8d77", "\u53d1\u9001\u5931\u8d25\uff01",
              "\u60a8\u4e0d\u80fd\u83b7\u53d6\u751f\u547d\u6570\u3002"};
          break;
        case 44:
          lines = new String[]{"\u7269\u54c1\u680f\u5df2\u6ee1\uff01"};
          break;
        case 55:
          lines = new String[]{"\u5fc5\u6740\u6280\u603b\u6570\u5df2\u8fbe\u5230\u4e0a\u9650!"};
          break;
        case 77:
          lines = new String[]{"\u751f\u547d\u6570\u5df2\u8fbe\u5230\u4e0a\u9650!"};
          break;
        default:
          break;
      }
      // Kept for keyPressed, which scrolls only messages longer than four lines; the option list
      // leaves the previous value in place.
      messageLines = lines;
      graphics.setColor(16777215);
      if (lines != null) {
        for (int index = 0; index < lines.length; index++) {
          graphics.drawString(lines[index], Device.screenWidth / 2,
              Device.screenHeight / 2 - GameUtil.fontHeight * (lines.length / 2 - index), 17);
        }
      }
    }
    graphics.setColor(16777215);
    // Left softkey: for result codes other than 6 it is confirm after success or for the notices
    // above 10, and resend after a failed send; the confirm case returns before the back label is
    // drawn.
    if (s_shopDialog > 0 && s_shopDialog != 6) {
      if (s_purchaseOk || s_shopDialog > 10) {
        graphics.drawString("\u786e\u5b9a", 1, Device.screenHeight - 1, 36);
        return;
      }
      graphics.drawString("\u91cd\u65b0\u53d1\u9001", 1, Device.screenHeight - 1, 36);
    } else {
      graphics.drawString("\u786e\u5b9a", 1, Device.screenHeight - 1, 36);
    }
    graphics.drawString("\u8fd4\u56de", Device.screenWidth - 1, Device.screenHeight - 1, 40);
  }

  /**
   * Handles shop keys. Confirm (s_confirmPressed, or codes -5 and 53) while the shop state -100 is
   * active acts on the current dialog; anything else, in any state, handles a pending back action
   * or steps the selection and message scroll.
   */
  public final void keyPressed(int keyCode) {
    if (!s_confirmPressed && keyCode != -5 && keyCode != 53 || s_gameState != -100) {
      // Back: prompt -1 and a failed unlock result save and go to the main menu; the credit prompt
      // and result go to game over; dialogs 0 and 6 return straight to g_lastState; item prompts
      // and failed item results return to the option list.
      if (s_backPressed) {
        s_backPressed = false;
        if (s_shopDialog == -1) {
          writeSettings();
          s_gameNextState = 8;
          return;
        }
        if (s_shopDialog == 1) {
          if (!s_purchaseOk) {
            writeSettings();
            s_gameNextState = 8;
            return;
          }
        } else {
          if (s_shopDialog == -2) {
            s_gameNextState = 4;
            return;
          }
          if (s_shopDialog == 2) {
            s_gameNextState = 4;
            return;
          }
          if (s_shopDialog == 6) {
            s_gameState = g_lastState;
            s_hudDirty = true;
            return;
          }
          if (s_shopDialog == 0) {
            s_gameState = g_lastState;
            System.out.println(new StringBuffer("g_lastState =").append(g_lastState).toString());
            s_hudDirty = true;
            return;
          }
          if (s_shopDialog == -4 || s_shopDialog == -5 || s_shopDialog == -7) {
            s_shopDialog = 0;
            return;
          }
          if ((s_shopDialog == 4 || s_shopDialog == 5 || s_shopDialog == 7) && !s_purchaseOk) {
            s_shopDialog = 0;
            return;
          }
        }
      } else {
        // Codes 50 and -1 step to the previous option, 56 and -2 to the next, wrapping within 1 to
        // 3 on the list; other keys do nothing. Both also scroll a message of more than four lines
        // between 0 and its line count minus 4: six lines allow 0 to 2.
        if (keyCode != 50 && keyCode != -1) {
          if (keyCode != 56 && keyCode != -2) {
            return;
          }
          if (s_shopDialog == 0) {
            shopSelection++;
            if (shopSelection > 3) {
              shopSelection = 1;
            }
          }
          if (messageLines == null || messageLines.length <= 4) {
            return;
          }
          messageScroll++;
          if (messageScroll <= (byte) (messageLines.length - 4)) {
            return;
          }
          messageScroll = (byte) (messageLines.length - 4);
        } else {
          if (s_shopDialog == 0) {
            shopSelection--;
            if (shopSelection < 1) {
              shopSelection = 3;
            }
          }
          if (messageLines == null || messageLines.length <= 4) {
            return;
          }
          messageScroll--;
          if (messageScroll >= 0) {
            return;
          }
          messageScroll = 0;
        }
      }
      return;
    }
    // Prompts -1, -2, -4, -5 and -7 queue the send for the next update() and show the wait notice;
    // -3 does nothing.
    s_confirmPressed = false;
    switch (s_shopDialog) {
      case -7:
        s_confirmPressed = false;
        purchasePending = true;
        dialogMode = modeWaiting;
        return;
      case -5:
        s_confirmPressed = false;
        purchasePending = true;
        dialogMode = modeWaiting;
        return;
      case -4:
        s_confirmPressed = false;
        purchasePending = true;
        dialogMode = modeWaiting;
        return;
      case -3:
        s_confirmPressed = false;
        return;
      case -2:
        s_confirmPressed = false;
        purchasePending = true;
        dialogMode = modeWaiting;
        return;
      case -1:
        s_confirmPressed = false;
        purchasePending = true;
        dialogMode = modeWaiting;
        return;
      case 0:
        // Choosing an option: below 9 the item is granted at once when PurchaseRecord entry 5 is
        // unlocked, showing the success result, otherwise its prompt opens; at 9 the at-limit
        // notice shows.
        switch (shopSelection) {
          case 1:
            if (s_heroBombs < 9) {
              if (PurchaseRecord.isUnlocked(5)) {
                s_shopDialog = 4;
                s_purchaseOk = true;
                s_heroBombs += 6;
                if (s_heroBombs >= 9) {
                  s_heroBombs = 9;
                }
                System.out.println("s_heroBombs+ ");
              } else {
                s_shopDialog = -4;
                messageScroll = 0;
              }
            } else {
              s_shopDialog = 44;
            }
            s_confirmPressed = false;
            return;
          case 2:
            if (s_heroSuperPowers < 9) {
              if (PurchaseRecord.isUnlocked(5)) {
                s_heroSuperPowers += 3;
                if (s_heroSuperPowers >= 9) {
                  s_heroSuperPowers = 9;
                }
                System.out.println("s_heroSuperPowers+ ");
                s_shopDialog = 5;
                s_purchaseOk = true;
              } else {
                s_shopDialog = -5;
                messageScroll = 0;
              }
            } else {
              s_shopDialog = 55;
            }
            s_confirmPressed = false;
            return;
          case 3:
            if (s_heroLives < 9) {
              if (PurchaseRecord.isUnlocked(5)) {
                s_heroLives += 3;
                if (s_heroLives >= 9) {
                  s_heroLives = 9;
                }
                System.out.println("s_heroLives+ ");
                s_shopDialog = 7;
                s_purchaseOk = true;
              } else {
                s_shopDialog = -7;
                messageScroll = 0;
              }
            } else {
              s_shopDialog = 77;
            }
            s_confirmPressed = false;
            return;
          default:
            s_confirmPressed = false;
            return;
        }
      // After a successful unlock, confirm loads the level already advanced by state 15; after a
      // failure it sends again.
      case 1:
        if (s_purchaseOk) {
          resetGame(1);
          s_gameNextState = 0;
        } else {
          s_shopDialog = -1;
          purchasePending = true;
          dialogMode = modeWaiting;
        }
        s_confirmPressed = false;
        return;
      // A bought credit leads to the continue screen; a failure sends again.
      case 2:
        if (s_purchaseOk) {
          s_gameNextState = 3;
        } else {
          purchasePending = true;
          dialogMode = modeWaiting;
          s_shopDialog = -2;
        }
        s_confirmPressed = false;
        return;
      // Item results: success returns to the list, failure sends again for the same item.
      case 4:
        s_confirmPressed = false;
        if (s_purchaseOk) {
          s_shopDialog = 0;
          return;
        }
        s_shopDialog = -4;
        purchasePending = true;
        dialogMode = modeWaiting;
        return;
      case 5:
        s_confirmPressed = false;
        if (s_purchaseOk) {
          s_shopDialog = 0;
          return;
        }
        s_shopDialog = -5;
        purchasePending = true;
        messageScroll = 0;
        dialogMode = modeWaiting;
        return;
      case 6:
        s_shopDialog = 0;
        shopSelection = 1;
        s_confirmPressed = false;
        return;
      case 7:
        s_confirmPressed = false;
        if (s_purchaseOk) {
          s_shopDialog = 0;
          return;
        }
        s_shopDialog = -7;
        messageScroll = 0;
        purchasePending = true;
        dialogMode = modeWaiting;
        return;
      // Notices and any other code return to the option list.
      default:
        s_confirmPressed = false;
        s_shopDialog = 0;
        return;
    }
  }

  /**
   * Full-screen send-in-progress notice for state -101.
   */
  private static void drawSending(Graphics graphics) {
    graphics.setFont(GameUtil.font);
    graphics.setColor(16777215);
    graphics.fillRect(0, 0, Device.screenWidth, Device.screenHeight);
    graphics.setColor(0);
    graphics.drawString("\u53d1\u9001\u4e2d...", Device.screenWidth >> 1, Device.screenHeight >> 1, 17);
  }

  /**
   * Full-screen send result for state -102, worded by s_purchaseOk.
   */
  private static void drawSendResult(Graphics graphics) {
    graphics.setFont(GameUtil.font);
    graphics.setColor(16777215);
    graphics.fillRect(0, 0, Device.screenWidth, Device.screenHeight);
    graphics.setColor(0);
    String text;
    if (s_purchaseOk) {
      text = "\u53d1\u9001\u5b8c\u6210";
    } else {
      text = "\u53d1\u9001\u5931\u8d25";
    }
    graphics.drawString(text, Device.screenWidth >> 1, Device.screenHeight >> 1, 17);
  }

  // blinking softkey marker on one side and the icon on the other
  private static void drawSoftkeyArrows(int softkey, boolean leftSide, boolean rightSide) {
    if (softkey == 4) {
      GameUtil.setFont(0);
      // Softkey 4 draws a small down-pointing triangle at the bottom left that bobs 1 pixel every
      // 300 ms; any other value draws it at the bottom right and blinks the image on the opposite
      // side.
      if (leftSide) {
        int y = Device.viewHeight - 1 - 4 - s_stateTime / 300 % 2;
        Device.graphics.setColor(-1);
        Device.graphics.fillTriangle(2, y, 7, y, 4, y + 3);
      }
      if (!rightSide || Device.arrowImage == null) {
        return;
      }
      // Blink: the arrow image is drawn for 10 calls, then hidden for 10, through s_arrowTimer and
      // s_arrowVisible shared by both branches.
      if (s_arrowVisible) {
        s_arrowTimer++;
        if (s_arrowTimer >= 10) {
          s_arrowTimer = 0;
          s_arrowVisible = false;
        }
        Device.graphics.drawImage(Device.arrowImage, Device.viewWidth - 1, Device.viewHeight - 1, 40);
        return;
      }
      s_arrowTimer++;
      if (s_arrowTimer < 10) {
        return;
      }
    } else {
      GameUtil.setFont(0);
      if (rightSide) {
        int x = Device.viewWidth - 7;
        int y = Device.viewHeight - 5 - s_stateTime / 300 % 2;
        Device.graphics.setColor(-1);
        Device.graphics.fillTriangle(x, y, x + 5, y, x + 2, y + 3);
      }
      if (!leftSide || Device.arrowImage == null) {
        return;
      }
      if (s_arrowVisible) {
        s_arrowTimer++;
        if (s_arrowTimer >= 10) {
          s_arrowTimer = 0;
          s_arrowVisible = false;
        }
        Device.graphics.drawImage(Device.arrowImage, 2, Device.viewHeight - 1, 36);
        return;
      }
      s_arrowTimer++;
      if (s_arrowTimer < 10) {
        return;
      }
    }
    s_arrowTimer = 0;
    s_arrowVisible = true;
  }

  /**
   * Runs a queued purchase at the start of update(): shows the wait text, sends for the current
   * prompt through smsSender, applies the reward on success, records how many messages went out,
   * then flips the dialog to its result code, returns to idle and clears the queue. Does nothing
   * while no purchase is queued.
   */
  private void processPurchase() {
    if (!purchasePending) {
      return;
    }
    if (dialogMode == modeWaiting) {
      drawBackground();
      Device.graphics.drawString("\u8bf7\u7a0d\u540e...", Device.screenWidth / 2, Device.screenHeight / 2, 17);
    }
    switch (s_shopDialog) {
      case -7:
        // The sender is reset first so getSentCount covers this purchase only; the count argument
        // is the item's max record minus its current record.
        smsSender.reset();
        try {
          System.out.println(new StringBuffer("recipe_max7=").append(PurchaseRecord.counts[PurchaseRecord.LIVES_MAX])
              .append("recipe7=").append(PurchaseRecord.counts[PurchaseRecord.LIVES]).toString());
          if (smsSender.send(Device.canvas,
              "\u8d2d\u4e703\u4e2a\u751f\u547d\u6570(\u6700\u591a\u53ea\u80fd\u540c\u65f6\u62e5\u67099\u4e2a)",
              "5", PurchaseRecord.counts[PurchaseRecord.LIVES_MAX] - PurchaseRecord.counts[PurchaseRecord.LIVES],
              false)) {
            // On success lives rise by 3 up to 9 and the item record returns to 0; on failure the
            // messages sent are added to it.
            s_purchaseOk = true;
            s_heroLives += 3;
            if (s_heroLives >= 9) {
              s_heroLives = 9;
            }
            System.out.println("s_heroLives+ ");
            PurchaseRecord.setCount((byte) 6, (byte) 0);
            System.out.println(new StringBuffer("recipe7=").append(PurchaseRecord.counts[PurchaseRecord.LIVES])
                .toString());
          } else {
            s_purchaseOk = false;
            PurchaseRecord.setCount((byte) 6, (byte) (PurchaseRecord.counts[6] + smsSender.getSentCount()));
          }
          // Record 5 accumulates every message sent, success or not; its unlock is also what makes
          // shop items free in keyPressed.
          PurchaseRecord.setCount((byte) 5, (byte) (PurchaseRecord.counts[5] + smsSender.getSentCount()));
          System.out.println(new StringBuffer("\u53d1\u9001\u6210\u529f").append(smsSender.getSentCount())
              .append("\u6761").toString());
          break;
        } catch (Exception e) {
          break;
        }
      case -5:
        smsSender.reset();
        try {
          System.out.println(new StringBuffer("recipe_max5=").append(PurchaseRecord.counts[PurchaseRecord.POWERS_MAX])
              .append("recipe5=").append(PurchaseRecord.counts[PurchaseRecord.POWERS]).toString());
          if (smsSender.send(Device.canvas,
              "\u8d2d\u4e703\u4e2a\u5fc5\u6740\u6280(\u6700\u591a\u53ea\u80fd\u540c\u65f6\u62e5\u67099\u4e2a)",
              "4", PurchaseRecord.counts[PurchaseRecord.POWERS_MAX] - PurchaseRecord.counts[PurchaseRecord.POWERS],
              false)) {
            s_purchaseOk = true;
            s_heroSuperPowers += 3;
            if (s_heroSuperPowers >= 9) {
              s_heroSuperPowers = 9;
            }
            System.out.println("s_heroSuperPowers+ ");
            PurchaseRecord.setCount((byte) 4, (byte) 0);
            System.out.println(new StringBuffer("recipe5=").append(PurchaseRecord.counts[PurchaseRecord.POWERS])
                .toString());
          } else {
            s_purchaseOk = false;
            PurchaseRecord.setCount((byte) 4, (byte) (PurchaseRecord.counts[4] + smsSender.getSentCount()));
          }
          PurchaseRecord.setCount((byte) 5, (byte) (PurchaseRecord.counts[5] + smsSender.getSentCount()));
          System.out.println(new StringBuffer("\u53d1\u9001\u6210\u529f").append(smsSender.getSentCount())
              .append("\u6761").toString());
          break;
        } catch (Exception e) {
          break;
        }
      case -4:
        smsSender.reset();
        try {
          System.out.println(new StringBuffer("recipe_max4=").append(PurchaseRecord.counts[PurchaseRecord.BOMBS_MAX])
              .append("recipe4=").append(PurchaseRecord.counts[PurchaseRecord.BOMBS]).toString());
          if (smsSender.send(Device.canvas,
              "\u8d2d\u4e706\u679a\u70b8\u5f39(\u6700\u591a\u53ea\u80fd\u540c\u65f6\u62e5\u67099\u679a)",
              "3", PurchaseRecord.counts[PurchaseRecord.BOMBS_MAX] - PurchaseRecord.counts[PurchaseRecord.BOMBS],
              false)) {
            s_purchaseOk = true;
            s_heroBombs += 6;
            if (s_heroBombs >= 9) {
              s_heroBombs = 9;
            }
            System.out.println("s_heroBombs+ ");
            PurchaseRecord.setCount((byte) 3, (byte) 0);
            System.out.println(new StringBuffer("recipe4").append(PurchaseRecord.counts[PurchaseRecord.BOMBS])
                .toString());
          } else {
            s_purchaseOk = false;
            PurchaseRecord.setCount((byte) 3, (byte) (PurchaseRecord.counts[3] + smsSender.getSentCount()));
          }
          PurchaseRecord.setCount((byte) 5, (byte) (PurchaseRecord.counts[5] + smsSender.getSentCount()));
          System.out.println(new StringBuffer("\u53d1\u9001\u6210\u529f").append(smsSender.getSentCount())
              .append("\u6761").toString());
          break;
        } catch (Exception e) {
          break;
        }
      case -2:
        smsSender.reset();
        try {
          byte recordIndex;
          byte recordValue;
          if (smsSender.send(Device.canvas, "\u589e\u52a0\u7eed\u5173\u6b21\u6570", "2",
              PurchaseRecord.counts[PurchaseRecord.CREDITS_MAX] - PurchaseRecord.counts[PurchaseRecord.CREDITS],
              false)) {
            s_purchaseOk = true;
            // A credit purchase sets credits to 3 rather than adding.
            s_heroCredits = 3;
            recordIndex = 1;
            recordValue = 0;
          } else {
            s_purchaseOk = false;
            recordIndex = 1;
            recordValue = (byte) (PurchaseRecord.counts[1] + smsSender.getSentCount());
          }
          PurchaseRecord.setCount(recordIndex, recordValue);
          PurchaseRecord.setCount((byte) 5, (byte) (PurchaseRecord.counts[5] + smsSender.getSentCount()));
          System.out.println(new StringBuffer("\u53d1\u9001\u6210\u529f").append(smsSender.getSentCount())
              .append("\u6761").toString());
          break;
        } catch (Exception e) {
          break;
        }
      case -1:
        smsSender.reset();
        try {
          // Unlock grants nothing here; record 0 grows by the sent count whatever the result, and
          // s_purchaseOk drives the result dialog.
          s_purchaseOk = smsSender.send(Device.canvas, "\u5f00\u542f\u5173\u540e\u7eed\u5173\u5361", "1",
              PurchaseRecord.counts[PurchaseRecord.UNLOCK_MAX] - PurchaseRecord.counts[PurchaseRecord.UNLOCK], false);
          PurchaseRecord.setCount((byte) 0, (byte) (PurchaseRecord.counts[0] + smsSender.getSentCount()));
          PurchaseRecord.setCount((byte) 5, (byte) (PurchaseRecord.counts[5] + smsSender.getSentCount()));
          System.out.println(new StringBuffer("\u53d1\u9001\u6210\u529f").append(smsSender.getSentCount())
              .append("\u6761").toString());
          break;
        } catch (Exception e) {
          break;
        }
      default:
        break;
    }
    // The canvas is put back in full-screen mode after the send.
    Device.canvas.setFullScreenMode(true);
    // -4 becomes 4 and so on; drawShop and keyPressed read the positive code as the result.
    s_shopDialog = (byte) Math.abs(s_shopDialog);
    dialogMode = modeIdle;
    purchasePending = false;
  }
}
