/*
 * Parses a sectioned, whitespace-separated graph file into one InputData and writes such files
 * back. The constructor reads each line and switches section on every "#" line. The general
 * section sizes the per-node arrays, node rows fill them, and edge rows fill the edge maps and
 * list. After the read it derives counts, the sorted true-subgraph nodes, the adjacency lists and
 * arrays, and whether the graph is one component. The writers emit the same sections, so their
 * files read back through the constructor.
 */
package edu.evrenia.cs.apdmIO;

import edu.evrenia.cs.base.ConnectedComponents;
import edu.evrenia.cs.base.Edge;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Reads and writes the plain text graph file. A line "#name" opens a section:
 * "#general" holds "key value" lines (numNodes, numEdges, usedAlgorithm, dataSource);
 * "#nodes" holds a line naming its columns (NodeID, then PValue or counts, then any of mean, std,
 * speed, meanSpeed) and one line per node; "#edges" and "#trueSubGraph" hold a line
 * "EndPoint0 EndPoint1 Cost" and one line per edge.
 */
public class APDMInputFormat {
	public InputData data = new InputData();

	public static class InputData {
		public int numNodes;
		public String dataSource;
		/** node id to its first value, in node order */
		public TreeMap<Integer, Double> nodes = new TreeMap<Integer, Double>();
		public double[] PValue;
		public double[] counts;
		public double[] mean;
		public double[] std;
		public double[] speed;
		public double[] meanSpeed;
		/**
		 * Keys are fresh int[] pairs, and arrays compare by identity, so a lookup works only with
		 * an array taken from keySet.
		 */
		public HashMap<int[], Double> edges = new HashMap<int[], Double>();
		/**
		 * Edges in file order; each Edge's index is its position in this list.
		 */
		public ArrayList<Edge> newEdges = new ArrayList<Edge>();
		public int[][] graphAdj;
		public ArrayList<ArrayList<Integer>> graphAdjList = new ArrayList<ArrayList<Integer>>();
		public HashMap<int[], Double> trueSubGraphEdges = new HashMap<int[], Double>();
		/** the endpoints of the true-subgraph edges, ascending */
		public int[] trueSubGraphNodes = new int[0];
		/**
		 * True only when exactly one component is found; with zero nodes there is none, so it is
		 * false.
		 */
		public boolean connective;
	}

	public APDMInputFormat(String fileName) {
		this(new File(fileName));
	}

	public APDMInputFormat(File file) {
		String section = "";
		String[] columns = null;
		try {
			for(String line : Files.readAllLines(file.toPath())) {
				line = line.trim();
				if(line.isEmpty())continue;
				if(line.startsWith("#")) {
					section = line.substring(1).trim();
					continue;
				}
				String[] items = line.split("\\s+");
				if(section.equals("general")) {
					if(items[0].equals("numNodes")) {
						// numNodes must come before the node rows because the per-node arrays are
						// sized here; counts is filled later as a copy of PValue.
						data.numNodes = Integer.parseInt(items[1]);
						data.PValue = new double[data.numNodes];
						data.mean = new double[data.numNodes];
						data.std = new double[data.numNodes];
						data.speed = new double[data.numNodes];
						data.meanSpeed = new double[data.numNodes];
					} else if(items[0].equals("dataSource")) {
						data.dataSource = items[1];
					}
				} else if(section.equals("nodes")) {
					if(items[0].equals("NodeID")) {
						// Column 1 always goes to PValue whatever its header says. Only columns 2
						// onward are matched by name, so a column with an unknown name is parsed
						// and dropped.
						columns = items;
						continue;
					}
					int node = Integer.parseInt(items[0]);
					// Example: header "NodeID PValue mean std" and row "3 0.5 1 2" give
					// PValue[3]=0.5, mean[3]=1 and std[3]=2.
					data.PValue[node] = Double.parseDouble(items[1]);
					data.nodes.put(node, data.PValue[node]);
					for(int k = 2; k < items.length; k++) {
						double value = Double.parseDouble(items[k]);
						if(columns[k].equals("mean"))data.mean[node] = value;
						else if(columns[k].equals("std"))data.std[node] = value;
						else if(columns[k].equals("speed"))data.speed[node] = value;
						else if(columns[k].equals("meanSpeed"))data.meanSpeed[node] = value;
					}
				} else if(!items[0].equals("EndPoint0")) {
					int[] edge = new int[] {Integer.parseInt(items[0]), Integer.parseInt(items[1])};
					double cost = Double.parseDouble(items[2]);
					if(section.equals("edges")) {
						data.edges.put(edge, cost);
						// The id is the number of edges read so far, so ids run 0..m-1 in file
						// order.
						data.newEdges.add(new Edge(edge[0], edge[1], data.newEdges.size(), cost));
					} else if(section.equals("trueSubGraph")) {
						data.trueSubGraphEdges.put(edge, cost);
						for(int node : edge) {
							if(!ArrayUtils.contains(data.trueSubGraphNodes, node))
								data.trueSubGraphNodes = ArrayUtils.add(data.trueSubGraphNodes, node);
						}
					}
				}
			}
		} catch (IOException e) {
			// A read failure is only printed, and the derivations below still run on whatever was
			// parsed.
			e.printStackTrace();
		}
		data.counts = data.PValue.clone();
		// Endpoints were collected in first-seen order; for a single edge (2,1) sorting gives {1,
		// 2}.
		Arrays.sort(data.trueSubGraphNodes);
		for(int i = 0; i < data.numNodes; i++)data.graphAdjList.add(new ArrayList<Integer>());
		for(Edge edge : data.newEdges) {
			// Both endpoints get each other, so every neighbor list follows the file order of the
			// edges.
			data.graphAdjList.get(edge.i).add(edge.j);
			data.graphAdjList.get(edge.j).add(edge.i);
		}
		data.graphAdj = new int[data.numNodes][];
		for(int i = 0; i < data.numNodes; i++) {
			data.graphAdj[i] = ArrayUtils.toPrimitive(data.graphAdjList.get(i).toArray(new Integer[0]));
		}
		ConnectedComponents cc = new ConnectedComponents(data.graphAdj);
		// The search walks graphAdjList; graphAdj only supplies the node count.
		cc.computeCCWholeGraph(data.graphAdjList);
		data.connective = cc.components.size() == 1;
	}

	/** Writes a graph file whose node columns are PValue and, when not null, mean and std. */
	public static void generateAPDMFile(String usedAlgorithm, String dataSource, ArrayList<Edge> edges,
			double[] values, double[] mean, double[] std, HashMap<int[], Double> trueSubGraphEdges, String fileName) {
		generateAPDMFile(usedAlgorithm, dataSource, edges, new String[] {"PValue", "mean", "std"},
				new double[][] {values, mean, std}, trueSubGraphEdges, fileName);
	}

	/** Writes a graph file with the named node columns; a null column is left out. */
	public static void generateAPDMFile(String usedAlgorithm, String dataSource, ArrayList<Edge> edges,
			String[] columnNames, double[][] columns, HashMap<int[], Double> trueSubGraphEdges, String fileName) {
		try (PrintWriter writer = new PrintWriter(fileName)) {
			writer.println("#general");
			// The first column sets the node count, so it must be non-null and every other
			// non-null column at least as long.
			writer.println("numNodes " + columns[0].length);
			writer.println("numEdges " + edges.size());
			writer.println("usedAlgorithm " + usedAlgorithm);
			writer.println("dataSource " + dataSource);
			writer.println("#nodes");
			String header = "NodeID";
			for(int k = 0; k < columns.length; k++) {
				// The header and each row skip null columns by the same test, which keeps names
				// and values aligned.
				if(columns[k] != null)header += " " + columnNames[k];
			}
			writer.println(header);
			for(int i = 0; i < columns[0].length; i++) {
				String line = "" + i;
				for(double[] column : columns) {
					if(column != null)line += " " + column[i];
				}
				writer.println(line);
			}
			writer.println("#edges");
			writer.println("EndPoint0 EndPoint1 Cost");
			for(Edge edge : edges) {
				// The Edge index is not written; the reader renumbers edges by file order.
				writer.println(edge.i + " " + edge.j + " " + edge.cost);
			}
			writer.println("#trueSubGraph");
			writer.println("EndPoint0 EndPoint1 Cost");
			// HashMap iteration order, so the true-subgraph rows can come out in any order.
			for(int[] edge : trueSubGraphEdges.keySet()) {
				writer.println(edge[0] + " " + edge[1] + " " + trueSubGraphEdges.get(edge));
			}
		} catch (IOException e) {
			// Only opening the file throws here, because PrintWriter reports later write errors
			// through checkError.
			e.printStackTrace();
		}
	}
}
