// Stand-in for GeckoLib 4's BakedGeoModel: a model's bone tree, searchable by bone name.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * GeckoLib's record also carries the model's properties; this one holds only the bones.
 */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
    public Optional<GeoBone> getBone(String name) {
        for (GeoBone bone : topLevelBones) {
            Optional<GeoBone> found = search(bone, name);
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }

    /** Every bone, parents before children. */
    public List<GeoBone> allBones() {
        List<GeoBone> out = new ArrayList<>();
        for (GeoBone bone : topLevelBones) {
            collect(bone, out);
        }
        return out;
    }

    private static Optional<GeoBone> search(GeoBone bone, String name) {
        if (bone.getName().equals(name)) {
            return Optional.of(bone);
        }
        for (GeoBone child : bone.getChildBones()) {
            Optional<GeoBone> found = search(child, name);
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }

    private static void collect(GeoBone bone, List<GeoBone> out) {
        out.add(bone);
        for (GeoBone child : bone.getChildBones()) {
            collect(child, out);
        }
    }
}
