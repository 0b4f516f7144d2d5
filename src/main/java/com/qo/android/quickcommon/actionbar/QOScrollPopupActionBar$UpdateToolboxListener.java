package com.qo.android.quickcommon.actionbar;

import android.view.KeyEvent;

/**
 * A popup action bar an editor keeps up to date: told when its toolbox must update, when a formula
 * builder takes over, and given the keys first.
 */
public interface QOScrollPopupActionBar$UpdateToolboxListener {

    void onToolboxUpdate();

    void setFormulaBuilderMode(boolean formulaBuilderMode);

    boolean onKeyDown(int keyCode, KeyEvent event);
}
