/*
 * Aggregates per-user counts from data/WeiboData/rawData_processed.txt by date and maps raw user
 * ids to node ids through users2ID.txt. Only dates that have a matching file in
 * data/WeiboData/graph are kept. The code prints each date's total. Then, for each graph file, it
 * fills a per-node count array for that file's date and a uniform per-node average of the grand
 * total.
 */
package edu.evrenia.cs.dataProcess;

import edu.evrenia.cs.apdmIO.APDMInputFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class UpdateWeibo {
	public static void main(String[] args) throws IOException {
		Set<String> names = new HashSet<String>();
		for(File file : new File("data/WeiboData/graph").listFiles()) {
			// Graph file names without .txt form the set of dates to keep.
			names.add(file.getName().split(".txt")[0]);
		}
		File idFile = new File("data/WeiboData/users2ID.txt");
		HashMap<Long, Integer> realID_mapedID = new HashMap<Long, Integer>();// key: realID, value: mapedID
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(idFile));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				String[] items = line.split(" ");
				// Each line holds a raw id and a mapped id separated by one space; a duplicate raw
				// id keeps the last mapped id.
				realID_mapedID.put(Long.parseLong(items[0].trim()), Integer.parseInt(items[1]));
			}
			bufferedReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		File dataFile = new File("data/WeiboData/rawData_processed.txt");
		HashMap<String, HashMap<Long, Integer>> date_realID_counts = new HashMap<String, HashMap<Long, Integer>>();
		int totalCounts = 0;
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(dataFile));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// Raw rows are id, date and count separated by single spaces.
				String[] items = line.split(" ");
				Long id = Long.parseLong(items[0].trim());
				String date = items[1];
				Integer counts = Integer.parseInt(items[2].trim());
				// Rows for dates with no graph file are dropped before they reach totalCounts.
				if(!names.contains(date))continue;
				totalCounts += counts;
				// A second row with the same id and date replaces the stored count in the map.
				if(date_realID_counts.containsKey(date)) {
					date_realID_counts.get(date).put(id, counts);
				}else {
					HashMap<Long, Integer> id_counts = new HashMap<Long, Integer>();
					id_counts.put(id, counts);
					date_realID_counts.put(date, id_counts);
				}
			}
			bufferedReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		for(String date : date_realID_counts.keySet()) {
			int subCounts = 0;
			for(Long realID : date_realID_counts.get(date).keySet()) {
				subCounts += date_realID_counts.get(date).get(realID);
			}
			System.out.println("date : " + date + " ; counts : " + subCounts);
		}
		for(File file : new File("data/WeiboData/graph").listFiles()) {
			System.out.println("prcessing file : " + file.getName());
			APDMInputFormat apdm = new APDMInputFormat(file);
			int[] ciCnts = new int[apdm.data.numNodes];
			double[] average = new double[apdm.data.numNodes];
			for(int i = 0; i < apdm.data.numNodes; i ++) {
				// Every node gets the same value, the grand total over all kept dates divided by
				// node count: 1000 counts over 250 nodes gives 4.0 each.
				average[i] = totalCounts*1.0/apdm.data.numNodes;
			}
			String date = file.getName().split(".txt")[0];
			// A date with no raw rows leaves ciCnts at zero. Every id needs an entry in
			// realID_mapedID, and mapped ids must be below numNodes.
			for(Long id : date_realID_counts.getOrDefault(date, new HashMap<Long, Integer>()).keySet()) {
				ciCnts[realID_mapedID.get(id)] = date_realID_counts.get(date).get(id);
			}		
		}		
	}
}
