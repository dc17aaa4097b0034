/*
 * Serializable record of one image: id, thumbnail path, full path and selection flag.
 */
package com.dormeza.beans;

import java.io.Serializable;

public class ImageItem implements Serializable{
  public String imageId;
  public String thumbnailPath;
  public String imagePath;
  public boolean isSelected = false;
}
