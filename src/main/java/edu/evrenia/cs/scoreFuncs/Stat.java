/*
 * Computes the median of a fixed array, and the median absolute deviation as the median of each
 * value's distance from that median.
 */
package edu.evrenia.cs.scoreFuncs;

import org.apache.commons.math3.stat.descriptive.rank.Median;

public class Stat {
	private final double[] values;
	public Stat(double[] values) {
		this.values = values;
	}
	public double median() {
		return new Median().evaluate(values);
	}
	/** median absolute deviation from the median */
	public double mad() {
		double median = median();
		double[] deviations = new double[values.length];
		for(int i = 0; i < values.length; i++)deviations[i] = Math.abs(values[i] - median);
		return new Stat(deviations).median();
	}
}
