/*
 * Copies a row's share-count text into the StockPortfolio units at that row's adapter position,
 * with the same flow as the cost-basis watcher: beforeTextChanged saves the old text, and
 * afterTextChanged parses the new text and flags the adapter.
 */
package com.rallerel.rallerel.adapters.textwatchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.rallerel.rallerel.adapters.ImportManualPortfolioAdapter;
import com.rallerel.rallerel.library.model.StockPortfolio;

public class ManualStockArrayAdapterShareTextWatcher implements TextWatcher {

	private String mBeforeTextChanged;

	private ImportManualPortfolioAdapter mAdapter;
	private View mView;

	public ManualStockArrayAdapterShareTextWatcher(View view, ImportManualPortfolioAdapter adapter) {
		mView = view;
		mAdapter = adapter;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The view tag must be an Integer position; a tag of another type throws
		// ClassCastException before the try starts.
		Integer viewPosition = (Integer)mView.getTag();

		try {
			StockPortfolio stock = (StockPortfolio)mAdapter.getItem(viewPosition);
			if(stock != null){
				if(s != null && s.length() != 0 && !s.toString().equalsIgnoreCase("")){
					stock.setUnits(Double.parseDouble(s.toString()));
				} else if(s != null && s.length() == 0 && !Double.isNaN(stock.getUnits())){
					stock.setUnits(Double.NaN);
				} 	
			}
			
		}  catch (Exception e) {
			// A parse failure, for example on "abc", resets units to NaN.
			e.printStackTrace();
			((StockPortfolio)mAdapter.getItem(viewPosition)).setUnits(Double.NaN);
		}
		// Only a non-empty old text that differs from the new one, ignoring case, sets the edited
		// flag.
		if(mBeforeTextChanged!=null && mBeforeTextChanged.length()>0 && s!=null){
			if(!mBeforeTextChanged.equalsIgnoreCase(s.toString())){
				mAdapter.setDataWasEdited(true);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if(s!=null){
			mBeforeTextChanged = s.toString();
		} else {
			mBeforeTextChanged = "";
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
