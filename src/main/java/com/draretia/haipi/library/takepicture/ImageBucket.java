/*
 * Holds one named group of ImageItem entries; count is set separately and is not derived from the
 * list.
 */
package com.draretia.haipi.library.takepicture;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
