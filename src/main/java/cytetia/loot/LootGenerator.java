/*
 * Builds random crate loot from a LootProfile in two ways. The tier path rolls an entry count,
 * fills each group slot in turn, then tops up from any group. Each slot pick chooses a rarity
 * first, then a weighted entry within that rarity, and every accepted entry can recursively pull
 * loot from its linked groups and TACZ ammo. The simple path picks uniformly from all items that
 * pass the SimpleLootSettings filters. Both paths send each chosen entry to a Predicate that turns
 * it into output, and they only update the shared GenerationContext when that predicate accepts.
 * insertIntoContainer then places the results into empty container slots.
 */
package cytetia.loot;

import cytetia.CyteTiaMod;
import cytetia.config.CyteTiaConfig;
import cytetia.integration.TaczIntegrationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class LootGenerator {
   /**
    * Once linkStack holds this many keys, an accepted entry is still counted but its linked groups
    * are no longer expanded, which bounds the recursion.
    */
   private static final int MAX_LINK_DEPTH = 16;
   /**
    * Hard ceiling on a batch target, whatever limit the caller passes.
    */
   private static final int MAX_GENERATED_ENTRIES = 4096;
   /**
    * Maps a weapon entry to its ammo. The public constructor uses defaultAmmoResolver, and the
    * package-private one accepts any function.
    */
   private final BiFunction<LootProfile, LootEntry, TaczIntegrationService.AmmoResolution> ammoResolver;

   public LootGenerator() {
      this(LootGenerator::defaultAmmoResolver);
   }

   LootGenerator(BiFunction<LootProfile, LootEntry, TaczIntegrationService.AmmoResolution> ammoResolver) {
      this.ammoResolver = ammoResolver;
   }

   /**
    * Uses a fresh context and no limit, so only the tier's roll bounds the entry count.
    */
   public List<GeneratedLoot> generate(LootProfile profile, String tierName, RandomSource random) {
      return this.generate(profile, tierName, random, new LootGenerator.GenerationContext(), Integer.MAX_VALUE);
   }

   /**
    * limit caps the context's total generatedCount, not the number this call adds. With a shared
    * context that already counts 5 and a limit of 6, at most one entry is added. An entry whose
    * stack comes out empty is refused, and it is then excluded for the rest of the context.
    */
   public List<GeneratedLoot> generate(LootProfile profile, String tierName, RandomSource random, LootGenerator.GenerationContext context, int limit) {
      List<GeneratedLoot> generated = new ArrayList<>();
      this.selectBatch(profile, tierName, random, context, limit, item -> addCrateLoot(random, generated, item));
      return generated;
   }

   void selectBatch(
      LootProfile profile, String tierName, RandomSource random, LootGenerator.GenerationContext context, int limit, Predicate<LootEntry> accept
   ) {
      Optional<CrateTierRules> ruleOptional = profile.tier(tierName);
      if (ruleOptional.isEmpty()) {
         // An unknown tier yields nothing and leaves the context untouched.
         CyteTiaMod.LOGGER.warn("CyteTia: profile {} has no tier {}", profile.profile(), tierName);
      } else {
         CrateTierRules rules = ruleOptional.get();
         // A null context gets a fresh one, so no counts carry over from earlier calls.
         LootGenerator.GenerationContext state = context == null ? new LootGenerator.GenerationContext() : context;
         int rollCount = 0;
         // With an invalid roll range rollCount stays 0, the target equals the current count, and
         // nothing is generated.
         if (rules.rolls().isValid()) {
            rollCount = rules.rolls().roll(random);
         }

         if (rules.rolls().isValid()) {
            // The roll is raised to the sum of the slot minimums but never beyond the tier
            // maximum. With rolls 2..6, a roll of 2 and slot minimums of 1 and 2, rollCount
            // becomes 3; if the minimums summed to 8, it would become 6.
            rollCount = Math.min(rules.rolls().max(), Math.max(rollCount, minimumGroupRolls(rules.slotRules(), 0)));
         }

         // The long addition avoids int overflow. With generatedCount 5 and rollCount 3 the target
         // is 8, a limit of 6 makes it 6, and a negative limit makes it 0.
         int target = (int)Math.min(Math.max(0, Math.min(MAX_GENERATED_ENTRIES, limit)), (long)state.generatedCount + rollCount);
         List<SlotRule> slots = rules.slotRules();

         for (int slotIndex = 0; slotIndex < slots.size() && state.generatedCount < target; slotIndex++) {
            SlotRule slot = slots.get(slotIndex);
            if (slot != null && slot.isValidRange() && !slot.group().isBlank()) {
               // Sum of the minimums of later slots, held back so this slot cannot use up space
               // those slots are owed.
               int reservedCrateSlots = minimumGroupRolls(slots, slotIndex + 1);
               int maxPossibleGroupRolls = Math.max(0, target - state.generatedCount - reservedCrateSlots);
               // With target 8, nothing generated yet and later minimums of 3, this slot gets at
               // most 5 rolls, whatever it rolled.
               int groupRolls = Math.min(slot.roll(random), maxPossibleGroupRolls);

               for (int index = 0; index < groupRolls && state.generatedCount < target - reservedCrateSlots; index++) {
                  Optional<String> rarity = pickRarity(profile, rules, slot.group(), state, random);
                  if (rarity.isEmpty()) {
                     // Running out of rarities or entries ends only this slot; the next slot still
                     // runs.
                     break;
                  }

                  Optional<LootEntry> pick = pickEntry(profile, rules, slot.group(), rarity.get(), state, random);
                  if (pick.isEmpty()) {
                     if (CyteTiaConfig.LOG_MISSING_ITEMS.get()) {
                        CyteTiaMod.LOGGER.warn("CyteTia: no loot entry for profile={} tier={} group={} rarity={}", profile.profile(), tierName, slot.group(), rarity.get());
                     }
                     break;
                  }

                  // Counts how many of this slot's own minimum picks are still owed after this
                  // one. With min 3, groupRolls 5 and index 0, two more are owed.
                  int remainingGroupRolls = Math.max(0, Math.min(slot.min(), groupRolls) - index - 1);
                  int remainingRequired = reservedCrateSlots + remainingGroupRolls;
                  // Passed to tryAddEntry as its target, so linked loot from this entry cannot eat
                  // space reserved for this slot's remaining minimum or for later slots. With
                  // target 8, 3 reserved and 2 owed, the capacity is 3.
                  int remainingCapacity = target - remainingRequired;
                  LootEntry entry = pick.get();
                  if (!tryAddEntry(profile, rules, accept, state, remainingCapacity, entry, random, new HashSet<>())) {
                     // A refused entry does not use up a roll: the index steps back and the roll
                     // is retried. An entry the predicate refused is now in rejectedEntries and
                     // cannot be picked again.
                     index--;
                  }
               }
            }
         }

         // Any space still under target is filled from every group, following the same rarity and
         // entry rules.
         fillRemaining(profile, rules, accept, state, target, random);
      }
   }

   public LootPreviewResult preview(LootProfile profile, String tierName, int crateCount, long seed) {
      // The sample count is clamped to 1..10000.
      int samples = Math.max(1, Math.min(10000, crateCount));
      LootPreviewResult preview = new LootPreviewResult(samples);

      for (int index = 0; index < samples; index++) {
         // Each sample gets a seed derived from the base seed and its index, so a given seed
         // always reproduces the same preview. Each sample also uses a fresh context.
         RandomSource random = RandomSource.m_216335_(this.mixSeed(seed, index));
         // The tier name "simple", in any case, previews simple mode with default settings instead
         // of a tier.
         if ("simple".equalsIgnoreCase(tierName)) {
            preview.recordCrate(this.generateSimple(profile, SimpleLootSettings.defaults(), random));
         } else {
            preview.recordCrate(this.generate(profile, tierName, random));
         }
      }

      return preview;
   }

   /**
    * Writes only into empty slots. Returns the number of slots written, which can exceed the
    * number of loot entries when a stack is split.
    */
   public int insertIntoContainer(Container container, List<GeneratedLoot> generatedLoot, RandomSource random, boolean randomizePositions) {
      List<Integer> slots = new ArrayList<>();

      for (int i = 0; i < container.m_6643_(); i++) {
         slots.add(i);
      }

      if (randomizePositions) {
         // Shuffled in place with the caller's random, so which slots are chosen depends on that
         // random.
         shuffle(slots, random);
      }

      int inserted = 0;
      // The cursor advances across all loot stacks, so each slot is examined once. An occupied
      // slot, or one just filled, is never revisited.
      int cursor = 0;

      for (GeneratedLoot loot : generatedLoot) {
         // Shrinking this copy leaves the GeneratedLoot stack unchanged.
         ItemStack remaining = loot.stack().m_41777_();

         while (!remaining.m_41619_() && cursor < slots.size()) {
            int slot = slots.get(cursor++);
            if (container.m_8020_(slot).m_41619_()) {
               ItemStack part = remaining.m_41777_();
               // A stack larger than the item's stack size is split. With 100 items and a stack
               // size of 64, one slot gets 64 and the next slot gets 36.
               part.m_41764_(Math.min(remaining.m_41613_(), part.m_41741_()));
               container.m_6836_(slot, part);
               remaining.m_41774_(part.m_41613_());
               inserted++;
            }
         }

         // If a stack does not fit, the parts already placed stay, and any loot after it is
         // skipped.
         if (!remaining.m_41619_()) {
            CyteTiaMod.LOGGER.warn("CyteTia: crate has no free slots for extra loot stack {}", describeStack(remaining));
            break;
         }
      }

      // The container is marked changed once, even if nothing was inserted.
      container.m_6596_();
      return inserted;
   }

   public List<GeneratedLoot> generateSimple(LootProfile profile, SimpleLootSettings settings, RandomSource random) {
      return this.generateSimple(profile, settings, random, new LootGenerator.GenerationContext(), Integer.MAX_VALUE);
   }

   public List<GeneratedLoot> generateSimple(
      LootProfile profile, SimpleLootSettings settings, RandomSource random, LootGenerator.GenerationContext context, int limit
   ) {
      // When simple mode is off in the config, nothing is generated and the context is left
      // untouched.
      if (!CyteTiaConfig.SIMPLE_MODE_ENABLED.get()) {
         return List.of();
      } else {
         // A null settings value falls back to the defaults, and any settings are merged with the
         // defaults before use.
         SimpleLootSettings effectiveSettings = (settings == null ? SimpleLootSettings.defaults() : settings).mergedWithDefaults();
         List<GeneratedLoot> generated = new ArrayList<>();
         this.selectSimpleBatch(profile, effectiveSettings, random, context, limit, item -> addSimpleLoot(effectiveSettings, random, generated, item));
         return generated;
      }
   }

   void selectSimpleBatch(LootProfile profile, SimpleLootSettings settings, RandomSource random, LootGenerator.GenerationContext context, int limit, Predicate<LootEntry> accept) {
      LootGenerator.GenerationContext state = context == null ? new LootGenerator.GenerationContext() : context;
      LootCount itemCount = new LootCount(settings.minItems(), settings.maxItems());
      int rolls = itemCount.roll(random);
      // The target is computed as in the tier path: the roll plus the context's current count,
      // clamped by limit and MAX_GENERATED_ENTRIES.
      int target = (int)Math.min(Math.max(0, Math.min(MAX_GENERATED_ENTRIES, limit)), (long)state.generatedCount + rolls);

      // Ends when the target is reached or no candidate is left. Refused entries leave the pool
      // through rejectedEntries.
      while (state.generatedCount < target) {
         List<LootEntry> candidates = this.candidatesSimple(profile, "any", settings, state);
         if (candidates.isEmpty()) {
            return;
         }

         // The pick is uniform; entry weights and rarities play no part in simple mode.
         LootEntry entry = candidates.get(random.m_188503_(candidates.size()));
         // Linked loot is expanded one level only: entries picked for a link do not expand their
         // own links.
         if (this.acceptEntry(entry, settings, state, accept) && settings.includeLinkedLoot()) {
            for (LinkedGroupRule link : entry.linkedGroups()) {
               if (link != null && !link.group().isBlank() && link.isValidRange()) {
                  int linkedRolls = link.roll(random);

                  for (int li = 0; li < linkedRolls && state.generatedCount < target; li++) {
                     List<LootEntry> linkedCandidates = this.candidatesSimple(profile, link.group(), settings, state);
                     if (linkedCandidates.isEmpty()) {
                        break;
                     }

                     LootEntry linked = linkedCandidates.get(random.m_188503_(linkedCandidates.size()));
                     if (!this.acceptEntry(linked, settings, state, accept)) {
                        // A refused linked pick is retried without using up a linked roll.
                        li--;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Unlike isCandidate, these filters do not check weight, so zero-weight entries can appear in
    * simple mode.
    */
   private List<LootEntry> candidatesSimple(LootProfile profile, String group, SimpleLootSettings settings, LootGenerator.GenerationContext state) {
      return profile.items()
         .stream()
         .filter(item -> isFreshCandidate(state, item))
         .filter(item -> matchesCountRange(settings, item))
         .filter(item -> groupMatches(group, item))
         .filter(item -> this.respectsMaxPerCrate(settings, state, item))
         .filter(item -> this.allowsDuplicate(settings, state, item))
         .toList();
   }

   private static boolean isFreshCandidate(LootGenerator.GenerationContext state, LootEntry item) {
      return item != null && !item.id().isBlank() && !state.rejectedEntries.contains(item);
   }

   private static boolean matchesCountRange(SimpleLootSettings settings, LootEntry item) {
      // When the item count range is respected, an entry with an invalid count or a count whose
      // max is not above 0 is excluded.
      return !settings.respectItemCountRange() || item.count().isValid() && item.count().max() > 0;
   }

   private boolean respectsMaxPerCrate(SimpleLootSettings settings, LootGenerator.GenerationContext state, LootEntry item) {
      return !settings.respectMaxPerCrate() || withinEntryLimit(item, state.entryCounts);
   }

   private boolean allowsDuplicate(SimpleLootSettings settings, LootGenerator.GenerationContext state, LootEntry item) {
      // Duplicates are judged by content key, not by generation key, so two entries with the same
      // content key count as one item here.
      return settings.allowDuplicates() || !state.simpleIdentities.contains(this.identityKey(item));
   }

   private static boolean groupMatches(String group, LootEntry item) {
      return LootGroupMatcher.matches(group, item.group());
   }

   /**
    * Updates the counts and simple identities only on acceptance. A refusal only marks the entry
    * rejected.
    */
   private boolean acceptEntry(LootEntry entry, SimpleLootSettings settings, LootGenerator.GenerationContext state, Predicate<LootEntry> accept) {
      if (!accept.test(entry)) {
         state.rejectedEntries.add(entry);
         return false;
      } else {
         state.recordGenerated(entry, this.keyOf(entry));
         state.simpleIdentities.add(this.identityKey(entry));
         return true;
      }
   }

   private boolean addSimpleLoot(SimpleLootSettings settings, RandomSource random, List<GeneratedLoot> generated, LootEntry item) {
      // Returning false makes the caller mark the entry rejected in the context.
      if (!isSimpleCandidate(item, settings)) {
         return false;
      } else {
         ItemStack stack = item.createStack(random, settings.respectItemCountRange());
         if (stack.m_41619_()) {
            return false;
         } else {
            generated.add(new GeneratedLoot(stack, item));
            return true;
         }
      }
   }

   private static boolean addCrateLoot(RandomSource random, List<GeneratedLoot> generated, LootEntry item) {
      ItemStack stack = item.createStack(random);
      if (stack.m_41619_()) {
         return false;
      } else {
         generated.add(new GeneratedLoot(stack, item));
         return true;
      }
   }

   private String identityKey(LootEntry entry) {
      return entry.contentKey();
   }

   /**
    * Returns false without marking the entry rejected when capacity, the per-entry limit or the
    * rarity cap fails. It returns true whenever the entry was recorded, whether or not its links
    * were expanded. Linked groups are expanded depth-first with the same target, so the links
    * share this entry's capacity.
    */
   private boolean tryAddEntry(
      LootProfile profile,
      CrateTierRules rules,
      Predicate<LootEntry> accept,
      LootGenerator.GenerationContext state,
      int target,
      LootEntry entry,
      RandomSource random,
      Set<String> linkStack
   ) {
      if (state.generatedCount < target && withinEntryLimit(entry, state.entryCounts) && withinRarityLimit(rules, entry.rarity(), state.rarityCounts)) {
         if (!accept.test(entry)) {
            state.rejectedEntries.add(entry);
            return false;
         } else {
            state.recordGenerated(entry, this.keyOf(entry));
            // At full depth, the entry counts but brings no linked loot.
            if (linkStack.size() >= MAX_LINK_DEPTH) {
               return true;
            } else if (linkStack.add(this.keyOf(entry))) {
               Set<String> usedLinks = new HashSet<>();
               // Only TACZ weapons get an ammo resolution. It is cached per entry in the context,
               // so repeated picks of the same weapon resolve once.
               TaczIntegrationService.AmmoResolution resolution = TaczIntegrationService.isTaczWeapon(entry.id(), entry.nbt())
                  ? state.ammoResolutions.computeIfAbsent(entry, item -> this.resolveAmmoFor(profile, entry, item))
                  : null;
               String ammoItemId = resolution == null ? "" : TaczIntegrationService.ammoId(resolution.ammoItem(), resolution.ammoNbt());

               for (LinkedGroupRule link : entry.linkedGroups()) {
                  if (link != null && !link.group().isBlank() && link.isValidRange()) {
                     usedLinks.add(link.group());
                     int rolls = link.roll(random);
                     // Links to an ammo group, or to the resolved ammo group, only allow the
                     // resolved ammo item; other links are unrestricted, marked by an empty id.
                     String boundAmmoItemId = resolution != null && (LootGroupMatcher.matches("ammo", link.group()) || link.group().equals(resolution.ammoGroup())) ? ammoItemId : "";
                     this.generateLinked(profile, rules, accept, state, target, link.group(), rolls, random, linkStack, boundAmmoItemId);
                  }
               }

               if (resolution != null) {
                  String ammoGroup = resolution.ammoGroup();
                  if (!ammoGroup.isBlank() && !usedLinks.contains(ammoGroup)) {
                     // If no linked rule already covered the resolved ammo group, 1 or 2 rolls of
                     // it are added.
                     this.generateLinked(profile, rules, accept, state, target, ammoGroup, 1 + random.m_188503_(2), random, linkStack, ammoItemId);
                  }
               }

               // The key is removed after expansion, so linkStack only holds the current path and
               // the same entry can expand again on another branch.
               linkStack.remove(this.keyOf(entry));
               return true;
            } else {
               return true;
            }
         }
      } else {
         return false;
      }
   }

   private TaczIntegrationService.AmmoResolution resolveAmmoFor(LootProfile profile, LootEntry entry, LootEntry key) {
      return this.ammoResolver.apply(profile, entry);
   }

   private static boolean matchesAmmoFilter(Set<String> linkStack, String ammoItemId, LootEntry item) {
      // An entry already on the current link path is never picked. A blank ammo id allows any
      // entry; otherwise the entry's own ammo id must match exactly.
      return linkStack.contains(keyOf(item)) ? false : ammoItemId.isBlank() || ammoItemId.equals(TaczIntegrationService.ammoId(item.id(), item.nbt()));
   }

   /**
    * Gives the resolver the groups and ids of every non-null profile item.
    */
   private static TaczIntegrationService.AmmoResolution defaultAmmoResolver(LootProfile profile, LootEntry entry) {
      return TaczIntegrationService.resolveAmmo(
         entry.id(),
         entry.nbt(),
         profile.items().stream().filter(Objects::nonNull).map(LootEntry::group).toList(),
         profile.items().stream().filter(Objects::nonNull).map(LootEntry::id).toList()
      );
   }

   private void generateLinked(
      LootProfile profile,
      CrateTierRules rules,
      Predicate<LootEntry> accept,
      LootGenerator.GenerationContext state,
      int target,
      String group,
      int rolls,
      RandomSource random,
      Set<String> linkStack,
      String boundAmmoItemId
   ) {
      // The filter keeps reading linkStack as it is during each pick, so it follows the recursion
      // as keys are added and removed.
      Predicate<LootEntry> linkFilter = item -> matchesAmmoFilter(linkStack, boundAmmoItemId, item);

      for (int index = 0; index < rolls && state.generatedCount < target; index++) {
         Optional<String> rarity = pickRarityFiltered(profile, rules, group, state, random, linkFilter);
         if (rarity.isEmpty()) {
            // Stops all remaining rolls for this link as soon as no eligible rarity or entry is
            // left.
            return;
         }

         Optional<LootEntry> pick = pickEntryFiltered(profile, rules, group, rarity.get(), state, random, linkFilter);
         if (pick.isEmpty()) {
            return;
         }

         if (!this.tryAddEntry(profile, rules, accept, state, target, pick.get(), random, linkStack)) {
            // A refused pick is retried. A predicate refusal removes the entry from later picks.
            index--;
         }
      }
   }

   private void fillRemaining(
      LootProfile profile, CrateTierRules rules, Predicate<LootEntry> accept, LootGenerator.GenerationContext state, int target, RandomSource random
   ) {
      // There is no roll budget here: the loop ends only when the target is reached or the pool
      // runs dry. Picks that fail shrink the pool through rejectedEntries.
      while (state.generatedCount < target) {
         Optional<String> rarity = pickRarity(profile, rules, "any", state, random);
         if (rarity.isEmpty()) {
            return;
         }

         Optional<LootEntry> pick = pickEntry(profile, rules, "any", rarity.get(), state, random);
         if (pick.isEmpty()) {
            return;
         }

         this.tryAddEntry(profile, rules, accept, state, target, pick.get(), random, new HashSet<>());
      }
   }

   /**
    * Decides whether an entry may become simple loot at all, before any counts change.
    */
   private boolean isSimpleCandidate(LootEntry entry, SimpleLootSettings settings) {
      if (entry == null || entry.id().isBlank()) {
         return false;
      } else if (CyteTiaConfig.SIMPLE_EXCLUDE_INVALID_TACZ_EMPTY_ITEMS.get()
         && (
            TaczIntegrationService.isEmptyTaczGun(entry.id(), entry.nbt())
               || TaczIntegrationService.isEmptyTaczAmmo(entry.id(), entry.nbt())
               || TaczIntegrationService.isEmptyTaczAttachment(entry.id(), entry.nbt())
         )) {
         return false;
      } else {
         // A fixed-seed random is used for this test stack so the check does not advance the
         // caller's random.
         ItemStack stack = entry.createStack(RandomSource.m_216335_(0L), settings.respectItemCountRange());
         return !stack.m_41619_();
      }
   }

   /**
    * A maxPerCrate of 0 is allowed here and means no per-entry limit; only negative values are
    * excluded.
    */
   private boolean isCandidate(LootEntry entry, LootGenerator.GenerationContext state) {
      return entry != null
         && !entry.id().isBlank()
         && entry.weight() > 0
         && entry.count().isValid()
         && entry.count().max() > 0
         && entry.maxPerCrate() >= 0
         && !state.rejectedEntries.contains(entry);
   }

   private Optional<String> pickRarity(LootProfile profile, CrateTierRules rules, String group, LootGenerator.GenerationContext state, RandomSource random) {
      return pickRarityFiltered(profile, rules, group, state, random, LootGenerator::acceptAnyRarity);
   }

   private Optional<String> pickRarityFiltered(
      LootProfile profile, CrateTierRules rules, String group, LootGenerator.GenerationContext state, RandomSource random, Predicate<LootEntry> predicate
   ) {
      // Keeps only the rarities that still have at least one eligible entry in the group, so the
      // rarity chosen next is always one that can be filled.
      Set<String> rarities = profile.items()
         .stream()
         .filter(item -> this.isCandidateForRarity(state, item))
         .filter(predicate)
         .filter(item -> groupMatchesRarity(group, item))
         .filter(LootGenerator::hasWeight)
         .filter(item -> passesEntryLimitForFilter(state, item))
         .filter(item -> passesRarityLimitForFilter(rules, state, item))
         .map(LootEntry::rarity)
         .collect(Collectors.toSet());
      // Choosing among these rarities uses the tier's rarity weights and caps, together with the
      // context's rarity counts.
      return RaritySelector.pick(rules.rarityWeights(), rarities, rules.rarityCaps(), state.rarityCounts, random);
   }

   private Optional<LootEntry> pickEntry(LootProfile profile, CrateTierRules rules, String group, String rarity, LootGenerator.GenerationContext state, RandomSource random) {
      return pickEntryFiltered(profile, rules, group, rarity, state, random, LootGenerator::acceptAny);
   }

   private Optional<LootEntry> pickEntryFiltered(
      LootProfile profile, CrateTierRules rules, String group, String rarity, LootGenerator.GenerationContext state, RandomSource random, Predicate<LootEntry> predicate
   ) {
      return pickFromItems(profile.items(), group, Set.of(rarity), rules, state, random, predicate);
   }

   private Optional<LootEntry> pickFromItems(
      List<LootEntry> items,
      String group,
      Set<String> rarities,
      CrateTierRules rules,
      LootGenerator.GenerationContext state,
      RandomSource random,
      Predicate<LootEntry> accept
   ) {
      // Applies the same eligibility rules as the rarity step, restricted to the given rarity,
      // then makes a pick weighted by entry weight.
      List<LootEntry> candidates = items.stream()
         .filter(item -> this.isCandidateForPick(state, item))
         .filter(accept)
         .filter(item -> groupMatchesPick(group, item))
         .filter(item -> rarityInSet(rarities, item))
         .filter(item -> this.passesEntryLimit(state, item))
         .filter(item -> this.passesRarityLimit(rules, state, item))
         .toList();
      return WeightedPicker.pick(candidates, LootEntry::weight, random);
   }

   private static boolean rarityInSet(Set<String> rarities, LootEntry item) {
      return rarities.contains(item.rarity());
   }

   private static boolean groupMatchesPick(String group, LootEntry item) {
      return LootGroupMatcher.matches(group, item.group());
   }

   private boolean passesEntryLimit(LootGenerator.GenerationContext state, LootEntry item) {
      return withinEntryLimit(item, state.entryCounts);
   }

   private boolean passesRarityLimit(CrateTierRules rules, LootGenerator.GenerationContext state, LootEntry item) {
      return withinRarityLimit(rules, item.rarity(), state.rarityCounts);
   }

   private static boolean passesRarityLimitForFilter(CrateTierRules rules, LootGenerator.GenerationContext state, LootEntry item) {
      return withinRarityLimit(rules, item.rarity(), state.rarityCounts);
   }

   private static boolean passesEntryLimitForFilter(LootGenerator.GenerationContext state, LootEntry item) {
      return withinEntryLimit(item, state.entryCounts);
   }

   private static boolean hasWeight(LootEntry item) {
      return item.weight() > 0;
   }

   private static boolean groupMatchesRarity(String group, LootEntry item) {
      return LootGroupMatcher.matches(group, item.group());
   }

   private static boolean acceptAny(LootEntry item) {
      return true;
   }

   private static boolean acceptAnyRarity(LootEntry item) {
      return true;
   }

   private static boolean withinEntryLimit(LootEntry entry, Map<String, Integer> counts) {
      // A maxPerCrate of 0 or less means unlimited. With a max of 2, an entry already generated
      // twice is excluded.
      return entry.maxPerCrate() <= 0 || counts.getOrDefault(keyOf(entry), 0) < entry.maxPerCrate();
   }

   private static boolean withinRarityLimit(CrateTierRules rules, String rarity, Map<String, Integer> counts) {
      // A rarity with no cap is unlimited, and a cap of 0 blocks that rarity completely.
      Integer cap = rules.rarityCaps().get(rarity);
      return cap == null || counts.getOrDefault(rarity, 0) < cap;
   }

   private static String keyOf(LootEntry entry) {
      // Per-entry counts and the link path are keyed by generation key, not by object identity.
      return entry.generationKey();
   }

   private boolean isCandidateForPick(LootGenerator.GenerationContext state, LootEntry item) {
      return isCandidate(item, state);
   }

   private boolean isCandidateForRarity(LootGenerator.GenerationContext state, LootEntry item) {
      return isCandidate(item, state);
   }

   private static int minimumGroupRolls(List<SlotRule> slots, int startIndex) {
      // Only valid slots with a non-blank group count, and negative minimums count as 0. The sum
      // is kept in a long and clamped to Integer.MAX_VALUE, so minimums of 1, 2 and 5 give 8.
      long total = 0L;

      for (int index = startIndex; index < slots.size(); index++) {
         SlotRule slot = slots.get(index);
         if (slot != null && slot.isValidRange() && !slot.group().isBlank()) {
            total += Math.max(0, slot.min());
         }
      }

      return (int)Math.min(Integer.MAX_VALUE, total);
   }

   private static void shuffle(List<Integer> values, RandomSource random) {
      for (int index = values.size() - 1; index > 0; index--) {
         // Each position swaps with a uniformly chosen index at or below it, so every ordering is
         // equally likely.
         int swap = random.m_188503_(index + 1);
         int temporary = values.get(index);
         values.set(index, values.get(swap));
         values.set(swap, temporary);
      }
   }

   private long mixSeed(long left, long right) {
      // Addition binds tighter than XOR, so left is XORed with the sum of right, the constant and
      // two shifts of left. The three rounds that follow spread that result across all bits.
      long value = left ^ right + -7046029254386353131L + (left << 6) + (left >>> 2);
      value = (value ^ value >>> 33) * -49064778989728563L;
      value = (value ^ value >>> 33) * -4265267296055464877L;
      return value ^ value >>> 33;
   }

   private String describeStack(ItemStack stack) {
      // An item with no registry key is shown as "unknown".
      ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
      return (key == null ? "unknown" : key.toString()) + " x" + stack.m_41613_();
   }

   /**
    * Mutable state for one crate that can be shared across batch calls: counts per generation key
    * and per rarity, refused entries, content keys for the simple path, cached ammo resolutions
    * and the total generated. Counts only change through recordGenerated.
    */
   public static final class GenerationContext {
      private final Map<String, Integer> entryCounts = new HashMap<>();
      private final Map<String, Integer> rarityCounts = new HashMap<>();
      private final Set<LootEntry> rejectedEntries = new HashSet<>();
      private final Set<String> simpleIdentities = new HashSet<>();
      private final Map<LootEntry, TaczIntegrationService.AmmoResolution> ammoResolutions = new HashMap<>();
      /**
       * Compared against each batch's target, so entries from earlier calls on the same context
       * count toward later limits.
       */
      private int generatedCount;

      private void recordGenerated(LootEntry entry, String key) {
         this.entryCounts.merge(key, 1, Integer::sum);
         this.rarityCounts.merge(entry.rarity(), 1, Integer::sum);
         this.generatedCount++;
      }

      int generatedCount() {
         return this.generatedCount;
      }
   }
}
