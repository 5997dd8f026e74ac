package hr.talravo.epixw;

import hr.talravo.fluxepix.EpixPack;
import hr.talravo.xspark.provider.DataResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpaper cards: groups (one per pack, plus the custom images) holding image items.
 */
public class ePixCard {

	public static class Base {
		public String id = "";
		public String title = "";
		// thumbnail and image keys, resolved by resolver
		public String thnId = "";
		public String imgId = "";
		public DataResolver resolver;
	}

	public static class Item extends Base {
		// unlock key; the item is shown only while ePixData.unlocks holds it
		public String key = "";
	}

	public static class Group extends Base {
		public EpixPack pack;
		public boolean deletable = false;
		public List<Item> items = new ArrayList<>();
	}

	public static class Groups {
		public List<Group> groups = new ArrayList<>();
	}
}
