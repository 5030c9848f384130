// Stand-in for GeckoLib 4's GeoRenderer: what every GeckoLib renderer offers its layers.
package software.bernie.geckolib.renderer;

import java.util.List;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    long getInstanceId(T animatable);

    List<GeoRenderLayer<T>> getRenderLayers();
}
