/*
 * A top-bar menu icon that builds and controls a slide-in menu panel. init must run first: it
 * inflates the panel, fills the user name and version text, and wires the overlay, the account
 * header and eight rows to the callback. show() attaches the panel over the activity's content and
 * animates it in, and hide() detaches it. The open flag is shared by both, so repeated calls do
 * nothing.
 */
package com.brarivan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The menu button of a screen's top bar. show() lays the menu panel over the screen, sliding in
 * from the left; each row reports its number to the listener (1 manage users, 2 dashboard,
 * 3 device set-up, 4 goals, 5 reminder, 6 settings, 7 help, 8 sign out after a yes/no question)
 * and the account header calls onAccount(). isShown() tells whether the menu is open.
 */
public class SlideMenu extends ImageView {
	private Activity act;
	private SlideMenuInterface.OnSlideMenuItemClickListener callback;
	private int duration;
	/**
	 * Null until init, so show() returns early before init.
	 */
	private View menu;
	private boolean open;

	public SlideMenu(Context context) {
		super(context);
		setImageResource(R.drawable.list_menu_icon);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.list_menu_icon);
	}

	public void init(Activity act, SlideMenuInterface.OnSlideMenuItemClickListener cb, int slideDuration,
			String userName, String userType, String addNewUserVisibility, String manageUserVisibility,
			String fromManageVisibility, String lastName) {
		this.act = act;
		this.callback = cb;
		this.duration = slideDuration;
		// Inflated without a parent, because show() later adds it to the content view with
		// full-screen layout params.
		menu = LayoutInflater.from(act).inflate(R.layout.slidemenu, null);
		menu.findViewById(R.id.overlay).setOnClickListener(v -> hide());
		String yes = act.getString(jp.co.midetix.andconnectwi.R.string.text_yes);
		// A null type, "Guest" in any letter case, or the localized guest text all count as guest
		// and get the fixed guest title.
		boolean guest = userType == null || userType.equalsIgnoreCase("Guest")
				|| userType.equals(act.getString(jp.co.midetix.andconnectwi.R.string.text_guest));
		// Null parts become empty and trim drops the extra space, so userName "Sam" with a null
		// lastName gives "Sam".
		String name = guest ? act.getString(R.string.side_menu_account_title_guest)
				: ((userName == null ? "" : userName) + " " + (lastName == null ? "" : lastName)).trim();
		((TextView) menu.findViewById(R.id.menu_username)).setText(name);
		menu.findViewById(R.id.menu_account).setOnClickListener(v -> {
			hide();
			callback.onAccount();
		});
		// This row stays visible only when manageUserVisibility equals the localized yes text; any
		// other value, including null, hides it.
		row(R.id.ll_menu_manage_user, R.drawable.manage_icon, R.string.side_menu_manage_user, 1)
				.setVisibility(yes.equals(manageUserVisibility) ? VISIBLE : GONE);
		row(R.id.ll_menu_dashboard, R.drawable.dashboard, R.string.side_menu_dashboard, 2);
		row(R.id.ll_menu_device_setup, R.drawable.device_setup, R.string.side_menu_device_setup, 3);
		row(R.id.ll_menu_goal_value_setting, R.drawable.goal, R.string.side_menu_goal_value, 4);
		row(R.id.ll_menu_reminder, R.drawable.reminder, R.string.side_menu_reminder, 5);
		row(R.id.ll_menu_settings, R.drawable.setting, R.string.side_menu_settings, 6);
		row(R.id.ll_menu_help, R.drawable.help, R.string.side_menu_help, 7);
		row(R.id.ll_menu_signout, R.drawable.end, R.string.side_menu_signout, 8);
		String version = "";
		try {
			// If the lookup fails, version stays empty and the label shows only the prefix and a
			// space.
			version = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		((TextView) menu.findViewById(R.id.version)).setText(act.getString(R.string.side_menu_version) + " " + version);
	}

	/**
	 * Sets one row's icon and label and wires its click, returning the row so the caller can
	 * change its visibility.
	 */
	private View row(int id, int icon, int label, final int item) {
		View row = menu.findViewById(id);
		((ImageView) row.findViewById(R.id.menu_icon)).setImageResource(icon);
		((TextView) row.findViewById(R.id.menu_label)).setText(label);
		row.setOnClickListener(v -> {
			// Sign out asks first, and the menu stays open until yes is chosen; no just closes the
			// dialog.
			if (item == 8) {
				new AlertDialog.Builder(act).setMessage(R.string.side_menu_message_signout)
						.setPositiveButton(R.string.yes, (DialogInterface d, int w) -> {
							hide();
							callback.onSlideMenuItemClick(8);
						})
						.setNegativeButton(R.string.no, null).show();
			} else {
				// The panel is detached before the listener runs.
				hide();
				callback.onSlideMenuItemClick(item);
			}
		});
		return row;
	}

	public void setHeaderImage(Drawable d) {
		((ImageView) menu.findViewById(R.id.menu_header)).setImageDrawable(d);
	}

	public void show() {
		if (open || menu == null)
			return;
		ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
		content.addView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Moves from minus one panel width to zero horizontally with no vertical shift; only
		// layout_1 moves, so the overlay appears at once.
		TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f, 0, 0f, 0, 0f);
		slide.setDuration(duration);
		menu.findViewById(R.id.layout_1).startAnimation(slide);
		open = true;
	}

	public void hide() {
		if (!open)
			return;
		((ViewGroup) menu.getParent()).removeView(menu);
		open = false;
	}

	/** True while the menu is open. */
	@Override
	public boolean isShown() {
		// Reports the menu state, not whether the icon itself is visible.
		return open;
	}
}
