package edu.evrenia.cs.baselines.fusedLassoADMM;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.base.Edge;
import edu.evrenia.cs.scoreFuncs.ExponentialBasedPoissonStat;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The fused lasso on the node rates q: minimises func's loss + lambda * sum over the graph's edges
 * of |q_i - q_j| over q >= 0 by linearized ADMM, with z the edge differences. The q step is the
 * loss's closed-form prox; the z step soft-thresholds.
 */
public class FusedLassoADMM {
	private final double rho = 1.0;
	/** nodes whose rate exceeds the threshold; null when there is none */
	public int[] resultNodes = null;

	public FusedLassoADMM(APDMInputFormat apdm, double lambda, int iterNum, double threshold, ExponentialBasedPoissonStat func) {
		int n = apdm.data.numNodes;
		int m = apdm.data.newEdges.size();
		int maxDegree = 0;
		for(int[] neighbors : apdm.data.graphAdj)maxDegree = Math.max(maxDegree, neighbors.length);
		/* mu bounds rho * ||D||^2, so the linearized q step is stable */
		double mu = rho * Math.max(1, 2 * maxDegree);
		double[] q = new double[n];
		// Starts from the unpenalised minimiser c_i/b_i. A b_i of zero gives an infinite or NaN
		// start.
		for(int i = 0; i < n; i++)q[i] = func.c[i] / func.b[i];
		double[] dq = difference(apdm, q);
		// With z = Dq and u = 0, the first residual Dq - z + u is zero.
		double[] z = dq.clone();
		double[] u = new double[m];
		// A fixed count with no stopping test. An iterNum of 0 returns the starting rates.
		for(int iter = 0; iter < iterNum; iter++) {
			/* q step: v = q - rho/mu * D'(Dq - z + u) */
			double[] v = q.clone();
			for(Edge edge : apdm.data.newEdges) {
				double r = rho / mu * (dq[edge.index] - z[edge.index] + u[edge.index]);
				v[edge.i] -= r;
				v[edge.j] += r;
			}
			q = func.getProx(v, 1.0 / mu);
			/* z step and dual update */
			dq = difference(apdm, q);
			for(int e = 0; e < m; e++) {
				double w = dq[e] + u[e];
				// Example: w = 0.5 with lambda/rho = 0.1 gives 0.4. Any |w| <= 0.1 gives 0.
				z[e] = Math.signum(w) * Math.max(0, Math.abs(w) - lambda / rho);
				// Scaled dual: u accumulates the residual Dq - z.
				u[e] += dq[e] - z[e];
			}
		}
		for(int i = 0; i < n; i++) {
			// Strictly greater. The nodes come out in ascending order.
			if(q[i] > threshold)resultNodes = ArrayUtils.add(resultNodes, i);
		}
	}

	/* Dq: q_i - q_j for each edge */
	private double[] difference(APDMInputFormat apdm, double[] values) {
		double[] dq = new double[apdm.data.newEdges.size()];
		for(Edge edge : apdm.data.newEdges)dq[edge.index] = values[edge.i] - values[edge.j];
		return dq;
	}
}
