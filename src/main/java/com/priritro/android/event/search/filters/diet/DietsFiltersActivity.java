/*
 * Diet picker on the shared filter screen. setupComponent starts DietsApi.fetchDiets with this
 * activity as the Retrofit callback, and the diet list from a successful response goes to
 * populateItems. A failed call or a non-success status shows the load error. Choosing the save
 * action first reports each checked diet to analytics, then the base class handles the item.
 */
package com.priritro.android.event.search.filters.diet;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.MenuItem;

import com.priritro.android.R;
import com.priritro.android.analytics.tracking.AnalyticsTracker;
import com.priritro.android.event.search.filters.FiltersActivity;
import com.priritro.android.event.search.filters.cuisine.FoodFilter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Diet picker. It reuses FoodFilter as the item type, while its results come as DietsResponse.
 */
public class DietsFiltersActivity extends FiltersActivity<FoodFilter> implements Callback<DietsResponse>
{

	/**
	 * Builds the Intent for this screen, with the previous selection stored as a parcelable list
	 * under CHECKED_IDS.
	 */
	public static Intent createIntent(Context context, ArrayList<? extends Parcelable> checkedIds)
	{
		Intent intent = new Intent(context, DietsFiltersActivity.class);
		intent.putParcelableArrayListExtra("CHECKED_IDS", checkedIds);
		return intent;
	}

	/**
	 * Sends one analytics event per checked item in the diets category, keyed by title; nothing is
	 * sent for an empty list.
	 */
	private void trackSelections(List<FoodFilter> selectedFoods)
	{
		for (FoodFilter selectedDiet : selectedFoods)
		{
			AnalyticsTracker.trackFilter(this, "diets", selectedDiet.title);
		}
	}

	@Override
	protected void setupComponent()
	{
		DietsApi.fetchDiets(this);
	}

	@Override
	public void onFailure(Call<DietsResponse> call, Throwable t)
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
	public void onResponse(Call<DietsResponse> call, Response<DietsResponse> response)
	{
		if (response.isSuccessful())
		{
			DietsResponse filterResults = response.body();
			populateItems(filterResults.getDiets());
		}
		else
		{
			showLoadError();
		}
	}

	@Override
	protected int getTitleResId()
	{
		return R.string.diets_title;
	}

	@Override
	protected String getScreenName()
	{
		return "DietPicker";
	}

}
