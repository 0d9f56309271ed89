/*
 * Loads one grid APDM file, uses its PValue attribute as the observations and builds a
 * DifferentialPrivacyGraph with b = 1.0 and a per-node mean and sigma chosen by true-subgraph
 * membership.
 */
package edu.evrenia.cs.differentialPrivacy;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.graph.DifferentialPrivacyGraph;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class DifferentialPrivacyTest {
	public DifferentialPrivacyTest() {
		
	}
	public static void testOnGrid() {
		String fileName = "./data/DifferentialPrivacy/TempMu1_50.0_b1-30/APDM-GridData-100-muH0-5.0_sigmaH0-0.1_muH1-50.0_sigmaH1-0.1_b-10.0.txt";
		APDMInputFormat apdm = new APDMInputFormat(fileName);
		double b = 1.00;
		double[] x = apdm.data.PValue;
		double[] mu = new double[apdm.data.numNodes];
		double[] sigma = new double[apdm.data.numNodes];
		for(int i = 0; i < apdm.data.numNodes; i++) {
			// Nodes in the true subgraph get mean 50.0 and all others 5.0; sigma is 0.1
			// everywhere, matching the muH1, muH0 and sigma values in the file name.
			if(ArrayUtils.contains(apdm.data.trueSubGraphNodes, i)) {
				mu[i] = 50.0; sigma[i] = 0.1;
			}else {
				mu[i] = 5.0; sigma[i] = 0.1;
			}
		}
		System.out.println("obersvations: " + Arrays.toString(x));
		DifferentialPrivacyGraph graph = new DifferentialPrivacyGraph(apdm, x, mu, sigma, b);
	}
	public static void main(String[] args) {
		testOnGrid();
		
	}
}
