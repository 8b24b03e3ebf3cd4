/*
 * Holds one user's simulation inputs as mutable public fields, each with a default. Most fields
 * are nested enums whose toString returns a label string. Filter instead carries rolloff,
 * bandwidth and tap-count values. clone copies all fourteen fields into a fresh instance. equals
 * and hashCode read the same fourteen fields, so two configurations with identical settings count
 * as one key in hash-based collections.
 */
package prisatra;

// A class to contain the inputs for a simulation run for a single NILS user
public class NilsUser implements Cloneable {

	///////////////////////////////
	// Nested Classes/Enumerations:
	///////////////////////////////
	public static enum FrequencyBand
	{
		/**
		 * The only band; toString yields the label "900", not the constant name GSM900, so code
		 * that prints or parses labels sees the digits alone.
		 */
		GSM900("900");
		
		private final String mBand;
		
		FrequencyBand (String band){
			mBand = band;
		}
		
		@Override
		public String toString()
		{
			return mBand;
		}
	}
	
	public static enum RxType
	{
		BTS_EQ3("BTS EQ3");
		
		private final String mType;
		
		RxType (String type){
			mType = type;
		}
		
		@Override
		public String toString()
		{
			return mType;
		}
	}
	
	public static enum RxDiversityType
	{
		MRC("MRC");
		
		private final String  mType;
		
		RxDiversityType(String type){
			mType = type;
		}
		
		@Override
		public String toString()
		{
			return mType;
		}
	}
	
	public static enum Filter
	{
		/**
		 * Columns are label, rolloff, bandwidth and length; the RRC bandwidth 240*1000 is
		 * evaluated as the int 240000 and then widened to double, while LinGMSK stores zero for
		 * both rolloff and bandwidth.
		 */
		LinGMSK      ("LinGMSK",           0,       0,       5),
		RRC          ("RRC",           0.3, 240*1000,      16);

		private final String  mType;
		private final double  mRolloff;
		private final double  mBandwidth;
		private final int mLength;
		
		Filter(String type, double rolloff, double bandwidth, int length){
			mType      = type;
			mRolloff   = rolloff;
			mBandwidth = bandwidth;
			mLength    = length;
		}
		
		// Getters
		public String getType(){
			return mType;
		}
		
		public double getRolloff(){
			return mRolloff;
		}
		
		public double getBandwidth(){
			return mBandwidth;
		}
		
		public int getLength(){
			return mLength;
		}
	}
	
	/**
	 * toString gives the hyphenated label, for example MCS5 prints as "MCS-5", whereas name()
	 * still returns "MCS5".
	 */
	public static enum MCS
	{
		MCS1("MCS-1"),
		MCS2("MCS-2"),
		MCS3("MCS-3"),
		MCS4("MCS-4"),
		MCS5("MCS-5"),
		MCS6("MCS-6"),
		MCS7("MCS-7"),
		MCS8("MCS-8"),
		MCS9("MCS-9");
		
		private final String mMCS;
		
		MCS (String mcs){
			mMCS = mcs;
		}
		
		@Override
		public String toString()
		{
			return mMCS;
		}
	}
	
	public static enum RxImpairmentType
	{
		MS_A2_Typical("ms_A2_typical_new");
		
		private final String mType;
		
		RxImpairmentType (String type){
			mType = type;
		}
		
		@Override
		public String toString()
		{
			return mType;
		}
	}
	
	public static enum  PropagationChannel
	{
		TypicalUrbanGSM("TU, GSM");
		
		private final String mModel;
		
		PropagationChannel (String model){
			mModel = model;
		}
		
		@Override
		public String toString()
		{
			return mModel;
		}
	}
	
	public static enum TxImpairmentType
	{
		TypicalBTS("bts_typical");

		private final String mImpairmentType;
		
		TxImpairmentType(String imp){
			mImpairmentType = imp;
		}
		
		@Override
		public String toString(){
			return mImpairmentType;
		}
	}

	/////////////////////
	// User Members:
	////////////////////

	public PropagationChannel propagationChannel  = PropagationChannel.TypicalUrbanGSM;
	public FrequencyBand frequencyBand            = FrequencyBand.GSM900;                 // MHz

	/**
	 * Defaults below apply to every new instance and are what clone overwrites field by field.
	 */
	public MCS mcs                                = MCS.MCS1;                             // MCS-1 to MCS-9
	public boolean usePiggybackedAckNack          = false;
	public double paBackoff_dB                    = 6;
	
	public double mobileStationSpeed              = 0;
	public int oversamplingRate                   = 4;

	public TxImpairmentType txImpairmentType      = TxImpairmentType.TypicalBTS;
	public Filter txFilter                        = Filter.LinGMSK;
	
	public RxImpairmentType rxImpairmentType      = RxImpairmentType.MS_A2_Typical;
	public Filter rxFilter                        = Filter.RRC;
	public RxType rxType                          = RxType.BTS_EQ3;
	public RxDiversityType rxDiversityType        = RxDiversityType.MRC;
	public double rxNoiseLevel_dBm                = -110;
	
	
	//////////////////
	// User Methods:
	/////////////////

	@Override
	public NilsUser clone() {
		// Rather than calling super.clone(), this builds a new instance, so the field initializers
		// run first and are then replaced; any field added to the class must also be copied here
		// or the clone silently keeps its default.
		NilsUser ans = new NilsUser();

		// Enum values are shared instances and the other fields are primitives, so the copy shares
		// no mutable state with this object.
		ans.propagationChannel  = this.propagationChannel;
		ans.frequencyBand       = this.frequencyBand;

		ans.mcs                 = this.mcs;
		ans.usePiggybackedAckNack = this.usePiggybackedAckNack;
		ans.paBackoff_dB = this.paBackoff_dB;
		ans.mobileStationSpeed = this.mobileStationSpeed;
		ans.oversamplingRate = this.oversamplingRate;

		ans.txImpairmentType = this.txImpairmentType;
		ans.txFilter = this.txFilter;

		ans.rxImpairmentType = this.rxImpairmentType;
		ans.rxFilter = this.rxFilter;
		ans.rxType = this.rxType;
		ans.rxDiversityType = this.rxDiversityType;
		ans.rxNoiseLevel_dBm = this.rxNoiseLevel_dBm;

		return ans;
	}


	@Override
	public int hashCode() {
		// Standard 31-multiplier chain over the same fields that equals compares; a null enum
		// field contributes 0, so nulls hash without throwing.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((frequencyBand == null) ? 0 : frequencyBand.hashCode());
		result = prime * result + ((mcs == null) ? 0 : mcs.hashCode());
		long temp;
		// A double is folded to an int by XOR-ing the high and low 32 bits of its IEEE bit
		// pattern, matching the doubleToLongBits comparison in equals.
		temp = Double.doubleToLongBits(mobileStationSpeed);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + oversamplingRate;
		temp = Double.doubleToLongBits(paBackoff_dB);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime
				* result
				+ ((propagationChannel == null) ? 0 : propagationChannel
						.hashCode());
		result = prime * result
				+ ((rxDiversityType == null) ? 0 : rxDiversityType.hashCode());
		result = prime * result + ((rxFilter == null) ? 0 : rxFilter.hashCode());
		result = prime * result
				+ ((rxImpairmentType == null) ? 0 : rxImpairmentType.hashCode());
		temp = Double.doubleToLongBits(rxNoiseLevel_dBm);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((rxType == null) ? 0 : rxType.hashCode());
		result = prime * result + ((txFilter == null) ? 0 : txFilter.hashCode());
		result = prime
				* result
				+ ((txImpairmentType == null) ? 0 : txImpairmentType.hashCode());
		// The boolean adds 1231 when true and 1237 when false, the same constants Boolean.hashCode
		// uses.
		result = prime * result + (usePiggybackedAckNack ? 1231 : 1237);
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		// Enum fields are compared by reference, which is exact for enums and also treats two
		// nulls as equal.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof lets a subclass instance compare equal to a NilsUser with the same field
		// values.
		if (!(obj instanceof NilsUser))
			return false;
		NilsUser other = (NilsUser) obj;
		if (frequencyBand != other.frequencyBand)
			return false;
		if (mcs != other.mcs)
			return false;
		// Comparing bit patterns makes NaN equal to NaN but makes 0.0 differ from -0.0. For
		// example, paBackoff_dB of 0.0 versus -0.0 returns false here, which keeps equals
		// consistent with hashCode.
		if (Double.doubleToLongBits(mobileStationSpeed) != Double
				.doubleToLongBits(other.mobileStationSpeed))
			return false;
		if (oversamplingRate != other.oversamplingRate)
			return false;
		if (Double.doubleToLongBits(paBackoff_dB) != Double
				.doubleToLongBits(other.paBackoff_dB))
			return false;
		if (propagationChannel != other.propagationChannel)
			return false;
		if (rxDiversityType != other.rxDiversityType)
			return false;
		if (rxFilter != other.rxFilter)
			return false;
		if (rxImpairmentType != other.rxImpairmentType)
			return false;
		if (Double.doubleToLongBits(rxNoiseLevel_dBm) != Double
				.doubleToLongBits(other.rxNoiseLevel_dBm))
			return false;
		if (rxType != other.rxType)
			return false;
		if (txFilter != other.txFilter)
			return false;
		if (txImpairmentType != other.txImpairmentType)
			return false;
		if (usePiggybackedAckNack != other.usePiggybackedAckNack)
			return false;
		// Reached only when all fourteen fields match. Changing any field after using the object
		// as a map key alters its hash, and lookups can then miss it.
		return true;
	}





}
