package com.talrifen.xcss;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds a found node together with its CSS rules and its rtl rules, kept in insertion order by key.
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
	public LinkedHashMap<String, List> getRtlRules()
	{
		return rtlRules;
	}

	@SuppressWarnings("rawtypes")
	LinkedHashMap<String, List> rules = new LinkedHashMap<String, List>();
	@SuppressWarnings("rawtypes")
	LinkedHashMap<String, List> rtlRules = new LinkedHashMap<String, List>();
	ResultFindNode resultNode;
}
