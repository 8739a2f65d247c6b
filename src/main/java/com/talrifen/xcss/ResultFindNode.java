package com.talrifen.xcss;

import java.util.ArrayList;

/**
 * The self and parent members found for one selector, and the target selectors its rule builds.
 */
public class ResultFindNode
{
	boolean isSelf_selector = false;
	boolean isParent_selector = false;
	int index = -1;
	int self_index = -1;
	int parent_index = -1;
	String targetResult = null;
	ArrayList<String> targetResultList = new ArrayList<String>();
	int targetResultListSize = 0;
}
