/*
 * Renders an LedMatrix as two bracketed 'D' frames, sent together in one 26-byte Bluetooth write.
 * execute starts from all-ones row and column masks, and translate_color turns each cell's color
 * code into bit changes. The first eight row bytes then go into frame 1 and the last eight into
 * frame 2, each frame led by one column mask byte.
 */
package com.branotra.robot;

public class DisplayLEDCommand implements ICommand {

	LedMatrix _mat;
	public DisplayLEDCommand(LedMatrix matrix)
	{
		 _mat = matrix;
	}
	@Override
	public void execute() {
		int color_rows[] = {
				0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,
				0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF
				};
		
		int cols[] = {
				0xFF,0xFF};

		
		for(int i = 0;i < _mat.get_rowSize();i++)
		{
			for(int j = 0;j < _mat.get_colSize();j++)
			{
				// Rows are read bottom-up (7 - i), and translate_color receives column j as r and
				// row i as c. Example: red at matrix row 7, column 2 sets bit 0 of rows[2], clears
				// bit 0 of rows[10] and changes cols[0] from 0xFF to 0xFB.
				int color = _mat.get(7-i, j);
				translate_color(color_rows,cols,j,i,color);
			}
		}
		
		
		byte [] data = new byte[26];
		data [ 0 ] = '[';
		data [ 1 ] = 'D';
		data [ 2 ] = 1;
		data [ 3 ] = (byte) cols[0];

		for(int i = 0;i < 8;i++)
		{
			// A row byte equal to '[' or ']' is replaced with '\\' so it cannot be read as a frame
			// delimiter, which changes that row's bits.
			if(color_rows[i] == '[' || color_rows[i] == ']')
				color_rows[i] = '\\';
			
			data[4+i] = (byte) color_rows[i];
		}
		
		data [ 12 ] = ']';
		data [ 13 ] = '[';
		data [ 14 ] = 'D';
		data [ 15 ] = 2;
		data [ 16 ] = (byte) cols[1];
		
		for(int i = 0;i < 8;i++)
		{
			if(color_rows[i+8] == '[' || color_rows[i+8] == ']')
				color_rows[i+8] = '\\';
			data[17+i] = (byte) color_rows[i+8];
		}
		
		data [ 25 ] = ']';
		BluetoothChannel.getInstance().sendData(data);
	}

	
	private void translate_color(int[] rows, int[] color, int r, int c, int value)
	{
		// Codes other than 0, 1, 2 and 4 change nothing, so that cell's row bits keep the value
		// they had in the initial masks.
		if(value == 0)
		{
			int val = rows[r];
			val = val & ~(1<<c);
			rows[r] = val; 
		    
			int val2 = rows[r + 8];
			val2 = val2 & ~(1<<c);
			rows[r + 8] = val2; 
		}
		else if(value == 1)// Only RED
		{
			int val = rows[r];
			val = val |(1<<c);
			color[0] = color[0] &~(1<<r);
			rows[r] = val; 
		   
			int val2 = rows[r + 8];
			val2 = val2 & ~(1<<c);
			rows[r + 8] = val2;
		}
		else if(value == 2)// only Green
		{
			int val = rows[r + 8];
			val = val |(1<<c);
			color[1] = color[1] &~(1<<r);
			rows[r + 8] = val; 
		   
			int val2 = rows[r];
			val2 = val2 & ~(1<<c);
			rows[r] = val2;
		}
		else if(value == 4)// Green + Red
		{
			int val = rows[r + 8];
			val = val |(1<<c);
			color[1] = color[1] &~(1<<r);
			rows[r + 8] = val; 
			
			//Red
			int val2 = rows[r];
			val2 = val2 |(1<<c);
			color[0] = color[0] &~(1<<r);
			rows[r] = val2; 
		}
	}
}
