/*
 * Displaces every column of an image vertically along a sine curve, producing a copy taller by
 * twice the wobble amplitude. Both process overloads call renderWobble. It first fills a
 * per-column shift table from the amplitude, wave count and phase given to the setters, then
 * copies each source pixel down by its column's shift.
 */
package com.dorlarix.image.transformations;

import com.dorlarix.image.sources.SmartImage;
import com.dorlarix.interfaces.AbstractImage;
import com.dorlarix.interfaces.AbstractImageTransformation;
import com.dorlarix.utils.Trigonometry;

public class ImageTransformationVerticalWobble implements AbstractImageTransformation {

	private int wobble = 0;
	private int wobbleCount = 1;
	private int initialOffset = 0;
	
	public AbstractImage process(AbstractImage source) {
		return renderWobble(source, null);
	}
	
	public void setWobble(int wobble) {
		this.wobble = wobble;
	}
	
	public void setInitialOffset(int initialOffset) {
		this.initialOffset = initialOffset;
	}
	
	public void setWobbleCount(int wobbleCount) {
		this.wobbleCount = wobbleCount;
	}
	
	private AbstractImage renderWobble(AbstractImage src, AbstractImage dest) {
		int rgbSrc[] = src.getRGBData();

		if (dest == null)
			dest = new SmartImage(src.getWidth(), src.getHeight()+(wobble<<1));
		
		int rgbDest[] = dest.getRGBData();
		int destWidth = dest.getWidth();
		int x, y;
		
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		
		int columnShift[] = new int[srcWidth];
		

		if (wobble != 0) {
			int wobbleSum = wobble<<1;
			// Wraps a negative offset into 0..wobbleSum-1. For example, wobble 5 and offset -3
			// give ((-3%10)+10)%10 = 7, which becomes the angle 7*360/10 = 252.
			int initialOffsetNormalized = (initialOffset%wobbleSum+wobbleSum)%wobbleSum;
			int initialOffsetAngle = initialOffsetNormalized*360/wobbleSum; //0..359 range
			// Spreads wobbleCount full periods across the width: width 120 and count 2 give 360/60
			// = 6 degrees per column.
			int stepInDegrees = 360/(srcWidth/wobbleCount);
			int middleOffset = wobbleSum/2;

			for (x=0;x<srcWidth ;x++) {
				int wobbleAmount = Trigonometry.sinInt[(initialOffsetAngle+180)%360];
				// The shift is centred on wobble rows, so a zero table value moves the column down
				// by exactly wobble.
				columnShift[x] = middleOffset+(wobble*wobbleAmount>>10);

				initialOffsetAngle += stepInDegrees;
			}
		}

		
		for (y=0; y<srcHeight; y++) {
			for (x=0; x<srcWidth; x++) {
				rgbDest[x+destWidth*(y+columnShift[x])] = rgbSrc[y*srcWidth+x];
			}
		}
		
		return dest;
	}

	public AbstractImage process(AbstractImage image, AbstractImage existingImage) {
		return renderWobble(image, existingImage);
	}
	

}
