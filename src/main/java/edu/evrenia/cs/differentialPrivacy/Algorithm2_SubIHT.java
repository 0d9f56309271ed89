/*
 * Selects a node subset by running GraphModelIHT once in the constructor with s, g and B on a
 * GaussianStatLaplacian score, and exposes the result as SHat. It also holds helpers for a
 * Euclidean distance, a BigDecimal gradient descent toward a minimiser of a
 * DifferentialPrivacyFunc, and dot products of a vector y with two weight vectors.
 */
package edu.evrenia.cs.differentialPrivacy;

import edu.evrenia.cs.graph.DifferentialPrivacyGraph;
import edu.evrenia.cs.scoreFuncs.DifferentialPrivacyFunc;
import edu.evrenia.cs.scoreFuncs.GaussianStatLaplacian;

import java.math.BigDecimal;
import java.util.Random;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.linear.ArrayRealVector;

public class Algorithm2_SubIHT {
	private final DifferentialPrivacyGraph graph;
	private final GaussianStatLaplacian func;
	/**
	 * Holds the node ids from resultNodesTail in its iteration order; it stays null until the
	 * constructor fills it.
	 */
	public int[] SHat = null; // \hat{S}
	public double[] y = null;
	public Algorithm2_SubIHT(DifferentialPrivacyGraph graph, GaussianStatLaplacian func, int s, int g, double B) {
		this.func = func;
		this.graph = graph;
		GraphModelIHT graphModelIHT = new GraphModelIHT(graph, s, g, B, this.func);
		// A null or empty result prints a message and ends the process, so a constructed object
		// always has a non-empty SHat.
		if(graphModelIHT.resultNodesTail != null && !graphModelIHT.resultNodesTail.isEmpty()) {
			for(int i : graphModelIHT.resultNodesTail) {
				SHat = ArrayUtils.add(SHat, i);
			}
		}else {
			System.out.println("The result of graphModelIHT is empty ...");
			System.exit(0);
		}
	}
	/*L2Norm*/
	private double getL2Norm(double[] vector1, double[] vector2) {
		// Returns the Euclidean norm of vector1 minus vector2; both arrays need the same length.
		ArrayRealVector realY1 = new ArrayRealVector (vector1);
		ArrayRealVector realY2 = new ArrayRealVector (vector2);
		return realY1.subtract(realY2).getNorm();
	}
	
	/* using gradient descent to get argmin f(x) */
	private double[] argMinFx(DifferentialPrivacyFunc dpFunc) {
		// Starts from random values in [0, 1) and steps against the gradient with rate 0.01,
		// computing in BigDecimal but scoring each iterate through a double copy.
		BigDecimal[] xt = new BigDecimal[graph.numOfNodes];
		BigDecimal gamma = new BigDecimal("0.01");
		BigDecimal prec = new BigDecimal(1e-6);// tolerance
		int maximumItersNum = 100;
		
		/* random initialize x */
		for(int i=0; i<graph.numOfNodes; i++) {
			xt[i] = new BigDecimal(new Random().nextDouble());
		}
		int iter = 0;
		while(true) {			
			BigDecimal[] gradient = dpFunc.getGradientBigDecimal(xt);
			double[] dx = new double[graph.numOfNodes];
			for(int i = 0; i < graph.numOfNodes; i ++)dx[i] = xt[i].doubleValue();
			BigDecimal oldFuncValue = new BigDecimal(dpFunc.getFuncValue(dx));
			
			/* stepForward */
			for(int i = 0; i < graph.numOfNodes; i ++) {
				xt[i] = xt[i].subtract(gamma.multiply(gradient[i]));
			}
			/* update */
			dx = new double[graph.numOfNodes];
			for(int i = 0; i < graph.numOfNodes; i ++)dx[i] = xt[i].doubleValue();
			// diff is the drop in function value for this step; a drop under 1e-6, including any
			// rise, stops the loop, and since iter is checked before it is incremented, at most
			// 101 steps run.
			BigDecimal diff = oldFuncValue.subtract(new BigDecimal(dpFunc.getFuncValue(dx)));
			/* Check*/
			if(diff.compareTo(prec)==-1||iter>=maximumItersNum)break;
			iter++;
		}
		double[] xtD = new double[graph.numOfNodes];
		for(int i = 0; i < graph.numOfNodes; i ++)xtD[i] = xt[i].doubleValue();
		return xtD;
	}
	/**
	 * Accumulates y·A and y·B over the first numOfNodes entries and reports on standard error when
	 * either is exactly zero or positive infinity.
	 */
	private double funcQy(double[] y, double[] A, double[] B) {
		double q_y = 0;
		
		double term1 = 0, term2 = 0;
		for(int j = 0; j < graph.numOfNodes; j++) {
			term1 += (y[j]*A[j]);
			term2 += (y[j]*B[j]);
		}
		if(term1==0||term2==0)System.err.println("y.A or y.B is Zero!!!!");
		if(term1==Double.POSITIVE_INFINITY||term2==Double.POSITIVE_INFINITY)
			System.err.println("y.A or y.B is INFINITY!!!!");
		return q_y;
	}
}
