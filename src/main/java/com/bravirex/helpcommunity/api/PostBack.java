/*
 * Declares an empty public class PostBack with no fields or methods.
 */
package com.bravirex.helpcommunity.api;

public class PostBack {

}
