/*
 * Decides whether a requested loot group selects an item's group. Both names are trimmed and
 * lower-cased, and a blank name on either side never matches. "any" or "*" matches every non-blank
 * group, and an exact match always succeeds. A few requested names act as one-way aliases for a
 * fixed set of related item groups.
 */
package cytetia.loot;

import java.util.Locale;

public final class LootGroupMatcher {
   private LootGroupMatcher() {
   }

   /**
    * matches(" Ammo", "ammo_9mm") is true, and "armor" matches "helmet". "helmet" does not match
    * "armor", because the aliases only work from the requested side.
    */
   public static boolean matches(String requestedGroup, String itemGroup) {
      String requested = normalize(requestedGroup);
      String actual = normalize(itemGroup);
      if (!requested.isBlank() && !actual.isBlank()) {
         if (!"any".equals(requested) && !"*".equals(requested)) {
            if (requested.equals(actual)) {
               return true;
            } else if ("ammo".equals(requested)) {
               return actual.startsWith("ammo_") || actual.startsWith("tacz_ammo_") || "ammo".equals(actual);
            } else if ("armor".equals(requested)) {
               return "helmet".equals(actual) || "chestplate".equals(actual) || "leggings".equals(actual) || "boots".equals(actual);
            } else if ("weapon_or_melee".equals(requested)) {
               return "primary_weapon".equals(actual)
                  || "secondary_weapon".equals(actual)
                  || "melee".equals(actual)
                  || "weapon".equals(actual)
                  || "tacz_weapon".equals(actual);
            } else if ("primary_weapon".equals(requested)) {
               return "weapon".equals(actual) || "tacz_weapon".equals(actual);
            } else if ("healing".equals(requested)) {
               return "food".equals(actual) || "medical".equals(actual) || "medicine".equals(actual);
            } else if ("special".equals(requested)) {
               return "utility".equals(actual) || "throwable".equals(actual) || "attachment".equals(actual) || "misc".equals(actual);
            } else if ("misc".equals(requested)) {
               return "utility".equals(actual) || "throwable".equals(actual) || "food".equals(actual);
            } else {
               // Any other requested name matches only exactly, except "utility", which also
               // accepts "misc" and "throwable".
               return "utility".equals(requested) ? "misc".equals(actual) || "throwable".equals(actual) : false;
            }
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   private static String normalize(String group) {
      // A null name becomes the empty string, so it never matches.
      return group == null ? "" : group.trim().toLowerCase(Locale.ROOT);
   }
}
