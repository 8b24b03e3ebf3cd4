package prisatra;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class NilsJNITest extends TestCase { 
	NilsJNI nils;
	
  protected void setUp() throws Exception {
    super.setUp();
    // "./" makes the working directory the scratch area.
    nils = new NilsJNI("./");
  }

  protected void tearDown() throws Exception {
    super.tearDown();
    // cleanup runs after every test to release the native resources that setup acquired inside the
    // test.
    nils.cleanup();
    nils = null;
  }
  
  public void testNils() {
    int nrof_users = 2;
    int nrof_ts = 8;
    int nrof_freq = 6;
    int nrof_freq_sys = 3;
    int carrier_granularity = 20;
    int nrof_frames_pregen = 300;
    int nrof_base_stations = 2;
    int seed = 0;
    int seed_burst_gen = seed;
    boolean allow_vamos = false;
    
    nils.setup(nrof_ts, nrof_freq, nrof_freq_sys, carrier_granularity,
                nrof_frames_pregen, nrof_base_stations, seed, seed_burst_gen,
                allow_vamos);
    // One Params object is reused for both users. Every field is assigned again in each iteration
    // before add_user is called.
    NilsJNI.Params nils_params = new NilsJNI.Params();

    // ADD USER FOR THE DOWNLINK
    int link_dir = LinkDirection.DOWNLINK;

    // Add two users
    for (int i = 0; i < nrof_users; i++) {
    	// User 0 uses a full-rate codec and user 1 a half-rate codec. This is why their expected
    	// BLER and BER differ.
    	if (i == 0) // Modulation Coding Scheme
    		nils_params.mcs = "TCH/AFS5.90"; 
    	else
    		nils_params.mcs = "TCH/AHS5.90"; // dont forget to add the dtx periods!
    	
    	nils_params.tx_imps_type = "none"; // TxImpairmentType.NONE.toString()
    	nils_params.channel_profile = "TU, GSM";
    	nils_params.msSpeed = 50; // km/h
    	nils_params.freq_band = "900"; // or 1900
    	nils_params.tx_pulse_type = "LinGMSK";
    	nils_params.tx_pulse_rolloff = 0.3;
    	nils_params.tx_pulse_bw = 240000;
    	nils_params.tx_pulse_length = 5; // length in symbols (taps)
    	nils_params.scpirs = new int[] {-2, 0, 2}; // "SCPIR delta_freq / multiples of carrier granularity"
    	nils_params.os = 4; // RX_PULSE oversampling rate; minimum 3, maximum 8, typical 4
    	nils_params.pan = false; // use piggy-backed ACK/NACK

    	nils_params.PAbackoff_dB = 6; // dummy

    	nils_params.receiver_type = "SAIC RTP";
    	nils_params.diversity_type = "single";
    	nils_params.bd_on = 0; // binary decision algorithm
    	nils_params.tsc = 3;
    	nils_params.tsc2 = 8;
    	nils_params.rx_imps_type = "none";
    	nils_params.N0_dBm = -300;
    	nils_params.rx_pulse_type = "RRC"; // "RX_PULSE: length of the receiver filter pulse"
    	nils_params.rx_pulse_rolloff = 0.3;
    	nils_params.rx_pulse_bw = 256000;
    	nils_params.rx_pulse_length = 16;
    	nils_params.ant_corr = 0; // correlation is not configurable, 0
    	nils.add_user(i,link_dir, nils_params);
    	/* For the two AMR examples, e.g. dont forget to set dtx for the users to true! :
    	 * AMR-like trafic:
    	 * (AFS=\"Adaptive Full-Rate Speech\")
		 *  ul_dtx_periods = 2;
		 *	ul_dtx_assignment(2:8:end) = 0; % Initial activity: 1/8 SID, 7/8 SP
		 *	ul_dtx_assignment(1:8:end) = -1; % Already visited activity: 0 SP, -1 SID
		 *	(AHS=\"Adaptive Half-Rate Speech\")
		 *	ul_dtx_periods = 2;
		 *	ul_dtx_assignment(1:4:end) = 0; % Initial activity: 1/4 SID, 3/4 SP
		 *	ul_dtx_assignment(3:4:end) = 0; % Initial activity: 1/4 SID, 3/4 SP
		 *	ul_dtx_assignment(2:4:end) = -1; % Already visited activity: 0 SP, -1 SID
		 *	ul_dtx_assignment(4:4:end) = -1; % Already visited activity: 0 SP, -1 SID
    	*/
    }
    
    // 'Normal' TCH traffic doesnt use DTX
    // 8*52 frames
    int nrof_frames = 416;
    
    // These are slot related, first index is user, second is slot within frame
    int[] m = new int[nrof_users];      /*'(i,1) Multiframe number: from 0..25 (or 0..103 for the wao51 twin)*/
    int[] ts = new int[nrof_users];     /*'(i.j) The current time slot, [0, nrof_ts]*/
    int[] b = new int[nrof_users];      /*'(i,1) The user bursts, used to map the users to the burst positions in the channel matrix*/
    int[] h = new int[nrof_users];      /*'(i,J) The interferers Time Slots the corresponds to m and ts or the single antenna Time Slots if no interferers*/
    int[] h2 = new int[nrof_users];     /*'(i,J) The 2:nd interferers Time Slots the corresponds to m and ts or just the interferers Time Slots if no 2:nd interferers*/
    boolean[] sched = new boolean[nrof_users];  /*'(i,J) Not used, for now, for future use*/
    boolean[][] dtx = new boolean[nrof_users][nrof_frames];  /*'(i.j) Which burst that contains valid information, [1,..,m, .. nrof_dtx_periods]*/
    boolean[] use_nils = new boolean[nrof_users];  /*'(i,j) Which link to use nils for, [0,1], [1,..,m, .. nrof_dtx_periods]*/
    // The per-slot arrays hold nrof_frames*4 entries: 416*4 = 1664.
    int[][] fhmatcur = new int[nrof_users][nrof_frames*4];  /*'(i.j) The current frequency hopping carriers for each time slot, [nrof_slots]*/
    int[][] fhmatbase = new int[nrof_users][nrof_frames*4]; /*'(i.j) The base frequency hopping carriers, needed for calculating the allocated carriers, [nrof_slots]*/
    // G has one column per base station, here 2.
    double[][] G = new double[nrof_users][nrof_base_stations]; /*'(i,J*nrof_base_stations)  The wideband pathgain for burst in all TS for the SOI, SOI1 (PIC), SOI2 (PIC2) interference during the blockperiod*/
    double[][] P = new double[nrof_users][nrof_frames*4]; /*'(i.j) The wideband tx power multiplied by pathgain for burst in all TS for the SOI, SOI1, SOI2 interference during the blockperiod [dB]*/
    int[][] SCPIR = new int[nrof_users][nrof_frames*4]; /*'(i,1) The used SCPIR to the link, 0..nrof_SCPIR*/;

    for (int i = 0; i < nrof_users; i++) {
        m[i] = i;
        ts[i] = 0;
        b[i] = i;
        // Every user gets interferer slot 2 and no second interferer (-1).
        h[i] = 2;
        h2[i] = -1;
        sched[i] = true;
        use_nils[i] = true;
        for (int j = 0; j < nrof_frames; j++) {
            dtx[i][j] = true;
        }
        for (int j = 0; j < nrof_frames*4; j++) {
            fhmatcur[i][j] = 1;
            fhmatbase[i][j] = 1;
            P[i][j] = 0;
            // Every slot gets SCPIR -100, not an index in 0..nrof_SCPIR.
            SCPIR[i][j] = -100;
        }
        for (int j = 0; j < nrof_base_stations; j++) {
            G[i][j] = 1;
        }
    }

    // Change pathgains as we see fit
    G[0][0] = -106; //Wanted signal to source base station
    // Together with the line above, these four path gains set each user's wanted and interfering
    // levels. The expected results below depend on them and on seed 0.
    G[0][1] = -100;
    G[1][0] = -100;
    G[1][1] = -101;
    
    // Create list of block statisitcs over simulated period
    List<NilsJNI.BlockStatistics> bslist = new ArrayList<NilsJNI.BlockStatistics>();
    for (int i = 0; i < nrof_frames; i++) { // Loop over simulated period
      // The frame number and the block number advance together, one statistics object per frame.
      NilsJNI.BlockStatistics bs = nils.get_block_statistics(i,i, m, ts, b, h, h2, 
              sched,dtx,use_nils,fhmatcur,fhmatbase,G,P, SCPIR, link_dir);
      bslist.add(bs);
    }
    
    // calculate statistics mean values
    double[] userBLER = new double[nrof_users];
    int[] userBlockErr = new int[nrof_users];
    int[] userBlockDec = new int[nrof_users];
    int[] userBlockNonDec = new int[nrof_users];
    double[] userBER = new double[nrof_users];
    int[] userBursts = new int[nrof_users];

    for (int i = 0; i < nrof_users; i++) {
        int numBlocksNonDecoded = 0;
        int numBlocksDecoded = 0;
        int numBlocksFailed = 0;
        double sumRawBER = 0;
        int numBursts = 0;
        
        // for each user
        for (NilsJNI.BlockStatistics bs : bslist) { // Iterate over bslist
            // Only block index 0 of each statistics object is examined.
            switch (bs.getBlockStatus(i, 0)) {
            case BLOCK_NOT_PRESENT:
                numBlocksNonDecoded++;
                break;
            case ERRONEOUS:
                numBlocksFailed++;
                numBlocksDecoded++;
                break;
            case SUCCESSFUL:
                numBlocksDecoded++;
                break;
            }
            
            // Four bursts per block are read. The test BER must be 0 or above to count, so
            // negative values and NaN are skipped, because any comparison with NaN is false.
            int numBurstsPerBlock = 4;
            for (int j = 0; j < numBurstsPerBlock; j++) {
                double rawBER = bs.getBER(i, j);
                if (rawBER >= 0) {
                  sumRawBER += rawBER;
                  numBursts++;
                }
            }
        }
        userBlockErr[i] = numBlocksFailed;
        userBlockDec[i] = numBlocksDecoded;
        userBlockNonDec[i] = numBlocksNonDecoded;
        // BLER is failed divided by decoded. For example, 2 failed out of 416 decoded gives
        // 0.0048. If no block is decoded, 0/0 gives NaN and the assertion below fails.
        userBLER[i] = (double)numBlocksFailed/numBlocksDecoded;
        // This is the mean raw BER over the counted bursts only. It is NaN when no burst was
        // counted.
        userBER[i] = sumRawBER / numBursts;
        userBursts[i] = numBursts;
    }
    
    // check results
    assertEquals(0.0048, userBLER[0], 0.001);
    // Each assertion allows an absolute tolerance of 0.001 around the expected BLER or BER for
    // seed 0.
    assertEquals(0.1198, userBER[0], 0.001);
    assertEquals(0.0337, userBLER[1], 0.001);
    assertEquals(0.0571, userBER[1], 0.001);
  }
}
