package edu.evrenia.cs.graph;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.base.Edge;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A graph file's graph with the noisy observations x, the expected values mu and sigma of each node
 * and the Laplace noise scale b.
 */
public class DifferentialPrivacyGraph {
	public int numOfNodes;
	public double[] x;
	public double[] mu;
	public double[] sigma;
	public double b;
	/** every edge in both directions, {i, j} and {j, i} */
	public ArrayList<Integer[]> edges = new ArrayList<Integer[]>();
	/** the cost of each entry of edges */
	public ArrayList<Double> edgeCosts = new ArrayList<Double>();
	public int[] trueSubGraph;

	public DifferentialPrivacyGraph(APDMInputFormat apdm, double[] x, double[] mu, double[] sigma, double b) {
		this.numOfNodes = apdm.data.numNodes;
		this.x = x;
		this.mu = mu;
		this.sigma = sigma;
		this.b = b;
		for(Edge edge : apdm.data.newEdges) {
			// Both directions, because GraphModelIHT builds its adjacency from each entry's first
			// node.
			edges.add(new Integer[] {edge.i, edge.j});
			edgeCosts.add(edge.cost);
			edges.add(new Integer[] {edge.j, edge.i});
			edgeCosts.add(edge.cost);
		}
		// Shares the array of apdm, already sorted ascending.
		this.trueSubGraph = apdm.data.trueSubGraphNodes;
	}

	@Override
	public String toString() {
		// Each edge is stored twice.
		return "numOfNodes: " + numOfNodes + "\nnumOfEdges: " + edges.size() / 2 + "\nb: " + b
				+ "\ntrueSubGraph: " + Arrays.toString(trueSubGraph);
	}
}
