/*
 * Holds a grid of LED color codes for DisplayLEDCommand to render, 8 by 8 unless sized otherwise.
 * set and get check bounds, so an out-of-range set is ignored and an out-of-range get returns 0,
 * the off code.
 */
package com.branotra.robot;

public class LedMatrix {
	
	int _mat[][];  // 0 = OFF, 1 = RED, 2 = Green, 4 = Orange
	private int _rowSize=8;
	private int _colSize=8;
	
	public static final int kNO_COLOR=0;
	public static final int kCOLOR_ONE=1;
	public static final int kCOLOR_TWO=2;
	public static final int kCOLOR_THREE=4;
	
	public LedMatrix()
	{
		_mat = new int[_rowSize][_colSize];
	}
	
	public LedMatrix(int row, int col)
	{
		_rowSize = row;
		_colSize = col;
		_mat = new int[_rowSize][_colSize];
	}
	
	public void set(int row, int col,int color)
	{
		if((row < 0) || (row >=_rowSize) )
		   return;
		   
		if((col < 0) || (col >=_colSize) )
		  return;
		
		 _mat[row][col] = color;
	}
	
	public int get(int row, int col)
	{
		if((row < 0) || (row >=_rowSize) )
		 return 0;
		
		if((col < 0) || (col >=_colSize) )
		  return 0;
		
		return _mat[row][col] ;
	}
	
	public void reset() {
		
		// A new Java int array is zero-filled, so this turns every cell off.
		_mat = new int[_rowSize][_colSize];
	}

	public int get_rowSize() {
		return _rowSize;
	}

	/**
	 * Changing a size reallocates _mat, clearing it as reset does, so get and set stay within the
	 * array.
	 */
	public void set_rowSize(int _rowSize) {
		this._rowSize = _rowSize;
		reset();
	}

	public int get_colSize() {
		return _colSize;
	}

	public void set_colSize(int _colSize) {
		this._colSize = _colSize;
		reset();
	}
}
