/**
 * What the purchases have sent, kept in RMS. For offer code c (-1 unlock, -2 credits, -3 revive,
 * -4 bombs, -5 powers, -7 lives) counts[-c - 1] counts the messages sent for it, and counts[5]
 * every message sent; counts[i + 7] is the number of messages that counts[i] has to reach: as the
 * offers say, two for the unlock, credits, powers and lives, one for bombs, and ten in all, where
 * spending stops.
 */
public final class PurchaseRecord {
  public static final int UNLOCK = 0;
  public static final int CREDITS = 1;
  public static final int BOMBS = 3;
  public static final int POWERS = 4;
  public static final int LIVES = 6;
  public static final int UNLOCK_MAX = 7;
  public static final int CREDITS_MAX = 8;
  public static final int BOMBS_MAX = 10;
  public static final int POWERS_MAX = 11;
  public static final int LIVES_MAX = 13;
  private static final String STORE = "yurecord";
  public static int[] counts = {0, 0, 0, 0, 0, 0, 0, 2, 2, 1, 1, 2, 10, 2};

  /**
   * Loads the counts; a missing store is made with the counts as they are.
   */
  public PurchaseRecord() {
    if (RecordStoreUtil.readRecords(counts, STORE) != 0) {
      RecordStoreUtil.appendRecords(counts, STORE);
    }
  }

  public static boolean isUnlocked(int index) {
    return counts[index] >= counts[index + 7];
  }

  public static void setCount(int index, int value) {
    counts[index] = value;
    RecordStoreUtil.setRecords(counts, STORE);
  }
}
