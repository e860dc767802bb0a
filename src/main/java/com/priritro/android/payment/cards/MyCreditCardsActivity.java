/*
 * Shows the user's saved payment methods and lets them add new ones. loadPaymentMethods fetches
 * the list from PaymentMethodService on an IO thread and applies it on the main thread. It builds
 * a fresh adapter, toggles the empty view and animates the add button in. Pull-to-refresh reruns
 * the same load. The add-card dialog reports back through onPaymentMethodAdded, which appends to
 * the same paymentMethods list. Pending loads are held in loads and disposed in onDestroy so their
 * callbacks stop.
 */
package com.priritro.android.payment.cards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.priritro.android.R;
import com.priritro.android.activities.BaseActivity;
import com.priritro.android.adapters.PaymentMethodsAdapter;
import com.priritro.android.errors.ErrorHandler;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MyCreditCardsActivity
		extends BaseActivity
		implements View.OnClickListener, AddCardDialogs.OnPaymentMethodAddedListener {

	private View addCardButton;
	private RecyclerView recyclerView;
	/**
	 * Stays null until a load succeeds or a card is added; it becomes non-null only together with
	 * adapter, which onPaymentMethodAdded relies on.
	 */
	private ArrayList<PaymentMethod> paymentMethods;

	private View loader;
	private View emptyView;
	private SwipeRefreshLayout swipeRefreshLayout;

	private PaymentMethodsAdapter adapter;
	private PaymentMethodService paymentMethodService = new PaymentMethodService();
	/**
	 * Collects every load subscription so onDestroy can cancel the pending ones before their
	 * callbacks touch views.
	 */
	private final CompositeDisposable loads = new CompositeDisposable();

	// DEFAULT METHODS

	public static Intent newIntent(Context context) {
		return new Intent(context, MyCreditCardsActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_credit_cards);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		loader = findViewById(R.id.loader);
		emptyView = findViewById(R.id.noResultsLayout);
		TextView emptyText = emptyView.findViewById(R.id.noResultsText);
		emptyText.setText(R.string.no_cards_saved);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
		swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The indicator stays on until the success or error callback of the load below
				// turns it off.
				swipeRefreshLayout.setRefreshing(true);
				loadPaymentMethods();
			}
		});
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		addCardButton = findViewById(R.id.addCreditCardButton);
		addCardButton.setOnClickListener(this);

		// The button starts invisible at half size and is only animated in after a successful
		// load.
		addCardButton.setAlpha(0);
		addCardButton.setScaleY(0.5f);
		addCardButton.setScaleX(0.5f);

		loadPaymentMethods();
	}

	@Override
	protected void onDestroy() {
		loads.dispose();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.addCreditCardButton) {
			showAddCardDialog();
		}
	}

	// UTILS

	private void loadPaymentMethods() {
		// Each call subscribes anew, so overlapping refreshes each replace the list and adapter
		// when they finish.
		paymentMethodService
				.getPaymentMethods()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<PaymentMethodsResult>() {
					@Override
					public void onSubscribe(Disposable disposable) {
						// Registered here so that disposing loads in onDestroy cancels this
						// request.
						loads.add(disposable);
					}

					@Override
					public void onSuccess(PaymentMethodsResult result) {
						// Init user cards
						paymentMethods = new ArrayList<>(result.getPaymentMethods());
						adapter = new PaymentMethodsAdapter();
						adapter.setPaymentMethods(paymentMethods);
						recyclerView.setAdapter(adapter);
						adapter.notifyDataSetChanged();

						// Add card button
						addCardButton.animate()
								.alpha(1.0f)
								.scaleX(1.0f)
								.scaleY(1.0f)
								.setStartDelay(500)
								.setInterpolator(new OvershootInterpolator())
								.start();

						showEmptyState(paymentMethods == null || paymentMethods.size() == 0);
						loader.setVisibility(View.INVISIBLE);
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onError(Throwable e) {
						ErrorHandler.handle(MyCreditCardsActivity.this, e);
						// A failed load hides the list even if cards were shown before.
						showEmptyState(true);
						loader.setVisibility(View.INVISIBLE);
						swipeRefreshLayout.setRefreshing(false);
					}
				});
	}

	/**
	 * The empty view and the refresh container are never visible together. While empty, the
	 * container is GONE, so pull-to-refresh can't be reached from this state.
	 */
	private void showEmptyState(boolean isEmpty) {
		if (isEmpty) {
			emptyView.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showAddCardDialog() {
		// The activity is passed as the listener, so a card added in the dialog arrives in
		// onPaymentMethodAdded.
		AddCardDialogs.Companion.show(getSupportFragmentManager(), this);
	}

	// CALLBACKS

	@Override
	public void onPaymentMethodAdded(PaymentMethod paymentMethod) {
		// Taken when no load has succeeded yet, for example when a card is added before the first
		// response arrives.
		if (paymentMethods == null) {
			paymentMethods = new ArrayList<>();
			paymentMethods.add(paymentMethod);
			// The list may not have loaded yet, so the adapter may not exist
			if (adapter == null) {
				adapter = new PaymentMethodsAdapter();
				recyclerView.setAdapter(adapter);
			}
			adapter.setPaymentMethods(paymentMethods);
			adapter.notifyDataSetChanged();
		} else {
			paymentMethods.add(paymentMethod);
			// The adapter is non-null here because paymentMethods is never set without it. With
			// two cards present, the new one gets index 2.
			adapter.notifyItemInserted(paymentMethods.size() - 1);
		}
		// After any add there is at least one card, so the list replaces the empty view.
		showEmptyState(false);
	}

	@Override
	protected String getScreenName() {
		return null;
	}
}
