package de.mn77.lib.xml.parser;

/**
 * The constant name prefixes the path key, e.g. "START:/root/item".
 */
public enum XML_EVENT {
	START,   // Element opened, with its attributes
	TEXT,    // Text read within the element
	END      // Element closed
}
