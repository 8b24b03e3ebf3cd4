package prisatra;

/**
 * Implemented by the {@link Nils}-class.
 * <p>
 * How to use NILS from Java can be divided into three phases:
 * <ol>
 * <li>First the {@link NilsInterface#setup(int, int, int, int, int, int, int, int, boolean)}-method
 *     is called to setup the number of users.
 * <li>Secondly, {@link NilsInterface#addUser(int, int, NilsUser)}
 *     should be called for each individual user
 *     and link direction, {@link LinkDirection}.
 * <li>Thirdly, {@link NilsInterface#getBlockStatistics(int, int[], int[], int[], int[], int[], boolean[][], boolean[], int[][], int[][], double[][], double[][], int[][], int)}
 *     is used every block to query NILS for which block to transmit
 *     and what link settings to use.
 *     This method also returns the signalling information about the ARQ-blocks
 *     successfully or erroneously decoded, {@link NilsInterface.BlockStatistics}.
 * </ol>
 * 
 * 
 */
public interface NilsInterface {
  /**
   * Sets up the NILS library.
   * All parameters, except <code>allow_vamos</code>, should have the same quantity as in the simulator.
   * 
   * @param nrof_ts
   *        Number of Time Slots.
   * @param nrof_freq
   *        Number of SCPIRs.
   * @param nrof_freq_sys
   *        Number of carriers.
   * @param carrier_granularity
   *        Granularity in kHz.
   * @param nrof_frames_pregen
   *        How many blocks to pregenerate smart antenna tables etc.,
   *        recommend at least 100 and maximum 500.
   * @param nrof_base_stations
   *        Number of base stations used with a link in the scenario.
   * @param seed
   *        Random seed used by NILS to initialize its store of pseudo random
   *        numbers.
   *        Can be the same as the simulator's seed.
   * @param seed_burst_gen
   *        Random seed used by NILS noise-generator.
   *        Can be the same as the simulator's seed.
   *        Not used when Non-Real-Time is set to 1.
   * @param allow_vamos
   *        <code>true</code> allows VAMOS, <code>false</code>
   *        allows normal GSM or DAS.
   */
  void setup(int nrof_ts,
             int nrof_freq,
             int nrof_freq_sys,
             int carrier_granularity,
             int nrof_frames_pregen,
             int nrof_base_stations,
             int seed,
             int seed_burst_gen,
             boolean allow_vamos);

  /**
   * Release any allocated resources (i.e., memory and file handles) by NILS.
   * Must be called when NILS isn't used anymore.
   */
  void cleanup();

  /**
   * Returns the NILS decoding results.
   * 
   * @param frame_nr
   *        The absolute frame number,
   *        starts from zero.
   * @param m
   *        Multiframe number:
   *        from 0..25 (or 0..103 for the wao51 twin),
   *        for non-dual-carrier links, these numbers are equal.
   * @param ts
   *        The current time slot, [0, nrof_ts].
   * @param b
   *        The user bursts, used to map the users to the burst positions in
   *        the channel matrix.
   * @param h
   *        The interferers Time Slots the corresponds to <code>m</code> and
   *        <code>ts</code> or the single antenna Time Slots if no
   *        interferers.
   * @param h2
   *        The 2:nd interferers Time Slots the corresponds to <code>m</code>
   *        and <code>ts</code> or just the interferers Time Slots if
   *        no 2:nd interferers.
   * @param dtx
   *        Which burst that contains valid information,
   *        dimension: [nrof_burst, nrof_dtx_periods].
   * @param use_nils
   *        Which link to use nils for,
   *        dimension: [nrof_burst].
   * @param fhmatcur
   *        The current frequency hopping carriers for each time slot,
   *        dimension: [nrof_burst, nrof_slots_sys].
   * @param fhmatbase
   *        The base frequency hopping carriers, needed for calculating the
   *        allocated carriers,
   *        dimension: [nrof_burst, nrof_slots_sys].
   * @param G
   *        The wideband pathgain for burst in all TS for the SOI, SOI1
   *        (PIC), SOI2 (PIC2) interference during the blockperiod,
   *        dimension: [nof_burst, nrof_SCPIR].
   * @param P
   *        The wideband tx power multiplied by pathgain for burst in all TS
   *        for the SOI, SOI1, SOI2 interference during the blockperiod
   *        [dB],
   *        dimension: [nof_burst, nrof_SCPIR].
   * @param SCPIR
   *        The used SCPIR to the link, 0..nrof_SCPIR,
   *        dimension: [nof_burst].
   * @param link_dir
   *        The direction the decoding results should be returned for,
   *        typically 1 downlink and 0 uplink.
   * @return A set of statistics needed to know what block, users etc.
   */
  BlockStatistics getBlockStatistics(int frame_nr,
                           int[] m,
                           int[] ts,
                           int[] b,
                           int[] h,
                           int[] h2,
                           boolean[][] dtx,
                           boolean[] use_nils,
                           int[][] fhmatcur,
                           int[][] fhmatbase,
                           double[][] G,
                           double[][] P,
                           int[][] SCPIR,
                           int link_dir
                           );

  /**
   * Adds a user to NILS, needed when the users' transmitting settings changes.
   * 
   * @param user_index
   *        The user id which should be added.
   * @param link_dir
   *        Whether uplink or downlink, {@link LinkDirection#UPLINK}
   *        or {@link LinkDirection#DOWNLINK}.
   * @param link_par
   *        The user's current temporary settings regarding such things like
   *        receiver type, power amplifier backoff etc.
   */
  void addUser(int user_index, int link_dir, NilsUser link_par);

  /**
   * Updates a user to NILS, needed after a HandOver, new transmitting settings
   * (e.g. speed), etc.
   * 
   * @param user_index
   *        The user id which should be added.
   * @param link_dir
   *        Whether uplink or downlink, {@link LinkDirection#UPLINK}
   *        or {@link LinkDirection#DOWNLINK}.
   * @param link_par
   *        The user's current temporary settings regarding such things like
   *        receiver type, power amplifier backoff etc.
   */
  void updateUser(int user_index, int link_dir, NilsUser link_par);

  /**
   * Removes a user from NILS, when the user looses its current allocated
   * time slots (moves to another base station).
   * 
   * @param user_index The user index that should be removed.
   * @param link_dir Whether uplink or downlink.
   */
  void removeUser(int user_index, int link_dir);

  /**
   * Returns the NILS version.
   */
  String getNilsVersion();

  /**
   * Returns the NILS URL.
   * Can be used in an error-message etc. to refer to where the user can find more information.
   */
  String getNilsUrl();

  /**
   * Defines the information that NILS outputs about the corresponding ARQ-block
   * to the current time slot.
   * If there is any specific reason to get from NILS
   * e.g. voice-frames received: {@link NilsUser#isVoice()},
   * then {@link RLC#setModulationCodingScheme(ModulationCodingScheme)} should be called on the {@link NilsUser}
   * to a MCS used by NILS, instead of for example EGPRS MCS5 that doesn't give any information from NILS.
   */
  public interface BlockStatistics {
    /**
     * Returns the number of users for which statistics are available to retrieve.
     * 
     * @return The number of users for which statistics are available to retrieve.
     */
    int getNumUsers();
    
    /**
     * Returns the current absolute frame number, starts from zero.
     * @return The current absolute frame number, starts from zero.
     */
    int getAbsoluteBlockNumber();

    /**
     * Returns the current period relative block number,
     * numbered from 0 and up to the current period minus 1.
     * 
     * NOTE: that means the burst number within a multi-frame (e.g., 51 for a 51-frame multiframe)
     * if the period was set to burst when {@link NilsJNI#setup(int, int, int, int, int, int, int, int, boolean)} was called
     * or the ARQ-block number when the period was set to ARQ-block.
     * 
     * @return the current period relative block number.
     */
    int getPeriodRelativeBlockNumber();
    
    /**
     * These values come from the native codes in NilsJNI.BlockStatistics.getBlockStatus: -1, 0 and
     * 1. Any other code throws there instead of mapping to a value.
     */
    public enum RlcBlockStatus {
      /**
       * Code -1. The test counts these blocks as not decoded and leaves them out of the BLER
       * denominator.
       */
      BLOCK_NOT_PRESENT,
      /**
       * Code 0. The test counts it both as failed and as decoded, so it enters both the BLER
       * numerator and the denominator.
       */
      ERRONEOUS,
      /**
       * Code 1. Counts only toward the decoded total.
       */
      SUCCESSFUL;
    }

    public enum BlockStatus {
      NOT_DECODED,
      ERRONEOUS,
      SUCCESSFUL;
    }

    /**
     * How many ARQ-blocks active; one per time slot.
     * 
     * @return How many ARQ-blocks active; one per time slot.
     */
    int getNumRLCBlocks();

    /**
     * Returns whether the ARQ-block carried by an UL block is successfully decoded
     * or not.
     * 
     * @param user
     *        The user to get the block status for.
     * @param block
     *        The time slot in {@link NilsInterface.BlockStatistics#getPeriodRelativeBlockNumber()} of this period.
     * @return whether the ARQ-block was successfully decoded or not.
     */
    RlcBlockStatus getBlockStatus(int user, int block);

    /**
     * Returns the calculated BER given the bursts in the current ARQ-block that
     * was transmitted, or <code>NaN</code> otherwise.
     * 
     * @param user
     *        The user to get BER for.
     * @param burst
     *        The burst to get BER for.
     * @return The calculated BER.
     */
    double getBER(int user, int burst);

    /**
     * Returns the signal strength given the bursts in the current ARQ-block
     * that was transmitted,
     * or <code>NaN</code> otherwise.
     * 
     * @param user
     *        The user to get signal strength for.
     * @param burst
     *        The burst to get signal strength for.
     * @return The average signal strength over all taps.
     */
    double getSignalStrength(int user, int burst);

    /**
     * Returns the calculated CI given the bursts in the current ARQ-block that
     * was transmitted, or <code>NaN</code> otherwise.
     * 
     * @param user
     *        The user to get carrier-to-interference ratio for.
     * @param burst
     *        The burst to get carrier-to-interference ratio for.
     * @return The calculated CI.
     */
    double getCarrierToInterferenceRatio(int user, int burst);
  }
}
