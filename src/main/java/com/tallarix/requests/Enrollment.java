/*
 * Registers one WAV file as a new target voice from the command line. main stores the path and
 * calls init, which builds a LoadManager and loads the UBM folder and then the imposter file.
 * addFile then reads the whole file into bytes and hands them to native registration.
 * maxQntStreams and addFile call init themselves when no manager exists yet, so both also work
 * without an earlier init.
 */
package com.tallarix.requests;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Enrollment {
	private static LoadManager loadManager;
	
	// Debug mode switch (off).
	public static final boolean DEBUG_MODE = false;
	
	// Path to folder with UBM models.
	public static final String PATH_UBMs = "./ubms";
	
	public static final String IMPOSTER_FILE = PATH_UBMs + "/orig_long.wav"; // path to the imposter file for using training the UBMs.
	
	private static String target_File;
	
	/**
	 * Loads the UBMs first, then the imposter file. Returns -1 if either step fails and 0 only
	 * when both succeed.
	 */
	public static int init() {
		loadManager = new LoadManager();
		if(!loadManager.LoadBgModels(PATH_UBMs)) {
			System.out.println("Error: UBMs not loaded !");
	    	return -1;
		}
		if(!loadManager.LoadImposterFile(IMPOSTER_FILE)) {
			System.out.println("Error: Imposter file not loaded !");
	    	return -1;
		}
		return 0;
	}
	
	// Return number, doesnt bigger, of program streams from license.
	public static int maxQntStreams() {
		if(loadManager == null) {
	    	int err = init();
	    	if(err != 0) return err;
		}
		return loadManager.MaxQntProgramStreams();
	}
	
	public static int addFile(String pathWavFile)  {
		byte[] sample = null;
		try {
		    FileInputStream fis = new FileInputStream(pathWavFile);
		    // The buffer is sized from available() and filled by one read. Its length is then
		    // passed on as the sample size.
		    sample = new byte[fis.available()];
			fis.read(sample);
		    fis.close();
		} catch (FileNotFoundException e) {
			System.out.println("Error: Target file not found !");
			return -1;
		} catch (IOException e) {
		  e.printStackTrace();
		  return -1;
		}
		
		if(loadManager == null) {
			 int err = init();
			 if(err != 0) return err;
		}
		
		// The file path is passed as the target-base argument, and false as the new-voice-samples
		// flag. The native int is returned unchanged, and main reads 0 as success.
		return loadManager.RegistrateData(sample, sample.length, pathWavFile, false);
	}

	public static void main(String[] args) throws Exception {
		if(args.length > 0) {
			target_File = args[0];
		} else {
			System.out.println("Reset input format: <target file>");
			System.exit(1);
		}
		
		System.out.println("\nWaiting registration a new target: " + target_File);
		
    	int err = init();
    	if(err != 0) {
    		System.out.println("UBMs not loaded...");
    		return;
    	}
		
    	int qnt = maxQntStreams();
    	System.out.println("License info >> Quantity of program streams is limited: " + qnt);
    	
    	err = addFile(target_File);
    	if(err == 0)
    		System.out.println("File with target voice has been registered.");
    	else
    		System.out.println("Error: " + err);
    }
}
