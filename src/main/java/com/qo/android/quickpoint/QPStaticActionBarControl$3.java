package com.qo.android.quickpoint;

import android.view.View;

import unnamed.StaticActionBarHost;

public class QPStaticActionBarControl$3
implements View.OnClickListener {
	private StaticActionBarHost owner;

	public QPStaticActionBarControl$3(StaticActionBarHost owner2){
		this.owner = owner2;
	}
	
  @Override
  public void onClick(View v) {
	  // A click closes the whole host activity, not just the bar.
	  owner.activity.finish();
  }
}
