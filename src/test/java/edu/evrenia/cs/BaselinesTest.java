/*
 * Runs the edge lasso and fused lasso baselines, both through their drivers on files under FOLDER
 * and directly on small graph files. The checks cover the nodes found, the printed precision and
 * recall lines, and beta at the two ends of the penalty.
 */
package edu.evrenia.cs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.baselines.edgeLasso.EdgeLasso;
import edu.evrenia.cs.baselines.fusedLassoADMM.FusedLassoADMM;
import edu.evrenia.cs.differentialPrivacy.test.EdgeLassoTest;
import edu.evrenia.cs.differentialPrivacy.test.FusedLassoTest;
import edu.evrenia.cs.scoreFuncs.ExponentialBasedPoissonStat;

import java.util.Arrays;

import org.junit.Test;

/** The edge lasso and fused lasso drivers and the rules of the two baselines. */
public class BaselinesTest extends ScratchTest {
	private static final String FOLDER = "data/SimulationData/GridData/TestEdgeLasso/";
	/**
	 * Ascending, because resultNodes is built in node order, which lets assertArrayEquals compare
	 * them directly.
	 */
	private static final int[] BLOCK = {22, 23, 24, 25, 26, 32, 33, 34, 35, 36};

	@Test
	public void edgeLassoTestFitsTheGridFile() throws Exception {
		writeGrid(FOLDER + "APDM-GridData-1600-precen_0.05-noise_0-numCC_1_0.txt", 40, values(1600, BLOCK, 0.01, 0.5), null, null, BLOCK);
		EdgeLassoTest.main(new String[0]);
	}

	@Test
	public void fusedLassoTestPrintsPrecisionAndRecallPerFile() throws Exception {
		writeGrid(FOLDER + "a.txt", 10, values(100, BLOCK, 0.01, 0.5), null, null, BLOCK);
		writeGrid(FOLDER + "b.txt", 10, values(100, new int[] {0, 1}, 0.01, 0.5), null, null, BLOCK);
		String output = capture(() -> FusedLassoTest.main(new String[0]));
		// Exactly two "pre : ... ; rec : ..." lines must appear, each at the end of a chunk of
		// output: one for each file written above.
		assertTrue(output, output.matches("(?s)(.*\\npre : \\d\\.\\d+ ; rec : \\d\\.\\d+){2}\\n"));
	}

	@Test
	public void fusedLassoFindsAPlantedBlock() {
		writeGrid("grid.txt", 10, new double[100], null, null);
		double[] c = new double[100], b = new double[100];
		Arrays.fill(b, 1);
		// Exposures are 1 and block counts are 10, 10.5 or 11 by i mod 3 (22 gives 10.5, 23 gives
		// 11, 24 gives 10), so block rates start near 10 and all others at 0.
		for(int i : BLOCK)c[i] = 10 + (i % 3) * 0.5;
		FusedLassoADMM fusedLasso = new FusedLassoADMM(new APDMInputFormat("grid.txt"), 0.1, 100, 1, new ExponentialBasedPoissonStat(b, c));
		assertArrayEquals(BLOCK, fusedLasso.resultNodes);
		// no rate above a threshold of 20: null, as FusedLassoTest expects
		assertEquals(null, new FusedLassoADMM(new APDMInputFormat("grid.txt"), 0.1, 100, 20, new ExponentialBasedPoissonStat(b, c)).resultNodes);
	}

	@Test
	public void edgeLassoBetweenDataAndMean() {
		double[] y = values(9, new int[] {0, 1}, 4, 1);
		writeGrid("grid.txt", 3, y, null, null);
		// A threshold of 1e-9 clips every dual value to almost zero, so beta stays at y.
		assertArrayEquals(y, new EdgeLasso(new APDMInputFormat("grid.txt"), 1e-9).beta, 1e-6);
		double mean = Arrays.stream(y).average().getAsDouble();
		// primal subtracts and adds each w once, so beta keeps y's sum; with a large enough
		// threshold all values fuse into one common value, which must therefore be y's mean.
		for(double beta : new EdgeLasso(new APDMInputFormat("grid.txt"), 100).beta)assertEquals(mean, beta, 1e-6);
	}
}
