/*
 * Holder of five mutable float measurements; extends EdgeShape and declares Cloneable without
 * adding methods.
 */
package app.bottombar;

import shape.EdgeShape;

public final class CradleState extends EdgeShape implements Cloneable {
    public float cradleRadius;
    public float cutoff;
    public float fabDiameter;
    public float horizontalOffset;
    public float verticalOffset;
}
