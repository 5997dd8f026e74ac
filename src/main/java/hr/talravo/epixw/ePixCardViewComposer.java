/*
 * Binds each grid cell to a card node. The title checkbox is tied to the node's checked state and
 * to the unchecked lists in ePixSettings. The subtitle is hidden, the delete button opens a
 * confirm dialog, expandable nodes get a collapse toggle, and the image loads asynchronously.
 * Actions leave as Horizon events ("card_delete", "refresh_cards", "card_copyright") through the
 * performer given to bindView. Each optional view is looked up by id and skipped when the layout
 * lacks it, so one shared instance serves all card layouts.
 */
package hr.talravo.epixw;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import hr.talravo.xspark.adapter.XViewCell;
import hr.talravo.xspark.adapter.XViewData;
import hr.talravo.xspark.dialog.XDialog;
import hr.talravo.xspark.horizon.Horizon;
import hr.talravo.xspark.provider.ImageViewDataLoader;

public class ePixCardViewComposer implements XViewCell.Composer<XViewData.Node<ePixCard.Base>> {

	static public final ePixCardViewComposer instance = new ePixCardViewComposer();



	public ePixCardViewComposer() {}



	@Override
	public View createView( ViewGroup parent, int id ) {
		LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
		// attachToRoot is false because the recycler view attaches item views itself.
		return inflater.inflate( id, parent, false );
	}



	@Override
	public void recycleView( View view ) {
	}



	@Override
	public void bindView( final View view, final XViewData.Node<ePixCard.Base> item, final Horizon.Performer<Horizon.Event> performer ) {
		View.OnClickListener copyrightListener = null;

		TextView tw = view.findViewById( hr.talravo.xspark.R.id.spark_title );

		if( tw != null ) {
			// The title is treated as HTML, so markup in it is rendered rather than shown as text.
			tw.setText( Html.fromHtml( item.data.title ) );

			if( tw instanceof CheckBox ) {
				CheckBox cb = (CheckBox) tw;
				// Clearing the listener first stops setChecked on a recycled view from firing the
				// previous item's listener and changing that item's unchecked entry.
				cb.setOnCheckedChangeListener( null ); // remove previous listener
				cb.setChecked( item.checked );
				cb.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
						item.checked = isChecked;

						// update unchecked list
						if( item.data instanceof ePixCard.Item ) {
							// Removing before the conditional add means repeated toggles never add
							// a second entry for the same id.
							ePixSettings.instance.wallpaperImagesUnchecked.remove( item.data.id );
							if( !isChecked )
								ePixSettings.instance.wallpaperImagesUnchecked.add( item.data.id );

						} else {
							ePixSettings.instance.wallpaperGroupsUnchecked.remove( item.data.id );
							if( !isChecked )
								ePixSettings.instance.wallpaperGroupsUnchecked.add( item.data.id );
						}
					}
				});
			}
		}

		tw = view.findViewById( hr.talravo.xspark.R.id.spark_subtitle );
		if( tw != null ) {

			//
			// hide subtitle
			tw.setVisibility( View.GONE );
		}

		View btn = view.findViewById( hr.talravo.xspark.R.id.spark_delete );
		if( btn != null ) {
			btn.setVisibility( View.VISIBLE );
			btn.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View clicked ) {
					new XDialog.Builder( clicked.getContext() )
							.message( "Do you really want to delete this item?" )
							.negativeButton("Yes", new XDialog.OnActionListener() {
								@Override
								public void onAction() {
									if( performer != null ) {
										Horizon.Event epEvent = new Horizon.Event();
										epEvent.sid = "card_delete";
										epEvent.values.put( "item", item );
										performer.perform( view.getContext(), view, epEvent );
									}
								}
							})
							.positiveButton( "No", (XDialog.OnActionListener) null )
							.show();
				}
			});
		}

		btn = view.findViewById( hr.talravo.xspark.R.id.spark_hide );
		if( btn != null ) {

			// Only expandable nodes show the toggle, and its icon reflects the current expanded
			// state.
			if( item.expandable ) {
				btn.setVisibility( View.VISIBLE );
				if( !item.expanded )
					btn.setBackgroundDrawable( btn.getContext().getResources().getDrawable( hr.talravo.xspark.R.drawable.ic_action_expand_sh ) );
				else
					btn.setBackgroundDrawable( btn.getContext().getResources().getDrawable( hr.talravo.xspark.R.drawable.ic_action_collapse_sh ) );

				btn.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View clicked ) {
						item.expanded = !item.expanded;

						if (!item.expanded)
							clicked.setBackgroundDrawable(clicked.getContext().getResources().getDrawable(hr.talravo.xspark.R.drawable.ic_action_expand_sh));
						else
							clicked.setBackgroundDrawable(clicked.getContext().getResources().getDrawable(hr.talravo.xspark.R.drawable.ic_action_collapse_sh));

						// Child nodes follow the parent's new state, and the refresh event then
						// redraws the grid.
						for( XViewData.Node<ePixCard.Base> cards : item.items )
							cards.visible = item.expanded;

						Horizon.Event epEvent = new Horizon.Event();
						epEvent.sid = "refresh_cards";
						performer.perform( view.getContext(), view, epEvent );
					}
				} );
			} else {
				btn.setVisibility( View.GONE );
			}
		}

		btn = view.findViewById( hr.talravo.xspark.R.id.spark_copyright );
		if( btn != null ) {
			copyrightListener = new View.OnClickListener() {
				@Override
				public void onClick( View clicked ) {

					if( item.data instanceof ePixCard.Item && performer != null ) {
						Horizon.Event epEvent = new Horizon.Event();
						epEvent.sid = "card_copyright";
						epEvent.values.put( "item", item );
						performer.perform( view.getContext(), view, epEvent );
					}
				}
			};
			btn.setOnClickListener( copyrightListener );
		}

		ImageView iw = view.findViewById( hr.talravo.xspark.R.id.spark_image );
		if( iw != null && item.data.resolver != null ) {
			ImageViewDataLoader imageLoader;
			// The loader is created on the first bind and kept in the view's tag, and later binds
			// of a recycled view reuse it with the new resolver.
			if( iw.getTag() == null ) {
				imageLoader = new ImageViewDataLoader( iw, item.data.resolver );
				imageLoader.usePlaceholder();
				iw.setTag( imageLoader );

			} else {
				imageLoader = (ImageViewDataLoader) iw.getTag();
				imageLoader.rebind( iw, item.data.resolver );
			}

			// Uses the thumbnail at 300x300 when thnId is not empty, and otherwise the full image
			// at 240x240.
			if( !"".equals( item.data.thnId ) )
				imageLoader.size( 300, 300 ).loadAsync( item.data.thnId );
			else
				imageLoader.size( 240, 240 ).loadAsync( item.data.imgId );

			iw.setOnClickListener( copyrightListener ); // same click listener as copyright
		}
	}
}
