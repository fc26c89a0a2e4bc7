/*
 * Serializable holder for one public, mutable list of path strings; the list starts null.
 */
package com.garsavik.ui.photoView;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoPathListData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public ArrayList<String> imageUrlPaths;
}
