package edu.evrenia.cs.base;

/**
 * An undirected edge between nodes i and j with its id and cost.
 */
public class Edge {
	public int i;
	public int j;
	/**
	 * Position in the edge list. It indexes per-edge arrays such as w and dq.
	 */
	public int index;
	public double cost;
	public Edge(int i, int j, int index, double cost) {
		this.i = i;
		this.j = j;
		this.index = index;
		this.cost = cost;
	}
}
