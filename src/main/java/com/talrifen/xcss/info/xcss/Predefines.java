/*
 * Jackson-mapped list of predefined-value groups read from XML, ignoring unknown elements. It
 * resolves predefine ids to values or generated references, and it writes the CSS custom-property
 * blocks and a matching JavaScript object map. getCssVariables walks the groups once and hands the
 * defines of root and root-class groups to getRootVariables. That method appends to the caller's
 * buffers and to side builders of alt, ref and rtl declarations, which are written out afterwards
 * as extra scoped rules.
 */
package com.talrifen.xcss.info.xcss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.talrifen.xcss.CSSPropertyGenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Predefines
{
	public List<Group> getGroupList()
	{
		return this.groupList;
	}

	@JacksonXmlElementWrapper(useWrapping=false)
	@JacksonXmlProperty(localName="Group")
	public List<Group> groupList;
	
	
	//-----------------------------------------------------------------------------------------------
	// function: getPredefineValue
	//-----------------------------------------------------------------------------------------------
	public String getPredefineValue(String id)
	{
		String value;
		if ( this.groupList == null ) 
		{
			return null;
		}
		
		// The first group that returns a non-null value wins, so an id defined in two groups
		// resolves to the earlier group's value.
		for (int grpIdx=0; grpIdx < this.groupList.size(); grpIdx++) 
		{
			Group group = this.groupList.get(grpIdx);
	
			value = group.getPredefineValue( id );
			if ( value != null ) return value;
		}
	
		return null;
	}

	//-----------------------------------------------------------------------------------------------
	// function: getPredefineValue
	//-----------------------------------------------------------------------------------------------
	public String getPredefineValue(String id, CSSPropertyGenInfo info) 
	{
		if ( this.groupList == null ) 
		{
			return null;
		}
		
		Group group = null;
		String type = null;
		int grpIdx  = 0;
		
		while ( grpIdx < this.groupList.size()) 
		{
			group = this.groupList.get(grpIdx );
			
			// Groups that do not define the id are skipped; every path after a match returns, so
			// the first matching group decides the result.
			if (group.isPredefinedId( id ) == false)
			{
				grpIdx++;
				continue;
			}
			
			type = group.getType();
	
			// A group with no type or type replace-text returns its stored value; any other type
			// yields a reference instead of the value.
			if ((type == null) ||
				type.equals("replace-text"))
	  		{
				return group.getPredefineValue( id );
			}
	
			// Map output marks the property as a root-variable user and returns a
			// getCSSPredefineValue call with dashes turned into underscores, matching the map keys
			// that getRootVariables writes. For example, "btn-color" gives
			// getCSSPredefineValue("btn_color") followed by any environment suffix.
			if ( info.isMap() ) 
			{
				info.setRootVariable(true);
				
				if(id.indexOf("-") >= 0)
				{
					id = id.replace('-', '_');
				}
				
				// wordWrap and edge also pass the lowercased property name as a second argument.
				if( info.getName().equals("wordWrap") || info.getName().equals("edge") )
					return "getCSSPredefineValue(\"" + id + "\", \""+ info.getName().toLowerCase() +"\")" + info.getEnvParam();
				else
					return "getCSSPredefineValue(\"" + id + "\")" + info.getEnvParam();
			}
			else 
			{
				// Plain CSS output refers to the custom property with the id's dashes kept, e.g.
				// var(--btn-color).
				return "var(--" + id + ")";
			}
		}

		return null;
	}
	
	/**
	 * Get CSS Variables from the Predefine.xcss file className, xxx-group 
	 * @param sbCss     root or class variable definition CSS
	 * @param sbMapJS  root or class variable definition ObjectString
	 * @param sbNames   all values of Variables name
	 */
	public void getCssVariables(StringBuffer sbCss, StringBuffer sbMapJS, StringBuffer sbNames, StringBuffer sbAutoSelect) 
	{
		if ( this.groupList == null ) 
		{
			return;
		}
		
		Group group = null;
		String id = null;
		String type = null;
		List<Define> defines = null;
		List<String> names = new ArrayList<String>();
		
		// the root variables which have an alt value.
		StringBuilder rootAltValues = new StringBuilder();
		
		// the class root variables which have an alt value, by class group id.
		Map<String, StringBuilder> classAltValues = new LinkedHashMap<String, StringBuilder>();
		
		// the rootvariables which have a ref value.
		StringBuilder refAltValues = new StringBuilder();

		StringBuilder rtlValues;


		int count = this.groupList.size();
		for (int grpIdx = 0; grpIdx < count; grpIdx++) 
		{
			group = this.groupList.get(grpIdx);
			id = group.getId();
			type =  group.getType();

			// Group types are compared ignoring case, and groups of any other type are skipped.
			if ( "root-cssvariable".equalsIgnoreCase( type ) ) 
			{
				defines = group.getDefineList();
				if (defines != null &&  defines.size() > 0)
				{
					sbCss.append("\t:scope").append(" {\n");
					
					if( sbMapJS.length() > 0 )
						sbMapJS.append( ",\n\t\t\t");
					sbMapJS.append("\"").append("root").append("\" : {\n");

					rtlValues = new StringBuilder();
					getRootVariables(defines, sbCss, sbMapJS, names, rootAltValues, refAltValues, rtlValues );
					sbCss.append("\t}\n\n");
					sbMapJS.append("\t\t\t}");
					
					// Switching declarations are written twice: once for ltr with --rtl replaced
					// by --ltr, so each variable points at its ltr copy, and once unchanged for
					// rtl containers.
					if(rtlValues.length() > 0)
					{
						String convRtl = rtlValues.toString();
						sbCss.append("\t.htmlcontrol:dir(ltr)").append(" {").append(convRtl.replace("--rtl", "--ltr")).append("\n\t}\n\n");
						sbCss.append("\t.htmlcontrol:dir(rtl)").append(" {").append(rtlValues).append("\n\t}\n\n");
					}
					
				}
			}
			else if ( "root-class-cssvariable".equalsIgnoreCase( type ) ) 
			{
				// Auto-select data is appended for every class group, including one without
				// defines; the helper opens the object on first use.
				getPredefineGroupAutoSelect(group, sbAutoSelect, (grpIdx == (count - 1)));

				defines = group.getDefineList();
				
				if (defines != null &&  defines.size() > 0)
				{
					sbCss.append("\t:scope.").append(id).append(" {\n");
					
					if( sbMapJS.length() > 0 )
						sbMapJS.append( ",\n\t\t\t");
					sbMapJS.append("\"").append(id).append("\" : {\n");

					rtlValues = new StringBuilder();
					// Alt values are collected per class id, so each class gets its own alt rule
					// below, and a repeated id appends to the same builder.
					getRootVariables(defines, sbCss, sbMapJS, names, classAltValues.computeIfAbsent(id, key -> new StringBuilder()), refAltValues, rtlValues );
					sbCss.append("\t}\n\n");
					sbMapJS.append("\t\t\t}");
				
				
					if(rtlValues.length() > 0)
					{
						String convRtl = rtlValues.toString();
						sbCss.append("\t:scope.").append(id).append(" .htmlcontrol:dir(ltr)").append(" {")
							.append(convRtl.replace("--rtl", "--ltr")).append("\n\t}\n\n");
						sbCss.append("\t:scope.").append(id).append(" .htmlcontrol:dir(rtl)").append(" {")
							.append(rtlValues).append("\n\t}\n\n");
					}
				}
			}
		}
		
		
		// The root alt values and all the ref values go into one combined rule for the two context
		// classes.
		if (rootAltValues.length() > 0)
		{
			sbCss.append("\t:scope.nexaicontext, \n")
				.append("\t:scope.nexacontentsboxflex").append(" {").append(rootAltValues)
				.append(refAltValues )
			.append("\n\t}\n\n");
		}
		
		// Each class group's alt values go under its own id.
		for (Map.Entry<String, StringBuilder> classAlt : classAltValues.entrySet())
		{
			// A class with no alt values gets no rule; each rule that is written repeats every ref
			// value collected from all groups.
			if (classAlt.getValue().length() > 0)
			{
				sbCss.append("\t:scope.").append(classAlt.getKey()).append(".nexaicontext, \n")
				.append("\t:scope.").append(classAlt.getKey()).append(".nexacontentsboxflex").append(" {").append(classAlt.getValue())
					.append(refAltValues )
				.append("\n\t}\n\n");
			}
		}
		
		// Closes the auto-select object only if a class group opened it.
		if( sbAutoSelect.length() > 0 )
			sbAutoSelect.append("\n\t\t}");
	}

	/**
	 * 
	* @param defines   cssvariable list for root
	* @param sbCss     css string buffer
	* @param sbMapJS   objectmap string buffer
	* @param names     All cssvariable name
	* @param refAltValue The Variable which have Reference Value. ex) --nexauiemoji24-color:var(--nexauiemoji-color);
	 */
	private void getRootVariables(List<Define> defines, StringBuffer sbCss, StringBuffer sbMapJS, List<String> names
								, StringBuilder sbAltValue, StringBuilder refAltValue, StringBuilder rtlValues)
	{
		String value =  null;
		String rtlvalue =  null;
		String ref =  null;
		String id = null;
		int written = 0;

		// Null defines and defines with neither value nor ref are skipped. Each remaining one
		// writes one CSS declaration and one map entry, after a separator from the one before.
		for (int idx = 0; idx < defines.size(); idx++)
		{
			Define define = defines.get(idx);
			if (define == null)
			{
				continue;
			}
			id = define.getId();
			value =  define.getValue();
			rtlvalue = define.getRtlValue();
			
			if (value != null)
			{
				if( value.indexOf("theme://") >= 0 )
				{
					value = value.replace( "theme://", "./" );
				}
				
				// written counts the defines emitted so far, so a separator goes before every
				// emitted define except the first, whatever entries were skipped.
				if( written++ > 0 ) 
				{
					sbCss.append( "\n" );
					sbMapJS.append( ",\n");
				}
					
				getCssDefineId(id, sbCss );
				sbCss.append(value).append(";");
				
				// With an rtl value, --ltr- and --rtl- copies follow the plain declaration, and
				// the switching declaration goes to rtlValues. For example, id a with value left
				// and rtl value right writes --a:left; --ltr-a:left; --rtl-a:right; and queues
				// --a: var(--rtl-a);.
				if(rtlvalue != null)
				{
					if( rtlvalue.indexOf("theme://") >= 0 )
					{
						rtlvalue = rtlvalue.replace( "theme://", "./" );
					}
					
					// rtl value variable.
					rtlValues.append("\n\t  --").append(id).append(":")
						.append(" var(--rtl-").append(id).append(");");
					
					// ltr value as -ltr-
					sbCss.append("\n\t  --ltr-").append(id).append(":").append(value).append(";");
					// rtl value as --rtl-
					sbCss.append("\n\t  --rtl-").append(id).append(":").append(rtlvalue).append(";");
				}
				else
				{
					// store the alt value of the rootvariable.
					String altValue = cssPositionMapper.get(value);
					// Only the position keywords known to cssPositionMapper have alt values. For
					// example, value left writes --alt-a:start; here and adds --a: var(--alt-a);
					// to the alt rule.
					if (altValue != null)
					{
						// alt as value.
						sbAltValue.append("\n\t  --").append(id).append(":")
							.append(" var(--alt-").append(id).append(");");
						
						sbCss.append("\n\t  --alt-").append(id).append(":").append(altValue).append(";");
					}
				}
				
				sbMapJS.append("\t\t\t\t");
				sbMapJS.append("\"").append(id.replace('-', '_')).append("\"").append(":");
				// Quotes inside the value are escaped for the JavaScript string literal, and the
				// key uses underscores in place of dashes.
				sbMapJS.append("\"").append(value.replace("\"", "\\\"")).append("\"");
			}
			else {
				ref = define.getRef();
				// A define with neither a value nor a ref writes nothing and is not added to
				// names.
				if (ref == null)
				{
					continue;
				}
					
				if( written++ > 0 ) 
				{
					sbCss.append( "\n" );
					sbMapJS.append( ",\n");
				}
					
				getCssDefineId( id, sbCss );
				// A ref define points at the referenced variable, and its ltr/rtl or alt copies
				// point at the referenced variable's copies of the same kind.
				sbCss.append( " var(--" );
				sbCss.append( ref ).append( ");");
				
				if(rtlvalue != null)
				{
					sbCss.append("\n\t  --ltr-").append(id).append(":")
					.append(" var(--ltr-").append(ref).append(");");

					sbCss.append("\n\t  --rtl-").append(id).append(":")
					.append(" var(--rtl-").append(ref).append(");");
					
					refAltValue.append("\n\t  --").append(id).append(":")
					.append(" var(--rtl-").append(id).append(");");
				}
				else
				{
					sbCss.append("\n\t  --alt-").append(id).append(":")
					.append(" var(--alt-").append(ref).append(");");

					refAltValue.append("\n\t  --").append(id).append(":")
					.append(" var(--alt-").append(id).append(");");
				}				
				
				sbMapJS.append("\t\t\t\t");
				// The map gets a getter that calls getCSSPredefineValue with the ref id, so it
				// reads the referenced value when accessed rather than holding a copy.
				sbMapJS.append( "get " ).append( id.replace( '-', '_' ) ).append( "()" );
				sbMapJS.append( " { return getCSSPredefineValue(\"" );
				sbMapJS.append( ref.replace( '-', '_' ) );
				sbMapJS.append( "\"); }" );
			}
				
			// names gathers each emitted id once across all groups.
			if (!names.contains(id))
			{
				names.add(id);
			}
		}
		
		sbCss.append("\n");
		sbMapJS.append("\n");
	}

	/**
	 * True only when the first define with this id has a ref; later defines with the same id are
	 * not checked, and no match gives false.
	 */
	private boolean hasReferenceValue(List<Define> defines, String id) 
	{
		for(Define define : defines) 
		{
			if(id.equals(define.getId())) 
			{
				if(define.getRef()!=null) 
				{
					return true;
				}
				else 
				{
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Appends the css variable declaration prefix for the id.
	 * ex)  nexauiemoji-fontSize  -->  --nexauiemoji-fontSize:
	 */
	private void getCssDefineId(String id, StringBuffer sbCss )
	{
		sbCss.append("\t  --");
		sbCss.append(id);
		sbCss.append(":");
	}
	
	/**
	 * Maps physical position keywords to logical ones: left and top to start, right and bottom to
	 * end, and middle to center; any other value gives null.
	 */
	private class CssPositionMapper
	{
		private final Map<String, String> altMap;
		
		private CssPositionMapper()
		{
			altMap = new HashMap<String, String>();
			altMap.put("left", "start");
			altMap.put("right", "end");
			altMap.put("top", "start");
			altMap.put("middle", "center");
			altMap.put("bottom", "end");
		}
		
		public String get(String key)
		{
			return altMap.get(key);
		}
	}
	
	CssPositionMapper cssPositionMapper = new CssPositionMapper();
	
	/**
	 * Writes one member per group: the group id mapped to an object of its extra XML attributes,
	 * with a comma after each key except the last; a group without attributes writes nothing.
	 */
	private void getPredefineGroupAutoSelect(Group group, StringBuffer sbAutoSelect, boolean end) 
	{
		if( sbAutoSelect.length() <= 0 )
			sbAutoSelect.append("{\n");
		
		Map<String, String> map = group.getOtherAttributes();
		
		if ( map == null || map.isEmpty() == true ) 
			return;
		
		sbAutoSelect.append("\t\t\t\"").append( group.getId() ).append("\":{\n");
		
		List<String> keys = new ArrayList<String>(map.keySet()); 
		
		int count = keys.size();
		
		for( int idx = 0; idx < count; idx++ ) 
		{
			String key = keys.get(idx);
			sbAutoSelect.append("\t\t\t\t\"").append( key ).append("\":");
			sbAutoSelect.append("\"").append( map.get( key ) ).append("\"");
			
			if( idx < count - 1 ) 
				sbAutoSelect.append( "," );
				
			sbAutoSelect.append( "\n" );
		}
		
		sbAutoSelect.append("\t\t\t}");
		
		// Every group except the last in the whole list adds a comma and a newline after its
		// member.
		if(end == false)
			sbAutoSelect.append( ",\n" );
	}
}
