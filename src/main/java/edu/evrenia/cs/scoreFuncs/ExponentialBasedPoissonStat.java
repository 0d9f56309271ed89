package edu.evrenia.cs.scoreFuncs;

/**
 * The expectation-based Poisson model of counts c_i ~ Poisson(q_i * b_i), as a loss over the node
 * rates q: f(q) = sum_i (b_i*q_i - c_i*log q_i).
 */
public class ExponentialBasedPoissonStat {
	/**
	 * b and c are kept as given.
	 */
	public final double[] b;
	public final double[] c;
	public ExponentialBasedPoissonStat(double[] b, double[] c) {
		this.b = b;
		this.c = c;
	}
	/**
	 * The proximal map of t*f at v: per node, the positive root q of
	 * q^2 + (t*b_i - v_i)*q - t*c_i = 0, which minimises b_i*q - c_i*log q + (q - v_i)^2/(2t).
	 */
	public double[] getProx(double[] v, double t) {
		double[] q = new double[v.length];
		for(int i = 0; i < v.length; i++) {
			// Setting b - c/q + (q - v)/t to zero and multiplying by q*t gives the quadratic.
			// Example: v=1, t=1, b=1, c=2 gives p=0 and q=sqrt 2. With c >= 0 and t > 0, q is
			// never negative.
			double p = v[i] - t * b[i];
			q[i] = (p + Math.sqrt(p * p + 4 * t * c[i])) / 2;
		}
		return q;
	}
}
