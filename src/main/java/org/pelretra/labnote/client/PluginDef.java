package org.pelretra.labnote.client;

/**
 * A plugin registers its object types, sections or key types when installed
 */
public interface PluginDef {
	public void install();
}
