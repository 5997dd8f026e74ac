package hr.talravo.epixw;

public final class R {
	private R() {
	}

	public static final class id {
		public static int background_image = 2131296353;
		public static int card_view = 2131296377;
		public static int cards_view = 2131296378;
		public static int content_wallpaper_select = 2131296407;
		public static int fab = 2131296479;
		public static int show_all_images = 2131296779;
		public static int titleBox = 2131296879;
		public static int toolbar = 2131296886;
		public static int wallpaper_set= 2131296923;

		private id() {
		}
	}


	public static final class layout {
		public static int epix_wallpaper_content = 2131492930;
		public static int epix_wallpaper_select_activity = 2131492931;
		public static int epix_wallpaper_select_content = 2131492932;
		public static int spark_card_01_checked_item_copy_sq = 2131493031;
		public static int spark_card_01_checked_item_del_p = 2131493032;
		public static int spark_card_01_checked_item_l = 2131493033;
		public static int spark_card_01_checked_item_p = 2131493034;
		public static int spark_card_01_checked_item_sq = 2131493035;
		public static int spark_layout_01_checked_header = 2131493045;

		private layout() {
		}
	}

	public static final class string {
		public static int selected_wallpaper_images = 2131886370;
		public static int show_all_images = 2131886371;
		public static int wallpaper_enabled = 2131886395;

		private string() {
		}
	}
}
