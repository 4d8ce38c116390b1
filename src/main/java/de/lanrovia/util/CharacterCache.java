/*
 * Precomputes a one-character String for every char value, indexed by that char's code.
 */
package de.lanrovia.util;

public class CharacterCache {

    public final static String[] characters = new String[256*256];

    static {
        for(int i = 0; i < characters.length;i++){
            characters[i] = Character.toString((char)i);
        }
    }
}
