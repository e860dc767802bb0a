/*
 * A base screen for multi-select filter lists. onCreate sets up the toolbar, seeds the checked set
 * from the CHECKED_IDS extra and calls setupComponent; the subclass later calls populateItems with
 * the loaded items, or showLoadError. Each row is a checkbox bound to checkedFilters, which
 * matches items by id because the items passed in and the ones loaded are separate objects. Save
 * returns the checked items under the same key with RESULT_OK, and the up arrow finishes without a
 * result.
 */
package com.priritro.android.event.search.filters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priritro.android.R;
import com.priritro.android.activities.BaseActivity;
import com.priritro.android.helpers.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker of search filters (cuisines, diets, languages): the subclass loads the items, the ones
 * given under "CHECKED_IDS" start checked, and save hands the checked ones back under the same key.
 */
public abstract class FiltersActivity<T extends Filter> extends BaseActivity {

    /** The checked items, by id. */
    public static class CheckedFilters<T extends Filter> {
        /**
         * Items are kept in the order they were checked, and each id appears at most once.
         */
        private final List<T> checked = new ArrayList<>();

        public List<T> getChecked() {
            return checked;
        }

        boolean isChecked(T filter) {
            for (T item : checked) {
                if (item.id == filter.id) return true;
            }
            return false;
        }

        void set(T filter, boolean isChecked) {
            // Walks backwards so that removing by index doesn't skip the element that moves into
            // its place. Every copy of the id is dropped, then the item is added once if checked,
            // so checking an already-checked item swaps in the new object.
            for (int i = checked.size() - 1; i >= 0; i--) {
                if (checked.get(i).id == filter.id) checked.remove(i);
            }
            if (isChecked) checked.add(filter);
        }
    }

    protected final CheckedFilters<T> checkedFilters = new CheckedFilters<>();

    /** Starts loading the items; the answer goes to populateItems or showLoadError. */
    protected abstract void setupComponent();

    protected abstract int getTitleResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same list screen as the event type picker.
        setContentView(R.layout.activity_event_type_filter);
        ActivityHelper.setup(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getTitleResId());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra leaves nothing checked.
        ArrayList<T> checked = getIntent().getParcelableArrayListExtra("CHECKED_IDS");
        if (checked != null) checkedFilters.getChecked().addAll(checked);
        // Runs after the checked set is seeded, so rows bound later already show the passed-in
        // choices.
        setupComponent();
    }

    protected void populateItems(final List<T> items) {
        findViewById(R.id.loader).setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_event_type, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final T item = items.get(position);
                CheckBox checkBox = (CheckBox) holder.itemView;
                // The listener is detached before setChecked. Otherwise the recycled row's old
                // listener would fire and record the new state against the previous item.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setText(item.title);
                checkBox.setChecked(checkedFilters.isChecked(item));
                checkBox.setOnCheckedChangeListener((button, isChecked) -> checkedFilters.set(item, isChecked));
            }

            @Override
            public int getItemCount() {
                // A null list shows no rows.
                return items == null ? 0 : items.size();
            }
        });
    }

    protected void showLoadError() {
        findViewById(R.id.loader).setVisibility(View.GONE);
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            Intent data = new Intent();
            // The extra needs an ArrayList, so the checked items are copied into a new one.
            data.putParcelableArrayListExtra("CHECKED_IDS", new ArrayList<>(checkedFilters.getChecked()));
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
