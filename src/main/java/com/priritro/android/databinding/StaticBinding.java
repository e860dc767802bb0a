/*
 * Lets hand-written bindings pass as a ViewDataBinding: the constructor gives no component and no
 * observable fields, and every override reports that there is nothing to do.
 */
package com.priritro.android.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base of the bindings written by hand (the build has no data-binding compiler): views looked up
 * once, and no expressions to bind.
 */
public abstract class StaticBinding extends ViewDataBinding {

    protected StaticBinding(View root) {
        // No DataBindingComponent and zero observable local fields.
        super(null, root, 0);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // False tells callers that no variable with that id exists here, so setting one has no
        // effect.
        return false;
    }
}
