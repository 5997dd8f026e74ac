/*
 * Two nested interfaces, Engine and Providers, that declare no methods.
 */
package hr.talravo.xflux;

public interface IFlux {
    interface Engine {
    }

    interface Providers {
    }
}
