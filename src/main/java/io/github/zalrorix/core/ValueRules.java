package io.github.zalrorix.core;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * "Is this item valuable?" decision for {@link FilterMode#VALUABLE}.
 *
 * <p>An item counts as valuable when:
 * <ul>
 *   <li>its registry id matches any of the user rule patterns,</li>
 *   <li>{@code enchantedIsValuable} is on and the stack is enchanted, or</li>
 *   <li>{@code namedIsValuable} is on and the stack has a custom name.</li>
 * </ul>
 *
 * <p>Rule patterns are lower-case registry ids where {@code *} matches any run of
 * characters (globs). A pattern with no namespace matches the {@code minecraft}
 * namespace, so {@code diamond*} and {@code minecraft:diamond*} are equivalent.
 * Matching is case-insensitive. Pure, no Minecraft types.</p>
 */
public final class ValueRules {

    private ValueRules() {
    }

    /** Shipped defaults: the items a player would actually mourn dying. */
    public static final List<String> DEFAULT_VALUABLES = List.of(
            "minecraft:diamond*",          // diamond, diamond_sword, diamond_chestplate, diamond_*
            "minecraft:netherite*",
            "minecraft:ancient_debris",
            "minecraft:emerald*",
            "minecraft:elytra",
            "minecraft:totem_of_undying",
            "minecraft:enchanted_golden_apple",
            "minecraft:enchanted_book",
            "minecraft:nether_star",
            "minecraft:beacon",
            "minecraft:dragon_egg",
            "minecraft:heart_of_the_sea",
            "minecraft:trident",
            "minecraft:mace",
            "minecraft:wither_skeleton_skull",
            "minecraft:*shulker_box"
    );

    /**
     * Whether an item should be shown for {@link FilterMode#VALUABLE}.
     *
     * @param itemId              the item's registry id ({@code namespace:path}), or null
     * @param enchanted           whether the stack carries any enchantments
     * @param named               whether the stack has a custom name
     * @param patterns            the user's rule patterns
     * @param enchantedIsValuable rule short-circuit for enchanted stacks
     * @param namedIsValuable     rule short-circuit for named stacks
     */
    public static boolean isValuable(String itemId, boolean enchanted, boolean named,
                                     Collection<? extends String> patterns,
                                     boolean enchantedIsValuable, boolean namedIsValuable) {
        // These short-circuits win before any pattern check, so they apply even with a null id or
        // an empty rule list.
        if (enchantedIsValuable && enchanted) {
            return true;
        }
        if (namedIsValuable && named) {
            return true;
        }
        return matches(itemId, patterns);
    }

    /** Whether the registry id matches any of the glob {@code patterns}. */
    public static boolean matches(String itemId, Collection<? extends String> patterns) {
        // A null id or no rules means no pattern match.
        if (itemId == null || patterns == null || patterns.isEmpty()) {
            return false;
        }
        // Both sides are trimmed and lower-cased with Locale.ROOT so matching does not depend on
        // the default locale.
        final String id = normalise(itemId);
        for (String raw : patterns) {
            if (raw == null) {
                continue;
            }
            String pattern = normalise(raw);
            // Blank rules are skipped rather than matched.
            if (pattern.isEmpty()) {
                continue;
            }
            // Default the namespace so users can write bare item names.
            if (!pattern.contains(":") && !pattern.startsWith("*")) {
                // A leading * stays unqualified so "*shulker_box" matches in every namespace;
                // "diamond*" becomes "minecraft:diamond*".
                pattern = "minecraft:" + pattern;
            }
            if (wildcardMatch(id, pattern)) {
                return true;
            }
        }
        return false;
    }

    private static String normalise(String value) {
        return value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Glob matcher supporting only {@code *}. Iterative two-pointer algorithm
     * (no regex, no recursion), so adversarial patterns cannot blow up the stack.
     */
    private static boolean wildcardMatch(String text, String pattern) {
        int t = 0;
        int p = 0;
        // starP is the last * seen (-1 for none); starT is the text position that star currently
        // absorbs up to.
        int starP = -1;
        int starT = 0;
        while (t < text.length()) {
            if (p < pattern.length() && pattern.charAt(p) == '*') {
                starP = p++;
                starT = t;
            } else if (p < pattern.length() && pattern.charAt(p) == text.charAt(t)) {
                p++;
                t++;
            } else if (starP >= 0) {
                // Mismatch after a *: let that star swallow one more text character and retry the
                // pattern from just after it. Only the latest star is revisited.
                p = starP + 1;
                starT++;
                t = starT;
            } else {
                // No * to fall back on, so a literal mismatch is final.
                return false;
            }
        }
        // Trailing stars match an empty remainder, so "minecraft:diamond*" matches
        // "minecraft:diamond".
        while (p < pattern.length() && pattern.charAt(p) == '*') {
            p++;
        }
        return p == pattern.length();
    }
}
