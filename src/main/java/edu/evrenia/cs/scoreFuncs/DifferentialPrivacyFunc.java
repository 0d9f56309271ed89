package edu.evrenia.cs.scoreFuncs;

import java.math.BigDecimal;

/**
 * A score over a relaxed node set, minimised by Algorithm2_SubIHT.argMinFx.
 */
public interface DifferentialPrivacyFunc {
	/**
	 * One gradient entry per node of x.
	 */
	BigDecimal[] getGradientBigDecimal(BigDecimal[] x);
	double getFuncValue(double[] x);
}
