/*
 * Serializable record of one image's id, name, paths and time; isSelected starts false.
 */
package com.dalrirex.vo;

import java.io.Serializable;

public class VoFile implements Serializable {
	public String imageId;
	public String imageName;
	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected = false;
	public long time;
}
