/*
 * Declares an empty Util class with no members.
 */
package com.bravirex.helpcommunity.util;

public class Util {
    
    
    
    
    
}
