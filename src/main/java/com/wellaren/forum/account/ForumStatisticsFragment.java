/*
 * Loads forum statistics for one module and shows them as a titled list card, or an empty-state
 * view when there is nothing to show. onActivityCreated reads the module id, looks up the account
 * state, hides both the card and the empty view, and starts a StatisticsLoadTask. That task
 * fetches through the forum manager and turns each non-null counter into a StatisticRow. It then
 * wraps the rows in a StatisticsCardList, decides whether the card or the empty view is visible,
 * and fades out the progress bar. The refresh menu item and request code 111 start the task again,
 * and a PrimaryBgColor of exactly "DARK" picks the dark layouts throughout.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticRow;
import com.wellaren.data.forum.ForumAccountState;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumSessionManager.ServiceResult;
import com.wellaren.task.AsyncLoadTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.family.fun.pack.videos.R;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

	/**
	 * Set in onCreate and read by every later step, so nothing here may run before onCreate; a
	 * non-ApplicationContext application object fails the cast there.
	 */
	protected ApplicationContext appContext;
	private CardViewNative statisticsCard;
	private ForumAccountState accountState;
	private TextView emptyView;
	protected long moduleId;
	/**
	 * Holds the most recent task so the refresh handler can tell whether a load is still running.
	 */
	private StatisticsLoadTask loadTask;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
									final Bundle savedInstanceState) {
		View view = null;
		// The comparison is case-sensitive, so any value other than "DARK" gets the light layout;
		// a null PrimaryBgColor throws instead.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_statistics_light, null);
		}
		return view;
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong yields 0 when the key is absent, so a missing argument loads module 0
		// rather than failing.
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");
		this.accountState = appContext.forumManager.getAccountState(this.moduleId);
		// These views are found through the activity, which works because the fragment's view is
		// attached by the time onActivityCreated runs.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		// Both start hidden; onPostExecute decides which one becomes visible.
		statisticsCard.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		// Color.parseColor throws on a malformed ActionBarBgColor; the catch only logs, so the
		// menu keeps the icon from its XML.
		try {
			MenuItem refreshIcon = menu.findItem(R.id.menu_refresh);
			// A white contrast color means the bar is dark, so the white refresh icon is used.
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
				refreshIcon.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshIcon.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Taps while a load is running are ignored, which keeps two tasks from updating the
			// card at once.
			if (loadTask == null || loadTask.status == AsyncLoadTask.Status.FINISHED) {
				loadTask = new StatisticsLoadTask();
				loadTask.execute();
			}
			break;
		}

		// Every item, refresh included, still goes through the superclass and returns its result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 111 reloads whatever the resultCode is, and skips the running-task check that
		// the refresh menu applies.
		case 111:
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
			break;
		}
	}

	private final class StatisticsLoadTask extends AsyncLoadTask {

		@Override
		protected final Object doInBackground() {
			return fetchStatistics();
		}

		@Override
		protected final void onPreExecute() {
			try {
				// getView() can be null here; the resulting exception is caught and logged, and
				// the load still proceeds.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(final Object resultObj) {
			ServiceResult<ForumStatistics> result = (ServiceResult<ForumStatistics>) resultObj;

			// Once the fragment is detached, getString and getActivity can no longer be used, so
			// the result is dropped.
			if (!isAdded()) {
				return;
			}

			if (result != null && result.success && result.data != null) {
				// Uses the default-locale pattern, so in a US locale 1234567 becomes "1,234,567".
				DecimalFormat formatter = new DecimalFormat();

				List<StatisticRow> statisticRow = new ArrayList<StatisticRow>();

				// Rows are added in a fixed order and null counters are skipped, so the list holds
				// between zero and six rows.
				if (result.data.totalThreads != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.total_threads);
					row.value = formatter.format(result.data.totalThreads);
					statisticRow.add(row);
				}
				if (result.data.totalPosts != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.total_posts);
					row.value = formatter.format(result.data.totalPosts);
					statisticRow.add(row);
				}
				if (result.data.totalMembers != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.total_members);
					row.value = formatter.format(result.data.totalMembers);
					statisticRow.add(row);
				}
				if (result.data.activeMembers != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.active_members);
					row.value = formatter.format(result.data.activeMembers);
					statisticRow.add(row);
				}
				if (result.data.totalOnline != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.total_online);
					row.value = formatter.format(result.data.totalOnline);
					statisticRow.add(row);
				}
				if (result.data.guestOnline != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.guest_online);
					row.value = formatter.format(result.data.guestOnline);
					statisticRow.add(row);
				}

				// A successful result whose six counters are all null lands here and shows the
				// empty view without a toast.
				if (statisticRow.size() > 0) {
					StatisticsCardList statisticsCardList = new StatisticsCardList(appContext);
					statisticsCardList.rows = statisticRow;
					statisticsCardList.w();
					// The first load installs the card with setCard; later loads pass the new card
					// to a(...) instead.
					if (statisticsCard.getCard() == null) {
						statisticsCard.setCard(statisticsCardList);
					} else {
						statisticsCard.a(statisticsCardList);
					}
					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					// No data for this card
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				// No data for this card
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				// A message toast appears only on the failure path, and only for a non-empty
				// message.
				if (result != null && result.message != null && result.message.length() > 0) {
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				}
			}

			try {
				View view = getView();
				// The view is null once it has been destroyed; the fade is then skipped and the
				// bar is left as it was.
				if (view != null) {
					ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
					Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOut.setAnimationListener(new ProgressFadeListener(progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

		}

		/**
		 * Runs the network load only when the cached statistics are null, then always reads
		 * through getStatistics. Any exception, including a null accountState, is logged and
		 * yields null, which onPostExecute shows as the empty view.
		 */
		private ServiceResult<ForumStatistics> fetchStatistics() {
			ServiceResult<ForumStatistics> result = null;
			try {
				if (accountState.statistics == null) {
					appContext.forumManager.loadStatistics(moduleId);
				}
				result = appContext.forumManager.getStatistics(moduleId);

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return result;
		}

	}

	/**
	 * An animation does not change a view's visibility, so this listener sets the bar to GONE once
	 * the fade ends; otherwise the bar would reappear.
	 */
	final class ProgressFadeListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public ProgressFadeListener(final ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(final Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(final Animation animation) {
		}

		@Override
		public final void onAnimationEnd(final Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	public final class StatisticsCardList extends a_2 {

		/**
		 * Must be assigned before c() runs, because c() iterates it directly and a null list would
		 * throw.
		 */
		List<StatisticRow> rows;
		private List<c_2> items;

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			// Provide a custom Header for this Card
			StatisticsHeaderCard header = new StatisticsHeaderCard(v);
			// No imageUrl is assigned here, so the header's a(View) hides the icon and shows only
			// this title.
			header.A = getString(R.string.statistics);
			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		/**
		 * Builds one list item for each statistic row.
		 *
		 * @return the list items
		 */
		@Override
		protected final List<c_2> c() {

			// The list is rebuilt from rows on each call, and every item gets the same grey list
			// icon.
			items = new ArrayList<c_2>();
			for (StatisticRow row : rows) {
				StatisticsRowItem rowItem = new StatisticsRowItem(this);
				rowItem.label = row.label;
				rowItem.value = row.value;
				rowItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
				items.add(rowItem);
			}

			return items;
		}

		/**
		 * This method overrides the default view for ListObject.
		 *
		 * @param statisticsRowItem the row item to show
		 * @param convertView the row view
		 * @return the filled row view
		 */
		@Override
		public final View a(final c_2 statisticsRowItem, final View convertView) {
			// Setup the ui elements inside the row layout
			TextView txtLabel = (TextView) convertView.findViewById(R.id.row_label);
			TextView txtValue = (TextView) convertView.findViewById(R.id.row_value);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

			StatisticsRowItem rowItem = (StatisticsRowItem) statisticsRowItem;

			txtLabel.setText(rowItem.label);
			// Values longer than 20 characters keep their first 19 plus "...": a 25-character
			// value shows as 22 characters, while a value of exactly 20 is shown whole.
			if (rowItem.value.length() > 20) {
				txtValue.setText(rowItem.value.substring(0, 19) + "...");
			} else {
				txtValue.setText(rowItem.value);
			}
			icon.setImageResource(rowItem.iconRes);
			// Tints the icon a light blue at alpha 200 of 255, the same in both themes.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		public final class StatisticsRowItem extends a_3 {

			public String label;
			public String value;
			public int iconRes;

			public StatisticsRowItem(final it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				// The anonymous object casts the item back to StatisticsRowItem and toasts its
				// full value, which shows text the row cut off.
				d_2 listener = new d_2() {
					@Override
					public final void a(final c_2 item) {
						StatisticsRowItem rowItem = (StatisticsRowItem) item;
						Toast.makeText(appContext, rowItem.value, Toast.LENGTH_LONG).show();
					}
				};

				a(listener);
			}
		}

		@Override
		public final int d() {
			// Chooses the row layout by theme with the same exact "DARK" test used for the
			// fragment's layout.
			int r = R.layout.forum_statistics_cardwithlist_item_light;
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				r = R.layout.forum_statistics_cardwithlist_item_dark;
			}
			return r;
		}

		public StatisticsCardList(final Context context) {
			super(context);
		}

		public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {

			public String imageUrl;

			public StatisticsHeaderCard(final Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void a(final View view) {

				// A null view makes the header skip all binding.
				if (view == null) {
					return;
				}

				SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (image != null) {
					// TextUtils.isEmpty covers both null and "", and either one hides the image.
					if (TextUtils.isEmpty(imageUrl)) {
						image.setVisibility(View.GONE);
					} else {
						// Failures from Uri parsing or from building the controller are only
						// logged, and the image view stays visible.
						try {
							image.setController(com.facebook.drawee.a.a.a_2.a.b()
									.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl))
											.a())
									.a(false)
									.a(image.getController())
									.c());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}

				TextView title = (TextView) view.findViewById(R.id.card_header_title);
				if (title != null) {
					// A holds the title that a() in StatisticsCardList assigned.
					title.setText(A);
					if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
						title.setTextColor(
								appContext.getResources().getColor(R.color.theme_dark_title));
					} else {
						title.setTextColor(
								appContext.getResources().getColor(R.color.theme_light_title));
					}
				}

			}

		}

	}
}
