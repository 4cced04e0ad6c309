/*
 * Kinds of works, each tied to a fixed integer code from 0 to 4.
 */
package com.dorlevia.enums;

public enum WorksType {
	All(0),
	Sketch(1),
	Color(2),
	Pochade(3),
	Oilpainting(4);
	
	public int value() {
		return this.value;
	}
	
	/**
	 * Maps a code back to its constant; any code outside 0 to 4, such as 5 or -1, gives null.
	 */
	public static WorksType valueOf(int value) {
		WorksType ret = null;
		
		switch (value) {
		case 0:
			ret = All;
			break;
		case 1:
			ret = Sketch;
			break;
		case 2:
			ret = Color;
			break;
		case 3:
			ret = Pochade;
			break;
		case 4:
			ret = Oilpainting;
			break;
		}
		
		return ret;
	};
	
	WorksType(int value) {
		this.value = value;
	}
	
	private int value = 0;
}
