/*
 * Lists an advice's recommended brokerages or, when it has none, its recommended products, below a
 * header with the advice headline and button text. onCreate calls initData, initViews and
 * setupViews in that order. initData reads the advice and builds one of two adapters, adding an
 * empty placeholder row once per intent. initViews reads the advice to decide on a "See more"
 * footer, and setupViews uses both steps' results. Tapping a non-placeholder row opens
 * AdviceOptionDetail with the row position and the whole advice.
 */
package com.rallerel.rallerel.ui.activities.advice;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;
import com.rallerel.rallerel.adapters.AdviceOptionRecommendedBrokerageAdapter;
import com.rallerel.rallerel.adapters.AdviceOptionRecommendedProductsAdapter;
import com.rallerel.rallerel.library.model.advice.Advice;
import com.rallerel.rallerel.library.model.advice.RecommendedBrokerage;
import com.rallerel.rallerel.library.model.advice.RecommendedProducts;
import com.rallerel.rallerel.ui.activities.base.RalleRelActionBarActivity;
import com.rallerel.rallerel.utils.ColorUtils;

import java.util.ArrayList;

public class AdviceOption extends RalleRelActionBarActivity {

	private Advice mCurrentAdvice;

	private TextView mHeadline, mSubheading;
	private TextView mHeaderBrokerage;
	private Button mSeeMoreText;

	private View headerView;
	private View mSeeMoreFooter;

	private ListView mAdviceOptionListView;

	private AdviceOptionRecommendedBrokerageAdapter mAdviceOptionAdapter;
	private AdviceOptionRecommendedProductsAdapter mAdviceOptionRecommProductAdapter;

	/**
	 * Extra keys under which onItemClickListener sends the tapped position and the advice to
	 * AdviceOptionDetail.
	 */
	public static String ADVICE_OPTION_ID_INTENT_EXTRA_NAME = "selectedAdviceOption";
	public static String ADVICE_CURRENT_ID_INTENT_EXTRA_NAME = "currentCalues";

	/**
	 * Key of the flag recording that the advice held by this intent already contains the
	 * placeholder row.
	 */
	private static final String PLACEHOLDER_ADDED_INTENT_EXTRA_NAME = "adviceOptionPlaceholderAdded";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice_option);

		initData();
		initViews();
		setupViews();

	}
	

	private void initData() {

		// Requires the "current_advice" extra, because every later step dereferences
		// mCurrentAdvice.
		// A recreated activity shares the same intent, so its advice may already hold the placeholder.
		// The flag is read first, so the advice below is the one the intent itself keeps.
		boolean placeholderAdded = getIntent().getBooleanExtra(PLACEHOLDER_ADDED_INTENT_EXTRA_NAME, false);
		// Written back right away, so any later creation from this same intent reads true and adds
		// no second placeholder.
		getIntent().putExtra(PLACEHOLDER_ADDED_INTENT_EXTRA_NAME, true);
		mCurrentAdvice = (Advice) getIntent().getExtras().get("current_advice");

		// Brokerages win; products are used only when the brokerage list is null or empty, and if
		// both are empty neither adapter is built and no adapter is set on the list.
		if(mCurrentAdvice.getRecommendedBrokerages() != null && mCurrentAdvice.getRecommendedBrokerages().size() > 0) {

			ArrayList<RecommendedBrokerage> array = mCurrentAdvice.getRecommendedBrokerages();

			RecommendedBrokerage brokerage = new RecommendedBrokerage();
			if (!placeholderAdded) {
				// The placeholder goes into the advice's own list at index 0, so it becomes the
				// first row and shifts each real brokerage up by one.
				array.add(0, brokerage);
			}

			mAdviceOptionAdapter = new AdviceOptionRecommendedBrokerageAdapter(this, array, false);

		}else if(mCurrentAdvice.getRecommendedProducts() != null && mCurrentAdvice.getRecommendedProducts().size() > 0) {

			ArrayList<RecommendedProducts> array = mCurrentAdvice.getRecommendedProducts();

			RecommendedProducts placeholder = new RecommendedProducts();
			if (!placeholderAdded) {
				// Appended at the end: with 3 products the list shows 4 rows, and row 3 is the
				// placeholder that item clicks skip.
				array.add(placeholder);
			}

			mAdviceOptionRecommProductAdapter = new AdviceOptionRecommendedProductsAdapter(this, array, true);

		}
	}

	private void initViews() {

		headerView = findViewById(R.id.advice_detail_header_view);

		mHeadline = (TextView) headerView.findViewById(R.id.feed_advice_title);
		mSubheading = (TextView) headerView.findViewById(R.id.feed_advice_info);
		mHeaderBrokerage = (TextView) findViewById(R.id.advice_option_heade_brokerage);
		mAdviceOptionListView = (ListView) findViewById(R.id.advice_option_listView);

		// The sizes are taken after initData, so they include the placeholder: 4 brokerages plus
		// the placeholder give 5, which is more than 4 and creates the footer.
		if (  (mCurrentAdvice.getRecommendedBrokerages()!= null && mCurrentAdvice.getRecommendedBrokerages().size() > 4) ||
				(mCurrentAdvice.getRecommendedProducts()!= null && mCurrentAdvice.getRecommendedProducts().size() > 4)) {

			mSeeMoreFooter = getLayoutInflater().inflate(R.layout.view_advice_overciew_disclosure, null);
			mSeeMoreText = (Button) mSeeMoreFooter.findViewById(R.id.advice_disclosure_button);
			mSeeMoreText.setText("See more");
		}

	}

	private void setupViews() {

		
		headerView.setClickable(false);

		mHeadline.setTypeface(TypeFacesManager.getIcsRobotoBold(this));
		mSubheading.setTypeface(TypeFacesManager.getIcsRobotoBold(this));

		mHeadline.setText(mCurrentAdvice.getHeadline());
		mSubheading.setText(mCurrentAdvice.getButton());
		mSubheading.setBackgroundDrawable(ColorUtils.getAdviceBackgroundDrawableBasedOnAdviceType(mCurrentAdvice.getRecommendationType(),this));

		// Both fields are set only when initViews created the footer, so this block is skipped for
		// short lists.
		if (mSeeMoreText != null && mSeeMoreFooter != null) {
			mSeeMoreText.setTypeface(TypeFacesManager.getIcsRobotoBold(this));

			if (mAdviceOptionAdapter != null) {
				// The footer is added to the list only for brokerages; for products the button
				// gets its listener below, but its view is never added to the list.
				mAdviceOptionListView.addFooterView(mSeeMoreFooter);
			}

			mSeeMoreText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					if (mAdviceOptionAdapter != null) {
						// Switching to show all and invalidating makes the list redraw with every
						// row; the footer is then removed so it cannot be pressed again.
						mAdviceOptionAdapter.changeShowAllValue(true);
						mAdviceOptionAdapter.notifyDataSetInvalidated();

					}else if(mAdviceOptionRecommProductAdapter != null){

						mAdviceOptionRecommProductAdapter.changeShowAllValue(true);
						mAdviceOptionRecommProductAdapter.notifyDataSetInvalidated();
					}

					mAdviceOptionListView.removeFooterView(mSeeMoreFooter);
				}

			});
		}

		// Uses the same brokerage-first priority as initData, and the header label names which
		// kind of list is shown.
		if (mAdviceOptionAdapter != null) {
			mAdviceOptionListView.setAdapter(mAdviceOptionAdapter);
			mHeaderBrokerage.setText("Brokerage");
		}else if (mAdviceOptionRecommProductAdapter != null){
			mAdviceOptionListView.setAdapter(mAdviceOptionRecommProductAdapter);
			mHeaderBrokerage.setText("Fund");
		}

		// The listener field is initialized when the instance is constructed, before onCreate, so
		// it is non-null here.
		mAdviceOptionListView.setOnItemClickListener(onItemClickListener);

		mHeaderBrokerage.setTypeface(TypeFacesManager.getIcsRobotoBold(this));


	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Skip the placeholder header row (brokerages) and the placeholder last row (products)
			if((position > 0 && mAdviceOptionAdapter != null) || 
					(mAdviceOptionRecommProductAdapter != null && position < mAdviceOptionRecommProductAdapter.getCount()-1)){

				Intent i = new Intent(AdviceOption.this, AdviceOptionDetail.class);
				// The raw list position is sent: for brokerages the first real entry has position
				// 1, which matches its index in the advice's list, where the placeholder sits at
				// 0.
				i.putExtra(ADVICE_OPTION_ID_INTENT_EXTRA_NAME, position);
				i.putExtra(ADVICE_CURRENT_ID_INTENT_EXTRA_NAME, mCurrentAdvice);
				startActivity(i);

			}

		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True when home is handled here; otherwise the result comes from the superclass.
		boolean flag = false;
		
		switch (item.getItemId()) {

		case android.R.id.home:

			finish();
			flag = true;
			break;

		default:
			
			flag = super.onOptionsItemSelected(item);
			break;

		}
		return flag;
	}

}
