package com.talrifen.xcss.info.xcss;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A predefine group: its id, its type ("root-cssvariable", "root-class-cssvariable",
 * "replace-text" or none) and its Define elements. Any other attribute is kept in order.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Group
{
	public String getId()
	{
		return this.id;
	}

	public String getType()
	{
		return this.type;
	}

	public List<Define> getDefineList()
	{
		return this.defineList;
	}

	public Map<String, String> getOtherAttributes()
	{
		return this.otherAttributes;
	}

	@JsonAnySetter
	void setOtherAttribute(String name, Object value)
	{
		if (value instanceof String)
		{
			this.otherAttributes.put(name, (String) value);
		}
	}

	public boolean isPredefinedId(String id)
	{
		return findDefine(id) != null;
	}

	/**
	 * The define's value; a define with a ref takes the value of the define it names. A ref chain
	 * that comes back to a define it passed has no value.
	 */
	public String getPredefineValue(String id)
	{
		return getPredefineValue(id, new HashSet<>());
	}

	private String getPredefineValue(String id, Set<String> passed)
	{
		Define define = findDefine(id);
		if (define == null || !passed.add(id))
		{
			return null;
		}
		if (define.getValue() == null && define.getRef() != null)
		{
			return getPredefineValue(define.getRef(), passed);
		}
		return define.getValue();
	}

	private Define findDefine(String id)
	{
		if (this.defineList == null)
		{
			return null;
		}
		for (Define define : this.defineList)
		{
			if (define != null && id.equals(define.getId()))
			{
				return define;
			}
		}
		return null;
	}

	@JacksonXmlProperty(isAttribute=true)
	public String id;

	@JacksonXmlProperty(isAttribute=true)
	public String type;

	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="Define")
	public List<Define> defineList;

	Map<String, String> otherAttributes = new LinkedHashMap<String, String>();
}
