/*
 * Merges per-screen CSS output trees into one tree whose property strings carry a value for each
 * of five screens, or a getter that picks among them. Callers file each screen's OutputArgument
 * with setOutputMap and supply the property type list with setMetaInfo, then call mergeMap.
 * mergeMap merges in pairs: small with medium, large with desktop, then those two results, then
 * common with that. It then empties the shared map. Each pair is walked through root, level and
 * leaf maps, and along the way makeScreenCSSMapString places a value in the slot for its screen
 * type, joins it slot-wise with the other side and, once a non-common slot is set, rewrites it as
 * a getScreenCSSMapValue getter. All state is static, so every caller shares the filed outputs and
 * the property type list.
 */
package com.talrifen.xcss;

import com.talrifen.xcss.info.cssInfo.CSSPropertyType;
import com.talrifen.xcss.info.cssInfo.MetaInfo;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CSSMapsMerge {
	static final String common = "common";
	static final String desktop = "desktop";
	static final String large = "mobile_large";
	static final String small = "mobile_small";
	static final String medium = "mobile_medium";
	/**
	 * Labels for intermediate results: Merged is small with medium, Merged1 is large with desktop,
	 * Merged2 is those two combined. makeArgsWithScreenType has no slot for them, so a value
	 * tagged with one passes insertUndefinedParams unchanged and is only joined slot-wise.
	 */
	static final String Merged = "Merged";
	static final String Merged1 = "Merged1";
	static final String Merged2 = "Merged2";
	
	/**
	 * Markers found with contains and indexOf: the first tags a value already rewritten into
	 * getter form, the second a value that calls a predefined value.
	 */
	static final String getScreenCSSMapValueStr = "getScreenCSSMapValue(";
	static final String getCSSPredefineValueStr = "getCSSPredefineValue(";
	
	/**
	 * Filler for every screen slot that holds no value; the merge steps treat any slot equal to it
	 * as empty.
	 */
	static final String undefinedStr = "undefined";
	
	static float xCSSVersion = 1.0f;
	/**
	 * Maps each screen type to its filed output; filled by setOutputMap and emptied at the end of
	 * each mergeMap.
	 */
	public static HashMap<String, OutputArgument> outputMap = new HashMap<String, OutputArgument>();
	public static ArrayList<CSSPropertyType> cssPropTypeList = new  ArrayList<CSSPropertyType>();
	public static MetaInfo metaInfo = new MetaInfo();
	
	/**
	 * Filing the same screen type twice keeps only the later output, and the version from the last
	 * call wins.
	 */
	public static void setOutputMap(String ScreenType, OutputArgument outputMap, float cssVersion) {
		CSSMapsMerge.outputMap.put(ScreenType.equals("") ? common : ScreenType, outputMap);
		xCSSVersion = cssVersion;
	}
	/**
	 * The metadata's property type list must be an ArrayList, since it is cast to one here.
	 */
	public static void setMetaInfo(MetaInfo metaInfo) {
		CSSMapsMerge.metaInfo = metaInfo;
		CSSMapsMerge.cssPropTypeList = (ArrayList<CSSPropertyType>)CSSMapsMerge.metaInfo.cssInfo.CSSPropertyTypeInfo.cssPropertyType;
	}
	
	/**
	 * Screen types that were never filed stand in as a fresh OutputArgument, so each pair step
	 * still has two sides.
	 */
	public static OutputArgument mergeMap() {
		OutputArgument commonOutput = outputMap.get(common) != null ? outputMap.get(common) : new OutputArgument();
		OutputArgument desktopOutput = outputMap.get(desktop) != null ? outputMap.get(desktop) : new OutputArgument();
		OutputArgument smallOutput = outputMap.get(small) != null ? outputMap.get(small) : new OutputArgument();
		OutputArgument mediumOutput = outputMap.get(medium) != null ? outputMap.get(medium) : new OutputArgument();
		OutputArgument largeOutput = outputMap.get(large) != null ? outputMap.get(large) : new OutputArgument();
		
		HashMap<String, Object> commonRootX = commonOutput.rootX;
		HashMap<String, Object> desktopRootX = desktopOutput.rootX;
		HashMap<String, Object> smallRootX = smallOutput.rootX;
		HashMap<String, Object> mediumRootX = mediumOutput.rootX;
		HashMap<String, Object> largeRootX = largeOutput.rootX;
		
		// The a side comes first in every pair and is passed first to makeMergeProperties, so
		// where both sides fill the same slot the a value wins; common is the a side of the final
		// step.
		HashMap<String, Object> mergedRootX = mergeRootMap(smallRootX, small, mediumRootX, medium); 
		HashMap<String, Object> mergedRootX1 = mergeRootMap(largeRootX, large, desktopRootX, desktop);
		HashMap<String, Object> mergedRootX2 = mergeRootMap(mergedRootX, Merged, mergedRootX1, Merged1);
		HashMap<String, Object> mergedRootX3 = mergeRootMap(commonRootX, common, mergedRootX2, Merged2);
		
		OutputArgument finalOutput = new OutputArgument();
		finalOutput.rootX = mergedRootX3;
		
		// The flags are ORed: one screen setting a flag sets it on the merged output.
		if(commonOutput.statusMapCheck || desktopOutput.statusMapCheck || smallOutput.statusMapCheck || mediumOutput.statusMapCheck || largeOutput.statusMapCheck) {
			finalOutput.statusMapCheck = true;
		}
		
		if(commonOutput.isIncludeTableCell() || desktopOutput.isIncludeTableCell() || smallOutput.isIncludeTableCell() || mediumOutput.isIncludeTableCell() || largeOutput.isIncludeTableCell()) {
			finalOutput.includeTableCell = true;	
		}
		
		// Emptying the shared map here means the next mergeMap sees only outputs filed after this
		// call.
		clear();
		
		return finalOutput;
	}
	
	private static void clear() {
		outputMap.clear();
	}
	
	/**
	 * Returns a new root map keyed by the union of both roots' keys. Keys on both sides are merged
	 * level by level, and one-sided keys are copied with copyAll, which also applies the screen
	 * slot rewrite.
	 */
	private static HashMap<String, Object> mergeRootMap(HashMap<String, Object> aRoot, String aType, HashMap<String, Object> bRoot, String bType) {
		HashMap<String, Object> targetRoot = new HashMap<>();
		
		for (String key : aRoot.keySet()) {
			HashMap<String, Object> aLevel1 = castMap(aRoot.get(key));
			HashMap<String, Object> mergedLevel1 = new HashMap<>();
	        
			if (bRoot.containsKey(key)) {
				HashMap<String, Object> bLevel1 = castMap(bRoot.get(key));
				mergeLevel(aLevel1, bLevel1, mergedLevel1, aType, bType);
			} else {
				// A key found only in a is copied with the pair's types, so a common root has its
				// "name: value" strings split into key and value.
				copyAll(aLevel1, mergedLevel1, aType, bType);
			}
			
			targetRoot.put(key, mergedLevel1);
		}
		
		for (String key : bRoot.keySet()) {
			HashMap<String, Object> bLevel1 = castMap(bRoot.get(key));
			HashMap<String, Object> mergedLevel1 = new HashMap<>();
			
			if (!aRoot.containsKey(key)) {
				// The types are swapped so that copyAll treats b's own type as the first side;
				// that type decides whether strings are split as common or slotted by b's screen.
				copyAll(bLevel1, mergedLevel1, bType, aType);
				targetRoot.put(key, mergedLevel1);
			} else {
				HashMap<String, Object> aLevel1 = castMap(aRoot.get(key));
				mergeLevel(aLevel1, bLevel1, mergedLevel1, aType, bType);
			}
		}
		return targetRoot;
	}

	/**
	 * Fills target with the union of subkeys from both levels. A subkey named class that holds a
	 * list is merged element by element. Any other subkey's value is read as a map and merged with
	 * mergeLeaf, or copied when only one side has it.
	 */
	private static void mergeLevel(HashMap<String, Object> aLevel, HashMap<String, Object> bLevel, HashMap<String, Object> target, String aType, String bType) {

		for (String subKey : aLevel.keySet()) {
			if (aLevel.get(subKey) instanceof ArrayList && subKey.equals("class")) {
				ArrayList<HashMap<String, Object>> arrASub = (ArrayList<HashMap<String, Object>>) aLevel.get(subKey);
				ArrayList<HashMap<String, Object>> copiedList = new ArrayList<>();
				
				ArrayList<HashMap<String, Object>> arrBSub;
				
				
				if (bLevel.containsKey(subKey) && bLevel.get(subKey) instanceof ArrayList) {
					arrBSub = (ArrayList<HashMap<String, Object>>) bLevel.get(subKey);
				} else {
					arrBSub = new ArrayList<HashMap<String, Object>>();
				}
				
				// Lists pair up by index. For example, an a list of size 3 and a b list of size 1
				// give one mergeLeaf result followed by two a-only copies.
				int maxLen = Math.max(arrASub.size(), arrBSub.size());
	        	for (int i = 0; i < maxLen; i++) {
	        		HashMap<String, Object> mergedSub = new HashMap<>();
	        		
	        		HashMap<String, Object> aSub = (i < arrASub.size()) ? arrASub.get(i) : null;
	        		HashMap<String, Object> bSub = (i < arrBSub.size()) ? arrBSub.get(i) : null;
	        		
		        	if (aSub != null && bSub != null) {
		        		mergeLeaf(aSub, bSub, mergedSub, aType, bType);
		        		copiedList.add(mergedSub);
		            } else if (aSub != null) {
		            	copyAll(aSub, mergedSub, aType, "");
		            	copiedList.add(mergedSub);
		            } else if (bSub != null) {
		            	// With an empty first type, makeScreenCSSMapString borrows bType for the
		            	// value, so b-only elements are slotted by b's screen.
		            	copyAll(bSub, mergedSub, "", bType);
		            	copiedList.add(mergedSub);
		            }
	        	}
	        	target.put(subKey, copiedList);
			} else {
				HashMap<String, Object> aSub = castMap(aLevel.get(subKey));
				HashMap<String, Object> mergedSub = new HashMap<>();
				
				if (bLevel.containsKey(subKey)) {
					HashMap<String, Object> bSub = castMap(bLevel.get(subKey));
		        	mergeLeaf(aSub, bSub, mergedSub, aType, bType);
		        	
		        } else {
		        	copyAll(aSub, mergedSub, aType, bType);
		        }
				
				target.put(subKey, mergedSub);
			}
		}

		// Subkeys found only in b are copied with an empty first type, so copyAll skips the common
		// split and makeScreenCSSMapString slots each value by bType.
		for (String subKey : bLevel.keySet()) {
			if (!aLevel.containsKey(subKey)) {
				if (bLevel.get(subKey) instanceof ArrayList && subKey.equals("class")) {
					ArrayList<HashMap<String, Object>> arrBSub = null;
					arrBSub = (ArrayList<HashMap<String, Object>>) bLevel.get(subKey);
					
					ArrayList<HashMap<String, Object>> copiedList = new ArrayList<>();
					
					for (int i = 0; i < arrBSub.size(); i++) {
						HashMap<String, Object> bSub = (HashMap<String, Object>)arrBSub.get(i);
						HashMap<String, Object> mergedSub = new HashMap<>();
						copyAll(bSub, mergedSub, "", bType);
						copiedList.add(mergedSub);
					}
					
					target.put(subKey, copiedList);
				} else {
					HashMap<String, Object> bSub = castMap(bLevel.get(subKey));
					HashMap<String, Object> copy = new HashMap<>();
		        	copyAll(bSub, copy, "", bType);
		        	target.put(subKey, copy);
				}
	        }
		}
	}

	/**
	 * For every key in either leaf, both values are cast to maps and their property strings are
	 * merged by mergeValueRecursive into a fresh map stored under that key.
	 */
	@SuppressWarnings("unchecked")
	private static void mergeLeaf(HashMap<String, Object> aLeaf, HashMap<String, Object> bLeaf, HashMap<String, Object> target, String aType, String bType) {
	    Set<String> allKeys = new HashSet<>();
	    allKeys.addAll(aLeaf.keySet());
	    allKeys.addAll(bLeaf.keySet());

	    for (String key : allKeys) {
	    	HashMap<String, Object> aSub = castMap(aLeaf.get(key));
	        HashMap<String, Object> bSub = castMap(bLeaf.get(key));
	        
	        HashMap<String, Object> mergedSub = new HashMap<>();
	        
	        if (aSub == null && bSub == null) {
	        	continue;
	        } else if (aSub == null) {

	        	target.put(key, new HashMap<String, Object>());
	        	continue;
	        	
	        } else if (bSub == null) {
	        	
	        	for (Map.Entry<String, Object> entry : aSub.entrySet()) {
	        		String aVal = (String) entry.getValue();
	        		String result = makeScreenCSSMapString(aVal, "", aType, bType);
	            	mergedSub.put(entry.getKey(), result);
	            }
	        	
	        }  else {
	        	mergedSub = (HashMap<String, Object>) mergeValueRecursive(aSub, bSub, aType, bType, "");
	        	target.put(key, mergedSub);
	        }
	        
	        target.put(key, mergedSub);

	    }
	    
	}
	
	/**
	 * Given a HashMap, this returns the same instance, not a copy; anything else, null included,
	 * becomes a new empty map.
	 */
	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> castMap(Object obj) {
	    return (obj instanceof HashMap) ? (HashMap<String, Object>) obj : new HashMap<String, Object>();
	}
	
	/**
	 * Copies one side of a level into target with no partner, rewriting strings on the way: class
	 * lists are copied element by element and other entries as maps. aType and bType are passed on
	 * to deepCopyAndTransform, except that an aType of common turns direct string entries into a
	 * CSS key and value.
	 */
	@SuppressWarnings("unchecked")
	private static void copyAll(HashMap<String, Object> source, HashMap<String, Object> target, String aType, String bType) {
	    for (Map.Entry<String, Object> entry : source.entrySet()) {
	    	HashMap<String, Object> leaf = castMap(entry.getValue());
	    	
	    	if(entry.getValue() instanceof ArrayList && entry.getKey().equals("class")) {
	    		ArrayList<HashMap<String, Object>> arrValue = (ArrayList<HashMap<String, Object>>)entry.getValue(); 
	    		
	    		ArrayList<HashMap<String, Object>> copiedList = new ArrayList<>();
	    		
	    		for(int i=0; i<arrValue.size(); i++) {	
	    			HashMap<String, Object> arrleaf = (HashMap<String, Object>)arrValue.get(i);
	    			
	    			HashMap<String, Object> copy = new HashMap<>();
		    		
	    			for (Map.Entry<String, Object> leafEntry : arrleaf.entrySet()) {
	    				String leafKey = leafEntry.getKey();
	    				   
	    				if (copy.containsKey(leafKey)) continue;

	    		        Object transformed = deepCopyAndTransform(leafEntry.getValue(), aType, bType, leafKey);
	    		        copy.put(leafKey, transformed);
	    		    }
	    			
	    			copiedList.add(copy);
	    		}
	    		
	    		
		    	target.put(entry.getKey(), copiedList);
			} else {
	    		HashMap<String, Object> copy = new HashMap<>();
		        for (Map.Entry<String, Object> leafEntry : leaf.entrySet()) {
		           String leafKey = leafEntry.getKey();
		           // The check compares against keys already put, which under the common split are
		           // CSS names; after "color: red" is stored as color, a later entry whose map key
		           // is color is skipped, depending on HashMap iteration order.
		           if (copy.containsKey(leafKey)) continue;

		           // For example, an entry holding "color: red" is stored as key color with value
		           // red, in place of its own map key.
		           if (leafEntry.getValue() instanceof String && common.equals(aType)) {
	        		   String[] kv = splitKeyValue((String)leafEntry.getValue());
		        	   copy.put(kv[0], kv[1]);
	        	   } else {
	        		   Object transformed = deepCopyAndTransform(leafEntry.getValue(), aType, bType, leafKey);
		        	   copy.put(leafKey, transformed);
	        	   }
		        }
		        
		        target.put(entry.getKey(), copy);
	    	}
	    }
	    
	}

	/**
	 * Recursively copies a value: maps and lists are rebuilt, strings are rewritten, and anything
	 * else is returned as is.
	 */
	@SuppressWarnings("unchecked")
	private static Object deepCopyAndTransform(Object value, String aType, String bType, String innerKey) {
	    if (value instanceof HashMap) {
	        HashMap<String, Object> sourceMap = castMap(value);
	        HashMap<String, Object> targetMap = new HashMap<>();

	        for (Map.Entry<String, Object> entry : sourceMap.entrySet()) {
	            // For common, a string entry "color: red" becomes color mapped to red. A string
	            // with no colon, or one that starts with a colon, is left out of the copy.
	            if (aType.equals(common) && entry.getValue() instanceof String) {
	                String aValue = (String) entry.getValue();

	                int colonIdx = aValue.indexOf(':');
	                if(colonIdx > 0) {
		                String[] kv = splitKeyValue(aValue);
		                String commonKey = kv[0];
		                String commonValue = kv[1];
		                
		                // A predefined value keeps its original map key instead of the text before
		                // the colon.
		                if(commonValue.contains(getCSSPredefineValueStr)) {
		                	commonKey = entry.getKey();
		                }
		                
		                targetMap.put(commonKey, commonValue);
	                }	
	            } else {
	                Object newVal = deepCopyAndTransform(entry.getValue(), aType, bType, entry.getKey());
	                targetMap.put(entry.getKey(), newVal);
	            }
	        }

	        return targetMap;

	    } else if (value instanceof ArrayList) {
	        ArrayList<Object> list = (ArrayList<Object>) value;
	        ArrayList<Object> newList = new ArrayList<>();
	        for (Object item : list) {
	            newList.add(deepCopyAndTransform(item, aType, bType, ""));
	        }
	        return newList;

	    } else if (value instanceof String) {
	        // A bare common string keeps only the text after its first colon, so "color: red"
	        // gives red; with no colon the result is empty.
	        if (common.equals(aType)) {
	            String[] kv = splitKeyValue((String) value);
	            return kv[1];
	        } else {
	            // Other types get the value placed in their screen slot; mobile_small, for
	            // example, puts it second of five.
	            return makeScreenCSSMapString((String) value, "", aType, bType);
	        }

	    } else {
	        return value;
	    }
	}
	
	/**
	 * Only for UrlObject, EdgeImageObject and BackgroundObject, with or without the "talrifen."
	 * prefix. Each "\")" becomes "\", environment)". For example, UrlObject("a.png") becomes
	 * UrlObject("a.png", environment).
	 */
	private static String setEnvironmentParam(String name, String value) {
		String reValue = value;
		String cmpName = name.replace("talrifen.", "");
		
		if(cmpName.equals("UrlObject") || cmpName.equals("EdgeImageObject") || cmpName.equals("BackgroundObject")) {
			reValue = reValue.replace("\")", "\", environment)");
		}
		
		return reValue;
	}
	
	/**
	 * Merges two values at the same position. If either is a list they pair by index, and if
	 * either is a map they merge over the union of keys. Otherwise both are read as strings,
	 * anything else counting as empty, and joined by makeScreenCSSMapString.
	 */
	@SuppressWarnings("unchecked")
	private static Object mergeValueRecursive(Object aVal, Object bVal, String aType, String bType, String innerKey) {
		int defineCnt = 0;
		
		// A missing item on the shorter side becomes null, so the item on the other side is
		// handled alone by the branch that matches its kind.
		if (aVal instanceof List || bVal instanceof List) {
			List<Object> aList = aVal instanceof List ? (List<Object>) aVal : new ArrayList<>();
			List<Object> bList = bVal instanceof List ? (List<Object>) bVal : new ArrayList<>();

			List<Object> merged = new ArrayList<>();

			int max = Math.max(aList.size(), bList.size());
			for (int i = 0; i < max; i++) {
				Object aItem = i < aList.size() ? aList.get(i) : null;
				Object bItem = i < bList.size() ? bList.get(i) : null;
				merged.add(mergeValueRecursive(aItem, bItem, aType, bType, ""));
			}

			return merged;

		} else if (aVal instanceof HashMap || bVal instanceof HashMap) {
			HashMap<String, Object> aMap = castMap(aVal);
			HashMap<String, Object> bMap = castMap(bVal); 
			HashMap<String, Object> merged = new HashMap<>();

			Set<String> keys = new HashSet<>();
			if (aMap != null) keys.addAll(aMap.keySet());

			if (bMap != null) keys.addAll(bMap.keySet());
			
			int count = 0;
			
			// The copies go to mergeCommonMerged2Case, which removes matched a entries and empties
			// b; the originals stay intact for the per-key lookups below.
			HashMap<String, Object> copyAMap = new HashMap<>(aMap);
			HashMap<String, Object> copyBMap = new HashMap<>(bMap);

			for (String key : keys) {
				Object aSub = aMap != null ? aMap.get(key) : null;
				Object bSub = bMap != null ? bMap.get(key) : null;
				
				// Only the last step, common against the combined screens, pairs strings by CSS
				// name, matching the text before a's colon against b's getter name, rather than by
				// map key.
				if(common.equals(aType) && Merged2.equals(bType)) {
					
					boolean aIsString = aSub instanceof String;
					boolean bIsString = bSub instanceof String;

					// Any string pair or one-sided string starts a pass over the whole copied
					// maps, not just this key. Later passes find b already empty and matched a
					// entries gone, so they only repeat the unmatched a results.
					if ((aIsString && bSub == null) || (aSub == null && bIsString) || (aIsString && bIsString)) {
		                mergeCommonMerged2Case(merged, copyAMap, copyBMap, count, aType, bType);
		                continue;
					}
					
					// Mixed or nested values for this key are merged one level down, keeping the
					// common and Merged2 types.
					merged.put(key, mergeValueRecursive(aSub, bSub, aType, bType, key));
				} else {
					mergeDefaultCase(merged, key, aSub, bSub, aType, bType, defineCnt);
				}
				
			}
			return merged;
		} else {
			// Non-string leaves, or a missing side, count as empty text.
			String aStr = (aVal instanceof String) ? (String) aVal : "";
			String bStr = (bVal instanceof String) ? (String) bVal : "";

			return makeScreenCSSMapString(aStr, bStr, aType, bType);
		}
	}
	
	
	
	/**
	 * Merges all string entries of common's map a with the combined screens' map b. b strings are
	 * indexed by getter name, and a strings are split at the first colon and matched by CSS name.
	 * Matches are joined, unmatched a values keep their split form, and unmatched b getters are
	 * appended under new keys. count is a copy, so each call numbers from the value passed in.
	 */
	private static void mergeCommonMerged2Case(
		    Map<String, Object> merged,
		    Map<String, Object> copyAMap,
		    Map<String, Object> copyBMap,
		    int count,
		    String aType,
		    String bType
		) {
		    Map<String, Map.Entry<String, Object>> bIndex = new HashMap<>();

		    // 1. b 맵 역인덱스 생성 및 중복 병합
		    for (Map.Entry<String, Object> bEntry : copyBMap.entrySet()) {
		        Object bVal = bEntry.getValue();
		        if (!(bVal instanceof String)) continue;

		        // For example, "get color() { return getScreenCSSMapValue(...) }" is indexed as
		        // color; a string without "(" is skipped.
		        String[] kv = splitBKeyValue((String) bVal);
		        String bKey = kv != null ? kv[0] : null;
		        if (bKey == null) continue;

		        // Two b getters with the same name are joined slot-wise, the one met first winning
		        // where they overlap, and they keep the first entry's map key.
		        if (bIndex.containsKey(bKey)) {
		            Map.Entry<String, Object> existing = bIndex.get(bKey);
		            String mergedValue = makeScreenCSSMapString(
		                (String) existing.getValue(),
		                (String) bVal,
		                Merged,
		                Merged1
		            );
		            bIndex.put(bKey, new AbstractMap.SimpleEntry<>(existing.getKey(), mergedValue));
		        } else {
		            bIndex.put(bKey, new AbstractMap.SimpleEntry<>(bEntry.getKey(), bVal));
		        }
		    }

		    // 2. a 맵 순회 및 매칭
		    Iterator<Map.Entry<String, Object>> aIter = copyAMap.entrySet().iterator();
		    while (aIter.hasNext()) {
		        Map.Entry<String, Object> aEntry = aIter.next();
		        String aKey = aEntry.getKey();
		        Object aVal = aEntry.getValue();

		        // A nested value is merged by the caller's own step for its key; this pass, run once
		        // per string key, must not put a's raw value over that result.
		        if (!(aVal instanceof String)) {
		            merged.putIfAbsent(aKey, aVal);
		            continue;
		        }

		        // For example, "color: red" gives commonKey color and commonValue red.
		        String[] kv = splitKeyValue((String) aVal);
		        String commonKey = kv[0];
		        String commonValue = kv[1];

		        // Removing the match keeps it from being appended again in the b-only step.
		        Map.Entry<String, Object> bEntry = bIndex.remove(commonKey);

		        if (bEntry != null && bEntry.getValue() instanceof String) {
		            String mergedValue = makeScreenCSSMapString(
		                (String) aVal,
		                (String) bEntry.getValue(),
		                aType,
		                bType
		            );
		            merged.put(aKey, mergedValue);
		            // Dropping the matched a entry from the copy means later passes over the same
		            // maps do not repeat this join.
		            aIter.remove(); // copyAMap에서도 제거
		        } else {
		        	// Unmatched a values stay common-only: a predefined value keeps its map key,
		        	// with one pair of enclosing quotes removed, and any other value is stored
		        	// under its CSS name.
		        	if (commonValue.contains(getCSSPredefineValueStr)) {
		            	if(commonValue.startsWith("\"") && commonValue.endsWith("\"") && commonValue.length() > 1) {
		                    commonValue = commonValue.substring(1, commonValue.length() - 1);
		            	}
		            	merged.put(aKey, commonValue);
		        	} else {
			            merged.put(commonKey, commonValue);
		        	}
		        }
		    }

		    // 3. b에만 있는 값 처리
		    for (Map.Entry<String, Object> bEntry : bIndex.values()) {
		        // For example, an unmatched b getter filed under key k becomes k_b0 and the next
		        // one k2_b1.
		        merged.put(bEntry.getKey() + "_b" + (count++), bEntry.getValue());
		    }

		    bIndex.clear();
		    // b is emptied so that later passes started from the same maps add no b entries a
		    // second time.
		    copyBMap.clear();
		}
	
	
	/**
	 * Two strings whose object names differ are kept apart under key_a and key_b plus defineCnt,
	 * each slotted alone; the caller passes 0, so the suffixes are _a0 and _b0. Strings with equal
	 * names are joined into one value under key, and non-string pairs recurse. putIfAbsent keeps
	 * the first value if a suffixed key already exists.
	 */
	private static void mergeDefaultCase(HashMap<String, Object> merged, String key, Object aSub, Object bSub, String aType, String bType, int defineCnt) {
		if (aSub instanceof String && bSub instanceof String) {
			String aStr = (String)aSub;
			String bStr = (String)bSub;
			
			String aName = getObjectName(aStr);
			String bName = getObjectName(bStr);
			
			if(!aName.equals(bName)) {
				merged.putIfAbsent((key + "_a" + defineCnt), makeScreenCSSMapString(aStr, "", aType, bType));
				merged.putIfAbsent((key + "_b" + defineCnt), makeScreenCSSMapString("", bStr, aType, bType));
			} else {
				merged.put(key, makeScreenCSSMapString(aStr, bStr, aType, bType)); 
			}
		} else {
			merged.put(key, mergeValueRecursive(aSub, bSub, aType, bType, key));
		}
	}
	
	private static String makeScreenCSSMapString(String aValue, String bValue, String aType, String bType) {
		// A side that has text but no type borrows the other side's type, so one-sided copies with
		// an empty type are still slotted.
		if(!aValue.isEmpty() && aType.isEmpty()) {
			aType = bType;
		}
		if(bValue.isEmpty() && bType.isEmpty()) {
			bType = aType;
		}
		
		String aStr = insertUndefinedParams(aValue, aType);
		String bStr = insertUndefinedParams(bValue, bType);
		
		String mergedValue = "";
		
		if (!aStr.isEmpty() && !bStr.isEmpty()) {
			mergedValue = makeMergeProperties(aStr, bStr);
		} else {
			mergedValue = aStr.isEmpty() ? bStr : aStr;
		}
		
		// For example, "Color(\"red\", undefined, undefined, undefined, undefined)" is common-only
		// and is returned as is.
		if(!isOnlyCommonValue(mergedValue)) {

			if(mergedValue.contains(getCSSPredefineValueStr)) {
				return toScreenCSSGetterPreDefine(mergedValue);
			} else {
				return toScreenCSSGetterNormal(mergedValue);
			}
		} else {
			return mergedValue;
		}
	}

	/**
	 * Returns five strings in the slot order common, mobile_small, mobile_medium, mobile_large,
	 * desktop, with value in its type's slot and undefined elsewhere. Any other type, including
	 * the Merged labels and the empty string, gives null.
	 */
	private static String[] makeArgsWithScreenType(String value, String type) {
		String[] args = new String[5];
	    Arrays.fill(args, undefinedStr);
	    boolean filled = true;

	    switch (type) {
	        case common: 	  args[0] = value; break;
	        case small:  args[1] = value; break;
	        case medium: args[2] = value; break;
	        case large:  args[3] = value; break;
	        case desktop:   args[4] = value; break;
	        default: filled = false;
	    }

	    return filled ? args : null;
	}
	
	/**
	 * Spreads one value into the five screen slots for screenType and returns the rewritten
	 * string. Empty or null input comes back as is, and so does any value whose type has no slot.
	 */
	private static String insertUndefinedParams(String bValue, String screenType) {
		if(bValue != null && !bValue.isEmpty()) {
			// A predefined-value string is read as a getter body; without "return " or a pair of
			// parentheses it is returned unchanged.
			if (bValue.contains(getCSSPredefineValueStr)) {
				int objStart = bValue.indexOf("return ");
				if(objStart == -1) return bValue;
				int parenStart = bValue.indexOf('(', objStart);
				int parenEnd   = bValue.lastIndexOf(')');
				if (parenStart == -1 || parenEnd == -1) return bValue;

				String objectName = bValue.substring(objStart + 7, parenStart).trim();
				String innerValue = bValue.substring(parenStart + 1, parenEnd).trim();
				
				//getCSSPredefineValue 인경우 뒷단을 빼고 할때
				if(objectName.equals("getCSSPredefineValue")) {
					// When the returned call is getCSSPredefineValue itself, the whole call
					// becomes the slot value and the call name is dropped. For example, "get x() {
					// return getCSSPredefineValue(\"a\") }" for mobile_small becomes "get x() {
					// return (undefined, getCSSPredefineValue(\"a\"), undefined, undefined,
					// undefined) }".
					innerValue = bValue.substring(objStart + 7, parenEnd + 1).trim();
					
					String[] args = makeArgsWithScreenType(innerValue, screenType);
					if(args == null) return bValue;
					objectName = "";
                    return bValue.substring(0, objStart + 7) + objectName + "(" + String.join(", ", args) + ") }";
                } else {
	
	                // Otherwise the returned call's arguments fill the slot as they are, and the
	                // call name is kept.
	                String[] args = makeArgsWithScreenType(innerValue, screenType);
					if(args == null) return bValue;
					
					return bValue.substring(0, objStart + 7) + objectName + "(" + String.join(", ", args) + ") }";
	            }
			} else {
				String objectName;
				String innerValue;

				String prefix = "(";
				String suffix = ")";
				
				// For plain values, the text before the first "(" is kept as the object name, and
				// the text inside the outermost parentheses fills the slot, requoted. For example,
				// "color: Color(\"red\")" for mobile_small becomes "color: Color(undefined,
				// \"red\", undefined, undefined, undefined)".
				int startParen = bValue.indexOf('(');
				int endParen = bValue.lastIndexOf(')');  

				if (startParen != -1 && endParen > startParen) {
					objectName = bValue.substring(0, startParen);
					innerValue =  bValue.substring(startParen + 1, endParen).trim();
					
					//환경값처리값 처리
					if(objectName.contains("UrlObject") || objectName.contains("EdgeImageObject") || objectName.contains("BackgroundObject")) {
						// A trailing environment argument on these objects is removed before
						// slotting, so it is not carried into the slot value.
						innerValue = innerValue.replace(", " + "environment", "");
					}
					
					int len = innerValue.length();
	                // One pair of surrounding quotes is removed so the value is not double quoted
	                // when it is wrapped again below.
	                if (len > 1 && innerValue.charAt(0) == '"' && innerValue.charAt(len - 1) == '"') {
	                	innerValue = innerValue.substring(1, len - 1);
	                }
				} else {
					// Without parentheses the whole value fills the slot, quoted. If it names an
					// @value property, for example "width: 10px" where a property type width has
					// object name @value, the result is only the five arguments; otherwise the
					// original text sits straight before them with no separator.
					boolean isValueType = false;
					
					for(int i = 0; i<cssPropTypeList.size();i++) {
						 CSSPropertyType cssPropertyType = cssPropTypeList.get(i);
						 if(bValue.contains(cssPropertyType.cssmappropertyname + ":") && "@value".equals(cssPropertyType.cssmapobjectname)) {
							 isValueType = true;
							 break;
						 }
					}
					
					objectName = isValueType ? "" : bValue;
					innerValue = bValue;
					prefix = "";
					suffix = "";
				}
				
				String[] args = makeArgsWithScreenType("\"" + innerValue + "\"", screenType);
				if(args == null) return bValue;
				
				return objectName + prefix + String.join(", ", args) + suffix;
			}
		} else {
			return bValue;
		}
	}

	/**
	 * Unlike the normal getter, args here first keeps the closing parenthesis of the outer call. If
	 * the args hold a "return " call, only that inner call's name and arguments are used; otherwise
	 * the name after the key's colon is the object name and the outer parenthesis is dropped.
	 */
	private static String toScreenCSSGetterPreDefine(String value) {
		// Text that already holds the getter call after its start is returned unchanged.
		int screenMapValueCheck = value.indexOf(getScreenCSSMapValueStr);
		
		if(screenMapValueCheck > 0) {
			return value;
		}
		
		int start = value.indexOf("(");
		int end = value.lastIndexOf(")");
		
		String objectName = undefinedStr;
        String key = "";
        String objectName1 = "";
        String args;

        if (start == -1 || end == -1) {
        	args = value.trim();
        } else {
        	objectName = value.substring(0, start).trim();
            args = value.substring(start + 1, end + 1).trim();
            
            // For "get x() { return (undefined, getCSSPredefineValue(\"a\"), ...) }", the object
            // name is the text between "return " and the next "(", here empty, and the arguments
            // are those inside that call.
            int returnIdx = args.indexOf("return ");
            if(returnIdx > -1) {
            	int rStart = args.indexOf("(", returnIdx);
	        	int rEnd = args.lastIndexOf(")");
	        	objectName1 = args.substring(returnIdx+7, rStart);
	        	args = args.substring(rStart + 1, rEnd).trim();
            } else {
            	// Without a return call, as in "color: Pre(...)", the object name is Pre, and the
            	// closing parenthesis kept above is cut off again.
            	objectName1 = splitKeyValue(objectName)[1];
            	args = args.substring(0, args.length() - 1).trim();
            }
        }
        
        boolean isValueType = false;
        
        for(int i = 0; i<cssPropTypeList.size();i++) {
			 CSSPropertyType cssPropertyType = cssPropTypeList.get(i);
			 if(objectName.contains(cssPropertyType.cssmappropertyname) && "@value".equals(cssPropertyType.cssmapobjectname)) {
				 isValueType = true;
				 break;
			 }
		}

		// An @value property has no object, so undefined goes in the getter's first argument.
		if(isValueType) {
			objectName1 = undefinedStr;
		}
		
	    String[] kv = splitKeyValue(objectName);
	    key = kv[0];
		
		return "get " + key + "() { return " + getScreenCSSMapValueStr + objectName1 + ", " + args + ") }";
	}
	
	/**
	 * Turns a slotted plain value into a getter. The text before the first "(" gives the getter
	 * name (before its colon) and the object name (after it), and the text inside the outer
	 * parentheses gives the arguments. Values already in getter form are returned unchanged.
	 */
	private static String toScreenCSSGetterNormal(String value) {
		if(value.contains(getScreenCSSMapValueStr)) return value;
		
		String objectName = undefinedStr;
		String key = "";
		
		int start = value.indexOf("(");
		int end = value.lastIndexOf(")");
		
		String args;
		
		if (start == -1 || end == -1) {
        	args = value.trim();
        	
        } else {
            objectName = value.substring(0, start).trim();
            args = value.substring(start + 1, end).trim();
        }
		
		String matchedObject = null;
		
		for(int i = 0; i<cssPropTypeList.size();i++) {
			 CSSPropertyType cssPropertyType = cssPropTypeList.get(i);
			 // An @value property found in the arguments becomes the getter name, and its quoted
			 // "name:" prefix is stripped from each argument; for example, "\"width: 10px\""
			 // becomes " 10px".
			 if("@value".equals(cssPropertyType.cssmapobjectname) && args.contains(cssPropertyType.cssmappropertyname + ":")) {
				 matchedObject = cssPropertyType.cssmappropertyname;
				 break;
			 }
		}

		if (matchedObject != null) {
			args = normalizeAtValueObject(args, matchedObject);
			objectName = undefinedStr;
			key = matchedObject;
		} else {
		    String[] kv = splitKeyValue(objectName);
		    key = kv[0];
			objectName = kv[1];
		}

		return "get " + key + "() { return " + getScreenCSSMapValueStr + objectName + ", " + args + ") }";
	}
	
	/**
	 * Splits at the first colon into a trimmed key and value, so "color: red" gives color and red.
	 * Without a colon, a getter such as "get color() {...}" gives its name color, and anything
	 * else is returned whole; in both cases the value is empty.
	 */
	private static String[] splitKeyValue(String oldValue) {
	    int colon = oldValue.indexOf(":");

	    int getColon = oldValue.indexOf("get ") + 4;

	    
	    if (colon == -1) {
	    	if(oldValue.contains("get ")) {
	    		int end = oldValue.indexOf("(");
	    		
	    		if(end > -1) {
		    		return new String[] {
			    		oldValue.substring(getColon, end).trim(),
			    		""
			    	};
	    		}
	    	} 
	    	
	        return new String[] {
	    		oldValue.trim(),
        		""
        	};
  			
	    }

	    return new String[] {
    		// key
    		oldValue.substring(0, colon).trim(), 

    		// value
    		oldValue.substring(colon + 1).trim()  
    	};
	}
	
	/**
	 * For a getter such as "get color() {...}", returns color with an empty value; a string
	 * without "(" gives null.
	 */
	private static String[] splitBKeyValue(String oldValue) {

	    int getColon = oldValue.indexOf("get ") + 4;
	    
	    if (getColon > -1) {
    		int end = oldValue.indexOf("(");
    		
    		if(end > -1) {
	    		return new String[] {
		    		oldValue.substring(getColon, end).trim(),
		    		""
		    	};
    		}
    	}
	    
  		return null;
     }
	
	/**
	 * Splits on every comma, without regard to quotes, strips the quoted "key:" prefix and the
	 * closing quote from each part that starts with it, and rejoins the parts with ", ".
	 */
	private static String normalizeAtValueObject(String args, String key) {
	    String[] parts = args.split(",");
	    StringBuilder sb = new StringBuilder();

	    for (int i = 0; i < parts.length; i++) {
	        String trimmedStr = parts[i].trim();

	        trimmedStr = stripPrefixAndQuotes(trimmedStr, "\"" + key + ":");
	        if (i > 0) sb.append(", ");

	        sb.append(trimmedStr);
	    }

	    return sb.toString();
	}
	
	private static String stripPrefixAndQuotes(String value, String prefix) {
	    if (value.startsWith(prefix)) {
	    	int start = 0;
	        value = value.substring(start + prefix.length());
	        
	        if (value.endsWith("\"")) {
	            value = value.substring(0, value.length() - 1);
	        }
	    }
	    
	    return value;
	}
	
	/**
	 * True only when the first argument inside the outer parentheses (or the whole text when there
	 * are none) is not undefined and every later one is. For example, "Color(\"red\", undefined,
	 * undefined, undefined, undefined)" is true and "Color(undefined, \"red\", undefined,
	 * undefined, undefined)" is false. Empty or null text is false, and commas inside quotes do
	 * not split arguments.
	 */
	private static boolean isOnlyCommonValue(String input) {
	    if (input == null || input.isEmpty()) return false;

	    int start = input.indexOf('(');
	    int end = input.lastIndexOf(')');
	    String inside = (start != -1 && end != -1) ? input.substring(start + 1, end).trim() : input.trim();

	    boolean inQuotes = false;

	    int argIndex = 0;
	    int lastComma = -1;
	    boolean firstNotUndefined = false;

	    for (int i = 0; i <= inside.length(); i++) {
	        // Past the end a comma is fed in, so the last argument is judged too.
	        char c = (i < inside.length()) ? inside.charAt(i) : ',';

	        if (c == '"') {
	            inQuotes = !inQuotes;
	        }

	        if ((c == ',' && !inQuotes) || i == inside.length()) {
	            String arg = inside.substring(lastComma + 1, i).trim();
	            lastComma = i;

	            if (argIndex == 0) {
	            	firstNotUndefined = !arg.equals(undefinedStr);
	            } else {
		        	// argIndex가 1 이상인 경우에만 undefined 검사
	                if (!arg.equals(undefinedStr)) {
	                    return false;	
	                }
	            }

	            argIndex++;
	        }
	    }

	    return firstNotUndefined && argIndex > 0;
	}
	
	/**
	 * Removes one pair of enclosing quotes when the text is at least two characters long.
	 */
	private static String stripQuotes(String s) {
	    if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
	        return s.substring(1, s.length() - 1);
	    }
	    return s;
	}
	
	/**
	 * Joins two slotted values argument by argument: in each slot the first value wins unless it
	 * is undefined, then the second, else undefined. Either side may be a getter, whose leading
	 * object name is skipped, or a plain call. The result keeps the first side's getter form if it
	 * had one; otherwise it is the object name followed by the merged arguments. For example,
	 * slots (undefined, \"red\") and (\"blue\", \"green\") give (\"blue\", \"red\").
	 */
	private static String makeMergeProperties(String first, String second) {
		// Splits on commas that are outside quotes and at parenthesis depth zero, so a nested call
		// stays one argument; an empty part after the last comma is not added.
		class Splitter {
	        String[] smartSplit(String str) {
	            List<String> result = new ArrayList<>();
	            StringBuilder current = new StringBuilder();
	            boolean inQuotes = false;
	            int parenDepth = 0;

	            for (int i = 0; i < str.length(); i++) {
	                char c = str.charAt(i);

	                // An escaped quote inside a quoted value neither opens nor closes it.
	                if (c == '"' && (i == 0 || str.charAt(i - 1) != '\\')) {
	                    inQuotes = !inQuotes;
	                    current.append(c);
	                } else {
	                    if (!inQuotes) {
	                        if (c == '(') parenDepth++;
	                        else if (c == ')') parenDepth--;
	                    }

	                    if (c == ',' && !inQuotes && parenDepth == 0) {
	                        result.add(current.toString().trim());
	                        current.setLength(0);
	                    } else {
	                        current.append(c);
	                    }
	                }
	            }

	            if (current.length() > 0) {
	                result.add(current.toString().trim());
	            }

	            return result.toArray(new String[0]);
	        }
	    }
		
		Splitter splitter = new Splitter();

	    String firstFuncName = "";
	    String[] firstArgs = null;
	    boolean isFirstCSSMapValue = first.contains(getScreenCSSMapValueStr);


	    if (isFirstCSSMapValue) {
	    	int start = first.indexOf(getScreenCSSMapValueStr);
	    	int firstParen = first.indexOf("(", start);
	        int lastParen  = first.lastIndexOf(")");
	        String inside = first.substring(firstParen + 1, lastParen).trim();

	        // Inside getScreenCSSMapValue( the first argument is the object name and the rest are
	        // the slots.
	        firstFuncName = inside.substring(0, inside.indexOf(",")).trim();

	        firstArgs = splitter.smartSplit(inside.substring(inside.indexOf(",") + 1));
	        
	    } else {
	    	int firstParen = first.indexOf("(");
	        int lastParen  = first.lastIndexOf(")");

	        if (firstParen == -1 && lastParen == -1) {
	        	firstArgs = splitter.smartSplit(first.trim());
	        } else {
	        	firstFuncName = first.substring(0, firstParen).trim();
	        	firstArgs = splitter.smartSplit(first.substring(firstParen + 1, lastParen));
	        }
	    }

	    String[] secondArgs = null;

	    boolean isSecondCSSMapValue = second.contains(getScreenCSSMapValueStr);
	    
	    if (isSecondCSSMapValue) {
	    	int start = second.indexOf(getScreenCSSMapValueStr);
	    	int firstParen = second.indexOf("(", start);
	        int lastParen  = second.lastIndexOf(")");

	        // A plain first side with no object name takes the second side's text from its fifth
	        // character up to its first "(", which for a value starting with "get " is the getter
	        // name.
	        if(firstFuncName.isEmpty()) {
	        	firstFuncName = second.substring(4, second.indexOf("(", 0)).trim();
	        }
	        
	        String inside = second.substring(firstParen + 1, lastParen).trim();
	        // The second side's object name is dropped; only its slots are merged.
	        inside = inside.substring(inside.indexOf(",") + 1);
	        
	        secondArgs = splitter.smartSplit(inside);
	    } else {
	    	int firstParen = second.indexOf("(");
	        int lastParen  = second.lastIndexOf(")");

	        if (firstParen == -1 && lastParen == -1) {
	        	secondArgs = splitter.smartSplit(second.trim());
	        } else {
	        	secondArgs = splitter.smartSplit(second.substring(firstParen + 1, lastParen));
	        }
	        
	    }

	    int len = Math.max(firstArgs.length, secondArgs.length);
	    String[] mergedArgs = new String[len];

	    for (int i = 0; i < len; i++) {
	        String v1 = i < firstArgs.length ? firstArgs[i].trim() : undefinedStr;
	        String v2 = i < secondArgs.length ? secondArgs[i].trim() : undefinedStr;

	        if (!undefinedStr.equals(v1)) {
	            mergedArgs[i] = v1;
	        } else if (!undefinedStr.equals(v2)) {
	            mergedArgs[i] = v2;
	        } else {
	            mergedArgs[i] = undefinedStr;
	        }
	    }

	    // A first side such as "get color() { return getScreenCSSMapValue(Color, ...) }" keeps
	    // "get color() { return " as its prefix and gets the merged slots back inside the same
	    // call.
	    if (isFirstCSSMapValue) {
	    	String prefix = first.substring(0, first.indexOf(getScreenCSSMapValueStr));
	    	return prefix + getScreenCSSMapValueStr + firstFuncName + ", " + String.join(", ", mergedArgs) + ") }";
	    } else {
	    	return firstFuncName + "(" + String.join(", ", mergedArgs) + ")";
	    }

	}


	private static String getObjectName(String value) {
		String objectName = value.trim();
		int colonIndex = objectName.indexOf(":");
		
		for(int i = 0; i<cssPropTypeList.size();i++) {
			 CSSPropertyType cssPropertyType = cssPropTypeList.get(i);
			 if("@value".equals(cssPropertyType.cssmapobjectname) && objectName.contains(cssPropertyType.cssmappropertyname + ":")) {
				 return objectName.substring(0, colonIndex);
			 }
		}
		
		// A getter is recognized either by having no colon or by its getScreenCSSMapValue body, so
		// a colon inside a getter's arguments does not change the name.
		if ((colonIndex == -1 && objectName.contains("get ")) || (objectName.contains("get ") && objectName.contains("return " + getScreenCSSMapValueStr))) {
		    return objectName.substring(objectName.indexOf("get ") + 4, objectName.indexOf("("));
		} else if (colonIndex > -1) {
		    return objectName.substring(0, colonIndex); 
		} else {
		    return objectName; 
		}
	}
	
}
