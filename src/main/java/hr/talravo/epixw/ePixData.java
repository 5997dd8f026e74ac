/*
 * Holds the wallpaper picker's data: a flat list of image groups plus one "custom" group built
 * from the settings, and a tree of view nodes built from them by populateGroupsCards. Each group
 * becomes a header node, and its unlocked images become child nodes whose checked and visible
 * flags come from the unchecked-id lists in ePixSettings. updateSelected then walks that tree
 * (read from the cards field) into an ordered map of chosen images, which getActive and nextActive
 * use to pick and step through the current image. The selection methods are synchronized; the
 * builders are not.
 */
package hr.talravo.epixw;

import hr.talravo.xspark.adapter.XViewData;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xspark.provider.UriDataResolver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

@SuppressWarnings("unchecked")
public class ePixData {
	// view types
	public int cardHeader = 0;
	public int cardImage = 0;
	public int cardDelImage = 0;

	// DATA
	public ePixCard.Groups groups = new ePixCard.Groups();
	public ePixCard.Group custom = new ePixCard.Group();
	public XViewData<ePixCard.Base> cards = new XViewData<>();
	/**
	 * Image id to card, kept in tree order so "first" and "next" follow the order shown in the
	 * list.
	 */
	private LinkedHashMap<String, ePixCard.Base> selected = new LinkedHashMap<>();
	public XViewData.Node customCards;
	public HashMap<String, String> unlocks = new HashMap<>();

	// PUBLIC

	// constructor
	public ePixData(int headId, int itemId, int delItemId) {
		this.cardHeader = headId;
		this.cardImage = itemId;
		this.cardDelImage = delItemId;
		// Seeds the unlock map so items whose key matches this entry pass the unlock check in
		// populateGroupsCards.
		this.unlocks.put("", "default");
	}

	/**
	 * Example: selected holds a, b; getActive("x") returns a's card, getActive("b") returns b's.
	 * Returns null only when nothing is selected.
	 */
	public synchronized ePixCard.Base getActive(String activeImgId) {
		// falls back to the first selected card
		ePixCard.Base result = selected.get(activeImgId);
		if (result == null && !selected.isEmpty())
			result = selected.get(selected.keySet().iterator().next());
		return result;
	}

	/**
	 * Example: with keys a, b, c in order, nextActive("b") gives "c", while nextActive("c") and
	 * nextActive("x") both give "", so callers treat "" as "wrap or stop".
	 */
	public synchronized String nextActive(String activeImgId) {
		if (selected.isEmpty())
			return "";
		Iterator ids = selected.keySet().iterator();
		while (ids.hasNext()) {
			if (activeImgId.equals((String) ids.next())) {
				if (ids.hasNext())
					return (String) ids.next();
				else
					return "";
			}
		}
		return "";
	}

	/**
	 * Only images that are checked and sit under a checked group count. A repeated id keeps its
	 * first position but takes the later card.
	 */
	public synchronized void updateSelected() {
		selected.clear();
		for (int idx = 0; idx < cards.count(); idx++) {
			XViewData.Node<ePixCard.Base> group = cards.get(idx);
			if (group.checked) {
				for (int idx2 = 0; idx2 < group.count(); idx2++) {
					XViewData.Node<ePixCard.Base> image = group.get(idx2);
					if (image.checked)
						selected.put(image.data.id, image.data);
				}
			}
		}
	}

	public ePixCard.Group addGroup(String id, String title) {
		return addGroup(id, title, false);
	}

	/**
	 * Groups are appended, so their order is the order they were added; local groups are marked
	 * deletable.
	 */
	public ePixCard.Group addGroup(String id, String title, boolean isLocalGroup) {
		ePixCard.Group result = new ePixCard.Group();
		groups.groups.add(result);
		result.id = id;
		result.title = title;
		result.deletable = isLocalGroup;
		return result;
	}

	public ePixCard.Item addItem(DataResolver resolver, ePixCard.Group group, String id, String title, String thnId, String imgId, String key) {
		ePixCard.Item result = new ePixCard.Item();
		group.items.add(result);
		result.resolver = resolver;
		result.id = id;
		result.title = title;
		result.thnId = thnId;
		result.imgId = imgId;
		result.key = key;
		return result;
	}

	/**
	 * A custom image uses its id as both title and image source, resolved as a URI, with no
	 * thumbnail and no key.
	 */
	public ePixCard.Item addCustom(String id) {
		ePixCard.Item item = new ePixCard.Item();
		custom.items.add(item);
		item.resolver = UriDataResolver.instance;
		item.id = id;
		item.title = id;
		item.thnId = "";
		item.imgId = id;
		return item;
	}

	/**
	 * The contains check keeps the custom group in the list once, however often this is called.
	 */
	public void populateCustom() {
		custom.items.clear();
		if (!groups.groups.contains(custom))
			groups.groups.add(custom);
		custom.id = "my_images";
		custom.title = "My Images";

		for (String id : ePixSettings.instance.wallpaperCustom)
			addCustom(id);
	}

	/**
	 * Needs populateGroupsCards to have run first, since that is what sets customCards.
	 */
	public void addCustomCard(ePixCard.Base card) {
		XViewData.Node result = this.customCards.add(this.cardDelImage, card);
		result.fullSpan = false;
		result.selectable = false;
		result.checked = true;
	}

	/**
	 * Builds a new tree and does not touch the cards field. Non-Item cards skip the unlock check
	 * and are always added. An image whose id is in wallpaperCustom gets the deletable view type.
	 */
	public XViewData<ePixCard.Base> populateGroupsCards(ePixCard.Groups data) {
		XViewData<ePixCard.Base> result = new XViewData<>();
		for (ePixCard.Group group : data.groups) {
			// local groups handled separately, ignore them now
			if (group == this.custom)
				continue;

			XViewData.Node groupNode = result.add(cardHeader, group);
			groupNode.fullSpan = true;
			groupNode.selectable = false;
			groupNode.checked = !ePixSettings.instance.wallpaperGroupsUnchecked.contains(group.id);
			// locked images are not added at all
			for (ePixCard.Base card : group.items) {
				if (card instanceof ePixCard.Item) {
					ePixCard.Item item = (ePixCard.Item) card;
					if (!this.unlocks.containsKey(item.key)) {
						continue;
					}
				}
				XViewData.Node imgNode;

				if (ePixSettings.instance.wallpaperCustom.contains(card.id)) {
					imgNode = groupNode.add(cardDelImage, card);
				} else {
					imgNode = groupNode.add(cardImage, card);
				}

				imgNode.fullSpan = false;
				imgNode.selectable = false;
				imgNode.checked = !ePixSettings.instance.wallpaperImagesUnchecked.contains(card.id);
				// Children of an unchecked group start hidden, and the group starts collapsed.
				imgNode.visible = groupNode.checked;
			}
			groupNode.expandable = groupNode.items != null && groupNode.items.size() > 0;
			groupNode.expanded = groupNode.checked;
		}

		// The custom group is always added last, even when it has no images, so addCustomCard has
		// a parent node.
		XViewData.Node customRoot = result.add(cardHeader, this.custom);
		customRoot.fullSpan = true;
		customRoot.selectable = false;
		customRoot.checked = !ePixSettings.instance.wallpaperGroupsUnchecked.contains(this.custom.id);

		this.customCards = customRoot;

		for (ePixCard.Base card : this.custom.items) {
			XViewData.Node imgNode;

			if (ePixSettings.instance.wallpaperCustom.contains(card.id)) {
				imgNode = customRoot.add(cardDelImage, card);
			} else {
				imgNode = customRoot.add(cardImage, card);
			}

			imgNode.fullSpan = false;
			imgNode.selectable = false;
			imgNode.checked = !ePixSettings.instance.wallpaperImagesUnchecked.contains(card.id);
			imgNode.visible = customRoot.checked;
		}
		customRoot.expandable = customRoot.items != null && customRoot.items.size() > 0;
		customRoot.expanded = customRoot.checked;
		return result;
	}

	public void removeGroup(ePixCard.Group group) {
		groups.groups.remove(group);
	}
}
