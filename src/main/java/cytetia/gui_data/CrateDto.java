/*
 * Flat GUI object for one marked crate: its dimension and block coordinates, loot settings, match
 * and opened state, and three author records, each defaulting to an empty author.
 */
package cytetia.gui_data;

public class CrateDto {
    public String dimension = "";
    public int x;
    public int y;
    public int z;
    public String profile = "";
    public String tier = "";
    public String presetId = "";
    public boolean simpleMode;
    public int generatedForMatch;
    public boolean opened;
    public boolean enabled;
    public String crateId = "";
    public ChangeAuthorDto createdBy = new ChangeAuthorDto();
    public ChangeAuthorDto lastModifiedBy = new ChangeAuthorDto();
    public ChangeAuthorDto lastAppliedPresetBy = new ChangeAuthorDto();
}
