package com.talrifen.build;

import java.util.ArrayList;

/**
 * What the caller asks to generate: the target runtime version, right to left, source and target
 * paths, browsers, rule path, app key and the versions added to image URLs.
 */
public class GenerateConfig
{
	/**
	 * True for runtime version 21 and later.
	 */
	public boolean isExceedTalrifenV21()
	{
		return version >= 21;
	}

	/**
	 * True for runtime version 24 and later, which writes @layer CSS.
	 */
	public boolean isExceedTalrifenV24()
	{
		return version >= 24;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public boolean isRtl()
	{
		return rtl;
	}

	public void setRtl(boolean rtl)
	{
		this.rtl = rtl;
	}

	public boolean isModuleDeveloper()
	{
		return moduleDeveloper;
	}

	public void setModuleDeveloper(boolean moduleDeveloper)
	{
		this.moduleDeveloper = moduleDeveloper;
	}

	public String getSourcePath()
	{
		return sourcePath;
	}

	public void setSourcePath(String sourcePath)
	{
		this.sourcePath = sourcePath;
	}

	public String getTargetPath()
	{
		return targetPath;
	}

	public void setTargetPath(String targetPath)
	{
		this.targetPath = targetPath;
	}

	public ArrayList<String> getBrowserList()
	{
		return browserList;
	}

	public void setBrowserList(ArrayList<String> browserList)
	{
		this.browserList = browserList;
	}

	public String getCssRulePath()
	{
		return cssRulePath;
	}

	/**
	 * "CSS_RULE_V1_2" for the bundled 1.2 rules, or a folder ending with a separator.
	 */
	public void setCssRulePath(String cssRulePath)
	{
		this.cssRulePath = cssRulePath;
	}

	public String getAppKey()
	{
		return appKey;
	}

	public void setAppKey(String appKey)
	{
		this.appKey = appKey;
	}

	public String getThemeVersion()
	{
		return themeVersion;
	}

	public void setThemeVersion(String themeVersion)
	{
		this.themeVersion = themeVersion;
	}

	public String getImagercVersion()
	{
		return imagercVersion;
	}

	public void setImagercVersion(String imagercVersion)
	{
		this.imagercVersion = imagercVersion;
	}

	int version = 0;
	boolean rtl = false;
	boolean moduleDeveloper = false;
	String sourcePath = "";
	String targetPath = "";
	ArrayList<String> browserList = new ArrayList<String>();
	String cssRulePath = null;
	String appKey = null;
	String themeVersion = "";
	String imagercVersion = "";
}
