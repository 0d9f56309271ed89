package edu.evrenia.cs.base;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class Utils {
	/** Whether the two arrays hold the same nodes, in any order. */
	public static boolean compareTwoArray(int[] a, int[] b) {
		// Clones keep the callers' order. Duplicates count, so {1,1,2} does not match {1,2}.
		int[] sortedA = a.clone();
		int[] sortedB = b.clone();
		Arrays.sort(sortedA);
		Arrays.sort(sortedB);
		return Arrays.equals(sortedA, sortedB);
	}
	/** Ends the run. */
	public static void stop() {
		System.out.println("stop ...");
		// Exits the JVM with status 0.
		System.exit(0);
	}
	/** {precision, recall} of result against truth; both 0 when they share no node. */
	public static double[] calPreAndRecDouble(int[] result, int[] truth) {
		int[] intersect = intersect(result, truth);
		// Covers a null argument and no shared node. An empty result also gives null.
		if(intersect == null) {
			return new double[] {0.0, 0.0};
		}
		// Example: result {1,9} against truth {1,2,3,4} shares node 1, giving {1/2, 1/4}.
		return new double[] {intersect.length * 1.0 / result.length, intersect.length * 1.0 / truth.length};
	}
	/** Prints precision and recall of result against truth and returns the printed line. */
	public static String calPreAndRec(int[] result, int[] truth) {
		double[] preRec = calPreAndRecDouble(result, truth);
		String str = "precision : " + preRec[0] + " ; recall : " + preRec[1];
		System.out.println(str);
		return str;
	}
	/** The nodes of a that are also in b; null when there is none or when an argument is null. */
	public static int[] intersect(int[] a, int[] b) {
		if(a == null || b == null)return null;
		// ArrayUtils treats a null array as empty, so the result keeps a's order without repeats.
		int[] shared = null;
		for(int node : a) {
			if(ArrayUtils.contains(b, node) && !ArrayUtils.contains(shared, node))shared = ArrayUtils.add(shared, node);
		}
		return shared;
	}
	/** The whitespace-separated integers of a text file. */
	public static int[] getIntegerNodesFromFile(String fileName) {
		int[] nodes = null;
		try {
			// Trimming first stops leading whitespace from giving an empty first item. An empty
			// file yields null.
			for(String item : new String(Files.readAllBytes(Paths.get(fileName))).trim().split("\\s+")) {
				if(!item.isEmpty())nodes = ArrayUtils.add(nodes, Integer.parseInt(item));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nodes;
	}
}
