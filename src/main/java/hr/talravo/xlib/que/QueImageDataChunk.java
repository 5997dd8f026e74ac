package hr.talravo.xlib.que;

import hr.talravo.xlib.stream.IXDataInput;
import hr.talravo.xlib.stream.IXDataOutput;

/**
 * A data chunk (chunk kind 2) whose payload is an image; the header adds its pixel size.
 */
public class QueImageDataChunk extends QueBaseDataChunk {
	public int width = 0;
	public int height = 0;

	@Override
	protected int extraSize() {
		return 8;
	}

	@Override
	protected void loadExtra(IXDataInput in) throws Exception {
		width = in.readIntCrc();
		height = in.readIntCrc();
	}

	@Override
	protected void saveExtra(IXDataOutput out) throws Exception {
		out.writeIntCrc(width);
		out.writeIntCrc(height);
	}
}
