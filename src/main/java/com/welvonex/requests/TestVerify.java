/*
 * Checks one unknown WAV file against a folder of target models from the command line and reports
 * only the best match. main takes the file and the folder, loads the UBMs through Recognize and
 * prints the license limits. It counts the targets and exits when there are none, then asks
 * Recognize.getMaxResult for the top result sorted by log probability.
 */
package com.welvonex.requests;

public class TestVerify {
	// Debug mode switch (off).
	public static final boolean DEBUG_MODE = false;
	
	// Path to folder with UBM models.
	public static final String PATH_UBMs = "./ubms";
	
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
		
		// The instance is discarded, since Recognize is used only through its static methods.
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
		
    	Results res = Recognize.getMaxResult(identified_File, target_Path, SORT_RESULT_BY);
		if(res != null) {
    		System.out.println("Target: " + res.target_name);
    		// Result fields are ints in thousandths, so a logScore of 12345 prints as 12.345.
    		System.out.println("FAR: " + (res.errorFA_percent / 1000.0) + " %, FRR: " + (res.errorFR_percent / 1000.0) + " %, logScore: " + (res.logScore / 1000.0));
		}
    	else
    		System.out.println("Error: problem with unknown file or path for target models");
    }
}
