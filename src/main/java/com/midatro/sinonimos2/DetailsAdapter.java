/*
 * Feeds a list view with the "(cm)|synonyms" strings built by getSynList, styling each row by how
 * its text starts. The constructor copies the given list, so later changes to the caller's list
 * are not shown.
 */
package com.midatro.sinonimos2;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DetailsAdapter extends BaseAdapter {
	
	Context context;
	public ArrayList<String> lista = new ArrayList<String>(); 
	/**
	 * Static, so each new adapter replaces the inflater for all instances.
	 */
	private static LayoutInflater inflater = null;
	private int ci = 0;
	
	public DetailsAdapter (Context context, ArrayList<String> lista) {
		this.context = context;
		this.lista.clear();
		this.lista.addAll(lista);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int item) {
		return item;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		View vi = view;
		// Reuses a recycled row when one is passed in; a new row is inflated only when the view is
		// null.
		if (view == null) {
			vi = inflater.inflate(R.layout.listitem, null);
		}
		LinearLayout listItem = vi.findViewById(R.id.llItemView);
		TextView txSinItem = vi.findViewById(R.id.txSyn);
		// Entries starting with "()" have an empty category: they get a grey background, a lone
		// "()" shows as blank, and the rest is uppercased with parentheses turned into red bold
		// tags.
		if (lista.get(position).indexOf("()") == 0) {
			listItem.setBackgroundColor(0xFFF0F0F0);
			String temp = lista.get(position);
			if (temp.equals("()")) temp = "";
			txSinItem.setText(Html.fromHtml(temp.replaceAll("\\(", 
					"<font color='#FFDD2020'><strong>").replaceAll("\\)",
					"</strong></font>").toUpperCase()));
		} else {
			listItem.setBackgroundColor(0xFFFFFFFF);
			String temp = lista.get(position);
			// Other entries starting with "(" show their parenthesised part in bold and uppercase.
			// Otherwise parentheses become a small italic suffix, so "x (y)" shows as x followed
			// by " / y".
			if (temp.indexOf("(") == 0) {
				txSinItem.setText(Html.fromHtml(temp.replaceAll("\\(", 
					"<font color='#F67876'><strong>").replaceAll("\\)",
					"</strong></font>").toUpperCase()));
			} else {
				txSinItem.setText(Html.fromHtml(temp.replaceAll("\\(", 
					"<font color='#F67876'><small><i> / ").replaceAll("\\)",
					"</i></small></font>")));
			}
		}
		return vi;
	}

}
