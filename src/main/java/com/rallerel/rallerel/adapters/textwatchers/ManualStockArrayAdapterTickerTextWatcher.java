/*
 * Writes a row's raw ticker text, unparsed, into the StockPortfolio at the row's tagged adapter
 * position, and flags the adapter when the saved old text differs from the new text.
 */
package com.rallerel.rallerel.adapters.textwatchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.rallerel.rallerel.adapters.ImportManualPortfolioAdapter;
import com.rallerel.rallerel.library.model.StockPortfolio;

public class ManualStockArrayAdapterTickerTextWatcher implements TextWatcher {

	private String mBeforeTextChanged;

	private ImportManualPortfolioAdapter mAdapter;
	private View mView;

	public ManualStockArrayAdapterTickerTextWatcher(View view, ImportManualPortfolioAdapter adapter) {
		mView = view;
		mAdapter = adapter;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String sampleTicker = "";
		Integer viewPosition = (Integer)mView.getTag();

		try {
			// A null Editable throws on toString here, and the catch then stores an empty ticker.
			sampleTicker = s.toString();
			((StockPortfolio)mAdapter.getItem(viewPosition)).setTicker(sampleTicker);
		}  catch (Exception e) {
			e.printStackTrace();
			((StockPortfolio)mAdapter.getItem(viewPosition)).setTicker("");
		}
		// Because the comparison ignores case, changing "aapl" to "AAPL" stores the new text but
		// does not mark the data as edited.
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
