/*
 * Cuisine picker built on the shared filter screen. setupComponent asks FoodFilterLoader to load
 * the choices, passing this activity as the Retrofit callback, and onResponse hands the returned
 * list to populateItems. A transport failure and a non-success HTTP status both lead to
 * showLoadError. When the save action is chosen, each checked item is reported to analytics before
 * the base class handles the menu item.
 */
package com.priritro.android.event.search.filters.cuisine;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.MenuItem;

import com.priritro.android.R;
import com.priritro.android.analytics.tracking.AnalyticsTracker;
import com.priritro.android.event.search.filters.FiltersActivity;
import com.priritro.android.event.search.filters.cuisine.api.FoodFilterLoader;
import com.priritro.android.models.FoodResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CuisineFiltersActivity extends FiltersActivity<FoodFilter> implements Callback<FoodResults>
{

	/**
	 * Builds the starting Intent, carrying the prior selection as a parcelable list under the
	 * CHECKED_IDS key.
	 */
	public static Intent createIntent(Context context, ArrayList<? extends Parcelable> checkedIds)
	{
		Intent intent = new Intent(context, CuisineFiltersActivity.class);
		intent.putParcelableArrayListExtra("CHECKED_IDS", checkedIds);
		return intent;
	}

	/**
	 * Sends one analytics event per checked item, in the foods category with the item title; an
	 * empty list sends nothing.
	 */
	private void trackSelections(List<FoodFilter> selectedFoods)
	{
		for (FoodFilter selectedCuisine : selectedFoods)
		{
			AnalyticsTracker.trackFilter(this, "foods", selectedCuisine.title);
		}
	}

	@Override
	protected void setupComponent()
	{
		FoodFilterLoader.load(this);
	}

	@Override
	public void onFailure(Call<FoodResults> call, Throwable t)
	{
		showLoadError();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_save)
		{
			trackSelections(checkedFilters.getChecked());
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResponse(Call<FoodResults> call, Response<FoodResults> response)
	{
		if (response.isSuccessful())
		{
			FoodResults filterResults = response.body();
			populateItems(filterResults.getList());
		}
		else
		{
			showLoadError();
		}
	}

	@Override
	protected int getTitleResId()
	{
		return R.string.user_preferred_cuisine;
	}

	@Override
	protected String getScreenName()
	{
		return "FoodPicker";
	}

}
