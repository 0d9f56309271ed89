/*
 * Tests the PSClusterEM, GraphModelIHT and score code on small synthetic graphs. Most tests first
 * write APDM files with the ScratchTest helpers, then run drivers that read fixed relative paths,
 * and check what those drivers return, print or write. Grid data comes from values(), so BLOCK
 * nodes sit at the high level and all others at the low one, each with an offset of (i % 7) *
 * 0.01. The private components helper counts the connected pieces a chosen node set forms, and the
 * connectivity assertions rest on it.
 */
package edu.evrenia.cs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.base.ConnectedComponents;
import edu.evrenia.cs.base.Edge;
import edu.evrenia.cs.differentialPrivacy.DifferentialPrivacyTest;
import edu.evrenia.cs.differentialPrivacy.GenerateGridData;
import edu.evrenia.cs.differentialPrivacy.GraphModelIHT;
import edu.evrenia.cs.differentialPrivacy.PSClusterEM;
import edu.evrenia.cs.differentialPrivacy.PSClusterTest;
import edu.evrenia.cs.graph.DifferentialPrivacyGraph;
import edu.evrenia.cs.scoreFuncs.GaussianStatLaplacian;
import edu.evrenia.cs.scoreFuncs.Stat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;

/** The PSClusterEM drivers and the rules of the score and the graph model. */
public class PSClusterJobsTest extends ScratchTest {
	/** a connected block of 10 nodes on the 10x10 grid */
	private static final int[] BLOCK = {22, 23, 24, 25, 26, 32, 33, 34, 35, 36};

	/**
	 * Writes grid.txt as a 10x10 grid whose true subgraph chains BLOCK, then loads it with the
	 * same mu and sigma at every node. The mu and sigma arrays have a fixed length of 100, so x
	 * must have 100 entries to match.
	 */
	private static DifferentialPrivacyGraph gridGraph(double[] x, double mu, double sigma, double b) {
		writeGrid("grid.txt", 10, x, null, null, BLOCK);
		double[] mus = new double[100], sigmas = new double[100];
		Arrays.fill(mus, mu);
		Arrays.fill(sigmas, sigma);
		return new DifferentialPrivacyGraph(new APDMInputFormat("grid.txt"), x, mus, sigmas, b);
	}

	@Test
	public void psClusterEMFindsAConnectedPartOfTheBlock() {
		// Block nodes are near 15 and the rest near 5, with sigma 0.1, so the block is far above
		// the background level.
		DifferentialPrivacyGraph graph = gridGraph(values(100, BLOCK, 15, 5), 5, 0.1, 0.1);
		PSClusterEM psCluster = new PSClusterEM(graph, 5, 1, 4);
		// The selection must have exactly five nodes, all inside BLOCK, forming one connected
		// piece; picking isolated high nodes would fail the last check.
		assertEquals(5, psCluster.SStar.length);
		for(int node : psCluster.SStar)assertTrue(ArrayUtils.contains(BLOCK, node));
		assertEquals(1, components(graph, psCluster.SStar));
	}

	@Test
	public void graphModelIHTSupportObeysSizeComponentsAndBudget() {
		// a path of 12 nodes whose edges cost 2; nodes 0-4 and 8-11 are raised
		ArrayList<Edge> path = new ArrayList<Edge>();
		// The third Edge argument is the edge index, as in ScratchTest.grid, and every edge costs
		// 2.0 rather than 1.
		for(int i = 0; i < 11; i++)path.add(new Edge(i, i + 1, i, 2.0));
		int[] raised = {0, 1, 2, 3, 4, 8, 9, 10, 11};
		double[] x = values(12, raised, 15, 5);
		// chain(raised) links consecutive raised nodes, including 4 to 8, as true-subgraph pairs
		// in the file.
		APDMInputFormat.generateAPDMFile("NULL", "Path", path, x, null, null, chain(raised), "path.txt");
		double[] mu = new double[12], sigma = new double[12];
		Arrays.fill(mu, 5);
		Arrays.fill(sigma, 0.1);
		DifferentialPrivacyGraph graph = new DifferentialPrivacyGraph(new APDMInputFormat("path.txt"), x, mu, sigma, 0.1);
		// A zero Laplacian with weight 0 removes the smoothness term, so only the Gaussian part
		// drives the support.
		GaussianStatLaplacian func = new GaussianStatLaplacian(mu, x, sigma, new double[12][12], 0);
		// s = 5 allows five nodes, but B = 4 pays for two edges: three connected nodes
		int[] nodes = ArrayUtils.toPrimitive(new GraphModelIHT(graph, 5, 1, 4, func).resultNodesTail.toArray(new Integer[0]));
		assertEquals(3, nodes.length);
		assertEquals(1, components(graph, nodes));
		// two components of two nodes each cost 2 + 2 = 4, within B = 5; a third edge is not
		nodes = ArrayUtils.toPrimitive(new GraphModelIHT(graph, 6, 2, 5, func).resultNodesTail.toArray(new Integer[0]));
		assertEquals(4, nodes.length);
		assertEquals(2, components(graph, nodes));
		// Both runs must keep to raised nodes even when the budget allows more.
		for(int node : nodes)assertTrue(ArrayUtils.contains(raised, node));
	}

	@Test
	public void gaussianGradientMatchesFiniteDifference() {
		int n = 4;
		// The values are uneven on purpose, so a wrong index or sign in any gradient entry would
		// show up.
		double[] mu = {5, 4, 6, 5}, x = {15, 3, 9, 5.5}, sigma = {0.5, 1, 2, 0.7}, y = {0.9, 0.2, 0.6, 0.4};
		double[][] laplacian = {{2, -1, 0, -1}, {-1, 1, 0, 0}, {0, 0, 1, -1}, {0, 0, -1, 2}};
		GaussianStatLaplacian func = new GaussianStatLaplacian(mu, x, sigma, laplacian, 1.5);
		double[] gradient = func.getGradient(y);
		for(int i = 0; i < n; i++) {
			double[] up = y.clone(), down = y.clone();
			// Central difference with step 1e-6: (f(y+h) - f(y-h)) / 2h, compared with a relative
			// tolerance of 1e-4 plus 1e-6 absolute.
			up[i] += 1e-6;
			down[i] -= 1e-6;
			assertEquals(( func.getFuncValue(up) - func.getFuncValue(down)) / 2e-6, gradient[i], 1e-4 * Math.abs(gradient[i]) + 1e-6);
		}
		// y.A - y.B = 0 leaves only the Laplacian term
		assertEquals(1.5 * 2, new GaussianStatLaplacian(new double[] {1}, new double[] {1}, new double[] {1},
				new double[][] {{2}}, 1.5).getFuncValue(new double[] {1}), 1e-12);
	}

	@Test
	public void medianAndMad() {
		// Sorted, this is 1, 2, 3, 4, 100, so the median is 3. The deviations from 3 sort to 0, 1,
		// 1, 2, 97, so the MAD is 1 and the outlier 100 moves neither.
		Stat stat = new Stat(new double[] {100, 2, 4, 1, 3});
		assertEquals(3, stat.median(), 0);
		assertEquals(1, stat.mad(), 0);
		// An even count takes the mean of the two middle values: (2 + 3) / 2 = 2.5.
		assertEquals(2.5, new Stat(new double[] {4, 1, 3, 2}).median(), 0);
	}

	@Test
	public void expectationZAndFuncQS() {
		double[] x = values(100, BLOCK, 15, 5);
		DifferentialPrivacyGraph graph = gridGraph(x, 5, 1, 1);
		PSClusterEM psCluster = new PSClusterEM(graph, 5, 1, 4);
		double[] ez = psCluster.expectationZ(2);
		for(int i = 0; i < 100; i++)assertEquals((x[i] + 10) / 2, ez[i], 1e-12);
		// Node 22 is in BLOCK, so x = 15.01 and ez = 12.505; node 40 is outside, so x = 5.05 and
		// ez = 7.525. The expected value is 20.03 * 5 / 50 = 2.003.
		assertEquals((ez[22] + ez[40]) * 5 / 50, psCluster.funcQS(new int[] {22, 40}, 2), 1e-12);
	}

	@Test
	public void differentialPrivacyTestPrintsObservations() throws Exception {
		writeGrid("data/DifferentialPrivacy/TempMu1_50.0_b1-30/"
				+ "APDM-GridData-100-muH0-5.0_sigmaH0-0.1_muH1-50.0_sigmaH1-0.1_b-10.0.txt", 10, values(100, BLOCK, 50, 5), null, null, BLOCK);
		String output = capture(() -> DifferentialPrivacyTest.main(new String[0]));
		// Node 0 holds 5.0 and node 1 holds 5.01 from the offsets, so the print must begin with
		// the observations in node order.
		assertTrue(output, output.startsWith("obersvations: [5.0, 5.01, "));
	}

	@Test
	public void testOnGridReportsResultOnTheSimulatorFile() throws Exception {
		writeGrid("data/DifferentialPrivacy/APDM-GridData-100-muH0-1.0_sigmaH0-0.1_muH1-5.0_sigmaH1-0.1_b-1.0.txt", 10,
				values(100, BLOCK, 5, 1), null, null, BLOCK);
		String output = capture(PSClusterTest::testOnGrid);
		for(String line : new String[] {"Result Nodes: [", "iterations : ", "running time : ", "precision : "})
			assertTrue(output, output.contains(line));
		// Only bounds are checked: the first entry must lie in [0, 1] and the second must not
		// exceed 0.5.
		double[] preRec = PSClusterTest.testOnGrid5(1, 0.1, 0.1, 5, 0.1);
		assertEquals(2, preRec.length);
		assertTrue(preRec[0] >= 0 && preRec[0] <= 1 && preRec[1] <= 0.5);
	}

	@Test
	public void storedObservationsFindTheBlock() throws Exception {
		writeGrid("stored.txt", 10, values(100, BLOCK, 15, 5), null, null, BLOCK);
		// The comparisons use tolerance 0, so both drivers must give exactly these values on the
		// stored block.
		assertArrayEquals(new double[] {1, 0.5}, PSClusterTest.testOnGrid5_Simu(0.1, 5, 0.1, "stored.txt"), 0);
		assertArrayEquals(new double[] {1, 0.2}, PSClusterTest.testOnGrid5_NYCSimu(0.1, 0.1, 0.1, "stored.txt"), 0);
	}

	@Test
	public void nycDOBTestTimesEach44Files() throws Exception {
		mkdirs("data");
		writeGrid("template.txt", 20, new double[400], null, null);
		for(double b : new double[] {0.1, 0.5, 1, 1.5, 2, 2.5, 3, 3.5, 4, 4.5, 5}) {
			// Eleven b values times four mu1 values make the 44 data sets that the timing file
			// must list.
			for(double mu1 : new double[] {15, 20, 25, 30})GenerateGridData.generateDataSet("template.txt", 5, 0.1, mu1, 0.1, b, 0, "data");
		}
		// The generated files land in this folder, and main reads them from data/temp, as the
		// expected path shows.
		new File("data/Poisson_Simulation_Data_EvnetTree_20x20_0th").renameTo(new File("data/temp"));
		PSClusterTest.main(new String[0]);
		String[] lines = read("data/ourAlgo_time.txt").split("\n");
		assertEquals(44, lines.length);
		// The last line belongs to b 5.0 and mu1 30.0, the last pair generated, followed by a time
		// with three decimals.
		assertTrue(lines[43], lines[43].matches("\\./data/temp/APDM-GridData-400-b_5\\.0_mu1_30\\.0\\.txt \\d+\\.\\d{3}"));
	}

	@Test
	public void nycTaxiPickUpTestWritesFScore() throws Exception {
		String folder = "data/DifferentialPrivacy/NewYorkCityTaxiData_DayAPDM_GridSize_10000/";
		writeGrid(folder + "NYC_Taxi_b_10.0/APDM-GridSize_10000_Day_1_Month_01_NewYorkCityTaxiDataRank_b_10.0.txt", 10,
				values(100, BLOCK, 50, 1), null, null, BLOCK);
		PSClusterTest.NYC_TaxiPickUp_Test();
		assertEquals("0.333\n{1.0,0.2}\n", read(folder + "NYC_Taxi_b_10.0_EventTree_subsets_Lambda_0.005.txt"));
	}

	@Test
	public void test1WritesF1PerFile() throws Exception {
		// The drivers write into these folders without creating them, so the test creates them
		// first.
		mkdirs("output/DifferentialPrivacy", "data/DifferentialPrivacy/Mu5.0_20x20_Simulation");
		writeGrid("data/DifferentialPrivacy/Simulation/APDM-GridData-100-precen_0.05-noise_0-numCC_1_0.txt", 10,
				new double[100], null, null, 22, 23, 24, 33, 34);
		writeGrid("template.txt", 20, new double[400], null, null);
		for(double b : new double[] {0.1, 1.0}) {
			GenerateGridData.generateDataSet("template.txt", 5, 0.1, 30, 0.1, b, 0, "data/DifferentialPrivacy/Mu5.0_20x20_Simulation");
		}
		edu.evrenia.cs.differentialPrivacy.test.PSClusterTest.test1();
		assertEquals(100, read("output/DifferentialPrivacy/test_1.txt").split("\n").length);
		String[] lines = read("output/DifferentialPrivacy/psCluster_Poisson_Simulation_Data_EvnetTree_20x20_0th.txt").split("\n");
		// There is one line per generated file, here b = 0.1 and 1.0, and each score after the
		// space must exceed 0.5.
		assertEquals(2, lines.length);
		for(String line : lines)assertTrue(line, Double.parseDouble(line.split(" ")[1]) > 0.5);
	}

	@Test
	public void nycOutBreakWritesF1PerFile() throws Exception {
		mkdirs("output/NYC_DiseaseOutBreak_Results");
		double[] mean = new double[100], std = new double[100];
		Arrays.fill(mean, 5);
		Arrays.fill(std, 1);
		writeGrid("data/NYC_DiseaseOutBreak/NYC_DiseaseOutBreak_b_1.5/Queens/case1_b_1.5.txt", 10,
				values(100, BLOCK, 15, 5), mean, std, BLOCK);
		edu.evrenia.cs.differentialPrivacy.test.PSClusterTest.NYC_OutBreak();
		// The file also carries a mean of 5 and a std of 1 for every node, and exactly one result
		// line is expected.
		assertEquals("case1_b_1.5.txt 1.0\n", read("output/NYC_DiseaseOutBreak_Results/psCluster_NYC_DOB_APDM_b_1.5_lambda_1.0.txt"));
	}

	/** the number of connected components that nodes induce in the graph */
	private static int components(DifferentialPrivacyGraph graph, int[] nodes) {
		// Only edges with both ends selected are added, and each goes one way, from edge[0] to
		// edge[1].
		ArrayList<ArrayList<Integer>> adj = new ArrayList<ArrayList<Integer>>();
		for(int i = 0; i < graph.numOfNodes; i++)adj.add(new ArrayList<Integer>());
		for(Integer[] edge : graph.edges) {
			if(ArrayUtils.contains(nodes, edge[0]) && ArrayUtils.contains(nodes, edge[1]))adj.get(edge[0]).add(edge[1]);
		}
		ConnectedComponents cc = new ConnectedComponents(new int[graph.numOfNodes][]);
		cc.computeCCWholeGraph(adj);
		// Unselected nodes get no edges here, so each stands as its own component and the
		// subtraction removes them. For example, five connected nodes out of 100 give 96
		// components, and 96 - 95 = 1. The nodes must be distinct for this count to hold.
		return cc.components.size() - (graph.numOfNodes - nodes.length);
	}
}
