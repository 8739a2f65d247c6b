package com.talrifen.xcss;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds a found node together with its CSS rules, kept in insertion order by key.
 */
public class DeferCssRule
{

	public void setResultNode(ResultFindNode resultNode)
	{
		this.resultNode = resultNode;
	}

	public ResultFindNode getResultNode()
	{
		return resultNode;
	}

	@SuppressWarnings("rawtypes")
	public LinkedHashMap<String, List> getCssRules()
	{
		return rules;
	}

	@SuppressWarnings("rawtypes")
	LinkedHashMap<String, List> rules = new LinkedHashMap<String, List>();
	ResultFindNode resultNode;
}
