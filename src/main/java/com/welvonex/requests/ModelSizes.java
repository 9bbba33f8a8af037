/*
 * Holds three model sizes, each starting at zero.
 */
package com.welvonex.requests;

public class ModelSizes {
	public int speakermodelsize = 0;
	public int errormodelsize = 0;
	public int noisemodelsize = 0;	
}
