// Stand-in for Fabric (io.fabric.sdk.android): the base class of the kits passed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
