/*
 * Stores data as a tree of nested maps in which every key leads to another D_Map, so a value is
 * kept as a key of a child node and read back with the first_key_* methods. get creates a missing
 * child on the spot, which lets callers chain lookups such as get(id).get(name) without checks.
 * has is the only lookup that adds no key. The sorted views and retain_key_max need keys that can
 * be compared with each other.
 */
package meltevio;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;

public class D_Map implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final HashMap<Object, D_Map> map = new HashMap<>();

	boolean has(Object obj) {
		return map.containsKey(obj);
	}

	D_Map get(Object obj) {
		if( map.containsKey(obj) == false ) {
			map.put(obj, new D_Map());
		}
		return map.get(obj);
	}

	/**
	 * Returns whichever key the HashMap iterates first, which is the stored value only when the
	 * node holds one key; an empty node throws NoSuchElementException.
	 */
	String first_key_string() {
		return (String)map.keySet().iterator().next();
	}

	int first_key_int() {
		return (int)map.keySet().iterator().next();
	}

	boolean[][] first_key_boolean_2d() {
		return (boolean[][])map.keySet().iterator().next();
	}

	String[][] first_key_string_2d() {
		return (String[][])map.keySet().iterator().next();
	}

	Iterable keySet() {
		return this.map.keySet();
	}

	TreeSet keySetSorted() {
		return new TreeSet<>(map.keySet());
	}

	TreeSet<String> keySetSortedString() {
		TreeSet<String> it = new TreeSet<>();
		for(Object obj : keySetSorted() ) {
			it.add((String)obj);
		}
		return it;
	}
	
	TreeSet<Integer> keySetSortedInteger() {
		TreeSet<Integer> it = new TreeSet<>();
		for(Object obj : keySetSorted() ) {
			it.add((Integer)obj);
		}
		return it;
	}
	
	LinkedList<Integer> keySetInteger() {
		LinkedList<Integer> list = new LinkedList<>();
		for(Object obj : keySet()) {
			list.addLast((Integer)obj);
		}
		return list;
	}

	int size() {
		return this.map.size();
	}

	void clear() {
		this.map.clear();
	}

	/**
	 * Keeps only the largest key: the sorted copy drops its maximum, and every key left in it is
	 * removed from the map, e.g. keys 1, 4, 9 leave only 9.
	 */
	void retain_key_max() {
		TreeSet<Object> set = keySetSorted();
		set.pollLast();
		
		while( set.isEmpty() == false ) {
			this.map.remove(set.pollFirst());
		}
	}

	/**
	 * Copies the node structure recursively; the key objects themselves are shared with the
	 * original, not cloned.
	 */
	D_Map copy() {
		D_Map map_copy = new D_Map();
		for (Object key : this.map.keySet() ) {
			map_copy.map.put(key , this.map.get(key).copy());
		}
		
		return map_copy;
	}

	void del(Object key) {
		this.map.remove(key);
	}

}
