/*
 * Checks one unknown WAV file against every target model in a folder and prints one result per
 * target. It follows the same steps as the single-result check: load the UBMs, print the license
 * limits, count the targets and exit on zero. It then calls Recognize.getArrayResults, which sizes
 * the result array from that count.
 */
package com.welvonex.requests;

public class TestVerifyArray {

	// Debug mode switch (off).
	public static final boolean DEBUG_MODE = false;
	
	// Path to folder with UBM models.
	public static final String PATH_UBMs = "./ubms";
	public static final String CLASS_NAME_ID_RESULTS = "com/welvonex/requests/Results";
	
	// sort result of verify by variant (0: unsorted; 1: by names; 2: by log probability).
	public static final int SORT_RESULT_BY = 2;

	private static String identified_File;
	private static String target_Path;

	public static void main(String[] args) throws Exception {
		if(args.length > 1) {
			identified_File = args[0];
			target_Path = args[1];
		} else {
			System.out.println("Reset input format: <identified_file> <target_path>");
			System.exit(1);
		}
		
		new Recognize();
		System.out.println("\nWaiting checking unknown file: " + identified_File);

		int err = Recognize.loadUBM();
    	if(err != 0) {
    		System.out.println("UBMs not loaded...");
    		return;
    	}
		
    	int qnt = Recognize.LicenseInfo_maxQntStreams();
    	System.out.println("License info >> Quantity of program streams is limited: " + qnt);
    	qnt = Recognize.LicenseInfo_maxQntTargets();
    	System.out.println("License info >> Quantity of target models is limited: " + qnt);
    	
    	// Get qnt of target files.
		int qnt_target = Recognize.getQntTargets(target_Path);
		System.out.println("Quantity of targets: " + qnt_target);
		if(qnt_target == 0) {
			System.out.println("Target models not found. Reset target folder !");
			System.exit(1);
		}
    	
		Results[] idResultsArray = Recognize.getArrayResults(identified_File, target_Path, SORT_RESULT_BY);
		if(idResultsArray != null) {
			// Entries print in the order the native call filled them, here by log probability
			// because SORT_RESULT_BY is 2.
			for(int j = 0; j < idResultsArray.length; j++) {
				System.out.println("target: " + idResultsArray[j].target_name);
				// Each int is divided by 1000.0, so an errorFA_percent of 2500 prints as 2.5 %.
				System.out.println("   FAR: " + (idResultsArray[j].errorFA_percent / 1000.0) + " %, FRR: " + (idResultsArray[j].errorFR_percent / 1000.0) + " %, logScore: " + (idResultsArray[j].logScore / 1000.0));
			}
		}
		else
			System.out.println("Error: problem with unknown file or path for target models");
	}
}
