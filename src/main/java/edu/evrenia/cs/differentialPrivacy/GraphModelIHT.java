package edu.evrenia.cs.differentialPrivacy;

import edu.evrenia.cs.graph.DifferentialPrivacyGraph;
import edu.evrenia.cs.scoreFuncs.GaussianStatLaplacian;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * Iterative hard thresholding over the graph's weighted model: a support is allowed when it has
 * at most s nodes in at most g connected components, and the edges that join them cost at most B
 * in all. The head and tail projections grow each component greedily from its heaviest node.
 */
public class GraphModelIHT {
	private final DifferentialPrivacyGraph graph;
	private final int s, g;
	private final double B;
	private final int maxIterations = 100;
	/* neighbors of each node and the cost of the edge to each */
	private final ArrayList<ArrayList<Integer>> adj = new ArrayList<ArrayList<Integer>>();
	private final ArrayList<ArrayList<Double>> adjCosts = new ArrayList<ArrayList<Double>>();
	public ArrayList<Integer> resultNodesTail = null;

	public GraphModelIHT(DifferentialPrivacyGraph graph, int s, int g, double B, GaussianStatLaplacian func) {
		this.graph = graph;
		this.s = s;
		this.g = g;
		this.B = B;
		for(int i = 0; i < graph.numOfNodes; i++) {
			adj.add(new ArrayList<Integer>());
			adjCosts.add(new ArrayList<Double>());
		}
		for(int k = 0; k < graph.edges.size(); k++) {
			adj.get(graph.edges.get(k)[0]).add(graph.edges.get(k)[1]);
			// adjCosts.get(i).get(k) is the cost to adj.get(i).get(k).
			adjCosts.get(graph.edges.get(k)[0]).add(graph.edgeCosts.get(k));
		}
		run(func);
	}

	private void run(GaussianStatLaplacian func) {
		int n = graph.numOfNodes;
		/* start from the tail projection of the positive part of A - B */
		double[] start = new double[n];
		for(int i = 0; i < n; i++)start[i] = Math.max(0, func.A[i] - func.B[i]);
		double[] x = new double[n];
		// x starts as the 0/1 indicator of the projected support.
		for(int i : project(start))x[i] = 1;
		for(int iter = 0; iter < maxIterations; iter++) {
			double[] gradient = func.getGradient(x);
			double[] negGradient = new double[n];
			// Only descent directions, where the gradient is negative, compete for Gamma.
			for(int i = 0; i < n; i++)negGradient[i] = Math.max(0, -gradient[i]);
			/* Gamma united with supp(x) */
			boolean[] inOmega = new boolean[n];
			for(int i : project(negGradient))inOmega[i] = true;
			double maxGradient = 0;
			for(int i = 0; i < n; i++) {
				if(x[i] != 0)inOmega[i] = true;
				if(inOmega[i])maxGradient = Math.max(maxGradient, Math.abs(gradient[i]));
			}
			// Stops on a zero gradient over Omega, or on a non-finite one. An empty x makes y.B
			// zero and the gradient NaN.
			if(maxGradient == 0 || !Double.isFinite(maxGradient))break;
			/* the step is scaled so that the largest move is 1, the width of [0,1] */
			double eta = 1.0 / maxGradient;
			double[] b = new double[n];
			for(int i = 0; i < n; i++) {
				// Nodes outside Omega stay 0, and the rest are clipped at 0.
				if(inOmega[i])b[i] = Math.max(0, x[i] - eta * gradient[i]);
			}
			double[] newX = new double[n];
			double change = 0;
			// Entries outside the projected support drop to 0, and the rest are capped at 1, so x
			// stays in [0,1].
			for(int i : project(b))newX[i] = Math.min(1, b[i]);
			for(int i = 0; i < n; i++)change = Math.max(change, Math.abs(newX[i] - x[i]));
			// An all-zero step is discarded, and the previous x is kept as the result.
			if(Arrays.stream(newX).allMatch(v -> v == 0))break;
			x = newX;
			if(change < 1e-6)break;
		}
		resultNodesTail = new ArrayList<Integer>();
		for(int i = 0; i < n; i++) {
			if(x[i] > 0)resultNodesTail.add(i);
		}
	}

	/**
	 * Approximate projection of non-negative weights w onto the model: each of at most g components
	 * starts at the heaviest node free of the others and grows by its heaviest positive neighbor
	 * while the support has fewer than s nodes and the joining edges fit in B.
	 */
	private ArrayList<Integer> project(double[] w) {
		int n = graph.numOfNodes;
		int[] component = new int[n];
		Arrays.fill(component, -1);
		ArrayList<Integer> support = new ArrayList<Integer>();
		double cost = 0;
		// s and B bound the whole support and its total edge cost, not each component.
		for(int c = 0; c < g && support.size() < s; c++) {
			int seed = -1;
			for(int i = 0; i < n; i++) {
				// A strict > keeps the lowest id on ties. The first component may start from a
				// zero weight, so a non-empty graph with s, g >= 1 always gets a support.
				if(component[i] == -1 && !touchesOther(i, c, component) && (seed == -1 || w[i] > w[seed]))seed = i;
			}
			// Later components need a positive seed.
			if(seed == -1 || (c > 0 && w[seed] <= 0))break;
			/* frontier entries {weight, edge cost, node}: heaviest first, then cheapest, then lowest id */
			PriorityQueue<double[]> frontier = new PriorityQueue<double[]>((p, q) -> p[0] != q[0] ? Double.compare(q[0], p[0])
					: p[1] != q[1] ? Double.compare(p[1], q[1]) : Double.compare(p[2], q[2]));
			int node = seed;
			while(true) {
				component[node] = c;
				support.add(node);
				for(int k = 0; k < adj.get(node).size(); k++) {
					int neighbor = adj.get(node).get(k);
					// A node can be queued more than once, once from each support neighbor. Stale
					// entries are rejected below.
					if(component[neighbor] == -1 && w[neighbor] > 0)frontier.add(new double[] {w[neighbor], adjCosts.get(node).get(k), neighbor});
				}
				node = -1;
				while(support.size() < s && !frontier.isEmpty()) {
					double[] entry = frontier.poll();
					int candidate = (int) entry[2];
					// Rechecked because the node may have joined since it was queued. An entry
					// over budget is dropped and not queued again.
					if(component[candidate] == -1 && !touchesOther(candidate, c, component) && cost + entry[1] <= B) {
						cost += entry[1];
						node = candidate;
						break;
					}
				}
				// No affordable candidate ends this component.
				if(node == -1)break;
			}
		}
		return support;
	}

	/* whether node i is adjacent to a component other than c */
	private boolean touchesOther(int i, int c, int[] component) {
		// Keeping every node of c off the other components' neighbors keeps the components from
		// touching.
		for(int neighbor : adj.get(i)) {
			if(component[neighbor] != -1 && component[neighbor] != c)return true;
		}
		return false;
	}
}
