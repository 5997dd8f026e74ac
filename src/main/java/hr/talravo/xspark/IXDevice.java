package hr.talravo.xspark;

/**
 * A context that keeps one shared XDevice, see XDevice.deviceFromContext.
 */
public interface IXDevice
{
	XDevice device();
}
