/*
 * Iteratively searches for an anomalous node set. Each pass builds a GaussianStatLaplacian score
 * from the graph's means, observations, noise-inflated sigmas and Laplacian, then runs
 * Algorithm2_SubIHT with s, g and B. The constructor runs the loop at once, leaving the result in
 * SStar, the pass count in iters and the elapsed seconds in runningTime. funcQS, expectationZ and
 * estimatedQ derive a scaling estimate from per-node expectations and robust statistics of the
 * observations.
 */
package edu.evrenia.cs.differentialPrivacy;

import edu.evrenia.cs.base.Utils;
import edu.evrenia.cs.graph.DifferentialPrivacyGraph;
import edu.evrenia.cs.scoreFuncs.GaussianStatLaplacian;
import edu.evrenia.cs.scoreFuncs.Stat;

import org.apache.commons.lang3.ArrayUtils;

public class PSClusterEM {
	private final DifferentialPrivacyGraph graph;
	private final double epsilon = 1e-6;
	private final int s, g;
	private final double B;
	/**
	 * At -1 the per-node printout on convergence and the sum printout in funcQS stay off; any
	 * value of 0 or more turns them on.
	 */
	private int verboseLevel = -1;
	public int[] SStar = null;
	public int iters = 0;
	public double runningTime = 0;
	/* for regularized term to select a connected subgraph*/
	private double lambda = 0.0;  
	
	/**
	 * Runs the whole search before returning, so the public fields are ready once construction
	 * ends; lambda is passed straight to GaussianStatLaplacian.
	 */
	public PSClusterEM(DifferentialPrivacyGraph graph, int s, int g, double B, double lambda) {
		this.graph = graph;
		this.s = s;
		this.g = g;
		this.B = B;
		this.lambda = lambda;
		run();
	}
	/**
	 * Same as the five-argument form with lambda 0.0.
	 */
	public PSClusterEM(DifferentialPrivacyGraph graph, int s, int g, double B) {
		this(graph, s, g, B, 0.0);
	}
	private void run() {
		double startTime = System.nanoTime(); 
		SStar = null;
		int t = 0;
		while(true) { /* Algorithm 1 */
			System.out.println("=========== PSCluster iteration: " + t + " =============");
			double[] sigma = new double[graph.numOfNodes];
			double[] mu = graph.mu;
			double[] x = graph.x;
			
			// Each sigma combines node and noise variance: sigma 0.1 and b 1.0 give sqrt(0.01 +
			// 1.0), about 1.005.
			for(int i = 0; i < graph.numOfNodes; i ++) 
				sigma[i] = Math.sqrt(graph.sigma[i]*graph.sigma[i]+graph.b*graph.b);
			
			double[][] laplacianMat = new double[graph.numOfNodes][];
			for (int i = 0; i < laplacianMat.length; i++) {
				laplacianMat[i] = new double[graph.numOfNodes];
			}
			// graph.edges lists both directions, so each node's degree adds up on the diagonal.
			for(Integer[] edge : graph.edges) {
				laplacianMat[edge[0]][edge[1]] = -1;
				laplacianMat[edge[0]][edge[0]] += 1;
			}
			
			GaussianStatLaplacian guassianStat = new GaussianStatLaplacian(mu, x, sigma, laplacianMat, lambda);
			Algorithm2_SubIHT algo2 = new Algorithm2_SubIHT(graph, guassianStat, s, g, B);
			// Convergence is declared when SHat has the previous SStar's length and
			// compareTwoArray returns true for the pair.
			if(SStar != null && SStar.length == algo2.SHat.length && Utils.compareTwoArray(SStar, algo2.SHat)){
				if(verboseLevel>=0) {
					for(int i : algo2.SHat) {
						if(ArrayUtils.contains(graph.trueSubGraph, i))System.out.println(i + "=" + graph.x[i]);
						else System.out.println(i + "#" + graph.x[i]);
					}
				}
				break;// Converge 
			}
			SStar = algo2.SHat;
			// At most 11 passes run (t = 0 to 10); on that path iters ends as 10, the same as
			// convergence detected at t = 10.
			if(t >= 10) {
				break;
			}
			t ++;
		}
		iters = t;
		// The nanoTime difference in nanoseconds divided by 1e9 gives seconds.
		runningTime = (System.nanoTime() - startTime)/1000000000.0;
	}
	
	/**
	 * Takes the median as the normal level and the median of values above median + 2·MAD as the
	 * raised level, returning their ratio: median 5, MAD 1 and raised values with median 50 give
	 * 10. At least one value must exceed the threshold, since subset starts null.
	 */
	private double estimatedQ() {
		Stat stat = new Stat(graph.x);
		double mad = stat.mad(); 
		double median = stat.median();
		double mu0 = median;
		int[] subset = null;
		for(int i = 0; i < graph.x.length; i++) {
			if(graph.x[i] > median+2*mad)subset = ArrayUtils.add(subset, i);
		}
		double[] subsetX = new double[subset.length];
		for(int i = 0; i < subset.length;i++) subsetX[i] = graph.x[subset[i]];
		double mu1 = new Stat(subsetX).median();
		return mu1/mu0;
	}
	/**
	 * Sums E[z]·mu/sigma² and mu²/sigma² over S, with E[z] from expectationZ(qt) and the raw graph
	 * sigma, then returns their ratio; an empty S gives 0/0, which is NaN and still passes the
	 * finiteness check.
	 */
	public double funcQS(int[] S , double qt) {
		double numoninator = 0, demoninator = 0;
		double[] Ez = expectationZ(qt);
		for(int node : S) {
			numoninator += (Ez[node]*graph.mu[node])/(Math.pow(graph.sigma[node], 2));
			demoninator += (Math.pow(graph.mu[node],2))/(Math.pow(graph.sigma[node], 2));
		}
		if(verboseLevel>=0)
			System.out.println(numoninator + " " + demoninator);
		// Non-finite sums, e.g. from sigma 0, end the process with a failure status.
		if(!Double.isFinite(numoninator) || !Double.isFinite(demoninator)) {
			System.out.println("Error :  funcQS has an error...");
			System.exit(1);
		}
		return numoninator/demoninator;
	}
	public double[] expectationZ(double qt) {
		double b = graph.b;
		double[] x = graph.x;
		double[] mu = graph.mu;
		double[] sigma = graph.sigma;
		double[] ExpectZ = new double[graph.numOfNodes];
		for(int i = 0; i < graph.numOfNodes; i ++) {
			// Each value mixes the observation and the scaled mean with weights sigma²/(sigma²+b²)
			// and b²/(sigma²+b²): x 8, sigma 1, qt 1, mu 5 and b 2 give (8 + 20)/5 = 5.6.
			ExpectZ[i] = (x[i]*sigma[i]*sigma[i] + qt*mu[i]*b*b)/(sigma[i]*sigma[i]+b*b);
		}
		return ExpectZ;
	}
}
