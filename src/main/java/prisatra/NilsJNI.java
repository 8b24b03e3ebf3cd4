/*
 * Binds Java to the native NILS library, which is loaded once when the class is initialized. The
 * static block picks a 32- or 64-bit library name from the JVM architecture. loadLibrary then
 * copies the matching resource to a temporary file and loads it by absolute path. The native
 * methods take plain arrays and Params objects, which flatten a NilsUser's settings into strings
 * and numbers. Results come back as BlockStatistics, which reads per-user arrays by index.
 */
package prisatra;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * This class does the actual glue work with JNI to NILS.
 * 
 * The shared library is extracted from the class path resources to a
 * temporary file and loaded from there.
 * 
 */
public class NilsJNI {
	/**
	 * Base names only; loadLibrary adds the platform prefix and file suffix.
	 */
	private static final String NILS_JNI_LIBRARY_32 = "nils_jni_32";
	private static final String NILS_JNI_LIBRARY_64 = "nils_jni_64";

	private String mScratchArea;

	static {
		try {
			String arch = System.getProperty("os.arch");
			// Pattern.matches needs the whole string to match, so x86, i386 and i686 select the
			// 32-bit library. For example, os.arch "amd64" fails this test and matches the next
			// one as amd plus 64, which picks the 64-bit library.
			if (Pattern.matches("^(x|(i\\d))86$", arch))
				loadLibrary(NILS_JNI_LIBRARY_32);
			else if (Pattern.matches("^(amd|x86)_?64", arch))
				loadLibrary(NILS_JNI_LIBRARY_64);
			else
				throw new RuntimeException(
						"Your architecture: "
								+ arch
								+ ", is not among the supported architectures for NILS. Supported architectures are: x86, i386, i686, x86_64");
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure, including the unsupported-architecture exception, is printed and
			// rethrown wrapped. Thrown out of a static initializer, it reaches callers as
			// ExceptionInInitializerError, and the class stays unusable for the rest of the JVM's
			// life.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param scratchArea
	 *            Scratch area directory for NILS.
	 */
	NilsJNI(String scratchArea) {
		mScratchArea = scratchArea;
	}

	public native void setup(int nrof_ts, int nrof_freq, int nrof_freq_sys,
			int carrier_granularity, int nrof_frames_pregen,
			int nrof_base_stations, int seed, int seed_burst_gen,
			boolean allow_vamos);

	public native void cleanup();

	public native BlockStatistics get_block_statistics(int frame_nr,
			int block_nr, int[] m, int[] ts, int[] b, int[] h, int[] h2,
			boolean[] sched, boolean[][] dtx, boolean[] use_nils,
			int[][] fhmatcur, int[][] fhmatbase, double[][] G, double[][] P,
			int[][] SCPIR, int link_dir);

	public native void add_user(int user_index, int link_dir, Params link_par);

	public native void update_user(int user_index, int link_dir, Params link_par);

	public native void remove_user(int user_index, int link_dir);

	public native String get_nils_version();

	public native String get_nils_url();

	/**
	 * Class needed for passing parameters to the JNI-layer for individual users.
	 */
	static class Params {
		public String mcs;
		public String tx_imps_type;
		public String channel_profile;
		public double msSpeed;
		@Deprecated
		public double CI_dB;
		@Deprecated
		public double EsN0_dB;
		public String freq_band;
		public String tx_pulse_type;
		public double tx_pulse_rolloff;
		public double tx_pulse_bw;
		public int tx_pulse_length;
		public int os;
		public int[] scpirs; // LIST
		public boolean pan;
		public double PAbackoff_dB;
		public String receiver_type;
		public String diversity_type;
		public int bd_on;
		public int tsc;
		public int tsc2;
		public String rx_imps_type;
		public double N0_dBm;
		public String rx_pulse_type;
		public double rx_pulse_rolloff;
		public double rx_pulse_bw;
		public int rx_pulse_length;
		public double ant_corr;

		Params() {
		}
		
		Params(NilsUser nu) {
			// Each enum or filter field is read through toString or a getter, so a null field in
			// the NilsUser throws NullPointerException before any native call.
			this.mcs = nu.mcs.toString();
			this.tx_imps_type = nu.txImpairmentType.toString();
			this.channel_profile = nu.propagationChannel.toString();
			this.msSpeed = nu.mobileStationSpeed;
			this.freq_band = nu.frequencyBand.toString();
			this.tx_pulse_type = nu.txFilter.getType();
			this.tx_pulse_rolloff = nu.txFilter.getRolloff();
			this.tx_pulse_bw = nu.txFilter.getBandwidth();
			this.tx_pulse_length = nu.txFilter.getLength();
			// A new int[1] holds a single zero, so every user built from a NilsUser gets the same
			// one-entry SCPIR list.
			this.scpirs = new int[1];

			this.CI_dB = 0;
			this.EsN0_dB = 0;

			this.os = nu.oversamplingRate;
			this.pan = nu.usePiggybackedAckNack;
			this.PAbackoff_dB = nu.paBackoff_dB;

			this.receiver_type = nu.rxType.toString();
			this.diversity_type = nu.rxDiversityType.toString();
			// bd_on, tsc, tsc2 and ant_corr below take fixed values rather than anything from the
			// NilsUser.
			this.bd_on = 0;
			this.tsc = 5;
			this.tsc2 = -1;

			this.rx_imps_type = nu.rxImpairmentType.toString();
			this.N0_dBm = nu.rxNoiseLevel_dBm;

			this.ant_corr = 0;

			this.rx_pulse_type = nu.rxFilter.getType();
			this.rx_pulse_rolloff = nu.rxFilter.getRolloff();
			this.rx_pulse_bw = nu.rxFilter.getBandwidth();
			this.rx_pulse_length = nu.rxFilter.getLength();
		}
	}

	/**
	 * Class needed for extracting the output values of NILS.
	 */
	public static class BlockStatistics implements NilsInterface.BlockStatistics {
		private int frame_nr;
		private int block_nr;
		/**
		 * Indexed as [user][block], with native codes -1, 0 and 1 that getBlockStatus maps to
		 * BLOCK_NOT_PRESENT, ERRONEOUS and SUCCESSFUL.
		 */
		private int[][] BLOK;
		private double[][] RawBER;
		private double[][] ci;
		private double[][] ss;

		public BlockStatistics(int aFrameNr, int aBlockNr, int[][] aBlok,
				double[][] aRawBER, double[][] aCi, double[][] aSS) {
			this.frame_nr = aFrameNr;
			this.block_nr = aBlockNr;
			this.BLOK = aBlok;
			this.RawBER = aRawBER;
			this.ci = aCi;
			this.ss = aSS;
		}

		public int getAbsoluteBlockNumber() {
			return frame_nr;
		}

		public int getPeriodRelativeBlockNumber() {
			return block_nr;
		}

		public int getNumRLCBlocks() {
			// Takes the length of the first user's row, so an empty BLOK throws
			// ArrayIndexOutOfBoundsException.
			return BLOK[0].length;
		}

		public int getNumUsers() {
			// The user count comes from the ci array, not from BLOK.
			return ci.length;
		}

		public RlcBlockStatus getBlockStatus(int user, int block) {
			switch (BLOK[user][block]) {
			case -1:
				return RlcBlockStatus.BLOCK_NOT_PRESENT;
			case 0:
				return RlcBlockStatus.ERRONEOUS;
			case 1:
				return RlcBlockStatus.SUCCESSFUL;
			default:
				// Any code other than -1, 0 or 1 is rejected instead of being mapped.
				throw new RuntimeException("Invalid block status from NILS!");
			}
		}

		public double getBER(int user, int burst) {
			return RawBER[user][burst];
		}

		public double getSignalStrength(int user, int burst) {
			return ss[user][burst];
		}

		public double getCarrierToInterferenceRatio(int user, int burst) {
			return ci[user][burst];
		}
	}

	private static void loadLibrary(String lib) throws IOException, Throwable {
		String library_name;
		String library_suffix;
		// The name is lower-cased and searched for substrings in a fixed order. For example,
		// "Linux" becomes "linux", which contains "nux" and yields libnils_jni_64.so on a 64-bit
		// JVM; Windows yields nils_jni_64.dll with no prefix.
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("win") >= 0) {
			library_name = lib;
			library_suffix = ".dll";
		} else if (os.indexOf("mac") >= 0) {
			throw new RuntimeException(
					"Macintosh is not supported for Nils JNI!");
		} else if (os.indexOf("nux") >= 0) {
			library_name = "lib" + lib;
			library_suffix = ".so";
		} else if (os.indexOf("nix") >= 0) {
			throw new RuntimeException("UNIX is not supported for Nils JNI!");
		} else
			throw new RuntimeException(
					"Unknown operating system! Cannot determine what shared library to use!");

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = NilsJNI.class.getResourceAsStream("/" + library_name
					+ library_suffix);
			if (is == null)
				throw new IOException("Couldn't open resource: " + library_name
						+ library_suffix);
			// The temporary file keeps the library name as its prefix and suffix, and deleteOnExit
			// removes it when the JVM exits normally.
			File shared_lib = File.createTempFile(library_name, library_suffix);
			shared_lib.deleteOnExit();
			fos = new FileOutputStream(shared_lib);
			byte[] array = new byte[1024];
			// Copies in 1024-byte chunks, writing only the count each read returned, until read
			// reports end of stream with -1.
			int i = is.read(array);
			while (i != -1) {
				fos.write(array, 0, i);
				i = is.read(array);
			}
			// Load the extracted temporary copy by its absolute path
			System.load(shared_lib.getAbsolutePath());
		} catch (Throwable e) {
			// The exception is rethrown unchanged; the finally block still closes whichever
			// streams were opened.
			throw e;
		} finally {
			// Make sure both streams are closed
			if (fos != null)
				fos.close();
			if (is != null)
				is.close();
		}
	}
}
