/*
 * Shows one build step as an icon, title, subtitle, progress bar and a percent counter that turns
 * into a check mark on completion or a cross on failure. Progress is set directly through
 * setProgress or advanced by updateProgressAutomatically, whose background thread posts each step
 * to the UI thread through mHandler. Both paths end in setInternalProgress. Reaching the bar's max
 * triggers the completion display, and downloadIsFailed sets mIsFailed so queued automatic steps
 * are ignored afterwards. The worker thread and the UI thread share mNeedToStopTheTimer and
 * mProgressThread, which are volatile for that reason.
 */
package com.rallerel.rallerel.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;

public class BuildPortfolioDownloadIndicator extends RelativeLayout {

	/**
	 * Time budget in milliseconds for the halfway animation, spread over the target value.
	 */
	private static final int sAnimationExecutionTime = 5000;

	private TextView mTitleTextView;
	private TextView mSubTitleTextView;
	private TextView mProgressStatusTextView;
	private ImageView mActionImageView;
	private ImageView mCheckMarkImageView;
	private ProgressBar mProgressBar;

	private boolean mIsProgressStarted;
	private boolean mIsFailed;

	private volatile Thread mProgressThread;
	private int mProgressToAchieve;
	private volatile boolean mNeedToStopTheTimer;
	private Handler mHandler = new Handler();

	public BuildPortfolioDownloadIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		buildLayoutAndInitStuff(attrs, defStyle);
	}

	public BuildPortfolioDownloadIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildLayoutAndInitStuff(attrs, 0);
	}

	public BuildPortfolioDownloadIndicator(Context context) {
		super(context);
		buildLayoutAndInitStuff(null, 0);
	}

	private void buildLayoutAndInitStuff(AttributeSet attrs, int defStyle) {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.view_building_portfolio_progress_view, this, true);
		initializeViews();
		setUpViews(attrs, defStyle);
	}

	private void initializeViews() {
		mTitleTextView = (TextView) findViewById(R.id.buildportfolio_progressview_title);
		mSubTitleTextView = (TextView) findViewById(R.id.buildportolio_progressview_subtitle);
		mProgressStatusTextView = (TextView) findViewById(R.id.buildportfolio_progressview_progresscounter);
		mActionImageView = (ImageView) findViewById(R.id.buildportfolio_progressview_icon);
		mCheckMarkImageView = (ImageView) findViewById(R.id.buildportfolio_progressview_checkmark);
		mProgressBar = (ProgressBar) findViewById(R.id.buildportfolio_progressview_progressBar);
	}

	private void setUpViews(AttributeSet attrs, int defStyle) {
		mTitleTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getContext()));
		mSubTitleTextView.setTypeface(TypeFacesManager.getIcsRobotoRegular(getContext()));
		mProgressStatusTextView.setTypeface(TypeFacesManager.getIcsRobotoBold(getContext()));

		// process the attributes set in xml
		if (attrs != null) {
			// The styleable indices are 0 for the icon, 1 for the progress drawable, 2 for the
			// title, 3 for the max (default 100) and 4 for the start progress (default 0).
			final TypedArray ta = getContext().obtainStyledAttributes(attrs,
					R.styleable.BuildPortfolioDownloadIndicator, defStyle, 0);

			if (mActionImageView != null) {
				mActionImageView.setImageDrawable(ta.getDrawable(0));
			}

			if (mProgressBar != null) {
				mProgressBar.setProgressDrawable(ta
						.getDrawable(1));
				int maxProgress = ta.getInt(3, 100);
				mProgressBar.setMax(maxProgress);
				int progressValue = ta.getInt(4, 0);
				// Max is set first because setProgress compares against it, so a start value at or
				// above max shows the completed state at once.
				setProgress(progressValue);
			}

			if (mTitleTextView != null) {
				final String textSource = ta.getString(2);
				mTitleTextView.setText(textSource);
			}

			ta.recycle();
		}
	}

	/**
	 * Progress 0 resets the started flag and keeps the text colours. Any value below max turns the
	 * text white and shows it raw with a percent sign, so 42 reads "42%". This matches a true
	 * percentage only when max is 100.
	 */
	private void setInternalProgress(int progress, boolean needToStopTheTimerIfRunning) {
		if (mProgressBar != null) {

			/*
			 * If the timer is running and we set the progress we need to stop
			 * it so it won't interfere with setting the real progress.
			 */
			if (needToStopTheTimerIfRunning) {
				mNeedToStopTheTimer = true;
			}

			if (progress >= mProgressBar.getMax()) {
				mProgressBar.setProgress(mProgressBar.getMax());
				downloadIsComplete();
			} else {
				if (progress == 0) {
					mIsProgressStarted = false;
				} else {
					mIsProgressStarted = true;
				}

				if (mIsProgressStarted) {
					changeFontColorsToProgress();
				}
				mProgressBar.setProgress(progress);
				if (mProgressStatusTextView != null) {

					// If the counter was hidden by a previous completion or failure it comes back
					// and the check mark is hidden again.
					if (mProgressStatusTextView.getVisibility() != View.VISIBLE) {
						mProgressStatusTextView.setVisibility(View.VISIBLE);
						if (mCheckMarkImageView != null && mCheckMarkImageView.getVisibility() == View.VISIBLE) {
							mCheckMarkImageView.setVisibility(View.GONE);
						}
					}

					mProgressStatusTextView.setText(progress + "%");
				}
			}
		}
	}

	/**
	 * A manual value stops any running automatic thread.
	 */
	public void setProgress(int progress) {
		setInternalProgress(progress, true);
	}

	/*
	 * Advances the progress step by step on a background thread, either up to
	 * the max or halfway to it.
	 */
	public void updateProgressAutomatically(final boolean isGoingToEnd) {
		// Setting the flag and clearing the reference retires the old thread, whose loop also
		// exits once mProgressThread points to a different thread.
		if (mProgressThread != null) {
			mNeedToStopTheTimer = true;
			mProgressThread = null;

		}

		mProgressThread = new Thread(new Runnable() {

			@Override
			public void run() {
				int sleepInterval;
				int progress;
				mNeedToStopTheTimer = false;
				progress = mProgressBar.getProgress();
				if (isGoingToEnd) {
					mProgressToAchieve = mProgressBar.getMax();
					// Going to the end steps one unit every 50 ms, so 0 to 100 takes about 5
					// seconds.
					sleepInterval = 50;
				} else {
					// The target is halfway from the current value to max, and the step time is
					// the budget divided by the target. With max 100 and progress 20 the target is
					// 60, and each step sleeps 5000 / 60 = 83 ms.
					mProgressToAchieve = (mProgressBar.getMax() - progress) / 2 + progress;
					sleepInterval = sAnimationExecutionTime / mProgressToAchieve;
				}

				// The identity check ends this loop as soon as a newer call replaces
				// mProgressThread.
				while (!mNeedToStopTheTimer && Thread.currentThread() == mProgressThread) {
					if (mProgressBar != null && !mNeedToStopTheTimer && Thread.currentThread() == mProgressThread) {
						progress = mProgressBar.getProgress();
						if (progress < mProgressToAchieve) {
							progress++;
							final int finalProgress = progress;
							// The UI is changed only on the handler's thread. False is passed so
							// the timer doesn't stop itself, and steps already queued when a
							// failure happens are skipped through mIsFailed.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									if (!mIsFailed) {
										setInternalProgress(finalProgress, false);
									}
								}
							});
							try {
								Thread.sleep(sleepInterval);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							mNeedToStopTheTimer = true;
						}
					} else {
						mNeedToStopTheTimer = true;
					}
				}
			}
		});
		mProgressThread.start();
	}

	private void changeFontColorsToProgress() {
		if (mTitleTextView != null) {
			mTitleTextView.setTextColor(getResources().getColor(R.color.rallerel_white));
		}

		if (mSubTitleTextView != null) {
			mSubTitleTextView.setTextColor(getResources().getColor(R.color.rallerel_white));
		}

		if (mProgressStatusTextView != null) {
			mProgressStatusTextView.setTextColor(getResources().getColor(R.color.rallerel_white));
		}
	}

	public void setTitle(String title) {
		if (mTitleTextView != null) {
			mTitleTextView.setText(title);
		}
	}

	public void setSubTitle(String title) {
		if (mSubTitleTextView != null) {
			mSubTitleTextView.setText(title);
		}
	}

	private void downloadIsComplete() {
		changeFontColorsToProgress();

		if (mProgressStatusTextView != null) {
			mProgressStatusTextView.setVisibility(View.GONE);
		}

		if (mCheckMarkImageView != null) {
			mCheckMarkImageView.setVisibility(View.VISIBLE);
		}

		changeSubtitleVisibilityToVisible();
	}

	/**
	 * The cross image replaces the check mark, and the bar is filled to max with the failure
	 * drawable.
	 */
	public void downloadIsFailed() {
		mNeedToStopTheTimer = true;
		if (mProgressStatusTextView != null) {
			mProgressStatusTextView.setVisibility(View.GONE);
		}

		if (mCheckMarkImageView != null) {
			mCheckMarkImageView.setImageDrawable(getResources().getDrawable(R.drawable.image_cross));
			mCheckMarkImageView.setVisibility(View.VISIBLE);
		}

		if (mProgressBar != null && !mIsFailed) {
			// The new drawable takes over the old one's bounds so it draws in the same area. The
			// mIsFailed guard means the swap happens only once.
			Rect bounds = mProgressBar.getProgressDrawable().getBounds();

			mProgressBar.setProgressDrawable(getResources().getDrawable(
					R.drawable.progressbar_building_brokerage_failed_progressindicator));
			mProgressBar.getProgressDrawable().setBounds(bounds);
			mProgressBar.setProgress(mProgressBar.getMax());
			mIsFailed = true;
		}

		if (mSubTitleTextView != null) {
			mSubTitleTextView.setText(R.string.failed);
		}
		changeSubtitleVisibilityToVisible();
	}

	public void setProgressImage(int resourceId) {
		if (mActionImageView != null) {
			mActionImageView.setImageDrawable(getResources().getDrawable(resourceId));
		}
	}

	/**
	 * Returns 0 when the layout has no progress bar.
	 */
	public int getProgress() {
		if (mProgressBar != null) {
			return mProgressBar.getProgress();
		} else {
			return 0;
		}
	}

	private void changeSubtitleVisibilityToVisible() {
		if (mSubTitleTextView != null) {
			mSubTitleTextView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Returns 0 when the layout has no progress bar, like getProgress.
	 */
	public int getMaxProgress() {
		if (mProgressBar != null) {
			return mProgressBar.getMax();
		} else {
			return 0;
		}
	}
}
