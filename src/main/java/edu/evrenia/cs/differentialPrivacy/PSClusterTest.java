/*
 * Runs experiments that build a DifferentialPrivacyGraph from an APDM file, per-node observations,
 * means and standard deviations. Each test then runs PSClusterEM with s derived from the true
 * subgraph size, g = 1 and B = s - g. It reports the found node set SStar, the iteration count,
 * the running time, and precision and recall against the true subgraph. The grid tests either
 * simulate observations with getObservations or read them from the file's node values. The NYC
 * drivers loop over input files, call testOnGrid5_NYCSimu on each and write per-file timings or
 * scores to a results file.
 */
package edu.evrenia.cs.differentialPrivacy;

import cern.colt.Arrays;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.base.Utils;
import edu.evrenia.cs.graph.DifferentialPrivacyGraph;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.distribution.LaplaceDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;

public class PSClusterTest {

	public static void testOnGrid() {

		String fileName = "./data/DifferentialPrivacy/APDM-GridData-100-muH0-1.0_sigmaH0-0.1_muH1-5.0_sigmaH1-0.1_b-1.0.txt";

		APDMInputFormat apdm = new APDMInputFormat(fileName);
		System.out.println(Arrays.toString(apdm.data.trueSubGraphNodes));

		int verboseLevel = 0;
		double b = 1;
		double mu0 = 0.1;
		double sigma0 = 0.1;
		double mu1 = 5;
		double sigma1 = 0.1;
		// Each node's observation is a normal draw plus Laplace(0, b) noise; nodes in the true
		// subgraph use mu1/sigma1 and the rest use mu0/sigma0.
		double[] x = getObservations(apdm.data.numNodes, apdm.data.trueSubGraphNodes, mu0, sigma0, mu1, sigma1, b);
		// true mu and sigma

		double[] mu = new double[apdm.data.numNodes];
		double[] sigma = new double[apdm.data.numNodes];

		// mu and sigma follow the same true/background split used to draw x, so the graph receives
		// each node's actual normal parameters. ArrayUtils.contains scans the whole array, so this
		// loop costs numNodes times the true subgraph size.
		for (int i = 0; i < apdm.data.numNodes; i++) {
			if (ArrayUtils.contains(apdm.data.trueSubGraphNodes, i)) {
				mu[i] = mu1;
				sigma[i] = sigma1;
			} else {
				mu[i] = mu0;
				sigma[i] = sigma0;
			}
		}

		// user-specified parameters
		int s = apdm.data.trueSubGraphNodes.length / 2;
		int g = 1;
		// s uses integer division, so 20 true nodes give s = 10 and B = 9, and 21 true nodes also
		// give s = 10.
		double B = s - g;

		int[] trueSubGraph = apdm.data.trueSubGraphNodes;

		// create an instance of differentialPrivacyGraph
		DifferentialPrivacyGraph graph = new DifferentialPrivacyGraph(apdm, x, mu, sigma, b);
		// verboseLevel is a local fixed at 0, so this dump and the file append below are skipped
		// unless that value is raised.
		if (verboseLevel >= 1) {
			System.out.println(graph.toString());

			for (int i = 0; i < apdm.data.numNodes; i++) {
				System.out.println("x[" + i + "]: " + x[i]);
			}

			System.out.println("s: " + s + "\ng: " + g + "\nB: " + B + "\ntrueSubGraph: " + Arrays.toString(trueSubGraph));
		}

		// The search runs inside the constructor; SStar, iters and runningTime are read from its
		// fields afterwards.
		PSClusterEM psCluster = new PSClusterEM(graph, s, g, B);

		// check results

		System.out.println("====================== result info ======================");
		System.out.println("Result Nodes: " + Arrays.toString(psCluster.SStar));
		System.out.println("iterations : " + psCluster.iters);
		System.out.println("running time : " + psCluster.runningTime);
		Utils.calPreAndRec(psCluster.SStar, graph.trueSubGraph);

		if (verboseLevel >= 1) {
			try {
				// The second argument opens test.txt in append mode in the working directory, so
				// results from repeated runs accumulate.
				FileWriter file = new FileWriter("test.txt", true);
				file.write(Utils.calPreAndRec(psCluster.SStar, graph.trueSubGraph) + "\n");
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Same flow as testOnGrid, but the noise scale and both normal components come from the
	 * arguments. It returns the precision/recall array instead of discarding it.
	 */
	public static double[] testOnGrid5(double bb, double mmu0, double ssigma0, double mmu1, double ssigma1) {
		String fileName = "./data/DifferentialPrivacy/APDM-GridData-100-muH0-1.0_sigmaH0-0.1_muH1-5.0_sigmaH1-0.1_b-1.0.txt";
		APDMInputFormat apdm = new APDMInputFormat(fileName);
		System.out.println(Arrays.toString(apdm.data.trueSubGraphNodes));

		int verboseLevel = 0;
		double b = bb;
		double mu0 = mmu0;
		double sigma0 = ssigma0;
		double mu1 = mmu1;
		double sigma1 = ssigma1;
		double[] x = getObservations(apdm.data.numNodes, apdm.data.trueSubGraphNodes, mu0, sigma0, mu1, sigma1, b);
		// true mu and sigma

		double[] mu = new double[apdm.data.numNodes];
		double[] sigma = new double[apdm.data.numNodes];

		for (int i = 0; i < apdm.data.numNodes; i++) {
			if (ArrayUtils.contains(apdm.data.trueSubGraphNodes, i)) {
				mu[i] = mu1;
				sigma[i] = sigma1;
			} else {
				mu[i] = mu0;
				sigma[i] = sigma0;
			}
		}

		// user-specified parameters
		int s = apdm.data.trueSubGraphNodes.length / 2;
		int g = 1;
		double B = s - g;

		int[] trueSubGraph = apdm.data.trueSubGraphNodes;

		// create an instance of differentialPrivacyGraph
		DifferentialPrivacyGraph graph = new DifferentialPrivacyGraph(apdm, x, mu, sigma, b);
		if (verboseLevel >= 1) {
			System.out.println(graph.toString());

			for (int i = 0; i < apdm.data.numNodes; i++) {
				System.out.println("x[" + i + "]: " + x[i]);
			}

			System.out.println("s: " + s + "\ng: " + g + "\nB: " + B + "\ntrueSubGraph: " + Arrays.toString(trueSubGraph));
		}

		PSClusterEM psCluster = new PSClusterEM(graph, s, g, B);

		// check results

		System.out.println("====================== result info ======================");
		System.out.println("Result Nodes: " + Arrays.toString(psCluster.SStar));
		System.out.println("iterations : " + psCluster.iters);
		System.out.println("running time : " + psCluster.runningTime);
		double[] pre_rec = Utils.calPreAndRecDouble(psCluster.SStar, graph.trueSubGraph);
		// Output line is "##", the array, then the five inputs. bb is concatenated directly after
		// the array with no separator.
		System.out.println("##" + Arrays.toString(pre_rec) + bb + " " + mmu0 + " " + ssigma0 + " " + mmu1 + " " + ssigma1);
		if (verboseLevel >= 1) {
			try {
				FileWriter file = new FileWriter("test.txt", true);
				file.write(Utils.calPreAndRec(psCluster.SStar, graph.trueSubGraph) + "\n");
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pre_rec;
	}

	/**
	 * Observations come from the file's node values rather than being simulated. Every node gets
	 * the same mu0/sigma0, so no node carries the H1 parameters.
	 */
	public static double[] testOnGrid5_Simu(double bb, double mmu0, double ssigma0, String fileName) throws NumberFormatException, IOException {

		APDMInputFormat apdm = new APDMInputFormat(fileName);
		System.out.println(Arrays.toString(apdm.data.trueSubGraphNodes));

		int verboseLevel = 0;
		double b = bb;

		double mu0 = mmu0;
		double sigma0 = ssigma0;

		// zero observations are replaced by a small positive value
		double[] x = new double[apdm.data.numNodes];
		int xi = 0;
		// x[k] lines up with node k only if nodes.values() iterates in node-id order. A nodes map
		// with more than numNodes entries would overrun x.
		for (double xx : apdm.data.nodes.values()) {
			// Only exact zeros are replaced with 0.0001; negative and other values are copied
			// unchanged.
			if (xx == 0) {
				x[xi++] = 0.0001;
			} else {
				x[xi++] = xx;
			}
		}

		// true mu and sigma
		double[] mu = new double[apdm.data.numNodes];
		double[] sigma = new double[apdm.data.numNodes];
		for (int i = 0; i < apdm.data.numNodes; i++) {
			mu[i] = mu0;
			sigma[i] = sigma0;

		}

		// user-specified parameters
		int s = apdm.data.trueSubGraphNodes.length / 2;
		int g = 1;
		double B = s - g;

		int[] trueSubGraph = apdm.data.trueSubGraphNodes;

		// create an instance of differentialPrivacyGraph
		DifferentialPrivacyGraph graph = new DifferentialPrivacyGraph(apdm, x, mu, sigma, b);
		if (verboseLevel >= 1) {
			System.out.println(graph.toString());

			for (int i = 0; i < apdm.data.numNodes; i++) {
				System.out.println("x[" + i + "]: " + x[i]);
			}

			System.out.println("s: " + s + "\ng: " + g + "\nB: " + B + "\ntrueSubGraph: " + Arrays.toString(trueSubGraph));
		}

		PSClusterEM psCluster = new PSClusterEM(graph, s, g, B);

		// check results

		System.out.println("====================== result info ======================");
		System.out.println("Result Nodes: " + Arrays.toString(psCluster.SStar));
		System.out.println("iterations : " + psCluster.iters);
		System.out.println("running time : " + psCluster.runningTime);
		double[] pre_rec = Utils.calPreAndRecDouble(psCluster.SStar, graph.trueSubGraph);
		System.out.println("##" + Arrays.toString(pre_rec) + bb + " " + mmu0 + " " + ssigma0 + " ");
		if (verboseLevel >= 1) {
			try {
				FileWriter file = new FileWriter("test.txt", true);
				file.write(Utils.calPreAndRec(psCluster.SStar, graph.trueSubGraph) + "\n");
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pre_rec;
	}

	/**
	 * Reads observations like testOnGrid5_Simu, but sets s to a quarter of the true subgraph size.
	 * mmu0 and ssigma0 are echoed in the printed summary line.
	 */
	public static double[] testOnGrid5_NYCSimu(double bb, double mmu0, double ssigma0, String fileName) throws NumberFormatException, IOException {

		APDMInputFormat apdm = new APDMInputFormat(fileName);
		System.out.println(Arrays.toString(apdm.data.trueSubGraphNodes));

		int verboseLevel = 0;
		double b = bb;

		double mu0 = mmu0;
		double sigma0 = ssigma0;

		// true mu and sigma
		double[] mu = new double[apdm.data.numNodes];
		double[] sigma = new double[apdm.data.numNodes];
		double[] x = new double[apdm.data.numNodes];

		// zero observations are replaced by a small positive value
		int xi = 0;
		for (double xx : apdm.data.nodes.values()) {
			if (xx == 0) {
				x[xi++] = 0.0001;
			} else {
				x[xi++] = xx;
			}
		}

		for (int i = 0; i < apdm.data.numNodes; i++) {

			// Every node gets mean 0.1 and standard deviation 0.1.
			mu[i] = 0.1;
			sigma[i] = 0.1;

		}

		// user-specified parameters
		int index = 0;
		// With 40 true nodes, s = 10 and B = 9; with fewer than 4 true nodes, s = 0 and B = -1.
		int s = apdm.data.trueSubGraphNodes.length / 4;
		int g = 1;
		double B = s - g;

		int[] trueSubGraph = apdm.data.trueSubGraphNodes;

		// create an instance of differentialPrivacyGraph
		DifferentialPrivacyGraph graph = new DifferentialPrivacyGraph(apdm, x, mu, sigma, b);
		if (verboseLevel >= 1) {
			System.out.println(graph.toString());

			for (int i = 0; i < apdm.data.numNodes; i++) {
				System.out.println("x[" + i + "]: " + x[i]);
			}

			System.out.println("s: " + s + "\ng: " + g + "\nB: " + B + "\ntrueSubGraph: " + Arrays.toString(trueSubGraph));
		}

		PSClusterEM psCluster = new PSClusterEM(graph, s, g, B);

		// check results

		System.out.println("====================== result info ======================");
		System.out.println("Result Nodes: " + Arrays.toString(psCluster.SStar));
		System.out.println("iterations : " + psCluster.iters);
		System.out.println("running time : " + psCluster.runningTime);
		double[] pre_rec = Utils.calPreAndRecDouble(psCluster.SStar, graph.trueSubGraph);
		System.out.println("##" + Arrays.toString(pre_rec) + bb + " " + mmu0 + " " + ssigma0);
		if (verboseLevel >= 1) {
			try {
				FileWriter file = new FileWriter("test.txt", true);
				file.write(Utils.calPreAndRec(psCluster.SStar, graph.trueSubGraph) + "\n");
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pre_rec;
	}

	/**
	 * For each node id 0..n-1, draws z from the H1 normal if the id is in trueNodes and from the
	 * H0 normal otherwise, then adds Laplace(0, b) noise. It returns the z + e sums. Commons Math
	 * rejects a non-positive sigma or b when the distribution is built. n must be at least 1, or
	 * the min/max printout at the end reads from an empty list.
	 */
	public static double[] getObservations(int n, int[] trueNodes, double muH0, double sigmaH0, double muH1, double sigmaH1, double b) {
		double[] obersvations = new double[n];
		ArrayList<Double> zi_l = new ArrayList<Double>();
		ArrayList<Double> ei_l = new ArrayList<Double>();
		for (int i = 0; i < n; i++) {

			if (ArrayUtils.contains(trueNodes, i)) {
				double mu = muH1;
				double sigma = sigmaH1;
				// A new distribution object is built for every node and every draw.
				double zi = new NormalDistribution(mu, sigma).sample();
				double epsiloni = new LaplaceDistribution(0, b).sample();

				zi_l.add(zi);
				ei_l.add(epsiloni);
				System.out.println("x_i=z_i+e_i==>" + zi + " " + epsiloni);
				obersvations[i] = zi + epsiloni;
			} else {

				double mu = muH0;
				double sigma = sigmaH0;
				double zi = new NormalDistribution(mu, sigma).sample();
				double epsiloni = new LaplaceDistribution(0, b).sample();
				System.out.println("x_i=z_i+e_i==>" + zi + " " + epsiloni);
				zi_l.add(zi);
				ei_l.add(epsiloni);
				obersvations[i] = zi + epsiloni;
			}
		}
		// Sorting puts the minimum at index 0 and the maximum at the last index for the summary
		// printout.
		Collections.sort(zi_l);
		Collections.sort(ei_l);
		System.out.println("Z max:" + zi_l.get(zi_l.size() - 1) + "Z min:" + zi_l.get(0));
		System.out.println("e max:" + ei_l.get(ei_l.size() - 1) + "e min:" + ei_l.get(0));

		return obersvations;
	}



	/**
	 * Runs testOnGrid5_NYCSimu over every pair of the 11 b values and 4 mu1 values, 44 files in
	 * total. For each file it writes the file name and the elapsed seconds, formatted to three
	 * decimals, to ./data/ourAlgo_time.txt.
	 */
	public static void NYC_DOB_Test() throws IOException {
		NumberFormat formatter = new DecimalFormat("#0.000");
		double[] b = { 0.1, 0.5, 1, 1.5, 2, 2.5, 3, 3.5, 4, 4.5, 5 };
		double mu0 = 0.1;
		double sigma0 = 0.1;
		double[] mu1 = { 15, 20, 25, 30 };

		double[] pre_rec = new double[2];
		String[] zip_area = { "StatenIsland" };
		FileWriter resultF = new FileWriter("./data/ourAlgo_time.txt");

		double startTime = 0, runningTime = 0;
		String fileName;
		int zip_i = 1;

		try {
			for (double bb : b) {
				for (double mmu1 : mu1) {
					// startTime is reset for each file, so the logged time covers loading, search
					// and evaluation of that file only.
					startTime = System.nanoTime();
					// Doubles concatenate with a decimal point, so bb = 1 and mmu1 = 15 name
					// "./data/temp/APDM-GridData-400-b_1.0_mu1_15.0.txt".
					fileName = "./data/temp/APDM-GridData-400-b_" + bb + "_mu1_" + mmu1 + ".txt";
					pre_rec = testOnGrid5_NYCSimu(bb, mu0, sigma0, fileName);
					double pre = pre_rec[0];
					double rec = pre_rec[1];
					// F-score is the harmonic mean of precision and recall; pre = 0.5 and rec = 1
					// give 2 * 0.5 / 1.5 ≈ 0.667. When both are 0 the result is NaN.
					double f_score = 2 * (pre * rec) / (pre + rec);
					zip_i++;
					runningTime = (System.nanoTime() - startTime) / 1000000000.0;
					resultF.write(fileName + " " + formatter.format(runningTime) + "\n");

				}
			}
		} finally {
			// The finally block closes the results file even when a run throws.
			resultF.close();
		}

	}

	/**
	 * For each month string, runs testOnGrid5_NYCSimu on the day-1 taxi file built from b and the
	 * month. It writes the formatted F-score and the precision/recall array to a results file
	 * named from b and lam. With b = 10 the names contain "b_10.0".
	 */
	public static void NYC_TaxiPickUp_Test() throws IOException {
		double startTime = System.nanoTime();
		NumberFormat formatter = new DecimalFormat("#0.000");
		double mu0 = 0.1;
		double sigma0 = 0.1;
		double[] pre_rec = new double[2];
		String[] zip_area = { "StatenIsland" };
		FileWriter resultF = null;
		String fileName;
		int[] sub_set = null;
		double[] e_count = new double[11];
		double runningTime = 0;
		double sum = 0, mean = 0, std = 0;
		int data_size = 2500;
		String[] months = {"01"};
		double lam = 0.005;
		double b = 10;
		resultF= new FileWriter("./data/DifferentialPrivacy/NewYorkCityTaxiData_DayAPDM_GridSize_10000/NYC_Taxi_b_" + b + "_EventTree_subsets_Lambda_" + lam + ".txt");

		try {
			for (int i = 0; i < months.length; i++) {
				{
					fileName = "./data/DifferentialPrivacy/NewYorkCityTaxiData_DayAPDM_GridSize_10000/NYC_Taxi_b_" + b + "/APDM-GridSize_10000_Day_1_Month_" + months[i] + "_NewYorkCityTaxiDataRank_b_" + b + ".txt";
					pre_rec = testOnGrid5_NYCSimu(b, mu0, sigma0, fileName);

					double pre = pre_rec[0];
					double rec = pre_rec[1];

					double f_score = 2 * (pre * rec) / (pre + rec);
					resultF.write(formatter.format(f_score)+"\n");
					resultF.write(ArrayUtils.toString(pre_rec) + "\n");
					System.out.println("->" + formatter.format(f_score));

					// startTime is set once at method entry, so this printed time is cumulative
					// across months, not per month.
					runningTime = (System.nanoTime() - startTime) / 1000000000.0;
					System.out.println("One iteration Finished Time:- " + runningTime + "\n");
				}
			}
		} finally {
			resultF.close();
		}
		for (double count : e_count) {
			sum += count;
		}

		mean = sum / 11;
		System.out.println("Everage-------" + mean + " " + std);
		System.out.println(ArrayUtils.toString(sub_set));
	}

	/**
	 * Only NYC_DOB_Test runs from here.
	 */
	public static void main(String[] args) throws IOException {
		NYC_DOB_Test();
	}

}
