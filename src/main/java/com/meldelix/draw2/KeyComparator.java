/*
 * Orders experiment keys by natural String order so hashVariants concatenates them in a stable
 * sequence. compare casts both arguments to String, so only String keys can be sorted with it.
 */
package com.meldelix.draw2;

import java.util.Comparator;

class KeyComparator implements Comparator {
	
	final ExperimentVariantManager manager;
	
	KeyComparator(ExperimentVariantManager manager) {
		this.manager = manager;
	}

	@Override
	public int compare(Object keyA, Object keyB){
        int cmp = compareKeys((String)keyA, (String)keyB);
        return cmp;
    }

    public int compareKeys(String keyA, String keyB) {
        int cmp = keyA.compareTo(keyB);
        return cmp;        
    }

}
