package edu.evrenia.cs.base;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Finds the connected components of a whole graph. Components are ordered by their smallest node
 * id, and each lists its node ids in ascending order.
 */
public class ConnectedComponents {
	private final int numNodes;
	public ArrayList<ArrayList<Integer>> components = null;
	/**
	 * Only the node count is taken here. Neighbors come from the list given to
	 * computeCCWholeGraph.
	 */
	public ConnectedComponents(int[][] graphAdj) {
		this.numNodes = graphAdj.length;
	}
	public void computeCCWholeGraph(ArrayList<ArrayList<Integer>> adj) {
		components = new ArrayList<ArrayList<Integer>>();
		boolean[] visited = new boolean[numNodes];
		// Starting from each unvisited id in ascending order puts the components in order of their
		// smallest node.
		for(int start = 0; start < numNodes; start++) {
			if(visited[start])continue;
			ArrayList<Integer> component = new ArrayList<Integer>();
			ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
			queue.add(start);
			// A node is marked when queued, so it enters the queue once.
			visited[start] = true;
			while(!queue.isEmpty()) {
				int node = queue.poll();
				component.add(node);
				for(int neighbor : adj.get(node)) {
					if(!visited[neighbor]) {
						visited[neighbor] = true;
						queue.add(neighbor);
					}
				}
			}
			// Breadth-first order is not ascending.
			Collections.sort(component);
			components.add(component);
		}
	}
}
