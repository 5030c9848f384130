// Stand-in for GeckoLib 4's GeoBlockEntity: a block entity that GeckoLib animates.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * Empty here; GeckoLib's interface adds default methods such as triggerAnim.
 */
public interface GeoBlockEntity extends GeoAnimatable {
}
