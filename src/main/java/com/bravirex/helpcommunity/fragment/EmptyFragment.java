/*
 * Fragment that shows only the fragment_empty layout.
 */
package com.bravirex.helpcommunity.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravirex.helpcommunity.R;

/**
 * 空白页
 */
public class EmptyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_empty, container, false);
	}
}
