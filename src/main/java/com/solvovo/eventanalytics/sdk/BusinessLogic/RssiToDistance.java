package com.solvovo.eventanalytics.sdk.BusinessLogic;

/**
 * Hybrid rssi to distance formula.<br>
 * <ul>
 * <li>Convert rssi to Gen1 rssi (ie estimote SDK units) using <i>Gen2ToGen1Coefficient</i> and <i>Gen2ToGen1Intercept</i></li>
 * <li>Scale a weight (probabilityOfAlgo) linearly between <i>TrilaterationMinRssiThreshold</i> (0) and <i>TrilaterationMaxRssiThreshold</i> (1), clamped to 0..1</li>
 * <li>Calculate final distance as a weighted average of the Estimote distance (weight 0) and the coefficient distance formula (weight 1)</li>
 * </ul>
 */
public class RssiToDistance {

	/**
	 * Returns the distance for the given rssi, or 99999 when rssi is 0 (no reading)
	 */
	public static double getDistanceFromRSSI(double rssi,int trilaterationMinRssiThreshold ,int trilaterationMaxRssiThreshold ,double gen2ToGen1Coefficient, double gen2ToGen1Intercept, int machinelearningMeasuredPower, int machinelearningCoefficient ) {

		double probabilityOfAlgo=1;
		// A 0 rssi means no reading; 99999 puts it outside any radius.
		if (rssi==0)return 99999;
		
		double estimoteRssi=getGen1CompatibleRssi(rssi,gen2ToGen1Coefficient,gen2ToGen1Intercept);
		
		// Defaults: rssi -80 becomes about -73.21 in Gen1 units, giving a weight of
		// (-73.21+73)/(-95+73), about 0.01.
		probabilityOfAlgo=(estimoteRssi-trilaterationMinRssiThreshold)/(trilaterationMaxRssiThreshold-trilaterationMinRssiThreshold);
		if(probabilityOfAlgo<0)
			probabilityOfAlgo=0;
		else if(probabilityOfAlgo>1)
			probabilityOfAlgo=1;
		
		double estimoteDistance=getEstimoteDistance(estimoteRssi,machinelearningMeasuredPower);
		double estimoteLikeDistance=getCoefficientDistance(estimoteRssi, machinelearningMeasuredPower, machinelearningCoefficient);
		

		return (1.0-probabilityOfAlgo)*estimoteDistance+ probabilityOfAlgo*estimoteLikeDistance;
	}

	
	/**
	 * Coefficient distance
	 * @param rssi
	 * @param mpower
	 * @param coefficient
	 * @return distance
	 */
	private static double getCoefficientDistance(double rssi, int mpower, int coefficient) {
		// Gives 1 when rssi equals mpower and grows tenfold per 10*coefficient dB weaker; with
		// coefficient 4, 40 dB weaker gives 10.
		return Math.pow(10.0, (mpower - rssi) /(10*coefficient));
	}
	
	/**
	 * Estimote distance
	 * @param rssi
	 * @param mpower
	 * @return distance, or -1 when rssi is 0
	 */
	private static double getEstimoteDistance(double rssi, int mpower) {
		if (rssi ==0) return -1.0;
		
		// Both values are negative, so the ratio is positive; a signal weaker than mpower gives a
		// ratio above 1 and the steeper branch.
		double ratio = rssi*1.0/mpower;
		double multiply=0;
		// The remainder lies in 0..10, so multiply stays between 0.96 and about 1.027.
		multiply =( 0.96+ (Math.pow(Math.abs(rssi), 3))%10/150);

		if (ratio < 1.0) {
			return Math.pow(ratio,9.98)*multiply;
		}
		else {
			return (0.103 + (0.89978*Math.pow(ratio,7.71)))*multiply;			
		}
	}
	
	/**
	 * Returns Gen1 compatible rssi
	 * @param rssi
	 * @param coefficient
	 * @param intercept
	 * @return Gen1 rssi, or 0 when rssi is 0
	 */
	private static double getGen1CompatibleRssi(double rssi,double coefficient, double intercept) {
		if(rssi==0)
			return 0;
		return intercept + (coefficient * rssi);
	}
}
