/*
 * decode always throws, with the given text in the exception message.
 */
package com.valririo.util;

/**
 * Decodes the strings the program hides (its server address and upload account). No key ships
 * with this build, so every decode fails; both callers catch the exception.
 */
public class StringDecoder {
	public static String decode(String encoded) throws Exception {
		throw new Exception("no key to decode " + encoded);
	}
}
