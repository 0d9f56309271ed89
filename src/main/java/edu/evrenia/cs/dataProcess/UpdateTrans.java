/*
 * Rewrites each APDM file under data/Transportation in one of two ways, writing the result to
 * tmp/<subfolder>/<same file name>. updatedToMaximumCC keeps only the first connected component
 * list: it relabels nodes by their position in that list and carries over the edges and four node
 * attributes. updateStd keeps the graph and swaps in new std values taken from a raw matrix. main
 * runs only updatedToMaximumCC.
 */
package edu.evrenia.cs.dataProcess;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.base.ConnectedComponents;
import edu.evrenia.cs.base.Edge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class UpdateTrans {
	public UpdateTrans() {
		
	}
	public static void updatedToMaximumCC() {
		String rootFolder = "data/Transportation/";
		for(File folder : new File(rootFolder).listFiles()) {
			for(File file : folder.listFiles()) {
				APDMInputFormat apdm = new APDMInputFormat(file);
				ConnectedComponents cc = new ConnectedComponents(apdm.data.graphAdj);
				cc.computeCCWholeGraph(apdm.data.graphAdjList);
				for(ArrayList<Integer> point : cc.components) {
					System.out.println("size : " + point.size());
				}
				// A graph with a single component ends the whole process here, before any file is
				// written for it.
				if(cc.components.size()==1)System.exit(0);
				ArrayList<Integer> maximumCC = cc.components.get(0);
				// Any size other than 1723 also ends the process, so every file written has
				// exactly that many nodes.
				if(maximumCC.size()!=1723)System.exit(0);
				ArrayList<Edge> updatedEdges = new ArrayList<Edge>();
				int count = 0;
				// The cost lookup below works because edge is the very array object from keySet;
				// int[] keys hash by identity, so a freshly built array would not be found.
				for(int[] edge : apdm.data.edges.keySet()) {
					int node0 = edge[0];
					int node1 = edge[1];
					if(maximumCC.contains(node0) && maximumCC.contains(node1)) {
						double cost = apdm.data.edges.get(edge);
						// New node ids are positions in maximumCC: with maximumCC = [5, 9, 2],
						// edge (9, 2) becomes (1, 2), and count numbers the kept edges 0, 1, 2,
						// ... in iteration order.
						int index0 = maximumCC.indexOf(node0);
						int index1 = maximumCC.indexOf(node1);
						updatedEdges.add(new Edge(index0, index1, count++, cost));
					}
				}
				// Slot i of each attribute array takes the value of old node maximumCC.get(i),
				// matching the relabelling used for edges.
				double[] updatedSpeed = new double[maximumCC.size()];
				for(int i = 0; i < updatedSpeed.length; i++) {
					updatedSpeed[i] = apdm.data.speed[maximumCC.get(i)];
				}
				double[] updatedPValue = new double[maximumCC.size()];
				for(int i = 0; i < updatedPValue.length; i++) {
					updatedPValue[i] = apdm.data.PValue[maximumCC.get(i)];
				}
				double[] updatedMeanSpeed = new double[maximumCC.size()];
				for(int i = 0; i < updatedMeanSpeed.length; i++) {
					updatedMeanSpeed[i] = apdm.data.meanSpeed[maximumCC.get(i)];
				}
				double[] updatedStd = new double[maximumCC.size()];
				for(int i = 0; i < updatedStd.length; i++) {
					updatedStd[i] = apdm.data.std[maximumCC.get(i)];
				}
				// mkdir creates only the last directory level, so tmp must already exist for the
				// output to be written.
				if(!new File("tmp/"+folder.getName()).exists()) {
					new File("tmp/"+folder.getName()).mkdir();
				}
				// Attribute names and arrays are paired by position, PValue first; the empty map
				// means the rewritten file has no true-subgraph edges.
				APDMInputFormat.generateAPDMFile("NULL", apdm.data.dataSource, updatedEdges, new String[] {"PValue", "speed", "meanSpeed", "std"},
						new double[][] {updatedPValue, updatedSpeed, updatedMeanSpeed, updatedStd}, new HashMap<int[], Double>(), "tmp/"+folder.getName()+"/"+file.getName());
			}
		}
	}
	/**
	 * Loads rawData/Transportation/std.txt as a matrix, one row per line with space-separated
	 * values, then gives each APDM file a std array made from one column of that matrix; edges,
	 * true-subgraph edges and the other three attributes are copied unchanged.
	 */
	public static void updateStd() {
		String rootFolder = "data/Transportation/";
		double[][] std = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("rawData/Transportation/std.txt"));
			String sCurrentLine;
			while ((sCurrentLine = br.readLine()) != null) {
				double[] newLines = null;
				for(String data : sCurrentLine.trim().split(" ")) {
					newLines = ArrayUtils.add(newLines, Double.parseDouble(data));
				}
				std = ArrayUtils.add(std, newLines);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		for(File folder : new File(rootFolder).listFiles()) {
			for(File file : folder.listFiles()) {
				APDMInputFormat apdm = new APDMInputFormat(file);
				// The column comes from the file name: for a name like a_12.txt, the text after
				// the first underscore is 12.txt and the part before .txt is 12.
				int index = Integer.parseInt(file.getName().split("_")[1].split(".txt")[0]);
				// stds gets one entry per matrix row, each taken from the chosen column.
				double[] stds = new double[std.length];
				for(int i = 0; i < std.length; i++) {
					stds[i] = std[i][index];
				}
				if(!new File("tmp/"+folder.getName()).exists()) {
					new File("tmp/"+folder.getName()).mkdir();
				}
				APDMInputFormat.generateAPDMFile("NULL", apdm.data.dataSource, apdm.data.newEdges, new String[] {"PValue", "speed", "meanSpeed", "std"},
						new double[][] {apdm.data.PValue, apdm.data.speed, apdm.data.meanSpeed, stds}, apdm.data.trueSubGraphEdges, "tmp/"+folder.getName()+"/"+file.getName());
			}
		}
	}
	public static void main(String[] args) {
		updatedToMaximumCC();
	}
}
