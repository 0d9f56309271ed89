/*
 * Produces simulated 400-node grid data sets. The edge list comes from an existing APDM file, a
 * fixed block of 40 nodes forms the anomalous region, and each node's observation is a Poisson
 * draw plus Laplace noise. main sweeps repetitions, anomalous means and noise scales, calling
 * generateDataSet once per combination, and each call writes its own APDM file.
 */
package edu.evrenia.cs.differentialPrivacy;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.base.Edge;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.math3.distribution.LaplaceDistribution;
import org.apache.commons.math3.distribution.PoissonDistribution;

public class GenerateGridData {
	public static void generateDataSet(String fileName,
			double muH0, double sigmaH0, double muH1, double sigmaH1, double b, int index, String rootFolder) {
		ArrayList<Integer> nodes = new ArrayList<Integer>();
		HashMap<int[], Double> trueEdges = new HashMap<int[], Double>();		
		int row = 6, column = 8;

		// This loop fills nodes with 48-55, 68-75, ..., 128-135, but the list is replaced by the
		// fixed ids below before use.
		for(int j = 0; j < row-1; j ++) {
			for(int i = row*column + j*20; i < row*column + j*20 + column; i++) {
				nodes.add(i);
			}
		}
		
		/*10% anomalous example*/
		int[] node = new int[]{
				130,131,132,133,
				148,149,150,151,152,153,
				168,169,170,171,172,173,
				186,187,188,189,190,191,192,193,
				206,207,208,209,210,211,
				226,227,228,229,230,231,
				246,247,248,249
		};
		// The 40 listed ids are the anomalous nodes, 10% of a 400-node grid.
		nodes = new ArrayList<Integer>();
		for(int i : node)nodes.add(i);
		
		
		
		/* edge list */
		APDMInputFormat apdm = new APDMInputFormat(fileName);
		// True edges are the graph's edges with both ends in the list, 65 on a 20x20 grid.
		for(Edge edge : apdm.data.newEdges)if(nodes.contains(edge.i) && nodes.contains(edge.j))trueEdges.put(new int[] {edge.i, edge.j}, 1.0);
		
		
		// The array size comes from the node list and the loop bound from numNodes, so both must
		// agree.
		double[] obersvations = new double[apdm.data.nodes.size()];
		for(int i = 0;  i < apdm.data.numNodes; i++) {
			// Anomalous nodes draw from Poisson(muH1) and all others from Poisson(muH0);
			// Laplace(0, b) noise is added in both cases.
			if(nodes.contains(i)) {
				double mu = muH1;
				double zi = new PoissonDistribution(mu).sample();
				double epsiloni = new LaplaceDistribution(0, b).sample();
				obersvations[i] = zi + epsiloni;
			}else {
				double mu = muH0;
				double zi = new PoissonDistribution(mu).sample();
				double epsiloni = new LaplaceDistribution(0, b).sample();
				obersvations[i] = zi + epsiloni;
			}
		}
		// For b = 0.5, muH1 = 20.0, index 3 and the rootFolder from main, the file is
		// data/DifferentialPrivacy/Mu5.0_20x20_Simulation//Poisson_Simulation_Data_EvnetTree_20x20_3th/APDM-GridData-400-b_0.5_mu1_20.0.txt.
		String str = "b_" + b + "_mu1_" + muH1;
		String folder = rootFolder + "/" + "Poisson_Simulation_Data_EvnetTree_20x20_"+ index+"th";
		File f = new File(folder);
		if (!f.exists()) {
		    if (f.mkdirs()) {
		        System.out.println("Directory is created!");
		    } else {
		        System.out.println("Failed to create directory!");
		    }
		}
		String savedFileName = folder +"/APDM-GridData-400-" + str + ".txt";
		// Edges are saved unchanged from the input file, with trueEdges marking the anomalous
		// subgraph.
		APDMInputFormat.generateAPDMFile("NULL", "Simulation", apdm.data.newEdges,
				obersvations, null, null, trueEdges, savedFileName);
	}
	public static void main(String[] args) {
		double[] fixedMu1 = new double[] {15.0, 20.0, 25.0, 30.0};
		double[] b = new double[] {0.100, 0.500, 1.000, 1.500, 2.00, 2.50, 3.00, 3.50, 4.00, 4.50, 5.00};
		double mu0 = 5.0;
		String fileName = "data/DifferentialPrivacy/APDM-GridData-400-b_1.0_mu1_1.0.txt";
		String rootFolder = "data/DifferentialPrivacy/Mu"+mu0+"_20x20_Simulation/";
		// 20 repetitions times 4 values of mu1 times 11 values of b gives 880 calls, each with
		// fresh random draws from the same input file.
		for(int i = 0; i < 20; i ++) {
			for(double mu1Temp : fixedMu1) {
				for(double bTemp : b) {
					generateDataSet(fileName, mu0, 0.1, mu1Temp, 0.1, bTemp, i, rootFolder);
				}
			}
		}
	}
}
