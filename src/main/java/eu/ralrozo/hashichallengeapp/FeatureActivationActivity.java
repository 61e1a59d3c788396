/*
 * Builds a purchase form where the player spends coins from the shared GameSettings store on
 * larger boards, more bridges per coast, three on/off options, extra challenges and an ad-free
 * period, and can earn more coins by watching a rewarded ad. onStart reads the owned levels and
 * the coin balance, and pins each slider's minimum to what is already owned. Each valueChanged
 * broadcast reaches the receiver, which calls recalculateCost to total the price and then
 * refreshSliderLimits to mark how far each slider can still go within the budget. All prices come
 * from costOfRange, where the k-th step above a base costs k times a weight, so each step costs
 * more than the one before. buttonClickPurchaseFeatures writes the chosen levels back, deducts
 * pendingCost and saves the store.
 */
package eu.ralrozo.hashichallengeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.l_2;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Calendar;
import java.util.Locale;

import app.puzzle.GameSettings;
import app.puzzle.StatsTracker;

/**
 * Activity holding Controls necessary for the user to purchase game features.
 */
public class FeatureActivationActivity extends AppCompatActivity {
	/**
	 * Sum of the prices of all current selections, rebuilt from zero by recalculateCost; it is the
	 * amount charged on purchase and is subtracted from the budget in refreshSliderLimits.
	 */
	public int pendingCost = 0;
	public GameSettings featureStore;
	/**
	 * Coin balance, read from the store in onStart and again after an ad reward; it is not reduced
	 * while selecting, and the remaining budget is shown as availableCoins minus pendingCost.
	 */
	public int availableCoins;
	/**
	 * Set only by the load callback and null until the first ad has loaded, which
	 * buttonClickEarnCoins checks before showing it.
	 */
	public RewardedAd rewardedAd;
	/**
	 * Handles the two in-app input broadcasts registered in onCreate, reading and updating views
	 * of the layout set there.
	 */
	public final BroadcastReceiver inputEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			switch (intent.getAction()) {
				case "eu.ralrozo.hashichallengeapp.inputEvent.valueChanged":
					// Only the ad-free slider gets a text label here; its value selects a string
					// resource named ad_free_ plus the value, so one must exist for each slider
					// value 0 to 5, since getIdentifier returns 0 for an unknown name and
					// getString then throws.
					if (intent.getIntExtra("id", 0) == R.id.featureActivationSliderAdFreeTime) {
						((TextView) FeatureActivationActivity.this.findViewById(R.id.featureActivationLabelAdFreeTime)).setText(
								String.format(
										Locale.getDefault(),
										"%s %s",
										getResources().getString(R.string.form_feature_activation_label_ad_free_time),
										getResources().getString(
												getResources().getIdentifier(
														"ad_free_" + intent.getIntExtra("value", 0),
														"string",
														"eu.ralrozo.hashichallengeapp"))));
					}
					// Runs for a change of any slider, not only the ad-free one, so the price and
					// the recommended limits stay current.
					FeatureActivationActivity.this.recalculateCost();
					break;
				case "eu.ralrozo.hashichallengeapp.inputEvent.optionTapped":
					// Shows the name and description of the tapped challenge, looked up by the
					// resource names challenge_N and description_challenge_N, where N is the
					// tapped value; onStart hides both views and the first tap makes them visible.
					// No cost is recalculated here.
					if (intent.getIntExtra("id", 0) == R.id.featureActivationChallengePicker) {
						TextView labelLastTappedChallenge = FeatureActivationActivity.this.findViewById(
								R.id.featureActivationLabelChallengeLastTapped);
						TextView descriptionLastTappedChallenge = FeatureActivationActivity.this.findViewById(
								R.id.featureActivationDescriptionChallengeLastTapped);
						labelLastTappedChallenge.setText(
								String.format(
										Locale.getDefault(),
										"%s %s",
										getResources().getString(
												R.string.form_feature_activation_label_challenge_last_tapped),
										getResources().getString(
												getResources().getIdentifier(
														"challenge_" + intent.getIntExtra("value", 0),
														"string",
														"eu.ralrozo.hashichallengeapp"))));
						descriptionLastTappedChallenge.setText(
								getResources().getString(
										getResources().getIdentifier(
												"description_challenge_" + intent.getIntExtra("value", 0),
												"string",
												"eu.ralrozo.hashichallengeapp")));
						labelLastTappedChallenge.setVisibility(View.VISIBLE);
						descriptionLastTappedChallenge.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(getResources().getString(R.string.app_name)
				+ " - "
				+ getResources().getString(R.string.activityFeaturesTitle));

		IntentFilter filter = new IntentFilter();
		filter.addAction("eu.ralrozo.hashichallengeapp.inputEvent.valueChanged");
		filter.addAction("eu.ralrozo.hashichallengeapp.inputEvent.optionTapped");
		// From API 33 a receiver for non-system broadcasts must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The receiver stays
		// registered until onDestroy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(inputEventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(inputEventReceiver, filter);
		}

		setContentView(R.layout.activity_feature_activation);

		// Called after setContentView because loadRewardedAd looks up the Earn Coins button in the
		// layout.
		loadRewardedAd();
	}

	@Override
	public final void onStart() {
		super.onStart();

		// The store is read again on every start, and every slider below is reset to its owned
		// level, so unpurchased selections are dropped and pendingCost starts at zero to match.
		this.featureStore = GameSettings.getInstance();

		this.pendingCost = 0;
		this.availableCoins = this.featureStore.getValue("coins");

		TextView budget = (TextView) findViewById(R.id.featureActivationBudget);
		TextView costs = (TextView) findViewById(R.id.featureActivationCosts);
		TextView budgetLeft = (TextView) findViewById(R.id.featureActivationBudgetLeft);
		SliderView columnSlider = (SliderView) findViewById(R.id.featureActivationSliderColumns);
		SliderView rowSlider = (SliderView) findViewById(R.id.featureActivationSliderRows);
		SliderView bridgeCountSlider = (SliderView) findViewById(R.id.featureActivationSliderBridgesPerCoast);
		SliderView bridgeCountProbabilitiesSlider = (SliderView) findViewById(
				R.id.featureActivationSliderBridgesPerCoastProbabilities);
		SliderView bridgeLengthSlider = (SliderView) findViewById(R.id.featureActivationSliderMaxBridgeLength);
		SliderView netDensitySlider = (SliderView) findViewById(R.id.featureActivationSliderNetDensity);
		SliderView timeSlider = (SliderView) findViewById(R.id.featureActivationSliderAdFreeTime);
		ChallengePickerView challengePicker = (ChallengePickerView) findViewById(R.id.featureActivationChallengePicker);
		TextView challengePickerLabel = (TextView) findViewById(R.id.featureActivationLabelChallengeLastTapped);
		TextView challengePickerDescription = (TextView) findViewById(
				R.id.featureActivationDescriptionChallengeLastTapped);

		int numColumns = this.featureStore.getValue("columnsActivated");
		int numRows = this.featureStore.getValue("rowsActivated");
		int numBridgesPerCoast = this.featureStore.getValue("bridgesPerCoastActivated");
		int bridgeCountProbabilities = this.featureStore.getValue("bridgesPerCoastProbabilitiesActivated");
		int bridgeLength = this.featureStore.getValue("maxBridgeLengthActivated");
		int netDensity = this.featureStore.getValue("netDensityActivated");
		int[] activeChallenges = this.featureStore.activeChallenges;

		// The minimum equals the owned level, so an owned feature cannot be reduced and
		// costOfRange charges only for steps above it; 40 columns is a fixed cap.
		columnSlider.setMinValue(numColumns);
		columnSlider.setMaxValue(40);
		columnSlider.setValue(numColumns);

		rowSlider.setMinValue(numRows);
		rowSlider.setMaxValue(60);
		rowSlider.setValue(numRows);

		bridgeCountSlider.setMinValue(numBridgesPerCoast);
		bridgeCountSlider.setMaxValue(4);
		bridgeCountSlider.setValue(numBridgesPerCoast);

		// These three are on/off switches with range 0 to 1; an owned one gets minimum 1 and stays
		// on.
		bridgeCountProbabilitiesSlider.setMinValue(bridgeCountProbabilities);
		bridgeCountProbabilitiesSlider.setMaxValue(1);
		bridgeCountProbabilitiesSlider.setValue(bridgeCountProbabilities);

		bridgeLengthSlider.setMinValue(bridgeLength);
		bridgeLengthSlider.setMaxValue(1);
		bridgeLengthSlider.setValue(bridgeLength);

		netDensitySlider.setMinValue(netDensity);
		netDensitySlider.setMaxValue(1);
		netDensitySlider.setValue(netDensity);

		challengePicker.setChallengesToPick(l_2.getDefaultValues());
		challengePicker.initChallenges(activeChallenges, true);
		challengePicker.setShow3DLine(false);
		challengePickerLabel.setVisibility(View.GONE);
		challengePickerDescription.setVisibility(View.GONE);

		// The ad-free level is not stored as owned state, so it always starts at 0 (none) and runs
		// up to level 5.
		timeSlider.setMinValue(0);
		timeSlider.setMaxValue(5);
		timeSlider.setValue(0);

		budget.setText(String.format(Locale.getDefault(), "%,d", this.featureStore.getValue("coins")));
		costs.setText(String.format(Locale.getDefault(), "%,d", this.pendingCost));
		budgetLeft.setText(String.format(Locale.getDefault(), "%,d", this.availableCoins));

		// Needs the slider values and pendingCost set above, since each recommended maximum is
		// computed from them.
		refreshSliderLimits();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate.
		this.unregisterReceiver(this.inputEventReceiver);
	}

	/**
	 * Steps up from the given value and returns the value at which the summed step costs reach the budget.
	 */
	public final int maxValueWithinBudget(int baseValue, int value, int weight, int discount) {
		// Price of the next step, from value to value + 1: the step k places above baseValue costs
		// k times weight, matching costOfRange. Example: baseValue 8, value 10, weight 100 gives
		// 300.
		int stepCost = (value + 1 - baseValue) * weight;
		int totalCost = 0;
		while (true) {
			totalCost += stepCost;
			// The budget is availableCoins plus discount, and callers pass a negative discount
			// equal to what the other selections cost. Returns the last value whose cumulative
			// step cost stays strictly below the budget: with 1000 coins, zero discount and the
			// example above, totals run 300, 700, 1200, so 12 is returned. A budget of zero or
			// less returns the starting value; weight must be positive or the loop never ends.
			if (totalCost >= this.availableCoins + discount) {
				return value;
			}
			value++;
			stepCost += weight;
		}
	}

	public final void refreshSliderLimits() {
		SliderView bridgesPerCoastSlider;
		SliderView columnSlider;
		SliderView rowSlider;
		SliderView adFreeTimeSlider;
		int cost;

		columnSlider = (SliderView) findViewById(R.id.featureActivationSliderColumns);
		cost = costOfRange(8,
		                   columnSlider.getMinValue(),
		                   columnSlider.getValue(),
		                   100) - this.pendingCost;
		// cost is this slider's own price minus the total, that is, minus what every other
		// selection costs, so the recommended maximum counts only the coins they leave free.
		// Example: pendingCost 1500 with columns at 700 gives a discount of -800.
		columnSlider.setMaxRecommendedValue(maxValueWithinBudget(8, columnSlider.getMinValue(), 100, cost));
		columnSlider.invalidate();

		rowSlider = (SliderView) findViewById(R.id.featureActivationSliderRows);
		cost = costOfRange(12,
		                   rowSlider.getMinValue(),
		                   rowSlider.getValue(),
		                   100) - this.pendingCost;
		// Same rule for rows, whose steps are counted from 12.
		rowSlider.setMaxRecommendedValue(maxValueWithinBudget(12, rowSlider.getMinValue(), 100, cost));
		rowSlider.invalidate();

		bridgesPerCoastSlider = (SliderView) findViewById(R.id.featureActivationSliderBridgesPerCoast);
		cost = costOfRange(1,
		                   bridgesPerCoastSlider.getMinValue(),
		                   bridgesPerCoastSlider.getValue(),
		                   1000) - this.pendingCost;
		// Bridges per coast are counted from 1, and each step weighs 1000, ten times a board step.
		bridgesPerCoastSlider.setMaxRecommendedValue(maxValueWithinBudget(
				1, bridgesPerCoastSlider.getMinValue(), 1000, cost));
		bridgesPerCoastSlider.invalidate();

		SliderView[] onOffSliders = new SliderView[3];
		int[] sliderIds = new int[] {
				R.id.featureActivationSliderBridgesPerCoastProbabilities,
				R.id.featureActivationSliderMaxBridgeLength,
				R.id.featureActivationSliderNetDensity,
		};

		// Number of switches currently on; all three share one price scale, so the n-th switch on
		// costs n times 2000, whichever switch it is.
		int selectedValues = 0;
		for (int i = 0; i < sliderIds.length; i++) {
			onOffSliders[i] = (SliderView) findViewById(sliderIds[i]);
			selectedValues += onOffSliders[i].getValue();
		}
		for (SliderView onOffSlider : onOffSliders) {
			if (onOffSlider.getMinValue() != 0) {
				// these sliders can only be changed from 0 to 1 (disallow removal of this feature)
				continue;
			}

			if (onOffSlider.getValue() == 1) {
				// For a switch that is on, cost is its marginal price, selectedValues times 2000;
				// with two on, T(2) - T(1) = 2 gives 4000. It is recommended only if that price is
				// below the balance and the rest of the pending total, pendingCost - cost, is
				// below it too.
				cost = costOfRange(0, selectedValues - 1, selectedValues, 2000);
				if (cost >= this.availableCoins || this.pendingCost - cost >= this.availableCoins) {
					onOffSlider.setMaxRecommendedValue(0);
				}
				else {
					onOffSlider.setMaxRecommendedValue(1);
				}
			}
			else {
				// For a switch that is off, cost is what turning it on would add, (selectedValues
				// + 1) times 2000, so 2000 with none on; it is recommended only if the pending
				// total plus that stays below the balance.
				cost = costOfRange(0, selectedValues, selectedValues + 1, 2000);
				if (this.pendingCost + cost >= this.availableCoins) {
					onOffSlider.setMaxRecommendedValue(0);
				}
				else {
					onOffSlider.setMaxRecommendedValue(1);
				}
			}
			onOffSlider.invalidate();
		}

		adFreeTimeSlider = (SliderView) findViewById(R.id.featureActivationSliderAdFreeTime);
		// Ad-free time has no owned level, so level n costs the full T(n) times 5000: 5000, 15000,
		// 30000, 50000 and 75000 for levels 1 to 5.
		cost = costOfRange(0,
		                   0,
		                   adFreeTimeSlider.getValue(),
		                   5000) - this.pendingCost;
		adFreeTimeSlider.setMaxRecommendedValue(maxValueWithinBudget(0, 0, 5000, cost));
		adFreeTimeSlider.invalidate();
	}

	public final void recalculateCost() {
		// Rebuilt from zero on each call, so repeated broadcasts never add the same selection
		// twice.
		this.pendingCost = 0;

		SliderView columnSlider = (SliderView) findViewById(R.id.featureActivationSliderColumns);
		SliderView rowSlider = (SliderView) findViewById(R.id.featureActivationSliderRows);
		SliderView bridgeCountSlider = (SliderView) findViewById(R.id.featureActivationSliderBridgesPerCoast);
		SliderView bridgeCountProbabilitiesSlider = (SliderView) findViewById(
				R.id.featureActivationSliderBridgesPerCoastProbabilities);
		SliderView bridgeLengthSlider = (SliderView) findViewById(R.id.featureActivationSliderMaxBridgeLength);
		SliderView netDensitySlider = (SliderView) findViewById(R.id.featureActivationSliderNetDensity);
		SliderView timeSlider = (SliderView) findViewById(R.id.featureActivationSliderAdFreeTime);
		ChallengePickerView challengePicker = (ChallengePickerView) findViewById(R.id.featureActivationChallengePicker);
		TextView costs = (TextView) findViewById(R.id.featureActivationCosts);
		TextView budgetLeft = (TextView) findViewById(R.id.featureActivationBudgetLeft);

		// Each line charges only the steps above the slider's minimum, so an unchanged slider adds
		// nothing.
		this.pendingCost += costOfRange(8, columnSlider.getMinValue(), columnSlider.getValue(), 100);
		this.pendingCost += costOfRange(12, rowSlider.getMinValue(), rowSlider.getValue(), 100);
		this.pendingCost += costOfRange(1, bridgeCountSlider.getMinValue(), bridgeCountSlider.getValue(), 1000);
		// The three switches are priced as one count: owned switches sum to the lower bound and
		// selected ones to the upper, so one owned plus one newly selected costs (T(2) - T(1))
		// times 2000 = 4000.
		this.pendingCost += costOfRange(0,
		                                bridgeCountProbabilitiesSlider.getMinValue() +
		                                bridgeLengthSlider.getMinValue() +
		                                netDensitySlider.getMinValue(),
		                                bridgeCountProbabilitiesSlider.getValue() +
		                                bridgeLengthSlider.getValue() +
		                                netDensitySlider.getValue(),
		                                2000);
		// Challenges use the stored challengesPurchased count as the lower bound and the number
		// picked as the upper, with the same 2000 weight as the switches.
		this.pendingCost += costOfRange(0,
		                                this.featureStore.getValue("challengesPurchased"),
		                                challengePicker.getNumPicked(),
		                                2000);
		this.pendingCost += costOfRange(0, 0, timeSlider.getValue(), 5000);

		costs.setText(String.format(Locale.getDefault(), "%,d", this.pendingCost));
		budgetLeft.setText(String.format(Locale.getDefault(), "%,d", this.availableCoins - this.pendingCost));
		// Red text once the total exceeds the balance; the remaining amount can then show
		// negative.
		budgetLeft.setTextColor(this.pendingCost > this.availableCoins ? 0xFFFF1000 : 0xFF000000);

		// Must follow the new total, since each limit subtracts pendingCost.
		refreshSliderLimits();
	}

	/**
	 * Difference of the triangular numbers n * (n + 1) / 2 of both step counts, multiplied by the weight.
	 */
	public static int costOfRange(int minValue, int minRecommend, int value, int weight) {
		// Step counts from minValue: n for the selected value and for the lower bound, each turned
		// into the triangular number T(n) below.
		int triangleLeft = value - minValue;
		int triangleLeftHalf = triangleLeft / 2;
		int triangleLeftPrevious = minRecommend - minValue;
		int triangleLeftPreviousHalf = triangleLeftPrevious / 2;

		// Computes n(n + 1) / 2 without dividing: for even n = 2k the first term is zero and (2k +
		// 1)k remains; for odd n = 2k + 1 it is (2k + 1) + (2k + 1)k = (2k + 1)(k + 1). Example:
		// minValue 8, minRecommend 10, value 12, weight 100 gives (T(4) - T(2)) * 100 = (10 - 3) *
		// 100 = 700, the third and fourth steps at 300 and 400. Equal bounds give zero.
		return ((triangleLeft & 1) * triangleLeft + (triangleLeftHalf * 2 + 1) * triangleLeftHalf -
				((triangleLeftPrevious & 1) * triangleLeftPrevious +
				 (triangleLeftPreviousHalf * 2 + 1) * triangleLeftPreviousHalf)) * weight;
	}

	/**
	 * Loads a new rewarded advertisement and shows the Earn Coins button once it is ready to be displayed.
	 */
	public final void loadRewardedAd() {
		final Button earnButton = (Button) findViewById(R.id.buttonEarnCoins);

		// Hidden until an ad is ready, so the button cannot be pressed without one; only
		// onAdLoaded shows it again, so it stays hidden if the load does not succeed.
		earnButton.setVisibility(View.INVISIBLE);

		AdRequest adRequest = new AdRequest(new AdRequest.Builder());

		RewardedAd.load(
				this,
				"ca-app-pub-0000000000000000/0000000000",
				adRequest,
				new RewardedAdLoadCallback() {
					/**
					 * Callback to be executed when the advertisement is successfully loaded and ready to be displayed.
					 * @param rewardedAd The advertisement to display.
					 */
					public void onAdLoaded(RewardedAd rewardedAd) {
						// Kept for buttonClickEarnCoins to show.
						FeatureActivationActivity.this.rewardedAd = rewardedAd;
						earnButton.setVisibility(View.VISIBLE);
					}
				}
		);
	}

	/**
	 * Click-handler for the Cancel button, closes the form without purchasing anything.
	 * @param view The clicked button.
	 */
	@SuppressWarnings("unused")
	public void buttonClickCancelPurchase(View view) {
		// Nothing has been written to the store, so every selection is dropped.
		this.finish();
	}

	/**
	 * Click-handler for the Earn Coins button, shows the loaded rewarded advertisement.
	 * @param view The clicked button.
	 */
	@SuppressWarnings("unused")
	public void buttonClickEarnCoins(View view) {
		// Nothing happens until an ad has loaded.
		if (this.rewardedAd != null) {
			final FeatureActivationActivity self = this;
			this.rewardedAd.show(this, new OnUserEarnedRewardListener() {
				/**
				 * User watched rewarded ad, register earnings and prepare for showing the next one.
				 */
				public void onUserEarnedReward() {
					final GameSettings gameSettings = GameSettings.getInstance();
					// A fixed reward of 1000 coins goes into the store at once, not on purchase,
					// and is also counted in the statistics.
					gameSettings.setValue("coins", gameSettings.getValue("coins") + 1000);
					StatsTracker.getInstance().increment("counterCoinsEarnedByAds", 1000);

					// Starts loading the next ad, which hides the button until that ad is ready.
					self.loadRewardedAd();

					TextView budget = (TextView) findViewById(R.id.featureActivationBudget);
					// The balance is read again so the budget label, remaining amount and limits
					// include the reward; recalculateCost refreshes the latter two.
					self.availableCoins = GameSettings.getInstance().getValue("coins");
					budget.setText(String.format(Locale.getDefault(), "%,d", self.availableCoins));
					budget.invalidate();
					self.recalculateCost();
				}
			});
		}
	}

	/**
	 * Click-handler for the purchase button, stores the selected features and spends the coins.
	 * @param view The clicked button.
	 */
	@SuppressWarnings("unused")
	public void buttonClickPurchaseFeatures(View view) {
		// Equality is allowed, so spending the whole balance buys, although the recommended limits
		// stop strictly below it; above the balance the click does nothing.
		if (this.pendingCost <= this.availableCoins) {
			SliderView columnSlider = (SliderView) findViewById(R.id.featureActivationSliderColumns);
			SliderView rowSlider = (SliderView) findViewById(R.id.featureActivationSliderRows);
			SliderView bridgesPerCoastSlider = (SliderView) findViewById(
					R.id.featureActivationSliderBridgesPerCoast);
			SliderView bridgesPerCoastProbabilitiesSlider = (SliderView) findViewById(
					R.id.featureActivationSliderBridgesPerCoastProbabilities);
			SliderView maxBridgeLengthSlider = (SliderView) findViewById(R.id.featureActivationSliderMaxBridgeLength);
			SliderView netDensitySlider = (SliderView) findViewById(R.id.featureActivationSliderNetDensity);
			SliderView adFreeTimeSlider = (SliderView) findViewById(R.id.featureActivationSliderAdFreeTime);
			ChallengePickerView challengePickerView = (ChallengePickerView) findViewById(
					R.id.featureActivationChallengePicker);

			// The spending is recorded, then the coins deducted and the slider values stored as
			// the new owned levels, which become the slider minimums on the next onStart.
			StatsTracker.getInstance().increment("counterCoinsSpent", this.pendingCost);
			this.featureStore.setValue("coins", this.availableCoins - this.pendingCost);

			this.featureStore.setValue("columnsActivated", columnSlider.getValue());
			this.featureStore.setValue("rowsActivated", rowSlider.getValue());
			this.featureStore.setValue("bridgesPerCoastActivated", bridgesPerCoastSlider.getValue());
			this.featureStore.setValue("bridgesPerCoastProbabilitiesActivated",
			                           bridgesPerCoastProbabilitiesSlider.getValue());
			this.featureStore.setValue("maxBridgeLengthActivated", maxBridgeLengthSlider.getValue());
			this.featureStore.setValue("netDensityActivated", netDensitySlider.getValue());

			// Each picked id is mapped to its index in the default list; a newly activated
			// challenge raises challengeCount, which skips 2 by going from 1 straight to 3.
			// rebuildActiveChallenges runs for every id found, even one already active.
			for (int challengeId : challengePickerView.getChallengesPicked()) {
				int[] challenges = l_2.getDefaultValues();
				int challengeIndex = -1;
				// Only the first five entries of l_2.getDefaultValues() are searched; picked ids not found there
				// are skipped.
				for (int i = 0; i < 5; i++) {
					if (challenges[i] == challengeId) {
						challengeIndex = i;
						break;
					}
				}
				if (challengeIndex != -1) {
					if (this.featureStore.challengeActivated[challengeIndex] == 0) {
						this.featureStore.challengeActivated[challengeIndex] = 1;
						this.featureStore.challengeCount++;
						if (this.featureStore.challengeCount == 2) {
							this.featureStore.challengeCount++;
						}
					}
					this.featureStore.rebuildActiveChallenges();
				}
			}

			// Maps the level to minutes: one hour, four hours, eight hours, one day and one week
			// for levels 1 to 5; level 0 buys nothing.
			int adFreeTimeInMinutes;
			switch (adFreeTimeSlider.getValue()) {
				case 1:
					adFreeTimeInMinutes = 60;
					break;
				case 2:
					adFreeTimeInMinutes = 240;
					break;
				case 3:
					adFreeTimeInMinutes = 480;
					break;
				case 4:
					adFreeTimeInMinutes = 24 * 60;
					break;
				case 5:
					adFreeTimeInMinutes = 7 * 24 * 60;
					break;
				default:
					adFreeTimeInMinutes = 0;
			}
			if (adFreeTimeInMinutes != 0) {
				Calendar adFreeUntil = Calendar.getInstance();
				if (!this.featureStore.hasAdsDisabledExpired()) {
					// extend the running ad-free period (stored as yyyymmdd and hhmm) instead of starting now
					adFreeUntil.set(Calendar.MINUTE, this.featureStore.adsDisabledUntilTime % 100);
					// Time is stored as hhmm, so 1430 gives hour (1430 - 30) / 100 = 14 and minute
					// 30; the date is year * 10000 + month * 100 + day, where month is Calendar's
					// zero-based month, since it is written from and read into Calendar.MONTH
					// unchanged. Seconds and milliseconds stay at the current time.
					int time = this.featureStore.adsDisabledUntilTime;
					adFreeUntil.set(Calendar.HOUR_OF_DAY, (time - time % 100) / 100);
					int date = this.featureStore.adsDisabledUntilDate;
					adFreeUntil.set(Calendar.YEAR, (date - date % 10000) / 10000);
					adFreeUntil.set(Calendar.MONTH, (date - date % 100) / 100 % 100);
					adFreeUntil.set(Calendar.DAY_OF_MONTH, date % 100);
				}
				// Calendar carries overflow into hours, days, months and years, so adding a week
				// near a month end still gives a valid date.
				adFreeUntil.add(Calendar.MINUTE, adFreeTimeInMinutes);
				this.featureStore.adsDisabledUntilDate = adFreeUntil.get(Calendar.YEAR) * 10000
						+ adFreeUntil.get(Calendar.MONTH) * 100
						+ adFreeUntil.get(Calendar.DAY_OF_MONTH);
				this.featureStore.adsDisabledUntilTime = adFreeUntil.get(Calendar.HOUR_OF_DAY) * 100
						+ adFreeUntil.get(Calendar.MINUTE);
			}

			// Coins, levels, challenges and the ad-free end are persisted in one save before the
			// form closes.
			this.featureStore.save();

			this.finish();
		}
	}
}
