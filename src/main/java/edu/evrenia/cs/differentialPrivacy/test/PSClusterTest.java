/*
 * Drives PSClusterEM experiments on noisy node observations. Observations are either simulated as
 * Gaussian plus Laplace noise or read as counts from APDM files. They go, with per-node mu and
 * sigma and the noise scale b, into a DifferentialPrivacyGraph, and PSClusterEM is run with s, g
 * and B = s - g. Its SStar is then scored against the file's true subgraph by precision and recall
 * or by F1. Other methods only prepare inputs: they add non-negative Laplace noise to counts, or
 * merge per-day mu and sigma files into APDM files under tmp/. Every result file is opened in
 * append mode, so repeated runs add lines rather than replace them.
 */
package edu.evrenia.cs.differentialPrivacy.test;

import cern.colt.Arrays;

import edu.evrenia.cs.apdmIO.APDMInputFormat;
import edu.evrenia.cs.base.Utils;
import edu.evrenia.cs.differentialPrivacy.PSClusterEM;
import edu.evrenia.cs.graph.DifferentialPrivacyGraph;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.distribution.LaplaceDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.stat.StatUtils;

public class PSClusterTest {
	
	/**
	 * Only values above 1 turn on the extra prints of result nodes, iterations and running time;
	 * the default 0 prints none of them.
	 */
	public static int verboseLevel = 0;
	
	/**
	 * Each node's value is a Normal(mean, sigmaH0) sample plus a Laplace(0, b) sample.
	 * True-subgraph nodes use mean muH0 * q and all others use muH0, so with muH0 = 5 and q = 3
	 * the true nodes centre on 15. Membership is tested by a linear scan of trueNodes for each
	 * node.
	 */
	public static double[] getObservations(int n, int[] trueNodes, double muH0, double sigmaH0, 
											double q, double b) {
		
		double[] obersvations = new double[n];
		
		double zi;	
		double epsiloni;
		for(int i = 0; i < n; i++) {
			if(ArrayUtils.contains(trueNodes, i)) {
				zi = new NormalDistribution(muH0 * q, sigmaH0).sample();
				epsiloni = new LaplaceDistribution(0,b).sample();
				obersvations[i] = zi + epsiloni;
			} else {
				zi = new NormalDistribution(muH0, sigmaH0).sample();
				epsiloni = new LaplaceDistribution(0,b).sample();
				obersvations[i] = zi + epsiloni;
			}
		}	
		return obersvations;
	}
	
	/**
	 * Simulates one observation vector and runs PSClusterEM twice on the same graph, first with
	 * lambda 0 and then with lambda 1.5. Both precision/recall strings are printed and appended to
	 * test_1.txt, and only the second write adds a newline.
	 */
	public static void testSingleCase(double b, double mu0, double sigma0, double q, File file) {
		
		APDMInputFormat apdm = new APDMInputFormat(file);
		
		double[] x = getObservations(apdm.data.numNodes, apdm.data.trueSubGraphNodes, mu0, sigma0, q, b);
		
		double[] mu = new double[apdm.data.numNodes];
		double[] sigma = new double[apdm.data.numNodes];
		for(int i = 0; i < apdm.data.numNodes; i++) {
			if(ArrayUtils.contains(apdm.data.trueSubGraphNodes, i)) {
				mu[i] = mu0;
				sigma[i] = sigma0;
			} else {
				mu[i] = mu0;
				sigma[i] = sigma0;
			}
		}
		
		
		// s is half the true subgraph size, rounded down, so 20 true nodes give s = 10 and B = 9.
		int s = apdm.data.trueSubGraphNodes.length / 2;
		int g = 1;
		double B = s - g;
		DifferentialPrivacyGraph graph = new DifferentialPrivacyGraph(apdm, x, mu, sigma, b);
	
		
		double lambda = 0;
		PSClusterEM psCluster = new PSClusterEM(graph, s, g, B, lambda);
		System.out.println(Utils.calPreAndRec(psCluster.SStar, apdm.data.trueSubGraphNodes));
		
				
		try {
			FileWriter fileWriter = new FileWriter("output/DifferentialPrivacy/test_1.txt",true); 
			fileWriter.write(Utils.calPreAndRec(psCluster.SStar, apdm.data.trueSubGraphNodes));
			// These prints describe the lambda 0 run, since psCluster is replaced further down.
			if(verboseLevel > 1) {
				System.out.println("Result Nodes: " + Arrays.toString(psCluster.SStar));		
				System.out.println("iterations : " + psCluster.iters);	
				System.out.println("running time : " + psCluster.runningTime);	
			}
			
			lambda = 1.5;
			psCluster = new PSClusterEM(graph, s, g, B, lambda);
			System.out.println(Utils.calPreAndRec(psCluster.SStar, apdm.data.trueSubGraphNodes));
			
			fileWriter.write(Utils.calPreAndRec(psCluster.SStar, apdm.data.trueSubGraphNodes) + "\n");
			
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	
	
	/**
	 * Treats every file in the folder as one case and appends "fileName F1" to a result file named
	 * after folderName. Every node gets mu 5 and sigma 0.1, and the file's PValue array is used as
	 * the observations.
	 */
	public static void testDataSet(String folder, String folderName) {
		
		for(File file : new File(folder).listFiles()) {
			
			String fileName = file.getName();
			System.out.println(fileName);
			
			// b is the second underscore-separated token of the file name, so a name like
			// "x_0.5_rest" gives 0.5.
			double b = Double.parseDouble(fileName.split("_")[1]);
			double mu0 = 5, sigma0 = 0.1;
			
			
			APDMInputFormat apdm = new APDMInputFormat(file);
			
			double[] x = apdm.data.PValue;
			
			double[] mu = new double[apdm.data.numNodes];
			double[] sigma = new double[apdm.data.numNodes];
			
			for(int i = 0; i < apdm.data.numNodes; i++) {
				
				mu[i] = mu0;
				sigma[i] = sigma0;
				
			}	

			int s = apdm.data.trueSubGraphNodes.length / 2;
			int g = 1;
			double B = s - g;
			DifferentialPrivacyGraph graph = new DifferentialPrivacyGraph(apdm, x, mu, sigma, b);
			double lambda = 1;
		
			PSClusterEM psCluster = new PSClusterEM(graph, s, g, B, lambda);
			
			if(verboseLevel > 1) {
				System.out.println("Result Nodes: " + Arrays.toString(psCluster.SStar));		
				System.out.println("iterations : " + psCluster.iters);	
				System.out.println("running time : " + psCluster.runningTime);	
			}
			
			int intersectLen = Utils.intersect(psCluster.SStar, apdm.data.trueSubGraphNodes).length;
			
			double pre = intersectLen * 1.0 / psCluster.SStar.length;
			double rec = intersectLen * 1.0 / apdm.data.trueSubGraphNodes.length;
			// F1 is the harmonic mean: pre 0.5 and rec 0.25 give 2 * 0.125 / 0.75 = 0.333. When
			// pre + rec is 0 the result is NaN, and the non-finite branch below writes 0.0
			// instead.
			double f1Score = 2 * ((pre * rec) / (pre + rec));
						
			try {
				FileWriter fileWriter = new FileWriter("output/DifferentialPrivacy/"+ "psCluster_"+folderName + ".txt", true);
				if(Double.isFinite(f1Score)) {
					fileWriter.write(file.getName() + " " +f1Score + "\n");
				} else {
					fileWriter.write(file.getName() + " " + 0.0 + "\n");
				}
				
				fileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works in two passes. First it loads per-day mu and sigma lists from the mu_sigma subfolder
	 * for one area. Then it rewrites each APDM file of that area into tmp/ with the matching day's
	 * mu and sigma.
	 */
	public static void testDiseaseOutBreak(String folderName, String area) throws IOException{
		
		// NYC_DiseaseOutBreak_b_0.6
		String rootFolder = folderName;
		String muSigmaFolder = folderName + "/mu_sigma/";
		
		// establish HashMap to save mu and sigma
		
		HashMap<String, ArrayList<Double>> muData = new HashMap<>();
		HashMap<String, ArrayList<Double>> sigmaData = new HashMap<>();
		try {
			System.out.println(muSigmaFolder);
			for(File file : new File(muSigmaFolder).listFiles()) {
				if(file.getName().startsWith(area)) {
					ArrayList<Double> muByDay = new ArrayList<>();
					ArrayList<Double> sigmaByDay = new ArrayList<>();
					// Each line must hold mu and sigma separated by a single space; sigma is
					// trimmed to drop trailing whitespace.
					for(String eachLine : Files.readAllLines(Paths.get(muSigmaFolder, file.getName()))) {
						
						muByDay.add(Double.parseDouble(eachLine.split(" ")[0]));
						sigmaByDay.add(Double.parseDouble(eachLine.split(" ")[1].trim()));
						
					}
					
					// The day key is the part of the file name after "mu_sigma_" and before
					// ".txt".
					String day = file.getName().split("mu_sigma_")[1].split(".txt")[0];
					muData.put(day, muByDay);
					sigmaData.put(day, sigmaByDay);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		for(File file : new File(rootFolder).listFiles()) {
			if(file.getName().startsWith("APDM_" + area)) {
				
				APDMInputFormat apdm = new APDMInputFormat(file);
				
				// The day is the third underscore-separated token of the APDM file name, cut at
				// its first 'b'. It must match a key built from the mu_sigma file names; otherwise
				// mu and sigma stay null.
				String day = file.getName().split("_")[2].split("b")[0];
				
				double[] mu = null; 
				double[] sigma = null;
				
				
				// ArrayUtils.add on a null array starts a new one-element array, so mu grows from
				// null one value at a time, in the file's line order.
				for(String key : muData.keySet()) {
					if(day.equals(key)) {
						for(double muDouble : muData.get(key)) {
							mu = ArrayUtils.add(mu, muDouble);
						}
					}
				}
				
				for(String key : sigmaData.keySet()) {
					if(day.equals(key)) {
						for(double sigmaDouble : sigmaData.get(key)) {
							sigma = ArrayUtils.add(sigma, sigmaDouble);
						}
					}
				}
				
				// mkdir creates only the last directory level, so tmp/ must already exist.
				if(!new File("tmp/" + folderName).exists()) {
					new File("tmp/" + folderName).mkdir();
				}
				APDMInputFormat.generateAPDMFile ("NULL", 
												  "DiseaseOutBreakSimu", 
												   apdm.data.newEdges, 
												   apdm.data.PValue, 
												   mu, 
												   sigma, 
												   apdm.data.trueSubGraphEdges, 
												   "tmp/" + folderName + "/" + "APDM_" + area+"31H_day_" + day + "_b_" + file.getName().split("b_")[1]);
			}
			
		}
		
	}

		
	/**
	 * For every area subfolder of the benchmark folder, and every case file in it, adds
	 * non-negative Laplace noise of scale b to each count. Each noisy case is written to
	 * tmp/NYC_DiseaseOutBreak_b_<b>/<area>/<case>_b_<b>.txt, with the case's mean, std and true
	 * subgraph edges kept.
	 */
	public static void generateDiseaseOutBreakData(double b) {
		
		
		String benchMarkFolder = "data/NYC_DiseaseOutBreak_Benchmark_Data/";
		
		
		for(File area : new File(benchMarkFolder).listFiles()) {
			// Plain files at the top level of the benchmark folder are skipped; only subfolders
			// are read as areas.
			if(area.isDirectory()) {
				for(File eachCase : area.listFiles()) {
					APDMInputFormat apdm = new APDMInputFormat(eachCase);
					
					double[] x = new double[apdm.data.numNodes];
					
					for(int k = 0; k < apdm.data.numNodes; k++) {
						double epsiloni = getLap(b);
						x[k] = apdm.data.counts[k] + epsiloni;
					}
					
					String folderName = "tmp/NYC_DiseaseOutBreak_b_" + b;
					// The two levels are created one after the other because mkdir makes only one
					// level at a time.
					if(!new File(folderName).exists()) {
						new File(folderName).mkdir();
					}
					folderName = "tmp/NYC_DiseaseOutBreak_b_" + b + "/" + area.getName();
					if(!new File(folderName).exists()) {
						new File(folderName).mkdir();
					}
					System.out.println(folderName);
					System.out.println(eachCase.getName().split(".txt")[0]);
					String fileName = folderName + "/" + eachCase.getName().split(".txt")[0] + "_b_" + b + ".txt";
					System.out.println(fileName);
					
					
					APDMInputFormat.generateAPDMFile  (
							"NULL", 
							"DiseaseOutBreakSimu",
							 apdm.data.newEdges, 
							 x, 
							 apdm.data.mean, 
							 apdm.data.std, 
							 apdm.data.trueSubGraphEdges, 
							 fileName);
				}
			}
		}

	   
	}
	
	/**
	 * Resamples until the Laplace draw is at least 0, so only non-negative noise is returned. NaN
	 * also fails the test and is redrawn.
	 */
	public static double getLap(double b) {
		double epsiloni;
		do {
			epsiloni = new LaplaceDistribution(0,b).sample();		
		} while(!(epsiloni >= 0));
		return epsiloni;
	}
	
	
	/**
	 * Runs the single simulated case 100 times on one 100-node grid file. Then it scores every
	 * Poisson-prefixed subfolder of the 20x20 simulation folder with testDataSet.
	 */
	public static void test1() {
		
		for(int i = 0; i < 100; i++){
			
			double b = 4;
			
			double mu0 = 5, sigma0 = 0.1;
			
			double q = 3;
			
			File file1 = new File("data/DifferentialPrivacy/Simulation/APDM-GridData-100-precen_0.05-noise_0-numCC_1_0.txt");
			
			testSingleCase(b, mu0, sigma0, q, file1);
		}
		
		String rootFolder = "data/DifferentialPrivacy/Mu5.0_20x20_Simulation/";
		
		for(File file : new File(rootFolder).listFiles()) {
			if(file.getName().startsWith("Poisson")) {
				testDataSet(rootFolder + file.getName(), file.getName());
			}
		}
		
	}
	

	public static void test2() {
		// Noise scales from 0.6 to 1.5 in steps of 0.1; each one produces a full noisy copy of the
		// benchmark data.
		double[] b = new double[]{0.6, 0.7, 0.8, 0.9, 1.0, 1.1, 1.2, 1.3, 1.4, 1.5};
		for(double bb : b) {	
			generateDiseaseOutBreakData(bb);

		}
		
	}
	
	/**
	 * Writes a noisy copy of one taxi APDM file. The true subgraph is read from
	 * tmp/trueSubGraph.txt and stored as self-loop entries {node, node} with weight 1.0, and mu
	 * and sigma are passed as null.
	 */
	public static void generateTestTaxiDataSet(double b) {
		String folderName = "data/DifferentialPrivacy/NewYorkCityTaxiData_DayAPDM_GridSize_10000";
		
		String fileName = "APDM-GridSize_10000_Day_1_Month_01_NewYorkCityTaxiDataRank.txt";
		
		APDMInputFormat apdm = new APDMInputFormat(folderName + "/" + fileName);
		HashMap<int[], Double> data = new HashMap<>();
		
		for(Integer node : Utils.getIntegerNodesFromFile("tmp/trueSubGraph.txt")) {
			data.put(new int[]{node, node}, 1.0);
		}
		
		double[] mu = apdm.data.mean;
		double[] sigma = apdm.data.std;
		// x, mu and sigma are the same arrays as the fields in apdm.data, so the clamping below
		// changes counts in place. Those clamped counts are what gets noised further down.
		double[] x = apdm.data.counts;
		
		for(int i = 0; i < x.length; i++) {
			
			if(x[i] < 0) {
				x[i] = 0;
			}
			
			if(sigma[i] <= 0) {
				sigma[i] = 0.000001;
			}
			
			// for test
			mu[i] = 0.1;
			sigma[i] = 0.1;
		}
		
		x = new double[10000];
		// Assumes the file has at least 10000 nodes, because counts is indexed up to 9999.
		for(int i = 0; i < 10000; i++) {
			x[i] = apdm.data.counts[i] + getLap(b);
		}
		
		fileName = "APDM-GridSize_10000_Day_1_Month_01_NewYorkCityTaxiDataRank"+ "_b_"+ b + ".txt";
	
		APDMInputFormat.generateAPDMFile("NULL", 
										 apdm.data.dataSource, 
										 apdm.data.newEdges, 
										 x, 
										 null, 
										 null, 
										 data, 
										 "tmp/"+ fileName);
		
	}
	
	/**
	 * Scores PSClusterEM on every Queens file of the b = 1.5 disease-outbreak data with lambda 1.
	 * Here s is the full true subgraph size, and F1 per file is appended to a result file whose
	 * name carries b and lambda.
	 */
	public static void NYC_OutBreak() {
		String strB = "1.5";
		String folderName = "NYC_DOB_APDM_b_" + strB;

		double lambda = 1;
		
		for(File file :  new File("data/NYC_DiseaseOutBreak/NYC_DiseaseOutBreak_b_"+ strB+"/Queens").listFiles()) {
			
			System.out.println(file.getName());
			
			APDMInputFormat apdm = new APDMInputFormat(file);
			
			
			
			double[] mu = apdm.data.mean;
			double[] sigma = apdm.data.std;
			double[] x = apdm.data.counts;
			
			for(int i = 0; i < x.length; i++){
				// Negative counts are raised to 0, and a std at or below 0 is set to 1e-6, so
				// every sigma passed on is positive.
				if(x[i] < 0) {
					x[i] = 0;
				}
				if(sigma[i] <= 0) {
					sigma[i] = 0.000001;
				}
			}
			
			
			double b = Double.parseDouble(strB);
			int s = apdm.data.trueSubGraphNodes.length;
			int g = 1;
			double B = s - g;
			DifferentialPrivacyGraph graph = new DifferentialPrivacyGraph(apdm, x, mu, sigma, b);
		
			PSClusterEM psCluster = new PSClusterEM(graph, s, g, B, lambda);
			
			
			int intersectLen = Utils.intersect(psCluster.SStar, apdm.data.trueSubGraphNodes).length;
			
			double pre = intersectLen * 1.0 / psCluster.SStar.length;
			double rec = intersectLen * 1.0 / apdm.data.trueSubGraphNodes.length;
			double f1Score = 2 * ((pre * rec) / (pre + rec));
			
			try {
				FileWriter fileWriter = new FileWriter("output/NYC_DiseaseOutBreak_Results/"+ "psCluster_"+folderName +"_lambda_" + lambda + ".txt", true);
				if(Double.isFinite(f1Score)) {
					fileWriter.write(file.getName() + " " +f1Score + "\n");
				} else {
					fileWriter.write(file.getName() + " " + 0.0 + "\n");
				}
				fileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Prints, for the one taxi file, the mean and then the standard deviation of counts inside and
	 * outside the true subgraph. StatUtils.variance gives the bias-corrected sample variance.
	 */
	public static void generatMuSigma() {
		String folderName = "data/DifferentialPrivacy/NewYorkCityTaxiData_DayAPDM_GridSize_10000";
		String fileName = "APDM-GridSize_10000_Day_1_Month_01_NewYorkCityTaxiDataRank.txt";
		
		APDMInputFormat apdm = new APDMInputFormat(folderName + "/" + fileName);
		
		double[] meanInReg = null;
		double[] meanOutReg = null;
		
		// ArrayUtils.add builds each array from null, so a region with no nodes leaves its array
		// null.
		for(int i = 0; i < apdm.data.numNodes; i++) {
			if(ArrayUtils.contains(apdm.data.trueSubGraphNodes, i)) {
				meanInReg = ArrayUtils.add(meanInReg, apdm.data.counts[i]);
				
			} else {
				meanOutReg = ArrayUtils.add(meanOutReg, apdm.data.counts[i]);
			}
		}
		
		System.out.println(StatUtils.mean(meanInReg));
		System.out.println(StatUtils.mean(meanOutReg));
		
		System.out.println(Math.sqrt(StatUtils.variance(meanInReg)));
		System.out.println(Math.sqrt(StatUtils.variance(meanOutReg)));
		
	}
	
	/**
	 * Prints the taxi statistics first, then scores every file in tmp/test with s fixed at 500 (B
	 * = 499) and lambda 1. F1 per file is appended to tmp/psCluster_TaxiData.txt.
	 */
	public static void main(String args[]) {
		generatMuSigma();
		
		Utils.stop();
		
		for(File file : new File("tmp/test/").listFiles()) {

			String fileName = "tmp/test" + "/" + file.getName();
			APDMInputFormat apdm = new APDMInputFormat(fileName);
			
			
			
			
			double lambda = 1;
			
			double[] mu = apdm.data.mean;
			double[] sigma = apdm.data.std;
			double[] x = apdm.data.counts;
			
			for(int i = 0; i < x.length; i++){
				if(x[i] < 0) {
					x[i] = 0;
				}
				if(sigma[i] <= 0) {
					sigma[i] = 0.000001;
				}
				
				// for test
				mu[i] = 0.1;
				sigma[i] = 0.1;
			}
			
			
			// b is read from the file name between "b_" and ".txt", so "..._b_0.5.txt" gives 0.5.
			double b = Double.parseDouble(file.getName().split("b_")[1].split(".txt")[0]);
			int s = 500;
			int g = 1;
			double B = s - g;
			DifferentialPrivacyGraph graph = new DifferentialPrivacyGraph(apdm, x, mu, sigma, b);
		
			PSClusterEM psCluster = new PSClusterEM(graph, s, g, B, lambda);
			
			
			int intersectLen = Utils.intersect(psCluster.SStar, apdm.data.trueSubGraphNodes).length;
			
			double pre = intersectLen * 1.0 / psCluster.SStar.length;
			double rec = intersectLen * 1.0 / apdm.data.trueSubGraphNodes.length;
			double f1Score = 2 * ((pre * rec) / (pre + rec));
			
			try {
				FileWriter fileWriter = new FileWriter("tmp/"+ "psCluster_TaxiData.txt", true);
				if(Double.isFinite(f1Score)) {
					fileWriter.write(file.getName() + " " +f1Score + "\n");
				} else {
					fileWriter.write(file.getName() + " " + 0.0 + "\n");
				}
				fileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		

	}

}
