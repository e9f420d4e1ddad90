/*
 * A model with no instance fields; it serializes to an empty JSON object.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class ServerSetModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = -5577630220499189662L;
	
}
