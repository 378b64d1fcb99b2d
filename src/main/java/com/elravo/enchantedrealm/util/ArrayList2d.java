/*
 * Stores a two-dimensional table as a list of row lists, and each row may hold a different number
 * of columns. Rows are created on demand by ensureCapacity, Add and growTo. get and getNumCols
 * return null or 0 outside the table instead of throwing, while set and remove need the row and
 * cell to already exist.
 */
package com.elravo.enchantedrealm.util;

import java.util.ArrayList;

/**
 * Class for convenient 2 dimensional arrays, accessed as array.get(row, col)
 */

public class ArrayList2d<Type> {
    
    ArrayList<ArrayList<Type> > array;
    
    public ArrayList2d() {
        array = new ArrayList<ArrayList<Type> >();
    }
    
    
    public void ensureCapacity(int num) {
        array.ensureCapacity(num);
    }


    /**
     * Appends empty rows until the index row exists, then reserves num slots in that row; for
     * example, row 2 on an empty table adds three rows.
     */
    public void ensureCapacity(int row, int num) {
        ensureCapacity(row);
        while (row >= getNumRows())
            array.add(new ArrayList<Type>());
        array.get(row).ensureCapacity(num);
    }
    
    
    /**
     * Pads the table so the first rows rows each hold at least cols cells, filling new cells with
     * null. Existing rows keep their values and are never shortened.
     */
    public void growTo(int rows, int cols)
    {
    	ensureCapacity(rows);
    	for (int r = 0; r < rows; r++) 
    	{
    		if (array.size() < r+1 || array.get(r) == null)
    		{
    			ArrayList<Type> newCol = new ArrayList<Type>(cols);
    			newCol.ensureCapacity(cols);
    			for (int i = 0; i < cols; i++)
    				newCol.add(null);
    			array.add(newCol);
    		}
    		else if (array.get(r).size() < cols) 
    		{
    			ArrayList<Type> existingCol = array.get(r);
    			existingCol.ensureCapacity(cols);
    			while (existingCol.size() < cols)
    				existingCol.add(null);
    		}
    	}
    }


    /**
     * Appends data to the end of row, creating empty rows before it as needed, so cells fill left
     * to right.
     */
    public void Add(Type data, int row)
    {
        ensureCapacity(row);
        while (row >= getNumRows())
            array.add(new ArrayList<Type>());
        
        array.get(row).add(data);
    }
    
    
    public Type get(int row, int col) {
    	Type value = null;
		try
		{
		    ArrayList<Type> rowList = array.get(row);
		    if (rowList != null)
		    	value = rowList.get(col);
		}
		catch (IndexOutOfBoundsException e)
		{
		}
		return value;
    }


    public void set(int row, int col, Type data)
    {
        array.get(row).set(col, data);
    }
    
    public void remove(int row, int col)
    {
        array.get(row).remove(col);
    }
    
    public boolean contains(Type data)
    {
    	boolean found = false;
    	for (int i = 0; i < array.size(); i++)
    	{
    		if (array.get(i).contains(data))
    		{
    			found = true;
    			break;
    		}
    	}
    	return found;
    }
    
    public int getNumRows()
    {
        return array.size();
    }
    

    public int getNumCols(int row)
    {
    	int count = 0;
    	try
		{
    		count = array.get(row).size();
		}
    	catch (IndexOutOfBoundsException e)
		{
		}
        return count;
    }
    
    
    public void fillWith(Type data, boolean overwrite)
    {
    	for (int row = 0; row < array.size(); row++) 
    	{
    		ArrayList<Type> arow = array.get(row);
    		for (int col = 0; col < arow.size(); col++)
    		{
    			// Without overwrite only null cells receive data, which fills gaps left by growTo.
    			if (overwrite || get(row, col) == null)
    				set(row, col, data);
    		}    		
    	}    	
    }
   
    
    @SuppressWarnings("unchecked")
	@Override
    public ArrayList2d<Type> clone()
    {
        ArrayList2d<Type> clone = new ArrayList2d<Type>();
        // growTo with zero columns creates empty rows, and Add then appends each value in order.
        // The copy therefore keeps every row's length, while the elements themselves are shared
        // rather than copied.
        clone.growTo(getNumRows(), 0);

        for (int row = 0; row < array.size(); row++) 
    	{
    		ArrayList<Type> arow = array.get(row);
    		for (int col = 0; col < arow.size(); col++)
    		{
    			Type objFrom = get(row, col);
    	    		clone.Add(objFrom, row);
    		}    		
    	}        
        return clone;
    }
}
