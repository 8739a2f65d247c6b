/*
 * Mutable holder for one CSS property being generated: its name, value, object name, environment
 * parameter, and flags for map, shorthand and root-variable use. The constructor calls init, which
 * resets every field to an empty string or false, so a new instance holds no null fields.
 */
package com.talrifen.xcss;

public class CSSPropertyGenInfo
{
	public CSSPropertyGenInfo()
	{
		init();
	}

	public void init()
	{
		name = "";
		value = "";
		objectName = "";
		envParam = "";
		map = false;
		shorthand = false;
		root = false;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public void setObjecName(String name)
	{
		this.objectName = name;

		// Only these three object names set the ", environment" suffix, which Predefines appends
		// after a getCSSPredefineValue call; other names leave envParam as it was, so an earlier
		// suffix stays until init runs.
		if(name.equals("UrlObject") || name.equals("EdgeImageObject") || name.equals("BackgroundObject"))
			this.envParam = ", environment";
	}

	public String getObjectName()
	{
		return this.objectName;
	}

	public String getEnvParam()
	{
		return this.envParam;
	}

	public void setMap(boolean map)
	{
		this.map = map;
	}

	public boolean isMap()
	{
		return this.map;
	}

	public void setShorthand(boolean shorthand)
	{
		this.shorthand = shorthand;
	}

	public boolean isShorthand()
	{
		return this.shorthand;
	}

	public void setRootVariable(boolean root)
	{
		this.root = root;
	}

	public boolean isRootVariable()
	{
		return this.root;
	}

	String name;
	String value;
	String objectName;
	String envParam;
	boolean map;
	boolean shorthand;
	boolean root;
}
