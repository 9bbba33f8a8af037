package com.welvonex.requests;

/**
 * Thin wrapper over the native verify library. Building an instance loads the library, so every
 * native method needs an instance created first.
 */
public class LoadManager {
	public LoadManager() {
		// The name is mapped to a platform file, such as libjwrpverify.so or jwrpverify.dll, and
		// looked up on java.library.path. If it is missing, the constructor throws
		// UnsatisfiedLinkError.
		System.loadLibrary("jwrpverify");
	}
	
	// Loading UBMs models which is be used as default class. Return 'true' if the models are successfully loaded.
	public native boolean LoadBgModels(String PathUbms);
	
	// Return number, doesnt bigger, of program streams from license.
	public native int MaxQntProgramStreams();
	
	// Return number, doesnt bigger, of target models folder from license.
	public native int MaxQntTargets();
	
	// Return the highest probability from each target model.
	// Input parameters:
	//   sample - data array.
	//   sampleSize - size of array.
	//   target_Path - path of target models; target models files must has format .smsv.
	//   sortResult - result of verifying returns sorted by 0: unsorted; 1: by names; 2: by log probability.
	//   newVSamples - sign to update Voice Sample.
	// Return:
	//   result - the maximal log probability from compared with each speaker model; non-zero return value means an error.
	public native int VerifyDataWithGetMaxProbability (byte[] sample, int sampleSize, String target_Path, int sortResult, Results result, boolean newVSamples);
	
	// Return quantity of target models files, which must has format .smsv.
	// Input parameters:
	//   target_Path - path of target models; target models files must has format .smsv.
	public native int GetTargetQuantity (String target_Path);
	
	// Return the highest probability from each target model.
	// Input parameters:
	//   sample - data array.
	//   sampleSize - size of array.
	//   target_Path - path of target models; target models files must has format .smsv.
	//   sortResult - result of verifying returns sorted by 0: unsorted; 1: by names; 2: by log probability.
	//   classNameResults - name of correct class which return results, e.g. "com/welvonex/requests/Results".
	//   result - array of result sized by the return of GetTargetQuantity().
	//   newVSamples - sign to update Voice Sample.
	// Return:
	//   result - the maximal log probability from compared with each speaker model; non-zero return value means an error.
	public native int VerifyDataWithGetAll (byte[] sample, int sampleSize, String target_Path, int sortResult, String classNameResults, Results[] result, boolean newVSamples);
}
