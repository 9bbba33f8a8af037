/*
 * Per-target verification result; callers divide the three ints by 1000.
 */
package com.welvonex.requests;

public class Results {
	public String target_name;
	public int logScore;
	public int errorFA_percent;
	public int errorFR_percent;
}
