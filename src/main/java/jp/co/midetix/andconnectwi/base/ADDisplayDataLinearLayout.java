/*
 * A LinearLayout base that a reading is passed to through setData and that is shown or hidden
 * through setHide.
 */
package jp.co.midetix.andconnectwi.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

public class ADDisplayDataLinearLayout extends LinearLayout {

	protected SharedPreferences prefs;
	
	public ADDisplayDataLinearLayout(Context context) {
		super(context);
	}

	public ADDisplayDataLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ADDisplayDataLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected void init(){
		// prefs stays null until init runs; no constructor calls init, so setData loads prefs and
		// reloads it on each call.
		prefs = getContext().getSharedPreferences("ANDMEDICAL",Context.MODE_PRIVATE);
	}
	
	/**
	 * 更新データセット
	 * @param dataBean
	 */
	public void setData(Lifetrack_infobean dataBean){
		init();
	}
	
	public void setHide(boolean hide){
		// GONE rather than INVISIBLE, so a hidden layout takes no space.
		setVisibility(hide ? View.GONE: View.VISIBLE);
	}
}
