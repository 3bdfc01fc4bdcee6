/*
 * Extends HashMap with a version number and a version string fixed at construction, so both are
 * serialised along with the map's entries.
 */
package main;

import java.util.HashMap;

/**
 * A HashMap that also carries the version of the program that wrote it.
 */
public class VersionnedHashMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = -4211953431066418416L;
	private final int version;
	private final String versionString;

	public VersionnedHashMap(int size, int version, String versionString) {
		super(size);
		this.version = version;
		this.versionString = versionString;
	}
}
