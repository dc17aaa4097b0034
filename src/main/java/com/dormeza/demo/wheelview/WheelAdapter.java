package com.dormeza.demo.wheelview;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	
	/** item number of this wheel view */
	public int getItemsCount();
	
	/** content text for a particular item */
	public String getItem(int index);
	
	/** max length of all items */
	public int getMaximumLength();

}
