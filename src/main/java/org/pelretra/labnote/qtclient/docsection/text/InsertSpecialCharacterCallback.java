package org.pelretra.labnote.qtclient.docsection.text;

/**
 * Receives the character chosen in an InsertSpecialCharacterDropdown.
 */
public interface InsertSpecialCharacterCallback {
	public void insertSpecialCharacter(String ch);
}
