/*
 * Plain data holders for named location groups, each group an Entry with its own id and child
 * entries, shared through the static locationsData instance.
 */
package hr.talravo.xfluxlocus;

import java.util.ArrayList;
import java.util.List;

/*
 * locations model
 * */
public class MyLocations {

	public static class Entry {
		public String title;
		public String loc;
		public int iconId;

		public Entry() {
			super();
			title = "";
			loc = "";
			iconId = 0;
		}
	}

	public static class Group extends Entry {
		public String groupId;
		public List<Entry> items;

		public Group() {
			groupId = "";
			items = new ArrayList<Entry>();
		}
	}

	public static class Data {
		// groups
		public List<Group> groups;

		public Data() {
			groups = new ArrayList<Group>();
		}
	}

	public static Data locationsData = new Data();
}
