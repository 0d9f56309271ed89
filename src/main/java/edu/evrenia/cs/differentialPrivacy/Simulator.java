/*
 * Generates a simulated APDM file from a grid graph that has a marked true subgraph. One
 * observation is drawn per node: a normal draw with the H1 parameters on true-subgraph nodes and
 * the H0 parameters elsewhere, plus Laplace(0, b) noise. The graph's edges, these observations and
 * the true subgraph edges are written to a new file whose name encodes the parameters. The
 * constructor calls generateSimluationData with fixed parameters and then calls Utils.stop().
 */
package edu.evrenia.cs.differentialPrivacy;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.base.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.distribution.LaplaceDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;

public class Simulator {
	private double[] b = { 0.1, 1, 2, 3, 4, 5 };
	private int[] trueSubGraphSize = { 10, 20 };
	private double[] muH0 = { 5, 5 };
	private double[] muH1 = { 50, 100 };
	private double[] sigmaH0 = { 0.1, 1 };
	private double[] sigmaH1 = { 0.1, 1 };

	public Simulator() {

		String fileName = "data/DifferentialPrivacy/Simulation/APDM-GridData-100-precen_0.1-noise_0-numCC_1_0.txt";
		ArrayList<Double> Tempb = new ArrayList<Double>();
		Tempb.add(0.1);
		// Rounding i to two decimals on every step feeds back into the loop variable, so drift
		// does not accumulate. The values run 0.4, 0.8, ..., 4.8 and stop before 5.2.
		for (double i = 0.4; i <= 5; i = i + 0.4) {
			i = (Math.round(i * 100.0) / 100.0);
			Tempb.add(i);
		}

		ArrayList<Double> TBB = new ArrayList<Double>();

		for (double i = 1; i <= 30; i++) {
			TBB.add(i);
			System.out.print(i + " ");
		}

		// The body ignores the loop value and passes the same fixed parameters and input file on
		// every pass.
		for (Double e : TBB) {
			double i = e;
			if (true) {

				double mmu0 = 1;
				double ssigma0 = 0.1;
				double mmu1 = 5;
				double ssigma1 = 0.1;
				generateSimluationData(fileName, mmu0, ssigma0, mmu1, ssigma1, 1);
				Utils.stop();
			}
		}
	}

	/**
	 * Node ids are used directly as indexes into the observation array, so ids must run from 0 to
	 * numNodes - 1.
	 */
	public void generateSimluationData(String fileName, double muH0, double sigmaH0, double muH1, double sigmaH1, double b) {
		APDMInputFormat apdm = new APDMInputFormat(fileName);

		Arrays.sort(apdm.data.trueSubGraphNodes);

		System.out.println("The True subGraphNode :" + Arrays.toString(apdm.data.trueSubGraphNodes));

		double[] obersvations = new double[apdm.data.nodes.size()];
		for (int i = 0; i < apdm.data.numNodes; i++) {

			if (ArrayUtils.contains(apdm.data.trueSubGraphNodes, i)) {
				double mu = muH1;
				double sigma = sigmaH1;
				double zi = new NormalDistribution(mu, sigma).sample();
				double epsiloni = new LaplaceDistribution(0, b).sample();
				obersvations[i] = zi + epsiloni;
			} else {

				double mu = muH0;
				double sigma = sigmaH0;
				double zi = new NormalDistribution(mu, sigma).sample();
				double epsiloni = new LaplaceDistribution(0, b).sample();
				obersvations[i] = zi + epsiloni;
			}
		}

		// muH0 1, sigmaH0 0.1, muH1 5, sigmaH1 0.1 and b 1 give
		// "muH0-1.0_sigmaH0-0.1_muH1-5.0_sigmaH1-0.1_b-1.0". That is the file name PSClusterTest
		// reads in its grid tests.
		String str = "muH0-" + muH0 + "_sigmaH0-" + sigmaH0 + "_muH1-" + muH1 + "_sigmaH1-" + sigmaH1 + "_b-" + b;
		String savedFileName = "data/DifferentialPrivacy/APDM-GridData-100-" + str + ".txt";

		APDMInputFormat.generateAPDMFile("NULL", "Simulation", apdm.data.newEdges, obersvations, null, null, apdm.data.trueSubGraphEdges, savedFileName);

	}

	public static void test() {
		String fileName = "data/DifferentialPrivacy/Simulation/APDM-GridData-100-precen_0.05-noise_0-numCC_1_0.txt";
		APDMInputFormat apdm = new APDMInputFormat(fileName);
		System.out.println(apdm.data.connective);
		System.out.println(apdm.data.graphAdj);

		System.out.println(Arrays.toString(apdm.data.trueSubGraphNodes));
		System.out.println(apdm.data.numNodes);
	}

	public static void main(String args[]) {
		new Simulator();
	}

}
