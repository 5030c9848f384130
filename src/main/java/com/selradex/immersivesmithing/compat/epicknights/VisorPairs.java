/*
 * Holds a fixed set of helmet pairings, each written as two registry item ids joined by a hyphen.
 * The class only exposes this constant and cannot be instantiated. The visor swap check in this
 * package builds the same hyphen-joined text from the worn helmet's id and the requested id,
 * trying both orders. It then looks for an exact match in a configured list of strings. Entries
 * shaped like these are what that check compares against, so a pairing only takes effect when its
 * text matches exactly.
 */
package com.selradex.immersivesmithing.compat.epicknights;

import java.util.List;

/**
 * Default visor-swap pairs, each written as two item ids joined by {@code -}.
 */
public final class VisorPairs {

    /**
     * List.of returns an unmodifiable list. Calling add or remove on it throws
     * UnsupportedOperationException, and it cannot hold nulls. Matching is whole-string equality,
     * so each entry must read exactly namespace:path-namespace:path, with no spaces and the same
     * letter case. None of these ids has a hyphen of its own, so each entry splits into exactly
     * two ids. Which id comes first does not matter, because the check tries both orders. For
     * example, a player wearing magistuarmory:sallet who asks for magistuarmoryaddon:opened_sallet
     * produces the string magistuarmory:sallet-magistuarmoryaddon:opened_sallet. A list holding
     * that entry matches it on the first lookup. The reverse request fails the first lookup and
     * matches the second.
     */
    public static final List<String> DEFAULTS = List.of(
            "epicknights_open_helms:exquisite_maximilian_helmet_helmet-magistuarmoryaddon:exquisite_maximilian_helmet",
            "epicknights_open_helms:open_bellows_maximilian_helmet-magistuarmoryaddon:bellows_maximilian_helmet",
            "epicknights_open_helms:open_blued_maximilian_helmet-magistuarmoryaddon:darkblued_maximilian_helmet",
            "epicknights_open_helms:open_burgonet_maximilian_helmet-magistuarmoryaddon:maximilian_burgonet",
            "epicknights_open_helms:open_close_helm_helmet-magistuarmoryaddon:close_helmet",
            "epicknights_open_helms:open_dark_grand_bascinet_helmet-magistuarmoryaddon:dark_grand_bascinet",
            "epicknights_open_helms:open_dark_maximilian_helmet-magistuarmoryaddon:dark_maximilian_helmet",
            "epicknights_open_helms:open_devilish_grotesque_maximilian_helmet-magistuarmoryaddon:devilish_grotesque_maximilian_helmet",
            "epicknights_open_helms:open_fox_grotesque_maximilian_helmet-magistuarmoryaddon:fox_grotesque_maximilian_helmet",
            "epicknights_open_helms:open_fully_glided_grand_bascinet_helmet-magistuarmoryaddon:fully_gilded_grand_bascinet",
            "epicknights_open_helms:open_german_bascinet_helmet-magistuarmoryaddon:german_bascinet",
            "epicknights_open_helms:open_glided_close_helm_helmet-magistuarmoryaddon:gilded_close_helmet",
            "epicknights_open_helms:open_glided_fox_grotesque_maximilian_helmet-magistuarmoryaddon:gilded_fox_grotesque_maximilian_helmet",
            "epicknights_open_helms:open_glided_grand_bascinet_helmet-magistuarmoryaddon:gilded_grand_bascinet",
            "epicknights_open_helms:open_glided_maximilian_helmet-magistuarmoryaddon:gilded_maximilian_helmet",
            "epicknights_open_helms:open_klappvisor_helmet-magistuarmoryaddon:klappvisor_bascinet",
            "epicknights_open_helms:open_latebascinet_helmet-magistuarmoryaddon:late_bascinet",
            "epicknights_open_helms:open_silvered_dark_bellows_maximilian_helmet-magistuarmoryaddon:silvered_dark_bellows_maximilian_helmet",
            "epicknights_open_helms:open_silvered_maximilian_helmet-magistuarmoryaddon:silvered_dark_maximilian_helmet",
            "magistuarmory:armet-epicknights_open_helms:open_armet_helmet",
            "magistuarmory:bascinet-epicknights_open_helms:open_bascinet_helmet",
            "magistuarmory:ceremonialarmet-epicknights_open_helms:open_ceremonial_armet_helmet",
            "magistuarmory:grand_bascinet-epicknights_open_helms:open_grand_bascinet_helmet",
            "magistuarmory:maximilian_helmet-epicknights_open_helms:open_maximilian_helmet_helmet",
            "magistuarmory:sallet-magistuarmoryaddon:opened_sallet",
            "magistuarmoryaddon:bicoque-epicknights_open_helms:open_bicoque_helmet",
            "magistuarmoryaddon:british_armet-epicknights_open_helms:open_british_armet_helmet",
            "magistuarmoryaddon:dark_gilded_greenwich_armet-epicknights_open_helms:open_gilded_dark_greenwich_helmet",
            "magistuarmoryaddon:dark_gothic_helmet-epicknights_open_helms:open_glided_dark_sallet_helmet",
            "magistuarmoryaddon:dark_greenwich_armet-epicknights_open_helms:open_dark_greenwich_helmet",
            "magistuarmoryaddon:dark_knight_helmet-epicknights_open_helms:open_dark_armet_helmet",
            "magistuarmoryaddon:dark_late_sallet-epicknights_open_helms:open_late_dark_sallet_helmet",
            "magistuarmoryaddon:darkblued_greenwich_armet-epicknights_open_helms:open_blue_greenwich_helmet",
            "magistuarmoryaddon:darkblued_sallet-epicknights_open_helms:open_blued_sallet_helmet",
            "magistuarmoryaddon:engraved_close_helmet-epicknights_open_helms:open_engraved_close_helm_helmet",
            "magistuarmoryaddon:facial_grotesque_maximilian_helmet-epicknights_open_helms:facial_grotesque_maximillian_helmet",
            "magistuarmoryaddon:fully_gilded_armet-epicknights_open_helms:open_fully_glided_armet_helmet",
            "magistuarmoryaddon:fully_gilded_greenwich_armet-epicknights_open_helms:open_fully_glided_greenwich_helmet",
            "magistuarmoryaddon:fully_gilded_maximilian_helmet-epicknights_open_helms:open_fully_glided_maximilian_helmet",
            "magistuarmoryaddon:fully_gilded_milanese_armet-epicknights_open_helms:open_glided_milanese_helmet",
            "magistuarmoryaddon:fully_gilded_sallet-epicknights_open_helms:open_fully_glided_sallet_helmet",
            "magistuarmoryaddon:gilded_dark_close_helmet-epicknights_open_helms:open_glided_dark_helm_helmet",
            "magistuarmoryaddon:gilded_dark_sallet-epicknights_open_helms:open_dark_sallet_helmet",
            "magistuarmoryaddon:gilded_darkblued_greenwich_armet-epicknights_open_helms:open_glided_blue_greenwich_helmet",
            "magistuarmoryaddon:gilded_greenwich_armet-epicknights_open_helms:open_glided_greenwich_helmet",
            "magistuarmoryaddon:gilded_sallet-epicknights_open_helms:open_glided_sallet_helmet",
            "magistuarmoryaddon:gilded_sugarloaf_helmet-epicknights_open_helms:open_glided_sugarloaf_helmet",
            "magistuarmoryaddon:greenwich_armet-epicknights_open_helms:open_greenwich_helmet",
            "magistuarmoryaddon:late_sallet-epicknights_open_helms:open_late_sallet_helmet",
            "magistuarmoryaddon:milanese_armet-epicknights_open_helms:open_milanese_helmet",
            "magistuarmoryaddon:sallet_without_neck_protection-epicknights_open_helms:open_sallet_without_neck_helmet",
            "magistuarmoryaddon:savoyard_helmet-epicknights_open_helms:open_savoyard_helmet",
            "magistuarmoryaddon:sugarloaf_helmet-epicknights_open_helms:open_sugarloaf_helmet",
            "magistuarmoryaddon:two_eye_slits_sallet-epicknights_open_helms:open_two_eye_sallet_helmet"
    );

    /**
     * The private constructor keeps this a holder for the shared constant, so no instance is ever
     * created. Callers read DEFAULTS through the class itself.
     */
    private VisorPairs() {}
}
