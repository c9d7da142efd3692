/*
 * Copies a row's cost-basis text into the StockPortfolio at that row's adapter position, and tells
 * the adapter when the text has changed. beforeTextChanged saves the old text, then
 * afterTextChanged parses the new text into the stock and compares old with new.
 */
package com.rallerel.rallerel.adapters.textwatchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.galleren.library.utils.LogHelper;
import com.rallerel.rallerel.adapters.ImportManualPortfolioAdapter;
import com.rallerel.rallerel.library.model.StockPortfolio;

public class ManualStockArrayAdapterCostBasisTextWatcher implements TextWatcher {

	private String mBeforeTextChanged;

	private ImportManualPortfolioAdapter mAdapter;
	private View mView;

	public ManualStockArrayAdapterCostBasisTextWatcher(View view, ImportManualPortfolioAdapter adapter) {
		mView = view;
		mAdapter = adapter;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The row view's tag must hold an Integer adapter position; this cast sits outside the
		// try, so a tag of another type throws here.
		Integer viewPosition = (Integer)mView.getTag();

		try {
			StockPortfolio stock = (StockPortfolio)mAdapter.getItem(viewPosition);
			if(stock != null){
				if(s != null && s.length() != 0 && !s.toString().equalsIgnoreCase("")){
					stock.setCostBasis(Double.parseDouble(s.toString()));
				}  else if(s != null && s.length() == 0 && !Double.isNaN(stock.getCostBasis())){
					LogHelper.d("Settings", "CostBasisTextWatcher put NaN");
					stock.setCostBasis(Double.NaN);
				} 	
			}
		}  catch (Exception e) {
			// Unparseable text such as "1.2.3" throws NumberFormatException and lands here, which
			// resets the cost basis to NaN.
			e.printStackTrace();
			((StockPortfolio)mAdapter.getItem(viewPosition)).setCostBasis(Double.NaN);
		}
		// A change counts as an edit only when the saved old text was non-empty and differs from
		// the new text, ignoring case; typing into an empty field never sets the flag.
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
