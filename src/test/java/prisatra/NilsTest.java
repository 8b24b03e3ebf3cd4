/*
 * Checks Nils call by call, as a simulator uses it. Each test starts from the same setup with
 * NROF_TS slots and ends with cleanup. The block helper builds one block with every user on slot
 * TS and only wanted path gains. The tests add, update or remove users and then read status, BER,
 * C/I and signal strength from the returned BlockStatistics. The last test builds
 * NilsJNI.BlockStatistics directly to check how it maps status codes.
 */
package prisatra;

import junit.framework.TestCase;
import prisatra.NilsInterface.BlockStatistics;
import prisatra.NilsInterface.BlockStatistics.RlcBlockStatus;

/**
 * Runs each call of {@link Nils} as a simulator does, against the NILS stand-in in stubs/.
 */
public class NilsTest extends TestCase {
  static final int NROF_TS = 8;
  static final int TS = 3;
  Nils nils;

  protected void setUp() throws Exception {
    super.setUp();
    nils = new Nils(System.getProperty("java.io.tmpdir"));
    nils.setup(NROF_TS, 1, 1, 200, 100, 1, 0, 0, false);
  }

  protected void tearDown() throws Exception {
    super.tearDown();
    // This also runs after testCleanup has already called cleanup, so a second cleanup must be
    // accepted.
    nils.cleanup();
  }

  /** One block on time slot TS for users 0.. with these wanted path gains and no interferers. */
  private BlockStatistics block(int link_dir, int frame_nr, double... wanted) {
    int n = wanted.length;
    int[] ts = new int[n];
    boolean[][] dtx = new boolean[n][1];
    boolean[] use_nils = new boolean[n];
    double[][] G = new double[n][1];
    for (int i = 0; i < n; i++) {
      ts[i] = TS;
      dtx[i][0] = true;
      use_nils[i] = true;
      G[i][0] = wanted[i];
    }
    // The four arrays that NilsExample fills with zeros are passed as null here, so
    // getBlockStatistics must accept null for them.
    return nils.getBlockStatistics(frame_nr, new int[n], ts, new int[n], new int[n], new int[n],
        dtx, use_nils, null, null, G, null, null, link_dir);
  }

  private static void assertNotPresent(BlockStatistics bs, int user) {
    for (int ts = 0; ts < NROF_TS; ts++)
      assertEquals(RlcBlockStatus.BLOCK_NOT_PRESENT, bs.getBlockStatus(user, ts));
    assertTrue(Double.isNaN(bs.getBER(user, 0)));
    assertTrue(Double.isNaN(bs.getCarrierToInterferenceRatio(user, 0)));
    assertTrue(Double.isNaN(bs.getSignalStrength(user, 0)));
  }

  public void testBlockStatistics() {
    nils.addUser(0, LinkDirection.DOWNLINK, new NilsUser());
    nils.addUser(1, LinkDirection.DOWNLINK, new NilsUser());
    double[] ci = new double[2];
    double[] ber = new double[2];
    int[] successful = new int[2];
    for (int frame = 0; frame < 100; frame++) {
      BlockStatistics bs = block(LinkDirection.DOWNLINK, frame, -80, -105);
      assertEquals(2, bs.getNumUsers());
      assertEquals(NROF_TS, bs.getNumRLCBlocks());
      assertEquals(frame, bs.getAbsoluteBlockNumber());
      // Only slot TS carries a block, so the neighbouring slot TS-1 must report none.
      assertEquals(RlcBlockStatus.BLOCK_NOT_PRESENT, bs.getBlockStatus(0, TS - 1));
      for (int user = 0; user < 2; user++) {
        if (bs.getBlockStatus(user, TS) == RlcBlockStatus.SUCCESSFUL)
          successful[user]++;
        for (int burst = 0; burst < 4; burst++) {
          ci[user] += bs.getCarrierToInterferenceRatio(user, burst);
          ber[user] += bs.getBER(user, burst);
        }
      }
    }
    // User 0's -80 dB path gain is 25 dB above user 1's -105 dB, so over 100 frames it must show a
    // higher summed C/I, a lower summed BER and more successful blocks.
    assertTrue(ci[0] > ci[1]);
    assertTrue(ber[0] < ber[1]);
    assertTrue(successful[0] > successful[1]);
  }

  public void testUpdateUser() {
    NilsUser user = new NilsUser();
    nils.addUser(0, LinkDirection.DOWNLINK, user);
    // The field is changed after addUser, so the first block still shows the -110 dBm noise level
    // (signal minus C/I reads -110). Only passing the user again through updateUser makes -100
    // take effect.
    user.rxNoiseLevel_dBm = -100;
    // With no interferers, C/I is the signal strength over the noise level.
    BlockStatistics bs = block(LinkDirection.DOWNLINK, 0, -90);
    assertEquals(-110, bs.getSignalStrength(0, 0) - bs.getCarrierToInterferenceRatio(0, 0), 1e-9);
    nils.updateUser(0, LinkDirection.DOWNLINK, user);
    bs = block(LinkDirection.DOWNLINK, 1, -90);
    assertEquals(-100, bs.getSignalStrength(0, 0) - bs.getCarrierToInterferenceRatio(0, 0), 1e-9);
  }

  public void testRemoveUserAndLinkDirection() {
    nils.addUser(0, LinkDirection.DOWNLINK, new NilsUser());
    nils.addUser(1, LinkDirection.UPLINK, new NilsUser());
    BlockStatistics bs = block(LinkDirection.DOWNLINK, 0, -90, -90);
    assertFalse(bs.getBlockStatus(0, TS) == RlcBlockStatus.BLOCK_NOT_PRESENT);
    assertNotPresent(bs, 1);
    // Users are kept per link direction, so a user added on one direction is absent from blocks
    // computed for the other.
    bs = block(LinkDirection.UPLINK, 0, -90, -90);
    assertNotPresent(bs, 0);
    assertFalse(bs.getBlockStatus(1, TS) == RlcBlockStatus.BLOCK_NOT_PRESENT);

    // After removal, user 0 is still passed in at slot TS but must read as absent.
    nils.removeUser(0, LinkDirection.DOWNLINK);
    assertNotPresent(block(LinkDirection.DOWNLINK, 1, -90, -90), 0);
  }

  public void testCleanup() {
    nils.addUser(0, LinkDirection.DOWNLINK, new NilsUser());
    nils.cleanup();
    assertNotPresent(block(LinkDirection.DOWNLINK, 0, -90), 0);
  }

  public void testVersionAndUrl() {
    assertTrue(nils.getNilsVersion().length() > 0);
    assertTrue(nils.getNilsUrl().length() > 0);
    assertFalse(nils.getNilsVersion().equals(nils.getNilsUrl()));
  }

  public void testNilsUserCloneEqualsHashCode() {
    NilsUser user = new NilsUser();
    user.mcs = NilsUser.MCS.MCS5;
    user.usePiggybackedAckNack = true;
    user.paBackoff_dB = 2;
    user.mobileStationSpeed = 50;
    user.oversamplingRate = 8;
    user.txFilter = NilsUser.Filter.RRC;
    user.rxFilter = NilsUser.Filter.LinGMSK;
    user.rxNoiseLevel_dBm = -120;
    // The clone must be a distinct object that equals the original and has the same hash. Changing
    // one field on the copy must then break equality.
    NilsUser copy = user.clone();
    assertNotSame(user, copy);
    assertEquals(user, copy);
    assertEquals(user.hashCode(), copy.hashCode());
    copy.paBackoff_dB = 3;
    assertFalse(user.equals(copy));
  }

  public void testBlockStatusCodes() {
    // Each inner entry is user 0's status code for one slot: -1, 0 and 1 map to BLOCK_NOT_PRESENT,
    // ERRONEOUS and SUCCESSFUL, and 2 must throw.
    BlockStatistics bs = new NilsJNI.BlockStatistics(0, 0, new int[][] {{-1, 0, 1, 2}},
        null, null, null);
    assertEquals(RlcBlockStatus.BLOCK_NOT_PRESENT, bs.getBlockStatus(0, 0));
    assertEquals(RlcBlockStatus.ERRONEOUS, bs.getBlockStatus(0, 1));
    assertEquals(RlcBlockStatus.SUCCESSFUL, bs.getBlockStatus(0, 2));
    try {
      bs.getBlockStatus(0, 3);
      // fail throws an assertion error rather than a RuntimeException, so the catch below does not
      // swallow it.
      fail("code 2 must throw");
    } catch (RuntimeException e) {
      assertEquals("Invalid block status from NILS!", e.getMessage());
    }
  }
}
