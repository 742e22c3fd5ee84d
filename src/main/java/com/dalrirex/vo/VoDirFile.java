/*
 * Mutable holder pairing a name and url with a Drawable and an untyped object.
 */
package com.dalrirex.vo;

import android.graphics.drawable.Drawable;

public class VoDirFile {
	public String name;
	public String url;
	public Drawable dr;
	public Object obj;
}
