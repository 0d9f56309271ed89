/*
 * Runs EdgeLasso once, with threshold 0.5, on a single grid APDM file read from the data folder;
 * main is the only entry point and nothing from the run is read afterwards.
 */
package edu.evrenia.cs.differentialPrivacy.test;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.baselines.edgeLasso.EdgeLasso;

import java.io.File;

public class EdgeLassoTest {
	
	public void testGrid_Privacy() {
		File apdmFile = new File("./data/SimulationData/GridData/TestEdgeLasso/APDM-GridData-1600-precen_0.05-noise_0-numCC_1_0.txt");
		APDMInputFormat apdm = new APDMInputFormat(apdmFile);
		double threshold = 0.5;
		// The constructor call is the whole test: the object is not kept, so any output comes from
		// the constructor itself.
		new EdgeLasso(apdm, threshold);
	}
	
	public static void main(String[] args) {
		new EdgeLassoTest().testGrid_Privacy();
	}
	
	

}
