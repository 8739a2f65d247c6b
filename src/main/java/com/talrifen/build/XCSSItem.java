package com.talrifen.build;

/**
 * One XCSS file handed to makeMergeCSS.
 */
public class XCSSItem
{
	public XCSSItem(String xcssPath)
	{
		this.xcssPath = xcssPath;
	}

	public String getXcssPath()
	{
		return xcssPath;
	}

	String xcssPath;
}
