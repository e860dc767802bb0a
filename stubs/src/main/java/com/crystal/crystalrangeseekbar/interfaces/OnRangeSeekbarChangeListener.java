package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Stand-in for the Crystal range seekbar library (not served): told the chosen range when a thumb moves.
 */
public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
