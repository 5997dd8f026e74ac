package hr.talravo.epixw;

/**
 * The wallpaper module. It exists from class load on, so settings can fill its data before the app sets it up.
 */
public class ePixModule {

	public static final ePixModule instance = new ePixModule();

	// the layout ids double as the card view types
	public ePixData data = new ePixData( R.layout.spark_layout_01_checked_header, R.layout.spark_card_01_checked_item_p, R.layout.spark_card_01_checked_item_del_p );

	// the app's live wallpaper service
	public Class<?> wallpaperServiceClass;

	public void removeGroup( ePixCard.Group group ) {
		data.removeGroup( group );
	}
}
