package hr.talravo.xlib.que;

import hr.talravo.xlib.stream.IXDataInput;
import hr.talravo.xlib.stream.IXDataOutput;

/**
 * A data chunk with the plain header (chunk kinds other than 2).
 */
public class QueDataChunk extends QueBaseDataChunk {

	@Override
	protected int extraSize() {
		return 0;
	}

	@Override
	protected void loadExtra(IXDataInput in) {
	}

	@Override
	protected void saveExtra(IXDataOutput out) {
	}
}
