package cytetia.gui_data;

import java.util.ArrayList;
import java.util.List;

/**
 * One loot entry of a profile as the workbench shows it; index is the entry's position within its
 * profile, so edits address it by profile plus index.
 */
public class LootEntryDto {
    public String profile = "";
    /**
     * A position, not an id: inserting or removing an earlier entry in the profile moves it.
     */
    public int index;
    public String itemId = "";
    public String nbt = "";
    public String rarity = "";
    public String group = "";
    public int weight;
    public int min;
    public int max;
    public int maxPerCrate;
    public List<String> linkedGroups = new ArrayList<>();
    public boolean hasNbt;
    public boolean hasLinkedLoot;
    public boolean taczWeapon;
    public boolean taczAmmo;
    public boolean invalidTaczData;
    public String taczGunId = "";
    public String suggestedAmmoGroup = "";
    public String suggestedAmmoItem = "";
    public String taczHint = "";
    /**
     * Starts as an empty author rather than null.
     */
    public ChangeAuthorDto lastModifiedBy = new ChangeAuthorDto();
}
