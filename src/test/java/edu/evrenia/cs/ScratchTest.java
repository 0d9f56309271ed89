package edu.evrenia.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.base.Edge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Before;

/**
 * Runs each test in an empty working folder, target/scratch, where the tests make the input files
 * that the programs read from their relative paths.
 */
public abstract class ScratchTest {
	/**
	 * This is like Runnable but may throw checked exceptions, so capture can run mains that
	 * declare them.
	 */
	public interface Job {
		void run() throws Exception;
	}

	@Before
	public void clearScratch() throws IOException {
		Path cwd = Paths.get("").toAbsolutePath();
		// The loop below deletes everything in the working folder, so it refuses to run anywhere
		// else.
		assertTrue("tests must run in target/scratch, not " + cwd, cwd.endsWith(Paths.get("target", "scratch")));
		for(File file : cwd.toFile().listFiles()) {
			try (Stream<Path> paths = Files.walk(file.toPath())) {
				// Reverse order deletes children before their folders, since File.delete leaves a
				// non-empty folder in place.
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	/** the edges of a rows x columns grid, node r*columns+c, each of cost 1 */
	public static ArrayList<Edge> grid(int rows, int columns) {
		ArrayList<Edge> edges = new ArrayList<Edge>();
		for(int r = 0; r < rows; r++) {
			for(int c = 0; c < columns; c++) {
				// Nodes are numbered row by row: on a 10x10 grid, node 22 is row 2, column 2.
				int node = r * columns + c;
				// Ids follow insertion order. Each node links right and down, giving 180 edges on
				// a 10x10 grid.
				if(c + 1 < columns)edges.add(new Edge(node, node + 1, edges.size(), 1.0));
				if(r + 1 < rows)edges.add(new Edge(node, node + columns, edges.size(), 1.0));
			}
		}
		return edges;
	}

	/** true-subgraph edges that chain the nodes in order */
	public static HashMap<int[], Double> chain(int... nodes) {
		HashMap<int[], Double> edges = new HashMap<int[], Double>();
		// n nodes give n - 1 edges, and none for fewer than two. int[] keys hash by identity, so
		// each pair is its own entry.
		for(int i = 0; i + 1 < nodes.length; i++)edges.put(new int[] {nodes[i], nodes[i + 1]}, 1.0);
		return edges;
	}

	/** inside on the true nodes and outside elsewhere, each with a small distinct offset */
	public static double[] values(int n, int[] trueNodes, double inside, double outside) {
		double[] values = new double[n];
		// The offset stays within 0.06, so inside and outside values stay apart; node 22 with
		// inside 15 holds 15.01.
		for(int i = 0; i < n; i++)values[i] = (ArrayUtils.contains(trueNodes, i) ? inside : outside) + (i % 7) * 0.01;
		return values;
	}

	/** writes a graph file on a side x side grid, making its folder */
	public static void writeGrid(String fileName, int side, double[] values, double[] mean, double[] std, int... trueNodes) {
		// getAbsoluteFile gives a bare name like grid.txt a parent, the working folder.
		new File(fileName).getAbsoluteFile().getParentFile().mkdirs();
		APDMInputFormat.generateAPDMFile("NULL", "Simulation", grid(side, side), values, mean, std, chain(trueNodes), fileName);
	}

	public static void mkdirs(String... folders) {
		for(String folder : folders)new File(folder).mkdirs();
	}

	public static String read(String fileName) throws IOException {
		return new String(Files.readAllBytes(Paths.get(fileName)));
	}

	/** what the job prints to standard output */
	public static String capture(Job job) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream autoflushes, and the finally block puts the old stream back even when the job
		// throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	/** runs a main that ends the process in a child JVM here and returns what it printed */
	public static String runMain(Class<?> main) throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), main.getName())
				.redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot stall the child. The exit code
		// must be 0.
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(output, 0, process.waitFor());
		return output;
	}
}
