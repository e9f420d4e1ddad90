/*
 * Adds only a constructor to AbstractSpinerAdapter, using String items.
 */
package com.bravirex.helpcommunity.adapter;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String>{

	public NormalSpinerAdapter(Context context) {
		super(context);
	}
	
}
