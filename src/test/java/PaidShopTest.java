/*
 * Runs the shop with PaidSender installed in place of the stub. Every send then succeeds, and the
 * purchases take effect: bombs, the level 3 unlock and continue credits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shop with a billing SDK that pays, which only the tests have.
 */
public class PaidShopTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
    PaidSender.install();
  }

  @Test
  public void boughtBombsAddSixCappedAtNine() throws Exception {
    Phone.newGame();
    YuGame.s_heroBombs = 5;
    // key() opens the shop without a frame. Then -6 shows the offer, key(-6) starts the send, and
    // the frame completes it.
    Phone.key(-7);
    Phone.game.shopSelection = 1;
    Phone.press(-6);
    Phone.key(-6);
    Phone.frames(1);
    assertEquals(4, YuGame.s_shopDialog);
    assertTrue(YuGame.s_purchaseOk);
    // 5 bombs plus 6 make 11, which is capped at 9.
    assertEquals(9, YuGame.s_heroBombs);
    assertEquals(0, PurchaseRecord.counts[PurchaseRecord.BOMBS]);
    Phone.press(-6);
    assertEquals(0, YuGame.s_shopDialog);
    Phone.press(-7);
  }

  @Test
  public void theUnlockLetsLevelThreeLoad() throws Exception {
    ShopTest.openUnlockOffer();
    Phone.key(-6);
    Phone.frames(1);
    assertEquals(1, YuGame.s_shopDialog);
    assertTrue(PurchaseRecord.isUnlocked(PurchaseRecord.UNLOCK));
    Phone.press(-6);
    Phone.until(1, 20);
    assertEquals(3, YuGame.s_level);
  }

  @Test
  public void theContinueOfferSetsThreeCredits() throws Exception {
    ShopTest.openContinueOffer();
    Phone.key(-6);
    Phone.frames(1);
    assertEquals(3, YuGame.s_heroCredits);
    Phone.press(-6);
    Phone.until(3, 2);
  }
}
