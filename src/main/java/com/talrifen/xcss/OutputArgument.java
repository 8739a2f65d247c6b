/*
 * Bundle of output values with getters only: a map from string keys to objects, lists of target
 * and change values, and two flags that start false. The fields are package-private, so code in
 * the same package fills them.
 */
package com.talrifen.xcss;

import java.util.ArrayList;
import java.util.HashMap;

public class OutputArgument 
{
	public HashMap<String, Object> getRootX()
	{
		return rootX; 
	}

	public ArrayList<String> getTargetValueList()
	{
		return targetValueList; 
	}

	public ArrayList<String> getChangeValueList()
	{
		return changeValueList; 
	}

	public boolean isStatusMapCheck()
	{
		return statusMapCheck; 
	}
	
	public boolean isIncludeTableCell()
	{
		return includeTableCell; 
	}
	
	HashMap<String, Object> rootX = new HashMap<String, Object>();
	ArrayList<String> targetValueList = new ArrayList<String>();
	ArrayList<String> changeValueList = new ArrayList<String>();
	boolean statusMapCheck = false;
	boolean includeTableCell = false;
}
