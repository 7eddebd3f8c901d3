package com.brarivan;

public final class R {
	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int account_icon_menu = 0x7f070059;
		public static final int account_setting = 0x7f07005d;
		public static final int add_icon_menu = 0x7f070065;
		public static final int arrow_menu = 0x7f070071;
		public static final int arrowdown = 0x7f070073;
		public static final int arrowup = 0x7f070074;
		public static final int blue_row_menu = 0x7f070094;
		public static final int bluetooth_icon_menu = 0x7f070095;
		public static final int dashboard = 0x7f0700e5;
		public static final int device_icon_menu = 0x7f0700f4;
		public static final int device_setup = 0x7f0700f5;
		public static final int div_menu = 0x7f0700f8;
		public static final int end = 0x7f0700fe;
		public static final int goal = 0x7f070114;
		public static final int help = 0x7f07011c;
		public static final int help_icon_menu = 0x7f07011e;
		public static final int light_blue_row_menu = 0x7f070147;
		public static final int list_menu_icon = 0x7f070149;
		public static final int loging_bg_ip4 = 0x7f07014d;
		public static final int logo_white = 0x7f07014f;
		public static final int manage_icon = 0x7f070151;
		public static final int reminder = 0x7f070180;
		public static final int right_arrow_menu = 0x7f070183;
		public static final int right_top_arrow = 0x7f070184;
		public static final int setting = 0x7f07018c;
		public static final int setting_icon_menu = 0x7f07018d;
		public static final int slidemenu_bg = 0x7f070199;
		public static final int top_bar = 0x7f0701ab;
	}

	public static final class id {
		private id() {
		}

		public static final int arrow_icon = 0x7f080025;
		public static final int layout_1 = 0x7f080190;
		public static final int ll_menu_adduser = 0x7f0801d7;
		public static final int ll_menu_dashboard = 0x7f0801d8;
		public static final int ll_menu_device_setup = 0x7f0801d9;
		public static final int ll_menu_goal_value_setting = 0x7f0801da;
		public static final int ll_menu_help = 0x7f0801db;
		public static final int ll_menu_manage_user = 0x7f0801dc;
		public static final int ll_menu_reminder = 0x7f0801dd;
		public static final int ll_menu_settings = 0x7f0801de;
		public static final int ll_menu_signout = 0x7f0801df;
		public static final int ll_menu_tutorial = 0x7f0801e0;
		public static final int menu_about = 0x7f080208;
		public static final int menu_account = 0x7f080209;
		public static final int menu_dashboard = 0x7f08020a;
		public static final int menu_header = 0x7f08020b;
		public static final int menu_icon = 0x7f08020c;
		public static final int menu_label = 0x7f08020d;
		public static final int menu_listview = 0x7f08020e;
		public static final int menu_logout = 0x7f08020f;
		public static final int menu_username = 0x7f080212;
		public static final int overlay = 0x7f08022a;
		public static final int version = 0x7f08031f;
	}

	public static final class layout {
		private layout() {
		}

		public static final int slidemenu = 0x7f0a00af;
		public static final int slidemenu_listitem = 0x7f0a00b0;
		public static final int slidemenu_new = 0x7f0a00b1;
		
	}

	public static final class string {
		private string() {
		}

		public static final int dialog_confirm_exit = 0x7f0e01a6;
		public static final int image = 0x7f0e01ff;
		public static final int no = 0x7f0e022c;
		public static final int side_menu_about = 0x7f0e0270;
		public static final int side_menu_account = 0x7f0e0271;
		public static final int side_menu_account_title = 0x7f0e0272;
		public static final int side_menu_account_title_guest = 0x7f0e0273;
		public static final int side_menu_add_user = 0x7f0e0274;
		public static final int side_menu_dashboard = 0x7f0e0275;
		public static final int side_menu_device_setup = 0x7f0e0276;
		public static final int side_menu_goal_value = 0x7f0e0277;
		public static final int side_menu_help = 0x7f0e0278;
		public static final int side_menu_logout = 0x7f0e0279;
		public static final int side_menu_manage_user = 0x7f0e027a;
		public static final int side_menu_message_signout = 0x7f0e027b;
		public static final int side_menu_my_account = 0x7f0e027c;
		public static final int side_menu_reminder = 0x7f0e027d;
		public static final int side_menu_settings = 0x7f0e027e;
		public static final int side_menu_signout = 0x7f0e027f;
		public static final int side_menu_version = 0x7f0e0280;
		public static final int yes = 0x7f0e032c;
	}
}
