/*
 * Drives Nils through a short downlink session and prints per-user averages. It runs setup, adds
 * two users, then does three runs of NROF_FRAMES frames with an updateUser and a removeUser in
 * between, and finishes with cleanup. Each run calls getBlockStatistics once per frame and tallies
 * the block status and the per-burst BER, C/I and signal strength. The first_frame offset keeps
 * frame numbers rising from one run to the next.
 */
package prisatra;

import prisatra.NilsInterface.BlockStatistics;
import prisatra.NilsInterface.BlockStatistics.RlcBlockStatus;

/**
 * Uses NILS as a calling simulator does: two downlink users with different path gains, a few
 * hundred blocks each, then an updateUser and a removeUser. Run it as README.md says.
 */
public class NilsExample {
  static final int NROF_TS = 8;
  static final int NROF_FRAMES = 200;

  public static void main(String[] args) {
    Nils nils = new Nils(System.getProperty("java.io.tmpdir"));
    nils.setup(NROF_TS, 1, 1, 200, 100, 1, 0, 0, false);

    NilsUser near = new NilsUser();
    NilsUser far = new NilsUser();
    nils.addUser(0, LinkDirection.DOWNLINK, near);
    nils.addUser(1, LinkDirection.DOWNLINK, far);
    // Wanted path gain [dB] of each user; no interferers.
    double[][] G = {{-80}, {-106}};
    run(nils, G, 0, "user 0 at -80 dB, user 1 at -106 dB");

    far.rxNoiseLevel_dBm = -120;
    nils.updateUser(1, LinkDirection.DOWNLINK, far);
    run(nils, G, NROF_FRAMES, "updateUser: user 1's noise level -110 -> -120 dBm");

    // G still has two rows, so user 0 is still passed in but comes back BLOCK_NOT_PRESENT;
    // decoded[0] and bursts[0] stay 0, so its averages print as NaN (0.0/0).
    nils.removeUser(0, LinkDirection.DOWNLINK);
    run(nils, G, 2 * NROF_FRAMES, "removeUser: user 0");

    System.out.println("NILS version " + nils.getNilsVersion() + ", see " + nils.getNilsUrl());
    nils.cleanup();
  }

  static void run(Nils nils, double[][] G, int first_frame, String title) {
    int n = G.length;
    int[] ts = new int[n];
    int[] b = new int[n];
    boolean[][] dtx = new boolean[n][1];
    boolean[] use_nils = new boolean[n];
    for (int i = 0; i < n; i++) {
      // Each user gets its own time slot, so user i's block status is read at slot i.
      ts[i] = i;
      b[i] = i;
      dtx[i][0] = true;
      use_nils[i] = true;
    }
    int[] failed = new int[n];
    int[] decoded = new int[n];
    double[][] sums = new double[n][3];
    int[] bursts = new int[n];
    for (int frame = first_frame; frame < first_frame + NROF_FRAMES; frame++) {
      BlockStatistics bs = nils.getBlockStatistics(frame, new int[n], ts, b, new int[n],
          new int[n], dtx, use_nils, new int[n][1], new int[n][1], G, new double[n][1],
          new int[n][1], LinkDirection.DOWNLINK);
      for (int i = 0; i < n; i++) {
        RlcBlockStatus status = bs.getBlockStatus(i, ts[i]);
        if (status != RlcBlockStatus.BLOCK_NOT_PRESENT)
          decoded[i]++;
        if (status == RlcBlockStatus.ERRONEOUS)
          failed[i]++;
        // Bursts whose BER is NaN carry no measurement, so they are left out of both the sums and
        // the burst count, and the averages cover only measured bursts.
        for (int burst = 0; burst < 4; burst++) {
          if (Double.isNaN(bs.getBER(i, burst)))
            continue;
          sums[i][0] += bs.getBER(i, burst);
          sums[i][1] += bs.getCarrierToInterferenceRatio(i, burst);
          sums[i][2] += bs.getSignalStrength(i, burst);
          bursts[i]++;
        }
      }
    }
    System.out.println(title);
    for (int i = 0; i < n; i++)
      System.out.printf("  user %d: %d blocks, BLER %.4f, raw BER %.4f, C/I %.1f dB, signal %.1f dBm%n",
          i, decoded[i], (double) failed[i] / decoded[i], sums[i][0] / bursts[i],
          sums[i][1] / bursts[i], sums[i][2] / bursts[i]);
  }
}
