/*
 * Stores an inclusive rectangle given by its edge coordinates, along with a caller-supplied
 * coordinate array. Width and height are derived from the edges once, at construction.
 */
package de.lanrovia.gopixel;

public class Bounds {
	
	private int left;
	private int top;
	private int right;
	private int bottom;
	private int width;
	private int height;
	
	int[][] coords;
	
	public Bounds(int left, int top, int right, int bottom, int[][] coords) {
		reset();
		
		this.coords = coords;

		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// Edges are inclusive, so left 2 and right 5 give a width of 4.
		width = right - left +1;
		height = bottom - top +1;
	}
	
	private void reset(){
		this.left = 0;
		this.top = 0;
		this.right = 0;
		this.bottom = 0;
		this.width = 0;
		this.height = 0;
	}

	public int getHeight(){
		return this.height;
	}
	public int getWidth(){
		return this.width;
	}
	
	public String toString() {
		return "nothing specific";
	}
}
