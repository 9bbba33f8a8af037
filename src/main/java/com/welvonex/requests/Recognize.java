package com.welvonex.requests;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Static front end over one shared LoadManager. Each entry point creates and loads it on first
 * use, so callers may skip loadUBM.
 */
public class Recognize {
	private static LoadManager loadManager;
	
	// Path to folder with UBM models.
	public static final String PATH_UBMs = "./ubms";
	/**
	 * Slash-separated class name handed to the native side. It must match the package and name of
	 * Results if either is moved.
	 */
	public static final String CLASS_NAME_ID_RESULTS = "com/welvonex/requests/Results";
	
	// Debug mode switch (off).
	public static final boolean DEBUG_MODE = false;
	
	/**
	 * Returns 0 on success and -1 if the UBMs fail to load. loadManager is replaced on every call
	 * and stays set even after a failed load, so the lazy null checks will not retry.
	 */
	public static int loadUBM() {
		loadManager = new LoadManager();
		if(!loadManager.LoadBgModels(PATH_UBMs)) {
			System.out.println("Error: UBMs not loaded !");
	    	return -1;
		}
		return 0;
	}
	
	// Return number, doesnt bigger, of program streams from license.
	public static int LicenseInfo_maxQntStreams() {
		// The -1 from loadUBM is returned in the same int as the licence count, so a negative
		// result means loading failed.
		if(loadManager == null) {
	    	int err = loadUBM();
	    	if(err != 0) return err;
		}
		return loadManager.MaxQntProgramStreams();
	}
	
	// Return number, doesnt bigger, of target models folder from license.
	public static int LicenseInfo_maxQntTargets() {
		if(loadManager == null) {
	    	int err = loadUBM();
	    	if(err != 0) return err;
		}
		return loadManager.MaxQntTargets();
	}
	
	// Return the highest probability from each target model.
	public static Results getMaxResult(String pathWavFile, String target_Path, int sortResult)  {
		byte[] sample = null;
		try {
		    FileInputStream fis = new FileInputStream(pathWavFile);
		    // The buffer is sized by available() and filled by one read. The whole file goes to
		    // the native side as raw bytes.
		    sample = new byte[fis.available()];
			fis.read(sample);
		    fis.close();
		} catch (FileNotFoundException e) {
	      System.out.println("Error: Target file not found !");
		  return null;  
		} catch (IOException e) {
		  e.printStackTrace();
		  return null;
		}
		
		// Check out of range.
		if(sortResult > 2) // 2: sorted by log probability
			sortResult = 2;
		if(sortResult < 0) // 0: unsorted
			sortResult = 0;
		
		if(loadManager == null) {
	    	int err = loadUBM();
	    	if(err != 0) {
	    		System.out.println("Error: " + err);
	    		return null;
	    	}
		}

		// Starts with null and zero fields; the native call fills it in.
		Results idResults = new Results();
	    // false: this query leaves the stored voice samples unchanged.
	    int err = loadManager.VerifyDataWithGetMaxProbability(sample, sample.length, target_Path, sortResult, idResults, false);
	    if(err != 0) {
			  System.out.println("Error: " + err);
			  return null;
	    }
	    return idResults;
	}
	
	// Return quantity of target models files, which must has format .smsv.
	public static int getQntTargets(String target_Path) {
		if(loadManager == null) {
	    	int err = loadUBM();
	    	if(err != 0) return err;
		}
		return loadManager.GetTargetQuantity(target_Path);
	}
	
	// Return the highest probability from each target model.
	public static Results[] getArrayResults(String pathWavFile, String target_Path, int sortResult)  {
		byte[] sample = null;
		try {
		    FileInputStream fis = new FileInputStream(pathWavFile);
		    sample = new byte[fis.available()];
			fis.read(sample);
		    fis.close();
		} catch (FileNotFoundException e) {
	      System.out.println("Error: Target file not found !");
		  return null;  
		} catch (IOException e) {
		  e.printStackTrace();
		  return null;
		}
		
		// Check out of range.
		if(sortResult > 2) // 2: sorted by log probability
			sortResult = 2;
		if(sortResult < 0) // 0: unsorted
			sortResult = 0;
		
		if(loadManager == null) {
	    	int err = loadUBM();
	    	if(err != 0) {
	    		System.out.println("Error: " + err);
	    		return null;
	    	}
		}
		
		// Get qnt of target files.
		int qnt_target = loadManager.GetTargetQuantity(target_Path);
		// Only zero is rejected here. A negative count would make the array allocation below throw
		// NegativeArraySizeException.
		if(qnt_target == 0) {
			System.out.println("Target models not found. Reset target folder !");
			return null;
		}
		
		// Length must equal GetTargetQuantity for the same path. Elements start null and are
		// filled natively as CLASS_NAME_ID_RESULTS objects.
		Results[] idResultsArray = new Results[qnt_target];
	    int err = loadManager.VerifyDataWithGetAll(sample, sample.length, target_Path, sortResult, CLASS_NAME_ID_RESULTS, idResultsArray, false);
	    if(err != 0) {
			  System.out.println("Error: " + err);
			  return null;
	    }
	    return idResultsArray;
	}
}
