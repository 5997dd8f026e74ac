package hr.talravo.xfluxlocus;

public final class R {
	private R() {}

	public static final class id {
		private id() {}

		public static int add_button = 2131296332;
		public static int bottom_container = 2131296362;
		public static int bottom_navigation = 2131296364;
		public static int button = 2131296370;
		public static int card_view = 2131296377;
		public static int change_button = 2131296388;
		public static int content_container = 2131296405;
		public static int edit = 2131296460;
		public static int edit_loc = 2131296463;
		public static int edit_title = 2131296466;
		public static int fab = 2131296479;
		public static int locations_layout = 2131296576;
		public static int locations_list = 2131296577;
		public static int locations_stub = 2131296578;
		public static int map = 2131296582;
		public static int menu_navigation = 2131296608;
		public static int menu_strip_close = 2131296609;
		public static int menu_strip_open = 2131296610;
		public static int my_recycler_view = 2131296645;
		public static int spinner = 2131296808;
		public static int toolbar = 2131296886;
		public static int top_navigation = 2131296892;
	}

	public static final class layout {
		private layout() {}

		public static int activity_velradex_maps = 2131492894;
		public static int activity_velradex_my_locations = 2131492895;
		public static int activity_velradex_my_locations_cards = 2131492896;
		public static int card_locations_group = 2131492901;
		public static int card_locations_group_add = 2131492902;
		public static int card_locations_group_change = 2131492903;
		public static int card_locations_row_single = 2131492904;
		public static int velradex_add_location = 2131492933;
		public static int velradex_edit_location = 2131492934;
		public static int list_locations_group = 2131492944;
		public static int list_locations_row = 2131492945;
		public static int list_locations_row_single = 2131492946;
		public static int wrapper_velradex_my_locations = 2131493056;
	}

	public static final class string {
		private string() {}

		public static int add = 2131886108;
		public static int app_name = 2131886110;
		public static int change_hotel = 2131886134;
		public static int delete = 2131886163;
		public static int delete_stored_location = 2131886165;
		public static int edit_title = 2131886166;
		public static int enter_title = 2131886167;
		public static int latitude_longitude = 2131886189;
		public static int my_locations = 2131886298;
		public static int query_delete_stored_location = 2131886355;
		public static int read_current_location = 2131886360;
		public static int rename_location = 2131886361;
		public static int store_new_location = 2131886375;
		public static int title = 2131886377;
		public static int unable_to_read_location = 2131886390;
	}
}
