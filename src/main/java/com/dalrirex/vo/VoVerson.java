/*
 * Four public String fields: thisVer, newVer, content and size, all initially null.
 */
package com.dalrirex.vo;

public class VoVerson {
	public String thisVer;
	public String newVer;
	public String content;
	public String size;
}
