/*
 * Plain mutable holder of a Drawable plus title and content strings.
 */
package com.dalrirex.vo;

import android.graphics.drawable.Drawable;

public class VoListviewItem {
	public Drawable drawable;
	public String title;
	public String content;
}
