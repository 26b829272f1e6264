/*
 * Exercises the shop with the SmsSender stub, whose sends always fail. It covers the list opened
 * from play, each item's offer and failed send, the full and free cases, the unlock and continue
 * offers, and the record-store helpers. openShop, openUnlockOffer and openContinueOffer are shared
 * with PaidShopTest, and each asserts the dialog it leaves open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shop with the billing stand-in, which answers unpaid.
 */
public class ShopTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Before
  public void nothingSentYet() {
    // Clears the counts of all seven purchase slots so that no test sees earlier sends, since a
    // count of 10 makes every item free.
    for (int index = 0; index < 7; index++) {
      PurchaseRecord.setCount(index, 0);
    }
  }

  static void openShop() throws Exception {
    if (YuGame.s_gameState != 1) {
      Phone.newGame();
    }
    // key() delivers the softkey without a frame, so the state is checked as the press leaves it;
    // the frame then draws the list.
    Phone.key(-7);
    assertEquals(-100, YuGame.s_gameState);
    assertEquals(0, YuGame.s_shopDialog);
    Phone.frames(1);
  }

  /**
   * Finishes level 2: the unlock offer opens, as level 3 is still locked.
   */
  static void openUnlockOffer() throws Exception {
    Phone.newGame();
    YuGame.s_level = 2;
    // From state 2 the level runs to its end, state 15, and -5 then opens the shop.
    Phone.goTo(2);
    Phone.until(15, 20);
    Phone.press(-5);
    Phone.frames(1);
    assertEquals(-100, YuGame.s_gameState);
    assertEquals(-1, YuGame.s_shopDialog);
  }

  /**
   * The hero loses his last life with no credits left: the continue offer opens.
   */
  static void openContinueOffer() throws Exception {
    Phone.newGame();
    YuGame.s_heroLives = 1;
    YuGame.s_heroCredits = 0;
    // State 3 kills the hero; after 55 frames the last life is gone, and with no credits dialog -2
    // opens.
    YuGame.s_hero.setState(3);
    Phone.frames(55);
    assertEquals(-100, YuGame.s_gameState);
    assertEquals(-2, YuGame.s_shopDialog);
  }

  @Test
  public void rightSoftkeyInPlayOpensTheListWhoseSelectionWrapsAndBackResumesPlay() throws Exception {
    openShop();
    // The items are 1 to 3: down wraps from 3 to 1 and up from 1 to 3, and keys 8 and 2 move like
    // down and up.
    Phone.game.shopSelection = 1;
    Phone.press(-2);
    Phone.press(56);
    assertEquals(3, Phone.game.shopSelection);
    Phone.press(-2);
    assertEquals(1, Phone.game.shopSelection);
    Phone.press(50);
    assertEquals(3, Phone.game.shopSelection);
    Phone.press(-1);
    assertEquals(2, Phone.game.shopSelection);
    // Closing sets s_hudDirty so that play redraws the HUD.
    YuGame.s_hudDirty = false;
    Phone.key(-7);
    assertEquals(1, YuGame.s_gameState);
    assertTrue(YuGame.s_hudDirty);
  }

  @Test
  public void eachItemShowsItsOfferAndAFailedSendOffersToSendAgain() throws Exception {
    openShop();
    int[] offers = {-4, -5, -7};
    for (int item = 1; item <= 3; item++) {
      Phone.game.shopSelection = (byte) item;
      Phone.press(-6);
      // Confirming enters waiting mode; the frame runs the failed send, and the dialog flips sign,
      // so offer -4 becomes 4 with s_purchaseOk false.
      assertEquals(offers[item - 1], YuGame.s_shopDialog);
      Phone.key(-6);
      assertEquals(Phone.game.modeWaiting, Phone.game.dialogMode);
      Phone.frames(1);
      assertEquals(-offers[item - 1], YuGame.s_shopDialog);
      assertFalse(YuGame.s_purchaseOk);
      assertEquals(Phone.game.modeIdle, Phone.game.dialogMode);
      Phone.press(-7);
      assertEquals(0, YuGame.s_shopDialog);
    }
    // The hero's starting 3 bombs are unchanged, as no send succeeded.
    assertEquals(3, YuGame.s_heroBombs);
    Phone.press(-7);
    assertEquals(1, YuGame.s_gameState);
  }

  @Test
  public void aStoreWithFewerRecordsFailsToReadAndWriteAndIsLeftClosed() throws Exception {
    // One record cannot fill two slots, so read and write both return -1.
    RecordStoreUtil.appendRecords(new int[] {5}, "short");
    assertEquals(-1, RecordStoreUtil.readRecords(new int[2], "short"));
    assertEquals(-1, RecordStoreUtil.setRecords(new int[2], "short"));
    // RMS deletes only a store that is closed
    RecordStore.deleteRecordStore("short");
  }

  @Test
  public void atNineBombsTheListAnswersThatItIsFull() throws Exception {
    openShop();
    YuGame.s_heroBombs = 9;
    Phone.game.shopSelection = 1;
    Phone.press(-6);
    // With nine bombs, the bomb item answers with dialog 44 instead of an offer.
    assertEquals(44, YuGame.s_shopDialog);
    Phone.press(-6);
    assertEquals(0, YuGame.s_shopDialog);
    Phone.press(-7);
  }

  @Test
  public void afterTenMessagesEveryItemIsFree() throws Exception {
    // A count of 10 in slot 5 makes item 3 free: the offer is skipped, lives go from 2 to 5, and
    // dialog 7 shows success.
    PurchaseRecord.setCount(5, 10);
    openShop();
    YuGame.s_heroLives = 2;
    Phone.game.shopSelection = 3;
    Phone.press(-6);
    assertEquals(7, YuGame.s_shopDialog);
    assertTrue(YuGame.s_purchaseOk);
    assertEquals(5, YuGame.s_heroLives);
    Phone.press(-6);
    assertEquals(0, YuGame.s_shopDialog);
    Phone.press(-7);
    // Restores the count for later tests.
    PurchaseRecord.setCount(5, 0);
  }

  @Test
  public void finishingLevelTwoOffersTheUnlockWhoseFailureLeavesLevelThreeLocked() throws Exception {
    openUnlockOffer();
    // s_level already reads 3 while the offer is open.
    assertEquals(3, YuGame.s_level);
    Phone.key(-6);
    Phone.frames(1);
    assertEquals(1, YuGame.s_shopDialog);
    assertFalse(YuGame.s_purchaseOk);
    Phone.press(-7);
    Phone.until(8, 2);
    // After the failure the right softkey leads to state 8, and slot 0 stays locked.
    assertFalse(PurchaseRecord.isUnlocked(0));
  }

  @Test
  public void withNoLivesOrCreditsLeftTheContinueOfferOpensAndBackEndsTheGame() throws Exception {
    openContinueOffer();
    // Declining the continue offer goes to state 4.
    Phone.press(-7);
    Phone.until(4, 2);
  }

  @Test
  public void purchaseCountsSurviveARestart() {
    // setCount stores the count; after clearing it in memory, a new PurchaseRecord reads 1 back.
    PurchaseRecord.setCount(PurchaseRecord.POWERS, 1);
    PurchaseRecord.counts[PurchaseRecord.POWERS] = 0;
    new PurchaseRecord();
    assertEquals(1, PurchaseRecord.counts[PurchaseRecord.POWERS]);
  }
}
