/*
 * Groups VoFile images under a name and path; count starts 0, imageList null.
 */
package com.dalrirex.vo;

import java.util.ArrayList;

public class VoImageBucket {
	public int count = 0;
	public String bucketName;
	public String path;
	public ArrayList<VoFile> imageList;

}
