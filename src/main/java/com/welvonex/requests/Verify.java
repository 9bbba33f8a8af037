/*
 * Accepts or rejects an unknown WAV file against a folder of targets, using a false acceptance
 * limit given by the user. main parses the limit as a whole percent, loads the UBMs via Recognize,
 * prints the license limits and exits when no targets exist. It then takes the best match from
 * Recognize.getMaxResult and compares that match's FAR with the limit.
 */
package com.welvonex.requests;

public class Verify {
	// Debug mode switch (off).
	public static final boolean DEBUG_MODE = false;
	
	// Path to folder with UBM models.
	public static final String PATH_UBMs = "./ubms";
	
	// sort result of verify by variant (0: unsorted; 1: by names; 2: by log probability). For this case needs sorted result.
	public static final int SORT_RESULT_BY = 2;

	private static String identified_File;
	private static String target_Path;
	private static int error_FA;

	public static void main(String[] args) throws Exception {
		if(args.length > 2) {
			// Integer.parseInt throws NumberFormatException on non-numeric input, so the limit
			// must be a whole number such as 5.
			error_FA = Integer.parseInt(args[0]);
			identified_File = args[1];
			target_Path = args[2];
		} else {
			System.out.println("Reset input format: <maxThehold_FAR in percent> <identified file> <target path>");
			System.exit(1);
		}
		
		new Recognize();
		System.out.println("\nWaiting checking unknown file: " + identified_File);
		System.out.println("Threshold of false acceptance rate (FAR): " + error_FA + " %");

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
    	
    	Results res = Recognize.getMaxResult(identified_File, target_Path, SORT_RESULT_BY);
    	if(res != null) {
    		// errorFA_percent is in thousandths, so 4200 becomes 4.2 and is accepted under a limit
    		// of 5. A value exactly equal to the limit is also accepted.
    		if((res.errorFA_percent / 1000.0) <= error_FA)
    			System.out.println("Accepted (FAR: " + (res.errorFA_percent / 1000.0) + "%) with target: " + res.target_name);
    		else
    			System.out.println("Rejected (FAR: " + (res.errorFA_percent / 1000.0) + "%)");
    	}
    	else
    		System.out.println("Error: problem with unknown file or path for target models");
    }
}
