/*
 * Mutable holder of lat and lng as doubles plus an addr string.
 */
package com.dalrirex.vo;

public class VoLocation {
	public double lat;
	public double lng;
	public String addr;
}
