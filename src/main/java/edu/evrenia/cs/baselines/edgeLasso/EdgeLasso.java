package edu.evrenia.cs.baselines.edgeLasso;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.base.Edge;

/**
 * The edge lasso on the node values y = PValue:
 * beta = argmin 1/2 ||y - beta||^2 + threshold * sum over edges of |beta_i - beta_j|, solved by
 * accelerated projected gradient on the dual, beta = y - D'w with |w_e| <= threshold.
 */
public class EdgeLasso {
	private final int maxIterations = 100000;
	private final double tolerance = 1e-10;
	public double[] beta;

	public EdgeLasso(APDMInputFormat apdm, double threshold) {
		double[] y = apdm.data.PValue;
		int m = apdm.data.newEdges.size();
		int maxDegree = 0;
		for(int[] neighbors : apdm.data.graphAdj)maxDegree = Math.max(maxDegree, neighbors.length);
		/* 1 / ||D||^2 */
		double step = 1.0 / Math.max(1, 2 * maxDegree);
		double[] w = new double[m];
		double[] v = new double[m];
		double t = 1;
		// With no edges, every primal step returns y, so the loop stops after one pass.
		beta = y.clone();
		for(int iter = 0; iter < maxIterations; iter++) {
			double[] betaV = primal(apdm, y, v);
			double[] newW = new double[m];
			for(Edge edge : apdm.data.newEdges) {
				double value = v[edge.index] + step * (betaV[edge.i] - betaV[edge.j]);
				// Clipping projects onto the dual box |w_e| <= threshold.
				newW[edge.index] = Math.max(-threshold, Math.min(threshold, value));
			}
			// The momentum weight starts at t = 1. The first newT is (1+sqrt 5)/2, about 1.618.
			double newT = (1 + Math.sqrt(1 + 4 * t * t)) / 2;
			for(int e = 0; e < m; e++)v[e] = newW[e] + (t - 1) / newT * (newW[e] - w[e]);
			w = newW;
			t = newT;
			double[] newBeta = primal(apdm, y, w);
			double change = 0;
			for(int i = 0; i < y.length; i++)change = Math.max(change, Math.abs(newBeta[i] - beta[i]));
			beta = newBeta;
			// Stops when no node moves by 1e-10 or more. Otherwise it runs maxIterations passes.
			if(change < tolerance)break;
		}
	}

	/* beta = y - D'w */
	private double[] primal(APDMInputFormat apdm, double[] y, double[] w) {
		double[] values = y.clone();
		for(Edge edge : apdm.data.newEdges) {
			// Row e of D is e_i - e_j, so D'w takes w_e from i and gives it to j.
			values[edge.i] -= w[edge.index];
			values[edge.j] += w[edge.index];
		}
		return values;
	}
}
