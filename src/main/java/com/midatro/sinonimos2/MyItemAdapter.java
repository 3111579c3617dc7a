package com.midatro.sinonimos2;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Plain word rows for the suggestion, bookmark and history lists; getItem gives the word back.
 */
public class MyItemAdapter extends ArrayAdapter<String> {

	public MyItemAdapter (Context context, ArrayList<String> lista) {
		super(context, R.layout.listitem, R.id.txSyn, lista);
	}

}
