/*
 * A model with no instance fields; toJsonStr on it yields an empty JSON object.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class ContractModel extends GsonObject implements Serializable {

	private static final long serialVersionUID = -5922539032213023242L;

}
