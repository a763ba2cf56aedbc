/*
 * Contract for turning one image into another, optionally given an existing image.
 */
package com.dorlarix.interfaces;

public interface AbstractImageTransformation {
	public abstract AbstractImage process(AbstractImage image);
	public abstract AbstractImage process(AbstractImage image, AbstractImage existingImage);
}
