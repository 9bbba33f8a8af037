package com.tallarix.requests;

/**
 * Separate from the welvonex LoadManager: it loads the training library and adds imposter and
 * registration calls.
 */
public class LoadManager {
	public LoadManager() {
		// Maps to a platform file such as libjwrptraining.so or jwrptraining.dll.
		System.loadLibrary("jwrptraining");
	}
	
	// Loading UBMs models. Return 'true' if the models are successfully loaded.
	public native boolean LoadBgModels(String PathUbms);

	// Loading imposter file using training the UBM models.
	public native boolean LoadImposterFile(String PathFile);
	
	// Return number doesnt bigger of program streams from license.
	public native int MaxQntProgramStreams();
	
	// Return number doesnt bigger of target models folder from license
	public native int MaxQntRegistrations();
	
	// Register data of a wav-file.
	public native int RegistrateData(byte[] sample, int sampleSize, String userPathToTargetBases, boolean newVSamples);
}
