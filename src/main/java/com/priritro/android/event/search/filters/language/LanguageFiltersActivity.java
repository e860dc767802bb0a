/*
 * Spoken-language picker on the shared filter screen. setupComponent calls
 * LanguageFilterLoader.load with this activity as the Retrofit callback, and on a successful
 * response the result list is passed to populateItems. A transport failure and an unsuccessful
 * status both call showLoadError. On the save action every checked language is sent to analytics
 * before the base class handles the menu item.
 */
package com.priritro.android.event.search.filters.language;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.MenuItem;

import com.priritro.android.R;
import com.priritro.android.analytics.tracking.AnalyticsTracker;
import com.priritro.android.event.search.filters.FiltersActivity;
import com.priritro.android.models.LanguageResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LanguageFiltersActivity extends FiltersActivity<LanguageFilter> implements Callback<LanguageResults>
{

	/**
	 * Builds the launch Intent with the earlier selection as a parcelable list under the
	 * CHECKED_IDS extra.
	 */
	public static Intent createIntent(Context context, ArrayList<? extends Parcelable> checkedIds)
	{
		Intent intent = new Intent(context, LanguageFiltersActivity.class);
		intent.putParcelableArrayListExtra("CHECKED_IDS", checkedIds);
		return intent;
	}

	/**
	 * Sends one analytics event per checked language, in the languages category with its title; an
	 * empty list sends none.
	 */
	private void trackSelections(List<LanguageFilter> selectedCuisines)
	{
		for (LanguageFilter selectedCuisine : selectedCuisines)
		{
			AnalyticsTracker.trackFilter(this, "languages", selectedCuisine.title);
		}
	}

	@Override
	protected void setupComponent()
	{
		LanguageFilterLoader.load(this);
	}

	@Override
	public void onFailure(Call<LanguageResults> call, Throwable t)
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
	public void onResponse(Call<LanguageResults> call, Response<LanguageResults> response)
	{
		if (response.isSuccessful())
		{
			LanguageResults filterResults = response.body();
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
		return R.string.spoken_languages_title;
	}

	@Override
	protected String getScreenName()
	{
		return "LanguagePicker";
	}

}
