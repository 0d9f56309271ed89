/*
 * Runs FusedLassoADMM over every APDM file in a grid test folder and prints precision and recall
 * of the returned nodes against each file's true subgraph. Per-node inputs for
 * ExponentialBasedPoissonStat are made from the file's p-values.
 */
package edu.evrenia.cs.differentialPrivacy.test;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.base.Utils;
import edu.evrenia.cs.baselines.fusedLassoADMM.FusedLassoADMM;
import edu.evrenia.cs.scoreFuncs.ExponentialBasedPoissonStat;

import java.io.File;
import java.util.Random;

public class FusedLassoTest {
	
	public void testGrid(){
		String rootFolder = "./data/SimulationData/GridData/TestEdgeLasso/";
		
		int iterNum = 10;
		double lambda = 10000;
		for(File file : new File(rootFolder).listFiles()) {
			System.out.println(file.getName());
			APDMInputFormat apdm = new APDMInputFormat(file);
			
			double[] c = new double[apdm.data.numNodes];
			double[] b = new double[apdm.data.numNodes];
			// The loop runs over PValue.length but writes arrays sized numNodes, so the two
			// lengths must match. A node with p-value below 0.15 gets a fresh Gaussian sample
			// shifted to mean 10; every other node gets 0. b is 1 everywhere.
			for(int i = 0; i < apdm.data.PValue.length; i++) {
				if(apdm.data.PValue[i] < 0.15) {
					c[i] = new Random().nextGaussian()+10;
				}
				else {
					c[i] = 0;
				}
				b[i] = 1;
			}
			
			double threshold = 1;
			FusedLassoADMM fusedLassoADMM = new FusedLassoADMM(apdm, lambda, iterNum, threshold, new ExponentialBasedPoissonStat(b,c));
			
			int[] resultNodes = fusedLassoADMM.resultNodes;
			
			int[] intersect = Utils.intersect(resultNodes, apdm.data.trueSubGraphNodes);
			double pre;
			double rec;
			// A null intersection counts as no overlap, so precision and recall are both 0.
			// Otherwise, for example, 8 shared nodes with 10 returned and 16 true give pre 0.8 and
			// rec 0.5.
			if(intersect == null) {
				pre = 0;
				rec = 0;
			}
			else {
				pre = intersect.length * 1.0 / resultNodes.length;
				rec = intersect.length * 1.0 / apdm.data.trueSubGraphNodes.length;
			}
			
			
			if(resultNodes == null) {
				System.out.println("result is null .");
			}
			System.out.println("pre : " + pre + " ; rec : " + rec);
		}
		
	}
	
	public static void main(String[] args) {
		new FusedLassoTest().testGrid();
	}
	
}
