/*
 * Runs the data-processing and data-generating programs on small files written into scratch
 * folders and reads their outputs back with APDMInputFormat. Each test then checks node values,
 * edge counts and true-subgraph nodes. Other tests check the writer and reader round trip,
 * connected components, and Utils' intersection and precision/recall.
 */
package edu.evrenia.cs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.base.ConnectedComponents;
import edu.evrenia.cs.base.Edge;
import edu.evrenia.cs.base.Utils;
import edu.evrenia.cs.dataProcess.UpdateTrans;
import edu.evrenia.cs.dataProcess.UpdateWeibo;
import edu.evrenia.cs.differentialPrivacy.GenerateGridData;
import edu.evrenia.cs.differentialPrivacy.Simulator;
import edu.evrenia.cs.differentialPrivacy.test.PSClusterTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;

/** The data-processing and data-generating programs and the graph-file rules they rest on. */
public class GraphFileJobsTest extends ScratchTest {
	/**
	 * Names follow the order transColumns fills, so column k of node i reads back under the kth
	 * name.
	 */
	private static final String[] TRANS_COLUMNS = {"PValue", "speed", "meanSpeed", "std"};

	/** column k of node i holds (k+1)*10000 + i */
	private static double[][] transColumns(int n) {
		double[][] columns = new double[4][n];
		for(int k = 0; k < 4; k++) {
			// Values encode both column and node; for example, speed (k=1) of node 3 is 20003, so
			// a value can be traced after renumbering.
			for(int i = 0; i < n; i++)columns[k][i] = (k + 1) * 10000 + i;
		}
		return columns;
	}

	private static void write(String fileName, String text) throws Exception {
		// The parent folders are created first, since Files.write does not create them.
		new File(fileName).getAbsoluteFile().getParentFile().mkdirs();
		Files.write(Paths.get(fileName), text.getBytes());
	}

	@Test
	public void updatedToMaximumCCWritesComponentZeroRenumbered() throws Exception {
		// nodes 1 and 2 form the small component; the path 0, 3, 4, ..., 1724 is component 0
		ArrayList<Edge> edges = new ArrayList<Edge>();
		edges.add(new Edge(1, 2, 0, 1.0));
		edges.add(new Edge(0, 3, 1, 2.0));
		// Ids continue from edges.size(). The path 3..1724 adds 1721 edges, and with edge 0-3 that
		// gives 1722 edges over the 1723 nodes 0 and 3..1724.
		for(int i = 3; i < 1724; i++)edges.add(new Edge(i, i + 1, edges.size(), 1.0));
		mkdirs("data/Transportation/road", "tmp");
		APDMInputFormat.generateAPDMFile("NULL", "Transportation", edges, TRANS_COLUMNS, transColumns(1725),
				new HashMap<int[], Double>(), "data/Transportation/road/road_0.txt");
		String output = runMain(UpdateTrans.class);
		assertTrue(output, output.contains("size : 1723") && output.contains("size : 2"));
		APDMInputFormat result = new APDMInputFormat("tmp/road/road_0.txt");
		assertEquals(1723, result.data.numNodes);
		assertEquals(1722, result.data.newEdges.size());
		assertTrue(result.data.connective);
		// old node 3 is new node 1, and old node 1724 is new node 1722
		assertEquals(10003, result.data.PValue[1], 0);
		// Old node 1724 becomes 1722, and its speed is 20000+1724.
		assertEquals(21724, result.data.speed[1722], 0);
		assertEquals(30003, result.data.meanSpeed[1], 0);
		assertEquals(40000, result.data.std[0], 0);
		assertArrayEquals(new int[] {1}, result.data.graphAdj[0]);
		for(Edge edge : result.data.newEdges) {
			// Only the edge between new nodes 0 and 1 has endpoint sum 1; it keeps cost 2.0 from
			// old edge 0-3.
			if(edge.i + edge.j == 1)assertEquals(2.0, edge.cost, 0);
		}
	}

	@Test
	public void updatedToMaximumCCStopsOnAConnectedGraph() throws Exception {
		mkdirs("data/Transportation/road", "tmp");
		APDMInputFormat.generateAPDMFile("NULL", "Transportation", grid(2, 2), TRANS_COLUMNS, transColumns(4),
				new HashMap<int[], Double>(), "data/Transportation/road/road_0.txt");
		// On one component the program prints only that size and writes no output folder.
		assertEquals("size : 4", runMain(UpdateTrans.class).trim());
		assertFalse(new File("tmp/road").exists());
	}

	@Test
	public void updateStdTakesColumnKOfStdFile() throws Exception {
		mkdirs("data/Transportation/road", "tmp");
		APDMInputFormat.generateAPDMFile("NULL", "Transportation", grid(2, 2), TRANS_COLUMNS, transColumns(4),
				chain(0, 1), "data/Transportation/road/road_1.txt");
		// Each row holds three values for one node; the expected std is the middle value, 1.5,
		// 1.6, 1.7 and 1.8 for nodes 0 to 3.
		write("rawData/Transportation/std.txt", "0.5 1.5 2.5\n0.6 1.6 2.6\n0.7 1.7 2.7\n0.8 1.8 2.8\n");
		UpdateTrans.updateStd();
		APDMInputFormat result = new APDMInputFormat("tmp/road/road_1.txt");
		assertArrayEquals(new double[] {1.5, 1.6, 1.7, 1.8}, result.data.std, 0);
		// The other columns must stay as transColumns wrote them, and the true subgraph and the
		// four grid edges must carry over.
		assertArrayEquals(transColumns(4)[1], result.data.speed, 0);
		assertArrayEquals(new int[] {0, 1}, result.data.trueSubGraphNodes);
		assertEquals(4, result.data.newEdges.size());
	}

	@Test
	public void updateWeiboCountsGraphDatesOnly() throws Exception {
		writeGrid("data/WeiboData/graph/2014-01-01.txt", 2, new double[4], null, null);
		write("data/WeiboData/users2ID.txt", "1001 0\n1002 1\n1003 2\n");
		write("data/WeiboData/rawData_processed.txt", "1001 2014-01-01 3\n1002 2014-01-01 4\n1003 2014-01-02 5\n");
		String output = capture(() -> UpdateWeibo.main(new String[0]));
		// Users 1001 and 1002 post 3 and 4 on the one date that has a graph file, giving 7; the
		// other date has no graph file and must not appear.
		assertTrue(output, output.contains("date : 2014-01-01 ; counts : 7"));
		assertFalse(output, output.contains("2014-01-02"));
		assertTrue(output, output.contains("prcessing file : 2014-01-01.txt"));
	}

	@Test
	public void generateGridDataWritesTwentyFoldersOf44Files() throws Exception {
		mkdirs("data/DifferentialPrivacy/Mu5.0_20x20_Simulation");
		writeGrid("data/DifferentialPrivacy/APDM-GridData-400-b_1.0_mu1_1.0.txt", 20, new double[400], null, null);
		GenerateGridData.main(new String[0]);
		File[] folders = new File("data/DifferentialPrivacy/Mu5.0_20x20_Simulation").listFiles();
		// Twenty folders of 44 files each must be created from the one template.
		assertEquals(20, folders.length);
		for(File folder : folders)assertEquals(44, folder.listFiles().length);
		APDMInputFormat apdm = new APDMInputFormat("data/DifferentialPrivacy/Mu5.0_20x20_Simulation/"
				+ "Poisson_Simulation_Data_EvnetTree_20x20_7th/APDM-GridData-400-b_0.1_mu1_30.0.txt");
		assertEquals(400, apdm.data.numNodes);
		// A 20x20 grid has 2*20*19 = 760 edges.
		assertEquals(760, apdm.data.newEdges.size());
		assertEquals(65, apdm.data.trueSubGraphEdges.size());
		for(int[] edge : apdm.data.trueSubGraphEdges.keySet()) {
			int d = Math.abs(edge[0] - edge[1]);
			// Each true edge joins ids 20 apart or adjacent ids in the same row, where the row is
			// id/20.
			assertTrue(ArrayUtils.toString(edge), d == 20 || (d == 1 && edge[0] / 20 == edge[1] / 20));
		}
		assertEquals(40, apdm.data.trueSubGraphNodes.length);
		double inside = 0, outside = 0;
		for(int i = 0; i < 400; i++) {
			if(ArrayUtils.contains(apdm.data.trueSubGraphNodes, i))inside += apdm.data.PValue[i] / 40;
			else outside += apdm.data.PValue[i] / 360;
		}
		// The average value is expected near 30 inside the true subgraph and near 5 outside it,
		// within 3 and 1.
		assertEquals(30, inside, 3);
		assertEquals(5, outside, 1);
	}

	@Test
	public void simulatorWritesObservationsOnTheTemplate() throws Exception {
		int[] trueNodes = {22, 23, 24, 25, 26, 32, 33, 34, 35, 36};
		writeGrid("data/DifferentialPrivacy/Simulation/APDM-GridData-100-precen_0.1-noise_0-numCC_1_0.txt", 10,
				new double[100], null, null, trueNodes);
		assertTrue(runMain(Simulator.class).contains("The True subGraphNode :"));
		APDMInputFormat apdm = new APDMInputFormat(
				"data/DifferentialPrivacy/APDM-GridData-100-muH0-1.0_sigmaH0-0.1_muH1-5.0_sigmaH1-0.1_b-1.0.txt");
		assertArrayEquals(trueNodes, apdm.data.trueSubGraphNodes);
		// A 10x10 grid has 2*10*9 = 180 edges.
		assertEquals(180, apdm.data.newEdges.size());
		double inside = 0, outside = 0;
		for(int i = 0; i < 100; i++) {
			if(ArrayUtils.contains(trueNodes, i))inside += apdm.data.PValue[i] / 10;
			else outside += apdm.data.PValue[i] / 90;
		}
		// Only loose bounds are checked: inside average above 3 and outside below 2.
		assertTrue(inside + " " + outside, inside > 3 && outside < 2);

		writeGrid("data/DifferentialPrivacy/Simulation/APDM-GridData-100-precen_0.05-noise_0-numCC_1_0.txt", 10,
				new double[100], null, null, 2, 1);
		String[] lines = capture(Simulator::test).split("\n");
		assertEquals("true", lines[0].trim());
		assertEquals("[1, 2]", lines[2].trim());
		assertEquals("100", lines[3].trim());
	}

	@Test
	public void generatMuSigmaSplitsCountsByTrueSubGraph() throws Exception {
		writeGrid("data/DifferentialPrivacy/NewYorkCityTaxiData_DayAPDM_GridSize_10000/"
				+ "APDM-GridSize_10000_Day_1_Month_01_NewYorkCityTaxiDataRank.txt", 2,
				new double[] {10, 12, 1, 3}, null, null, 0, 1);
		String[] lines = runMain(PSClusterTest.class).split("\n");
		// True nodes 0 and 1 hold 10 and 12, the others 1 and 3, so the means are 11 and 2. Each
		// pair's squared deviations sum to 2 and are divided by n-1 = 1, giving a standard
		// deviation of sqrt(2).
		assertEquals(11, Double.parseDouble(lines[0]), 1e-9);
		assertEquals(2, Double.parseDouble(lines[1]), 1e-9);
		assertEquals(Math.sqrt(2), Double.parseDouble(lines[2]), 1e-9);
		assertEquals(Math.sqrt(2), Double.parseDouble(lines[3]), 1e-9);
	}

	@Test
	public void generateDiseaseOutBreakDataAddsNonNegativeNoiseForTenB() throws Exception {
		mkdirs("tmp");
		writeGrid("data/NYC_DiseaseOutBreak_Benchmark_Data/Queens/case1.txt", 2, new double[] {4, 5, 6, 7},
				new double[] {1, 2, 3, 4}, new double[] {0.1, 0.2, 0.3, 0.4}, 0, 1);
		PSClusterTest.test2();
		// Ten b values, 0.6 to 1.5 in steps of 0.1, each with its own output folder.
		for(String b : new String[] {"0.6", "0.7", "0.8", "0.9", "1.0", "1.1", "1.2", "1.3", "1.4", "1.5"}) {
			APDMInputFormat apdm = new APDMInputFormat("tmp/NYC_DiseaseOutBreak_b_" + b + "/Queens/case1_b_" + b + ".txt");
			assertArrayEquals(new double[] {1, 2, 3, 4}, apdm.data.mean, 0);
			assertArrayEquals(new double[] {0.1, 0.2, 0.3, 0.4}, apdm.data.std, 0);
			assertArrayEquals(new int[] {0, 1}, apdm.data.trueSubGraphNodes);
			// Counts must not drop below the input values 4..7, while mean, std and the true nodes
			// carry over unchanged.
			for(int i = 0; i < 4; i++)assertTrue(apdm.data.counts[i] >= 4 + i);
		}
	}

	@Test
	public void testDiseaseOutBreakTakesTheDaysMuAndSigma() throws Exception {
		mkdirs("tmp");
		write("dob/mu_sigma/Queens_mu_sigma_12.txt", "1.5 0.5\n2.5 0.6\n3.5 0.7\n4.5 0.8\n");
		// Every Bronx value is 9, so a 9 in the result would show that the wrong borough's file
		// was read.
		write("dob/mu_sigma/Bronx_mu_sigma_12.txt", "9 9\n9 9\n9 9\n9 9\n");
		writeGrid("dob/APDM_Queens_12b_1.5.txt", 2, new double[] {4, 5, 6, 7}, null, null, 3, 2);
		PSClusterTest.testDiseaseOutBreak("dob", "Queens");
		APDMInputFormat apdm = new APDMInputFormat("tmp/dob/APDM_Queens31H_day_12_b_1.5.txt");
		assertArrayEquals(new double[] {1.5, 2.5, 3.5, 4.5}, apdm.data.mean, 0);
		assertArrayEquals(new double[] {0.5, 0.6, 0.7, 0.8}, apdm.data.std, 0);
		assertArrayEquals(new double[] {4, 5, 6, 7}, apdm.data.PValue, 0);
		assertArrayEquals(new int[] {2, 3}, apdm.data.trueSubGraphNodes);
	}

	@Test
	public void generateTestTaxiDataSetUsesTheListedTrueNodes() throws Exception {
		double[] counts = new double[10000];
		// Counts i mod 13 on a 100x100 grid, which has 2*100*99 = 19800 edges.
		for(int i = 0; i < counts.length; i++)counts[i] = i % 13;
		writeGrid("data/DifferentialPrivacy/NewYorkCityTaxiData_DayAPDM_GridSize_10000/"
				+ "APDM-GridSize_10000_Day_1_Month_01_NewYorkCityTaxiDataRank.txt", 100, counts, null, null);
		// The true nodes are split across lines and must read back as {5, 6, 7}.
		write("tmp/trueSubGraph.txt", "5 6\n7\n");
		PSClusterTest.generateTestTaxiDataSet(2.0);
		APDMInputFormat apdm = new APDMInputFormat("tmp/APDM-GridSize_10000_Day_1_Month_01_NewYorkCityTaxiDataRank_b_2.0.txt");
		assertArrayEquals(new int[] {5, 6, 7}, apdm.data.trueSubGraphNodes);
		assertEquals(19800, apdm.data.newEdges.size());
		for(int i = 0; i < 10000; i++)assertTrue(apdm.data.counts[i] >= i % 13);
	}

	@Test
	public void writerAndReaderRoundTrip() {
		ArrayList<Edge> edges = new ArrayList<Edge>();
		edges.add(new Edge(0, 2, 0, 1.5));
		edges.add(new Edge(2, 1, 1, 0.25));
		HashMap<int[], Double> trueEdges = new HashMap<int[], Double>();
		// Stored as (2,1), this edge reads back as true nodes {1, 2} once they are sorted.
		trueEdges.put(new int[] {2, 1}, 0.25);
		APDMInputFormat.generateAPDMFile("NULL", "RoundTrip", edges, new double[] {0.1, -2, 3e-9},
				new double[] {1, 2, 3}, new double[] {4, 5, 6}, trueEdges, "graph.txt");
		APDMInputFormat apdm = new APDMInputFormat(new File("graph.txt"));
		assertEquals(3, apdm.data.numNodes);
		assertEquals("RoundTrip", apdm.data.dataSource);
		assertArrayEquals(new double[] {0.1, -2, 3e-9}, apdm.data.PValue, 0);
		assertArrayEquals(apdm.data.PValue, apdm.data.counts, 0);
		// The nodes map iterates in id order, so its values line up with PValue.
		assertArrayEquals(apdm.data.PValue, ArrayUtils.toPrimitive(apdm.data.nodes.values().toArray(new Double[0])), 0);
		assertArrayEquals(new double[] {1, 2, 3}, apdm.data.mean, 0);
		assertArrayEquals(new double[] {4, 5, 6}, apdm.data.std, 0);
		// No speed column was written, so speed reads back as zeros.
		assertArrayEquals(new double[3], apdm.data.speed, 0);
		assertEquals(2, apdm.data.edges.size());
		// Lookups use arrays taken from keySet, because keys compare by identity; the edge
		// starting at 0 costs 1.5.
		for(int[] edge : apdm.data.edges.keySet())assertEquals(edge[0] == 0 ? 1.5 : 0.25, apdm.data.edges.get(edge), 0);
		assertArrayEquals(new int[] {2}, apdm.data.graphAdj[0]);
		// Node 2 gets 0 from the first edge and 1 from the second, in file order.
		assertArrayEquals(new int[] {0, 1}, apdm.data.graphAdj[2]);
		assertEquals(1, apdm.data.trueSubGraphEdges.size());
		assertArrayEquals(new int[] {1, 2}, apdm.data.trueSubGraphNodes);
		assertTrue(apdm.data.connective);

		// without mean and std those columns read back as zeros
		APDMInputFormat.generateAPDMFile("NULL", "RoundTrip", edges, new double[] {7, 8, 9}, null, null, trueEdges, "graph.txt");
		apdm = new APDMInputFormat("graph.txt");
		assertArrayEquals(new double[] {7, 8, 9}, apdm.data.PValue, 0);
		assertArrayEquals(new double[3], apdm.data.std, 0);
	}

	@Test
	public void componentsOfATwoPartGraph() {
		ArrayList<Edge> edges = new ArrayList<Edge>();
		edges.add(new Edge(4, 1, 0, 1));
		edges.add(new Edge(2, 0, 1, 1));
		edges.add(new Edge(3, 4, 2, 1));
		APDMInputFormat.generateAPDMFile("NULL", "Parts", edges, new double[5], null, null, chain(), "graph.txt");
		APDMInputFormat apdm = new APDMInputFormat("graph.txt");
		assertFalse(apdm.data.connective);
		ConnectedComponents cc = new ConnectedComponents(apdm.data.graphAdj);
		cc.computeCCWholeGraph(apdm.data.graphAdjList);
		// The search from 0 reaches 2, giving [0, 2]; the search from 1 reaches 4 and then 3, and
		// sorting gives [1, 3, 4].
		assertEquals("[[0, 2], [1, 3, 4]]", cc.components.toString());
	}

	@Test
	public void intersectAndPrecisionRecall() {
		// The intersection keeps a's order, giving {3, 1} rather than sorted ids.
		assertArrayEquals(new int[] {3, 1}, Utils.intersect(new int[] {3, 5, 1}, new int[] {1, 2, 3}));
		assertNull(Utils.intersect(new int[] {3, 5}, new int[] {1, 2}));
		assertNull(Utils.intersect(null, new int[] {1, 2}));
		assertNull(Utils.intersect(new int[] {1, 2}, null));
		// One of the two results is true, giving precision 1/2; one of the four true nodes is
		// found, giving recall 1/4.
		assertArrayEquals(new double[] {0.5, 0.25}, Utils.calPreAndRecDouble(new int[] {1, 9}, new int[] {1, 2, 3, 4}), 0);
		// A null result gives a null intersection, so the zero pair is returned before
		// result.length is read.
		assertArrayEquals(new double[] {0, 0}, Utils.calPreAndRecDouble(null, new int[] {1, 2}), 0);
	}
}
