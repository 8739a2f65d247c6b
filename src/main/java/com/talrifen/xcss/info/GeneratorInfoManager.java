/*
 * Loads generator rules from XML into a GeneratorInfo and answers lookups against it. load must
 * run first, because every lookup reads the generatorInfo field, which starts null. The selector
 * lookups scan the CSS selectors in order and return from the first entry of the wanted type whose
 * conversion name is "all" or lists the browser. getCSSFile returns the first CSS file entry whose
 * name equals the browser.
 */
package com.talrifen.xcss.info;

import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.talrifen.xcss.info.generatorInfo.CSSFile;
import com.talrifen.xcss.info.generatorInfo.CSSFileInfo;
import com.talrifen.xcss.info.generatorInfo.CSSSelector;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.generatorInfo.ConversionSelector;
import com.talrifen.xcss.info.generatorInfo.GeneratorInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressWarnings("nls")
public class GeneratorInfoManager
{	
	public GeneratorInfoManager()
	{
	}
	
	public GeneratorInfoManager(String configPath) throws StreamReadException, DatabindException, IOException
	{
		initPath(configPath);
	}

	public boolean initPath()
	{
		return false;
	}

	public boolean initPath(String filePath) throws StreamReadException, DatabindException, IOException
	{
		generatorInfoPath = filePath;
		return true;
	}
	
	public boolean load(String rulepath, boolean rtl) throws StreamReadException, DatabindException, IOException
	{
		InputStream inputStream = null;
		String infoPath;
		
		// The rtl flag picks the RTL or plain rule file name, which is used both for a file under
		// rulepath and for the bundled fallback.
		if(rtl)
		{
			infoPath = "CSS_Rule_RTL.info";
		}
		else
		{
			infoPath = "CSS_Rule.info";
		}
		
		if(rulepath != null && rulepath.length() > 0)
		{
			// The keyword CSS_RULE_V1_2, matched in any case, selects a bundled v1_2 resource. Any
			// other rulepath is joined directly to the file name, so a directory needs its
			// trailing separator, e.g. "rules/" gives "rules/CSS_Rule.info".
			if(rulepath.equalsIgnoreCase("CSS_RULE_V1_2"))
			{
				ClassLoader classloader = Thread.currentThread().getContextClassLoader();
				if(rtl)
				{
					inputStream  = classloader.getResourceAsStream("info/CSS_Rule_RTL_v1_2.info");
				}
				else
				{
					inputStream  = classloader.getResourceAsStream("info/CSS_Rule_v1_2.info");
				}
			}
			else
			{
				File file = new File(rulepath + infoPath);
				if(file.exists())
				{
					inputStream = new FileInputStream(file);
				}
			}
		}
		
		// Falls back to the bundled info/ resource when no rulepath was given or the file did not
		// exist; a missing v1_2 resource also leaves the stream null and reaches this step.
		if(inputStream == null)
		{
			infoPath = "info/" + infoPath;
			ClassLoader classloader = Thread.currentThread().getContextClassLoader();
			inputStream  = classloader.getResourceAsStream(infoPath);
		}
		
		XmlMapper xmlMapper = new XmlMapper();
		generatorInfo = xmlMapper.readValue(inputStream, GeneratorInfo.class);

		return true;
	}

	public GeneratorInfo getGeneratorInfo()
	{
		return generatorInfo;
	}

	
	public List<Conversion> getConversion(String browser)
	{
		List<CSSSelector> cssSelectors = generatorInfo.cssSelectorInfo.cssSelector;
		CSSSelector cssSelector;
		
		for (int cssSelectorCount = 0; cssSelectorCount < cssSelectors.size(); cssSelectorCount++)
		{
			cssSelector = cssSelectors.get(cssSelectorCount);
			if (cssSelector.type.equals("child"))
			{
				if (cssSelector.conversionInfo.name.equals("all"))
				{
					return cssSelector.conversionInfo.conversion;
				}
				else
				{
					String name = cssSelector.conversionInfo.name;
					// The name is a comma-separated browser list; each entry is trimmed before an
					// exact, case-sensitive comparison, so "ie, chrome" matches "chrome".
					String[] temp = name.split(",");
					for(int i=0; i<temp.length; i++)
					{
						if(temp[i].trim().equals(browser))
						{
							return cssSelector.conversionInfo.conversion;
						}		
					}
				}
			}
		}
		// Null when no child-type selector names the browser or "all".
		return null;
	}
	
	public List<ConversionSelector> getCSSSelectorForStatus(String browser)
	{
		List<CSSSelector> cssSelectors = generatorInfo.cssSelectorInfo.cssSelector;
		CSSSelector cssSelector;
		
		for (int cssSelectorCount = 0; cssSelectorCount < cssSelectors.size(); cssSelectorCount++)
		{
			cssSelector = cssSelectors.get(cssSelectorCount);
			if (cssSelector.type.equals("status"))
			{
				if (cssSelector.conversionInfo.name.equals("all"))
				{
					// For a status entry, only the selectors of the first conversion are returned.
					return cssSelector.conversionInfo.conversion.get(0).conversionSelector;
				}
				else
				{
					String name = cssSelector.conversionInfo.name;
					String[] temp = name.split(",");
					for(int i=0; i<temp.length; i++)
					{
						if(temp[i].trim().equals(browser))
						{
							return cssSelector.conversionInfo.conversion.get(0).conversionSelector;
						}		
					}
				}
			}
		}
		return null;
	}
	
	public List<CSSFile> getCSSFileList()
	{
		CSSFileInfo cssFileInfo = generatorInfo.getCssFileInfo();
		cssFileInfo.getCssFile();
		
		return cssFileInfo.getCssFile();
	}
	
	public CSSFile getCSSFile(String browser)
	{
		List<CSSFile> cssFileList = getCSSFileList();
		CSSFile cssFile;
		
		for(int i=0; i<cssFileList.size(); i++)
		{
			cssFile = cssFileList.get(i);
			if (cssFile.getName().equals(browser))
			{
				return cssFile;
			}
		}
		
		return null;
	}
	
	GeneratorInfo generatorInfo = null;
	
	String generatorInfoPath = null;
}
