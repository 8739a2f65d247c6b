package com.talrifen.build;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Records the files that were written, failed or excluded, in the order they were reported.
 */
public class GenerateResult
{
	public void generateSucess(String path)
	{
		successList.add(path);
	}

	public void generateFail(String path, String message)
	{
		failMap.put(path, message);
	}

	public void generateExclude(String path)
	{
		excludeList.add(path);
	}

	public ArrayList<String> getSuccessList()
	{
		return successList;
	}

	/**
	 * Failed paths with their messages.
	 */
	public LinkedHashMap<String, String> getFailMap()
	{
		return failMap;
	}

	public ArrayList<String> getExcludeList()
	{
		return excludeList;
	}

	ArrayList<String> successList = new ArrayList<String>();
	LinkedHashMap<String, String> failMap = new LinkedHashMap<String, String>();
	ArrayList<String> excludeList = new ArrayList<String>();
}
