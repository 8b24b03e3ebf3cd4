/*
 * Forwards every NilsInterface call to one NilsJNI object created in the constructor, so all NILS
 * state lives behind that native handle. Most methods pass their arguments straight through. Block
 * queries get the two extra native arguments filled in with fixed values. User calls turn a
 * NilsUser into a native parameter object first.
 */
package prisatra;

/**
 * Implements the {@link NilsInterface} by using the NILS JNI code.
 * 
 */
public class Nils implements NilsInterface {
  private NilsJNI mJNI;

  /**
   * Constructor.
   * 
   * @param scratchArea
   *        Scratch area directory handed to the NILS JNI layer.
   */
  public Nils(String scratchArea) {
    // Creating the first NilsJNI runs its static initializer, which loads the native library, so
    // this constructor fails on an unsupported operating system or architecture.
    mJNI = new NilsJNI(scratchArea);
  }

  public void setup(int nrof_ts,
                    int nrof_freq,
                    int nrof_freq_sys,
                    int carrier_granularity,
                    int nrof_frames_pregen,
                    int nrof_base_stations,
                    int seed,
                    int seed_burst_gen,
                    boolean allow_vamos) {
    mJNI.setup(nrof_ts, nrof_freq, nrof_freq_sys, carrier_granularity,
                nrof_frames_pregen, nrof_base_stations, seed, seed_burst_gen,
                allow_vamos);

  }

  public void cleanup() {
    mJNI.cleanup();
  }

  public BlockStatistics getBlockStatistics(int frame_nr,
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
                           ) {
    // The native call takes a block number and a schedule array that this interface does not
    // expose; 0 and null are passed for them on every call.
    return mJNI.get_block_statistics(frame_nr, 0, m, ts, b, h, h2, null, dtx, use_nils, 
        fhmatcur, fhmatbase, G, P , SCPIR, link_dir);
  }

  public void addUser(int user_index, int link_dir, NilsUser link_par) {
    // A new Params snapshot is built from the NilsUser on each call, so later changes to that
    // NilsUser reach NILS only through updateUser.
    mJNI.add_user(user_index, link_dir, new NilsJNI.Params(link_par));    
  }

  public void updateUser(int user_index, int link_dir, NilsUser link_par) {
    mJNI.update_user(user_index, link_dir, new NilsJNI.Params(link_par));        
  }
  
  public void removeUser(int user_index, int link_dir) {
    mJNI.remove_user(user_index, link_dir);
  }

  public String getNilsVersion() {
    return mJNI.get_nils_version();
  }

  public String getNilsUrl() {
    return mJNI.get_nils_url();
  }
};
