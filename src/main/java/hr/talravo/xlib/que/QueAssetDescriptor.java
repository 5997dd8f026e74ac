package hr.talravo.xlib.que;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import hr.talravo.xlib.stream.IXDataInput;
import hr.talravo.xlib.stream.XFileChannelDataInput;

import java.io.IOException;

/**
 * A pack in the app's assets, e.g. "que/x.que". It is read in place from the APK, so the asset
 * must be stored uncompressed (openFd fails on a compressed asset).
 */
public class QueAssetDescriptor implements IQueFileDescriptor {
	protected final Context context;
	protected final String path;
	
	public QueAssetDescriptor(Context context, String path) {
		this.context = context;
		this.path = path;
	}
	
	@Override
	public IXDataInput openFile() throws IOException {
		AssetFileDescriptor fd = context.getAssets().openFd(path);
		// Closing the channel closes the stream and with it the descriptor.
		return new XFileChannelDataInput(fd.createInputStream().getChannel(), fd.getStartOffset(), fd.getLength());
	}
}
