/*
 * Serializable record of one image: id, full path, thumbnail path and whether the grid shows it as
 * selected.
 */
package com.draretia.haipi.library.takepicture;

import java.io.Serializable;

public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imageId;
	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected = false;

}
