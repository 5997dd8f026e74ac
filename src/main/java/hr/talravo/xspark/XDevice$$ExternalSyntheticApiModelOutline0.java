package hr.talravo.xspark;

/**
 * Has no members, so it holds no state and offers no behaviour.
 */
public final class XDevice$$ExternalSyntheticApiModelOutline0 {
}
