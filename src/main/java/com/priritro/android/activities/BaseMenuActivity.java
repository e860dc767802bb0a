/*
 * Sets up a screen with one layout. onCreate inflates getLayoutId, has updateTitle title the
 * toolbar, and then installs the toolbar as the action bar with an up arrow. The up arrow acts
 * like back, so BaseActivity's back hooks apply to it. The options menu comes from getMenuId.
 */
package com.priritro.android.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.priritro.android.R;

/**
 * A screen with a toolbar that goes back, its title, and the options menu the screen names (none for 0).
 */
public abstract class BaseMenuActivity extends BaseActivity {
    protected Toolbar toolbar;

    protected abstract int getLayoutId();

    protected abstract int getMenuId();

    protected abstract void updateTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        toolbar = findViewById(R.id.toolbar);
        // Titled before it becomes the action bar, which otherwise shows the app's label.
        updateTitle();
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so getSupportActionBar is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Goes through onBackPressed, so a subclass that overrides onBackAction also changes what
        // the up arrow does.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getMenuId() != 0) getMenuInflater().inflate(getMenuId(), menu);
        return super.onCreateOptionsMenu(menu);
    }
}
